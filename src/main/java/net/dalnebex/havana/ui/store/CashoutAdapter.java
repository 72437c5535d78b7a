/*
 * Feeds the cashout grid. Adapter position 0 is always the header view, and the last position is
 * the footer when one was given. Positions in between map to items at position minus one.
 * getItemViewType alternates LEFT and RIGHT so items fill the two columns in order, and
 * SpacingDecoration reads the same types to pad each column. Each item cell gets an icon chosen by
 * its mid and status. A tap reports the list index, not the adapter position, to the listener.
 */
package net.dalnebex.havana.ui.store;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.dalnebex.adpocket.R;
import net.dalnebex.havanacore.response.RedeemChannelItem;

public class CashoutAdapter extends RecyclerView.Adapter<CashoutViewHolder> {
	
	private Context context;
	private final View headerView;
	private final View footerView;
	private CashoutListView.OnItemClickListener itemClickListener;
	private ArrayList<RedeemChannelItem> items;
	
	/**
	 * The header is required because every index calculation assumes position 0 is taken. The
	 * footer may be null, in which case no footer slot is counted.
	 */
	public CashoutAdapter(Context context, View headerView, View footerView, CashoutListView.OnItemClickListener itemClickListener){
		if(headerView == null){
			throw new IllegalArgumentException("header is null.");
		}
        this.context = context;
		this.itemClickListener = itemClickListener;
		this.headerView = headerView;
		this.footerView = footerView;
		this.items = new ArrayList<RedeemChannelItem>();
	}
	
	public boolean isHeaderPosition(int position){
		return headerView != null && position == 0;
	}
	
	/**
	 * Relies on getItemCount: with 3 items and both views the count is 5, so only position 4 is
	 * the footer.
	 */
	public boolean isFooterPosition(int position){
		return footerView != null && position == getItemCount() - 1;
	}
	
	public boolean hasHeader(){
		return headerView != null;
	}

	/**
	 * Set the data for the RecyclerView.
	 * @param items the new data
	 */
	public void setItems(ArrayList<RedeemChannelItem> items){
        // The list is kept by reference, not copied, so a change needs notifyDataSetChanged
        // afterwards, as CashoutListView.setList does. It must not be null because getItemCount
        // calls size() on it.
        this.items = items;
	}
	
	public ArrayList<RedeemChannelItem> getItems(){
		return items;
	}

	@Override
	public CashoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		CashoutViewHolder holder;
		// LEFT and RIGHT both inflate the same item layout; only the decoration treats them
		// differently.
		if(viewType == ItemType.HEADER.getValue()){
			holder = new CashoutViewHolder(headerView, viewType);
		}
		else if(viewType == ItemType.FOOTER.getValue()){
			holder = new CashoutViewHolder(footerView, viewType);
		}
		else{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_store_cashout_item, parent, false);
			holder = new CashoutViewHolder(view, viewType);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(CashoutViewHolder holder, int position) {
		// Header and footer holders have no item views, so binding is skipped for them.
		if(!isHeaderPosition(position) && !isFooterPosition(position)){
			// Position 1 binds items[0], because the header occupies position 0.
			final int index = position-1;
			RedeemChannelItem item = items.get(index);
			// Background and text colour are reset on every bind because holders are recycled
			// between items.
			holder.getFrameView().setBackgroundColor(Color.WHITE);
			holder.getDescText().setTextColor(0xFF5F647B);
			// Each known mid picks one of six icon pairs. A status other than ACTIVE, including
			// null, shows the closed variant.
			if (CashoutListView.ADYIM.equals(item.getMid())) {
				if (CashoutListView.ACTIVE.equals(item.getStatus())) {
					holder.getIcon().setImageResource(R.drawable.store_btn_1);
				} else {
					holder.getIcon().setImageResource(R.drawable.store_btn_1_closed);
				}
			} else if (CashoutListView.LUCKY.equals(item.getMid())) {
				if (CashoutListView.ACTIVE.equals(item.getStatus())) {
					holder.getIcon().setImageResource(R.drawable.store_btn_2);
				} else {
					holder.getIcon().setImageResource(R.drawable.store_btn_2_closed);
				}
			} else if (CashoutListView.DONATON.equals(item.getMid())) {
				if (CashoutListView.ACTIVE.equals(item.getStatus())) {
					holder.getIcon().setImageResource(R.drawable.store_btn_3);
				} else {
					holder.getIcon().setImageResource(R.drawable.store_btn_3_closed);
				}
			} else if (CashoutListView.TRUEMONEY.equals(item.getMid())) {
				if (CashoutListView.ACTIVE.equals(item.getStatus())) {
					holder.getIcon().setImageResource(R.drawable.store_btn_4);
				} else {
					holder.getIcon().setImageResource(R.drawable.store_btn_4_closed);
				}
			} else if (CashoutListView.BUZZ.equals(item.getMid())) {
				if (CashoutListView.ACTIVE.equals(item.getStatus())) {
					holder.getIcon().setImageResource(R.drawable.store_btn_5);
				} else {
					holder.getIcon().setImageResource(R.drawable.store_btn_5_closed);
				}
			} else if (CashoutListView.PRIVILEGE.equals(item.getMid())) {
				if (CashoutListView.ACTIVE.equals(item.getStatus())) {
					holder.getIcon().setImageResource(R.drawable.store_btn_6);
				} else {
					holder.getIcon().setImageResource(R.drawable.store_btn_6_closed);
				}
			}
			holder.getDescText().setText(item.getTitle());
			// A new listener replaces the recycled holder's old one on every bind. The captured
			// index is what CashoutFragment.onItemClick uses to look up its own items list.
			holder.getItemView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onItemClick(index);
				}
			});
		}
	}

	@Override
	public int getItemViewType(int position) {
		// With the header present, odd positions are LEFT and even ones RIGHT. Position 1
		// (items[0]) is LEFT, position 2 (items[1]) is RIGHT, and position 3 is LEFT again.
		return isHeaderPosition(position) ? ItemType.HEADER.getValue() :
			   isFooterPosition(position) ? ItemType.FOOTER.getValue() :
			   position%2 == 1 ? hasHeader() ? ItemType.LEFT.getValue() : ItemType.RIGHT.getValue() :
		   	   hasHeader() ? ItemType.RIGHT.getValue() : ItemType.LEFT.getValue();
	}

	@Override
	public int getItemCount() {
		// Header plus optional footer plus items: both views and 4 items give 6 positions.
		int count = 0;
		if(headerView != null){
			count++;
		}
		if(footerView != null){
			count++;
		}
		return count + items.size();
	}

}

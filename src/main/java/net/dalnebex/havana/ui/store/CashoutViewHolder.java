/*
 * Holds the views of one grid cell. For the two item types (LEFT and RIGHT, which share a layout),
 * it looks up the icon, texts, badge, sold-out overlay and frame once in the constructor. For
 * header and footer it keeps only the root view, so every other getter returns null there, which
 * is why CashoutAdapter skips binding those positions.
 */
package net.dalnebex.havana.ui.store;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.dalnebex.adpocket.R;

/**
 * The view holder for positioning all of the views in an item.
 */
public class CashoutViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Same object as RecyclerView.ViewHolder.itemView, kept in a private field so the adapter can
	 * reach it through getItemView.
	 */
	private View itemView;
    private ImageView icon;
    private TextView descText;
    private TextView pointText;
    private ImageView realtimeBadge;
    private LinearLayout pointLayout;
    private View soldOutView;
    private View frameView;

	/**
	 * Create the view holder based on the viewType.
	 * @param itemView determined by the layout for the render type
	 * @param viewType determine which layout should be rendered
	 */
	public CashoutViewHolder(View itemView, int viewType) {
		super(itemView);
		this.itemView = itemView;
        switch (viewType) {
            // 2 and 3 are ItemType.LEFT and ItemType.RIGHT. Case 2 falls through so both run the
            // same lookups.
            case 2:
                // normal item view
            case 3:
            // reverse item view
                icon = (ImageView) itemView.findViewById(R.id.icon);
                descText = ((TextView) itemView.findViewById(net.dalnebex.adpocket.R.id.cashout_desc));
                pointLayout = (LinearLayout) itemView.findViewById(net.dalnebex.adpocket.R.id.point_layout);
                pointText = ((TextView) itemView.findViewById(net.dalnebex.adpocket.R.id.cashout_point));
                realtimeBadge = (ImageView) itemView.findViewById(net.dalnebex.adpocket.R.id.realtime_badge);
                soldOutView = itemView.findViewById(net.dalnebex.adpocket.R.id.store_soldout);
                frameView = itemView.findViewById(net.dalnebex.adpocket.R.id.item_frame);
                break;
            default:
            // header or footer
                break;
        }
	}
	
	public View getItemView(){
		return itemView;
	}
	
	public TextView getDescText(){
		return descText;
	}
	
	public TextView getPointText(){
		return pointText;
	}
	
	public ImageView getIcon(){
		return icon;
	}

    public ImageView getRealtimeBadge() { return realtimeBadge; }

    public View getSoldOutView() { return soldOutView; }

    public View getFrameView() {
        return frameView;
    }
}

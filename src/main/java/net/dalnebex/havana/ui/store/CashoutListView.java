/*
 * Builds the cashout screen as a LinearLayout. It holds an inflated layout with a two-column
 * RecyclerView, a header image, a footer spacer and a floating button that opens the redeem
 * history. setupRecycler creates the header and footer views and hands them, with the click
 * listener, to CashoutAdapter. It also makes both views span the full row and pads items with
 * SpacingDecoration. CashoutFragment drives it afterwards: setList swaps the adapter data,
 * loadHeaderImage fetches the banner through the shared ImageLoader, and updateRedeemVisibility
 * shows or hides the history button from the stored withdrawal count.
 */
package net.dalnebex.havana.ui.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.dalnebex.adpocket.R;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.response.RedeemChannelItem;
import com.b.a.a.util.LogUtil;

public class CashoutListView extends LinearLayout {

	// logging
	private static final String TAG = "CashoutListView";
	// end logging
	
    public static final String ADYIM = "adyimstore";
    /**
     * These values and ADYIM are compared with RedeemChannelItem.getMid. The adapter picks an icon
     * from them, and CashoutFragment sends TRUEMONEY to its own activity.
     */
    public static final String LUCKY = "luckystore";
    public static final String DONATON = "donation";
    public static final String TRUEMONEY = "truemoney";
    public static final String BUZZ = "buzzebees";
    public static final String PRIVILEGE = "privilegecoupon";
    
    /**
     * Only a status equal to this string counts as open; any other value, including null, is
     * treated as closed.
     */
    public static final String ACTIVE = "active";
	
	public interface OnItemClickListener {
		public void onItemClick(int position);
	}
	
	private CashoutAdapter adapter;
	Context context;
	
	/**
	 * Must also be a Fragment, because the history button casts it to one to start an activity for
	 * a result.
	 */
	private OnItemClickListener listener;
	private RecyclerView recyclerView;
	private ImageView headerImage;
	private DisplayImageOptions imageOptions;
	private View spaceRedeemHistory;
	private View fabButton;

	public CashoutListView(Context context, OnItemClickListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		// The layout has to be inflated first, because setupRecycler looks up the RecyclerView and
		// the button inside it.
		setupLayout();
	}
	
	private void setupLayout() {
		View view = inflate(context, R.layout.fragment_store_cashout, null);
		this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setupRecycler();
	}
	
	private void setupRecycler() {
		// Two spans: items take one column each, and the span lookup below gives header and footer
		// both.
		final GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
		recyclerView = (RecyclerView) findViewById(R.id.cashout_recyclerView);
		// Gives 5 dp around every item plus an extra 11 dp on the outer side of each column,
		// converted to pixels for this screen.
		final int spacingSide = me.kaede.tagview.Utils.dipToPx(context, 5);
		int spacingGap = me.kaede.tagview.Utils.dipToPx(context, 11);
		recyclerView.addItemDecoration(new SpacingDecoration(context, spacingSide, spacingGap));
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		
		// Pass header view to the adapter and generate the Adapter
		View headerView = LayoutInflater.from(context).inflate(R.layout.fragment_store_cashout_header, recyclerView, false);
		// Both views are inflated against the RecyclerView without attaching. They get its layout
		// parameters but are added only when the adapter binds them.
		View footerView = LayoutInflater.from(context).inflate(R.layout.fragment_store_cashout_footer, recyclerView, false);
		// Kept so loadHeaderImage and setHeaderImage can change the banner after the adapter owns
		// the header view.
		headerImage = (ImageView) headerView.findViewById(R.id.cashout_header);
		adapter = new CashoutAdapter(context, headerView, footerView, listener);
		recyclerView.setAdapter(adapter);
		
		// Redeem history fab button
		spaceRedeemHistory = footerView.findViewById(R.id.space_redeem_history);
        // The spacer sits in the footer while the button is in the outer layout;
        // updateRedeemVisibility toggles them together.
        fabButton = findViewById(R.id.fab_1);
		fabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result returns to the listener fragment's onActivityResult with
				// StoreFragment.CASHOUT_REQUEST as request code.
				Intent intent = new Intent(context, CashoutRedeemHistoryActivity.class);
				((Fragment) listener).startActivityForResult(intent, StoreFragment.CASHOUT_REQUEST);
			}
		});
		
		// Header and footer take the full row width
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
			@Override
			public int getSpanSize(int position){
				// Header and footer take all spanCount columns (2) and every item takes one. So
				// with the header at position 0, position 1 starts a new row in the left column.
				return adapter.isHeaderPosition(position) || adapter.isFooterPosition(position) ? layoutManager.getSpanCount() : 1;
			}
		});
		// Banner images are cached on disk but not in memory and decoded at power-of-two sample
		// sizes. They are delivered through a Handler created here on the thread building the
		// view.
		imageOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(false)
		.delayBeforeLoading(0)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(false)
		.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
		.handler(new Handler())
		.build();
	}
	
	public void setList(ArrayList<RedeemChannelItem> items){
		// The adapter keeps this list by reference. notifyDataSetChanged redraws every position,
		// header and footer included.
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}
	
	public ArrayList<RedeemChannelItem> getList(){
		return adapter.getItems();
	}

	public void updateRedeemVisibility() {
		int count = 0;
		try {
			// An absent or non-numeric count leaves 0, which hides both views; a stored "3" shows
			// them.
			count = Integer.parseInt(AppPreferences.getWithdrawalCount(context));
		} catch (NumberFormatException e) {}
        if (count == 0) {
			spaceRedeemHistory.setVisibility(View.GONE);
            fabButton.setVisibility(View.GONE);
        } else {
			spaceRedeemHistory.setVisibility(View.VISIBLE);
            fabButton.setVisibility(View.VISIBLE);
        }
	}

	public void setHeaderImage(String mid) {
		if (headerImage != null) {
			// mid must not be null, since the constant's contentEquals is called with it. Only
			// TRUEMONEY gets its own banner; every other mid falls back to the default one.
			if (CashoutListView.TRUEMONEY.contentEquals(mid)) {
				headerImage.setImageResource(R.drawable.store_top_truemoney);
			} else {
				headerImage.setImageResource(R.drawable.store_top);
			}
			headerImage.setVisibility(View.VISIBLE);
		}
	}

	public void loadHeaderImage(String url) {
		// The call returns at once and the image arrives later. Of the listener's callbacks only
		// failure does anything, logging the URI and reason.
		ImageLoader.getInstance().displayImage(url , headerImage, imageOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener(){
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
				LogUtil.logError(TAG+" onLoadingFailed imageUri = " + imageUri + ", FailReason.getType() = " + failReason.getType() + ", FailReason.getCause() = " + failReason.getCause() );
				LogUtil.logRootError(TAG+" onLoadingFailed imageUri = " + imageUri + ", FailReason.getType() = " + failReason.getType() + ", FailReason.getCause() = " + failReason.getCause() );
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		// Made visible right away, before the load finishes and even if it fails.
		headerImage.setVisibility(View.VISIBLE);
	}
}

/*
 * Wraps the offerwall layout in a LinearLayout and keeps the ads in adItems, which the inner
 * adapter reads on every count and row request. The host feeds the list through setAdItems,
 * toggles the spinner and the empty text, and gets clicks and dialog events back through Listener.
 * The host also forwards lifecycle calls: onResume redraws rows and onPause hides the spinner.
 * showRewardedVideo builds a dialog whose play button starts the video activity, with the ad's
 * fields passed as extras.
 */
package net.dalnebex.havana.ui.offerwall;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.AdVideoPlayActivity;
import net.dalnebex.havana.util.DialogStyler;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;

/**
 * The offerwall tab's view, built in code like CashoutListView: the ad list, a loading indicator,
 * an empty text, and the rewarded-video dialog of cpv ads with partner code 3.
 */
public class OfferwallListView extends LinearLayout {

	/**
	 * Callbacks to the host. Clicks report only the row position, so the host must index into the
	 * same list it passed to setAdItems.
	 */
	public interface Listener {
		public void onAdItemClick(int index);
		public void onRewardedVideoDialogOpen();
		public void onRewardedVideoDialogClose();
		public void onRewardedVideoDialogParticipate();
	}

	private Context context;
	private Listener listener;
	private ListView listView;
	private View loading;
	private View emptyText;
	/**
	 * setAdItems replaces this reference rather than copying the list. The adapter then reads the
	 * caller's own list, so changes to it show after the next notify.
	 */
	private ArrayList<ResponseAdItemInfo> adItems = new ArrayList<ResponseAdItemInfo>();
	private AdItemAdapter adapter = new AdItemAdapter();

	public OfferwallListView(Context context, Listener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		// Inflated without a parent, then added with match_parent so that the layout fills this
		// view.
		View view = inflate(context, R.layout.fragment_offerwall, null);
		this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		listView = (ListView) findViewById(R.id.offerwall_list);
		loading = findViewById(R.id.loading_progress);
		emptyText = findViewById(R.id.offerwall_empty);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the rows of an empty list are placeholders with no ad behind them
				if (emptyText.getVisibility() != View.VISIBLE) {
					OfferwallListView.this.listener.onAdItemClick(position);
				}
			}
		});
	}

	public void onResume() {
		// Redraws the visible rows from adItems without changing the list.
		adapter.notifyDataSetChanged();
	}

	public void onPause() {
		// Hides the spinner so it is not left showing when the view comes back.
		stopRefreshing();
	}

	public void setAdItems(ArrayList<ResponseAdItemInfo> items) {
		// Null becomes an empty list, so getCount never reads through a null reference.
		adItems = items != null ? items : new ArrayList<ResponseAdItemInfo>();
		adapter.notifyDataSetChanged();
	}

	public void startRefreshing() {
		loading.setVisibility(View.VISIBLE);
	}

	public void stopRefreshing() {
		loading.setVisibility(View.GONE);
	}

	public void setEmptyAdList(boolean empty) {
		// Independent of adItems: the caller decides when the list counts as empty.
		emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	/** Opens the rewarded-video dialog; taking part plays the ad's video in AdVideoPlayActivity. */
	public void showRewardedVideo(final ResponseAdItemInfo item) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
		DialogStyler.applyDialogStyle(builder);
		builder.title(item.getTitle());
		builder.content(item.getDescription());
		builder.positiveText(R.string.offerwall_rewarded_video_play);
		builder.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				// The listener hears of participation before the activity is started.
				listener.onRewardedVideoDialogParticipate();
				// The extras are copied one field at a time from the item, and their keys must
				// match what AdVideoPlayActivity reads.
				Intent intent = new Intent(context, AdVideoPlayActivity.class);
				intent.putExtra("type", item.getType());
				intent.putExtra("iserial", item.getSerial());
				intent.putExtra("main_cost", item.getMainCost());
				intent.putExtra("sub_cost", item.getSubCost());
				intent.putExtra("package_name", item.getPackageName());
				intent.putExtra("video_url", item.getVideoUrl());
				intent.putExtra("landing_url", item.getLandingUrl());
				intent.putExtra("tracker_id", item.getTrackerId());
				context.startActivity(intent);
			}
		});
		builder.negativeText(R.string.close);
		// Runs on every dismissal of the dialog, not only on the close button.
		builder.dismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onRewardedVideoDialogClose();
			}
		});
		builder.show();
		// Open is reported only after show has returned, so the dialog already exists when the
		// host hears of it.
		listener.onRewardedVideoDialogOpen();
	}

	/**
	 * Reads the outer adItems on every call, so it must be notified after each change to that
	 * list.
	 */
	private class AdItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return adItems.size();
		}

		@Override
		public Object getItem(int position) {
			return adItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids do not stay stable when the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, so every view is set again below; otherwise a
			// row could show a previous ad's data.
			View row = convertView != null ? convertView : inflate(context, R.layout.fragment_offerwall_item, null);
			// The point text is point_plus, then the main cost, then point_unit_p. With a main
			// cost of 50, the number 50 sits between those two strings.
			ResponseAdItemInfo item = adItems.get(position);
			((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
			((TextView) row.findViewById(R.id.point)).setText(context.getString(R.string.point_plus) + item.getMainCost() + context.getString(R.string.point_unit_p));
			// The loader fills the icon into the row's ImageView, including when the row is
			// recycled.
			ImageLoader.getInstance().displayImage(item.getContentUrlIcon(), (ImageView) row.findViewById(R.id.icon));
			return row;
		}
	}
}

/*
 * Shows one ad as a dialog that can appear over the lock screen, with a title, an HTML
 * description, an optional icon and, outside the lock screen only, a large screen image. The
 * caller constructs it, may set a listener, then shows it; onCreate builds the window, wires the
 * buttons in initViews and fills them from info in populateViews. Participating runs
 * handleParticipate, which records the ad state by type, opens the landing URL or starts a video
 * player, and then broadcasts a click locally. Closing by the X button or the back key runs
 * closePopup, which broadcasts a cancel and notifies the listener.
 */
package net.dalnebex.havana.ui.lock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.a.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.AdDatabase.AdState;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.AdVideoPlayActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havana.video.YoutubeVideoPlayActivity;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;

public class AdClickPopupDialog extends Dialog {
	
	/**
	 * Owner callbacks: onParticipate fires after the participate handling has finished, and
	 * onClose fires from closePopup for both the X button and the back key.
	 */
	public interface PopupListener {
		void onParticipate();
		void onClose();
	}
	
	private final Context context;
	private ResponseAdItemInfo info;
	/**
	 * Changes two behaviours: the screen image is hidden, and recordState updates a stored row by
	 * serial instead of inserting the item. It is also sent in the click broadcast.
	 */
	private boolean isLockScreen;
	/**
	 * May stay null, which skips both callbacks. The click handlers read it when clicked, so it
	 * can be set any time before a button is pressed.
	 */
	private PopupListener listener;
	private DisplayImageOptions iconOptions;
	private DisplayImageOptions imageOptions;
	
	private TextView titleView;
	private TextView descriptionView;
	private ImageView iconView;
	private ImageView imageView;
	private FrameLayout imageFrame;
	
	private String iconUrl;
	private String imageUrl;

	public void setListener(PopupListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These flags let the popup window show over the keyguard and dismiss a non-secure
		// keyguard when it appears.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_click_popup);
		
		// initViews must run first, because populateViews reads the view fields and image options
		// that it assigns.
		initViews();
		populateViews();
	}
	
	/**
	 * Only stores the arguments, and views are created later in onCreate. Because info is read
	 * when the dialog is shown and on clicks, it must not be null.
	 */
	public AdClickPopupDialog(Context context, ResponseAdItemInfo info, boolean isLockScreen) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.info = info;
		this.isLockScreen = isLockScreen;
	}
	
	private void initViews() {
		// Icon and image both cache on disk but not in memory, and both decode with power-of-two
		// downsampling. new Handler() binds to the looper of the thread that runs onCreate,
		// normally the main thread, which receives the display callbacks.
		iconOptions = new DisplayImageOptions.Builder()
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
		
		ImageView close = (ImageView)findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels and notifies the owner before dismissing. dismiss() on its own never
				// calls closePopup, so a dialog dismissed from elsewhere sends no cancel
				// broadcast.
				closePopup();
				AdClickPopupDialog.this.dismiss();
			}
		});
		
		titleView = (TextView)findViewById(R.id.title);
		descriptionView = (TextView)findViewById(R.id.description);
		iconView = (ImageView)findViewById(R.id.icon);
		imageView = (ImageView)findViewById(R.id.image);
		imageFrame = (FrameLayout)findViewById(R.id.imageFrame);
		
		Button participate = (Button)findViewById(R.id.participate);
		participate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order matters here: recording, launching and the click broadcast happen first,
				// then the owner is told, and only then is the dialog dismissed.
				handleParticipate();
				if (listener != null) listener.onParticipate();
				AdClickPopupDialog.this.dismiss();
			}
		});
	}
	
	private void populateViews() {
		iconUrl = info.getContentUrlIcon();
		// An empty imageUrl makes the image branch below hide imageFrame, so a lock-screen popup
		// shows only the icon and text.
		if (!isLockScreen) imageUrl = info.getContentUrlScreen();
		else imageUrl = "";

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)titleView.getLayoutParams();
		// The title starts with a 16dp left margin to sit beside the icon. The no-icon branch
		// below resets that margin to 0.
		lp.leftMargin = me.kaede.tagview.Utils.dipToPx(context, 16.0F);
		titleView.setLayoutParams(lp);
		
		titleView.setText(info.getTitle());
		// The description is parsed as HTML, so tags in it render as formatting rather than as
		// literal text.
		descriptionView.setText(Html.fromHtml(info.getDescription()));
		
		if (TextUtils.isEmpty(iconUrl)) {
			iconView.setVisibility(View.GONE);
			LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams)titleView.getLayoutParams();
			// Only the left margin changes to 0 and the other three keep their values, so the
			// title lines up with the left edge once the icon is gone.
			linearLayoutParams.setMargins(0, linearLayoutParams.topMargin, linearLayoutParams.rightMargin, linearLayoutParams.bottomMargin);
		} else {
			iconView.setVisibility(View.VISIBLE);
			// The icon loads asynchronously. A failure is only logged, with the URI and the
			// reason's type and cause.
			ImageLoader.getInstance().displayImage(iconUrl, iconView, iconOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
							
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
					LogUtil.logError("AdClickPopupActivity icon onLoadingFailed imageUri = " + imageUri + ", FailReason.getType() = " + failReason.getType() + ", FailReason.getCause() = " + failReason.getCause());
					LogUtil.logRootError("AdClickPopupActivity icon onLoadingFailed imageUri = " + imageUri + ", FailReason.getType() = " + failReason.getType() + ", FailReason.getCause() = " + failReason.getCause());
				}
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
			});
		}
		
		if (TextUtils.isEmpty(imageUrl)) {
			imageFrame.setVisibility(View.GONE);
		} else {
			imageFrame.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imageUrl, imageView, imageOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
							
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
					LogUtil.logError("AdClickPopupActivity image onLoadingFailed imageUri = " + imageUri + ", FailReason.getType() = " + failReason.getType() + ", FailReason.getCause() = " + failReason.getCause());
					LogUtil.logRootError("AdClickPopupActivity image onLoadingFailed imageUri = " + imageUri + ", FailReason.getType() = " + failReason.getType() + ", FailReason.getCause() = " + failReason.getCause());
				}
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// closePopup runs before super so the cancel broadcast and onClose happen before the
		// default back handling cancels the dialog.
		closePopup();
		super.onBackPressed();
	}
	
	/**
	 * Dispatches on info.getType(), which must not be null because contentEquals is called with
	 * it. For "cpi" with trackerId empty or "none", REQUEST_INSTALL is recorded and the landing
	 * URL opens. With any other trackerId only the URL opens. "cpv" and "cpy" always record
	 * REQUEST_VIDEO_PLAY through launchActivity. An unknown type only logs. broadcastAdClick runs
	 * at the end for every type, including unknown ones.
	 */
	void handleParticipate() {
		String trackerId = info.getTrackerId();
		
		if ("cpi".contentEquals(info.getType())) {
			// cpi
			if (TextUtils.isEmpty(trackerId) || "none".contentEquals(trackerId)) {
				recordState(AdState.REQUEST_INSTALL);
			}
			HavanaUtils.openUrl(context, info.getLandingUrl());			
		} else if ("cpe".contentEquals(info.getType())) {
			// cpe
			if (TextUtils.isEmpty(trackerId) || "none".contentEquals(trackerId)) {
				recordState(AdState.REQUEST_EXECUTION);
			}
			HavanaUtils.openUrl(context, info.getLandingUrl());
		} else if ("cpv".contentEquals(info.getType())) {
			// cpv
			launchActivity(AdVideoPlayActivity.class);
		} else if ("cpy".contentEquals(info.getType())) {
			// cpy
			launchActivity(YoutubeVideoPlayActivity.class);
		} else if ("cpa".contentEquals(info.getType())) {
			// cpa
			if (TextUtils.isEmpty(trackerId) || "none".contentEquals(trackerId)) {
				recordState(AdState.REQUEST_ACTION);
			}
			HavanaUtils.openUrl(context, info.getLandingUrl());
		} else {
			LogUtil.logError("offerwall: unsupported type = "
					+ info.getType());
			LogUtil.logRootError("offerwall: unsupported type = "
					+ info.getType());
			LogUtil.logRootError("offerwall: landing_url = "
					+ info.getLandingUrl());
		}
		broadcastAdClick(info);
	}
	
	/**
	 * Records the play request before starting the player, then passes the ad fields as extras.
	 * FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
	 */
	private void launchActivity(Class<?> cls) {
		recordState(AdState.REQUEST_VIDEO_PLAY);
		
		Intent intent = new Intent(context, cls);
		intent.putExtra("type", info.getType());
		intent.putExtra("iserial", info.getSerial());
		intent.putExtra("main_cost", info.getMainCost());
		intent.putExtra("sub_cost", info.getSubCost());
		intent.putExtra("package_name", info.getPackageName());
		intent.putExtra("video_url", info.getVideoUrl());
		intent.putExtra("landing_url", info.getLandingUrl());
		intent.putExtra("tracker_id", info.getTrackerId());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * On the lock screen the stored item is updated by serial. Elsewhere the whole item is
	 * inserted together with the state.
	 */
	private void recordState(AdState state) {
		if (isLockScreen) {
			AdItemManager.getInstance(context).updateStateBySerial(info.getSerial(), state);
		} else {
			AdItemManager.getInstance(context).insertAdItemWithState(info, state);
		}
	}
	
	/**
	 * A LocalBroadcastManager broadcast, so only receivers in this process get it. Compared with
	 * the cancel broadcast, it also carries wait_conversion, a fixed direction of "main",
	 * tracker_id and is_lockscreen.
	 */
	private void broadcastAdClick(ResponseAdItemInfo info) {
		Intent intent = new Intent(AdpocketManagerService.actionAdClickNotification);
		intent.putExtra("type", info.getType());
		intent.putExtra("iserial", info.getSerial());
		intent.putExtra("main_cost", info.getMainCost());
		intent.putExtra("sub_cost", info.getSubCost());
		intent.putExtra("package_name", info.getPackageName());
		intent.putExtra("wait_conversion", info.getWaitConversion());
		intent.putExtra("direction", "main");
		intent.putExtra("tracker_id", info.getTrackerId());
		intent.putExtra("is_lockscreen", isLockScreen);
		android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * Sends only the type, serial, costs and package name. It carries no tracker or lock-screen
	 * flag.
	 */
	private void broadcastAdCancel(ResponseAdItemInfo info) {
		Intent intent = new Intent(AdpocketManagerService.actionRequestCancelAdItem);
		intent.putExtra("type", info.getType());
		intent.putExtra("iserial", info.getSerial());
		intent.putExtra("main_cost", info.getMainCost());
		intent.putExtra("sub_cost", info.getSubCost());
		intent.putExtra("package_name", info.getPackageName());
		android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * Package-private. It is reached from the X button and from onBackPressed, never from the
	 * participate path.
	 */
	void closePopup() {
		broadcastAdCancel(info);
		if (listener != null) listener.onClose();
	}
}

/*
 * Shows one page of the lock screen's centre content for a given position. newInstance stores the
 * position in the arguments, onCreate reads it back, and onAttach keeps the host activity for
 * later use. onCreateView picks the picture from AdpocketApp.getAdMode(): modes 2, 3 and 4 show
 * fixed drawables, and mode 1 loads the screen image of the ad at the position. High- or
 * low-resolution drawables follow AppPreferences.useHighScreenResolution. Every touch on the page
 * is forwarded to the hosting LockActivity.
 */
package net.dalnebex.havana.ui.lock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.a.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.AdpocketApp;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;

public class LockCenterContentFragment extends Fragment {
	
	/**
	 * Index into the application's ad list. It stays 0 when no arguments were set.
	 */
	private int position;
	/**
	 * Assigned in onAttach and used throughout onCreateView. The touch handler casts it to
	 * LockActivity, so any other host fails with a ClassCastException on touch.
	 */
	private Activity activity;
	private ImageView contentImage;
	private TextView textView;
	
	/**
	 * The position is kept in the argument bundle, so it survives when the framework recreates the
	 * fragment through its no-argument constructor.
	 */
	public static LockCenterContentFragment newInstance(int position) {
		LockCenterContentFragment f = new LockCenterContentFragment();
		
		Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
		
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			position = getArguments().getInt("position");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_lock_center_content, container, false);
		// Returning true consumes the down event, so this view keeps receiving the move and up
		// events that LockActivity gets from the forwarded gesture.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LockActivity lockActivity = (LockActivity)activity;
				lockActivity.onTouchCenterContent(event);
				return true;
			}
		});
		
		contentImage = (ImageView)rootView.findViewById(R.id.contentImage);
		textView = (TextView)rootView.findViewById(R.id.textView1);
		
		HavanaUtils.getLockMargin(activity);
		// With dp 0, the left and right margins of the content image become 0 px.
		setHorizontalMargin(0);
		
		int adItemMode = AdpocketApp.getAdMode();
		LogUtil.logError("onCreateView adItemMode = " + adItemMode + ", mPosition = " + position);
		// Modes 2, 3 and 4 show fixed images. The preference picks the full drawable or its _480
		// variant.
		if (adItemMode == 2) {
			if (AppPreferences.useHighScreenResolution(activity)) {
				contentImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_image));
			} else {
				contentImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_image_480));
			}
		} else if (adItemMode == 3) {
			if (AppPreferences.useHighScreenResolution(activity)) {
				contentImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.lock_force_update));
			} else {
				contentImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.lock_force_update_480));
			}
		} else if (adItemMode == 4) {
			if (AppPreferences.useHighScreenResolution(activity)) {
				contentImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.lock_server_upgrade));
			} else {
				contentImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.lock_server_upgrade_480));
			}
		} else if (adItemMode == 1) {
			// The ad is looked up by position. When it is null, only an error is logged and the
			// layout's own image stays.
			ResponseAdItemInfo adItemInfo = ((AdpocketApp)activity.getApplication()).getAdItem(position);
			if (adItemInfo != null) {
				int defaultDrawableId;
				if (AppPreferences.useHighScreenResolution(activity)) {
					defaultDrawableId = R.drawable.default_image;
				} else {
					defaultDrawableId = R.drawable.default_image_480;
				}
				// The default drawable is set for both an empty URI and a failed load, so a
				// missing or broken screen URL still shows the default picture. This image is also
				// cached in memory.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
		        .showImageForEmptyUri(defaultDrawableId)
		        .showImageOnFail(defaultDrawableId)
		        .resetViewBeforeLoading(false)
		        .delayBeforeLoading(0)
		        .cacheInMemory(true)
		        .cacheOnDisk(true)
		        .considerExifParams(false)
		        .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2)
		        .bitmapConfig(Bitmap.Config.ARGB_8888)
		        .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
		        .handler(new Handler())
		        .build();
				
				ImageLoader.getInstance().displayImage(adItemInfo.getContentUrlScreen(), contentImage, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						LogUtil.logError("LockCenterContentFragment onLoadingFailed imageUri = " + imageUri + ", FailReason.getType() = " + failReason.getType() + ", FailReason.getCause() = " + failReason.getCause());
						LogUtil.logRootError("LockCenterContentFragment onLoadingFailed imageUri = " + imageUri + ", FailReason.getType() = " + failReason.getType() + ", FailReason.getCause() = " + failReason.getCause());
					}
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
				});
				LogUtil.logInfoTagged("hwh2", "display image, mPosition = " + position);
			} else {
				LogUtil.logErrorTagged("hwh2", "*** ERROR adItemInfo = NULL, mPosition = " + position);
			}
		} else {
			// Any other mode only logs, and the image from the layout stays in place.
			LogUtil.logErrorTagged("hwh2", "*** ERROR adItemMode= " + adItemMode);
		}
		
		return rootView;
	}
	
	/**
	 * Converts dp to pixels with the display density and truncates the result. For example, 8dp at
	 * density 2.0 gives 16 px and 1dp at 1.5 gives 1 px. The top and bottom margins stay
	 * unchanged.
	 */
	private void setHorizontalMargin(int dp) {
		float scale = activity.getResources().getDisplayMetrics().density;
		int pixels = (int) (dp * scale);
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)contentImage.getLayoutParams();
		lp.setMargins(pixels, lp.topMargin, pixels, lp.bottomMargin);
		contentImage.setLayoutParams(lp);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		// The activity is stored before super.onAttach, so it is already set when onCreateView
		// runs.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

}

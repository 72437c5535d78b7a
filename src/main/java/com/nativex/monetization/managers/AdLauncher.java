/*
 * Launches full-screen ads: video ads through the VideoPlayer singleton and interstitials through
 * InterstitialActivity. A process-wide system UI visibility value, stored by
 * setSystemUiVisibility, is passed to both on KitKat and later, so it must be set before a launch
 * to affect it. A video that fails to start, whether play returns false or throws, goes to a
 * fallback that notifies the ad container or the ad content itself. Whether the interstitial
 * activity can be resolved is checked once and then cached.
 */
package com.nativex.monetization.managers;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.nativex.common.Logger;
import com.nativex.monetization.activities.InterstitialActivity;
import com.nativex.monetization.ads.AdContainerManager;
import com.nativex.monetization.ads.AdContent;
import com.nativex.monetization.ads.AdLog;
import com.nativex.videoplayer.VideoPlayer;

public class AdLauncher
{
	/**
	 * Starts at 0 and is only read on API level 19 (KitKat) and above.
	 */
	private static int systemUiVisibility = 0;
	/**
	 * Null means not checked yet; once it holds true or false it is never recomputed.
	 */
	private static Boolean interstitialSupported = null;

	public static void setSystemUiVisibility(int visibility)
	{
		systemUiVisibility = visibility;
	}

	/**
	 * Starts the video player for a video ad, falling back if it cannot be started.
	 *
	 * @param context
	 *            The context of the {@code AdContent}
	 * @param adName
	 *            The name associated with the video ad
	 * @param adContent
	 *            The
	 *            {@link AdContent} of this video ad. It should contain all the
	 *            information relative to the video.
	 */
	public static void playVideo(Context context, String adName, AdContent adContent)
	{
		try
		{
			AdContainerManager.getInstance().setAdName(adName);
			AdContainerManager.getInstance().setContainerName(adContent.getContainerName());

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				VideoPlayer.getInstance().setSystemUiVisibility(systemUiVisibility);
			}

			// A false return means the player could not start this ad, which is treated the same
			// as an exception.
			if (!VideoPlayer.getInstance().play(adName, adContent.getVideoOptions(), context, AdContainerManager.getInstance(), Logger.getInstance()))
			{
				showFallback(adContent);
			}
		}
		catch (Exception ex)
		{
			AdLog.error("VideoPlayer error: Failed to start", ex);
			showFallback(adContent);
		}
	}

	private static void showFallback(AdContent adContent)
	{
		// Ads tied to a named container report the failure through the container manager; content
		// without one handles it itself.
		if (adContent.hasContainer())
		{
			AdContainerManager.onVideoFailed(adContent.getContainerName());
		}
		else
		{
			adContent.onVideoFailed();
		}
	}

	public static void startInterstitial(Context context, String adName, boolean usersCall)
	{
		Intent intent = new Intent(context, InterstitialActivity.class);
		intent.putExtra("mraidAdName", adName);
		intent.putExtra("mraidUserCall", usersCall);

		if (!(context instanceof Activity))
		{
			// Starting from application context
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			intent.putExtra("mraidSystemUIVisibility", systemUiVisibility);
		}

		context.startActivity(intent);
	}

	public static boolean isInterstitialAvailable(Context context)
	{
		try
		{
			if (interstitialSupported == null)
			{
				Intent interstitialIntent = new Intent(context, InterstitialActivity.class);
				PackageManager manager = context.getPackageManager();
				List<ResolveInfo> holder = manager.queryIntentActivities(interstitialIntent, PackageManager.MATCH_DEFAULT_ONLY);
				// Any activity matching this explicit intent means the interstitial activity is
				// declared and can be launched.
				final boolean activityFound = holder.size() > 0;
				interstitialSupported = activityFound;
			}
		}
		catch (Exception ex)
		{
			Logger.error("Caught unhandled exception!", ex);
			// A failed query is cached as unsupported, so later calls do not retry it.
			interstitialSupported = false;
		}
		return interstitialSupported;
	}

}

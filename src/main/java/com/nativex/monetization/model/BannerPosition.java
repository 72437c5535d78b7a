/*
 * Computes banner rectangles anchored to the top or bottom of a screen area. initialize must run
 * once with an Activity before computeBounds, because the static sizes stay zero until then; later
 * calls are ignored. Each size is a fixed base dimension multiplied by the device scale factor,
 * picked by tablet or phone and by landscape or portrait.
 */
package com.nativex.monetization.model;

import android.app.Activity;
import android.graphics.Rect;

import com.nativex.monetization.managers.DisplayUtils;
import com.nativex.monetization.screen.DeviceScreen;

public enum BannerPosition
{
	TOP,
	BOTTOM;
	
	private static int phoneWidth;
	private static int phoneHeight;

	private static int landscapeWidth;
	private static int landscapeHeight;
	
	private static int tabletWidth;
	private static int tabletHeight;
	
	private static int tabletLandscapeWidth;
	private static int tabletLandscapeHeight;
	
	private static boolean isTablet;
	private static boolean initialized = false;

	public static final void initialize(Activity activity)
	{
		if(!initialized)
		{
			initialized = true;
			DeviceScreen deviceScreen = DisplayUtils.getDeviceScreen(activity);
			// Screens larger than 5.5 inches use the tablet banner sizes
		    isTablet = deviceScreen.getScreenSizeInches() > 5.5;

			phoneWidth = (int) (320 * deviceScreen.getScaleFactor());
			phoneHeight = (int) (50 * deviceScreen.getScaleFactor());
			
			landscapeWidth = (int) (480 * deviceScreen.getScaleFactor());
			landscapeHeight = (int) (32 * deviceScreen.getScaleFactor());
			
			tabletWidth = (int) (768 * deviceScreen.getScaleFactor());
			tabletHeight = (int) (66 * deviceScreen.getScaleFactor());

			tabletLandscapeWidth = (int) (1024 * deviceScreen.getScaleFactor());
			tabletLandscapeHeight = (int) (66 * deviceScreen.getScaleFactor());
			
		}
	}
	
	public Rect computeBounds(int screenLeft, int screenTop, int screenRight, int screenBottom)
	{
		Rect rect;
		
		int maxWidth = screenRight - screenLeft;
		int maxHeight = screenBottom - screenTop;
		
		int width, height;
		// A square area counts as portrait.
		boolean isLandscape = maxWidth > maxHeight;
		if(isLandscape)
		{
			if(isTablet)
			{
				width = tabletLandscapeWidth;
				height = tabletLandscapeHeight;
			}
			else
			{
				width = landscapeWidth;
				height = landscapeHeight;
			}
		}
		else if(isTablet)
		{
		  width = tabletWidth;
		  height = tabletHeight;
    }
		else
		{
			width = phoneWidth;
			height = phoneHeight;
		}
		
		int screenWidthAdjust = 0;
		
		// Example: a portrait phone with scale factor 2 gets a 640 by 100 banner; on a 1080-wide
		// area the offset is (1080 - 640) / 2 = 220, so it spans x 220 to 860.
		if(width < maxWidth)
		{
			// We center the banner horizontally
			screenWidthAdjust = (maxWidth - width) / 2;
		}
		else
		{
			// A banner as wide as the area or wider is clipped to the area width and gets no
			// offset.
			width = Math.min(maxWidth, width);
		}

		switch(this)
		{
		  case BOTTOM:
		    rect = new Rect(screenWidthAdjust, screenBottom - height, width + screenWidthAdjust, screenBottom);
		    break;
		   
		  default:
		  case TOP:
		    rect = new Rect(screenWidthAdjust, 0, width + screenWidthAdjust, height);
		    break;
		}

		return rect;
	}
}

// Stand-in for the NativeX SDK's DisplayUtils (the NativeX SDK is not served): the activity's screen as a
// DeviceScreen (pixels, dpi, diagonal in inches, density as the scale factor).
package com.nativex.monetization.managers;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.nativex.monetization.screen.DeviceScreen;

public class DisplayUtils {

    public static DeviceScreen getDeviceScreen(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        DeviceScreen screen = new DeviceScreen();
        screen.setWidthPx(metrics.widthPixels);
        screen.setHeightPx(metrics.heightPixels);
        screen.setXDpi(metrics.xdpi);
        screen.setYDpi(metrics.ydpi);
        screen.setScaleFactor(metrics.density);
        double widthInches = metrics.widthPixels / (double) metrics.xdpi;
        double heightInches = metrics.heightPixels / (double) metrics.ydpi;
        screen.setScreenSizeInches((float) Math.sqrt(widthInches * widthInches + heightInches * heightInches));
        return screen;
    }
}

// Stand-in for the Facebook SDK's AppEventsLogger (its events go to Facebook's servers): the app-activation
// event goes to the log.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Context context) {
        Log.i("AppEvents", "fb_mobile_activate_app " + context.getPackageName());
    }
}

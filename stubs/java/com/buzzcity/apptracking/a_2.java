// Stand-in for the BuzzCity app-tracking SDK's tracker class (the SDK is not served). It keeps the
// app id the app starts it with; there is no BuzzCity server to report the install to.
package com.buzzcity.apptracking;

import android.content.Context;
import android.util.Log;

public class a_2 {

    private final String appId;

    public a_2(Context context, String appId) {
        this.appId = appId;
        Log.i("BuzzCity", "tracking started for app " + appId + " in " + context.getPackageName());
    }
}

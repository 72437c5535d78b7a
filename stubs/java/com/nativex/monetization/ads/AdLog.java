// Stand-in for the NativeX SDK's AdLog (the NativeX SDK is not served): ad errors go to the log.
package com.nativex.monetization.ads;

import android.util.Log;

public class AdLog {

    public static void error(String message, Throwable error) {
        Log.e("NativeX.Ad", message, error);
    }
}

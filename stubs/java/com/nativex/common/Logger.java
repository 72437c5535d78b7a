// Stand-in for the NativeX SDK's Logger (the NativeX SDK is not served): errors go to the log.
package com.nativex.common;

import android.util.Log;

public class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public static void error(String message, Throwable error) {
        Log.e("NativeX", message, error);
    }
}

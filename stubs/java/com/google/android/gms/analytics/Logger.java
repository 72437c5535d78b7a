// Stand-in for Google Analytics' Logger (the analytics implementation is not served): log levels
// VERBOSE 0, INFO 1, WARNING 2, ERROR 3; messages below the level are dropped.
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {
    private int logLevel = 2;

    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    void info(String message) {
        if (logLevel <= 1) {
            Log.i("GAv4", message);
        }
    }
}

// Stand-in for the Supersonic mediation SDK's SupersonicLogger (the Supersonic SDK is not served): writes
// tagged messages to the log; level 0 verbose, 1 info, 2 warning, 3 error.
package com.supersonic.mediationsdk.logger;

import android.util.Log;

public class SupersonicLogger {

    public enum SupersonicTag { ADAPTER_API, INTERNAL }

    public void log(SupersonicTag tag, String message, int level) {
        Log.println(level >= 3 ? Log.ERROR : level == 2 ? Log.WARN : level == 1 ? Log.INFO : Log.VERBOSE,
                "Supersonic." + tag, message);
    }
}

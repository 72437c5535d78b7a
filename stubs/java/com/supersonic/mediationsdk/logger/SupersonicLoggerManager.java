// Stand-in for the Supersonic mediation SDK's SupersonicLoggerManager (the Supersonic SDK is not served).
package com.supersonic.mediationsdk.logger;

public class SupersonicLoggerManager extends SupersonicLogger {
    private static final SupersonicLoggerManager INSTANCE = new SupersonicLoggerManager();

    public static SupersonicLoggerManager getLogger() {
        return INSTANCE;
    }
}

// Stand-in for Google Analytics' Tracker (the analytics implementation is not served): each hit sent is
// written to the log with the tracker's id and settings.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final Logger logger;
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;
    private boolean exceptionReporting;

    Tracker(String trackingId, Logger logger) {
        this.trackingId = trackingId;
        this.logger = logger;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void enableExceptionReporting(boolean enabled) {
        exceptionReporting = enabled;
    }

    public void send(Map<String, String> params) {
        // Unlike the real tracker, nothing goes to Analytics servers; the hit is only written to
        // the log.
        logger.info("hit tid=" + trackingId + " adid=" + advertisingIdCollection + " auto=" + autoActivityTracking
                + " exceptions=" + exceptionReporting + " " + params);
    }
}

/*
 * Lazily creates one shared Google Analytics tracker and sends event hits through it. Callers take
 * the single instance from getInstance and call sendEvent. On first use, sendEvent builds the
 * tracker from the tracking id resource, with advertising-id collection and automatic activity
 * tracking on and exception reporting off.
 */
package net.dalnebex.havana.gcm;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.dalnebex.adpocket.R;

public class AnalyticsTracker {

    /**
     * Static, so the tracker built by the first getTracker call is shared by every later call; it
     * stays null until then.
     */
    private static Tracker tracker;
    private static volatile AnalyticsTracker instance = null;

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker();
                }
            }
        }
        return instance;
    }

    private AnalyticsTracker() {
    }

    /**
     * Synchronized so two first calls cannot both build a tracker; after the first call, the
     * configured tracker is returned unchanged.
     */
    public synchronized Tracker getTracker(Context context) {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            analytics.getLogger().setLogLevel(1);
            tracker = analytics.newTracker(context.getString(R.string.google_analytics_tracking_id));
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
            tracker.enableExceptionReporting(false);

        }
        return tracker;
    }

    public void sendEvent(Context context, String category, String action, String label, long value) {
        getTracker(context).send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }
}

// Stand-in for Play services' AdvertisingIdClient (play-services-ads-identifier cannot run here). The id is
// the setting ADPOCKET_STUB_AD_ID (system property or environment) or else one generated once and kept
// for the device; ad tracking is not limited. Like the real client it refuses the main thread.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException,
            GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || status == ConnectionResult.SERVICE_DISABLED) {
            throw new GooglePlayServicesRepairableException(status, "Google Play services needs repair");
        } else if (status != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(status);
        }
        String id = System.getProperty("ADPOCKET_STUB_AD_ID", System.getenv("ADPOCKET_STUB_AD_ID"));
        if (id == null || id.isEmpty()) {
            SharedPreferences prefs = context.getSharedPreferences("adid_settings", Context.MODE_PRIVATE);
            id = prefs.getString("adid_key", null);
            if (id == null) {
                // Unlike Play services, which gives one device-wide advertising id, a random UUID
                // is made here and kept in this app's private preferences.
                id = UUID.randomUUID().toString();
                prefs.edit().putString("adid_key", id).commit();
            }
        }
        // Limit ad tracking is always reported off, whatever the user has chosen.
        return new Info(id, false);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}

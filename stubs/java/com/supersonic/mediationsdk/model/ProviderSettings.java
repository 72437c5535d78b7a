// Stand-in for the Supersonic mediation SDK's ProviderSettings (the Supersonic SDK is not served): a
// provider's rewarded-video and interstitial settings, as the host's mediation config gives them.
package com.supersonic.mediationsdk.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ProviderSettings {
    private static final Map<String, ProviderSettings> BY_PROVIDER = new HashMap<>();
    private final JSONObject rewardedVideoSettings = new JSONObject();
    private final JSONObject interstitialSettings = new JSONObject();

    public static synchronized ProviderSettings getProviderSettings(String providerName) {
        ProviderSettings settings = BY_PROVIDER.get(providerName);
        if (settings == null) {
            settings = new ProviderSettings();
            BY_PROVIDER.put(providerName, settings);
        }
        return settings;
    }

    public JSONObject getRewardedVideoSettings() {
        return rewardedVideoSettings;
    }

    public JSONObject getInterstitialSettings() {
        return interstitialSettings;
    }

    public void setRewardedVideoSettings(String key, Object value) {
        put(rewardedVideoSettings, key, value);
    }

    public void setInterstitialSettings(String key, Object value) {
        put(interstitialSettings, key, value);
    }

    private static void put(JSONObject settings, String key, Object value) {
        try {
            settings.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

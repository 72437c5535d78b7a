/*
 * Gson-mapped reply holding the session and server-side settings; the getters turn absent values
 * into defaults, so callers get plain booleans and ints. Fields with initializers keep them when
 * the key is missing, since Gson keeps values set by the default constructor.
 */
package com.nativex.monetization.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SessionResponse {

    @SerializedName("Session")
    private Session session;

    @SerializedName("IsAfppOfferwallEnabled")
    private Boolean isAfppOfferwallEnabled;

    @SerializedName("ApiDeviceId")
    private String apiDeviceId;

    @SerializedName("IsCurrencyEnabled")
    private Boolean isCurrencyEnabled;

    @SerializedName("CachingFrequency")
    private Integer cachingFrequency;

    @SerializedName("FreeSpaceMin")
    private Integer freeSpaceMin;

    @SerializedName("Violations")
    private List<Object> violations = null;

    @SerializedName("Messages")
    private List<Object> messages = null;

    @SerializedName("Log")
    private List<Object> log = null;

    @SerializedName("IsBackupAdsEnabled")
    private Boolean isBackupAdsEnabled = true;

    @SerializedName("ReplaceWebViewUserAgent")
    private Boolean isReplaceWebViewUserAgent = true;

    @SerializedName("HasUnredeemedPayouts")
    private Boolean hasUnredeemedPayouts = true;

    /**
     * An absent value counts as disabled.
     */
    public boolean isAfppOfferwallEnabled() {
        // Missing counts as false here, while a missing currency flag or unredeemed-payout flag
        // counts as true.
        return isAfppOfferwallEnabled == null ? false : isAfppOfferwallEnabled;
    }

    public String getApiDeviceId() {
        return apiDeviceId;
    }

    public String getSessionId() {
        // Returns null when no Session object was received instead of failing.
        return session == null ? null : session.getSessionId();
    }

    public Session getSession() {
        return session;
    }

    public Boolean getCurrencyEnabled() {
        return isCurrencyEnabled == null ? true : isCurrencyEnabled;
    }

    public int getCachingFrequency() {
        // Example: no CachingFrequency key gives 0; a value of 30 gives 30.
        return cachingFrequency == null ? 0 : cachingFrequency;
    }

    public Integer getFreeSpaceMin() {
        return freeSpaceMin;
    }

    public boolean isBackupAdsEnabled() {
        // Relies on the true initializer when the key is absent.
        return isBackupAdsEnabled;
    }

    public boolean isReplaceWebViewUserAgent() {
        return isReplaceWebViewUserAgent;
    }

    public boolean hasUnredeemedPayouts() {
        return hasUnredeemedPayouts == null ? true : hasUnredeemedPayouts;
    }
}

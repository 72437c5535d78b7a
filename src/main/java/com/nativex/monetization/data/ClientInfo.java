/*
 * Holds device and app details that are set one by one through setters and serialized by Gson
 * under the keys in the annotations; the class has no getters. Most values come straight from the
 * caller. The exceptions are buildType, which fillBuildType takes from BuildInfo, and
 * isAdvertiserTrackingEnabled, which starts as true. With a default Gson instance, fields that are
 * still null are left out of the JSON.
 */
package com.nativex.monetization.data;

import com.google.gson.annotations.SerializedName;
import com.nativex.common.BuildInfo;
import com.nativex.common.UdidSet;

/**
 * Container for information about this device and app.
 */
public class ClientInfo {

    @SerializedName("UDIDs")
    private UdidSet udids;

    @SerializedName("DeviceGenerationInfo")
    private String deviceGenerationInfo;

    @SerializedName("OSVersion")
    private String osVersion;

    @SerializedName("PublisherUserId")
    private String publisherUserId;

    @SerializedName("PublisherSDKVersion")
    private String publisherSDKVersion;

    @SerializedName("BuildType")
    private String buildType;

    @SerializedName("AppId")
    private String appId;

    /**
     * The Boolean fields are boxed so that an unset value stays null rather than false.
     */
    @SerializedName("IsHacked")
    private Boolean isHacked;

    @SerializedName("IsOnWifi")
    private Boolean isOnWifi;

    @SerializedName("IsUsingSdk")
    private Boolean isUsingSdk;

    @SerializedName("PreviousSessionId")
    private String previousSessionId;

    @SerializedName("IsOfferCacheAvailable")
    private Boolean isOfferCacheAvailable;

    @SerializedName("WebViewUserAgent")
    private String webViewUserAgent;

    @SerializedName("DeviceLanguageCode")
    private String deviceLanguageCode;

    @SerializedName("AppLanguageCode")
    private String appLanguageCode;

    @SerializedName("BackupAdsDisabledOverride")
    private Boolean backupAdsDisabledOverride;

    @SerializedName("CachingDisabledOverride")
    private Boolean cachingDisabledOverride;

    /**
     * Starts true, so it is sent as true unless setAdvertiserTrackingEnabled is called; passing
     * null clears it.
     */
    @SerializedName("IsAdvertiserTrackingEnabled")
    private Boolean isAdvertiserTrackingEnabled = true;

    public void setAdvertiserTrackingEnabled(Boolean isAdvertiserTrackingEnabled) {
        this.isAdvertiserTrackingEnabled = isAdvertiserTrackingEnabled;
    }

    public void setOfferCacheAvailable(Boolean isOfferCacheAvailable) {
        this.isOfferCacheAvailable = isOfferCacheAvailable;
    }

    public void setUdids(UdidSet udids) {
        // Rejects null up front, so udids keeps whatever it held before and the caller gets a
        // NullPointerException with this message.
        if (udids == null) {
            throw new NullPointerException("UDIDs must not be null");
        }

        this.udids = udids;
    }

    public void setDeviceGenerationInfo(String deviceGenerationInfo) {
        this.deviceGenerationInfo = deviceGenerationInfo;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPublisherUserId(String publisherUserId) {
        this.publisherUserId = publisherUserId;
    }

    public void setPublisherSdkVersion(String sdkVersion) {
        this.publisherSDKVersion = sdkVersion;
    }

    /**
     * Takes no argument; the value comes from BuildInfo.getBuildType at the moment of the call, so
     * call it before serializing.
     */
    public void fillBuildType() {
        this.buildType = BuildInfo.getBuildType();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setHacked(Boolean isHacked) {
        this.isHacked = isHacked;
    }

    public void setOnWifi(Boolean isOnWifi) {
        this.isOnWifi = isOnWifi;
    }

    public void setUsingSdk(Boolean isUsingSdk) { this.isUsingSdk = isUsingSdk;}

    public void setPreviousSessionId(String sessionId) {
        this.previousSessionId = sessionId;
    }

    public void setWebViewUserAgent(String webViewUserAgent) { this.webViewUserAgent = webViewUserAgent; }

    /**
     * Both language codes take the locale string exactly as given; no format check is made.
     */
    public void setDeviceLanguageCode(String locale) { this.deviceLanguageCode = locale; }

    public void setAppLanguageCode(String locale) { this.appLanguageCode = locale; }

    public void setBackupAdsDisabledOverride(Boolean backupAdsDisabledOverride) {
        this.backupAdsDisabledOverride = backupAdsDisabledOverride;
    }

    public void setCachingDisabledOverride(Boolean cachingDisabledOverride) {
        this.cachingDisabledOverride = cachingDisabledOverride;
    }

}

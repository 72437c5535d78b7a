/*
 * Holds one snapshot of device, SIM, app build, Google identifier, push key, time setting and
 * locale values as plain fields. Getters are public and most setters protected, so the loader in
 * this package fills a record and other code reads it. Every string starts as "", every Throwable
 * as null and every flag as false, so a new instance is a blank record that can be read safely
 * before any loading. Each error field sits beside the value it describes and holds the exception
 * that stopped that read. toString renders all fields by reflection as a flat JSON-like object.
 */
package net.dalnebex.havanacore.device;

import java.lang.reflect.Field;

public class DeviceInfo {
    // device hardware info
    private String model = "";
    private String osVersion = "";
    private String manufacturer = "";
    private String fingerprint = "";
    private String serial = "";

    private String androidId = "";

    private String deviceId = "";

    private String subscriberId = "";
    /**
     * The loader fills simMcc and simMnc by splitting the SIM operator code, e.g. "310260" gives
     * "310" and "260"; either stays "" when the code is too short.
     */
    private String simMcc = "";
    private String simMnc = "";
    private String line1Number = "";

    // app info
    private String versionName = "";
    /**
     * Null after a successful read; when set, versionName is "" and the same exception is also
     * stored in versionCodeError.
     */
    private Throwable versionNameError = null;
    /**
     * Kept as a string: the loader concatenates the int version code, so 42 becomes "42".
     */
    private String versionCode = "";
    private Throwable versionCodeError = null;
    /**
     * A random UUID that the loader keeps in preferences, so it stays the same across loads until
     * reset clears it.
     */
    private String guid = "";

    // google device ids
    private String instanceId = "";
    private boolean adIdFetchFailed = false;
    /**
     * True only when the advertising service reported that the user limited ad tracking; adId is
     * then "" and adIdError null, so an empty id with no error tells this case apart from a failed
     * fetch.
     */
    private boolean adTrackingLimited = false;
    private String adId = "";
    private Throwable adIdError = null;
    /**
     * SHA-1 hex of the trimmed ad ID followed by "-", its first char, its length and its last
     * char; "" when there is no ad ID.
     */
    private String hashedAdId = "";
    private Throwable hashedAdIdError = null;

    private String gcmKey = "";
    /**
     * The loader sets this together with gcmKey, true exactly when the stored key is non-empty.
     */
    private boolean hasGcmKey = false;
    private Throwable gcmKeyError = null;

    private String fcmKey = "";
    /**
     * Set together with fcmKey from preferences, true exactly when that key is non-empty.
     */
    private boolean hasFcmKey = false;
    private Throwable fcmKeyError = null;

    // other info
    private boolean autoTimeEnabled = false;
    private boolean autoTimeZoneEnabled = false;
    /**
     * Lowercase codes from the current locale, e.g. "us" and "en"; "" when the locale has none.
     */
    private String country = "";
    private String language = "";

    /**
     * Leaves every field at its blank default; the loader builds a fresh record this way on reset.
     */
    @SuppressWarnings("unused")
    public DeviceInfo() {}

    public String getModel() {
        return model;
    }

    /**
     * Setters are protected, so only this package and subclasses can change a record once it is
     * handed out.
     */
    @SuppressWarnings("SameParameterValue")
    protected void setModel(String model) {
        this.model = model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    @SuppressWarnings("unused")
    protected void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    @SuppressWarnings("unused")
    protected void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    @SuppressWarnings("unused")
    protected void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getSerial() {
        return serial;
    }

    @SuppressWarnings("unused")
    protected void setSerial(String serial) {
        this.serial = serial;
    }

    public String getAndroidId() {
        return androidId;
    }

    @SuppressWarnings("unused")
    protected void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @SuppressWarnings("SameParameterValue")
    protected void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    @SuppressWarnings("unused")
    protected void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public String getSimMcc() {
        return simMcc;
    }

    @SuppressWarnings("unused")
    protected void setSimMcc(String simMcc) {
        this.simMcc = simMcc;
    }

    public String getSimMnc() {
        return simMnc;
    }

    @SuppressWarnings("unused")
    protected void setSimMnc(String simMnc) {
        this.simMnc = simMnc;
    }

    public String getLine1Number() {
        return line1Number;
    }

    @SuppressWarnings("unused")
    protected void setLine1Number(String line1Number) {
        this.line1Number = line1Number;
    }

    public String getVersionName() {
        return versionName;
    }

    protected void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    protected void setVersionNameError(Throwable versionNameError) {
        this.versionNameError = versionNameError;
    }

    public String getVersionCode() {
        return versionCode;
    }

    protected void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    protected void setVersionCodeError(Throwable versionCodeError) {
        this.versionCodeError = versionCodeError;
    }

    public String getGuid() {
        return guid;
    }

    protected void setGuid(String guid) {
        this.guid = guid;
    }

    public String getInstanceId() {
        return instanceId;
    }

    protected void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public boolean isAdIdFetchFailed() {
        return adIdFetchFailed;
    }

    protected void setAdIdFetchFailed(boolean adIdFetchFailed) {
        this.adIdFetchFailed = adIdFetchFailed;
    }

    public boolean isAdTrackingLimited() {
        return adTrackingLimited;
    }

    /**
     * Public, unlike the other setters, so code outside the package can change this flag after
     * loading.
     */
    @SuppressWarnings("WeakerAccess")
    public void setAdTrackingLimited(boolean adTrackingLimited) {
        this.adTrackingLimited = adTrackingLimited;
    }

    public String getAdId() {
        return adId;
    }

    protected void setAdId(String adId) {
        this.adId = adId;
    }

    public Throwable getAdIdError() {
        return adIdError;
    }

    protected void setAdIdError(Throwable adIdError) {
        this.adIdError = adIdError;
    }

    public String getHashedAdId() {
        return hashedAdId;
    }

    protected void setHashedAdId(String hashedAdId) {
        this.hashedAdId = hashedAdId;
    }

    protected void setHashedAdIdError(Throwable hashedAdIdError) {
        this.hashedAdIdError = hashedAdIdError;
    }

    public String getGcmKey() {
        return gcmKey;
    }

    protected void setGcmKey(String gcmKey) {
        this.gcmKey = gcmKey;
    }

    protected void setHasGcmKey(boolean hasGcmKey) {
        this.hasGcmKey = hasGcmKey;
    }

    protected void setGcmKeyError(Throwable gcmKeyError) {
        this.gcmKeyError = gcmKeyError;
    }

    public String getFcmKey() {
        return fcmKey;
    }

    protected void setFcmKey(String fcmKey) {
        this.fcmKey = fcmKey;
    }

    protected void setHasFcmKey(boolean hasFcmKey) {
        this.hasFcmKey = hasFcmKey;
    }

    protected void setFcmKeyError(Throwable gcmKeyError) {
        this.fcmKeyError = gcmKeyError;
    }

    public boolean isAutoTimeEnabled() {
        return autoTimeEnabled;
    }

    protected void setAutoTimeEnabled(boolean autoTimeEnabled) {
        this.autoTimeEnabled = autoTimeEnabled;
    }

    public boolean isAutoTimeZoneEnabled() {
        return autoTimeZoneEnabled;
    }

    protected void setAutoTimeZoneEnabled(boolean autoTimeZoneEnabled) {
        this.autoTimeZoneEnabled = autoTimeZoneEnabled;
    }

    public String getCountry() {
        return country;
    }

    protected void setCountry(String country) {
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    protected void setLanguage(String language) {
        this.language = language;
    }

    @SuppressWarnings("boxing")
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // getDeclaredFields covers only fields declared on the runtime class, not inherited ones,
        // and the JVM does not promise their order, so output order can vary.
        Field[] fields = getClass().getDeclaredFields();

        builder.append("{");
        for (int i = 0; i < fields.length; i++) {
            // These two names are skipped so such generated or serialization fields never show in
            // the output.
            if (fields[i].getName().equals("$change") || fields[i].getName().equals("serialVersionUID")) {
                continue;
            }

            // The builder holds only "{" until the first pair is added, so a length above 1 means
            // a comma must go before the next pair.
            if (builder.length() > 1) {
                builder.append(",");
            }

            // Every value is written inside quotes via StringBuilder.append(Object), so false
            // becomes "false" and a null error becomes "null", e.g.
            // {"model":"Pixel_7","adIdError":"null"}; a field that cannot be read is left out.
            try {
                builder.append("\"")
                        .append(fields[i].getName())
                        .append("\":\"")
                        .append(fields[i].get(this))
                        .append("\"");
            }
            catch (IllegalAccessException e) {
                // ignore
            }
        }
        builder.append("}");

        return builder.toString();
    }
}

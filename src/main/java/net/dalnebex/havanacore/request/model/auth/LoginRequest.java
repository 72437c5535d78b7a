/*
 * Login request model for code 1003 and path /v2/auth2/login. It carries credentials, device,
 * network, app and push identifiers, locale and tokens, each serialized under its annotated key.
 * Unlike BaseRequest, getBody and setBody map onto the serialized nonce field, so the value
 * ApiClient passes as the nonce also appears in the JSON body and in the signed string. Gson's
 * default settings omit any field left null.
 */
package net.dalnebex.havanacore.request.model.auth;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.request.model.BaseRequest;

public class LoginRequest extends BaseRequest {

    /**
     * SignupRequest uses the same key; the two models share every key except signup's
     * referrer_path and recommender_cd.
     */
    @SerializedName("platform_cd")
    private String platformCd;

    @SerializedName("id")
    private String id;

    @SerializedName("pw")
    private String pw;

    @SerializedName("name")
    private String name;

    @SerializedName("join_path")
    private String joinPath;

    @SerializedName("device_model")
    private String deviceModel;

    @SerializedName("os_version")
    private String osVersion;

    @SerializedName("manufacturer")
    private String manufacturer;

    /**
     * Like every field here, this is sent exactly as the caller set it; this class does not read
     * or derive it.
     */
    @SerializedName("fingerprint")
    private String fingerprint;

    @SerializedName("serial")
    private String serial;

    @SerializedName("android_id")
    private String androidId;

    @SerializedName("imei")
    private String imei;

    @SerializedName("imsi")
    private String imsi;

    @SerializedName("mcc")
    private String mcc;

    @SerializedName("mnc")
    private String mnc;

    @SerializedName("msisdn")
    private String msisdn;

    @SerializedName("app_version_name")
    private String appVersionName;

    @SerializedName("app_version_code")
    private String appVersionCode;

    @SerializedName("guid")
    private String guid;

    @SerializedName("instance_id")
    private String instanceId;

    /**
     * A String, not a boolean, so whatever text the caller sets is sent and signed as is.
     */
    @SerializedName("use_limit_ad_id_tracking")
    private String useLimitAdIdTracking;

    // Advertising Identifier
    @SerializedName("adid")
    private String adid;

    @SerializedName("udid")
    private String udid;

    @SerializedName("gcm_key")
    private String gcmKey;

    @SerializedName("fcm_key")
    private String fcmKey;

    @SerializedName("country")
    private String country;

    @SerializedName("language")
    private String language;

    @SerializedName("token")
    private String token;

    /**
     * Set only through setBody; it has no setter of its own.
     */
    @SerializedName("nonce")
    private String nonce;

    /**
     * jws and token are plain strings set by the caller; nothing here builds or checks them.
     */
    @SerializedName("jws")
    private String jws;

    /**
     * Returns nonce rather than the transient base body, so this returns null until setBody is
     * called, where the base class would return "".
     */
    @Override
    public String getBody() {
        return nonce;
    }

    /**
     * Storing the body here also makes it a signed JSON key, whereas in the base class body stays
     * transient.
     */
    @Override
    public void setBody(String body) {
        this.nonce = body;
    }

    public void setPlatformCd(String platformCd) {
        this.platformCd = platformCd;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Apart from getBody, pw is the only field of this class with a getter.
     */
    public String getPw() {
        return pw;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setJoinPath(String joinPath) {
        this.joinPath = joinPath;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setUseLimitAdIdTracking(String useLimitAdIdTracking) {
        this.useLimitAdIdTracking = useLimitAdIdTracking;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setGcmKey(String gcmKey) {
        this.gcmKey = gcmKey;
    }

    public void setFcmKey(String fcmKey) {
        this.fcmKey = fcmKey;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setJws(String jws) {
        this.jws = jws;
    }

    @Override
    public int getCode() {
        // ApiClient sends this as the session id "1003".
        return 1003;
    }

    @Override
    public String getPath() {
        // ApiClient.send does not read getPath; it sends to its own url.
        return "/v2/auth2/login";
    }
}

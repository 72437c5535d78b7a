/*
 * Collects the account pair, the advertising and device identifiers, build details, feature flags
 * and the push registration id into one flat JSON object, which Gson writes from the
 * SerializedName keys. Callers fill it through setters; only adId and udid can be read back.
 * versionCode is the only int field, so it is always written, as 0 if unset, while unset String
 * fields stay null.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Logs in with the id and password and the device's details.
 */
public class RequestLogin extends BaseRequest {
	@SerializedName("id")
	String userId;

	/**
	 * Sent exactly as set; this class does not transform the password.
	 */
	@SerializedName("pwd")
	String password;

	@SerializedName("adid")
	String adId;

	@SerializedName("udid")
	String udid;

	@SerializedName("model")
	String model;

	@SerializedName("os_version")
	String osVersion;

	@SerializedName("app_version")
	String appVersion;

	/**
	 * The carrier name travels under operator, the same key RequestDeviceStats uses.
	 */
	@SerializedName("operator")
	String operator;

	/**
	 * icode and mcode are passed through unchanged under their own names.
	 */
	@SerializedName("icode")
	String icode;

	@SerializedName("mcode")
	String mcode;

	@SerializedName("device_id")
	String deviceId;

	@SerializedName("picture")
	String picture;

	@SerializedName("ad_view")
	String adView;

	@SerializedName("push")
	String push;

	@SerializedName("video")
	String video;

	/**
	 * The only primitive field here, so it can never be absent from the JSON.
	 */
	@SerializedName("version_code")
	int versionCode;

	@SerializedName("manufacturer")
	String manufacturer;

	@SerializedName("fingerprint")
	String fingerprint;

	@SerializedName("serial")
	String serial;

	@SerializedName("gcm_reg_id")
	String gcmRegId;

	/**
	 * Sent under flag_a. The class gives the value no meaning, so callers and the server must
	 * agree on it.
	 */
	@SerializedName("flag_a")
	String flagA;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getAdId() {
		return adId;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public String getUdid() {
		return udid;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setIcode(String icode) {
		this.icode = icode;
	}

	public void setMcode(String mcode) {
		this.mcode = mcode;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setAdView(String adView) {
		this.adView = adView;
	}

	public void setPush(String push) {
		this.push = push;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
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

	public void setGcmRegId(String gcmRegId) {
		this.gcmRegId = gcmRegId;
	}

	public void setFlagA(String flagA) {
		this.flagA = flagA;
	}

	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/auth/request_login";
	}
}

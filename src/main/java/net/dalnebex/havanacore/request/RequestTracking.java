/*
 * Holds the device and user identity fields that its subclasses reuse, then the four action fields
 * and the t and h keys. RequestActivityLog and RequestDeviceStats extend it, so any field added
 * here is sent by them too, while each of them overrides the URL. The getters expose userCd and
 * the action fields, so the values set can be read back from the request object.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Reports an ad action (type, method, direction, iserial) to the action server. Sent as GET, so its
 * fields go out as query parameters.
 */
public class RequestTracking extends BaseRequest {
	@SerializedName("ip")
	String ip;

	@SerializedName("model")
	String deviceModel;

	/**
	 * The Java name os maps to the key os_version, and deviceModel maps to model. To change the
	 * wire names, change the keys, not the fields.
	 */
	@SerializedName("os_version")
	String os;

	@SerializedName("app_version")
	String appVersion;

	@SerializedName("user_cd")
	String userCd;

	@SerializedName("udid")
	String udid;

	@SerializedName("adid")
	String adId;

	@SerializedName("locale")
	String locale;

	@SerializedName("type")
	String type;

	@SerializedName("method")
	String method;

	@SerializedName("direction")
	String direction;

	@SerializedName("iserial")
	String iserial;

	@SerializedName("t")
	String timestamp;

	@SerializedName("h")
	String hash;

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setUserCd(String userCd) {
		this.userCd = userCd;
	}

	public String getUserCd() {
		return userCd;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getDirection() {
		return direction;
	}

	public void setIserial(String iserial) {
		this.iserial = iserial;
	}

	public String getIserial() {
		return iserial;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * Subclasses replace this with their own server, so this URL applies only to plain tracking
	 * requests.
	 */
	@Override
	public String getUrl() {
		return AppPreferences.actUrl;
	}
}

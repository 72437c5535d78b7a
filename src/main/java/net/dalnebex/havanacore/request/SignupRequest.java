package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Every value is a String, age included, and goes out under its SerializedName key. Setters that
 * are never called leave null, and a default Gson drops those keys.
 */
public class SignupRequest extends BaseRequest {
	@SerializedName("id")
	String userId;

	@SerializedName("pwd")
	String password;

	@SerializedName("confirm")
	String passwordConfirm;

	@SerializedName("gender")
	String gender;

	@SerializedName("age")
	String age;

	/**
	 * Sent as "udid". It is separate from deviceId, which goes out as "device_id".
	 */
	@SerializedName("udid")
	String deviceUdid;

	@SerializedName("region")
	String region;

	@SerializedName("interest")
	String interest;

	@SerializedName("name")
	String name;

	@SerializedName("ad_cd")
	String adCode;

	@SerializedName("action_type_cd")
	String actionTypeCode;

	@SerializedName("t")
	String timestamp;

	@SerializedName("h")
	String hash;

	@SerializedName("adid")
	String adId;

	/**
	 * The wire keys differ from the field names: installCode is "icode" and mediaCode is "mcode".
	 */
	@SerializedName("icode")
	String installCode;

	@SerializedName("mcode")
	String mediaCode;

	@SerializedName("device_id")
	String deviceId;

	/**
	 * deviceModel goes out as "model", and carrier below goes out as "operator".
	 */
	@SerializedName("model")
	String deviceModel;
	
	@SerializedName("os_version")
	String osVersion;
	
	@SerializedName("app_version")
	String appVersion;
	
	@SerializedName("operator")
	String carrier;

	@SerializedName("manufacturer")
	String manufacturer;	
		
	@SerializedName("fingerprint")
	String fingerprint;
		
	/**
	 * Sent under the key "serial".
	 */
	@SerializedName("serial")
	String serialNumber;

	/**
	 * Private like referrerPath and joinPath, so these three can be set only through their
	 * setters.
	 */
	@SerializedName("recommender_cd")
	private String recommenderCode;

	@SerializedName("referrer_path")
	private String referrerPath;

	@SerializedName("join_path")
	private String joinPath;

	/**
	 * @param adId the adId to set
	 */
	public void setAdId(String adId) {
		this.adId = adId;
	}

	/**
	 * @param adCode the adCode to set
	 */
	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	/**
	 * @param actionTypeCode the actionTypeCode to set
	 */
	public void setActionTypeCode(String actionTypeCode) {
		this.actionTypeCode = actionTypeCode;
	}

	/**
	 * @return the timestamp
	 */
	public String getTimestamp() {
		// The only getter in the class. All other fields are write-only from outside the package.
		return timestamp;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @param hash the hash to set
	 */
	public void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * @param passwordConfirm the passwordConfirm to set
	 */
	public void setPasswordConfirm(String passwordConfirm) {
		this.passwordConfirm = passwordConfirm;
	}

	/**
	 * @param joinPath the joinPath to set
	 */
	public void setJoinPath(String joinPath) {
		
		this.joinPath = joinPath;
	}


	/**
	 * @param recommenderCode the recommenderCode to set
	 */
	public void setRecommenderCode(String recommenderCode) {
		
		this.recommenderCode = recommenderCode;
	}


	/**
	 * @param referrerPath the referrerPath to set
	 */
	public void setReferrerPath(String referrerPath) {
		this.referrerPath = referrerPath;
	}

	

	/**
	 * @param age the age to set
	 */
	public void setAge(String age) {
		this.age = age;
	}
	
	

	/**
	 * @param region the region to set
	 */
	public void setRegion(String region) {
		this.region = region;
	}


	/**
	 * @param gender the gender to set
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}


	/**
	 * @param interest the interest to set
	 */
	public void setInterest(String interest) {
		this.interest = interest;
	}
	

	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}


	/**
	 * @param deviceUdid
	 */
	public void setDeviceUdid(String deviceUdid) {
		this.deviceUdid = deviceUdid;
	}

	/* (non-Javadoc)
	 * @see net.dalnebex.havanacore.request.BaseRequest#getUrl()
	 */
	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/auth/request_signup";
	}

	/**
	 * @param installCode the installCode to set
	 */
	public void setInstallCode(String installCode) {
		this.installCode = installCode;
	}

	/**
	 * @param mediaCode the mediaCode to set
	 */
	public void setMediaCode(String mediaCode) {
		this.mediaCode = mediaCode;
	}

	/**
	 * @param carrier the carrier to set
	 */
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	/**
	 * @param appVersion the appVersion to set
	 */
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * @param osVersion the osVersion to set
	 */
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	/**
	 * @param deviceModel the deviceModel to set
	 */
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

		/**
	 * @param manufacturer the manufacturer to set
	 */
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	/**
	 * @param fingerprint the fingerprint to set
	 */
	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}
	/**
	 * @param serialNumber the serialNumber to set
	 */
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	
}

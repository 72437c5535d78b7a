/*
 * Extends RequestTracking, so Gson writes the inherited keys and these targeting keys into one set
 * of GET parameters. Each value is a String set by the caller, and unset ones stay null.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Asks for the ad list with the RequestTracking identity fields plus the user's demographics and
 * the lock screen type. Sent as GET.
 */
public class RequestDeviceStats extends RequestTracking {
	/**
	 * The Java name differs from the wire key: carrier goes out as operator.
	 */
	@SerializedName("operator")
	String carrier;

	@SerializedName("sex")
	String sex;

	@SerializedName("age")
	String age;

	@SerializedName("region")
	String region;

	@SerializedName("interest")
	String interest;

	@SerializedName("marital_status")
	String maritalStatus;

	@SerializedName("lockscreen_type")
	String lockscreenType;

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public void setLockscreenType(String lockscreenType) {
		this.lockscreenType = lockscreenType;
	}

	/**
	 * Among the fields this class adds, only lockscreenType can be read back.
	 */
	public String getLockscreenType() {
		return lockscreenType;
	}

	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/ad/get_ad_list";
	}
}

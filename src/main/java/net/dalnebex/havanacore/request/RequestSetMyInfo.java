/*
 * Sends the five demographic keys that RequestDeviceStats also uses, together with the id and
 * password pair and the t and h keys. Values are Strings passed through as set, and only the
 * timestamp can be read back.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Saves the user's demographics.
 */
public class RequestSetMyInfo extends BaseRequest {
	@SerializedName("t")
	String timestamp;

	/**
	 * Supplied by the caller through setHash; nothing in this class derives it from the other
	 * fields.
	 */
	@SerializedName("h")
	String hash;

	@SerializedName("id")
	String userId;

	/**
	 * Sent under pwd next to id, as in RequestMyInfo.
	 */
	@SerializedName("pwd")
	String password;

	@SerializedName("sex")
	String sex;

	@SerializedName("age")
	String age;

	@SerializedName("marital_status")
	String maritalStatus;

	@SerializedName("region")
	String region;

	@SerializedName("interest")
	String interest;

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/info/set_my_info";
	}
}

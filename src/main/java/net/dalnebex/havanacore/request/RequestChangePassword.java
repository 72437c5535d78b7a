/*
 * Carries the user id, the three password fields, the device and ad action codes, and the t and h
 * keys. Callers fill it through setters before it is serialized.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Changes the password; the passwords are sent as SHA-256 hex digests.
 */
public class RequestChangePassword extends BaseRequest {
	@SerializedName("id")
	String userId;

	@SerializedName("old_pwd")
	String oldPassword;

	@SerializedName("new_pwd")
	String newPassword;

	/**
	 * Sent as given; nothing here checks that it matches newPassword.
	 */
	@SerializedName("confirm_pwd")
	String confirmPassword;

	@SerializedName("udid")
	String udid;

	/**
	 * The only field with a getter, so its value can be read back after it is set.
	 */
	@SerializedName("t")
	String timestamp;

	@SerializedName("ad_cd")
	String adCode;

	@SerializedName("action_type_cd")
	String actionType;

	/**
	 * Set only through setHash; this class does not compute it from the other fields.
	 */
	@SerializedName("h")
	String hash;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/pwd/request_change";
	}
}

/*
 * Carries the same id, udid, t, ad_cd, action_type_cd and h keys as RequestChangePassword, plus
 * pwd and the two cause fields. Every value is a String set by the caller and passed through
 * unchanged; only the timestamp has a getter.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Withdraws the account, with the cause in detail and detail_etc.
 */
public class RequestSignout extends BaseRequest {
	@SerializedName("id")
	String userId;

	@SerializedName("pwd")
	String password;

	@SerializedName("udid")
	String udid;

	@SerializedName("t")
	String timestamp;

	@SerializedName("ad_cd")
	String adCode;

	@SerializedName("action_type_cd")
	String actionType;

	@SerializedName("h")
	String hash;

	@SerializedName("detail")
	String detail;

	/**
	 * A second free-text field next to detail. Both are sent as set, so any length or content
	 * rules are left to the caller and the server.
	 */
	@SerializedName("detail_etc")
	String detailEtc;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setDetailEtc(String detailEtc) {
		this.detailEtc = detailEtc;
	}

	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/auth/request_signout";
	}
}

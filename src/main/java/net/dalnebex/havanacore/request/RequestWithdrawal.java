/*
 * Combines the payout choice (type, point, amount and phone) with the id, udid, t, ad_cd,
 * action_type_cd and h keys that the password and signout requests also use. All values are
 * Strings set by the caller and sent unchanged; only the timestamp has a getter.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Asks for a withdrawal of points to a payment method.
 */
public class RequestWithdrawal extends BaseRequest {
	@SerializedName("type")
	String type;

	@SerializedName("id")
	String userId;

	@SerializedName("point")
	String point;

	/**
	 * point and amount are separate keys, and nothing here checks that they agree, so the caller
	 * must fill both consistently.
	 */
	@SerializedName("amount")
	String amount;

	@SerializedName("phone")
	String phone;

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

	public void setType(String type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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
		return AppPreferences.apiBaseUrl + "/api/withdrawal/request_withdrawal";
	}
}

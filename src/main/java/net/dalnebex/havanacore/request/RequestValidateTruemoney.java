/*
 * Sends a single key, udid, so the check depends only on the device identifier the caller sets.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Asks whether this device may redeem to TrueMoney.
 */
public class RequestValidateTruemoney extends BaseRequest {
	@SerializedName("udid")
	String udid;

	public void setUdid(String udid) {
		this.udid = udid;
	}

	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/withdrawal/validate_truemoney";
	}
}

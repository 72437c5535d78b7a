/*
 * Carries one key, id, set through setUserId. It is the only value this call sends to the redeem
 * channel endpoint.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Asks for the redeem channels. Sent as GET.
 */
public class RequestRedeems extends BaseRequest {
	@SerializedName("id")
	String userId;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/withdrawal/get_redeem_channels";
	}
}

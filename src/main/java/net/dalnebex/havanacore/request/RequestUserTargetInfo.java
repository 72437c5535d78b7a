/*
 * Sends only the t and h keys. The timestamp has a getter, so a value set earlier can be read back
 * from the request.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Asks for the region and interest lists.
 */
public class RequestUserTargetInfo extends BaseRequest {
	@SerializedName("t")
	String timestamp;

	@SerializedName("h")
	String hash;

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/info/get_user_target_info";
	}
}

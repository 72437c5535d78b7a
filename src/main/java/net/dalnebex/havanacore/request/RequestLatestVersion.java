/*
 * Sends one int under platform_cd. Because it is a primitive it is always written, as 0 if never
 * set.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Asks for the latest app version of a platform.
 */
public class RequestLatestVersion extends BaseRequest {
	@SerializedName("platform_cd")
	int platformCode;

	public void setPlatformCode(int platformCode) {
		this.platformCode = platformCode;
	}

	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/app/get_latest_version";
	}
}

/*
 * Sends a user id and password under the JSON keys "id" and "pwd" to the get_points endpoint under
 * AppPreferences.apiBaseUrl.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

public class PointsRequest extends BaseRequest {
	@SerializedName("id")
	String userId;
	@SerializedName("pwd")
	String password;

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

	/* (non-Javadoc)
	 * @see net.dalnebex.havanacore.request.BaseRequest#getUrl()
	 */
	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/info/get_points";
	}

}

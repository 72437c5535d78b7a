/*
 * Unlike most requests here it carries no t or h key, so the JSON holds only the two credential
 * values the caller sets.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Sends the user id and password under the keys "id" and "pwd".
 */
public class RequestMyInfo extends BaseRequest {
	@SerializedName("id")
	String userId;

	@SerializedName("pwd")
	String password;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/info/get_my_info";
	}
}

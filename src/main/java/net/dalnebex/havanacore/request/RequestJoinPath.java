/*
 * Holds a caller flag next to the id. The transient keyword is what keeps that flag out of the
 * JSON, so removing it would add the flag to the request.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Asks how the id joined (join_path). enabled is a client-side flag and is not sent.
 */
public class RequestJoinPath extends BaseRequest {
	@SerializedName("id")
	String userId;

	transient boolean enabled;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/auth/get_join_path";
	}
}

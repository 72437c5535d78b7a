/*
 * Declares no fields, so Gson writes an empty object; only getUrl is defined.
 */
package net.dalnebex.havanacore.request;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Registered in RequestIdMap (id 9); nothing sends it.
 */
public class RequestCreateToken extends BaseRequest {
	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/auth/create_token";
	}
}

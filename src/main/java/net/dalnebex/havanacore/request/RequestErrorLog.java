/*
 * Declares no fields, so its body serializes empty; only the endpoint is set.
 */
package net.dalnebex.havanacore.request;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Registered in RequestIdMap (id 2); nothing sends it.
 */
public class RequestErrorLog extends BaseRequest {
	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/app/error_log";
	}
}

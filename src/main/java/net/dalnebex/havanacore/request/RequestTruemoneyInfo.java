/*
 * Declares no fields, so the body is empty; the path under apiBaseUrl is all it defines.
 */
package net.dalnebex.havanacore.request;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Registered in RequestIdMap (id 29); nothing sends it.
 */
public class RequestTruemoneyInfo extends BaseRequest {
	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/withdrawal/get_truemoney_info";
	}
}

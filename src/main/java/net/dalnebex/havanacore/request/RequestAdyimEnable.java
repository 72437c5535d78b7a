/*
 * Declares no fields, so it serializes to an empty object; only the URL is defined.
 */
package net.dalnebex.havanacore.request;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Registered in RequestIdMap (id 4); nothing sends it.
 */
public class RequestAdyimEnable extends BaseRequest {
	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/info/get_adyim_enable";
	}
}

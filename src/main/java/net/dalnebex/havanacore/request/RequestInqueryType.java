/*
 * Needs no parameters; only the endpoint path is defined, read from apiBaseUrl on each call.
 */
package net.dalnebex.havanacore.request;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Asks for the inquiry type list.
 */
public class RequestInqueryType extends BaseRequest {
	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/etc/get_inquery_type";
	}
}

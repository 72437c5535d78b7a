/*
 * Takes no parameters: the object serializes to an empty body, and only getUrl differs from other
 * requests.
 */
package net.dalnebex.havanacore.request;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Asks which invite channels are enabled.
 */
public class RequestFriendsEnable extends BaseRequest {
	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/info/get_friends_enable";
	}
}

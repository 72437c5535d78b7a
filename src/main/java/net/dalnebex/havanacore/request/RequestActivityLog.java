/*
 * Reuses every RequestTracking field and setter; only the destination URL differs.
 */
package net.dalnebex.havanacore.request;

import net.dalnebex.havanacore.AppPreferences;

/**
 * The RequestTracking fields, sent as GET to the impression server.
 */
public class RequestActivityLog extends RequestTracking {
	@Override
	public String getUrl() {
		return AppPreferences.impUrl;
	}
}

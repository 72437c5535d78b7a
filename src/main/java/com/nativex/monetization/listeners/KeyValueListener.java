package com.nativex.monetization.listeners;

/**
 * Callback that delivers a single key together with its value.
 */
public interface KeyValueListener
{
	/**
	 * Called with a requested key and its value.
	 */
	void onKeyValue(String key, String value);
}

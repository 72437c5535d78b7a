package com.nativex.monetization.listeners;

/**
 * Callback that reports the result of a session creation attempt, including whether it came from
 * cache.
 */
public interface SessionListener
{
	/**
	 * Called after attempting to create a new session for this application
	 * 
	 * @param success
	 *            If creating the session was successful
	 * @param fromCache
	 *            If the session information came from the cache
	 * @param sessionMessage
	 *            A message relating to the session
	 */
	void createSessionCompleted(boolean success, boolean fromCache, String sessionMessage);
}

/*
 * Gives every request a process-wide sequence number when it is built and maps its class to an API
 * id through RequestIdMap. Subclasses supply only the URL and their fields.
 */
package net.dalnebex.havanacore.request;

/**
 * Base of the requests that HttpRequestSender sends. The whole object goes out through Gson, so
 * this class keeps no serialized field of its own: each subclass declares its keys, "t" and "h"
 * included.
 */
public abstract class BaseRequest {

	/**
	 * A shared counter guarded by the class lock. It starts at 0, so the first request gets 1.
	 */
	private static long lastRequestId = 0;

	/**
	 * Log id of this request, unique within the process.
	 */
	private transient long requestId;

	public BaseRequest() {
		synchronized (BaseRequest.class) {
			requestId = ++lastRequestId;
		}
	}

	/**
	 * Absolute URL, built from the AppPreferences base URLs at call time.
	 */
	public abstract String getUrl();

	/**
	 * @return the RequestIdMap id of this request's class
	 */
	public int getApiId() {
		// The map is filled by getInstance, so it runs before the first lookup.
		RequestIdMap.getInstance();
		return RequestIdMap.getRequestId(this);
	}

	public long getRequestId() {
		return requestId;
	}
}

package net.dalnebex.havanacore.request;

/**
 * Receives the result of one HttpRequestSender.send, on the main thread.
 */
public interface ResultListener {

	/**
	 * ret_cd is 0 or more (or absent).
	 *
	 * @param request the request that was sent
	 * @param response the raw response text (String)
	 */
	void onSuccess(Object request, Object response);

	/**
	 * A negative ret_cd other than -9999, an empty response or a network error.
	 */
	void onError(int code, String message);

	/**
	 * ret_cd -9999: an update is required.
	 */
	void onFailure(int code, String message);
}

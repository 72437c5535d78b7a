package net.dalnebex.havanacore.request;

import android.content.Context;

import com.b.a.a.command.Command;
import com.b.a.a.command.HttpConnectionListener;
import com.b.a.a.command.HttpJsonCommand;
import com.b.a.a.util.LogUtil;
import com.google.gson.Gson;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.response.BaseResponse;

/**
 * Request객체를 서버로 전송해주는 클래스.
 */
public class HttpRequestSender {

	/**
	 * A null context keeps the built-in English message. A non-null one replaces it with the
	 * localized network error string.
	 */
	public static void init(Context context) {
		HttpRequestSender.context = context;
		if (HttpRequestSender.context != null) {
			errorMessage = HttpRequestSender.context.getString(R.string.network_error_dialog_ex_message);
		}
	}

	private static Context context;

	/**
	 * Used as the network error text until init is called with a non-null context.
	 */
	private static String errorMessage = "Network connection is not stable. " + "Please check WiFi or celluar data status on your device.";

	public static String getErrorMessage() {
		return errorMessage;
	}

	String url;
	ResultListener listener;
	private HttpConnectionListener postData;
	private boolean jsonMode = true;
	/**
	 * Replaced on every send; each completion callback reads the connection of its own send.
	 */
	HttpJsonCommand connection;
	boolean post;

	public void setJsonMode(boolean mode) {
		this.jsonMode = mode;
	}

	public void setPostData(HttpConnectionListener listener) {
		this.postData = listener;
	}

	public void setUrl(String url, boolean post) {
		this.url = url;
		this.post = post;
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds and runs one HTTP call. In JSON mode the whole request object goes through Gson into
	 * the "json" parameter; otherwise postData writes the body. If neither is set, it throws
	 * before any connection is made.
	 */
	public void send(final BaseRequest request) {
		final Gson gson = new Gson();
		final HttpJsonCommand connection = new HttpJsonCommand();
		this.connection = connection;
		// The JSON mode flag is passed as the URL-encoded flag.
		connection.setUrlEncoded(jsonMode);
		connection.setUrl(url, post);
		connection.setApiId(request.getApiId());
		connection.setRequestId(request.getRequestId());
		if (jsonMode) {
			// A default Gson omits null fields, so setters that were never called send no key.
			connection.setPostParams("json", gson.toJson(request));
		} else if (postData != null) {
			connection.setConnectionListener(postData);
		} else {
			throw new IllegalArgumentException("it's not jsonMode, but postData didn't set.");
		}

		if (post) {
			LogUtil.logError("HTTP_POST : requestId = " + request.getRequestId() + " " + url);
		} else {
			LogUtil.logError("HTTP_GET : requestId = " + request.getRequestId() + " " + url);
		}

		// The casts below rely on getApiId() returning 3 only for RequestDeviceStats and 1 only for
		// RequestTracking, the same numbers they have in RequestIdMap. Any other pairing throws
		// ClassCastException.
		int api = request.getApiId();
		long requestId = request.getRequestId();
		if (api == 3) {
			RequestDeviceStats rds = (RequestDeviceStats) request;
			LogUtil.logRootInfo("[" + requestId + "] req : " + rds.getMethod() + " " + rds.getLockscreenType());
		} else if (api == 1) {
			RequestTracking rt = (RequestTracking) request;
			LogUtil.logRootInfo("[" + requestId + "] req : " + rt.getType() + " " + rt.getMethod() + " " + rt.getDirection() + " " + rt.getIserial());
		} else {
			LogUtil.logRootInfo("[" + requestId + "] req : api " + api);
		}

		// Results go to exactly one of onSuccess, onFailure or onError, except when a callback
		// itself throws (see the catch below).
		connection.setListener(new Command.Listener() {

			@Override
			public void onCommandDone(Command command) {
				try {
					// Only the common fields are parsed here. On success the raw text is passed on
					// for the caller to parse into its own response type. An empty body gives a
					// null response.
					BaseResponse response = gson.fromJson(connection.getResponseText(), BaseResponse.class);
					long reqId = request.getRequestId();
					// A ret_cd of zero or more counts as success, whatever the HTTP status.
					if (response != null && response.getRetCd() >= 0) {

						LogUtil.logInfo("apiId = " + request.getApiId() + ", requestId = " + request.getRequestId() + ", ret_cd = " + response.getRetCd() + ", url = "
								+ request.getUrl() + ", ret_msg = " + connection.getResponseText());
						LogUtil.logRootInfo("[" + reqId + "] res : " + (connection.getResponseCode()) + " / " + response.getRetCd());

						listener.onSuccess(request, connection.getResponseText());

					} else if (response != null) {
						LogUtil.logError("apiId = " + request.getApiId() + ", requestId = " + request.getRequestId() + ", ret_cd = " + response.getRetCd()
								+ ", url = " + request.getUrl() + ", ret_msg = " + connection.getResponseText());

						LogUtil.logRootError("[" + reqId + "] err : " + (response.getRetCd()) + " / " + (response.getRetMsg()));

						// 에러 코드(-9999)는 onFailure로 던진다.
						if (response.getRetCd() == -9999) {
							listener.onFailure(response.getRetCd(), response.getRetMsg());
						} else {

							// 해당 에러코드에 대한 에러 메시지를 가져온다.
							// 네트워크 에러 코드가 아닌 경우에는 서버의 에러 메시지를 그대로 사용한다.
							String txtError = resolveErrorMessage(response.getRetCd(), response.getRetMsg());
							// onError로 서버에서 리턴한 에러코드와 에러 메시지를 던진다.
							listener.onError(response.getRetCd(), txtError);
						}
					} else {

						// 응답 결과 자체가 없으므로, -10001 에러코드와 네트워크 에러 메시지를 사용한다.
						String txtError = resolveErrorMessage(-10001, errorMessage);
						// Used for a missing body so that resolveErrorMessage maps it into the
						// network error range.
						int retCode = -10001;

						LogUtil.logError("empty command.getResponseText() = " + connection.getResponseText());
						LogUtil.logError("apiId = " + request.getApiId() + ", requestId = " + request.getRequestId() + ", ret_cd = " + retCode + ", url = "
								+ request.getUrl() + ", ret_msg = " + txtError);
						LogUtil.logRootError("[" + reqId + "] err : " + "Empty response" + " / " + request.getUrl());
						// onError로 에러코드와 에러 메시지를 던진다.
						listener.onError(retCode, txtError);
					}
				} catch (Exception e) {
					// This also catches exceptions thrown by onSuccess or onError above, so a
					// listener can receive onError after onSuccess.
					e.printStackTrace();
					// The code comes from the exception type and is then mapped to a message like
					// any server code.
					int retCode = HavanaUtils.getErrorCodeByException(e);
					String txtError = resolveErrorMessage(retCode, errorMessage);
					LogUtil.logErrorWithThrowable(e.getMessage(), e);
					LogUtil.logError("exception command.getResponseText() = " + connection.getResponseText());
					LogUtil.logError("apiId = " + request.getApiId() + ", requestId = " + request.getRequestId() + ", ret_cd = " + retCode + ", url = "
							+ request.getUrl() + ", ret_msg = " + txtError);
					LogUtil.logRootError("[" + request.getRequestId() + "] err : " + e + " / " + e.getMessage());
					// onError로 에러코드와 에러 메시지를 던진다.
					listener.onError(retCode, txtError);
				}
			}

			/**
			 * 리턴코드에 대한 에러 메시지를 가져온다
			 * @param retCode : 리턴코드
			 * @param original : 원본 에러문자열
			 * @return 네트워크 에러 코드(-20001 ~ -10001)일 경우 네트워크 에러 메시지를, 아닐 경우 원본을 리턴한다.
			 */
			private String resolveErrorMessage(int retCode, String original) {
				// Examples: -10001 and -20001 both give the network message, -20002 and -9000 keep
				// the original, and -8888 keeps the original.
				String ret = original;
				if(retCode == -8888) {
					// -8888은 원본을 그대로 사용한다.
				}
				else if ( retCode <= -10001 && retCode >= -20001 ) {
					// The context is read at callback time, so the current locale string is used
					// when init was given a context.
					if ( context != null ) {
						ret = context.getString(R.string.network_error_dialog_ex_message);
					} else {
						ret = errorMessage;
					}

				}

				return ret;
			}

		});
		// The result arrives later through the listener set above. send returns first.
		connection.execute();
	}
}

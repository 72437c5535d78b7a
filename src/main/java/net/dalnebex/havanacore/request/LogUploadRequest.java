/*
 * Uploads a log file as a multipart body with session id, hash, timestamp and exception text. It
 * implements HttpConnectionListener, so it is the kind of object HttpRequestSender takes as
 * postData when JSON mode is off. beforeConnect must run before writeBody on the same instance,
 * because multipartWriter stays null until beforeConnect creates it.
 */
package net.dalnebex.havanacore.request;

import android.text.TextUtils;

import com.b.a.a.command.HttpConnectionListener;
import com.google.gson.annotations.SerializedName;

import net.dalnebex.havana.MultipartWriter;
import net.dalnebex.havanacore.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 로그 업로드 리퀘스트.
 */
public class LogUploadRequest extends BaseRequest implements HttpConnectionListener {

	@SerializedName("csid")
	private String sessionId;

	@SerializedName("logFilePath")
	private String logFilePath;

	@SerializedName("h")
	private String hash;

	@SerializedName("t")
	private String timestamp;

	@SerializedName("exception")
	private String exceptionInfo;

	@SerializedName("multipart")
	private MultipartWriter multipartWriter;

	/**
	 * @param sessionId the sessionId to set
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * @param logFilePath the logFilePath to set
	 */
	public void setLogFilePath(String logFilePath) {
		this.logFilePath = logFilePath;
	}

	/**
	 * @param hash the hash to set
	 */
	public void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @param exceptionInfo the exceptionInfo to set
	 */
	public void setExceptionInfo(String exceptionInfo) {
		this.exceptionInfo = exceptionInfo;
	}

	@Override
	public String getUrl() {

		return AppPreferences.apiBaseUrl + "/api/app/log_upload";
	}

	@Override
	public void writeBody(HttpURLConnection connection) throws IOException {

		multipartWriter.writeField("csid", sessionId);
		multipartWriter.writeField("h", hash);
		multipartWriter.writeField("t", timestamp);
		// Exception text goes out under the multipart key "e", while its JSON name is "exception".
		multipartWriter.writeField("e", exceptionInfo);

		// isEmpty is true for both null and "", so either leaves out the "logs" file part.
		if(!TextUtils.isEmpty(logFilePath)){
			multipartWriter.writeFile("logs", new File(logFilePath));
		}

		// Runs last, after every field and the optional file part.
		multipartWriter.finish();
	}

	@Override
	public void beforeConnect(HttpURLConnection connection) throws IOException {

		// A new writer is built for each connection and bound to it, using UTF-8.
		multipartWriter = new MultipartWriter(connection, "UTF-8");
	}

}

/*
 * Sends the date under key t, together with h and the id and password pair. The date has a getter,
 * so it can be read back once set.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Checks in for today's attendance.
 */
public class RequestCheckAttendance extends BaseRequest {
	@SerializedName("t")
	String date;

	@SerializedName("h")
	String hash;

	@SerializedName("id")
	String email;

	/**
	 * Sent under pwd next to id, the same keys the login request uses.
	 */
	@SerializedName("pwd")
	String password;

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/event/check_attendance";
	}
}

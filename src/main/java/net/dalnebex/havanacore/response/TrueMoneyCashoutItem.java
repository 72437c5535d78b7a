/*
 * Holds one cash-out option: title, point, image URL, realtime and close, all strings. It has no
 * Gson key annotations. Every field starts as "", so a getter returns an empty string until its
 * setter is called, unless the setter was given null.
 */
package net.dalnebex.havanacore.response;

public class TrueMoneyCashoutItem {
	private String title = "";
	private String point = "";
	/**
	 * imageUrl has no getter or setter here, so within this class nothing changes it from empty.
	 * toString prints it first.
	 */
	private String imageUrl = "";
	private String realtime = "";
	private String close = "";

	/**
	 * @return The title
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return The point
	 */
	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	/**
	 * @return The realtime
	 */
	public String getRealtime() {
		return realtime;
	}

	public void setRealtime(String realtime) {
		this.realtime = realtime;
	}

	/**
	 * @return The close
	 */
	public String getClose() {
		return close;
	}

	public void setClose(String close) {
		this.close = close;
	}

	@Override
	public String toString() {
		// The output starts with image_url, and each value is wrapped in single quotes.
		return "ResponseTrueMoneyCashoutItem{" + "image_url='" + imageUrl
				+ '\'' + ", title='" + title + '\'' + ", point='" + point
				+ '\'' + ", realtime='" + realtime + '\'' + ", close='" + close
				+ '\'' + '}';
	}
}

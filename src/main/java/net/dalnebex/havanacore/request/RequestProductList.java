/*
 * Sends the udid and user id with the t and h keys. Unlike the other timestamped requests it has
 * no getter for t, so that value cannot be read back from this object.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Asks for the withdrawal products.
 */
public class RequestProductList extends BaseRequest {
	@SerializedName("udid")
	String udid;

	@SerializedName("id")
	String userId;

	@SerializedName("t")
	String timestamp;

	@SerializedName("h")
	String hash;

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/withdrawal/get_product_list";
	}
}

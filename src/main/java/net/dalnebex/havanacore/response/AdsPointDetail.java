/*
 * Holds one entry of an ad point history list, with title, ad type, transaction time and amount
 * all kept as raw strings. trans_time has no getter and shows up only in toString.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class AdsPointDetail {
	@SerializedName("title")
	String title;
	@SerializedName("ad_type")
	String adType;
	@SerializedName("trans_time")
	String transTime;
	@SerializedName("amount")
	String amount;

	public String getTitle() {
		return title;
	}

	public String getAdType() {
		return adType;
	}

	public String getAmount() {
		return amount;
	}

	@Override
	public String toString() {
		return "ResponseAdsPointDetail [title=" + title + ", ad_type=" + adType
				+ ", trans_time=" + transTime + ", amount=" + amount + "]";
	}
}

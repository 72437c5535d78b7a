/*
 * Holds one used-point record with type, transaction time and amount as strings. trans_time has no
 * getter and appears only in toString.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class UsedPointDetail {
	@SerializedName("type")
	String type;
	@SerializedName("trans_time")
	String transTime;
	@SerializedName("amount")
	String amount;

	public String getType() {
		return type;
	}

	public String getAmount() {
		return amount;
	}

	@Override
	public String toString() {
		return "ResponseUsedPointDetail [type=" + type + ", trans_time="
				+ transTime + ", amount=" + amount + "]";
	}
}

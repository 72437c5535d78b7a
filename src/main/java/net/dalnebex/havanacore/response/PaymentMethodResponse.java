/*
 * Returns the base result with a single payment_method string.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class PaymentMethodResponse extends BaseResponse {
	@SerializedName("payment_method")
	String paymentMethod;

	public String getPaymentMethod() {
		return paymentMethod;
	}
}

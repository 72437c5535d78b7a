/*
 * Form of a Balance whose amount is serialized as a string rather than a number.
 */
package com.nativex.monetization.data.balance;

import com.google.gson.annotations.SerializedName;

/**
 * Copy of a {@link Balance} with the amount written as a string.
 */

@Deprecated
public class PayoutBalance {

    @SerializedName("DisplayName")
    private String displayName = null;

    @SerializedName("ExternalCurrencyId")
    private String externalCurrencyId = null;

    @SerializedName("Amount")
    private String amount = null;

    @SerializedName("PayoutId")
    private String payoutId = null;


    public PayoutBalance(Balance b) {
        displayName = b.getDisplayName();
        externalCurrencyId = b.getExternalCurrencyId();
        // Double.toString keeps the Java format: 5 becomes "5.0" and 0.0001 becomes "1.0E-4".
        amount = Double.toString(b.getAmount());
        payoutId = b.getPayoutId();
    }

}

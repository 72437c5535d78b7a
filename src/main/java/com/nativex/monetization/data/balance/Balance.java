/*
 * One currency balance read from JSON: amount, display name, external currency id and payout id,
 * with only the amount writable after creation.
 */
package com.nativex.monetization.data.balance;

import com.google.gson.annotations.SerializedName;

public class Balance {

    @SerializedName("Amount")
    private double amount = 0.0;

    @SerializedName("DisplayName")
    private String displayName = null;

    @SerializedName("ExternalCurrencyId")
    private String externalCurrencyId = null;

    @SerializedName("PayoutId")
    private String payoutId = null;

    /**
     * Copies every field one by one; the strings are immutable, so sharing them is enough, and a
     * null other throws NullPointerException.
     */
    public Balance(Balance other) {
        amount = other.amount;
        displayName = other.displayName;
        externalCurrencyId = other.externalCurrencyId;
        payoutId = other.payoutId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getExternalCurrencyId() {
        return externalCurrencyId;
    }

    public String getPayoutId() {
        return payoutId;
    }
}

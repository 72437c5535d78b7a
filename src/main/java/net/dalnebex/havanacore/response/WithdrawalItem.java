/*
 * Holds one withdrawal record that Gson reads from JSON, matching each @SerializedName key to its
 * field by reflection, so the class needs no setters or constructor. Getters expose the status,
 * type, times, amount, info and cash values, and toString prints all ten fields.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class WithdrawalItem {
    @SerializedName("stat")
    String stat;

    @SerializedName("type")
    String type;

    @SerializedName("request_time")
    String requestTime;

    @SerializedName("deposit_time")
    String depositTime;

    @SerializedName("amount")
    String amount;

    @SerializedName("info")
    String info;

    /**
     * Gson leaves cash at 0 when the key is missing or null, so a 0 here cannot be told apart from
     * an absent value.
     */
    @SerializedName("cash")
    int cash;

    @SerializedName("provider")
    String provider;

    @SerializedName("account_number")
    String accountNumber;

    @SerializedName("card_num")
    String cardNumber;

    public String getStat() {
        return stat;
    }

    public String getType() {
        return type;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public String getDepositTime() {
        return depositTime;
    }

    public String getAmount() {
        return amount;
    }

    public String getInfo() {
        return info;
    }

    public int getCash() {
        return cash;
    }

    @Override
    public String toString() {
        // Labels use the JSON key names rather than the field names, so the output can be compared
        // directly with the raw response.
        return "ResponseWithdrawalItem{" +
                "stat='" + stat + '\'' +
                ", type='" + type + '\'' +
                ", request_time='" + requestTime + '\'' +
                ", deposit_time='" + depositTime + '\'' +
                ", amount='" + amount + '\'' +
                ", info='" + info + '\'' +
                ", cash=" + cash +
                ", provider='" + provider + '\'' +
                ", account_number='" + accountNumber + '\'' +
                ", card_num='" + cardNumber + '\'' +
                '}';
    }
}

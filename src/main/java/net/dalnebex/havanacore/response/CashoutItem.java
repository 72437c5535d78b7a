/*
 * Read-only holder for one withdrawal product. All four values stay text: a caller must parse baht
 * and point as numbers, compare realtime and close with "true", and handle null when a key is
 * absent.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

/**
 * One withdrawal product: baht paid for point points. realtime and close are "true" or "false".
 */
public class CashoutItem {
    @SerializedName("baht")
    private String baht;
    @SerializedName("point")
    private String point;
    @SerializedName("realtime")
    private String realtime;
    @SerializedName("close")
    private String close;

    public String getBaht() {
        return baht;
    }

    public String getPoint() {
        return point;
    }

    public String getRealtime() {
        return realtime;
    }

    public String getClose() {
        return close;
    }
}

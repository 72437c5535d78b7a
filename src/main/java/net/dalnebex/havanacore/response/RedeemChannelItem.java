/*
 * Holds one entry of the redeem channel list: mid, status, landing and title, all raw strings with
 * getters.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class RedeemChannelItem {
    @SerializedName("mid")
    String mid;
    @SerializedName("status")
    String status;
    @SerializedName("landing")
    String landing;
    @SerializedName("title")
    String title;

    public String getMid() {
        return mid;
    }

    public String getStatus() {
        return status;
    }

    public String getLanding() {
        return landing;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // Every value is quoted, so an absent field prints as 'null' inside quotes.
        return "ResponseRedeemChannelItem{" +
                "mid='" + mid + '\'' +
                ", status='" + status + '\'' +
                ", landing='" + landing + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}

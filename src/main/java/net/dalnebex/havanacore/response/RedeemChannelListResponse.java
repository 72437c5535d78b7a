/*
 * Returns the base result with a redeem image URL and a list of RedeemChannelItem entries under
 * the "items" key.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RedeemChannelListResponse extends BaseResponse {
    @SerializedName("redeem_img_url")
    String redeemImgUrl;
    @SerializedName("items")
    private ArrayList<RedeemChannelItem> items;

    public String getRedeemImgUrl() {
        return redeemImgUrl;
    }

    public ArrayList<RedeemChannelItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        // The items print through RedeemChannelItem.toString. An absent list prints as null.
        return "ResponseGetRedeemChannelList{" +
                "redeem_img_url='" + redeemImgUrl + '\'' +
                ", items=" + items +
                '}';
    }
}

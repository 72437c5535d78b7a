/*
 * Deserializes an ad list response. On top of the base result it carries the ad count, the main
 * ads, the default ads, their AdConfigInfo and a default-ad count. Setters let code replace each
 * part after parsing. adCnt is a string while defaultAdCnt is an int, so an absent default_ad_cnt
 * reads as 0 and an absent ad_cnt reads as null.
 */
package net.dalnebex.havanacore.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseAdItemListInfo extends BaseResponse implements Parcelable {
    @SerializedName("ad_cnt")
    String adCnt;

    /**
     * Both lists hold ResponseAdItemInfo entries and are null when their keys are missing.
     */
    @SerializedName("ads")
    private ArrayList<ResponseAdItemInfo> ads;
    @SerializedName("default_ads")
    private ArrayList<ResponseAdItemInfo> defaultAds;
    @SerializedName("config")
    private AdConfigInfo config;
    @SerializedName("default_ad_cnt")
    int defaultAdCnt;

    public ArrayList<ResponseAdItemInfo> getAds() {
        return ads;
    }

    public void setAds(ArrayList<ResponseAdItemInfo> items) {
        this.ads = items;
    }

    public String getAdCnt() {
        return adCnt;
    }

    public void setAdCnt(String adCnt) {
        this.adCnt = adCnt;
    }

    public ArrayList<ResponseAdItemInfo> getDefaultAds() {
        return defaultAds;
    }

    public void setDefaultAds(ArrayList<ResponseAdItemInfo> defaultAds) {
        this.defaultAds = defaultAds;
    }

    public AdConfigInfo getConfig() {
        return config;
    }

    public void setConfig(AdConfigInfo config) {
        this.config = config;
    }

    public int getDefaultAdCnt() {
        return defaultAdCnt;
    }

    public void setDefaultAdCnt(int defaultAdCnt) {
        this.defaultAdCnt = defaultAdCnt;
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}

/*
 * Deserializes the point breakdown shown on the my page: totals per category, each as a string,
 * plus detail records for most categories. The video, install, exec and act totals each pair with
 * a list of AdsPointDetail entries. The event total pairs with one EventPointDetail object, and
 * the used total pairs with a list of UsedPointDetail. total_point and current_point are separate
 * strings. Nothing here adds up the details or checks them against the totals.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyPagePointsResponse extends BaseResponse {
    /**
     * The promotion and display categories have totals only, with no detail list.
     */
    @SerializedName("ads_promotion_point_total")
    String adsPromotionPointTotal;
    @SerializedName("ads_display_point_total")
    String adsDisplayPointTotal;

    @SerializedName("ads_video_point_total")
    String adsVideoPointTotal;
    /**
     * Each detail list is null when its key is absent. An empty JSON array gives an empty list, so
     * callers should handle both cases.
     */
    @SerializedName("ads_video_point_detail")
    private ArrayList<AdsPointDetail> adsVideoPointDetail;

    @SerializedName("ads_install_point_total")
    String adsInstallPointTotal;
    @SerializedName("ads_install_point_detail")
    private ArrayList<AdsPointDetail> adsInstallPointDetail;

    @SerializedName("ads_exec_point_total")
    String adsExecPointTotal;
    @SerializedName("ads_exec_point_detail")
    private ArrayList<AdsPointDetail> adsExecPointDetail;

    @SerializedName("ads_act_point_total")
    String adsActPointTotal;
    @SerializedName("ads_act_point_detail")
    private ArrayList<AdsPointDetail> adsActPointDetail;

    /**
     * The event details come as a single object with named point fields rather than a list.
     */
    @SerializedName("event_point_total")
    String eventPointTotal;
    @SerializedName("event_point_detail")
    private EventPointDetail eventPointDetail;

    /**
     * Used-point records have their own type, UsedPointDetail, with type, time and amount fields
     * instead of title and ad type.
     */
    @SerializedName("used_point_total")
    String usedPointTotal;
    @SerializedName("used_point_detail")
    private ArrayList<UsedPointDetail> usedPointDetail;

    /**
     * total_point and current_point are taken from the server as sent, not computed from the
     * category totals.
     */
    @SerializedName("total_point")
    String totalPoint;
    @SerializedName("current_point")
    String currentPoint;

    public String getAdsPromotionPointTotal() {
        return adsPromotionPointTotal;
    }

    public String getAdsDisplayPointTotal() {
        return adsDisplayPointTotal;
    }

    public String getAdsVideoPointTotal() {
        return adsVideoPointTotal;
    }

    public ArrayList<AdsPointDetail> getAdsVideoPointDetail() {
        return adsVideoPointDetail;
    }

    public String getAdsInstallPointTotal() {
        return adsInstallPointTotal;
    }

    public ArrayList<AdsPointDetail> getAdsInstallPointDetail() {
        return adsInstallPointDetail;
    }

    public String getAdsExecPointTotal() {
        return adsExecPointTotal;
    }

    public ArrayList<AdsPointDetail> getAdsExecPointDetail() {
        return adsExecPointDetail;
    }

    public String getAdsActPointTotal() {
        return adsActPointTotal;
    }

    public ArrayList<AdsPointDetail> getAdsActPointDetail() {
        return adsActPointDetail;
    }

    public String getEventPointTotal() {
        return eventPointTotal;
    }

    public EventPointDetail getEventPointDetail() {
        return eventPointDetail;
    }

    public String getUsedPointTotal() {
        return usedPointTotal;
    }

    public ArrayList<UsedPointDetail> getUsedPointDetail() {
        return usedPointDetail;
    }

    public String getTotalPoint() {
        return totalPoint;
    }

    public String getCurrentPoint() {
        return currentPoint;
    }

    @Override
    public String toString() {
        // Nested lists and objects print through their own toString methods. Inherited result
        // fields are not included.
        return "ResponseMyPageGetPoints [ads_promotion_point_total="
                + adsPromotionPointTotal + ", ads_display_point_total="
                + adsDisplayPointTotal + ", ads_video_point_total="
                + adsVideoPointTotal + ", ads_video_point_detail="
                + adsVideoPointDetail + ", ads_install_point_total="
                + adsInstallPointTotal + ", ads_install_point_detail="
                + adsInstallPointDetail + ", ads_exec_point_total="
                + adsExecPointTotal + ", ads_exec_point_detail="
                + adsExecPointDetail + ", ads_act_point_total="
                + adsActPointTotal + ", ads_act_point_detail="
                + adsActPointDetail + ", event_point_total=" + eventPointTotal
                + ", event_point_detail=" + eventPointDetail
                + ", used_point_total=" + usedPointTotal + ", used_point_detail="
                + usedPointDetail + ", total_point=" + totalPoint
                + ", current_point=" + currentPoint + "]";
    }
}

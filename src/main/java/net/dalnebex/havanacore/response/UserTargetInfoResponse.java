/*
 * Returns the base result with the region and interest lists used for user targeting.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserTargetInfoResponse extends BaseResponse {
    @SerializedName("region_info")
    ArrayList<RegionInfo> regionInfo;
    @SerializedName("interest_info")
    ArrayList<InterestInfo> interestInfo;

    public ArrayList<RegionInfo> getRegionInfo() {
        return regionInfo;
    }

    public ArrayList<InterestInfo> getInterestInfo() {
        return interestInfo;
    }


    @Override
    public String toString() {
        // Both lists print through their elements' toString methods. An absent list prints as
        // null.
        return "ResponseGetUserTargetInfo [region_info=" + regionInfo
                + ", interest_info=" + interestInfo + "]";
    }
}

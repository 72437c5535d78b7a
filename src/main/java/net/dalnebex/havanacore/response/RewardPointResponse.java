/*
 * Returns the base result with the updated reward point value as a string.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class RewardPointResponse extends BaseResponse {
    @SerializedName("user_update_reward_point")
    private String userUpdateRewardPoint;

    public String getUserUpdateRewardPoint() {
        return userUpdateRewardPoint;
    }
}

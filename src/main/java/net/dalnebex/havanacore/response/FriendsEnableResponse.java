/*
 * Adds two feature flags, friends_fb_use and friends_fbm_use, to the base result. Both are kept as
 * raw strings, and this class does not interpret them.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class FriendsEnableResponse extends BaseResponse {
    @SerializedName("friends_fb_use")
    private String friendsFbUse;
    @SerializedName("friends_fbm_use")
    private String friendsFbmUse;

    public String getFriendsFbUse() {
        return friendsFbUse;
    }

    public String getFriendsFbmUse() {
        return friendsFbmUse;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a missing flag prints as 'null'.
        return "ResponseFriendsEnable{" +
                "friends_fb_use='" + friendsFbUse + '\'' +
                ", friends_fbm_use='" + friendsFbmUse + '\'' +
                '}';
    }
}

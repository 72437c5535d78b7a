/*
 * Adds the legacy signup's outcome and point amounts to the fields inherited from JoinInfo. All
 * three stay strings and are null when their key is missing, so a caller compares result with its
 * literal values and parses the points itself.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the legacy signup: result is "joined", "authenticated" or "failure"; join_path and id
 * tell the account the id already belongs to.
 */
public class SignUpResponse extends JoinInfo {
    @SerializedName("result")
    private String result;
    @SerializedName("signup_point")
    private String signupPoint;
    @SerializedName("mgm_point")
    private String mgmPoint;

    public String getResult() {
        return result;
    }

    public String getSignupPoint() {
        return signupPoint;
    }

    public String getMgmPoint() {
        return mgmPoint;
    }
}

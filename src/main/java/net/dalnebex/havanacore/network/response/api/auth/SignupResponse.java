/*
 * Extends the login answer, so Gson fills both the account keys and these signup keys from one
 * JSON object. Every value arrives as a String, the point amounts included. Callers parse numbers
 * themselves and must expect null when the server omits a key.
 */
package net.dalnebex.havanacore.network.response.api.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the v2 signup call: the new account plus the server's user info settings and the
 * points given for signing up.
 */
public class SignupResponse extends LoginResponse {
    @SerializedName("on_off")
    private String onOff;
    @SerializedName("point")
    private String point;
    @SerializedName("skip_button_use")
    private String skipButtonUse;
    @SerializedName("signup_point")
    private String signupPoint;
    @SerializedName("mgm_point")
    private String mgmPoint;

    public String getOnOff() {
        return onOff;
    }

    public String getPoint() {
        return point;
    }

    public String getSkipButtonUse() {
        return skipButtonUse;
    }

    public String getSignupPoint() {
        return signupPoint;
    }

    public String getMgmPoint() {
        return mgmPoint;
    }
}

/*
 * Gson fills these fields from the response JSON by their SerializedName keys, and the class only
 * exposes them through getters. Any key the server leaves out stays null, since every field is a
 * String with no default. The shared base fields come from PlainResponse.
 */
package net.dalnebex.havanacore.network.response.api.auth;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.response.session.PlainResponse;

/**
 * Answer of the v2 join path and login calls: the account the id belongs to.
 */
public class LoginResponse extends PlainResponse {
    @SerializedName("user_cd")
    private String userCd;
    @SerializedName("email")
    private String email;
    /**
     * "email", "google+" or "facebook".
     */
    @SerializedName("join_path")
    private String joinPath;
    @SerializedName("name")
    private String name;
    @SerializedName("status")
    private String status;

    public String getUserCd() {
        return userCd;
    }

    public String getEmail() {
        return email;
    }

    public String getJoinPath() {
        return joinPath;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }
}

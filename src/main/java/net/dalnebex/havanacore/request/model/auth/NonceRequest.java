/*
 * Request model for code 1000 and path /v2/auth2/nonce, carrying udid, app version name and app
 * version code besides the base keys.
 */
package net.dalnebex.havanacore.request.model.auth;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.request.model.BaseRequest;

public class NonceRequest extends BaseRequest {

    /**
     * Package-private, unlike its siblings, yet Gson still serializes it as "udid" because it
     * reads fields of any access.
     */
    @SerializedName("udid")
    String udid;

    @SerializedName("app_version_name")
    private String appVersionName;

    @SerializedName("app_version_code")
    private String appVersionCode;

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    @Override
    public int getCode() {
        return 1000;
    }

    @Override
    public String getPath() {
        return "/v2/auth2/nonce";
    }
}

/*
 * Request model for code 1001 and path /v2/auth2/join_path. It adds id, udid, app version name and
 * app version code to the base "t" and "h" keys, each serialized under its annotated name and
 * omitted while null.
 */
package net.dalnebex.havanacore.request.model.auth;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.request.model.BaseRequest;

public class JoinPathRequest extends BaseRequest {

    @SerializedName("id")
    private String id;

    @SerializedName("udid")
    private String udid;

    @SerializedName("app_version_name")
    private String appVersionName;

    @SerializedName("app_version_code")
    private String appVersionCode;

    public void setId(String id) {
        this.id = id;
    }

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
        // ApiClient sends this as the session id "1001".
        return 1001;
    }

    @Override
    public String getPath() {
        return "/v2/auth2/join_path";
    }
}

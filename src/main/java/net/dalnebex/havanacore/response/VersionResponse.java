/*
 * Returns the base result with a version string that defaults to "" when the key is absent.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class VersionResponse extends BaseResponse {
    @SerializedName("version")
    private String version = "";

    public String getVersion() {
        return version;
    }
}

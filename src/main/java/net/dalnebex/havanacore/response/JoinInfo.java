/*
 * Returns the base result together with the join path and member id. The JSON key "id" fills
 * memberId.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class JoinInfo extends BaseResponse {
    @SerializedName("join_path")
    private String joinPath;
    @SerializedName("id")
    private String memberId;

    public String getJoinPath() {
        return joinPath;
    }

    public String getMemberId() {
        return memberId;
    }
}

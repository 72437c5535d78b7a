/*
 * Carries the result code and message shared by the response classes that extend it. Gson fills
 * both fields from ret_cd and ret_msg.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @SerializedName("ret_cd")
    private int retCd;
    @SerializedName("ret_msg")
    private String retMsg = "";

    public int getRetCd() {
        return retCd;
    }

    public void setRetCd(int retCd) {
        this.retCd = retCd;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }
}

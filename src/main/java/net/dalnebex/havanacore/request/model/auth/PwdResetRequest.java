/*
 * Request model for code 2000 and path /v2/pwd/reset whose only own key is "id"; it is the only
 * model shown with getId.
 */
package net.dalnebex.havanacore.request.model.auth;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.request.model.BaseRequest;

public class PwdResetRequest extends BaseRequest {

    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int getCode() {
        return 2000;
    }

    @Override
    public String getPath() {
        return "/v2/pwd/reset";
    }
}

/*
 * Adds the nonce to the code and message that PlainResponse exposes; decoding the Base64 is left
 * to the caller.
 */
package net.dalnebex.havanacore.response.session;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /v2/auth2/nonce. nonce is Base64 text.
 */
public class NonceResponse extends PlainResponse {
    @SerializedName("nonce")
    private String nonce;

    public String getNonce() {
        return nonce;
    }
}

/*
 * Gives v2 callers getResultCode and getResultMessage as plain renames of BaseResponse's getRetCd
 * and getRetMsg.
 */
package net.dalnebex.havanacore.response.session;

import net.dalnebex.havanacore.response.BaseResponse;

/**
 * A v2 answer with only the result code and message.
 */
public class PlainResponse extends BaseResponse {

    public int getResultCode() {
        return getRetCd();
    }

    public String getResultMessage() {
        return getRetMsg();
    }
}

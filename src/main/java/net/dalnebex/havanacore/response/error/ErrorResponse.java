/*
 * Used where only the error text matters; getMessage is BaseResponse's getRetMsg under another
 * name.
 */
package net.dalnebex.havanacore.response.error;

import net.dalnebex.havanacore.response.BaseResponse;

/**
 * An answer read only for its message (ret_msg, "" when absent).
 */
public class ErrorResponse extends BaseResponse {

    public String getMessage() {
        return getRetMsg();
    }
}

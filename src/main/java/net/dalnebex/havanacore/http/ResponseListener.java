/*
 * Callbacks that ApiClient.send uses to report a finished request. One of them runs per
 * completion, chosen by status class, parse outcome and retCd.
 */
package net.dalnebex.havanacore.http;

import net.dalnebex.havanacore.request.model.BaseRequest;

public interface ResponseListener {

    void onNetworkError(BaseRequest request, int responseCode, String response, String errorType, String errorMessage);
    void onSuccess(BaseRequest request, int responseCode, String response, long responseTime);
    /**
     * category is one of "informational", "redirection", "client error" or "server error".
     */
    void onCategory(BaseRequest request, int responseCode, String response, String category);
    void onParseError(BaseRequest request, int responseCode, String response);
    void onCode8888(BaseRequest request, int responseCode, String response);
    void onCode9999(BaseRequest request, int responseCode, String response);
}

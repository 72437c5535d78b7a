/*
 * Builds one HttpRequest for each send from a BaseRequest, optionally signs a JSON body, runs it,
 * and routes the outcome to a ResponseListener. send copies the request's method, code, timestamp
 * and body into the HttpRequest, installs a completion callback, then calls execute. The callback
 * groups the status code by hundreds and, for 2xx, parses a BaseResponse to choose among the
 * -8888, -9999 and success callbacks. Set url, logEnabled and listener before send; every call
 * overwrites httpRequest, startTime and responseTime.
 */
package net.dalnebex.havanacore.http;

import com.b.a.a.command.Command;
import com.b.a.a.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.request.model.BaseRequest;
import net.dalnebex.havanacore.response.BaseResponse;

public class ApiClient {

    private String url = "";
    private boolean logEnabled = true;
    /**
     * Replaced on each send, and the callback reads this field, so it reports on whichever request
     * send created most recently.
     */
    private HttpRequest httpRequest = null;
    private ResponseListener listener;

    /**
     * Set right after execute returns; onSuccess reports the milliseconds elapsed since then.
     */
    private long startTime;
    private long responseTime;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    public void send(final BaseRequest request) {
        final Gson gson = new Gson();

        httpRequest = new HttpRequest();
        httpRequest.setUrl(url);
        httpRequest.setMethod(request.getHttpMethod());
        // The request code becomes the session id, e.g. 1003 becomes "1003", and the timestamp
        // becomes the request id.
        httpRequest.setSessionId(String.valueOf(request.getCode()));
        httpRequest.setRequestId(String.valueOf(request.getTimestamp()));
        // For LoginRequest and SignupRequest, getBody returns their nonce field; for the other
        // models it returns the transient body, "" by default.
        httpRequest.setNonce(request.getBody());

        // The JSON body and its "s" hash are built and set only when logEnabled is true.
        if(logEnabled) {
            // Gson skips transient fields (timestamp, body, httpMethod) and, by default, null
            // fields, so a field that was never set leaves no key in the tree or in the hash.
            JsonElement tree = gson.toJsonTree(request);
            if(tree.isJsonObject()) {
                JsonObject treeObj = tree.getAsJsonObject();

                // sorted key=value pairs, followed by the timestamp, are hashed into "s"
                TreeMap<String, String> map = new TreeMap<>();
                Set<Map.Entry<String, JsonElement>> set = treeObj.entrySet();
                for (Map.Entry<String, JsonElement> e : set) {
                    // getAsString throws on a nested object or array; the request models here hold
                    // only strings.
                    map.put(e.getKey(), e.getValue().getAsString());
                }

                StringBuilder sb = new StringBuilder();
                Set<String> sortedKeySet = map.keySet();
                for (String k : sortedKeySet) {
                    sb.append(k).append("=").append(map.get(k)).append("&");
                }
                // Example: t=a and id=b with timestamp 12345 give "id=b&t=a&z=12345"; each pair
                // ends with "&", and with no keys the string is just "z=12345".
                sb.append("z")
                        .append("=")
                        .append(request.getTimestamp());

                treeObj.addProperty("s", HavanaUtils.sha256Hex(sb.toString()));
                httpRequest.setBody(gson.toJson(treeObj));
            }
        }

        httpRequest.setListener(new Command.Listener() {
            @Override
            public void onCommandDone(Command command) {
                int responseCode = httpRequest.getResponseCode();
                String response = httpRequest.getResponse();
                String errorType = httpRequest.getErrorType();
                String errorMessage = httpRequest.getErrorMessage();
                // Integer division groups codes by hundreds, e.g. 404/100 is 4 and 201/100 is 2; a
                // code of 0, a negative code, or 600 and above reaches onNetworkError.
                if(responseCode/100 == 1) {
                    //informational
                    listener.onCategory(request, responseCode, response, "informational");
                }
                else if(responseCode/100 == 2) {
                    //successful
                    BaseResponse baseResponse = null;

                    try {
                        // Only 2xx bodies are parsed. A malformed or empty body ends with
                        // onParseError and no other callback.
                        baseResponse = gson.fromJson(response, BaseResponse.class);
                    } catch(JsonSyntaxException e) {
                        listener.onParseError(request, responseCode, response);
                        return;
                    }
                    if(baseResponse == null) {
                        listener.onParseError(request, responseCode, response);
                        return;
                    }

                    // -8888 and -9999 go to their own callbacks without measuring responseTime;
                    // any other retCd counts as success.
                    if(baseResponse.getRetCd() == -8888) {
                        listener.onCode8888(request, responseCode, response);
                    }
                    else if(baseResponse.getRetCd() == -9999) {
                        listener.onCode9999(request, responseCode, response);
                    }
                    else {
                        responseTime = System.currentTimeMillis() - startTime;

                        LogUtil.logDebug("responseTime = " + responseTime + ", url = " + url);
                        listener.onSuccess(request, responseCode, response, responseTime);
                    }
                }
                else if(responseCode/100 == 3) {
                    //redirection
                    listener.onCategory(request, responseCode, response, "redirection");
                }
                else if(responseCode/100 == 4) {
                    //client error
                    listener.onCategory(request, responseCode, response, "client error");
                }
                else if(responseCode/100 == 5) {
                    //server error
                    listener.onCategory(request, responseCode, response, "server error");
                }
                else {
                    listener.onNetworkError(request, responseCode, response, errorType, "network connection error : " + errorMessage);
                }
            }
        });

        httpRequest.execute();
        startTime = System.currentTimeMillis();
    }
}

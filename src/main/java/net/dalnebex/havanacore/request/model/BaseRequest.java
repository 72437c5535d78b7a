/*
 * Base for request models. Gson writes type and hash as "t" and "h" next to subclass fields, while
 * the transient timestamp, body and httpMethod stay out of the JSON and are read separately by
 * ApiClient.
 */
package net.dalnebex.havanacore.request.model;

import com.google.gson.annotations.SerializedName;

public abstract class BaseRequest {

    @SerializedName("t")
    protected String type;

    @SerializedName("h")
    protected String hash;

    /**
     * The last five digits of the epoch milliseconds, 0 to 99999, e.g. ...1234567 gives 34567.
     */
    private transient long timestamp = System.currentTimeMillis() % 100000;
    private transient String body = "";
    private transient String httpMethod = "GET";

    public long getTimestamp() {
        return timestamp;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        // Stores only an exact "GET" or "POST"; any other value leaves the previous one, "GET" at
        // first.
        if(httpMethod != null && !httpMethod.trim().equals("")) {
            if(httpMethod.equals("GET") || httpMethod.equals("POST"))
                this.httpMethod = httpMethod;
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    abstract public int getCode();
    abstract public String getPath();
}

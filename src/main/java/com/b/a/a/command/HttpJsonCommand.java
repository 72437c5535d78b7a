/*
 * Performs one HTTP request on the AsyncCommand thread pool and keeps the body either as text or
 * as a cache file. run chooses between a cache hit, the offline path and a live request.
 * requestHttp builds and sends the request, sorts the status and hands successful streams to
 * readResponse, while every exception passes through handleError into errorCode and errorMessage.
 * Unless cancelled, run then calls onSuccess or replaces responseText with a JSON error body.
 * Subclasses hook in through onSuccess, onFileSaved, isValidResponse and the protected cache
 * fields, and the setters must be called before execute.
 */
package com.b.a.a.command;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.b.a.a.util.FileUtil;
import com.b.a.a.util.LogUtil;

import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.request.HttpRequestSender;
import net.dalnebex.havanacore.response.BaseResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpJsonCommand extends AsyncCommand {

    protected String url;
    protected String tempPath;
    /**
     * When non-null, the body is saved to tempPath and then renamed onto this file instead of
     * filling responseText, so tempPath must be set too.
     */
    protected String cachePath;
    protected String responseText;
    /**
     * For a url-encoded POST the body is the single pair paramName=paramValue; for a GET,
     * buildQuery parses paramValue as a JSON object and ignores paramName.
     */
    protected String paramName;
    protected String paramValue;
    protected boolean offline;
    protected boolean useCache;
    protected boolean cacheHit;
    /**
     * Set as soon as the status line is read, so it also holds error statuses; stays 0 if no
     * response arrived.
     */
    private int responseCode;

    private int apiId;
    private long requestId;
    private boolean post;
    /**
     * Selects the encoded name=value POST body and turns on buildQuery for GETs; when false, a
     * POST needs connectionListener to write the body.
     */
    private boolean urlEncoded;

    private HttpConnectionListener connectionListener;

    protected String errorMessage;

    /**
     * runTask applies the priority to the pool thread.
     */
    public HttpJsonCommand() {
        setPriority(Thread.MAX_PRIORITY);
    }

    public void setUrlEncoded(boolean urlEncoded) {
        this.urlEncoded = urlEncoded;
    }

    public void setUrl(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public void setConnectionListener(HttpConnectionListener httpConnectionListener) {
        this.connectionListener = httpConnectionListener;
    }

    public String getResponseText() {
        // When caching, readResponse never fills responseText, so the first call after a success
        // reads the cache file; after a failure responseText already holds the error JSON and is
        // returned as is.
        if (responseText == null || responseText.length() == 0) {
            if (errorCode == 0 && cachePath != null) {
                responseText = FileUtil.readFileText(cachePath);
            }
        }
        return responseText;
    }

    @Override
    public void execute() {
        super.execute();
    }

    public void setPostParams(String paramName, String paramValue) {
        this.paramName = paramName;
        this.paramValue = paramValue;
    }

    /**
     * Runs on the pool thread. The three branches exclude one another; a cache hit and the offline
     * path leave errorCode as it was, so on a fresh command they end in onSuccess.
     */
    @Override
    public void run() {
        if (useCache && FileUtil.exists(cachePath)) {
            cacheHit = true;
            LogUtil.logDebugText("Cache hit");
        } else if (offline) {
            handleOffline();
        } else {
            requestHttp();

        }

        if (cancelled == false) {
            if (errorCode == 0) {
                onSuccess();
            } else {
                buildErrorResponse();
            }
        }
    }

    /**
     * Replaces any partial body with a serialized BaseResponse carrying errorCode and
     * errorMessage, so getResponseText returns JSON describing the failure.
     */
    private void buildErrorResponse() {
        BaseResponse response = new BaseResponse();
        response.setRetCd(errorCode);
        response.setRetMsg(errorMessage);
        responseText = new Gson().toJson(response);
    }

    private void requestHttp() {
        URL httpUrl;
        HttpURLConnection conn = null;

        try {

            // A GET carries the same fields as the POST body, as query parameters.
            httpUrl = new URL(post ? url : url + buildQuery());
            // This is a system property, so it turns off connection reuse for every
            // HttpURLConnection in the process, not just this one.
            System.setProperty("http.keepAlive", "false");
            conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.setRequestProperty("Pragma", "no-cache");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Expires", "-1");
            conn.setRequestProperty("Connection", "close");
            conn.setUseCaches(false);
            conn.setDefaultUseCaches(false);

            if (post == true) {
                conn.setDoOutput(true);
                // A chunk length of 0 selects the default chunk size, so the body streams without
                // a Content-Length. This must be set before connecting, and only for a body: a GET
                // in streaming mode fails on reading the response.
                conn.setChunkedStreamingMode(0);

                // Called before getOutputStream, which opens the connection, so request headers
                // set here still take effect.
                if (connectionListener != null) {
                    connectionListener.beforeConnect(conn);
                }

                BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
                if (urlEncoded) {
                    // Both parts are URL-encoded as UTF-8; for example, name json and value
                    // {"a":1} give json=%7B%22a%22%3A1%7D.
                    String postParams = URLEncoder.encode(paramName, "UTF-8")
                            + "=" + URLEncoder.encode(paramValue, "UTF-8");
                    out.write(postParams.getBytes());
                    out.flush();
                } else {
                    if (connectionListener != null) {
                        connectionListener.writeBody(conn);
                    } else {
                        // Thrown inside the try, so the generic catch below records it through
                        // handleError instead of letting it escape.
                        throw new IllegalArgumentException("httpPostDataListener is not set.");
                    }
                }
            } else {
                conn.setDoOutput(false);
            }

            int responseCode = conn.getResponseCode();
            this.responseCode = responseCode;

            // Statuses of 400 and above become exceptions: 503 gives "Server Error : 503 ..." and
            // 404 gives "Client Error : 404 ...", and both reach handleError. Lower statuses are
            // read as the body.
            if (responseCode >= 500) {
                throw new Exception("Server Error : " + responseCode + " " + conn.getResponseMessage());
            } else if (responseCode >= 400) {
                throw new Exception("Client Error : " + responseCode + " " + conn.getResponseMessage());
            } else {
                readResponse(new BufferedInputStream(conn.getInputStream()), 0);
            }

        } catch (MalformedURLException e) {
            LogUtil.logErrorWithThrowable("malformed error", e);
            handleError(e, conn);
        } catch (IOException e) {
            LogUtil.logErrorWithThrowable("io error", e);
            handleError(e, conn);
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable("unknown error", e);
            handleError(e, conn);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    /**
     * Each top-level key of the JSON parameter becomes one query parameter, its value in string
     * form, both URL-encoded as UTF-8. Returns "" when there is nothing to send.
     */
    private String buildQuery() throws IOException {
        if (!urlEncoded || paramValue == null) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        JsonObject fields = new Gson().fromJson(paramValue, JsonObject.class);
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            JsonElement value = field.getValue();
            query.append(query.length() == 0 ? (url.contains("?") ? "&" : "?") : "&")
                    .append(URLEncoder.encode(field.getKey(), "UTF-8")).append("=")
                    .append(URLEncoder.encode(value.isJsonPrimitive() ? value.getAsString() : value.toString(), "UTF-8"));
        }
        return query.toString();
    }

    private void handleError(Exception e, HttpURLConnection conn) {
        e.printStackTrace();
        LogUtil.logError("BDHttpJsonCommand sendHTTP() error " + e);
        LogUtil.logRootError("BDHttpJsonCommand sendHTTP() error " + e);
        // The status is requested again only for logging; if no response was read, that call may
        // throw and the log shows 0.
        if (conn != null) {
            int responseCode = 0;
            try {
                responseCode = conn.getResponseCode();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            LogUtil.logError("apiId = " + apiId + ", requestId = " + requestId + ", HTTP ResponseCode = "
                    + responseCode);
            LogUtil.logRootError("apiId = " + apiId + ", requestId = " + requestId + ", HTTP ResponseCode = "
                    + responseCode);
        }
        // The code is derived from the exception, but the message comes from HttpRequestSender's
        // static getter, not from e.
        errorCode = HavanaUtils.getErrorCodeByException(e);
        errorMessage = HttpRequestSender.getErrorMessage();
    }

    /**
     * Copies the stream into memory, then keeps it as text or stores it in the cache file;
     * exceptions become errorCode and errorMessage instead of propagating.
     */
    private void readResponse(InputStream input, int retCode) {

        BufferedOutputStream out = null;
        ByteArrayOutputStream baos = null;

        try {

            baos = new ByteArrayOutputStream();
            out = new BufferedOutputStream(baos);
            byte[] buf = new byte[1024];
            int readBytes;
            // read returns -1 at end of stream, which ends the loop; a cancel stops the copy
            // between 1 KB reads and leaves a partial body.
            while (cancelled == false && (readBytes = input.read(buf)) > 0) {
                out.write(buf, 0, readBytes);
            }

            // Closing flushes the buffer into baos; without this, the last bytes would be missing
            // from toString and toByteArray.
            out.close();

            if (cachePath == null) {
                responseText = baos.toString("UTF-8");
                LogUtil.logDebugText("apiId = " + apiId + ", requestId = " + requestId
                        + ", BDHttpJsonCommand.processInputStream responseText = " + responseText);
            } else {
                byte[] data = baos.toByteArray();
                // Evaluated before saving, so a valid body can later clear an error raised while
                // saving.
                boolean hasValidReponse = isValidResponse(data);

                if (errorCode == 0) {
                    try {
                        File file;
                        FileUtil.makeDirs(FileUtil.parentPath(cachePath));

                        file = new File(tempPath);
                        FileOutputStream fout = new FileOutputStream(file);
                        try {
                            fout.write(data);
                        } finally {
                            fout.close();
                        }
                        // onFileSaved may set errorCode to reject the file, and in that case the
                        // cache file is not replaced.
                        onFileSaved(file);

                        if (errorCode == 0) {

                            // Replace the cache file with the temporary file
                            File cacheFile = new File(cachePath);
                            // The old file is removed first so the rename has no existing target;
                            // a failed rename throws into the catch below.
                            cacheFile.delete();
                            if (file.renameTo(cacheFile)) {
                            } else {
                                throw new Exception("Can't write HTTP response.");
                            }
                        }
                    } catch (Exception e) {
                        errorCode = HavanaUtils.getErrorCodeByException(e);
                        errorMessage = e.getMessage();
                    }

                    // A body accepted by isValidResponse overrides any saving error; the default
                    // returns false, so saving errors stand unless a subclass overrides it.
                    if (hasValidReponse) {
                        errorCode = 0;
                        errorMessage = null;
                    }
                }
            }

        } catch (Exception e) {
            errorCode = HavanaUtils.getErrorCodeByException(e);
            errorMessage = e.getMessage();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void onSuccess() {
        // do nothing.
    }

    protected void onFileSaved(File file) {
        // do nothing.
    }

    protected boolean isValidResponse(byte[] data) {
        return false;
    }

    public int getResponseCode() {
        return responseCode;
    }

    private void handleOffline() {
    }
}

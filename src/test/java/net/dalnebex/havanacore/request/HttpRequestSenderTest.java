/*
 * Exercises HttpRequestSender against StubServer and against a throwaway local server, and
 * MultipartWriter against an in-memory connection. Every test first points AppPreferences at fixed
 * test URLs, then builds a request. send runs the request with a listener that records only the
 * first callback into kind, code and text, and it pumps the Robolectric main looper until that
 * callback arrives. The asserts pin how results are routed: success, a negative code to onError,
 * and the -9999 update answer to onFailure. The last test writes a multipart body into memory to
 * check the content type given to a file without an extension.
 */
package net.dalnebex.havanacore.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import net.dalnebex.ServerTestRunner;
import net.dalnebex.havana.MultipartWriter;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.response.MyInfoResponse;
import net.dalnebex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

@RunWith(ServerTestRunner.class)
public class HttpRequestSenderTest {

    /** The one callback a send ended in: "success", "error" or "failure", with its code and text. */
    private String kind;
    private int code;
    private String text;

    @Before
    public void start() {
        StubServer.ensureStarted();
        AppPreferences.apiBaseUrl = "http://test-server.example:40404";
        AppPreferences.actUrl = "http://test-server.example:30303/slideact";
    }

    /**
     * post chooses POST or GET in setUrl. kind is reset first so that a result left from an
     * earlier send is not read as this one's.
     */
    private void send(BaseRequest request, boolean post) throws InterruptedException {
        kind = null;
        HttpRequestSender sender = new HttpRequestSender();
        sender.setListener(new ResultListener() {
            @Override public void onSuccess(Object req, Object response) { end("success", 0, (String) response); }
            @Override public void onError(int c, String message) { end("error", c, message); }
            @Override public void onFailure(int c, String message) { end("failure", c, message); }
        });
        sender.setUrl(request.getUrl(), post);
        sender.send(request);
        // Waits at most 500 rounds of 20 ms, about 10 seconds. Idling the main looper runs any
        // listener call posted to the main thread. If no callback arrives, kind stays null and the
        // test's first assert fails.
        for (int i = 0; i < 500 && kind == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Keeps only the first callback, so a second call for the same send cannot overwrite the
     * recorded result.
     */
    private void end(String k, int c, String t) {
        if (kind == null) {
            kind = k;
            code = c;
            text = t;
        }
    }

    @Test
    public void postSendsItsFieldsAsJsonAndNegativeCodeGoesToOnError() throws Exception {
        // addAccount registers the email with the password pw; the request then sends the SHA-256
        // hex of pw, not the plain text.
        StubServer.addAccount("sender@test.example", "pw");
        RequestMyInfo request = new RequestMyInfo();
        request.setUserId("sender@test.example");
        request.setPassword(AppPreferences.sha256Hex("pw"));
        send(request, true);
        assertEquals("success", kind);
        // The success callback hands over the response body as a String, which is parsed here to
        // read ret_cd 0.
        assertEquals(0, new Gson().fromJson(text, MyInfoResponse.class).getRetCd());

        request.setPassword(AppPreferences.sha256Hex("wrong"));
        send(request, true);
        assertEquals("error", kind);
        // Only the sign of the code is pinned, not its value.
        assertTrue(code < 0);
    }

    @Test
    public void getSendsItsFieldsAndHashAsQuery() throws Exception {
        // addAccount returns the user code that the tracking request then names.
        String userCd = StubServer.addAccount("tracker@test.example", "pw");
        RequestTracking tracking = new RequestTracking();
        tracking.setUserCd(userCd);
        tracking.setType("cpc");
        tracking.setMethod("click");
        tracking.setDirection("main");
        tracking.setIserial("1001");
        tracking.setTimestamp("20260101000000");
        // The hash is the SHA-256 hex of the stub's salt followed by the same timestamp given to
        // setTimestamp, so changing one string without the other gives a different hash.
        tracking.setHash(AppPreferences.sha256Hex(StubServer.salt() + "20260101000000"));
        send(tracking, false);
        assertEquals("success", kind);
    }

    @Test
    public void updateRequiredGoesToOnFailure() throws Exception {
        // Port 0 lets the OS pick a free loopback port; every path answers HTTP 200 with a JSON
        // body carrying ret_cd -9999.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"ret_cd\":-9999,\"ret_msg\":\"update\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The base URL is saved and restored in finally, so a failing send does not leave later
        // tests pointed at this server; the server is stopped even on failure.
        String apiBaseUrl = AppPreferences.apiBaseUrl;
        try {
            AppPreferences.apiBaseUrl = "http://test-server.example:" + server.getAddress().getPort();
            send(new RequestLatestVersion(), true);
        } finally {
            AppPreferences.apiBaseUrl = apiBaseUrl;
            server.stop(0);
        }
        // HTTP 200 still ends in onFailure, so the routing follows ret_cd; the code and ret_msg
        // reach the listener unchanged.
        assertEquals("failure", kind);
        assertEquals(-9999, code);
        assertEquals("update", text);
    }

    @Test
    public void uploadedFileWithoutExtensionIsSentAsBinary() throws Exception {
        // The temp file is named thailand, with no extension, so no type can be taken from a
        // suffix.
        File log = Files.createTempDirectory("upload").resolve("thailand").toFile();
        Files.write(log.toPath(), "log line".getBytes(StandardCharsets.UTF_8));
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A connection subclass that never opens a socket: getOutputStream hands back the
        // in-memory buffer, so the written multipart body can be read directly.
        HttpURLConnection connection = new HttpURLConnection(new URL("http://test-server.example:40404/")) {
            @Override public OutputStream getOutputStream() { return body; }
            @Override public void connect() { }
            @Override public void disconnect() { }
            @Override public boolean usingProxy() { return false; }
        };
        MultipartWriter writer = new MultipartWriter(connection, "UTF-8");
        writer.writeFile("logs", log);
        // finish completes the body before the buffer is read for the part's Content-Type line.
        writer.finish();
        assertTrue(body.toString("UTF-8").contains("Content-Type: application/octet-stream\r\n"));
    }
}

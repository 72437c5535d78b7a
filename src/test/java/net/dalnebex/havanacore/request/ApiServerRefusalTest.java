package net.dalnebex.havanacore.request;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;

import net.dalnebex.ServerTestRunner;
import net.dalnebex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@RunWith(ServerTestRunner.class)
public class ApiServerRefusalTest {

    private static final String HEX = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

    @Before
    public void start() {
        StubServer.ensureStarted();
    }

    private static int post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://test-server.example:40404" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("json=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return JsonParser.parseString(body).getAsJsonObject().get("ret_cd").getAsInt();
        }
    }

    @Test
    public void wrongHashAndWrongPasswordAreRefused() throws Exception {
        StubServer.addAccount("refused@test.example", "right-password");

        assertEquals(-400, post("/api/event/check_attendance", "{\"id\":\"refused@test.example\",\"pwd\":\"" + HEX
                + "\",\"t\":\"20260101000000\",\"h\":\"" + HEX + "\"}"));
        assertEquals(-2, post("/api/auth/request_login", "{\"id\":\"refused@test.example\",\"pwd\":\"" + HEX + "\"}"));
        assertEquals(0, StubServer.attendanceDays("refused@test.example"));
    }
}

package net.dalnebex.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;

import net.dalnebex.ServerTestRunner;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.http.ApiClient;
import net.dalnebex.havanacore.http.ResponseListener;
import net.dalnebex.havanacore.request.model.BaseRequest;
import net.dalnebex.havanacore.request.model.auth.LoginRequest;
import net.dalnebex.havanacore.request.model.auth.NonceRequest;
import net.dalnebex.havanacore.request.model.auth.SignupRequest;
import net.dalnebex.havanacore.response.BaseResponse;
import net.dalnebex.havanacore.response.session.NonceResponse;
import net.dalnebex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The signed v2 calls (ApiClient) against the API server stand-in. */
@RunWith(ServerTestRunner.class)
public class SignedApiTest {

    private String body;

    @Before
    public void start() {
        StubServer.ensureStarted();
        AppPreferences.secureApiUrl = StubServer.baseUrl();
    }

    /** Signs like LoginActivity2 (t, h), sends through ApiClient and returns the answer's body. */
    private String send(BaseRequest request, String hash) throws InterruptedException {
        request.setHttpMethod("POST");
        request.setType((int) (System.currentTimeMillis() / 1000) + "");
        request.setHash(hash != null ? hash : HavanaUtils.sha256Hex(request.getTimestamp() + request.getType()));
        body = null;
        ApiClient client = new ApiClient();
        client.setListener(new ResponseListener() {
            public void onNetworkError(BaseRequest r, int c, String res, String type, String msg) { body = "network"; }
            public void onSuccess(BaseRequest r, int c, String res, long time) { body = res; }
            public void onCategory(BaseRequest r, int c, String res, String category) { body = category; }
            public void onParseError(BaseRequest r, int c, String res) { body = "parse"; }
            public void onCode8888(BaseRequest r, int c, String res) { body = res; }
            public void onCode9999(BaseRequest r, int c, String res) { body = res; }
        });
        client.setUrl(AppPreferences.secureApiUrl + request.getPath());
        client.send(request);
        for (int i = 0; i < 500 && body == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return body;
    }

    private static int code(String body) {
        return new Gson().fromJson(body, BaseResponse.class).getRetCd();
    }

    private LoginRequest login(String password, String nonce) {
        LoginRequest request = new LoginRequest();
        request.setId("signed@test.example");
        request.setPw(AppPreferences.sha256Hex(password));
        request.setUdid("signed-device");
        request.setBody(nonce);
        return request;
    }

    @Test
    public void signupThenLoginRefusesWrongPasswordAndWrongHash() throws Exception {
        NonceRequest nonceRequest = new NonceRequest();
        nonceRequest.setUdid("signed-device");
        String nonce = new Gson().fromJson(send(nonceRequest, null), NonceResponse.class).getNonce();

        SignupRequest signup = new SignupRequest();
        signup.setId("signed@test.example");
        signup.setPw(AppPreferences.sha256Hex("pw"));
        signup.setJoinPath("email");
        signup.setUdid("signed-device");
        signup.setBody(nonce);
        assertEquals(0, code(send(signup, null)));

        assertEquals(-2, code(send(login("wrong", nonce), null)));
        assertEquals(-400, code(send(login("pw", nonce), "0")));
        assertEquals(0, code(send(login("pw", nonce), null)));
    }
}

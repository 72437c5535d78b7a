// Stand-in for the Facebook SDK's GraphRequest (its login and share need Facebook's signed apps and servers).
// The "me" node answers, on the main thread, for the account of the settings ADPOCKET_STUB_FACEBOOK_EMAIL and
// ADPOCKET_STUB_FACEBOOK_NAME (system property or environment), with the fields asked for that the token's
// permissions allow; a token that is no longer the current one gets Graph's error 190.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // The lookup itself runs on the main thread here. The SDK makes the Graph call on a
        // background thread and only delivers the callback on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse execute() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (accessToken == null || current == null || !current.getToken().equals(accessToken.getToken())) {
            return new GraphResponse(null, new FacebookRequestError(190, 466,
                    "Error validating access token: The session has been invalidated."));
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            // Any field other than id, name and email is left out silently; the Graph API answers
            // for the fields it knows.
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    me.put("id", accessToken.getUserId());
                } else if (field.equals("name")) {
                    me.put("name", setting("ADPOCKET_STUB_FACEBOOK_NAME", "Facebook User"));
                } else if (field.equals("email") && accessToken.getPermissions().contains("email")) {
                    me.put("email", setting("ADPOCKET_STUB_FACEBOOK_EMAIL", "facebook.user@example.com"));
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, -1, e.getMessage()));
        }
        return new GraphResponse(me, null);
    }

    private static String setting(String name, String defaultValue) {
        String value = System.getProperty(name, System.getenv(name));
        return value == null || value.isEmpty() ? defaultValue : value;
    }
}

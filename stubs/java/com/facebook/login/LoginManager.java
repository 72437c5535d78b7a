// Stand-in for the Facebook SDK's LoginManager (its login needs Facebook's signed apps and servers). A login
// starts the login screen for a result with the request code 0xface; the screen is the intent's receiver and
// answers with the intent it was given, which names the account of the setting ADPOCKET_STUB_FACEBOOK_EMAIL
// (system property or environment), the permissions granted and a new token. RESULT_OK gives onSuccess with
// that token as the current one, any other result onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    private static final String EXTRA_TOKEN = "com.facebook.login.TOKEN";
    private static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(resultCode, data, callback);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        ArrayList<String> granted = new ArrayList<>(permissions);
        // Every permission asked for is granted, plus public_profile; the SDK's token holds only
        // what was actually granted.
        granted.add("public_profile");
        String email = System.getProperty("ADPOCKET_STUB_FACEBOOK_EMAIL", System.getenv("ADPOCKET_STUB_FACEBOOK_EMAIL"));
        if (email == null || email.isEmpty()) {
            email = "facebook.user@example.com";
        }
        // Not from a server: the id is 100000000000000 plus the low 31 bits of the lowercased
        // email's hashCode, so a hash of -1 gives 100002147483647.
        Intent intent = new Intent(ACTION_LOGIN).setPackage(activity.getPackageName())
                .putExtra(EXTRA_USER_ID, Long.toString(100000000000000L + (email.toLowerCase().hashCode() & 0x7fffffffL)))
                .putExtra(EXTRA_TOKEN, UUID.randomUUID().toString().replace("-", ""))
                .putStringArrayListExtra(EXTRA_PERMISSIONS, granted);
        // The intent names this app's package, so an activity of the app must answer
        // com.facebook.LOGIN; the SDK starts its own FacebookActivity or the Facebook app instead.
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
            callback.onError(new FacebookException("Unexpected call to LoginManager.onActivityResult"));
        } else {
            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID),
                    new HashSet<>(data.getStringArrayListExtra(EXTRA_PERMISSIONS)));
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(token.getUserId()));
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}

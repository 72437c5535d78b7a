// Stand-in for Play services' GoogleSignInApi (play-services-auth cannot run here). The sign-in screen
// is the intent's receiver: it answers with the intent it was given, which names the account from the
// setting ADPOCKET_STUB_GOOGLE_EMAIL (system property or environment) and a new id token; no answer
// (data null) is a cancelled sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.UUID;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_EMAIL = "googleSignInAccount.email";
    private static final String EXTRA_ID_TOKEN = "googleSignInAccount.idToken";
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final int SIGN_IN_FAILED = 12500;

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN).setPackage(client.getContext().getPackageName());
        GoogleSignInOptions options = (GoogleSignInOptions) client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options != null && options.isEmailRequested()) {
            String email = System.getProperty("ADPOCKET_STUB_GOOGLE_EMAIL", System.getenv("ADPOCKET_STUB_GOOGLE_EMAIL"));
            intent.putExtra(EXTRA_EMAIL, email == null || email.isEmpty() ? "google.user@example.com" : email);
        }
        // The id token is a random UUID, added even when no id token was requested, unlike Play
        // services' signed token, which no server can verify here.
        intent.putExtra(EXTRA_ID_TOKEN, UUID.randomUUID().toString());
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        if (data.getStringExtra(EXTRA_ID_TOKEN) == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_FAILED, "Sign in failed"));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_ID_TOKEN)), new Status(0, null));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        // Unlike Play services, no account is cleared; the status only mirrors whether the client
        // is connected.
        return new PendingResult<>(client.isConnected() ? Status.RESULT_SUCCESS : new Status(4, "Not signed in"));
    }
}

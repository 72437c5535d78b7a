// Stand-in for the Play attestation helper GoogleTokenFetcher (a SafetyNet attest wrapper; SafetyNet only
// answers apps signed by their makers). fetchToken checks Play services as the helper does, then returns
// an unsigned JWS (header.payload.) whose payload carries the nonce it was given (Base64), the time and the
// package name; the signature part is empty, as no Google key signs it here. A nonce under 16 bytes fails,
// as SafetyNet's attest does.
package com.attestation.client;

import android.content.Context;
import android.util.Base64;

import com.attestation.client.error.PlayServicesConnectException;
import com.attestation.client.error.PlayServicesUnavailableException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class GoogleTokenFetcher {
    private static final int JWS_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public String fetchToken(Context context, byte[] nonce) throws PlayServicesUnavailableException,
            PlayServicesConnectException {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            throw new PlayServicesUnavailableException("Google Play services not available: " + status);
        }
        if (nonce == null || nonce.length < 16) {
            throw new PlayServicesConnectException("attestation failed: the nonce must be at least 16 bytes");
        }
        try {
            JSONObject header = new JSONObject().put("alg", "none");
            JSONObject payload = new JSONObject()
                    .put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP))
                    .put("timestampMs", System.currentTimeMillis())
                    .put("apkPackageName", context.getPackageName());
            return encode(header) + "." + encode(payload) + ".";
        } catch (JSONException e) {
            throw new PlayServicesConnectException("attestation failed: " + e.getMessage());
        }
    }

    private static String encode(JSONObject part) {
        return Base64.encodeToString(part.toString().getBytes(StandardCharsets.UTF_8), JWS_FLAGS);
    }
}

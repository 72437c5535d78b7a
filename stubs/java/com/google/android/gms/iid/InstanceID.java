// Stand-in for Play services' InstanceID (play-services-iid is not served). The instance id is made once
// and kept in the app's own preferences; a token for a sender and scope is made once from the id and kept
// until the id is deleted.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {
    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getApplicationContext().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getId() {
        synchronized (InstanceID.class) {
            String id = store.getString("|S|id", null);
            if (id == null) {
                id = random(8);
                store.edit().putString("|S|id", id).commit();
            }
            return id;
        }
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("MISSING_SENDER");
        }
        synchronized (InstanceID.class) {
            String key = "|T|" + authorizedEntity + "|" + scope;
            String token = store.getString(key, null);
            if (token == null) {
                // The token is built here from random bytes, not fetched from a server as in Play
                // services, so getToken never fails on the network.
                token = getId() + ":" + random(105);
                store.edit().putString(key, token).commit();
            }
            return token;
        }
    }

    private static String random(int bytes) {
        byte[] data = new byte[bytes];
        new SecureRandom().nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}

// Stand-in for Play services' GcmPubSub (play-services-gcm is not served): topic subscriptions, checked
// as GCM checks them and kept in the app's own preferences.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.regex.Pattern;

public class GcmPubSub {
    private static final Pattern TOPIC = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]{1,900}");
    private final SharedPreferences store;

    private GcmPubSub(Context context) {
        store = context.getApplicationContext().getSharedPreferences("com.google.android.gms.gcm.topics", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.isEmpty()) {
            throw new IllegalArgumentException("Invalid appInstanceToken: " + registrationToken);
        }
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        // Only the topic and token pair is stored locally, whereas GCM's subscribe makes a
        // blocking network request that can throw IOException.
        store.edit().putString(topic, registrationToken).commit();
    }
}

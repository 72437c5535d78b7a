// Stand-in for Flurry's FlurryAgent under the shrunk name the Supersonic adapter imports (Flurry's SDK is not
// served): a(Context, String) = init with the API key, a(String) = setUserId, a(int) = setAge,
// a(byte) = setGender (1 male, 0 female, -1 unknown). Ads can be fetched once the agent is initialised.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class e {
    private static Context sContext;
    private static String sApiKey;
    private static String sUserId;
    private static int sAge;
    private static byte sGender = -1;

    public static synchronized void a(Context context, String apiKey) {
        if (context == null) throw new NullPointerException("Null context");
        if (apiKey == null || apiKey.trim().isEmpty()) throw new IllegalArgumentException("API key not specified");
        sContext = context.getApplicationContext();
        sApiKey = apiKey;
        // Unlike Flurry's agent, nothing is sent anywhere: init only keeps the context and key and
        // writes a log line.
        Log.i("FlurryAgent", "Initializing Flurry for " + sContext.getPackageName());
    }

    public static synchronized boolean isSessionActive() {
        return sApiKey != null;
    }

    public static synchronized void a(String userId) {
        sUserId = userId;
    }

    public static synchronized void a(int age) {
        if (age > 0 && age < 110) sAge = age;
    }

    public static synchronized void a(byte gender) {
        if (gender >= -1 && gender <= 1) sGender = gender;
    }
}

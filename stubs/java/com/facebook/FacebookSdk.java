// Stand-in for the Facebook SDK's FacebookSdk (its login and share need Facebook's signed apps and servers).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        // Only keeps the context; the SDK also loads its settings.
        applicationContext = context.getApplicationContext();
    }
}

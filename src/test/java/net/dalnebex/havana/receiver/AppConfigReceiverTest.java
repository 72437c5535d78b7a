/*
 * Sends the app's config broadcast and checks what it changes. The test-server flag switches the
 * static API and act URLs, forceLocaleTh sets the locale, and clearData wipes the stored account
 * both in memory and in storage. A second broadcast with no extras brings back the live API URL
 * and the default locale.
 */
package net.dalnebex.havana.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.user.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigReceiverTest {

    @Test
    public void configBroadcastSwitchesServerLocaleAndClearsData() {
        Application app = RuntimeEnvironment.getApplication();
        UserPrefs.getInstance().saveEmail(app, "someone@example.com");
        UserPrefs.getInstance().savePassword(app, "hash");

        send(app, new Intent("net.dalnebex.adpocket.app.config").putExtra("testServer", true)
                .putExtra("forceLocaleTh", true).putExtra("clearData", true));
        assertEquals("http://test-server.example:40404", AppPreferences.apiBaseUrl);
        assertEquals("http://test-server.example:30303/slideact", AppPreferences.actUrl);
        assertEquals("th", AppPreferences.getLocale(app));
        assertEquals("", UserPrefs.getInstance().getUserInfo().getEmail());
        // Reloading from preferences shows the email was cleared in storage too, not only in the
        // in-memory user info.
        UserPrefs.getInstance().loadAll(app);
        assertEquals("", UserPrefs.getInstance().getUserInfo().getEmail());

        // without the test flag the live servers come back; without forceLocaleTh the locale is "ko"
        send(app, new Intent("net.dalnebex.adpocket.app.config"));
        assertEquals("http://api-server.example:40404", AppPreferences.apiBaseUrl);
        assertEquals("ko", AppPreferences.getLocale(app));
    }

    /**
     * Restricts the broadcast to the app's own package, then drains the main looper so the
     * receiver has run before the caller asserts.
     */
    private static void send(Application app, Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Checks that AdpocketApp binds its service at start and passes the service's events to the
 * StateListener set on the app.
 */
package net.dalnebex.havana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import net.dalnebex.host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The start as on a phone with automatic time on (StartApp.Phone): app, bound service, launcher. */
@RunWith(StartApp.Phone.class)
public class AdpocketAppTest {

    @Test
    public void boundServiceEventsReachTheListener() throws Exception {
        AdpocketApp app = (AdpocketApp) RuntimeEnvironment.getApplication();
        // Idling lets the startup work queued on the main looper finish, after which the bound
        // service must be set.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(app.service);
        final List<String> seen = new ArrayList<>();
        app.setListener(new AdpocketApp.StateListener() {
            public void onLoaded() { seen.add("loaded"); }
            public void onFailed(int code, String msg) { seen.add("failed " + code + " " + msg); }
            public void onUpdated() { seen.add("updated"); }
            public void onError(int code, String msg) { seen.add("error " + code + " " + msg); }
        });
        // All four calls run before the looper is idled again, so the listener's list is checked
        // only after everything they queued has run.
        app.service.start();
        app.service.notifyEvent(-10008, "no user");
        app.service.notifyUpdate(-9999, "update");
        app.service.stop();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly four entries in this order, as List.toString prints them.
        assertEquals("[loaded, failed -10008 no user, error -9999 update, updated]", seen.toString());
    }
}

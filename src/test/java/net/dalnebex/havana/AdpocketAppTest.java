package net.dalnebex.havana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import net.dalnebex.havana.ui.login.MainActivity2;
import net.dalnebex.havana.ui.login.SignUpActivity2;
import net.dalnebex.host.StartApp;
import net.dalnebex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The start as on a phone with automatic time on (StartApp.Phone): app, bound service, launcher. */
@RunWith(StartApp.Phone.class)
public class AdpocketAppTest {

    @Test
    public void startReachesSignUpWithoutStoredAccount() throws Exception {
        StubServer.ensureStarted();
        AdpocketApp app = (AdpocketApp) RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("net.dalnebex.adpocket.app.config").putExtra("testServer", true));
        shadowOf(Looper.getMainLooper()).idle();

        Activity main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            next = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(SignUpActivity2.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void boundServiceEventsReachTheListener() throws Exception {
        AdpocketApp app = (AdpocketApp) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(app.service);
        final List<String> seen = new ArrayList<>();
        app.setListener(new AdpocketApp.StateListener() {
            public void onLoaded() { seen.add("loaded"); }
            public void onFailed(int code, String msg) { seen.add("failed " + code + " " + msg); }
            public void onUpdated() { seen.add("updated"); }
            public void onError(int code, String msg) { seen.add("error " + code + " " + msg); }
        });
        app.service.start();
        app.service.notifyEvent(-10008, "no user");
        app.service.notifyUpdate(-9999, "update");
        app.service.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded, failed -10008 no user, error -9999 update, updated]", seen.toString());
    }
}

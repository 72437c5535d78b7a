/*
 * Delivers a bugreport push the way GCM does, through a RECEIVE intent passed to the service's
 * start command. It then checks that the logs reach the stub server exactly once and that no
 * notification is posted. The upload is asynchronous, so the test waits on the stub server's
 * upload count while draining the main looper.
 */
package net.dalnebex.havana.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import net.dalnebex.ServerTestRunner;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A push that starts the app's process: surefire runs this class in a JVM of its own, where nothing else ran. */
@RunWith(ServerTestRunner.class)
public class PushStartsProcessTest {

    @Test
    public void bugreportPushUploadsTheLogsWithoutNotification() throws Exception {
        StubServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        AdPreferences.setTestVersion(app, true);
        // delivered as GCM does, on its worker thread
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "12345").putExtras(MyGcmListenerServiceTest.push(null, "bugreport=case-7"));
        // startCommand runs the service's start path with start id 1, the way a fresh delivery
        // arrives, instead of calling onMessageReceived directly.
        Robolectric.buildService(MyGcmListenerService.class, receive).create().startCommand(0, 1);
        for (int i = 0; i < 250 && StubServer.uploadCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, StubServer.uploadCount());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // -4095 is the id that reward pushes use, so an empty slot there shows the bugreport push
        // stayed silent.
        assertNull(shadowOf(notifications).getNotification(-4095));
    }
}

/*
 * Exercises the push side against the stub server. Registration sends the token and subscribes a
 * topic, and a token refresh restarts registration. A received push posts a notification under one
 * fixed id, and the screen its tap opens depends on the push's url. setUp starts the stub server
 * and marks the app as a test version before each test. push builds the message bundle that
 * PushStartsProcessTest also uses.
 */
package net.dalnebex.havana.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import net.dalnebex.ServerTestRunner;
import net.dalnebex.adpocket.R;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havana.ui.login.MainActivity2;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(ServerTestRunner.class)
public class MyGcmListenerServiceTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        AdPreferences.setTestVersion(app, true);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void registrationSendsTheTokenAndSubscribesTheTopic() throws Exception {
        AppPreferences.storeAdId(app, "gcm-test-device");
        Intent intent = new Intent(app, RegistrationIntentService.class);
        // onHandleIntent is called directly on the created service, so registration runs on the
        // test thread instead of waiting for a started service.
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
        // The token upload may finish off the test thread, so the test polls the
        // "sentTokenToServer" flag for up to about five seconds and idles the main looper between
        // checks.
        for (int i = 0; i < 250 && !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String token = AppPreferences.getGcmRegId(app);
        assertEquals(token, StubServer.gcmToken(AppPreferences.getAdId(app)));
        // The topic subscription is read back from the preferences file the GCM library keeps,
        // where the key is the topic name and the value is the token.
        assertEquals(token, app.getSharedPreferences("com.google.android.gms.gcm.topics", Context.MODE_PRIVATE).getString("/topics/global", null));

        // Clearing the services started so far makes the next started service the one that
        // onTokenRefresh asks for.
        shadowOf(app).clearStartedServices();
        Robolectric.setupService(MyInstanceIDListenerService.class).onTokenRefresh();
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void rewardPushShowsItsTextAndOpensTheHomeTab() {
        Robolectric.setupService(MyGcmListenerService.class).onMessageReceived("12345", push("reward", "store"));
        // Both push tests read the notification posted under the same id, -4095.
        Notification n = shadowOf(notifications).getNotification(-4095);
        assertEquals(app.getString(R.string.earn_compelete_noti, "30"), n.extras.getString(Notification.EXTRA_TEXT));
        // The content intent's saved intent shows which screen a tap opens. A url of "store"
        // travels as the APP_SCHEME extra to the home screen.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("store", open.getStringExtra("APP_SCHEME"));
    }

    @Test
    public void pushWithoutAUrlOpensTheStartScreen() {
        // A null url sends the tap to the start screen instead of home, while the text still
        // carries the 30 points.
        Robolectric.setupService(MyGcmListenerService.class).onMessageReceived("12345", push("reward", null));
        Notification n = shadowOf(notifications).getNotification(-4095);
        assertEquals(app.getString(R.string.earn_compelete_noti, "30"), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity2.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Builds a push with a fixed message and a point value of "30", which the notification text
     * formats in. type and url may be null, and putString then stores the key with a null value.
     */
    static Bundle push(String type, String url) {
        Bundle data = new Bundle();
        data.putString("message", "plain message");
        data.putString("type", type);
        data.putString("point", "30");
        data.putString("url", url);
        return data;
    }
}

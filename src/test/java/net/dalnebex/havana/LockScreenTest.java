/*
 * Runs the lock screen end to end against StubServer under ServerTestRunner. signInAndFetchAds
 * creates an account, stores its user code and waits for the service to store ads. screenOff turns
 * a screen-off broadcast into a built LockActivity. Each test then swipes or touches and waits for
 * the server's point total or the local ad store to change. Results that arrive later are awaited
 * with until rather than asserted at once.
 */
package net.dalnebex.havana;

import static net.dalnebex.havana.ui.setting.SettingsSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.dalnebex.ServerTestRunner;
import net.dalnebex.adpocket.R;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havana.ui.lock.LockActivity;
import net.dalnebex.havana.ui.setting.SettingsSteps;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;
import net.dalnebex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(ServerTestRunner.class)
@Config(application = AdpocketApp.class)
public class LockScreenTest {

    /**
     * The ads table URI, the same one AdDatabaseTest builds, used to query AdItemManager's
     * database directly.
     */
    private static final Uri ADS = Uri.parse("content://" + AdDatabase.AUTHORITY + "/" + AdDatabase.BASE_PATH1);
    private Context app;

    /** A signed-in user on the test server, the service running and its first ad list fetched. */
    static String signInAndFetchAds(Context app, String email) throws InterruptedException {
        StubServer.ensureStarted();
        // Saves the user code that addAccount returns for the new account as the app's own.
        AppPreferences.setUserCode(app, StubServer.addAccount(email, "secret"));
        AdPreferences.setTestVersion(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        // A local broadcast, so it reaches only receivers registered with LocalBroadcastManager.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(AdpocketManagerService.actionRequestAdItem));
        // Returns only once at least one not-viewed ad is stored; callers rely on the list being
        // non-empty.
        until(() -> AdItemManager.getInstance(app).countNotViewedAdItems() > 0);
        return email;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SettingsSteps.freshAdSingletons();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppPreferences.setLatestNtpUpdateTime(app, System.currentTimeMillis());
    }

    private LockActivity screenOff() {
        // A running task with a launcher home activity on top is the task list present when the
        // screen-off broadcast arrives.
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Home");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started intent so the activity gets the extras the app put there; the
        // second idle lets its startup posts run.
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return lock;
    }

    @Test
    public void screenOffShowsTheFirstAdStoredFromTheServer() throws Exception {
        signInAndFetchAds(app, "lock-show@test.example");
        List<ResponseAdItemInfo> stored = AdItemManager.getInstance(app).getAdItemList();
        try (Cursor defaults = AdItemManager.database.query(ADS, null, AdDatabase.COLUMN_ITEM_AD_TYPE + "=?", new String[] {"default"}, null)) {
            assertTrue(defaults.getCount() > 0);
        }

        LockActivity lock = screenOff();

        ResponseAdItemInfo first = stored.get(0);
        // The cost label must show the main cost of the first stored ad.
        assertEquals(first.getMainCost(), ((TextView) lock.findViewById(R.id.lock_ad_type_cost)).getText().toString());
        // Image cache keys can carry more than the URL, so the wait looks for any key that starts
        // with the first ad's screen image URL.
        until(() -> ImageLoader.getInstance().getMemoryCache().keys().stream()
                .anyMatch(key -> key.startsWith(first.getContentUrlScreen())));
    }

    @Test
    public void touchingALockScreenOpenedWithoutAdsKeepsItUp() {
        // an earlier lock screen left the ad-item mode on
        AdpocketApp.setAdMode(1);
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at 0,0 with no meta state; the screen must not start finishing.
        lock.onTouchCenterContent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(lock.isFinishing());
    }

    @Test
    public void unlockSendsTheSubPointsAndANewListIsFetched() throws Exception {
        String email = signInAndFetchAds(app, "lock-unlock@test.example");
        int points = StubServer.points(email);
        List<ResponseAdItemInfo> stored = AdItemManager.getInstance(app).getAdItemList();
        ResponseAdItemInfo first = stored.get(0);
        String last = stored.get(stored.size() - 1).getSerial();
        // Marks the last ad's impression call as made. Seeing that serial later with the mark
        // cleared is the test's sign that a new list was stored.
        AdItemManager.getInstance(app).updateImpressApiCalled(last, "seen before the unlock");
        LockActivity lock = screenOff();

        // Advances the main looper's clock by six seconds so anything delayed that long has run.
        // Moving the bottom pager to page 0 is then the unlock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ((ViewPager) lock.findViewById(R.id.bottomPager)).setCurrentItem(0);

        // The server total must grow by exactly the first ad's sub cost; for example, 120 points
        // and a sub cost of "5" must become 125.
        until(() -> StubServer.points(email) == points + Integer.parseInt(first.getSubCost()));
        assertTrue(lock.isFinishing());
        // The row for the marked serial must still exist, and its impression mark must be cleared.
        until(() -> AdItemManager.getInstance(app).getAdItemBySerial(last) != null
                && !AdItemManager.getInstance(app).isImpressApiCalled(last));
    }

    @Test
    public void takingPartInALandingAdOpensItAndSendsTheMainPoints() throws Exception {
        String email = signInAndFetchAds(app, "lock-landing@test.example");
        int points = StubServer.points(email);
        ResponseAdItemInfo first = AdItemManager.getInstance(app).getAdItemList().get(0);
        LockActivity lock = screenOff();

        ((ViewPager) lock.findViewById(R.id.topPager)).setCurrentItem(1);

        // Moving the top pager to page 1 is expected to open the ad with an ACTION_VIEW intent.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Taking part in a landing ad pays the main cost, not the sub cost that the unlock test
        // checks.
        until(() -> StubServer.points(email) == points + Integer.parseInt(first.getMainCost()));
    }
}

/*
 * Drives the app's receivers and its manager service, either by calling them directly or by
 * broadcast, against ads that storeAd puts in the ad database. setUp resets the ad singletons
 * before each test so ads from one test do not carry into the next. The tests cover a CPE tap
 * reaching the service, overlapping binder calls from two threads, the install timer, reports of
 * an installed package, the deferred landing url on unlock, and install referrer parsing.
 */
package net.dalnebex.havana.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import net.dalnebex.havana.AdDatabase;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.AdpocketApp;
import net.dalnebex.havana.remote.RemoteService;
import net.dalnebex.havana.remote.RemoteServiceCallback;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havana.ui.setting.SettingsSteps;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdpocketApp.class)
public class ReceiversTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Idling after the reset lets anything queued on the main looper run before the test
        // stores its ads.
        SettingsSteps.freshAdSingletons();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a minimal ad with main cost "10", sub cost "0" and tracker "none", stores it with the
     * given state, and returns it.
     */
    private ResponseAdItemInfo storeAd(String serial, String type, String packageName, AdDatabase.AdState state) {
        ResponseAdItemInfo ad = new ResponseAdItemInfo();
        ad.setSerial(serial);
        ad.setType(type);
        ad.setPackageName(packageName);
        ad.setMainCost("10");
        ad.setSubCost("0");
        ad.setTrackerId("none");
        AdItemManager.getInstance(app).insertAdItemWithState(ad, state);
        return ad;
    }

    @Test
    public void cpeTapReachingAServiceNobodyBoundIsWatched() {
        storeAd("7003", "cpe", "com.example.game", AdDatabase.AdState.NOT_VIEWED);
        // The service is created but never bound, so this checks that its local broadcast handling
        // works without any client attached.
        ServiceController<AdpocketManagerService> service = Robolectric.buildService(AdpocketManagerService.class).create();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(AdpocketManagerService.actionAdClickNotification)
                .putExtra("type", "cpe").putExtra("iserial", "7003").putExtra("main_cost", "10").putExtra("sub_cost", "0")
                .putExtra("direction", "main").putExtra("tracker_id", "none"));
        shadowOf(Looper.getMainLooper()).idle();

        // A watched CPE is kept in the preference list as its package name followed by "::" and
        // the rest of the entry.
        assertTrue(AppPreferences.getCpeList(app).get(0).startsWith("com.example.game::"));
        service.destroy();
    }

    @Test
    public void serviceBroadcastsFromTwoThreadsTakeTurns() throws Exception {
        // Goes through the stub's asInterface so the calls use the RemoteService interface the way
        // a client would.
        RemoteService binder = RemoteService.RemoteServiceStub.asInterface(
                Robolectric.buildService(AdpocketManagerService.class).create().get().onBind(null));
        CountDownLatch inside = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The callback blocks inside onStarted until it is released, which holds start() in
        // progress on the first thread.
        binder.registerCallback(new RemoteServiceCallback.RemoteServiceCallbackStub() {
            @Override public void onStarted() {
                inside.countDown();
                try { release.await(); } catch (InterruptedException e) { }
            }
            @Override public void onEvent(int code, String message) { }
            @Override public void onUpdate(int code, String message) { }
            @Override public void onStopped() { }
        });
        Thread loaded = new Thread(() -> { try { binder.start(); } catch (RemoteException e) { } });
        loaded.start();
        // Waits until start() is inside the callback, so stop() on the second thread is sure to
        // overlap with it.
        inside.await();
        Throwable[] failed = new Throwable[1];
        Thread cleared = new Thread(() -> { try { binder.stop(); } catch (Throwable t) { failed[0] = t; } });
        cleared.start();
        // Gives stop() up to 500 ms while start() is still held. Releasing the latch then lets
        // both threads finish. The test asserts only that stop() threw nothing.
        cleared.join(500);
        release.countDown();
        loaded.join();
        cleared.join();

        assertNull(failed[0]);
    }

    @Test
    public void installTimerEndDropsTheAd() {
        storeAd("7001", "cpi", "com.example.slow", AdDatabase.AdState.REQUEST_INSTALL);
        Intent alarm = new Intent(app, AlarmReceiver.class).putExtra("type", "cpi").putExtra("iserial", "7001");

        // Calls the receiver directly with the alarm's type and serial. The ad in REQUEST_INSTALL
        // state must be gone afterwards.
        new AlarmReceiver().onReceive(app, alarm);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(AdItemManager.getInstance(app).getAdItemBySerial("7001"));
    }

    @Test
    public void installedPackageIsReportedAndItsAdsDropped() {
        storeAd("7002", "cpi", "com.example.partnerapp", AdDatabase.AdState.REQUEST_INSTALL);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.partnerapp"));

        // delivered to the manifest receiver by its component, as Android does once it has resolved it
        app.sendBroadcast(added.setClass(app, PackageIntentReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        // Every ad for the installed package is dropped, and the lookup by package then returns
        // null.
        assertNull(AdItemManager.getInstance(app).getAdItemsByPackage("com.example.partnerapp"));
    }

    @Test
    public void keyguardGoneOpensTheDeferredLandingUrl() {
        AppPreferences.setLatestLandingUrl(app, "http://test-server.example:40404/api/landing/ad/1001");

        // The receiver opens the stored landing url as the data of a started activity, then clears
        // it to an empty string so it opens only once.
        new KeyguardReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("http://test-server.example:40404/api/landing/ad/1001"), opened.getData());
        assertEquals("", AppPreferences.getLatestLandingUrl(app));
    }

    @Test
    public void installReferrerKeepsTheJoinPathAndRecommenderCode() {
        // The referrer "20011234" is split in two: the first four digits, 2001, become the join
        // path, and the rest, 1234, becomes the recommender code.
        new InstallReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "20011234"));

        assertEquals("2001", AdPreferences.getReferer(app));
        assertEquals("1234", AdPreferences.getRecommendCode(app));
    }

    @Test
    public void nonNumericReferrerIsNotKept() {
        // A referrer that is not all digits leaves the stored join path at an empty string.
        new InstallReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=x"));

        assertEquals("", AdPreferences.getReferer(app));
    }
}

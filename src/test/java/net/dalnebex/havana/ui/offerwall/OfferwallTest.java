/*
 * Robolectric tests of the offerwall and the screens it leads to, run against the stub server.
 * openOfferwall must run first in the offerwall tests. It registers an account, makes its user
 * code the current user and attaches the fragment to a bare host activity. It then blocks until
 * the fragment's ad list has arrived, which indexOfType and the assertions read. The remaining
 * tests build the video player and the in-app web page directly from intents, so they need no
 * offerwall.
 */
package net.dalnebex.havana.ui.offerwall;

import static net.dalnebex.havana.ui.setting.SettingsSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import net.dalnebex.ServerTestRunner;
import net.dalnebex.adpocket.R;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.AdpocketApp;
import net.dalnebex.havana.AdVideoPlayActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.ui.CommonWebActivity;
import net.dalnebex.havana.video.MyVideoView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(ServerTestRunner.class)
@Config(application = AdpocketApp.class)
public class OfferwallTest {

    /**
     * Set by openOfferwall; the dialog text lookups and keyguard service in the video test use it,
     * so it must be called first.
     */
    private AppCompatActivity host;
    private OfferwallFragment offerwall;
    /**
     * Account whose point balance on the stub server is read before and after the video is played.
     */
    private String email;

    /**
     * The user code returned for the new account is stored as the current user before the fragment
     * is created. commitNow attaches the fragment synchronously so that handleWindowFocus can be
     * called on it at once. The method then blocks until adItems is non-null, that is, until the
     * server's list has arrived.
     */
    private void openOfferwall(String account) throws InterruptedException {
        StubServer.ensureStarted();
        email = account;
        AppPreferences.setUserCode(RuntimeEnvironment.getApplication(), StubServer.addAccount(email, "secret"));
        AdPreferences.setTestVersion(RuntimeEnvironment.getApplication(), true);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        offerwall = OfferwallFragment.newInstance(1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, offerwall).commitNow();
        offerwall.handleWindowFocus(true);
        until(() -> offerwall.adItems != null);
    }

    /**
     * Returns the first matching index; calling equals on the argument means items with a null
     * type never throw. When no ad has the type, the test fails with an AssertionError instead of
     * getting -1.
     */
    private int indexOfType(String type) {
        for (int i = 0; i < offerwall.adItems.size(); i++) {
            if (type.equals(offerwall.adItems.get(i).getType())) return i;
        }
        throw new AssertionError("no " + type + " ad");
    }

    @Before
    public void setUp() throws Exception {
        // the ad database singleton must open this test's database
        SettingsSteps.freshAdSingletons();
    }

    @Test
    public void listsTheServersAds() throws Exception {
        openOfferwall("wall-list@test.example");
        ListView list = (ListView) offerwall.listView.findViewById(R.id.offerwall_list);
        assertTrue(list.getAdapter().getCount() > 0);
        // The adapter count must equal the loaded list's size, so every loaded ad is shown with
        // none filtered out.
        assertEquals(offerwall.adItems.size(), list.getAdapter().getCount());
        assertTrue(offerwall.adItems.get(0).getSerial() != null);
    }

    @Test
    public void videoAdPlaysAndIsReportedCompleteThenTakenAgainShowsMinus600() throws Exception {
        openOfferwall("wall-video@test.example");
        // The "cpv" type is the same one the player test below passes in its intent.
        int video = indexOfType("cpv");
        ResponseAdItemInfo ad = offerwall.adItems.get(video);
        // Baseline for the credit check: with 100 points before and a mainCost of "50", the wait
        // below ends at 150.
        int points = StubServer.points(email);

        offerwall.onAdItemClick(video);
        // The participation dialog appears asynchronously, so the test polls for it before
        // clicking participate.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.participate).performClick();
        // getNextStartedActivity consumes the intent, and the player below is built from exactly
        // that intent and its extras.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdVideoPlayActivity.class.getName(), play.getComponent().getClassName());

        // the phone is locked, so the player holds the video paused until the end is played here
        KeyguardManager keyguard = (KeyguardManager) host.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setinRestrictedInputMode(true);
        ActivityController<AdVideoPlayActivity> player = Robolectric.buildActivity(AdVideoPlayActivity.class, play).setup();
        MyVideoView videoView = (MyVideoView) player.get().findViewById(R.id.video_view);
        // Fires the completion listener the player registered on its video view, as reaching the
        // end of the video would.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        player.pause().stop().destroy();
        // mainCost is a string, so it is parsed; the wait ends only when the balance has moved by
        // exactly that amount.
        until(() -> StubServer.points(email) == points + Integer.parseInt(ad.getMainCost()));

        // A second click on the same, already completed ad.
        offerwall.onAdItemClick(video);
        // Waits for a showing MaterialDialog, because only that type's content view is read for
        // the message compared next.
        until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.lock_activity_this_ad_is_already_participated_error_popup),
                ((MaterialDialog) message).getContentView().getText().toString());
    }

    @Test
    public void playerWithoutAVideoUrlPausesAndBackAsksBeforeClosing() {
        // Carries a type and a serial but no video URL extra.
        Intent play = new Intent(RuntimeEnvironment.getApplication(), AdVideoPlayActivity.class)
                .putExtra("type", "cpv").putExtra("iserial", "1005");
        ActivityController<AdVideoPlayActivity> player = Robolectric.buildActivity(AdVideoPlayActivity.class, play).setup();
        player.pause().resume();

        // Both halves of a back press are sent. The activity must then still be running, with a
        // confirmation dialog showing.
        player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(player.get().isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void inappUrlOpensTheInAppWebPage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The link uses the inapp scheme, and that scheme must route to CommonWebActivity.
        HavanaUtils.openUrl(activity, "inapp://test-server.example:40404/api/landing/ad/1001");
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());

        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, web).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webview);
        // Host, port and path are kept, and the inapp scheme is replaced by http.
        assertEquals("http://test-server.example:40404/api/landing/ad/1001", shadowOf(webView).getLastLoadedUrl());
    }
}

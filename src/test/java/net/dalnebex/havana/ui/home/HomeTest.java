/*
 * Runs the home screen, and the screens it opens, against the stub server, signed in through
 * SettingsSteps. Answers arrive off the test thread, so each test waits with until. The tests
 * cover points and once-a-day attendance, the sign-up reward popup, deep-link tabs, the update
 * mark shown when the server has a newer version, exit, recreation, and invite sharing.
 * Robolectric does not launch started activities, so each test builds the next screen from the
 * intent the previous one recorded.
 */
package net.dalnebex.havana.ui.home;

import static net.dalnebex.havana.ui.setting.SettingsSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import net.dalnebex.ServerTestRunner;
import net.dalnebex.adpocket.R;
import net.dalnebex.havana.AdpocketApp;
import net.dalnebex.havana.ui.login.MainActivity2;
import net.dalnebex.havana.ui.setting.SettingsAccountActivity;
import net.dalnebex.havana.ui.setting.SettingsSteps;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

@RunWith(ServerTestRunner.class)
@Config(application = AdpocketApp.class)
public class HomeTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns a set-up HomeActivity that has also been given window focus. It is public and static
     * so it can be used outside this class.
     */
    public static HomeActivity home(Intent intent) {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /** The next screen started, past the attendance screens that answers to earlier home screens open. */
    private static Intent nextStarted(Activity activity) {
        // Skips any attendance screens at the front of the queue. If no other screen was started,
        // getNextStartedActivity returns null and the loop throws a NullPointerException.
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next.getComponent().getClassName().equals(AttendanceActivity.class.getName()));
        return next;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsServerPointsAndAttendanceAddsTodaysPointsOnce() throws Exception {
        SettingsSteps.signIn(app, "home-points@example.com", "secret");
        HomeActivity home = home(new Intent(app, HomeActivity.class));
        // The point text fills in once the server answers. 100 is the stub's balance for this new
        // sign-in.
        until(() -> text(home, R.id.home_fragment_user_point_text).equals("100"));

        // today's circle is still open, so the attendance screen comes up
        Intent attendance = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(AttendanceActivity.class.getName(), attendance.getComponent().getClassName());
        // created without drawing, with view animations that run only when drawn: the hand loops forever
        ShadowView.setUseRealViewAnimations(true);
        AttendanceActivity first = Robolectric.buildActivity(AttendanceActivity.class, attendance).create().start().resume().get();
        first.findViewById(R.id.attendance_circle).performClick();
        // Tapping today's circle adds 5 points on the server, taking 100 to 105, and records one
        // attendance day.
        until(() -> StubServer.points("home-points@example.com") == 105);
        assertEquals(1, StubServer.attendanceDays("home-points@example.com"));

        // a second check the same day is refused by the server and closes the screen
        AttendanceActivity second = Robolectric.buildActivity(AttendanceActivity.class, attendance).create().start().resume().get();
        second.findViewById(R.id.attendance_circle).performClick();
        until(second::isFinishing);
        assertEquals(105, StubServer.points("home-points@example.com"));

        // The earnings screen shows the 105 balance split into 5 from check-in and 100 from
        // sign-up.
        EarnMoneyActivity earnings = Robolectric.buildActivity(EarnMoneyActivity.class).setup().get();
        until(() -> text(earnings, R.id.balance_points).equals("105"));
        assertEquals("5 P", text(earnings, R.id.checkin_point));
        assertEquals("100 P", text(earnings, R.id.signup_point));
    }

    @Test
    public void rewardPopupAfterSignUpThenHomeTabLoads() throws Exception {
        SettingsSteps.signIn(app, "home-reward@example.com", "secret");
        // SIGNUP_POINT 100 plus MGM_POINT 50 shows as a total of +150 P in the popup.
        Intent intent = new Intent(app, HomeActivity.class).putExtra("SIGNUP_POINT", "100")
                .putExtra("MGM_POINT", "50").putExtra("USER_INFO_ON_OFF", "false");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        // The popup was started after window focus. The test builds it itself from the saved
        // intent.
        Intent popupIntent = shadowOf(controller.get()).getNextStartedActivity();
        RewardPointPopupActivity popup = Robolectric.buildActivity(RewardPointPopupActivity.class, popupIntent).setup().get();
        assertEquals("+150 P", text(popup, R.id.reward_total_point));
        popup.findViewById(R.id.ok).performClick();
        assertTrue(popup.isFinishing());

        // back from the popup, the home tab asks for the points
        controller.pause().resume().windowFocusChanged(true);
        until(() -> text(controller.get(), R.id.home_fragment_user_point_text).equals("100"));
    }

    @Test
    public void deepLinksOpenTheirTabOrScreen() throws Exception {
        SettingsSteps.signIn(app, "home-links@example.com", "secret");
        String[] tabs = {"home", "offerwall", "store", "settings"};
        // The deep-link names map to pager positions in order: home 0, offerwall 1, store 2,
        // settings 3. Only store sets the static tabOffset, to 20, and the others leave it at 0.
        for (int i = 0; i < tabs.length; i++) {
            HomeActivity home = home(new Intent(app, HomeActivity.class).putExtra("APP_SCHEME", tabs[i]));
            assertEquals(tabs[i], i, home.viewPager.getCurrentItem());
            assertEquals(tabs[i], i == 2 ? 20 : 0, HomeActivity.tabOffset);
        }
        // invite and targeting are not tabs. invite stays on tab 0 and opens InviteFriendActivity,
        // while targeting moves to tab 3 and opens the account settings screen.
        HomeActivity invite = home(new Intent(app, HomeActivity.class).putExtra("APP_SCHEME", "invite"));
        assertEquals(0, invite.viewPager.getCurrentItem());
        assertEquals(InviteFriendActivity.class.getName(), nextStarted(invite).getComponent().getClassName());
        HomeActivity targeting = home(new Intent(app, HomeActivity.class).putExtra("APP_SCHEME", "targeting"));
        assertEquals(3, targeting.viewPager.getCurrentItem());
        assertEquals(SettingsAccountActivity.class.getName(), nextStarted(targeting).getComponent().getClassName());
    }

    @Test
    public void newerServerVersionMarksTheSettingsTabAndExitGoesToTheStartScreen() throws Exception {
        SettingsSteps.signIn(app, "home-version@example.com", "secret");
        // latest_version is a server setting every test sees, so the finally block puts back 1.0
        // even when the wait fails.
        StubServer.setSetting("latest_version", "1.1");
        try {
            HomeActivity home = home(new Intent(app, HomeActivity.class));
            until(() -> home.hasUpdate);
            // The settings tab icon is identified by the drawable resource it was created from.
            assertEquals(R.drawable.tab_setting_disable_update, shadowOf(home.settingTab.getDrawable()).getCreatedFromResId());
        } finally {
            StubServer.setSetting("latest_version", "1.0");
        }
        // Built with create only. The EXIT extra makes home finish at once and pass EXIT on to the
        // start screen.
        HomeActivity exit = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("EXIT", true)).create().get();
        assertTrue(exit.isFinishing());
        Intent start = nextStarted(exit);
        assertEquals(MainActivity2.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("EXIT", false));
    }

    @Test
    public void serverVersionIsComparedPartByPart() throws Exception {
        SettingsSteps.signIn(app, "home-version-parts@example.com", "secret");
        // The installed version is set to 1.10 through the package manager shadow. Compared part
        // by part, 1 against 2 already makes the server's 2.0 newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
        StubServer.setSetting("latest_version", "2.0");
        try {
            HomeActivity home = home(new Intent(app, HomeActivity.class));
            until(() -> home.hasUpdate);
        } finally {
            StubServer.setSetting("latest_version", "1.0");
        }
    }

    @Test
    public void recreatedHomeUsesTheFragmentsThePagerShows() throws Exception {
        SettingsSteps.signIn(app, "home-recreate@example.com", "secret");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        // recreate destroys and rebuilds the activity, and homeFragment must then be the fragment
        // the restored pager has added.
        controller.recreate();
        assertTrue(controller.get().homeFragment.isAdded());
    }

    @Test
    public void inviteCopiesTheLinkAndSharesOnFacebook() throws Exception {
        SettingsSteps.signIn(app, "home-invite@example.com", "secret");
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        // Waits until the Facebook-use flag reads "1" before reading the stored user code.
        until(() -> "1".equals(AppPreferences.getFriendsFbUse(app)));
        String code = AppPreferences.getUserCode(app);

        invite.findViewById(R.id.invite_activity_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link puts join path 2006 before the user code, while the Facebook link below
        // uses 2001. This is the same four-digit prefix that InstallReceiver later splits off.
        assertEquals(AppPreferences.apiBaseUrl + "/api/landing/google_play_store/?referrer=2006" + code,
                clipboard.getText().toString());

        invite.findViewById(R.id.invite_activity_facebook).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult share = shadowOf(invite).getNextStartedActivityForResult();
        assertTrue(share.intent.getStringExtra("link").endsWith("?referrer=2001" + code));
        // Returning RESULT_OK with postId "42" to the screen makes it show a dialog that quotes
        // that id.
        shadowOf(invite).receiveResult(share.intent, Activity.RESULT_OK, new Intent().putExtra("postId", "42"));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(invite.getString(R.string.facebook_successfully_posted_post, "42"), dialog.getContentView().getText().toString());
    }
}

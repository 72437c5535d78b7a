/*
 * Runs the login and sign-up screens, both new and legacy, against the stub server and follows
 * each flow screen by screen. Each test builds the next screen from the intent the previous one
 * started, and passes results back by hand with receiveResult. setUp points the app at the test
 * server, turns on automatic time and time zone, loads device info on its own thread and reloads
 * the user prefs. Start screens keep polling for login, so startMain records them and stopPolling
 * pauses them after each test. Replies arrive off the test thread, so waits use until, often on
 * dialogText.
 */
package net.dalnebex.havana.ui.login;

import static net.dalnebex.havana.ui.setting.SettingsSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.dalnebex.ServerTestRunner;
import net.dalnebex.adpocket.R;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havana.ui.home.RewardPointPopupActivity;
import net.dalnebex.havana.ui.setting.SettingsAgreementActivity;
import net.dalnebex.havana.ui.setting.SettingsPrivacyActivity;
import net.dalnebex.havana.ui.setting.SettingsTutorialActivity;
import net.dalnebex.havana.ui.userinfo.UserInfo0PromptActivity;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.device.DeviceInfoLoader;
import net.dalnebex.havanacore.user.UserPrefs;
import net.dalnebex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(ServerTestRunner.class)
public class LoginJobsTest {

    private android.app.Application app;
    /**
     * Holds every start screen built in the current test, so stopPolling can pause each one and
     * none keeps polling afterwards.
     */
    private final List<ActivityController<MainActivity2>> mains = new ArrayList<>();

    @Before
    public void setUp() throws InterruptedException {
        StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // The config broadcast with testServer switches the static API URLs to the test server, as
        // AppConfigReceiverTest shows.
        app.sendBroadcast(new Intent("net.dalnebex.adpocket.app.config").putExtra("testServer", true));
        // Turns automatic time and time zone on. NtpTaskTest relies on them being off for its sync
        // check to be due.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        // Loads device info on a separate thread and joins it, so the load has finished before the
        // user prefs are reloaded and any screen starts.
        Thread loader = new Thread(() -> DeviceInfoLoader.getInstance().load(app));
        loader.start();
        loader.join();
        UserPrefs.getInstance().loadAll(app);
        // Runs 100 ms of main-looper time so work queued by the broadcast and the loads is done
        // before the test begins.
        idle();
    }

    @After
    public void stopPolling() {
        // Pausing each start screen ends its login poll. A new test instance, with an empty list,
        // is made for every test.
        for (ActivityController<MainActivity2> main : mains) {
            main.pause();
        }
    }

    /** Starts the start screen; its login poll runs until the test pauses it. */
    private MainActivity2 startMain() {
        mains.add(Robolectric.buildActivity(MainActivity2.class).setup());
        return mains.get(mains.size() - 1).get();
    }

    private static void idle() {
        // Moves the paused main-looper clock forward by 100 ms, which also runs delayed tasks that
        // fall due in that window, not only tasks that are ready now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when there is no latest dialog or it is not a MaterialDialog, so
        // until conditions can call this before any dialog appears.
        return d instanceof MaterialDialog ? ((MaterialDialog) d).getContentView().getText().toString() : "";
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String unique(String name) {
        // The nanoTime suffix gives every call its own address, so accounts one test adds to the
        // stub server never clash with another test's.
        return name + System.nanoTime() + "@example.com";
    }

    /** Runs the start screen with no stored account until it asks for the sign-up screen. */
    private MainActivity2 startToSignUp() throws InterruptedException {
        final MainActivity2 main = startMain();
        // peek leaves the started intent in the queue so the caller can still take it with
        // getNextStartedActivityForResult.
        until(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return main;
    }

    private String shownHtml(Class<? extends Activity> screen) {
        Intent intent = new Intent(app, screen).putExtra("url", "x").putExtra("title", "T");
        // Opens the screen with url and title extras and returns the data its WebView last
        // received through loadData. Before that it returns an empty string, so callers can poll
        // it with until.
        WebView web = Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.webview);
        return shadowOf(web).getLastLoadData() == null ? "" : shadowOf(web).getLastLoadData().data;
    }

    private void storeAccount(String email, String password) {
        UserPrefs.getInstance().saveEmail(app, email);
        // Stores an email account in the user prefs so the start screen attempts auto-login. The
        // password goes in as its SHA-256 hex.
        UserPrefs.getInstance().savePassword(app, HavanaUtils.sha256Hex(password));
        UserPrefs.getInstance().saveJoinPath(app, "email");
    }

    @Test
    public void startWithoutAccountGetsNonceAndOpensSignUpAndTerms() throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(startToSignUp()).getNextStartedActivityForResult();
        assertEquals(SignUpActivity2.class.getName(), next.intent.getComponent().getClassName());
        // Sign-up is opened for a result with request code 200.
        assertEquals(200, next.requestCode);
        // Before opening sign-up, the start screen has obtained a nonce and stored it in the user
        // info.
        assertTrue(UserPrefs.getInstance().getUserInfo().getNonce().length() > 0);

        // The terms and privacy screens get their HTML from the server, so each is polled until
        // its text appears.
        until(() -> shownHtml(SettingsAgreementActivity.class).contains("Terms of use"));
        until(() -> shownHtml(SettingsPrivacyActivity.class).contains("Privacy"));
    }

    @Test
    public void failedAutoLoginClearsAccountAndRetryTakesSignUpPath() throws Exception {
        String email = unique("main");
        StubServer.addAccount(email, "secret12");
        // The stored password differs from the stub's, so auto-login fails. The app clears the
        // stored email and shows a "not correct" dialog.
        storeAccount(email, "wrong12");
        final MainActivity2 main = startMain();
        until(() -> dialogText().contains("not correct"));
        assertEquals("", UserPrefs.getInstance().getUserInfo().getEmail());

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertEquals(SignUpActivity2.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void autoLoginOpensTutorialWhichClosesOnLastPageIntoHome() throws Exception {
        String email = unique("tutorial");
        StubServer.addAccount(email, "secret12");
        storeAccount(email, "secret12");
        // With the show-tutorial flag set, a successful auto-login opens the tutorial with
        // CALL_BY_MAIN_ACTIVITY set instead of going straight home.
        UserPrefs.getInstance().saveShowTutorial(app, true);
        final MainActivity2 main = startMain();
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertTrue(tutorial.getBooleanExtra("CALL_BY_MAIN_ACTIVITY", false));

        Intent home = closeTutorial(tutorial);
        // The sign-up point passes unchanged from the tutorial to home, and closing the tutorial
        // clears the show-tutorial flag.
        assertEquals(tutorial.getStringExtra("SIGNUP_POINT"), home.getStringExtra("SIGNUP_POINT"));
        assertTrue(!UserPrefs.getInstance().getUserInfo().isShowTutorial());
    }

    /** Pages the tutorial to its last page and closes it; returns the home screen it opens. */
    private Intent closeTutorial(Intent tutorial) {
        SettingsTutorialActivity t = Robolectric.buildActivity(SettingsTutorialActivity.class, tutorial).setup().get();
        ViewPager pager = t.findViewById(R.id.viewpager_unselected_background);
        assertEquals(6, pager.getAdapter().getCount());
        // The pager has 6 pages, numbered 0 to 5. The test moves to page 5 and idles so the close
        // button has time to appear before its visibility is checked.
        pager.setCurrentItem(5);
        idle();
        assertEquals(View.VISIBLE, t.findViewById(R.id.tutorial_close).getVisibility());
        t.findViewById(R.id.tutorial_close).performClick();
        Intent home = shadowOf(t).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    @Test
    public void emailSignUpFromChooserRefusesShortPasswordThenSignsUpLogsInAndReachesTutorial() throws Exception {
        MainActivity2 main = startToSignUp();
        ShadowActivity.IntentForResult toChooser = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity(); // the same start, as kept in the plain list
        // Clears the stored user info so the chooser's sign-up begins with no account on record.
        UserPrefs.getInstance().clearUserInfo(app);
        SignUpActivity2 chooser = Robolectric.buildActivity(SignUpActivity2.class, toChooser.intent).setup().get();
        chooser.findViewById(R.id.customEmailLogin).performClick();
        Intent toEmail = shadowOf(chooser).getNextStartedActivityForResult().intent;
        String email = unique("email");
        EmailSignUpActivity2 a = Robolectric.buildActivity(EmailSignUpActivity2.class, toEmail).setup().get();
        type(a, R.id.email, email);
        // A five-character password is refused at once, with an error on the field, without
        // waiting on the server.
        type(a, R.id.password, "12345");
        a.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(a.getString(R.string.error_invalid_password),
                ((EditText) a.findViewById(R.id.password)).getError().toString());

        type(a, R.id.password, "secret12");
        a.findViewById(R.id.email_sign_in_button).performClick();
        // After the valid retry, the screen finishes once the server has created the account,
        // which now has a user code.
        until(a::isFinishing);
        assertNotNull(StubServer.userCode(email));
        // Results are passed back by hand. The email screen's result goes to the chooser, which
        // answers with action LOGINED. The chooser's result goes to the start screen, which then
        // opens the tutorial.
        shadowOf(chooser).receiveResult(toEmail, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals("LOGINED", shadowOf(chooser).getResultIntent().getAction());
        shadowOf(main).receiveResult(toChooser.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsTutorialActivity.class.getName(), tutorial.getComponent().getClassName());

        // home shows the sign-up reward, whose OK leads on to the profile survey
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, closeTutorial(tutorial)).setup();
        home.windowFocusChanged(true);
        Intent reward = shadowOf(home.get()).getNextStartedActivity();
        // A new email account's popup shows only the 100 sign-up points. Its OK opens the first
        // profile survey screen.
        RewardPointPopupActivity popup = Robolectric.buildActivity(RewardPointPopupActivity.class, reward).setup().get();
        assertEquals("+100 P", ((TextView) popup.findViewById(R.id.reward_total_point)).getText().toString());
        popup.findViewById(R.id.ok).performClick();
        assertEquals(UserInfo0PromptActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        home.pause();
    }

    @Test
    public void emailLogInRefusesEmptyEmailAndWrongPasswordThenLogsIn() throws Exception {
        startToSignUp();
        String email = unique("login");
        StubServer.addAccount(email, "secret12");
        LoginActivity2 a = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        // With both fields empty, OK shows the please-input-email dialog straight away, which is
        // why no wait is used.
        a.findViewById(R.id.ok).performClick();
        assertEquals(a.getString(R.string.please_input_email_desc), dialogText());

        type(a, R.id.email_header, email);
        type(a, R.id.password, "wrong12");
        a.findViewById(R.id.ok).performClick();
        // The wrong password draws the server's "not correct" message.
        until(() -> dialogText().contains("not correct"));

        type(a, R.id.password, "secret12");
        a.findViewById(R.id.ok).performClick();
        until(a::isFinishing);
        // Success finishes the screen with a LOGINED result and stores the email in the user info.
        assertEquals("LOGINED", shadowOf(a).getResultIntent().getAction());
        assertEquals(email, UserPrefs.getInstance().getUserInfo().getEmail());
    }

    @Test
    public void logInScreenRefusesOtherIdAndSendsLostPasswordMail() throws Exception {
        startToSignUp();
        String email = unique("bound");
        StubServer.addAccount(email, "secret12");
        storeAccount(email, "secret12");
        LoginActivity2 a = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        type(a, R.id.email_header, unique("other"));
        type(a, R.id.password, "secret12");
        a.findViewById(R.id.ok).performClick();
        // With an account already stored, logging in as a different id is refused without a
        // request. The dialog names the stored email and its join path, "email".
        assertEquals(String.format(a.getString(R.string.try_to_login_different_account), email, "email"), dialogText());

        type(a, R.id.email_header, email);
        a.findViewById(R.id.lost_passwd).performClick();
        // Lost password for the stored email asks the server to send mail, and a dialog naming the
        // address confirms it.
        until(() -> dialogText().equals(String.format(a.getString(R.string.password_mail_sent_desc), email)));
    }

    @Test
    public void emptyAnswerToLostPasswordShowsTheResponseError() throws Exception {
        // A loopback HTTP server on a free port answers every request with status 200 and no body
        // (length -1).
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        String secureApiUrl = AppPreferences.secureApiUrl;
        try {
            // The static secure URL is pointed at the loopback server and restored in finally,
            // because other tests read the same field.
            AppPreferences.secureApiUrl = "http://test-server.example:" + server.getAddress().getPort();
            LoginActivity2 a = Robolectric.buildActivity(LoginActivity2.class).setup().get();
            type(a, R.id.email_header, unique("empty"));
            a.findViewById(R.id.lost_passwd).performClick();
            // The empty body from the lost-password call shows the response JSON error dialog.
            until(() -> dialogText().equals(a.getString(R.string.response_json_error)));
        } finally {
            AppPreferences.secureApiUrl = secureApiUrl;
            server.stop(0);
        }
    }

    @Test
    public void googleSignUpThenFacebookWithOtherEmailIsRefusedAndSocialIdGetsDialog() throws Exception {
        startToSignUp();
        String email = unique("google");
        // The Google sign-in email is set through this system property before the screen is built.
        System.setProperty("ADPOCKET_STUB_GOOGLE_EMAIL", email);
        SignUpActivity2 a = Robolectric.buildActivity(SignUpActivity2.class).setup().get();
        a.findViewById(R.id.sign_in_button).performClick();
        Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
        // The sign-in intent is handed back as its own result with RESULT_OK, completing the
        // Google sign-in.
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, signIn);
        until(a::isFinishing);
        assertEquals("LOGINED", shadowOf(a).getResultIntent().getAction());
        assertNotNull(StubServer.userCode(email));

        System.setProperty("ADPOCKET_STUB_FACEBOOK_EMAIL", unique("facebook"));
        SignUpActivity2 b = Robolectric.buildActivity(SignUpActivity2.class).setup().get();
        // The Facebook button is hidden but is still clicked, which drives the Facebook flow
        // directly.
        assertEquals(View.GONE, b.findViewById(R.id.login_button).getVisibility());
        b.findViewById(R.id.login_button).performClick();
        Intent fb = shadowOf(b).getNextStartedActivityForResult().intent;
        shadowOf(b).receiveResult(fb, Activity.RESULT_OK, fb);
        // Only the first 20 characters of the message are compared, because the full text is
        // formatted with account values.
        until(() -> dialogText().startsWith(b.getString(R.string.try_to_login_different_account).substring(0, 20)));

        LoginActivity2 l = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        type(l, R.id.email_header, email);
        type(l, R.id.password, "secret12");
        l.findViewById(R.id.ok).performClick();
        // A password login for an id that joined through Google is refused with a dialog naming
        // the join path "google+". Confirming it closes the screen with RESULT_CANCELED.
        until(() -> dialogText().equals(String.format(l.getString(R.string.signup_exist_id_but_pw_fail), "google+", email)));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(l).getResultCode());
    }

    @Test
    public void googleLogInWithAnIdTheServerDoesNotKnowEndsWithItsMessage() throws Exception {
        String email = unique("unknown");
        System.setProperty("ADPOCKET_STUB_GOOGLE_EMAIL", email);
        // The stored email matches the Google id, which the stub server does not know. The
        // server's message is shown, and the progress dialog must be gone by then.
        UserPrefs.getInstance().saveEmail(app, email);
        SignUpActivity2 a = Robolectric.buildActivity(SignUpActivity2.class).setup().get();
        a.findViewById(R.id.sign_in_button).performClick();
        Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, signIn);
        until(() -> dialogText().equals("This account has not joined yet."));
        assertTrue(!a.isProgressDialogShowing());
    }

    @Test
    public void legacySignUpTappedAgainBeforeTheReplySendsOnce() throws Exception {
        // Loads the native library that the legacy sign-up needs, as
        // legacyScreensSignUpLogInAndResetOnLegacyCalls also does.
        System.loadLibrary("dummy");
        // AsyncTasks are sent to a paused executor, so the test decides when each background job
        // runs.
        PausedExecutorService pool = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(pool);
        EmailSignUpActivity s = Robolectric.buildActivity(EmailSignUpActivity.class).setup().get();
        type(s, R.id.email, unique("twice"));
        type(s, R.id.password, "secret12");
        s.findViewById(R.id.email_sign_in_button).performClick();
        // Runs only the first queued task, which leaves the request in flight without its reply.
        pool.runNext();
        idle(); // the request is queued; its reply has not come
        s.findViewById(R.id.email_sign_in_button).performClick();
        // runAll returns how many tasks it ran. Exactly 1 means the second tap added no further
        // request to what was left.
        assertEquals(1, pool.runAll());
        until(s::isFinishing);
    }

    @Test
    public void legacySignUpScreenOpensWithoutJoinPathExtras() {
        // Built without join_path extras, the legacy chooser still opens the legacy email sign-up.
        SignUpActivity c = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        c.findViewById(R.id.customEmailLogin).performClick();
        assertEquals(EmailSignUpActivity.class.getName(),
                shadowOf(c).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void legacyScreensSignUpLogInAndResetOnLegacyCalls() throws Exception {
        System.loadLibrary("dummy"); // the salt of the legacy "h", loaded by AdpocketApp in the app
        String email = unique("legacy");
        EmailSignUpActivity s = Robolectric.buildActivity(EmailSignUpActivity.class).setup().get();
        type(s, R.id.email, email);
        s.findViewById(R.id.email_sign_in_button).performClick();
        // With no password entered, the legacy screen refuses at once with the invalid-password
        // error on the field.
        assertEquals(s.getString(R.string.error_invalid_password), ((EditText) s.findViewById(R.id.password)).getError().toString());
        type(s, R.id.password, "secret12");
        s.findViewById(R.id.email_sign_in_button).performClick();
        until(s::isFinishing);
        // A finished legacy sign-up returns SIGNUP_POINT in its result, and the server now has a
        // user code for the email.
        assertNotNull(shadowOf(s).getResultIntent().getStringExtra("SIGNUP_POINT"));
        assertNotNull(StubServer.userCode(email));

        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(l, R.id.email_header, email);
        // The legacy login screen first asks for a lost-password mail, then logs in with the same
        // email and finishes with RESULT_OK.
        l.findViewById(R.id.lost_passwd).performClick();
        until(() -> dialogText().equals(String.format(l.getString(R.string.password_mail_sent_desc), email)));
        type(l, R.id.password, "secret12");
        l.findViewById(R.id.ok).performClick();
        until(l::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());

        String google = unique("legacygoogle");
        System.setProperty("ADPOCKET_STUB_GOOGLE_EMAIL", google);
        // opened by LoginActivity for an id that joined through Google
        SignUpActivity c = Robolectric.buildActivity(SignUpActivity.class,
                new Intent(l, SignUpActivity.class).putExtra("join_path", "google+")).setup().get();
        c.findViewById(R.id.sign_in_button).performClick();
        Intent signIn = shadowOf(c).getNextStartedActivityForResult().intent;
        // Handing the sign-in intent back as its result completes the Google flow on the legacy
        // chooser, and the stub server then has a user code for the Google email.
        shadowOf(c).receiveResult(signIn, Activity.RESULT_OK, signIn);
        until(c::isFinishing);
        assertNotNull(StubServer.userCode(google));
    }
}

/*
 * Helpers for the tests that run against StubServer. signIn registers an account on the server and
 * writes the same account into AppPreferences, the raw shared preferences and UserPrefs. until
 * pumps the main looper while the test waits for answers handled on other threads. post and myInfo
 * talk to the server over HTTP directly, to read what it holds. freshAdSingletons uses reflection
 * to clear two cached singletons so later code builds new ones.
 */
package net.dalnebex.havana.ui.setting;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.user.UserPrefs;
import net.dalnebex.stubserver.StubServer;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps shared by the tests against the server stand-in: a signed-in account, waiting for answers. */
public final class SettingsSteps {

    /**
     * Only static helpers; no instances are made.
     */
    private SettingsSteps() { }

    /** Creates the account on the server and stores it where the app keeps a signed-in account. */
    public static String signIn(Context c, String email, String password) {
        // The server must be running before an account can be added. Calling ensureStarted on
        // every signIn means no test has to start it separately.
        StubServer.ensureStarted();
        System.loadLibrary("dummy"); // the salt of the legacy "h", loaded by AdpocketApp in the app
        AdPreferences.setTestVersion(c, true);
        String userCd = StubServer.addAccount(email, password);
        // The password is kept and sent as its SHA-256 hex, the same form that myInfo and
        // StoreTest send as "pwd".
        String pw = AppPreferences.sha256Hex(password);
        // EMAIL and PASSWORD are written straight into the app's preferences file with commit, so
        // they are stored before the method returns. The user code and join path "email" come
        // next, and the settings screens read that join path to treat the account as an email
        // account.
        c.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE).edit()
                .putString("EMAIL", email).putString("PASSWORD", pw).commit();
        AppPreferences.setUserCode(c, userCd);
        AppPreferences.setJoinPath(c, "email");
        // UserPrefs holds a second copy of the email, the hashed password and the user code.
        // Filling both stores lets code reading either one find the account.
        UserPrefs.getInstance().saveEmail(c, email);
        UserPrefs.getInstance().savePassword(c, pw);
        UserPrefs.getInstance().saveUserCd(c, userCd);
        return userCd;
    }

    /**
     * Drops the ad database and local broadcast singletons, as a new process would, so that they
     * open this test's database and application.
     */
    public static void freshAdSingletons() throws ReflectiveOperationException {
        // Setting the static "instance" and "mInstance" fields to null makes the next getInstance
        // build new objects. Call this before the code that uses them in each test that needs it.
        java.lang.reflect.Field instance = AdItemManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /** Runs the main looper (and its clock) until the condition holds (answers come from a pool thread). */
    public static void until(BooleanSupplier condition) {
        // Gives up with an AssertionError after 15 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each round advances the main looper's clock by 100 ms and runs everything due, so
            // both posted and delayed callbacks run. It then checks the condition and sleeps 20 ms
            // of real time so background threads can deliver their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the latest dialog, if it is a MaterialDialog with content. */
    public static String latestDialogText() {
        // The cast throws ClassCastException if the latest dialog is not a MaterialDialog, and a
        // dialog with no content view gives null.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        TextView content = d.getContentView();
        return content == null ? null : content.getText().toString();
    }

    /** POSTs a legacy request straight to the server stand-in and returns its answer. */
    public static JsonObject post(String path, JsonObject body) throws Exception {
        // Opens a connection to the server's base URL plus path, and setDoOutput turns the request
        // into a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The body is a single form field, json=, whose value is the URL-encoded JSON text.
            out.write(("json=" + URLEncoder.encode(body.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // The whole response is read as UTF-8 and must parse to a JSON object. An error status
            // makes getInputStream throw, and that exception reaches the caller.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The profile the server holds for the account (get_my_info). */
    public static JsonObject myInfo(String email, String password) throws Exception {
        // Uses the email as id and the hashed password, the same credentials that signIn stored.
        JsonObject q = new JsonObject();
        q.addProperty("id", email);
        q.addProperty("pwd", AppPreferences.sha256Hex(password));
        return post("/api/info/get_my_info", q);
    }
}

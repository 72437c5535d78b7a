/*
 * Account-security tests against the stub server. They cover a password change, the three-screen
 * withdrawal, the single-screen withdrawal and a refused withdrawal. Successive screens are not
 * started by Robolectric. Instead, each started intent is taken from the previous activity's
 * shadow and built by hand. Results are checked three ways: logging in directly, the server's
 * account record, and the local preference stores reloaded from storage.
 */
package net.dalnebex.havana.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import net.dalnebex.ServerTestRunner;
import net.dalnebex.adpocket.R;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havana.ui.login.MainActivity2;
import net.dalnebex.havana.ui.login.SignUpActivity2;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.device.DeviceInfoLoader;
import net.dalnebex.havanacore.user.UserPrefs;
import net.dalnebex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(ServerTestRunner.class)
public class SettingsAccountSecurityTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Bypasses the UI by posting the id and the SHA-256 hex of the password to the login endpoint.
     * It returns ret_cd, where 0 is the value the test treats as accepted.
     */
    private static int login(String email, String password) throws Exception {
        JsonObject q = new JsonObject();
        q.addProperty("id", email);
        q.addProperty("pwd", AppPreferences.sha256Hex(password));
        return SettingsSteps.post("/api/auth/request_login", q).get("ret_cd").getAsInt();
    }

    @Test
    public void changedPasswordIsStoredWhereAutoLoginReadsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SettingsSteps.signIn(app, "change@test.example", "secret1");
        final SettingsChangePasswordActivity a = Robolectric.buildActivity(SettingsChangePasswordActivity.class).setup().get();
        type(a, R.id.current_password, "secret1");
        type(a, R.id.new_password, "secret2");
        // The confirmation deliberately differs, so the first click must be rejected.
        type(a, R.id.new_password_confirm, "secret3");
        a.findViewById(R.id.change).performClick();
        // A mismatch is reported in a dialog, and the activity stays open for the corrected retry.
        assertEquals(app.getString(R.string.password_not_match_desc), SettingsSteps.latestDialogText());

        type(a, R.id.new_password_confirm, "secret2");
        a.findViewById(R.id.change).performClick();
        SettingsSteps.until(a::isFinishing);

        assertEquals(0, login("change@test.example", "secret2"));
        // loadAll rereads stored values, so the check covers what auto-login would read rather
        // than in-memory state.
        UserPrefs.getInstance().loadAll(app);
        assertEquals(AppPreferences.sha256Hex("secret2"), UserPrefs.getInstance().getUserInfo().getPassword());
        // Both preference stores must hold the hash, not the plain password.
        assertEquals(AppPreferences.sha256Hex("secret2"), AppPreferences.getPassword(app));
    }

    @Test
    public void withdrawalThroughCauseAndConfirmWipesTheAccount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SettingsSteps.signIn(app, "leave@test.example", "secret1");
        SettingsMemberWithdrawActivityV2 ask = Robolectric.buildActivity(SettingsMemberWithdrawActivityV2.class).setup().get();
        ask.findViewById(R.id.member_withdraw_yes_button).performClick();
        // The yes button starts the cause screen for a result. Its intent is taken here to build
        // that screen.
        Intent toCause = shadowOf(ask).getNextStartedActivityForResult().intent;

        SettingsMemberWithdrawCauseActivity cause = Robolectric.buildActivity(SettingsMemberWithdrawCauseActivity.class, toCause).setup().get();
        ((RadioButton) cause.findViewById(R.id.radio_member_withdraw_privacy_concerns)).setChecked(true);
        type(cause, R.id.member_withdrawal_cause_more, "bye");
        cause.findViewById(R.id.member_withdraw_next).performClick();
        Intent toConfirm = shadowOf(cause).getNextStartedActivityForResult().intent;
        // The chosen radio button is passed on as this constant-style string.
        assertEquals("PRIVACY_CONCERNS", toConfirm.getStringExtra("extra_cause"));

        final SettingsMemberWithdrawConfirmActivity confirm = Robolectric.buildActivity(SettingsMemberWithdrawConfirmActivity.class, toConfirm).setup().get();
        ((CheckBox) confirm.findViewById(R.id.checkBox_member_withdraw_agree)).setChecked(true);
        // Drains activities the confirm screen started earlier, so the poll after delete sees only
        // the one that delete starts.
        while (shadowOf(confirm).getNextStartedActivity() != null) { }
        confirm.findViewById(R.id.member_withdraw_delete).performClick();
        // A one-element array lets the lambda store the intent, since captured locals must be
        // effectively final.
        final Intent[] home = new Intent[1];
        SettingsSteps.until(() -> (home[0] = shadowOf(confirm).getNextStartedActivity()) != null);

        assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
        // A null user code means the server no longer has the account.
        assertNull(StubServer.userCode("leave@test.example"));
        // The local account fields are emptied to empty strings, not null.
        assertEquals("", AppPreferences.getUserCode(app));
        assertEquals("", AppPreferences.getEmail(app));
        UserPrefs.getInstance().loadAll(app);
        assertEquals("", UserPrefs.getInstance().getUserInfo().getEmail());
        assertEquals("", UserPrefs.getInstance().getUserInfo().getPassword());

        // the next start finds no account and goes to sign-up
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // Automatic time settings are switched on, and device info is loaded to completion on a
        // thread that is joined, all before the launch screen is built.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        Thread loader = new Thread(() -> DeviceInfoLoader.getInstance().load(app));
        loader.start();
        loader.join();
        // Clears leftover for-result starts before the launch screen is checked.
        while (shadowOf(confirm).getNextStartedActivityForResult() != null) { }
        final ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class).setup();
        // peek leaves the intent queued, so the assertion below can still take it with get.
        SettingsSteps.until(() -> shadowOf(main.get()).peekNextStartedActivityForResult() != null);
        main.pause();
        assertEquals(SignUpActivity2.class.getName(),
                shadowOf(main.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void singleScreenWithdrawalAsksForAgreementFirst() {
        Context app = RuntimeEnvironment.getApplication();
        SettingsSteps.signIn(app, "leave1@test.example", "secret1");
        final SettingsMemberWithdrawActivityV1 a = Robolectric.buildActivity(SettingsMemberWithdrawActivityV1.class).setup().get();
        a.findViewById(R.id.member_withdraw_delete).performClick();
        // Without the checkbox ticked, delete only shows a dialog with the agreement prompt.
        assertEquals(app.getString(R.string.member_withdraw_agree_checkbox), SettingsSteps.latestDialogText());

        ((CheckBox) a.findViewById(R.id.checkBox_member_withdraw_agree)).setChecked(true);
        a.findViewById(R.id.member_withdraw_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Waits first for the server to drop the account, then for the next screen to start.
        SettingsSteps.until(() -> StubServer.userCode("leave1@test.example") == null);
        SettingsSteps.until(() -> shadowOf(a).getNextStartedActivity() != null);
        assertEquals("", AppPreferences.getUserCode(app));
    }

    @Test
    public void singleScreenWithdrawalThatTheServerRefusesClosesTheLoadingDialog() {
        // No sign-in is needed, because the failure is delivered straight to the callback.
        SettingsMemberWithdrawActivityV1 a = Robolectric.buildActivity(SettingsMemberWithdrawActivityV1.class).setup().get();
        a.showLoadingDialogWithTitle("loading");
        // the answer of a server that asks for an update (ret_cd -9999)
        a.onFailure(-9999, "update needed");
        // The failure callback must close the loading dialog opened just before.
        assertFalse(a.isProgressDialogShowing());
    }
}

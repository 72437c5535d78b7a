/*
 * Robolectric tests of SettingsFragment hosted in a bare FragmentActivity. Each test writes
 * preferences first and then builds the fragment, so what the fragment shows and what it opens
 * reflects those stored values. The first test checks the version row, the badges, the update
 * button and the rows that depend on the account. The other two turn the lock-screen switch off
 * and follow the dialogs that appear. In the timer case the test also follows the scheduled alarm
 * through AlarmReceiver until the lock screen is on again.
 */
package net.dalnebex.havana.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.receiver.AlarmReceiver;
import net.dalnebex.havanacore.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Builds a fresh, fully set-up activity and adds the fragment with commitNow, so its views
     * exist when this returns. The 3 is passed through unchanged. The first test shows that update
     * true gives the setting_update label and false gives setting_update_latest. Preferences must
     * be written before calling this, because only a new host picks up changed values.
     */
    private static FragmentActivity host(boolean update) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SettingsFragment.newInstance(3, update)).commitNow();
        return activity;
    }

    @Test
    public void tabShowsVersionBadgesAndPasswordRowForEmailAccountsOnly() {
        Context app = RuntimeEnvironment.getApplication();
        // The join path "email" is what makes the change-password row visible, and the badge
        // values "2" and "0" show the notice badge and hide the faq badge, as asserted below.
        AppPreferences.setJoinPath(app, "email");
        AppPreferences.setNoticeNew(app, "2");
        AppPreferences.setFaqNew(app, "0");
        FragmentActivity activity = host(true);

        assertEquals(AppPreferences.getVersionName(app), ((TextView) activity.findViewById(R.id.current_version)).getText().toString());
        Button update = (Button) activity.findViewById(R.id.setting_update);
        assertEquals(app.getString(R.string.setting_update), update.getText().toString());
        update.performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notice_new).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.faq_new).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_change_password).getVisibility());

        // getNextStartedActivity removes intents in the order they were started, so each assertion
        // sees only the intent from the click just before it.
        activity.findViewById(R.id.layout_change_password).performClick();
        assertEquals(SettingsChangePasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.layout_member_withdraw).performClick();
        assertEquals(SettingsMemberWithdrawActivityV2.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The first host stays in place. A second host built after switching to "facebook" hides
        // the password row, and with update false it shows the latest-version label.
        AppPreferences.setJoinPath(app, "facebook");
        FragmentActivity social = host(false);
        assertEquals(View.GONE, social.findViewById(R.id.layout_change_password).getVisibility());
        assertEquals(app.getString(R.string.setting_update_latest),
                ((Button) social.findViewById(R.id.setting_update)).getText().toString());
    }

    /** Turns the lock-screen switch off by the user's touch, as stored attendance of a week stands. */
    private static void switchLockScreenOff(Context app, String givedPoints) {
        // The lock screen starts on with a seven-day attendance period. The givedPoints strings
        // passed in by the tests have seven characters, one per day, and the two tests differ only
        // in the third character.
        AdPreferences.setLockScreen(app, true);
        AppPreferences.setAttendancePeriod(app, 7);
        AppPreferences.setAttendanceContexts(app, "20261215");
        AppPreferences.setAttendanceGivedPoints(app, givedPoints);
        SwitchCompat lock = (SwitchCompat) host(false).findViewById(R.id.first_screen_app_execution);
        // The switch is checked, sent a cancel touch at 0,0 and only then unchecked, so the change
        // to off comes after a touch, as the dialogs the tests expect require.
        lock.setChecked(true);
        long now = SystemClock.uptimeMillis();
        lock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        lock.setChecked(false);
    }

    @Test
    public void lockScreenOffWarnsFirstWhileTodaysCheckInIsOpen() {
        Context app = RuntimeEnvironment.getApplication();
        switchLockScreenOff(app, "PPO----");
        // With "PPO----" a plain content dialog with the attendance warning comes first.
        // Confirming it leads to a dialog with a custom view, the same timer dialog the next test
        // reaches directly.
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.lockscreen_off_attendance_dialog_content), warning.getContentView().getText().toString());
        warning.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null);
    }

    @Test
    public void lockScreenOffTimerTurnsItBackOnWhenTheAlarmFires() {
        Context app = RuntimeEnvironment.getApplication();
        // today's check-in done: straight to the timer dialog
        switchLockScreenOff(app, "PPP----");
        MaterialDialog timer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(timer.getCustomView() != null);
        // Confirming the timer dialog dismisses it, turns the lock screen off and schedules an
        // RTC_WAKEUP alarm.
        timer.getActionButton(DialogAction.POSITIVE).performClick();

        assertFalse(timer.isShowing());
        assertFalse(AdPreferences.isLockScreen(app));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger must be about two hours ahead: 2 * 3600000 = 7,200,000 ms, with any
        // difference under 60,000 ms (one minute) allowed for time spent between scheduling and
        // this check.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 2 * 3600000L) < 60000L);
        // The alarm's PendingIntent saves an intent addressed to AlarmReceiver. Delivering that
        // intent by hand shows the receiver turning the lock screen back on.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

        new AlarmReceiver().onReceive(app, fired);
        assertTrue(AdPreferences.isLockScreen(app));
    }
}

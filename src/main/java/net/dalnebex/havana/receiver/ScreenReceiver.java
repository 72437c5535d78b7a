/*
 * Shows LockActivity on screen broadcasts when the lock-screen preference is on and the phone is
 * idle. It registers a call-state listener that keeps callState current, and it also reads the
 * state directly for this decision. The launch is posted to a handler on the receiving thread. The
 * posted task checks the top task again, so LockActivity is not started on top of itself or while
 * a video ad plays.
 */
package net.dalnebex.havana.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.b.a.a.util.LogUtil;

import java.util.List;

import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.ui.lock.LockActivity;
import net.dalnebex.havanacore.AppPreferences;

/**
 * 잠금 화면 설정이 켜져 있고 통화 중이 아니면 LockActivity를 띄운다.
 */
public class ScreenReceiver extends BroadcastReceiver {
    /**
     * Updates callState whenever the telephony service reports a change, for as long as the
     * listener stays registered.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            callState = state;
        }
    };

    int callState = TelephonyManager.CALL_STATE_IDLE;

    @Override
    public void onReceive(final Context context, Intent intent) {
        context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
        final boolean lockScreen = AdPreferences.isLockScreen(context);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // The listener's first callback comes later, so the current state is read here.
        callState = telephonyManager.getCallState();

        // A ringing or off-hook state skips the lock screen, so a call is never covered by it.
        if (lockScreen && callState == TelephonyManager.CALL_STATE_IDLE) {
            int delayTime = 0;

            if ("thailand".contentEquals("thailand") || "thailand".contentEquals("vietnam")) {
                delayTime = 0;
            } else if ("thailand".contentEquals("indonesia")) {
                delayTime = 100;
            }
            // Even with a zero delay, the launch runs on a later pass of the message loop, after
            // onReceive has returned.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // getRunningTasks(1) returns at most the foreground task; when it returns
                    // none, nothing is launched.
                    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                    if (taskInfo == null || taskInfo.size() <= 0) return;

                    final ComponentName componentName = taskInfo.get(0).topActivity;

                    final boolean adVideoPlayActivityRunning = AdPreferences.isAdVideoPlayActivityRunning(context);

                    // NEW_TASK is required to start an activity from a receiver context, and
                    // EXCLUDE_FROM_RECENTS keeps the lock screen out of the recent-apps list.
                    if (!componentName.getClassName().contentEquals(LockActivity.class.getName()) && !adVideoPlayActivityRunning) {
                        final Intent intent = new Intent(context, LockActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        context.startActivity(intent);
                    }
                }
            }, delayTime);
        }

        LogUtil.logDebug("ScreenReceiver RECEIVED " + intent.getAction() + "   " + lockScreen + " " + callState);
    }

}

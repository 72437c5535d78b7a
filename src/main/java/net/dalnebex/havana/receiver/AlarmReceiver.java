/*
 * Handles alarm broadcasts. An install-delay alarm of type "cpi" is forwarded to
 * AdpocketManagerService, by a start intent when the service is stopped or by a local broadcast
 * when it runs. A lock-screen alarm turns the lock-screen preference back on. Every alarm that was
 * not handed over in a start intent ends with the service started if it is not already running.
 */
package net.dalnebex.havana.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.b.a.a.util.LogUtil;

import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.service.AdpocketManagerService;

public class AlarmReceiver extends BroadcastReceiver  {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			/////////////자동 설치 딜레이 타이머가 끝났을때!!
			if(handleInstallTimer(context, intent)){
				return;
			}

			/////////////잠금 화면 오프 딜레이 타이머가 끝났을때!!
			if(handleLockscreenTimer(context, intent)){
				return;
			}

			if (!AdpocketManagerService.isRunning) {
				context.startService(new Intent(context, AdpocketManagerService.class));
			}
		}
	}

	// lock screen off 타이머 후에 할일
	private boolean handleLockscreenTimer(Context context, Intent intent) {

		// Both branches return false, so after the preference is set, onReceive still goes on to
		// the service check.
		String timerExtra = intent.getStringExtra("LOCKSCREEN_OFF_TIMER");
		if (!TextUtils.isEmpty(timerExtra)) {
			AdPreferences.setLockScreen(context, true);
			return false;
		}
		return false;
	}

	private boolean handleInstallTimer(Context context, Intent intent) {

		String actionType = intent.getStringExtra("type");
		if (!TextUtils.isEmpty(actionType)) {
			if (actionType.equalsIgnoreCase("cpi")) {
                LogUtil.logDebugWithCode(0, "alarmreceiver  "+intent.getStringExtra("iserial"));

                LogUtil.logRootInfo("AlarmReceiver ACTION_AD_INSTALL_TIME_FINISHED iserial = " + intent.getStringExtra("iserial"));
				// When the service is stopped, the serial travels in the start intent and true
				// ends onReceive. When it runs, a local broadcast carries the serial instead and
				// false lets onReceive continue.
				if (!AdpocketManagerService.isRunning) {
					Intent serviceIntent = new Intent(context, AdpocketManagerService.class);
					serviceIntent.putExtra("ACTION_AD_INSTALL_TIME_FINISHED", "y");
					serviceIntent.putExtra("iserial", intent.getStringExtra("iserial"));
					context.startService(serviceIntent);
					return true;
				}else {
					Intent i = new Intent(AdpocketManagerService.actionAdInstallTimeFinished);
					i.putExtra("iserial", intent.getStringExtra("iserial"));
					LocalBroadcastManager.getInstance(context).sendBroadcast(i);
				}
			}
		}
		return false;
	}

}

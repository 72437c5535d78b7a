/*
 * Applies developer configuration sent as a broadcast with one of three config actions. It shows
 * the received values in a toast, then switches logging, the test-server preference and the
 * locale, and can wipe stored server, device and user data. Each flag is a boolean extra that
 * defaults to false when absent, so a broadcast with no extras turns logging and the test server
 * off and sets the locale to "ko".
 */
package net.dalnebex.havana.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.b.a.a.util.LogUtil;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.device.DeviceInfoLoader;
import net.dalnebex.havanacore.server.ServerPrefs;
import net.dalnebex.havanacore.user.UserPrefs;

public class AppConfigReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intentParam) {
        String action = intentParam.getAction();
        // Any other action is ignored; the extras are read only after the action matches.
        if ("net.dalnebex.adpocket.app.config".equals(action)
                || "net.dalnebex.tinhvan.mola.app.config".equals(action)
                || "net.dalnebex.adplus.celengan.app.config".equals(action)) {

            boolean log = intentParam.getBooleanExtra("log", false);
            boolean testServer = intentParam.getBooleanExtra("testServer", false);
            boolean forceLocaleTh = intentParam.getBooleanExtra("forceLocaleTh", false);
            boolean clearData = intentParam.getBooleanExtra("clearData", false);

            // The toast lists every flag except clearData.
            Toast.makeText(
                    context,
                    context.getString(R.string.app_name) + "\n" + "Received configs\nlog = " + log + "\ntestServer = " + testServer + "\nforceLocaleTh = " + forceLocaleTh,
                    Toast.LENGTH_SHORT)
                    .show();

            // LogUtil.enabled is a static field, so this switch lasts only for the current
            // process, while the test-server choice is written to preferences.
            LogUtil.enabled = log;
            AdPreferences.setTestVersion(context, testServer);

            if ("thailand".contentEquals("thailand")) {
                // forceLocaleTh picks "th"; without it the locale is set to "ko".
                if (forceLocaleTh) {
                    AppPreferences.setLocale(context, "th");
                } else {
                    AppPreferences.setLocale(context, "ko");
                }
            } else if ("thailand".contentEquals("vietnam")) {
                if (forceLocaleTh) {
                    AppPreferences.setLocale(context, "vi");
                } else {
                    AppPreferences.setLocale(context, "ko");
                }
            } else if ("thailand".contentEquals("indonesia")) {
                if (forceLocaleTh) {
                    AppPreferences.setLocale(context, "in");
                } else {
                    AppPreferences.setLocale(context, "ko");
                }
            }

            // Data is cleared only when asked, after the settings above have been applied.
            if (clearData) {
                ServerPrefs.getInstance().clear(context);
                DeviceInfoLoader.getInstance().reset(context);
                UserPrefs.getInstance().clear(context);
            }
        }
    }
}

/*
 * On any broadcast it receives, opens the landing url saved in app preferences, if there is one,
 * and then clears it so the same url opens only once.
 */
package net.dalnebex.havana.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.b.a.a.util.LogUtil;

import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.AppPreferences;

public class KeyguardReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.logDebugText("KeyguardReceiver onReceive action = " + (intent != null ? intent.getAction() : "null"));
        String url = AppPreferences.getLatestLandingUrl(context);
        if(!TextUtils.isEmpty(url)) {
            HavanaUtils.openUrl(context, url);
            // The url is cleared after opening; an empty value means nothing is pending.
            AppPreferences.setLatestLandingUrl(context, "");
        }
    }

}

/*
 * Reads the referrer extra from the broadcast and splits a numeric referrer into a four-digit
 * referrer path and a recommender code. Both parts are stored in app and user preferences. The
 * referrer is reported to Google Analytics through AnalyticsTracker. reportReferrer is called on
 * every path, and the once-only check lives inside it.
 */
package net.dalnebex.havana.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.b.a.a.util.LogUtil;

import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.gcm.AnalyticsTracker;
import net.dalnebex.havanacore.user.UserPrefs;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("adpocket", "InstallReceiver Context: " + context);
        boolean isNumeric = true;

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            Log.d("adpocket", "InstallReceiver Extras:");
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                Log.d("adpocket", key + " -> " + value);
            }
            String referer = intent.getStringExtra("referrer");

            // A missing referrer also makes parseLong throw NumberFormatException, so null and
            // non-numeric text both take the non-numeric path.
            try {
                Long.parseLong(referer);
            } catch (NumberFormatException e) {
                LogUtil.logDebugText("InstallReceiver NumberFormatException");
                isNumeric = false;
            }
            // A numeric referrer holds the four-digit path and then the recommender code.
            if (isNumeric && referer.length() < 4) {
                isNumeric = false;
            }

            if (isNumeric) {
                // For example, "10021234" gives path "1002" and recommender code "1234"; a
                // referrer of exactly four digits gives an empty code.
                String referrerPath = referer.substring(0, 4);
                AdPreferences.setReferer(context, referrerPath);
                String recommendCd = referer.substring(4);
                LogUtil.logDebug("InstallReceiver recommendCd = " + recommendCd);
                UserPrefs.getInstance().saveReferrerPath(context, referrerPath);
                UserPrefs.getInstance().saveRecommenderCd(context, recommendCd);
                AdPreferences.setRecommendCode(context, recommendCd);
                reportReferrer(context, referer, isNumeric);
            } else {
                reportReferrer(context, referer, isNumeric);
            }
        } else {
            // Having no extras at all is reported the same way as an empty referrer, as organic.
            reportReferrer(context, "", false);
            LogUtil.logDebug("Extras are null");
        }
    }

    private void reportReferrer(Context context, String referer, boolean isNumeric) {
        // The sent flag is set after any of the three events, so later broadcasts report nothing,
        // even one that carries a numeric referrer.
        if (!AdPreferences.isRefererSentForV2(context)) {
            if (isNumeric) {
                AnalyticsTracker.getInstance().sendEvent(context, "REFERER_V2_20160311",
                        referer.substring(0, 4),
                        referer.substring(4),
                        1);
            } else {
                // TextUtils.isEmpty is also true for null, so a missing referrer counts as
                // organic; any other text is sent whole as the label.
                if (TextUtils.isEmpty(referer)) {
                    AnalyticsTracker.getInstance().sendEvent(context, "REFERER_V2_20160311",
                            "organic",
                            "none",
                            1);
                } else {
                    AnalyticsTracker.getInstance().sendEvent(context, "REFERER_V2_20160311",
                            "non-organic",
                            referer,
                            1);
                }
            }

            AdPreferences.setRefererSentForV2(context, true);
        }
    }
}

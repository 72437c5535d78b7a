/*
 * Turns each incoming GCM push into a single system notification, or into a bug report upload when
 * the push asks for one. onMessageReceived reads the message text, target url and reward fields
 * from the data bundle, logs them, and hands them to showNotification. showNotification picks the
 * tap action by the url prefix, asks getNotificationText for the visible text by push type, and
 * posts the result under one fixed id. Each create*Intent helper wraps one kind of tap target in a
 * PendingIntent.
 */
package net.dalnebex.havana.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.NotificationCompat;

import com.b.a.a.util.LogUtil;
import com.google.android.gms.gcm.GcmListenerService;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.report.BugReporter;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havana.ui.login.MainActivity2;

public class MyGcmListenerService extends GcmListenerService {


    /**
     * Called when message is received.
     *
     * @param from   SenderID of the sender.
     * @param bundle Data bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        // A missing key gives null for every field except url, so message can be null when the
        // push carries no text.
        String message = bundle.getString("message");
        // A push without a url opens the app's start screen (the last branch of showNotification).
        String url = bundle.getString("url", "");
        // type selects the text template in getNotificationText, point fills its number, and
        // reject_desc gives the reason for a refused redeem.
        String type = bundle.getString("type");
        String point = bundle.getString("point");
        // recommendee is only logged here and is not passed on to showNotification.
        String recommendee = bundle.getString("recommendee");
        String rejectDesc = bundle.getString("reject_desc");

        LogUtil.logDebugTextTagged("MyGcmListenerService", "From: " + from);
        LogUtil.logDebugTextTagged("MyGcmListenerService", "Message: " + message);
        LogUtil.logDebugTextTagged("MyGcmListenerService", "url: " + url);
        LogUtil.logDebugTextTagged("MyGcmListenerService", "type: " + type);
        LogUtil.logDebugTextTagged("MyGcmListenerService", "point: " + point);
        LogUtil.logDebugTextTagged("MyGcmListenerService", "recommendee: " + recommendee);
        LogUtil.logDebugTextTagged("MyGcmListenerService", "rejectDesc: " + rejectDesc);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }

        showNotification(message, url, type, point, rejectDesc);
    }

    private void showNotification(String message, String url, String type, String point, String quitDesc) {
        PendingIntent intent = null;
        // The prefixes are checked in order, so "http" also matches "https" urls and sends them to
        // the browser.
        if (url.startsWith("http")) {
            intent = createBrowserIntent(url);
        } else if (url.startsWith("bugreport")) {
            String lastQuery = "";
            String archivePath = "";
            BugReporter bugReporter = new BugReporter();
            try {
                // Everything after the first '=' becomes the query; for example "bugreport?q=abc"
                // gives "abc". With no '=', indexOf returns -1, so the whole url is used. This
                // branch returns before any notification is built.
                lastQuery = url.substring(url.indexOf("=") + 1);
                archivePath = bugReporter.buildReportArchive(this, lastQuery);
                bugReporter.sendBugReport(this, archivePath, lastQuery);

            } catch (Exception e) {
                // The error report gets whatever path and query were set before the failure, which
                // may still be empty strings.
                bugReporter.sendBugReportWithException(this, archivePath, lastQuery, e);
            }
            return;
        } else if (url.startsWith("market://")) {
            intent = createMarketIntent(url);
        } else if (url.startsWith("home") || url.startsWith("offerwall") || url.startsWith("store") || url.startsWith("settings") || url.startsWith("invite") || url.startsWith("targeting")) {
            // The full url, not just its prefix, reaches HomeActivity through the APP_SCHEME
            // extra.
            intent = createHomeIntent(url);
        } else {
            // default "home"
            Intent intentMain = new Intent(Intent.ACTION_MAIN);
            intentMain.setClass(this, MainActivity2.class);
            // The MAIN action, launcher category and these flags make the tap behave like a launch
            // from the app icon.
            intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
            intent = PendingIntent.getActivity(this, 0, intentMain, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String messageStr = getNotificationText(type, point, message, quitDesc);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_logo)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageStr)
                .setTicker(messageStr)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(intent);

        Notification notification = notificationBuilder.build();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id means each new push replaces the previous notification instead of adding
        // another one.
        int notiId = -4095;
        notificationManager.notify(notiId, notification);
    }

    /**
     * A known type replaces the pushed text with a localized template filled with point or the
     * reject description. Any other type, including null, keeps the pushed message. For example,
     * type "add_reward" with point "50" formats notify_add_reward with "50".
     */
    private String getNotificationText(String type, String point, String message, String quitDesc) {
        if ("recommend".equals(type)) {
            message = String.format(getString(R.string.friend_invite_noti), point);
        } else if ("complete_redeem".equals(type)) {
            message = getString(R.string.notify_complete_redeem, point);
        } else if ("reject_redeem".equals(type)) {
            // An empty or missing reason falls back to the template that takes no argument.
            if (quitDesc == null || "".equals(quitDesc)) {
                message = getString(R.string.notify_reject_redeem_2);
            } else {
                message = getString(R.string.notify_reject_redeem, quitDesc);
            }
        } else if ("add_reward".equals(type)) {
            message = getString(R.string.notify_add_reward, point);
        } else if ("deduct_reward".equals(type)) {
            message = getString(R.string.notify_deduct_reward, point);
        } else if ("reward".equals(type)) {
            message = getString(R.string.earn_compelete_noti, point);
        }

        return message;
    }

    private PendingIntent createHomeIntent(String url) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // CLEAR_TASK together with NEW_TASK drops the activities already in the app's task, so
        // HomeActivity becomes its only screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("APP_SCHEME", url);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every home notification reuse one
        // PendingIntent, and its APP_SCHEME extra is replaced with the newest url.
        return PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createMarketIntent(String url) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.addCategory(Intent.CATEGORY_DEFAULT);
        viewIntent.setData(Uri.parse(url));
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(this, 0, viewIntent, 0);
    }

    private PendingIntent createBrowserIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Passing the package name as EXTRA_APPLICATION_ID lets the browser reuse the same window
        // for repeated links from this app.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, getApplicationContext().getPackageName());
        return PendingIntent.getActivity(this, 0, intent, 0);
    }

}

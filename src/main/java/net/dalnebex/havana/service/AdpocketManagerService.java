/*
 * Runs as a sticky foreground service that fetches ad items from a server, reports user actions on
 * them with tracking or activity-log requests, and tells registered clients about changes through
 * a callback list. Local broadcasts reach ActionReceiver, which turns each action into a numbered
 * message for messageHandler on the main looper. The handler updates the item store through
 * AdItemManager and calls sendActionRequest or sendActivityLogRequest. Reply handlers delete or
 * reset items, and resetAdItemStates queues message 1, which fetches a new list through
 * requestAdItems when more than five seconds have passed and no unviewed items remain. A separate
 * handler thread polls the cpe list kept in AppPreferences and settles entries whose package is
 * running or whose time is up.
 */
package net.dalnebex.havana.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.b.a.a.util.LogUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.AdDatabase;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.receiver.AlarmReceiver;
import net.dalnebex.havana.receiver.ScreenReceiver;
import net.dalnebex.havana.remote.RemoteService;
import net.dalnebex.havana.remote.RemoteServiceCallback;
import net.dalnebex.havana.ui.login.MainActivity2;
import net.dalnebex.havana.util.AppsFlyerEvents;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.HttpRequestSender;
import net.dalnebex.havanacore.request.RequestActivityLog;
import net.dalnebex.havanacore.request.RequestDeviceStats;
import net.dalnebex.havanacore.request.RequestTracking;
import net.dalnebex.havanacore.request.ResultListener;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;
import net.dalnebex.havanacore.response.ResponseAdItemListInfo;

public class AdpocketManagerService extends Service {

    /**
     * Each action string is added to the filter in onCreate and mapped by ActionReceiver to a
     * message code. actionAdInstallTimeFinished also serves as an extra key that onStartCommand
     * checks.
     */
    public static String actionRequestAdItem = "ACTION_REQUEST_ADITEM";
    public static String actionRequestImpressAdItem = "ACTION_REQUEST_IMPRESS_ADITEM";
    public static String actionRequestSkipAdItem = "ACTION_REQUEST_SKIP_ADITEM";
    public static String actionAdClickNotification = "ACTION_AD_CLICK_NOTIFICATION";
    public static String actionRequestCancelAdItem = "ACTION_REQUEST_CANCEL_ADITEM";
    public static String actionAdVideoPlayedNotification = "ACTION_AD_VIDEOPLAYED_NOTIFICATION";
    public static String actionAdInstallNotification = "ACTION_AD_INSTALL_NOTIFICATION";
    public static String actionAdInstallTimeFinished = "ACTION_AD_INSTALL_TIME_FINISHED";

    /**
     * The three undefined-item actions are reported through sendActivityLogRequest, not the
     * tracking request. They carry only type and iserial, plus direction for clicks.
     */
    public static String actionUndefinedItemImpressNotification = "ACTION_UNDEFINED_ITEM_IMPRESS_NOTIFICATION";
    public static String actionUndefinedItemSkipNotification = "ACTION_UNDEFINED_ITEM_SKIP_NOTIFICATION";
    public static String actionUndefinedItemClickNotification = "ACTION_UNDEFINED_ITEM_CLICK_NOTIFICATION";

    /**
     * Uptime of the last fetch attempt. Starting at -10000 makes the first five-second check pass:
     * at an uptime of 0 the interval is 10000, which is above the 5000 limit.
     */
    private long lastRequestTime = -10000;

    private ScreenReceiver screenReceiver;
    private ActionReceiver actionReceiver;

    /**
     * Set true in onCreate and false at the end of onDestroy. Being static, it can be read from
     * anywhere in the process without a reference to the service.
     */
    public static boolean isRunning = false;
    private PendingIntent alarmIntent;
    /**
     * When the last entry leaves the cpe list, the cpe check cancels alarmIntent through this
     * manager. It skips that call while the field is null.
     */
    private AlarmManager alarmManager;

    /**
     * Parses the reply to the fetch request. It is created in onCreate before the receivers are
     * registered, so it exists by the time a fetch can be triggered.
     */
    private Gson gson;


    /**
     * Holds the client callbacks registered through binder. Each broadcast method below calls one
     * callback method on every entry in turn.
     */
    final RemoteCallbackList<RemoteServiceCallback> callbacks = new RemoteCallbackList<>();

    /**
     * Sends onStarted to every callback. It is reached through binder.start, which the fetch reply
     * calls after filtering a new list.
     */
    private synchronized void broadcastAdItemsLoaded() {
        // beginBroadcast and finishBroadcast must be paired. Another broadcast cannot begin until
        // finishBroadcast has run, so the four broadcast methods are synchronized: the cpe check
        // thread, the main thread and binder calls all broadcast.
        final int N = callbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {

            try {
                callbacks.getBroadcastItem(i).onStarted();

            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
                e.printStackTrace();
            }
        }

        callbacks.finishBroadcast();
    }

    /**
     * Sends onEvent with the given code and message to every callback. requestAdItems reaches it
     * through binder.notifyEvent, both for a missing user code (-10008) and for request errors.
     */
    private synchronized void broadcastRequestFailed(int code, String msg) {
        final int N = callbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {

            try {
                callbacks.getBroadcastItem(i).onEvent(code, msg);

            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
                e.printStackTrace();
            }
        }

        callbacks.finishBroadcast();
    }

    /**
     * Sends onUpdate with the given code and message to every callback. It is reached from the
     * onFailure branch of the fetch request.
     */
    private synchronized void broadcastNeedUpdate(int code, String msg) {
        final int N = callbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {

            try {
                callbacks.getBroadcastItem(i).onUpdate(code, msg);

            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
                e.printStackTrace();
            }
        }

        callbacks.finishBroadcast();
    }

    /**
     * Sends onStopped to every callback. broadcastAdItemsChanged and logAndRemoveDeletedItems call
     * it through binder.stop after items are deleted or change state.
     */
    private synchronized void broadcastAdItemsCleared() {
        final int N = callbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {

            try {
                callbacks.getBroadcastItem(i).onStopped();

            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
                e.printStackTrace();
            }
        }

        callbacks.finishBroadcast();
    }

    /**
     * Binder returned to clients. registerCallback and unregisterCallback edit the callback list.
     * start, notifyEvent, notifyUpdate and stop each relay to one broadcast method, and this
     * service calls those same stub methods directly to reach its own clients.
     */
    RemoteService.RemoteServiceStub binder = new RemoteService.RemoteServiceStub() {

        @Override
        public void unregisterCallback(RemoteServiceCallback cb) {
            callbacks.unregister(cb);
        }

        @Override
        public void registerCallback(RemoteServiceCallback cb) {
            callbacks.register(cb);
        }

        @Override
        public void start() {
            broadcastAdItemsLoaded();
        }

        @Override
        public void notifyEvent(int errorCode, String errorMsg) throws RemoteException {
            broadcastRequestFailed(errorCode, errorMsg);
        }

        @Override
        public void notifyUpdate(int errorCode, String errorMsg) throws RemoteException {
            broadcastNeedUpdate(errorCode, errorMsg);
        }

        @Override
        public void stop() {
            broadcastAdItemsCleared();
        }
    };

    /**
     * Handler on the CpeHandlerThread looper, created in startCpeThread. Cpe checks run on that
     * thread, not on the main thread, and stop once onDestroy quits its looper.
     */
    private Handler cpeHandler;

    /**
     * Runs one cpe check and reposts itself after 1000 ms while entries remain. Each run settles
     * at most one entry, so three entries that have all expired leave the list over three runs,
     * about three seconds.
     */
    Runnable cpeCheckRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.logDebugText("cpeCheckRunnable id = " + Thread.currentThread().getId());
            ArrayList<String> items = checkCpeItems();
            // An empty list ends the chain of reposts. handleAdAction starts it again when it adds
            // a new entry.
            if (items != null && items.size() > 0) cpeHandler.postDelayed(cpeCheckRunnable, 1000);
        }

        // Reads the stored cpe list, then finds the first entry that has expired or whose package
        // is running. It removes that entry, deletes the package's items and saves the list. The
        // list it returns, as left after that change, tells run whether to poll again.
        private ArrayList<String> checkCpeItems() {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            ArrayList<String> cpeList = AppPreferences.getCpeList(AdpocketManagerService.this);
            for (String item : cpeList) {
                // Fields follow the entry format written in handleAdAction: package, registered
                // millis, iserial, main cost and an optional fifth field of expire seconds.
                String[] parts = item.split("::");
                String packageName = parts[0];
                long timeMillis = Long.parseLong(parts[1]);
                String iserial = parts[2];
                String mainCost = parts[3];
                // The default timeout is 3,600,000 ms and applies when the fifth field is absent
                // or is not an integer. A field of 600 gives 600 * 1000 = 600,000 ms.
                int expiredTimeInMs = 3600 * 1000;
                if (parts.length > 4) {
                    String cpeExpireTime = parts[4];
                    try {
                        expiredTimeInMs = Integer.parseInt(cpeExpireTime) * 1000;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // Example: an entry registered at 1,000,000 with the default timeout expires once
                // the current time passes 4,600,000. An expired entry is dropped without sending
                // any request.
                if (currentTime - timeMillis > expiredTimeInMs) {
                    LogUtil.logRootInfo("CPE Timeout CPE_EXPIRED_TIME_IN_MS = 3600000, iserial = " + iserial + ", packageName = " + packageName);

                    // The break below follows the removal, so the for-each iterator is never
                    // advanced after the list changes. Advancing it would throw
                    // ConcurrentModificationException.
                    cpeList.remove(item);
                    AdItemManager.getInstance(AdpocketManagerService.this).deleteAdItemsByPackage(packageName);
                    AppPreferences.setCpeList(AdpocketManagerService.this, cpeList);
                    if (cpeList.size() <= 0) {
                        if (alarmManager != null) alarmManager.cancel(alarmIntent);
                    }
                    break;
                }

                LogUtil.logDebug("MyTimerTask   " + (currentTime - timeMillis) + "   " + packageName);
                // A running process of the package counts as completion. A complete request is
                // sent with the stored iserial and cost, the package's items are deleted, and
                // callbacks get onStopped.
                if (AppPreferences.isProcessRunning(AdpocketManagerService.this, packageName)) {
                    LogUtil.logRootInfo("[0] chk : cpe " + iserial);
                    // The false flag means the reply does not reset item states. Because the
                    // method is complete, the reply still deletes the item by iserial.
                    sendActionRequest("cpe", "complete", "main", iserial, mainCost, false);

                    cpeList.remove(item);
                    AdItemManager.getInstance(AdpocketManagerService.this).deleteAdItemsByPackage(packageName);
                    logAndRemoveDeletedItems(packageName, "cpe");
                    AppPreferences.setCpeList(AdpocketManagerService.this, cpeList);
                    if (cpeList.size() <= 0) {
                        if (alarmManager != null) alarmManager.cancel(alarmIntent);
                    }
                    break;
                }
            }
            return cpeList;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The cpe handler thread is started once, in onCreate, whether or not the service is bound.
        return binder;
    }

    /**
     * Starts the handler thread and schedules the first check. The callback returns false, so a
     * Message sent to cpeHandler falls through to Handler.handleMessage; only posted runnables do
     * work here.
     */
    private void startCpeThread() {
        HandlerThread handlerThread = new HandlerThread("CpeHandlerThread");
        handlerThread.start();
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        };
        cpeHandler = new Handler(handlerThread.getLooper(), callback);
        cpeHandler.postDelayed(cpeCheckRunnable, 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.logDebug("AdpocketManagerService onStartCommand");
        if (intent != null) {
            LogUtil.logDebug("onStartCommand  " + intent.getStringExtra("ACTION_REQUEST_MOVIE_DOWNLOAD"));
            // Only the presence of this extra matters. Its value is ignored; iserial names the item.
            if (intent.getStringExtra(actionAdInstallTimeFinished) != null) {
                // ActionReceiver dispatches directly, but this path queues message 5 on
                // messageHandler, so the deletion runs later on the main looper.
                Message message = messageHandler.obtainMessage(5);
                message.getData().putString("iserial", intent.getStringExtra("iserial"));
                messageHandler.sendMessage(message);
            }
        }

        // START_STICKY asks the system to recreate the service after its process is killed,
        // possibly with a null intent. The intent is checked above for that reason.
        return START_STICKY;
    }


    /**
     * Puts the service in the foreground under notification id 42 at minimum priority. Tapping the
     * notification opens MainActivity2 as a launcher task. onCreate calls this first.
     */
    private void startForegroundNotification() {
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.setClass(this, MainActivity2.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        String text = getString(R.string.notibar_desc);
        NotificationCompat.Builder builder = buildNotification(pendingIntent, text, false, NotificationCompat.PRIORITY_MIN);
        startForeground(42, builder.build());
    }

    /**
     * Shorthand for default priority, used by the error and cost notifications.
     */
    private NotificationCompat.Builder buildNotification(PendingIntent pendingIntent, String text, boolean cancelable) {
        return buildNotification(pendingIntent, text, cancelable, NotificationCompat.PRIORITY_DEFAULT);
    }

    /**
     * Every notification built here plays the default notification sound, uses the app name as its
     * title and the text as its ticker. cancelable sets auto-cancel on tap.
     */
    private NotificationCompat.Builder buildNotification(PendingIntent pendingIntent, String text, boolean cancelable, int priority) {
        Uri adSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_logo)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setTicker(text)
                .setAutoCancel(cancelable)
                .setSound(adSound)
                .setPriority(priority)
                .setContentIntent(pendingIntent);
    }

    /**
     * Runs its steps in order: foreground notification, Gson, the cpe thread, then the two
     * receivers. Every object that a broadcast can reach therefore exists before the receivers
     * start delivering.
     */
    @Override
    public void onCreate() {
        LogUtil.logDebug("AdpocketManagerService onCreate");
        super.onCreate();
        startForegroundNotification();
        isRunning = true;
        gson = new Gson();
        // The first cpe check runs 1000 ms later on the cpe handler thread.
        startCpeThread();

        screenReceiver = new ScreenReceiver();
        actionReceiver = new ActionReceiver();
        // Screen-off goes to ScreenReceiver through the system-wide registerReceiver. The ad
        // actions are registered only with LocalBroadcastManager, so only broadcasts sent inside
        // this process reach ActionReceiver.
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(actionAdVideoPlayedNotification);
        intentFilter.addAction(actionAdClickNotification);
        intentFilter.addAction(actionAdInstallNotification);
        intentFilter.addAction(actionAdInstallTimeFinished);
        intentFilter.addAction(actionRequestCancelAdItem);
        intentFilter.addAction(actionRequestSkipAdItem);
        intentFilter.addAction(actionRequestImpressAdItem);
        intentFilter.addAction(actionRequestAdItem);

        intentFilter.addAction(actionUndefinedItemClickNotification);
        intentFilter.addAction(actionUndefinedItemImpressNotification);
        intentFilter.addAction(actionUndefinedItemSkipNotification);

        registerReceiver(screenReceiver, screenOffFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        LogUtil.logDebug("AdpocketManagerService onDestroy");
        if (screenReceiver != null) unregisterReceiver(screenReceiver);
        if (actionReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        // Quitting the looper ends the cpe thread and drops any check still queued. Entries stay
        // in AppPreferences, and the next instance polls them after its onCreate schedules a
        // check.
        cpeHandler.getLooper().quit();
        // Asks the system to start this service again right after it is destroyed, so a fresh
        // instance runs onCreate.
        Intent restartService = new Intent(this, getClass());
        startService(restartService);
        isRunning = false;
    }

    /**
     * Fetches only when more than 5000 ms of uptime have passed since the last attempt and
     * countNotViewedAdItems returns zero. The credentials and fill flags are only logged. Example:
     * last attempt at 20,000 and now 23,000 gives an interval of 3,000, so nothing is sent.
     */
    private void requestAdItemsIfDue() {
        boolean over5Sec = SystemClock.uptimeMillis() - lastRequestTime > 5000;
        boolean hasCredentials = AppPreferences.hasCredentials(this);
        boolean needsFillAdItems = AdItemManager.getInstance(this).needsFillAdItems();

        LogUtil.logDebugWithCode(0, "requestAdItemCheck interval = "
                + (SystemClock.uptimeMillis() - lastRequestTime)
                + ", login = "
                + hasCredentials
                + ", needsFillAdItems = "
                + needsFillAdItems);

        if (over5Sec && AdItemManager.getInstance(this).countNotViewedAdItems() == 0) {
            requestAdItems();
        }
    }

    /**
     * Turns each local broadcast into a numbered message, with the extras copied into a Bundle.
     * dispatchMessage runs handleMessage at once on the receiving thread, so the work finishes
     * before onReceive returns. Only the fetch action is queued, with sendEmptyMessage.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            LogUtil.logDebugWithCode(0, "onReceive action = " + action + "  ");

            if (action.equals(AdpocketManagerService.actionAdClickNotification)) {
                Message message = new Message();
                message.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString("type", intent.getStringExtra("type"));
                bundle.putString("iserial", intent.getStringExtra("iserial"));
                bundle.putString("main_cost", intent.getStringExtra("main_cost"));
                bundle.putString("sub_cost", intent.getStringExtra("sub_cost"));
                bundle.putString("package_name", intent.getStringExtra("package_name"));
                bundle.putString("direction", intent.getStringExtra("direction"));
                bundle.putString("wait_conversion", intent.getStringExtra("wait_conversion"));
                // is_lockscreen defaults to true when the extra is missing. handleAdAction passes
                // it on as the flag that resets item states after the tracking reply.
                bundle.putBoolean("is_lockscreen", intent.getBooleanExtra("is_lockscreen", true));
                bundle.putString("partner_cd", intent.getStringExtra("partner_cd"));
                bundle.putString("tracker_id", intent.getStringExtra("tracker_id"));
                message.setData(bundle);
                messageHandler.dispatchMessage(message);

            } else if (action.equals(AdpocketManagerService.actionUndefinedItemClickNotification)) {
                Message message = new Message();
                message.what = 11;
                Bundle bundle = new Bundle();
                bundle.putString("type", intent.getStringExtra("type"));
                bundle.putString("iserial", intent.getStringExtra("iserial"));
                bundle.putString("direction", intent.getStringExtra("direction"));
                message.setData(bundle);
                messageHandler.dispatchMessage(message);
            } else if (action.equals(AdpocketManagerService.actionRequestAdItem)) {
                messageHandler.sendEmptyMessage(1);
            } else if (action.equals(AdpocketManagerService.actionAdInstallNotification)) {
                Message message = new Message();
                message.what = 3;
                Bundle bundle = new Bundle();
                bundle.putString("package_name", intent.getStringExtra("package_name"));
                message.setData(bundle);
                messageHandler.dispatchMessage(message);
            } else if (action.equals(AdpocketManagerService.actionAdVideoPlayedNotification)) {
                Message message = new Message();
                message.what = 4;
                Bundle bundle = new Bundle();
                bundle.putString("type", intent.getStringExtra("type"));
                bundle.putString("iserial", intent.getStringExtra("iserial"));
                bundle.putString("main_cost", intent.getStringExtra("main_cost"));
                bundle.putString("sub_cost", intent.getStringExtra("sub_cost"));
                bundle.putString("package_name", intent.getStringExtra("package_name"));
                bundle.putString("partner_cd", intent.getStringExtra("partner_cd"));
                bundle.putString("tracker_id", intent.getStringExtra("tracker_id"));
                message.setData(bundle);
                messageHandler.dispatchMessage(message);
            } else if (action.equals(AdpocketManagerService.actionAdInstallTimeFinished)) {
                Message message = new Message();
                message.what = 5;
                Bundle bundle = new Bundle();
                bundle.putString("iserial", intent.getStringExtra("iserial"));
                message.setData(bundle);
                messageHandler.dispatchMessage(message);
            } else if (action.equals(AdpocketManagerService.actionRequestCancelAdItem)) {
                Message message = new Message();
                message.what = 6;
                Bundle bundle = new Bundle();
                bundle.putString("type", intent.getStringExtra("type"));
                bundle.putString("iserial", intent.getStringExtra("iserial"));
                bundle.putString("main_cost", intent.getStringExtra("main_cost"));
                bundle.putString("sub_cost", intent.getStringExtra("sub_cost"));
                bundle.putString("package_name", intent.getStringExtra("package_name"));
                bundle.putBoolean("send_server", intent.getBooleanExtra("send_server", true));
                message.setData(bundle);
                messageHandler.dispatchMessage(message);
            } else if (action.equals(AdpocketManagerService.actionRequestSkipAdItem)) {
                Message message = new Message();
                message.what = 7;
                Bundle bundle = new Bundle();
                bundle.putString("type", intent.getStringExtra("type"));
                bundle.putString("iserial", intent.getStringExtra("iserial"));
                bundle.putString("main_cost", intent.getStringExtra("main_cost"));
                bundle.putString("sub_cost", intent.getStringExtra("sub_cost"));
                bundle.putString("package_name", intent.getStringExtra("package_name"));
                message.setData(bundle);
                messageHandler.dispatchMessage(message);
            } else if (action.equals(AdpocketManagerService.actionUndefinedItemSkipNotification)) {
                Message message = new Message();
                message.what = 13;
                Bundle bundle = new Bundle();
                bundle.putString("type", intent.getStringExtra("type"));
                bundle.putString("iserial", intent.getStringExtra("iserial"));
                message.setData(bundle);
                messageHandler.dispatchMessage(message);
            } else if (action.equals(AdpocketManagerService.actionRequestImpressAdItem)) {
                Message message = new Message();
                message.what = 10;
                Bundle bundle = new Bundle();
                bundle.putString("type", intent.getStringExtra("type"));
                bundle.putString("iserial", intent.getStringExtra("iserial"));
                bundle.putString("main_cost", intent.getStringExtra("main_cost"));
                bundle.putString("sub_cost", intent.getStringExtra("sub_cost"));
                bundle.putString("package_name", intent.getStringExtra("package_name"));
                message.setData(bundle);
                messageHandler.dispatchMessage(message);
            } else if (action.equals(AdpocketManagerService.actionUndefinedItemImpressNotification)) {
                Message message = new Message();
                message.what = 12;
                Bundle bundle = new Bundle();
                bundle.putString("type", intent.getStringExtra("type"));
                bundle.putString("iserial", intent.getStringExtra("iserial"));
                message.setData(bundle);
                messageHandler.dispatchMessage(message);
            }
        }
    }

    /**
     * Created along with the service object, so it binds to that thread's looper, which is the
     * main one for a service. Codes: 1 fetch check, 2 ad action, 3 install, 4 video played, 5
     * install time up, 6 cancel, 7 skip, 10 impress, 11 undefined click, 12 undefined impress, 13
     * undefined skip.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    requestAdItemsIfDue();
                    break;



                case 2:
                    if (msg == null || msg.getData() == null) break;
                    handleAdAction(msg.getData());
                    break;
                // Install of package_name. The first cpi item of that package is settled and the
                // package's remaining cpi items are deleted. Items of the package that are left
                // move to REQUEST_INSTALL_COMPLETED, and callbacks get onStopped if any row
                // changed or was deleted.
                case 3:
                    String packageName = msg.getData().getString("package_name");
                    LogUtil.logDebugWithCode(0, "package_name " + packageName);

                    ArrayList<ResponseAdItemInfo> items = AdItemManager.getInstance(AdpocketManagerService.this)
                            .getAdItemsByPackage(packageName);
                    boolean isDeleted = false;
                    if (items != null) {
                        for (ResponseAdItemInfo info : items) {
                            if (info != null && info.getType().contentEquals("cpi")) {
                                LogUtil.logErrorTagged("dbg2", "info.getType() = " + info.getType());
                                String trackerId = info.getTrackerId();
                                // Only an empty or "none" tracker id sends complete here. With any
                                // other value the item is deleted without a request. The same
                                // tracker rule appears in messages 4 and 2.
                                if (TextUtils.isEmpty(trackerId) || "none".contentEquals(trackerId))
                                    sendActionRequest(info.getType(), "complete", "main", info.getSerial(), info.getMainCost(), false);
                                AdItemManager.getInstance(AdpocketManagerService.this).deleteAdItemBySerial(info.getSerial());
                                isDeleted = true;
                                // Only the first cpi item found is handled one by one. Any others
                                // of the same package are removed by the bulk delete below.
                                break;
                            }
                        }
                        if (isDeleted) {
                            LogUtil.logInfo("cpi deleted item count = " + AdItemManager.getInstance(AdpocketManagerService.this).deleteAdItemsByPackageAndType(packageName, "cpi"));
                        }
                    }

                    int changedRows = AdItemManager.getInstance(AdpocketManagerService.this)
                            .updateStateByPackage(packageName, AdDatabase.AdState.REQUEST_INSTALL_COMPLETED);
                    if (changedRows > 0 || isDeleted) broadcastAdItemsChanged();
                    break;

                case 4:
                    if (msg == null || msg.getData() == null) break;
                    // Partner code "3" sends complete whatever the tracker id is, and keeps the
                    // item and its siblings. Any other code follows the tracker rule, then deletes
                    // the item and the package's items of the same type.
                    if ("3".equals(msg.getData().getString("partner_cd"))) {
                        sendActionRequest(msg.getData().getString("type"), "complete", "main", msg.getData().getString("iserial"), msg.getData().getString("main_cost"), false);
                    } else {
                        String trackerId = msg.getData().getString("tracker_id");
                        if (TextUtils.isEmpty(trackerId) || "none".equals(trackerId))
                            sendActionRequest(msg.getData().getString("type"), "complete", "main", msg.getData().getString("iserial"), msg.getData().getString("main_cost"), false);
                        AdItemManager.getInstance(AdpocketManagerService.this).deleteAdItemBySerial(msg.getData().getString("iserial"));
                        logAndRemoveDeletedItems(msg.getData().getString("package_name"), msg.getData().getString("type"));
                    }
                    break;
                case 5:
                    // Posted by the install-time broadcast or by onStartCommand, both with iserial.
                    String iserial = msg.getData().getString("iserial");
                    AdItemManager.getInstance(AdpocketManagerService.this).deleteAdItemBySerial(iserial);
                    break;
                case 6:
                    if (msg == null || msg.getData() == null) break;
                    // Cancel is reported in the main direction. Its reply neither deletes nor
                    // resets items, because finishRequest acts only on complete, on skip, or on a
                    // true flag.
                    sendActionRequest(msg.getData().getString("type"), "cancel", "main", msg.getData().getString("iserial"), msg.getData().getString("main_cost"), false);
                    break;
                case 7:
                    if (msg == null || msg.getData() == null) break;
                    // Skip is reported in the sub direction. After any reply, finishRequest resets
                    // item states, which queues a new fetch check.
                    sendActionRequest(msg.getData().getString("type"), "skip", "sub", msg.getData().getString("iserial"), msg.getData().getString("main_cost"), false);
                    break;
                case 10:
                    if (msg == null || msg.getData() == null) break;
                    String impressSerial = msg.getData().getString("iserial");
                    // The sending mark written below is what isImpressApiCalled reads for the next
                    // impression of this iserial. The reply handlers later set it to success, or
                    // clear it to empty on error.
                    boolean isApiCalled = AdItemManager.getInstance(AdpocketManagerService.this).isImpressApiCalled(impressSerial);

                    LogUtil.logDebug("isApiCalled = " + isApiCalled);
                    if (!isApiCalled) {
                        AdItemManager.getInstance(AdpocketManagerService.this).updateImpressApiCalled(impressSerial, "IMPRESS_API_CALLED_STATUS_SENDING");
                        sendActionRequest(msg.getData().getString("type"), "impress", "main",
                                msg.getData().getString("iserial"), msg.getData().getString("main_cost"), false);
                    }
                    break;
                case 11:
                    if (msg == null || msg.getData() == null) break;
                    handleAdClick(msg.getData());
                    break;
                case 12:
                    if (msg == null || msg.getData() == null) break;
                    String undefinedSerial = msg.getData().getString("iserial");
                    boolean isUndefinedApiCalled = AdItemManager.getInstance(AdpocketManagerService.this).isImpressApiCalled(undefinedSerial);

                    LogUtil.logDebug("isApiCalled = " + isUndefinedApiCalled);
                    if (!isUndefinedApiCalled) {
                        AdItemManager.getInstance(AdpocketManagerService.this).updateImpressApiCalled(undefinedSerial, "IMPRESS_API_CALLED_STATUS_SENDING");
                        // Undefined items report the impression as an activity log with an empty
                        // cost, using the same status marks as message 10.
                        sendActivityLogRequest(msg.getData().getString("type"), "impress", "main",
                                msg.getData().getString("iserial"), "");
                    }
                    break;
                case 13:
                    if (msg == null || msg.getData() == null) break;
                    // An undefined skip goes through the activity log, and its reply resets item
                    // states as a tracked skip does.
                    sendActivityLogRequest(msg.getData().getString("type"), "skip", "sub", msg.getData().getString("iserial"), msg.getData().getString(""));
                    break;
            }
        }
    };

    /**
     * Builds an activity-log request from the device and user fields, a UTC timestamp and a salted
     * hash of that timestamp. Without a user code nothing is sent, but click and skip still reset
     * item states so a fresh fetch is checked. Every reply outcome runs finishRequest, which
     * resets item states only for click and skip.
     */
    private void sendActivityLogRequest(final String type, final String method, final String direction, final String iserial, String mainCost) {
        RequestActivityLog activityLog = new RequestActivityLog();
        activityLog.setIp(AppPreferences.getLocalIpAddress());
        activityLog.setDeviceModel(AppPreferences.getDeviceModel());
        activityLog.setOs(AppPreferences.getOsVersion());
        activityLog.setAppVersion(AppPreferences.getVersionName(this));
        activityLog.setUserCd(AppPreferences.getUserCode(this));
        activityLog.setUdid(AppPreferences.getAdId(this));
        activityLog.setAdId(AppPreferences.getStoredAdId(this));
        activityLog.setLocale(AppPreferences.getLocale(this));

        activityLog.setType(type);
        activityLog.setMethod(method);
        activityLog.setDirection(direction);
        activityLog.setIserial(iserial);
        String timestamp = HavanaUtils.getUtcTimestamp(this);
        activityLog.setTimestamp(timestamp);
        String hash = HavanaUtils.hashWithSalt(timestamp);
        activityLog.setHash(hash);

        if (activityLog.getUserCd() == null || activityLog.getUserCd().isEmpty()) {
            LogUtil.logDebugWithCode(0, "requestUndefinedItemClickNotification errorMsg = user cd is empty, errorCode = -10008");
            LogUtil.logRootError("requestUndefinedItemClickNotification errorMsg = user cd is empty, errorCode = -10008");
            if (method.equals("click") || method.equals("skip")) resetAdItemStates();
            return;
        }
        HttpRequestSender sender = new HttpRequestSender();
        sender.setListener(new ResultListener() {
            @Override
            public void onSuccess(Object requestInfo, Object responseInfo) {
                if (method.contentEquals("impress"))
                    AdItemManager.getInstance(AdpocketManagerService.this).updateImpressApiCalled(iserial, "IMPRESS_API_CALLED_STATUS_SUCCESS");

                finishRequest();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtil.logDebugWithCode(0, "onRequestInfoFail errorMsg = " + errorMessage + ", errorCode = " + errorCode);
                if (method.contentEquals("impress")) {
                    LogUtil.logRootInfo("fail to request for impress postback to action server / errorMsg = " + errorMessage + ", errorCode = " + errorCode);
                    // Clearing the status to empty undoes the sending mark set before the request.
                    AdItemManager.getInstance(AdpocketManagerService.this).updateImpressApiCalled(iserial, "");
                }
                finishRequest();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                LogUtil.logDebugWithCode(0, "onNeedUpdate errorMsg = " + errorMessage + ", errorCode = " + errorCode);
                finishRequest();
            }

            private void finishRequest() {
                if (method.equals("click") || method.equals("skip")) resetAdItemStates();
            }
        });
        sender.setUrl(activityLog.getUrl(), false);
        sender.send(activityLog);
    }

    /**
     * Sends a tracking request for one action on one item and updates local state from the reply.
     * After any reply, complete deletes the item by iserial, and skip or a true
     * isRemoveNRequestAdItem resets item states. Impress updates its status, and a successful
     * reply schedules the cost notification. mainCost is only logged and shown, not put in the
     * request.
     */
    private void sendActionRequest(final String type, final String method, final String direction, final String iserial, final String mainCost, final boolean isRemoveNRequestAdItem) {
        String userCode = AppPreferences.getUserCode(this);
        RequestTracking requestTracking = new RequestTracking();
        requestTracking.setIp(AppPreferences.getLocalIpAddress());
        requestTracking.setDeviceModel(AppPreferences.getDeviceModel());
        requestTracking.setOs(AppPreferences.getOsVersion());
        requestTracking.setAppVersion(AppPreferences.getVersionName(this));
        requestTracking.setUserCd(userCode);
        requestTracking.setUdid(AppPreferences.getAdId(this));
        requestTracking.setAdId(AppPreferences.getStoredAdId(this));
        requestTracking.setLocale(AppPreferences.getLocale(this));

        requestTracking.setType(type);
        requestTracking.setMethod(method);
        requestTracking.setDirection(direction);
        requestTracking.setIserial(iserial);
        String timestamp = HavanaUtils.getUtcTimestamp(this);
        requestTracking.setTimestamp(timestamp);
        String hash = HavanaUtils.hashWithSalt(timestamp);
        requestTracking.setHash(hash);

        LogUtil.logError("action_server:" + type + "/" + direction + "/" + mainCost + "/" + method);

        // Without a user code, complete still deletes the item locally and skip resets item
        // states, but no request or completion event goes out. Other methods just return.
        if (requestTracking.getUserCd() == null || requestTracking.getUserCd().isEmpty()) {
            LogUtil.logDebugWithCode(0, "requestAdClickNotification errorMsg = user cd is empty, errorCode = -10008");
            LogUtil.logRootError("requestAdClickNotification errorMsg = user cd is empty, errorCode = -10008");
            if (method.equals("complete")) {
                AdItemManager.getInstance(this).deleteAdItemBySerial(iserial);
            } else if (method.equals("skip")) resetAdItemStates();
            return;
        }
        HttpRequestSender sender = new HttpRequestSender();
        sender.setListener(new ResultListener() {
            @Override
            public void onSuccess(Object requestInfo, Object responseInfo) {
                if (method.contentEquals("impress")) {
                    AdItemManager.getInstance(AdpocketManagerService.this).updateImpressApiCalled(iserial, "IMPRESS_API_CALLED_STATUS_SUCCESS");
                }

                // Example: complete in main for type cpc with a stored delay of 3 gives 3000 ms. A
                // negative result skips the notification. Other combinations get 100 ms, and
                // showCostNotification shows nothing unless the method is complete.
                int postbackDelay = getPostbackDelay(type, method, direction);
                if (postbackDelay >= 0) {
                    // Posted on messageHandler, so the notification is built on the main looper
                    // once the delay has passed.
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showCostNotification(mainCost, method);
                        }
                    }, postbackDelay);
                }

                finishRequest();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtil.logDebugWithCode(0, "onRequestInfoFail errorMsg = " + errorMessage + ", errorCode = " + errorCode);

                // On an error for complete, types cpm, cpc and content show the server's error
                // text. A sub-direction complete whose cost is neither empty nor "0" shows it too.
                // When both apply, the second notification replaces the first under id -4095.
                if (method.equals("complete")) {
                    if (type.equals("cpm") || type.equals("cpc") || type.equals("content")) {
                        String title = HavanaUtils.getErrorMessage(AdpocketManagerService.this, errorCode);
                        showNotification(title);
                    }
                    if (direction.equals("sub") && !TextUtils.isEmpty(mainCost) && !mainCost.equals("0")) {
                        String title = HavanaUtils.getErrorMessage(AdpocketManagerService.this, errorCode);
                        showNotification(title);
                    }
                }

                if (method.contentEquals("impress")) {
                    LogUtil.logRootInfo("fail to request for impress postback to action server / errorMsg = " + errorMessage + ", errorCode = " + errorCode);
                    AdItemManager.getInstance(AdpocketManagerService.this).updateImpressApiCalled(iserial, "");
                }
                finishRequest();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                LogUtil.logDebugWithCode(0, "onNeedUpdate errorMsg = " + errorMessage + ", errorCode = " + errorCode);

                finishRequest();
            }

            public void finishRequest() {
                if (method.equals("complete")) {
                    AdItemManager.getInstance(AdpocketManagerService.this).deleteAdItemBySerial(iserial);
                }

                LogUtil.logDebugTextTagged("dbg", "method[" + method + "], isRemoveNRequestAdItem[" + isRemoveNRequestAdItem + "]");

                // handleAdAction passes the is_lockscreen value as isRemoveNRequestAdItem, so a
                // true value resets item states after the reply whatever the method is.
                if (method.equals("skip") || isRemoveNRequestAdItem) {
                    resetAdItemStates();
                }

            }
        });
        sender.setUrl(requestTracking.getUrl(), false);
        sender.send(requestTracking);

        // The completion event is logged as soon as the request is sent, before any reply, so it
        // is recorded even if the server later returns an error.
        if (method.equals("complete")) {
            AppsFlyerEvents.logAdActionComplete(this, userCode, type, iserial);
        }
    }

    /**
     * Delay in ms before the cost notification. Only complete in the main direction uses the
     * per-type preferences, which are read in seconds and multiplied by 1000. Any other
     * combination, or an unknown type, gets 100 ms.
     */
    private int getPostbackDelay(String type, String method, String direction) {

        if(method.contentEquals("complete") && direction.contentEquals("main")) {
            if (type.contentEquals("content"))
                return AdPreferences.getNotiDelayContent(this) * 1000;
            else if (type.contentEquals("cpc"))
                return AdPreferences.getNotiDelayCpc(this) * 1000;
            else if (type.contentEquals("cpm"))
                return AdPreferences.getNotiDelayCpm(this) * 1000;
            else if (type.contentEquals("cpi"))
                return AdPreferences.getNotiDelayCpi(this) * 1000;
            else if (type.contentEquals("cpe"))
                return AdPreferences.getNotiDelayCpe(this) * 1000;
            else if (type.contentEquals("cpv"))
                return AdPreferences.getNotiDelayCpv(this) * 1000;
            else if (type.contentEquals("cpy"))
                return AdPreferences.getNotiDelayCpy(this) * 1000;
            else if (type.contentEquals("cpa"))
                return AdPreferences.getNotiDelayCpa(this) * 1000;
        }

        return 100;
    }

    /**
     * Error notification. The fixed id -4095 is shared with showCostNotification, so cancelling it
     * first removes whichever of the two was showing before the new one is posted.
     */
    private void showNotification(String contents) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int id = -4095;
        nm.cancel(id);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(this, MainActivity2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder builder = buildNotification(pendingIntent, contents, true);
        nm.notify(id, builder.build());
    }

    /**
     * Shown only when notifications are enabled in AdPreferences, the method is complete and the
     * cost is a positive integer. For example, a cost of "50" fills the earn text with 50, while
     * "0" or an empty cost shows nothing.
     */
    private void showCostNotification(String mainCost, String method) {
        LogUtil.logError("requestAndroidNotification cost = " + mainCost + ", method = " + method);
        if (AdPreferences.isNotification(this)) {
            if (mainCost != null && mainCost.length() > 0 && Integer.parseInt(mainCost) > 0) {
                int id = -4095;

                if (method.equals("complete")) {
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    nm.cancel(id);

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClass(this, MainActivity2.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
                    String text = String.format(getString(R.string.earn_compelete_noti), mainCost);
                    NotificationCompat.Builder builder = buildNotification(pendingIntent, text, true);
                    nm.notify(id, builder.build());
                }
            }
        }
    }

    /**
     * Fetches a new item list. lastRequestTime is set before the user code check, so even an
     * attempt that stops for a missing user code holds off the next one for 5000 ms. Errors reach
     * callbacks as onEvent and failures as onUpdate; a successful reply is parsed, filtered and
     * saved.
     */
    private void requestAdItems() {
        // set screen ratio flag
        HavanaUtils.applyScreenRatioFlag(this);
        lastRequestTime = SystemClock.uptimeMillis();
        RequestDeviceStats sendInfo = new RequestDeviceStats();
        sendInfo.setIp(AppPreferences.getLocalIpAddress());
        sendInfo.setDeviceModel(AppPreferences.getDeviceModel());
        sendInfo.setOs(AppPreferences.getOsVersion());
        sendInfo.setAppVersion(AppPreferences.getVersionName(this));
        sendInfo.setUserCd(AppPreferences.getUserCode(this));
        sendInfo.setUdid(AppPreferences.getAdId(this));
        sendInfo.setAdId(AppPreferences.getStoredAdId(this));
        sendInfo.setLocale(AppPreferences.getLocale(this));
        sendInfo.setMethod("screen");
        String timestamp = HavanaUtils.getUtcTimestamp(this);
        sendInfo.setTimestamp(timestamp);
        String hash = HavanaUtils.hashWithSalt(timestamp);
        sendInfo.setHash(hash);
        sendInfo.setCarrier(AppPreferences.getCarrierName(this));
        sendInfo.setSex(AppPreferences.getGender(this));
        sendInfo.setAge(AppPreferences.getAge(this));
        sendInfo.setRegion(AppPreferences.getRegion(this));
        sendInfo.setInterest(AppPreferences.getInterest(this));
        sendInfo.setMaritalStatus(AppPreferences.getMaritalStatus(this));
        String screenType = AppPreferences.useHighScreenResolution(this) ? "full_high" : "full_low";
        sendInfo.setLockscreenType(screenType);

        if (sendInfo.getUserCd() == null || sendInfo.getUserCd().isEmpty()) {
            LogUtil.logDebugWithCode(0, "requestGetAdItems errorMsg = user cd is empty, errorCode = -10008");
            LogUtil.logRootError("requestGetAdItems errorMsg = user cd is empty, errorCode = -10008");
            try {
                // Reaches registered clients through the stub as onEvent with code -10008.
                binder.notifyEvent(-10008, "user cd is empty");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        HttpRequestSender sender = new HttpRequestSender();
        sender.setListener(new ResultListener() {
            @Override
            public void onSuccess(Object requestInfo, Object responseInfo) {
                handleResponse(requestInfo, responseInfo);
                LogUtil.logDebugTagged("dbg", "requestGetAdItems Success");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtil.logDebugTagged("dbg", "requestGetAdItems Fail");
                try {
                    binder.notifyEvent(errorCode, errorMessage);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                try {
                    binder.notifyUpdate(errorCode, errorMessage);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            private void handleResponse(Object requestInfo, Object responseInfo) {
                ResponseAdItemListInfo responseInfoToSave = null;

                // Only a reply to a RequestDeviceStats is parsed, reading the response object's
                // toString as JSON. A parse exception is only printed and leaves the result null.
                if (requestInfo instanceof RequestDeviceStats) {
                    try {
                        responseInfoToSave = gson.fromJson(responseInfo.toString(), ResponseAdItemListInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                final ResponseAdItemListInfo listInfo = responseInfoToSave;
                // A reply that did not parse, or carries no item list, stores nothing.
                if (listInfo == null || listInfo.getAds() == null) return;

                // Handler() binds to the looper of the thread running onSuccess. The 1 ms delay
                // moves the filtering and saving to a later turn of that looper.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ArrayList<ResponseAdItemInfo> adjustedList = new ArrayList<>();
                        try {
                            // Items without a package name are kept, and items with one are kept
                            // only while that package is not installed. Example: A with no
                            // package, B installed and C not installed give [A, C].
                            for (ResponseAdItemInfo adItem : listInfo.getAds()) {
                                if (adItem.getPackageName() == null || adItem.getPackageName().isEmpty()) {
                                    adjustedList.add(adItem);
                                } else {
                                    if (!HavanaUtils.isPackageInstalled(AdpocketManagerService.this, adItem.getPackageName())) {
                                        adjustedList.add(adItem);
                                    }
                                }

                                LogUtil.logInfoTagged("response", "getTitle() = " + adItem.getTitle());
                                LogUtil.logInfoTagged("response", "getDescription() = " + adItem.getDescription());
                                LogUtil.logInfoTagged("response", "getLanding_url() = " + adItem.getLandingUrl());
                                LogUtil.logInfoTagged("response", "getContent_url() = " + adItem.getContentUrl());
                                LogUtil.logInfoTagged("response", "getContent_url_screen() = " + adItem.getContentUrlScreen());
                                LogUtil.logInfoTagged("response", "getContent_url_icon() = " + adItem.getContentUrlIcon());
                            }
                            // onStarted reaches callbacks before the filtered list is saved below,
                            // and the save runs whether or not this call throws.
                            binder.start();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        ResponseAdItemListInfo infoToSave = new ResponseAdItemListInfo();
                        infoToSave.setRetCd(listInfo.getRetCd());
                        infoToSave.setAds(adjustedList);
                        infoToSave.setConfig(listInfo.getConfig());
                        infoToSave.setRetMsg(listInfo.getRetMsg());
                        infoToSave.setDefaultAds(listInfo.getDefaultAds());

                        // The saved list holds only the filtered items. The config, default items
                        // and result fields are copied unchanged from the response.
                        AdItemManager.getInstance(AdpocketManagerService.this).saveConfig(infoToSave);
                        AdItemManager.getInstance(AdpocketManagerService.this).updateAdItems(infoToSave);
                    }
                }, 1);
            }
        });
        sender.setUrl(sendInfo.getUrl(), false);
        sender.send(sendInfo);

        // Logged as soon as the fetch is sent, whatever its outcome. It is not reached when the
        // user code is missing.
        AppsFlyerEvents.logAdLockImpression(this, AppPreferences.getUserCode(this), AppPreferences.getAdId(this));
    }

    /**
     * Reports a click on an undefined item through the activity log. A missing type or iserial
     * drops it. The reply resets item states, as for any click.
     */
    private void handleAdClick(Bundle bundle) {
        String type = bundle.getString("type");
        String iserial = bundle.getString("iserial");
        String direction = bundle.getString("direction");
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(iserial)) return;
        sendActivityLogRequest(type, "click", direction, iserial, "");
    }

    /**
     * Settles a click on an ad, and does nothing unless type, iserial, main_cost and sub_cost are
     * all non-empty. In the sub direction the sub cost is reported as complete, except for
     * checkapp. In the main direction the type chooses between an immediate complete, a confirm
     * with a local state change, or the install check.
     */
    private void handleAdAction(Bundle bundle) {
        String type = bundle.getString("type");
        String iserial = bundle.getString("iserial");
        String mainCost = bundle.getString("main_cost");
        String subCost = bundle.getString("sub_cost");
        String packageName = bundle.getString("package_name");
        String direction = bundle.getString("direction");
        String waitConversion = bundle.getString("wait_conversion");
        Boolean isLockscreen = bundle.getBoolean("is_lockscreen");
        String trackerId = bundle.getString("tracker_id");
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(iserial) || TextUtils.isEmpty(mainCost) || TextUtils.isEmpty(subCost))
            return;

        LogUtil.logError("action_server:" + type + "/" + direction + "/" + mainCost + "/" + subCost);
        if (direction.contentEquals("sub")) {
            if (type.equals("checkapp")) {
                checkInstalledPackage(type, iserial, mainCost, packageName, isLockscreen);
            } else {
                // The sub cost goes in as mainCost, so the cost notification and the error check
                // use the sub amount.
                sendActionRequest(type, "complete", direction, iserial, subCost, isLockscreen);
            }
        } else if (direction.contentEquals("main")) {
            if (type.equals("cpm") || type.equals("cpc") || type.equals("content")) {
                if (TextUtils.isEmpty(trackerId) || "none".contentEquals(trackerId)) {
                    sendActionRequest(type, "complete", direction, iserial, mainCost, isLockscreen);
                }
            } else if (type.equals("cpi")) {
                if (TextUtils.isEmpty(trackerId) || "none".contentEquals(trackerId)) {
                    // With no tracker id, a wake-up alarm to AlarmReceiver fires after
                    // wait_conversion seconds. A null or non-numeric value gives the default
                    // 1,800,000 ms, and "600" gives 600,000 ms. Using the current time as the
                    // request code keeps each pending intent separate, so a new alarm does not
                    // replace an earlier one.
                    Intent intent = new Intent(this, AlarmReceiver.class);
                    intent.putExtra("type", "cpi");
                    intent.putExtra("iserial", iserial);
                    PendingIntent sender = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), intent, 0);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    int alarmTime = 1800 * 1000;
                    try {
                        alarmTime = Integer.parseInt(waitConversion) * 1000;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + alarmTime, sender);

                    AdItemManager.getInstance(this).updateStateBySerial(iserial, AdDatabase.AdState.REQUEST_INSTALL);
                }

                // Confirm is sent for cpi whether or not a tracker id is set. The same holds for
                // cpv, cpy and cpe below.
                sendActionRequest(type, "confirm", "main", iserial, mainCost, isLockscreen);

            } else if (type.equals("cpv") || type.equals("cpy")) {
                if (TextUtils.isEmpty(trackerId) || "none".contentEquals(trackerId)) {
                    AdItemManager.getInstance(this).updateStateBySerial(iserial, AdDatabase.AdState.REQUEST_VIDEO_PLAY);
                }

                sendActionRequest(type, "confirm", "main", iserial, mainCost, isLockscreen);
            } else if (type.equals("cpe")) {
                if (TextUtils.isEmpty(trackerId) || "none".contentEquals(trackerId)) {
                    AdItemManager.getInstance(this).updateStateBySerial(iserial, AdDatabase.AdState.REQUEST_EXECUTION);

                    ResponseAdItemInfo info = AdItemManager.getInstance(this).getAdItemBySerial(iserial);
                    if (info != null) {
                        ArrayList<String> cpeList = AppPreferences.getCpeList(this);
                        for (String item : cpeList) {
                            String[] parts = item.split("::");
                            String entryPackage = parts[0];
                            if (entryPackage.contentEquals(info.getPackageName())) {
                                // One entry per package: an older entry for the same package is
                                // removed before the new one is appended. The break keeps the
                                // for-each from advancing after the change.
                                cpeList.remove(item);
                                break;
                            }
                        }

                        // entry format: package::registered time::iserial::main cost::expire seconds
                        cpeList.add(info.getPackageName() + "::" + Calendar.getInstance().getTimeInMillis() + "::" + info.getSerial() + "::" + mainCost + "::" + info.getCpeExpireTime());
                        AppPreferences.setCpeList(this, cpeList);
                        // Starts the polling chain for the new entry. The runnable reposts itself
                        // only while entries remain.
                        cpeHandler.postDelayed(cpeCheckRunnable, 1000);
                    }
                }

                sendActionRequest(type, "confirm", "main", iserial, mainCost, isLockscreen);
            } else if (type.equals("cpa")) {
                sendActionRequest(type, "confirm", "main", iserial, mainCost, isLockscreen);

            } else if (type.equals("checkapp")) {
                // checkapp in the main direction takes the same install check as in the sub
                // direction. Any other main type does nothing.
                checkInstalledPackage(type, iserial, mainCost, packageName, isLockscreen);
            }
        }
    }

    /**
     * Looks for packageName among the installed applications; the GET_UNINSTALLED_PACKAGES flag
     * also lists packages uninstalled with their data kept. Installed sends complete, otherwise
     * confirm. The item is deleted by iserial in either case, also when packageName is null and
     * nothing is sent.
     */
    private void checkInstalledPackage(String type, String iserial, String mainCost, String packageName, Boolean isLockscreen) {
        if (packageName != null) {
            boolean isInstall = false;
            PackageManager pm = getPackageManager();
            List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            Iterator<ApplicationInfo> i = apps.iterator();
            while (i.hasNext()) {
                ApplicationInfo ai = i.next();
                if (ai.packageName.equals(packageName)) {
                    isInstall = true;
                    break;
                }
            }

            if (isInstall) {
                sendActionRequest(type, "complete", "main", iserial, mainCost, isLockscreen);
            } else {
                sendActionRequest(type, "confirm", "main", iserial, mainCost, isLockscreen);
            }

        }
        AdItemManager.getInstance(this).deleteAdItemBySerial(iserial);
    }

    /**
     * Tells clients that stored items changed, by sending onStopped through binder.stop. It is
     * used after an install updates item states.
     */
    private void broadcastAdItemsChanged() {
        try {
            binder.stop();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the items of this package and type that remain, logs how many went, then notifies
     * callbacks through onStopped.
     */
    private void logAndRemoveDeletedItems(String packageName, String type) {
        LogUtil.logError(type + " deleted item count = " + AdItemManager.getInstance(this).deleteAdItemsByPackageAndType(packageName, type));
        try {
            binder.stop();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the NOT_VIEWED and then the REQUEST_INSTALL_COMPLETED items. Message 1 is queued
     * after both calls, so the due-check runs later on the handler.
     */
    private void resetAdItemStates() {
        AdItemManager.getInstance(this).deleteAdItemsByState(AdDatabase.AdState.NOT_VIEWED);
        AdItemManager.getInstance(this).deleteAdItemsByState(AdDatabase.AdState.REQUEST_INSTALL_COMPLETED);
        messageHandler.sendEmptyMessage(1);
    }

}

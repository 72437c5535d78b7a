/*
 * Fetches the device's GCM token on the IntentService worker thread, saves it locally, sends it to
 * the server and subscribes it to the topics. onHandleIntent runs these steps in order. Any
 * exception from the token fetch or the topic subscription sets the sentTokenToServer flag to
 * false. The server request reports back through a listener that sets that flag to true only on
 * success. A registrationComplete local broadcast is sent whether or not the steps succeeded.
 */
package net.dalnebex.havana.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.b.a.a.util.LogUtil;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import net.dalnebex.adpocket.R;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.device.DeviceInfoLoader;
import net.dalnebex.havanacore.request.GcmRegistrationRequest;
import net.dalnebex.havanacore.request.HttpRequestSender;
import net.dalnebex.havanacore.request.ResultListener;

/**
 * GCM token refresh 목적으로 구현되었고 gcm token을 핸드폰에 저장한 후 등록 완료를 broadcast한다.
 * 그리고 token을 server에 등록되도록 한다.
 */
public class RegistrationIntentService extends IntentService {

    // 토픽설정
    private static final String[] topics = {"global"};

    public RegistrationIntentService() {
        // The name only labels the worker thread on which onHandleIntent runs.
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // GCM token을 refresh한다.
            // Initially this call goes out to the network to retrieve the token, subsequent calls
            // are local.
            InstanceID instanceID = InstanceID.getInstance(this);
            // The sender id resource names the GCM sender allowed to push to this token. A
            // blocking call is acceptable here because onHandleIntent runs off the main thread.
            String token = instanceID.getToken(getString(R.string.google_gcm_sender_id),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            LogUtil.logInfoTagged("RegIntentService", "GCM Registration Token received");

            // The token is stored in app preferences and in the device info loader before the
            // server call, so it is kept locally even if registration fails.
            AppPreferences.setGcmRegId(this, token);
            DeviceInfoLoader.getInstance().setGcmKey(this, token);

            // GCM token을 server에 등록한다.
            sendTokenToServer(token);

            // Subscribe to topic channels
            subscribeToTopics(token);

        } catch (Exception e) {
            LogUtil.logErrorWithThrowable("Failed to complete token refresh", e);
            // If an exception happens while fetching the new token or updating our registration data
            // on the server, this ensures that we'll attempt the update at a later time.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // The broadcast is sent after the try block, so it fires on both success and failure, and
        // it carries no result of its own.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Registers the token with the server.
     *
     * @param token The new token.
     */
    private void sendTokenToServer(String token) {
        LogUtil.logDebug("onRegistered.");
        // The request pairs the new token with the advertising id stored in app preferences.
        GcmRegistrationRequest request = new GcmRegistrationRequest();
        request.setGcmRegId(token);
        request.setDeviceUdid(AppPreferences.getAdId(this));
        HttpRequestSender sender = new HttpRequestSender();
        // Only onSuccess writes the flag; onError and onFailure just log the code and leave the
        // flag as it was.
        sender.setListener(new ResultListener() {
            @Override
            public void onSuccess(Object result, Object extra) {
                LogUtil.logDebugText("onRegistered. onCommandCompleted onRequestInfoSucess");
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(RegistrationIntentService.this);
                sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.logDebug("onRegistered. onCommandCompleted onRequestInfoFail getErrorCode = " + errorCode);
            }

            @Override
            public void onFailure(int errorCode, String commandResult) {
                LogUtil.logDebug("onRegistered. onCommandCompleted onNeedUpdate getErrorCode = " + errorCode);
            }
        });
        sender.setUrl(request.getUrl(), true);
        sender.send(request);
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the topics constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeToTopics(String token) throws IOException {
        // Each topic becomes a "/topics/<name>" path, so "global" gives "/topics/global";
        // onMessageReceived sees these senders with that prefix. An IOException stops the loop and
        // reaches the catch in onHandleIntent.
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : topics) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

}

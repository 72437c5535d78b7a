/*
 * Runs app startup and sign-in: it waits for the advertising ID, checks device time settings, then
 * authenticates with the server before opening the tutorial or home screen. onCreate starts
 * waitForAdId, which re-posts itself on a Handler until the ID loader reports a result, then
 * runStartupChecks calls authenticate. authenticate sends a nonce request, and onSuccess continues
 * from the authMode field: login goes through Play attestation and a login request, while signup
 * sends a join-path request and opens the sign-up screen. A successful login only sets the
 * volatile ready flag; a Timer task created in each onResume sees it and calls goToHome. Every
 * failure clears processing and shows a dialog whose RetryListener can call authenticate again.
 */
package net.dalnebex.havana.ui.login;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.attestation.client.GoogleTokenFetcher;
import com.attestation.client.error.PlayServicesConnectException;
import com.attestation.client.error.PlayServicesUnavailableException;
import com.b.a.a.util.DialogUtil;
import com.b.a.a.util.LogUtil;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.gcm.AnalyticsTracker;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havana.ui.setting.SettingsAgreementActivity;
import net.dalnebex.havana.ui.setting.SettingsPrivacyActivity;
import net.dalnebex.havana.ui.setting.SettingsTutorialActivity;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.device.DeviceInfoLoader;
import net.dalnebex.havanacore.http.ApiClient;
import net.dalnebex.havanacore.http.ResponseListener;
import net.dalnebex.havanacore.request.model.BaseRequest;
import net.dalnebex.havanacore.request.model.auth.JoinPathRequest;
import net.dalnebex.havanacore.request.model.auth.LoginRequest;
import net.dalnebex.havanacore.request.model.auth.NonceRequest;
import net.dalnebex.havanacore.network.response.api.auth.LoginResponse;
import net.dalnebex.havanacore.response.session.NonceResponse;
import net.dalnebex.havanacore.server.ServerPrefs;
import net.dalnebex.havanacore.user.UserPrefs;

/**
 * Implements ResponseListener so that each ApiClient built by the three send methods reports back
 * to this activity's onSuccess, onNetworkError, onCategory, onParseError, onCode8888 and
 * onCode9999 callbacks.
 */
public class MainActivity2 extends BaseActivity implements ResponseListener {

    /**
     * Records which path the pending nonce response should continue with. onSuccess resets it to
     * NONE once it is used, so a nonce response that arrives without a new authenticate() call
     * only saves the nonce.
     */
    private enum AuthMode { NONE, LOGIN, SIGNUP }

    /**
     * Delay between ad ID checks. With the limit below, about 100 × 100 ms, roughly 10 seconds,
     * passes before the settings error dialog appears.
     */
    private int retryDelayMs = 100;
    private int maxSettingRetries = 100;
    /**
     * Counts scheduled ad ID checks. It is never reset, so the limit covers the whole life of this
     * activity.
     */
    private int settingRetryCount = 0;

    /**
     * Set when a nonce request chain starts and cleared on every failure path and on completion.
     * While it is set, authenticate() only shows the already-processing message.
     */
    private boolean processing = false;
    /**
     * Written in onSuccess and read on the Timer thread by the poll task; volatile makes the write
     * visible to that thread.
     */
    private volatile boolean ready = false;
    private AuthMode authMode = AuthMode.NONE;

    /**
     * Both are created again in every onResume, because a cancelled java.util.Timer cannot
     * schedule again and a TimerTask cannot be scheduled twice.
     */
    private TimerTask pollTask;
    private Timer pollTimer;

    private ProgressBar loadingSpinner;
    /**
     * Loaded once in onCreate and used as the title of every retry dialog.
     */
    private String dialogTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.logDebugText(getClass().getSimpleName() + " onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        dialogTitle = getString(R.string.main_failed_to_login_dialog_title);
        loadingSpinner = (ProgressBar) findViewById(R.id.loading_spinner);
        // Tints the indeterminate spinner drawable with the given ARGB color in MULTIPLY mode. The
        // spinner stays visible until a failure path hides it or the screen is left.
        loadingSpinner.getIndeterminateDrawable().setColorFilter(0x80FFFFFF, PorterDuff.Mode.MULTIPLY);
        loadingSpinner.setVisibility(View.VISIBLE);

        // The GCM sender ID is set on the tracker instance before startTracking is called for the
        // application.
        com.appsflyer.AppsFlyerLib.getInstance().setGCMProjectNumber(getString(R.string.google_gcm_sender_id));
        com.appsflyer.AppsFlyerLib.getInstance().startTracking(getApplication(), getString(R.string.appsflyer_dev_key));

        // Only this call starts the startup chain. Authentication begins later, once the ad ID
        // check passes and runStartupChecks runs.
        waitForAdId();
    }

    // Polls until the login has succeeded, then opens the next screen.
    private void createPollTask() {
        // Runs on the Timer thread every 100 ms. The timer is cancelled before goToHome() is posted
        // to the UI thread, so the screen is left only once.
        pollTask = new TimerTask() {
            @Override
            public void run() {
                // ready becomes true only in the successful LoginRequest branch of onSuccess.
                if (ready) {
                    if (pollTimer != null) {
                        pollTimer.cancel();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            goToHome();
                        }
                    });
                }
            }
        };
    }

    @Override
    protected void onResume() {
        LogUtil.logDebugText(getClass().getSimpleName() + " onResume");
        super.onResume();
        AppEventsLogger.activateApp(this);
        // The first check runs 100 ms after resume and then every 100 ms. If login finished while
        // the activity was paused, ready is still true, so the first tick after resume navigates.
        createPollTask();
        pollTimer = new Timer();
        pollTimer.schedule(pollTask, 100, 100);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocused) {
        LogUtil.logDebugText(getClass().getSimpleName() + " onWindowFocusChanged = " + hasFocused);
        super.onWindowFocusChanged(hasFocused);
    }

    @Override
    protected void onPause() {
        LogUtil.logDebugText(getClass().getSimpleName() + " onPause");
        super.onPause();
        // Stops polling while the activity is not in the foreground, so goToHome is not posted
        // from the background. ready is left as it is for the next onResume.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }

    @Override
    protected void onStop() {
        LogUtil.logDebugText(getClass().getSimpleName() + " onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.logDebugText(getClass().getSimpleName() + " onDestroy");
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logDebugText(getClass().getSimpleName() + " onActivityResult : requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 is the one used by startSignUp. Any other request code, or a result
        // other than RESULT_OK, closes this screen.
        if (requestCode == 200) {
            if(resultCode == RESULT_OK) {
                // An OK result goes home only when the returned intent's action is "LOGINED". Any
                // other action offers a retry of the whole authentication.
                if(data.getAction().equals("LOGINED")) {
                    goToHome();
                } else {
                    DialogUtil.showConfirmDialog(
                            this, dialogTitle, getString(R.string.main_failed_to_login_please_try_again),
                            "Retry", "Ok", new RetryListener());
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onNetworkError(BaseRequest request, int httpResponseCode, String httpResponseText, String errorType, String errorDetail) {
        LogUtil.logError(getClass().getSimpleName() + " onRequestError : apiId=" + request.getCode() + ", requestId=" + request.getTimestamp() +
                ", httpResponseCode=" + httpResponseCode + ", httpResonseText=" + httpResponseText + ", errorMessage=" + errorDetail);
        LogUtil.logRootError("[" + request.getTimestamp() + "] err : " + errorType + " / " + errorDetail);
        super.onNetworkError(request, httpResponseCode, httpResponseText, errorType, errorDetail);
        // processing is cleared so the retry dialog's authenticate() call can start a new chain
        // instead of hitting the already-processing message.
        processing = false;
        loadingSpinner.setVisibility(View.GONE);
        DialogUtil.showConfirmDialog(this, dialogTitle, getString(R.string.network_error), "Retry", "Ok", new RetryListener());
    }

    @Override
    public void onCategory(BaseRequest request, int httpResponseCode, String httpResponseText, String category) {
        LogUtil.logError(getClass().getSimpleName() + " onRequestResultError : apiId=" + request.getCode() + ", requestId=" + request.getTimestamp() +
                ", httpResponseCode=" + httpResponseCode + ", httpResonseText=" + httpResponseText + ", errorMessage=" + category);
        LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + httpResponseCode);
        super.onCategory(request, httpResponseCode, httpResponseText, category);
        // A categorized error from the server is shown with a generic error text, not with the
        // category string. The same retry dialog is used.
        processing = false;
        loadingSpinner.setVisibility(View.GONE);
        DialogUtil.showConfirmDialog(
                this, dialogTitle, getString(R.string.lock_activity_default_error_popup),
                "Retry", "Ok", new RetryListener());
    }

    @Override
    public void onSuccess(BaseRequest request, int httpResponseCode, String httpResponseText, long responseTime) {
        LogUtil.logDebugText(getClass().getSimpleName() + " onRequestResultSuccess : apiId=" + request.getCode() + ", requestId=" + request.getTimestamp() +
                ", httpResponseCode=" + httpResponseCode + ", httpResonseText=" + httpResponseText);
        // Dispatches on the concrete request type. Each type comes from one send method here:
        // NonceRequest from sendSessionRequest, JoinPathRequest from sendJoinPathRequest,
        // LoginRequest from sendLoginRequest.
        if (request instanceof NonceRequest) {
            try {
                NonceResponse response = new Gson().fromJson(httpResponseText, NonceResponse.class);
                LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + httpResponseCode + " / " + response.getResultCode());
                // A result code of 0 is the only value treated as success, here and in the other
                // two branches.
                if (response.getResultCode() == 0) {
                    // saveNonce must run first, because the LOGIN branch reads the nonce back from
                    // UserPrefs and sendJoinPathRequest does the same.
                    UserPrefs.getInstance().saveNonce(this, response.getNonce());
                    // Login path: processing stays true through attestation and the login request,
                    // because only the login response or an error clears it.
                    if (authMode == AuthMode.LOGIN) {
                        authMode = AuthMode.NONE;
                        requestAttestation(UserPrefs.getInstance().getUserInfo().getNonce());
                    } else if (authMode == AuthMode.SIGNUP) {
                        // Signup path: the hashed ad ID becomes the udid of the join-path request,
                        // and the nonce saved above becomes its body.
                        processing = true;
                        authMode = AuthMode.NONE;
                        sendJoinPathRequest(DeviceInfoLoader.getInstance().getInfo().getHashedAdId());
                    }
                } else {
                    // A non-zero result shows the server's own result message rather than a local
                    // string.
                    dismissProgressDialog();
                    processing = false;
                    loadingSpinner.setVisibility(View.GONE);
                    DialogUtil.showConfirmDialog(this, dialogTitle, response.getResultMessage(),
                            "Retry", "Ok", new RetryListener());
                }
            } catch (JsonSyntaxException e) {
                LogUtil.logErrorWithThrowable(getClass().getSimpleName() + " JsonSyntaxException", e);
                LogUtil.logRootError("[" + request.getTimestamp() + "] err : JsonSyntaxException / " + e.getMessage());
                dismissProgressDialog();
                processing = false;
                loadingSpinner.setVisibility(View.GONE);
                DialogUtil.showConfirmDialog(this, dialogTitle, getString(R.string.response_json_error), "Retry", "Ok", new RetryListener());
            }
        } else if (request instanceof JoinPathRequest) {
            try {
                // The join-path response is parsed with the same model as a login response.
                LoginResponse response = new Gson().fromJson(httpResponseText, LoginResponse.class);
                LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + httpResponseCode + " / " + response.getResultCode());
                // Both result codes lead to the sign-up screen. Only code 0 stores the returned
                // user code, email, join path, name and status in UserPrefs first.
                if (response.getResultCode() == 0) {
                    UserPrefs.getInstance().saveUserCd(this, response.getUserCd());
                    UserPrefs.getInstance().saveEmail(this, response.getEmail());
                    UserPrefs.getInstance().saveJoinPath(this, response.getJoinPath());
                    UserPrefs.getInstance().saveName(this, response.getName());
                    UserPrefs.getInstance().saveStatus(this, response.getStatus());
                    dismissProgressDialog();
                    processing = false;
                    loadingSpinner.setVisibility(View.GONE);
                    startSignUp();
                } else {
                    dismissProgressDialog();
                    processing = false;
                    loadingSpinner.setVisibility(View.GONE);
                    startSignUp();
                }
            } catch (JsonSyntaxException e) {
                LogUtil.logErrorWithThrowable(getClass().getSimpleName() + " JsonSyntaxException", e);
                LogUtil.logRootError("[" + request.getTimestamp() + "] err : JsonSyntaxException / " + e.getMessage());
                dismissProgressDialog();
                processing = false;
                loadingSpinner.setVisibility(View.GONE);
                DialogUtil.showConfirmDialog(this, dialogTitle, getString(R.string.response_json_error), "Retry", "Ok", new RetryListener());
            }
        } else if (request instanceof LoginRequest) {
            String path = request.getPath();
            // The response time is reported for this path before parsing, so it is sent even when
            // the body is not valid JSON.
            AnalyticsTracker.getInstance().sendEvent(this, "ApiResponseTime", "action_response_time_in_ms", path, responseTime);
            try {
                LoginResponse response = new Gson().fromJson(httpResponseText, LoginResponse.class);
                LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + httpResponseCode + " / " + response.getResultCode());
                if (response.getResultCode() == 0) {
                    // The join path, user code and name go to both AppPreferences and UserPrefs.
                    // The stored password is the one sent in the request, not a value
                    // from the response.
                    AppPreferences.setJoinPath(this, response.getJoinPath());
                    AppPreferences.setUserCode(this, response.getUserCd());
                    AppPreferences.setName(this, response.getName());
                    UserPrefs.getInstance().saveUserCd(this, response.getUserCd());
                    UserPrefs.getInstance().saveEmail(this, response.getEmail());
                    UserPrefs.getInstance().savePassword(this, ((LoginRequest) request).getPw());
                    UserPrefs.getInstance().saveJoinPath(this, response.getJoinPath());
                    UserPrefs.getInstance().saveName(this, response.getName());
                    UserPrefs.getInstance().saveStatus(this, response.getStatus());
                    dismissProgressDialog();
                    processing = false;
                    // Navigation is not started here. The poll task runs goToHome on its next
                    // tick, and only while the activity is resumed.
                    ready = true;
                } else {
                    dismissProgressDialog();
                    processing = false;
                    loadingSpinner.setVisibility(View.GONE);
                    // The stored user info is cleared before the retry dialog. authenticate()
                    // picks login or signup from the email and password stored in UserPrefs.
                    UserPrefs.getInstance().clearUserInfo(this);
                    DialogUtil.showConfirmDialog(this, dialogTitle, response.getResultMessage(),
                            "Retry", "Ok", new RetryListener());
                }
            } catch (JsonSyntaxException e) {
                LogUtil.logErrorWithThrowable(getClass().getSimpleName() + " JsonSyntaxException", e);
                LogUtil.logRootError("[" + request.getTimestamp() + "] err : JsonSyntaxException / " + e.getMessage());
                dismissProgressDialog();
                processing = false;
                loadingSpinner.setVisibility(View.GONE);
                DialogUtil.showConfirmDialog(this, dialogTitle, getString(R.string.response_json_error), "Retry", "Ok", new RetryListener());
            }
        }
    }

    @Override
    public void onParseError(BaseRequest request, int httpResponseCode, String httpResponseText) {
        LogUtil.logDebugText(getClass().getSimpleName() + " onRequestResultFailure : apiId=" + request.getCode() + ", requestId=" + request.getTimestamp() +
                ", httpResponseCode=" + httpResponseCode + ", httpResonseText=" + httpResponseText);
        LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + httpResponseCode);
        super.onParseError(request, httpResponseCode, httpResponseText);
        // Like the other error callbacks, this one clears processing and hides the spinner before
        // offering a retry.
        processing = false;
        loadingSpinner.setVisibility(View.GONE);
        DialogUtil.showConfirmDialog(this, dialogTitle, getString(R.string.response_json_error), "Retry", "Ok", new RetryListener());
    }

    @Override
    public void onCode8888(BaseRequest request, int httpResponseCode, String httpResponseText) {
        LogUtil.logDebugText(getClass().getSimpleName() + " onRequestResultServerUpdate : apiId=" + request.getCode() + ", requestId=" + request.getTimestamp() +
                ", httpResponseCode=" + httpResponseCode + ", httpResonseText=" + httpResponseText);
        LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + httpResponseCode + " / -8888");
        super.onCode8888(request, httpResponseCode, httpResponseText);
        processing = false;
        loadingSpinner.setVisibility(View.GONE);
        // The raw response text goes to HavanaUtils.showErrorDialog. No RetryListener is attached
        // here, so this screen offers no retry.
        HavanaUtils.showErrorDialog(this, httpResponseText);
    }

    @Override
    public void onCode9999(BaseRequest request, int httpResponseCode, String httpResponseText) {
        LogUtil.logDebugText(getClass().getSimpleName() + " onRequestResultClientUpdate : apiId=" + request.getCode() + ", requestId=" + request.getTimestamp() +
                ", httpResponseCode=" + httpResponseCode + ", httpResonseText=" + httpResponseText);
        LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + httpResponseCode + " / -9999");
        super.onCode9999(request, httpResponseCode, httpResponseText);
        processing = false;
        loadingSpinner.setVisibility(View.GONE);
        // A force-update dialog is shown with no retry. Nothing here clears authMode, but
        // processing is cleared.
        HavanaUtils.showForceUpdateDialog(this, false);
    }

    /**
     * Shared by every retry dialog. onCancel restarts authentication from the nonce request;
     * onConfirm and onNeutral close this screen.
     */
    private class RetryListener implements DialogUtil.DialogCallback {
        @Override public void onConfirm() { finish(); }
        @Override public void onCancel() { authenticate(); }
        @Override public void onNeutral() { finish(); }
    }

    // Retries until the advertising id has been loaded or the retry limit is reached.
    private void waitForAdId() {
        // The limit is checked before any new attempt is scheduled. Counts 0 to 99 each post one
        // check, so the call that finds the count at 100 shows the settings error instead.
        if (settingRetryCount >= maxSettingRetries) {
            String errMsg = "fail to load setting : " + retryDelayMs + " / " + maxSettingRetries;
            LogUtil.logError(MainActivity2.class.getSimpleName() + " " + errMsg);
            LogUtil.logRootError(errMsg);
            loadingSpinner.setVisibility(View.GONE);
            // Only the neutral button acts: it finishes the activity and kills the process. The
            // other two callbacks do nothing.
            DialogUtil.showCallbackDialog(this, getString(R.string.load_setting_error), new DialogUtil.DialogCallback() {
                @Override public void onConfirm() {}
                @Override public void onCancel() {}
                @Override public void onNeutral() {
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        } else {
            // The Handler uses the looper of the calling thread. onCreate and the re-posted runs
            // are on the main thread, so the view changes in the runnable happen on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean passed = false;
                    // While this flag is false, none of the loader's results are read and the wait
                    // goes on. Once it is true, an error, limited ad tracking or a valid ID
                    // decides the outcome.
                    if (DeviceInfoLoader.getInstance().getInfo().isAdIdFetchFailed()) {
                        if (DeviceInfoLoader.getInstance().getInfo().getAdIdError() != null) {
                            LogUtil.logErrorWithThrowable(MainActivity2.class.getSimpleName() + " adid exception", DeviceInfoLoader.getInstance().getInfo().getAdIdError());
                            LogUtil.logRootErrorWithThrowable("adid exception", DeviceInfoLoader.getInstance().getInfo().getAdIdError());
                            loadingSpinner.setVisibility(View.GONE);
                            DialogUtil.showCallbackDialog(MainActivity2.this, getString(R.string.play_services_error_fmt), new DialogUtil.DialogCallback() {
                                @Override public void onConfirm() {}
                                @Override public void onCancel() {}
                                @Override public void onNeutral() {
                                    finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            });
                            // Returning here skips the retry call below, so no further checks are
                            // posted after an error dialog.
                            return;
                        } else if (DeviceInfoLoader.getInstance().getInfo().isAdTrackingLimited()) {
                            LogUtil.logError(MainActivity2.class.getSimpleName() + " adid tracking disabled");
                            LogUtil.logRootError("adid tracking disabled");
                            loadingSpinner.setVisibility(View.GONE);
                            DialogUtil.showCallbackDialog(MainActivity2.this, getString(R.string.google_adid_not_exist_text), new DialogUtil.DialogCallback() {
                                @Override public void onConfirm() {}
                                @Override public void onCancel() {}
                                @Override public void onNeutral() {
                                    finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            });
                            return;
                        } else {
                            LogUtil.logDebugText(MainActivity2.class.getSimpleName() + " adid tracking enabled : " + DeviceInfoLoader.getInstance().getInfo().getAdId());
                            LogUtil.logRootDebug("adid tracking enabled : " + DeviceInfoLoader.getInstance().getInfo().getAdId());
                            passed = true;
                            // The ad ID is stored in AppPreferences before runStartupChecks runs.
                            AppPreferences.storeAdId(MainActivity2.this, DeviceInfoLoader.getInstance().getInfo().getAdId());
                        }
                    } else {
                        LogUtil.logDebugText(MainActivity2.class.getSimpleName() + " not yet get ad id");
                    }
                    if (passed) {
                        runStartupChecks();
                    } else {
                        waitForAdId();
                    }
                }
            }, retryDelayMs);
            // The count rises when a check is posted, not when it runs, so it counts scheduled
            // attempts.
            settingRetryCount++;
        }
    }

    private void runStartupChecks() {
        // Both automatic time and automatic time zone must be on. If either is off, only the exit
        // dialog is shown and authentication never starts.
        if (!DeviceInfoLoader.getInstance().getInfo().isAutoTimeEnabled() || !DeviceInfoLoader.getInstance().getInfo().isAutoTimeZoneEnabled()) {
            loadingSpinner.setVisibility(View.GONE);
            DialogUtil.showCallbackDialog(this, getString(R.string.time_set_error), new DialogUtil.DialogCallback() {
                @Override public void onConfirm() {}
                @Override public void onCancel() {}
                @Override public void onNeutral() {
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        } else {
            // Both downloads run in the background at the same time as authentication. A failure
            // there is only logged and does not stop sign-in.
            fetchAgreement();
            fetchPrivacy();
            if (AdPreferences.getReferer(this).contentEquals("3003")) {
                new com.buzzcity.apptracking.a_2(this, getString(R.string.buzzcity_app_id));
            }
            // The referer event is sent once; the flag is set right after sending, so later
            // launches skip it. An empty or null referer is sent as "organic", and an empty
            // recommend code as "none".
            if (!AdPreferences.isRefererSent(this)) {
                String referer = AdPreferences.getReferer(this);
                if (referer == null || referer.length() == 0) {
                    referer = "organic";
                }
                String recommendation = AdPreferences.getRecommendCode(this);
                if (recommendation == null || recommendation.length() == 0) {
                    recommendation = "none";
                }
                AnalyticsTracker.getInstance().sendEvent(this, "REFERER", referer, recommendation, 1);
                AdPreferences.setRefererSent(this, true);
            }
            if (AdPreferences.isTestVersion(this)) {
                Toast toast = Toast.makeText(this, "connected to test server", Toast.LENGTH_SHORT);
                // The toast sits 30 px below the top edge.
                toast.setGravity(Gravity.TOP, 0, 30);
                toast.show();
            }
            // The video-play-running flag is reset to false on every passed startup check.
            AdPreferences.setAdVideoPlayActivityRunning(this, false);
            // The cancel of the notification below runs right after authenticate(), without
            // waiting for its network response.
            authenticate();
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(-4095);
        }
    }

    /**
     * An empty stored email or password means signup mode, otherwise login mode. Both send the
     * same nonce request; only authMode decides what onSuccess does next. The spinner is shown
     * even when a request is already running.
     */
    private void authenticate() {
        loadingSpinner.setVisibility(View.VISIBLE);
        String id = UserPrefs.getInstance().getUserInfo().getEmail();
        String password = UserPrefs.getInstance().getUserInfo().getPassword();
        if ((id.length() <= 0) || (password.length() <= 0)) {
            if (processing) {
                DialogUtil.showMessage(this, getString(R.string.already_processing));
            } else {
                processing = true;
                authMode = AuthMode.SIGNUP;
                sendSessionRequest(DeviceInfoLoader.getInstance().getInfo().getHashedAdId());
            }
        } else {
            if (processing) {
                DialogUtil.showMessage(this, getString(R.string.already_processing));
            } else {
                processing = true;
                authMode = AuthMode.LOGIN;
                sendSessionRequest(DeviceInfoLoader.getInstance().getInfo().getHashedAdId());
            }
        }
    }

    /**
     * Downloads the terms page as text. readLine strips line breaks and the lines are appended
     * without a separator, so "a\nb" is stored as "ab". On success the text goes to ServerPrefs
     * and to SettingsAgreementActivity. On any exception nothing is stored and only an error is
     * logged.
     */
    private void fetchAgreement() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                StringBuffer contents = new StringBuffer();
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(AppPreferences.getTermsUrl()).openConnection();
                    con.setRequestMethod("GET");
                    InputStream in = con.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        contents.append(line);
                    }
                    ServerPrefs.getInstance().saveAgreementContent(MainActivity2.this, contents.toString());
                    SettingsAgreementActivity.setHtmlContent(contents.toString());
                    LogUtil.logDebugText(MainActivity2.class.getSimpleName() + " success to load agreement content");
                } catch (Exception e) {
                    LogUtil.logError(MainActivity2.class.getSimpleName() + " fail to load agreement content : " + e.toString());
                }
                return null;
            }
        }.execute();
    }

    /**
     * Same download as fetchAgreement, but for the privacy URL. The result is saved with
     * savePrivacyContent and given to SettingsPrivacyActivity.
     */
    private void fetchPrivacy() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                StringBuffer contents = new StringBuffer();
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(AppPreferences.getPrivacyUrl()).openConnection();
                    con.setRequestMethod("GET");
                    InputStream in = con.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        contents.append(line);
                    }
                    ServerPrefs.getInstance().savePrivacyContent(MainActivity2.this, contents.toString());
                    SettingsPrivacyActivity.setHtmlData(contents.toString());
                    LogUtil.logDebugText(MainActivity2.class.getSimpleName() + " success to load privacy content");
                } catch (Exception e) {
                    LogUtil.logError(MainActivity2.class.getSimpleName() + " fail to load privacy content : " + e.toString());
                }
                return null;
            }
        }.execute();
    }

    public void sendSessionRequest(String deviceId) {
        NonceRequest request = new NonceRequest();
        request.setHttpMethod("POST");
        request.setUdid(deviceId);
        request.setAppVersionCode(DeviceInfoLoader.getInstance().getInfo().getVersionCode());
        request.setAppVersionName(DeviceInfoLoader.getInstance().getInfo().getVersionName());
        // The type is the current Unix time in whole seconds as a decimal string. For example,
        // 1234567890123 ms becomes "1234567890".
        request.setType("" + (int) (System.currentTimeMillis() / 1000));
        // The hash is taken from getTimestamp() and getType(), so it is computed after the
        // setters above.
        request.setHash(HavanaUtils.sha256Hex(request.getTimestamp() + request.getType()));
        // The nonce request body is this fixed literal. The nonce itself comes back in the
        // response and is saved in onSuccess.
        request.setBody("12345");

        // A new ApiClient is built for each request. Its URL is secureApiUrl followed by the
        // request's own path, and this activity receives its callbacks.
        ApiClient client = new ApiClient();
        client.setListener(this);
        client.setUrl(AppPreferences.secureApiUrl + request.getPath());
        client.setLogEnabled(true);
        client.send(request);

        LogUtil.logRootInfo("[" + request.getTimestamp() + "] req : api " + request.getCode());
    }

    public void sendJoinPathRequest(String deviceId) {
        JoinPathRequest request = new JoinPathRequest();
        request.setHttpMethod("POST");
        request.setUdid(deviceId);
        request.setAppVersionCode(DeviceInfoLoader.getInstance().getInfo().getVersionCode());
        request.setAppVersionName(DeviceInfoLoader.getInstance().getInfo().getVersionName());
        request.setType("" + (int) (System.currentTimeMillis() / 1000));
        request.setHash(HavanaUtils.sha256Hex(request.getTimestamp() + request.getType()));
        // The body is the nonce that onSuccess saved from the preceding nonce response, so this
        // must only be sent after that save.
        request.setBody(UserPrefs.getInstance().getUserInfo().getNonce());

        ApiClient client = new ApiClient();
        client.setListener(this);
        client.setUrl(AppPreferences.secureApiUrl + request.getPath());
        client.setLogEnabled(true);
        client.send(request);

        LogUtil.logRootInfo("[" + request.getTimestamp() + "] req : api " + request.getCode());
    }

    /**
     * The login request carries the account fields given as arguments plus device, SIM, app and
     * push identifiers from DeviceInfoLoader. The nonce goes in the body and the attestation
     * result goes in the jws field.
     */
    public void sendLoginRequest(String userId, String password, String userName, String joinPath,
                                  String token, String nonce, String googlePlayJws) {
        LoginRequest request = new LoginRequest();
        request.setHttpMethod("POST");
        request.setPlatformCd("2");
        request.setId(userId);
        request.setPw(password);
        request.setName(userName);
        request.setJoinPath(joinPath);
        request.setDeviceModel(DeviceInfoLoader.getInstance().getInfo().getModel());
        request.setOsVersion(DeviceInfoLoader.getInstance().getInfo().getOsVersion());
        request.setManufacturer(DeviceInfoLoader.getInstance().getInfo().getManufacturer());
        request.setFingerprint(DeviceInfoLoader.getInstance().getInfo().getFingerprint());
        request.setSerial(DeviceInfoLoader.getInstance().getInfo().getSerial());
        request.setAndroidId(DeviceInfoLoader.getInstance().getInfo().getAndroidId());
        request.setImei(DeviceInfoLoader.getInstance().getInfo().getDeviceId());
        request.setImsi(DeviceInfoLoader.getInstance().getInfo().getSubscriberId());
        request.setMcc(DeviceInfoLoader.getInstance().getInfo().getSimMcc());
        request.setMnc(DeviceInfoLoader.getInstance().getInfo().getSimMnc());
        request.setMsisdn(DeviceInfoLoader.getInstance().getInfo().getLine1Number());
        request.setAppVersionName(DeviceInfoLoader.getInstance().getInfo().getVersionName());
        request.setAppVersionCode(DeviceInfoLoader.getInstance().getInfo().getVersionCode());
        request.setGuid(DeviceInfoLoader.getInstance().getInfo().getGuid());
        request.setInstanceId(DeviceInfoLoader.getInstance().getInfo().getInstanceId());
        // The limited-tracking boolean is sent as the string "true" or "false".
        request.setUseLimitAdIdTracking("" + DeviceInfoLoader.getInstance().getInfo().isAdTrackingLimited());
        request.setAdid(DeviceInfoLoader.getInstance().getInfo().getAdId());
        // The udid is the hashed ad ID, the same value the nonce and join-path requests use, while
        // setAdid above sends the raw ID.
        request.setUdid(DeviceInfoLoader.getInstance().getInfo().getHashedAdId());
        request.setGcmKey(DeviceInfoLoader.getInstance().getInfo().getGcmKey());
        request.setFcmKey(DeviceInfoLoader.getInstance().getInfo().getFcmKey());
        request.setCountry(DeviceInfoLoader.getInstance().getInfo().getCountry());
        request.setLanguage(DeviceInfoLoader.getInstance().getInfo().getLanguage());
        request.setToken(token);
        request.setBody(nonce);
        request.setJws(googlePlayJws);
        // The type and hash are set last, as in the other send methods, so the hash covers the
        // final timestamp and type.
        request.setType("" + (int) (System.currentTimeMillis() / 1000));
        request.setHash(HavanaUtils.sha256Hex(request.getTimestamp() + request.getType()));

        ApiClient client = new ApiClient();
        client.setListener(this);
        client.setUrl(AppPreferences.secureApiUrl + request.getPath());
        client.setLogEnabled(true);
        client.send(request);

        LogUtil.logRootInfo("[" + request.getTimestamp() + "] req : api " + request.getCode());
    }

    // google play attestation

    private void requestAttestation(String nonce) {
        new AsyncTask<String, Integer, String>() {
            private String encodedNonce = "";
            private String errMsg = "";

            @Override
            protected String doInBackground(String... params) {
                // The nonce is stored as Base64 text. Its decoded bytes go to the attestation
                // fetcher, while the original text is kept for the login body.
                encodedNonce = params[0];
                String jws = "";
                try {
                    byte[] decoded = Base64.decode(encodedNonce, Base64.DEFAULT);
                    GoogleTokenFetcher fetcher = new GoogleTokenFetcher();
                    // If either Play services exception is thrown, jws stays the empty string and
                    // onPostExecute still sends the login request with it.
                    jws = fetcher.fetchToken(getApplicationContext(), decoded);
                } catch (PlayServicesUnavailableException e) {
                    LogUtil.logErrorWithThrowable(getClass().getSimpleName() + " google play services not available on the device or is out of date", e);
                    LogUtil.logRootErrorWithThrowable("google play services not available on the device or is out of date", e);
                    errMsg = getString(R.string.main_failed_to_generate_jws_gapi_fail);
                } catch (PlayServicesConnectException e) {
                    LogUtil.logErrorWithThrowable(getClass().getSimpleName() + " fail to connect to google play services", e);
                    LogUtil.logRootErrorWithThrowable("fail to connect to google play services", e);
                    errMsg = getString(R.string.main_failed_to_generate_jws_attestation_fail);
                }
                return jws;
            }

            @Override
            protected void onPostExecute(final String result) {
                super.onPostExecute(result);
                // onPostExecute runs on the UI thread, so the login request starts from there. The
                // token argument is always an empty string on this path.
                sendLoginRequest(
                        UserPrefs.getInstance().getUserInfo().getEmail(),
                        UserPrefs.getInstance().getUserInfo().getPassword(),
                        UserPrefs.getInstance().getUserInfo().getName(),
                        UserPrefs.getInstance().getUserInfo().getJoinPath(),
                        "",
                        encodedNonce,
                        result
                );
            }
        }.execute(nonce);
    }

    /**
     * Request code 200 is matched in onActivityResult, which goes home, offers a retry or finishes
     * depending on the result.
     */
    public void startSignUp() {
        Intent intent = new Intent(this, SignUpActivity2.class);
        startActivityForResult(intent, 200);
    }

    public void goToHome() {
        // The broadcast asking the service for an ad item is sent before navigation and whichever
        // screen is chosen.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AdpocketManagerService.actionRequestAdItem));
        Intent intent;
        // When the stored tutorial flag is set, the tutorial screen opens with the server's
        // user-info and point settings as extras; otherwise HomeActivity opens.
        if (UserPrefs.getInstance().getUserInfo().isShowTutorial()) {
            intent = new Intent(this, SettingsTutorialActivity.class);
            intent.putExtra("CALL_BY_MAIN_ACTIVITY", true);
            intent.putExtra("USER_INFO_ON_OFF", ServerPrefs.getInstance().getServerInfo().getUserInfoOnOff());
            intent.putExtra("USER_INFO_POINT", ServerPrefs.getInstance().getServerInfo().getUserInfoPoint());
            intent.putExtra("USER_INFO_SKIP_BUTTON_USE", ServerPrefs.getInstance().getServerInfo().getSkipButtonUse());
            intent.putExtra("SIGNUP_POINT", ServerPrefs.getInstance().getServerInfo().getSignupPoint());
            intent.putExtra("MGM_POINT", ServerPrefs.getInstance().getServerInfo().getMgmPoint());
        } else {
            intent = new Intent(this, HomeActivity.class);
        }
        // No new screen is started if this activity is already finishing, but finish() is still
        // called in both cases.
        if (!isFinishing())
            startActivity(intent);
        finish();
    }
}

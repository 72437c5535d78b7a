/*
 * Runs a sign-in screen that first asks the server which join path an id belongs to, then either
 * logs in with a Play Services token or requests a password reset. The form view calls onLogin or
 * onLostPassword, which store the id and password in fields, set pendingMode and send a
 * JoinPathRequest. The shared onSuccess callback then picks what to do by request type. For a
 * JoinPathRequest it saves the returned user data and branches on pendingMode. On the email path
 * it fetches a token off the main thread and sends a LoginRequest, or it sends a PwdResetRequest.
 * The processing flag allows only one chain to run at a time, and every outcome clears it.
 */
package net.dalnebex.havana.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.attestation.client.GoogleTokenFetcher;
import com.attestation.client.error.PlayServicesConnectException;
import com.attestation.client.error.PlayServicesUnavailableException;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.b.a.a.util.DialogUtil;
import com.b.a.a.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.util.DialogStyler;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.device.DeviceInfoLoader;
import net.dalnebex.havanacore.http.ApiClient;
import net.dalnebex.havanacore.request.model.BaseRequest;
import net.dalnebex.havanacore.request.model.auth.JoinPathRequest;
import net.dalnebex.havanacore.request.model.auth.LoginRequest;
import net.dalnebex.havanacore.request.model.auth.PwdResetRequest;
import net.dalnebex.havanacore.network.response.api.auth.LoginResponse;
import net.dalnebex.havanacore.response.session.PlainResponse;
import net.dalnebex.havanacore.user.UserPrefs;

/**
 * Acts as both the form's listener and the ApiClient listener, so every network result for the
 * three request types arrives at the callbacks below.
 */
public class LoginActivity2 extends BaseActivity implements LoginFormView.LoginListener {

    /**
     * Records which action started the current JoinPathRequest, so that onSuccess knows whether to
     * continue with login or with password reset.
     */
    private enum LoginMode {
        NONE,
        LOGIN,
        RESET_PWD
    }

    LoginFormView loginView;
    /**
     * True from the moment a chain starts until a callback reports a final result. While it is
     * set, login() and resetPassword() only show a message.
     */
    private boolean processing = false;
    /**
     * Set by login() or resetPassword() and cleared to NONE as soon as the JoinPathRequest
     * succeeds, so a later join-path reply cannot start the follow-up step twice.
     */
    private LoginMode pendingMode = LoginMode.NONE;
    /**
     * The id typed in the form. It is sent in the JoinPathRequest and the LoginRequest and is
     * compared against the stored email.
     */
    private String pendingId;
    /**
     * Holds the SHA-256 hex of the typed password, never the raw text; it is the empty string
     * during a reset.
     */
    private String pendingPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.logDebugText(getClass().getSimpleName() + " onCreate");
        super.onCreate(savedInstanceState);
        // The view gets this activity twice: once as its context and once as the LoginListener
        // that receives the form's events.
        loginView = new LoginFormView(this, this);
        setContentView(loginView);
        // Pre-fills the form from the stored email. getEmail() is compared with equals, so it must
        // not return null. An empty email gives setIdExist(false).
        loginView.setJoinPathId(UserPrefs.getInstance().getUserInfo().getEmail());
        loginView.setIdExist(!UserPrefs.getInstance().getUserInfo().getEmail().equals(""));
    }

    @Override
    protected void onResume() {
        LogUtil.logDebugText(getClass().getSimpleName() + " onResume");
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.logDebugText(getClass().getSimpleName() + " onWindowFocusChanged = " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPause() {
        LogUtil.logDebugText(getClass().getSimpleName() + " onPause");
        super.onPause();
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

        // Any child activity that finishes with RESULT_OK ends this screen with RESULT_OK as well,
        // but without the "LOGINED" action that a direct login sets.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onNetworkError(BaseRequest request, int httpResponseCode, String httpResonseText, String errorType, String errorMessage) {
        LogUtil.logError(getClass().getSimpleName() + " onRequestError : apiId=" + request.getCode() + ", requestId=" + request.getTimestamp() +
                ", httpResponseCode=" + httpResponseCode + ", httpResonseText=" + httpResonseText + ", errorMessage=" + errorMessage);
        LogUtil.logRootError("[" + request.getTimestamp() + "] err : " + errorType + " / " + errorMessage);
        super.onNetworkError(request, httpResponseCode, httpResonseText, errorType, errorMessage);

        // Clears the flag so the user can retry. This callback, like the other failure callbacks,
        // does not change pendingMode; the next login() or resetPassword() overwrites it.
        processing = false;
        DialogUtil.showMessage(this, getString(R.string.network_error));
    }

    @Override
    public void onCategory(BaseRequest request, int httpResponseCode, String httpResonseText, String category) {
        LogUtil.logError(getClass().getSimpleName() + " onRequestResultError : apiId=" + request.getCode() + ", requestId=" + request.getTimestamp() +
                ", httpResponseCode=" + httpResponseCode + ", httpResonseText=" + httpResonseText + ", errorMessage=" + category);
        LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + httpResponseCode);
        super.onCategory(request, httpResponseCode, httpResonseText, category);

        processing = false;
        DialogUtil.showMessage(this, getString(R.string.lock_activity_default_error_popup));
    }

    /**
     * Handles the three request types in turn. Each branch parses the body with Gson and treats a
     * result code of 0 as success. On a JsonSyntaxException it logs, dismisses the dialog, clears
     * processing and shows a generic error.
     */
    @Override
    public void onSuccess(BaseRequest request, int httpResponseCode, String httpResonseText, long executionTimeMillis) {
        LogUtil.logDebugText(getClass().getSimpleName() + " onRequestResultSuccess : apiId=" + request.getCode() + ", requestId=" + request.getTimestamp() +
                ", httpResponseCode=" + httpResponseCode + ", httpResonseText=" + httpResonseText);

        if (request instanceof JoinPathRequest) {

            try {
                LoginResponse response = new Gson().fromJson(httpResonseText, LoginResponse.class);
                LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + httpResponseCode + " / " + response.getResultCode());
                if (response.getResultCode() == 0) {
                    // These values are saved before branching on pendingMode because the branches
                    // below read the join path and email back from UserPrefs. Saving them
                    // afterwards would make the branches see the previous user's data.
                    UserPrefs.getInstance().saveUserCd(this, response.getUserCd());
                    UserPrefs.getInstance().saveEmail(this, response.getEmail());
                    UserPrefs.getInstance().saveJoinPath(this, response.getJoinPath());
                    UserPrefs.getInstance().saveName(this, response.getName());
                    UserPrefs.getInstance().saveStatus(this, response.getStatus());

                    if (pendingMode == LoginMode.LOGIN) {
                        // Cleared before the next request goes out, so this join-path reply cannot
                        // trigger a second login.
                        pendingMode = LoginMode.NONE;
                        // Only email accounts go on to token fetch and password login. For other
                        // join paths the chain stops here and shows a dialog that closes the
                        // screen.
                        if (UserPrefs.getInstance().getUserInfo().getJoinPath().equals("email")) {
                            // The stored nonce is passed still encoded. verifyWithPlayServices
                            // decodes it on a worker thread and later sends it as the login body.
                            verifyWithPlayServices(UserPrefs.getInstance().getUserInfo().getNonce());
                        } else {
                            if (UserPrefs.getInstance().getUserInfo().getJoinPath().equals("google+")) {
                                LogUtil.logDebugText(getClass().getSimpleName() + " redirect to google+");
                            } else if (UserPrefs.getInstance().getUserInfo().getJoinPath().equals("facebook")) {
                                LogUtil.logDebugText(getClass().getSimpleName() + " redirect to facebook");
                            }
                            // This ends the chain, so both the progress dialog and the processing
                            // flag are cleared before the dialog is shown.
                            dismissProgressDialog();
                            processing = false;
                            showExistingIdDialog();
                        }

                    } else if (pendingMode == LoginMode.RESET_PWD) {
                        pendingMode = LoginMode.NONE;
                        if (UserPrefs.getInstance().getUserInfo().getJoinPath().equals("email")) {
                            // Uses the email the server just returned, which UserPrefs now holds,
                            // rather than the typed pendingId.
                            requestPasswordReset(UserPrefs.getInstance().getUserInfo().getEmail());
                        } else {
                            if (UserPrefs.getInstance().getUserInfo().getJoinPath().equals("google+")) {
                                LogUtil.logDebugText(getClass().getSimpleName() + " redirect to google+");
                            } else if (UserPrefs.getInstance().getUserInfo().getJoinPath().equals("facebook")) {
                                LogUtil.logDebugText(getClass().getSimpleName() + " redirect to facebook");
                            }
                            dismissProgressDialog();
                            processing = false;
                            showExistingIdDialog();
                        }
                    }

                } else {
                    // A nonzero result code shows the server's own message. pendingMode keeps its
                    // value, but the next login() or resetPassword() overwrites it.
                    dismissProgressDialog();
                    processing = false;
                    DialogUtil.showMessage(this, response.getResultMessage());
                }
            } catch (JsonSyntaxException e) {
                LogUtil.logErrorWithThrowable(getClass().getSimpleName() + " JsonSyntaxException", e);
                LogUtil.logRootError("[" + request.getTimestamp() + "] err : JsonSyntaxException / " + e.getMessage());
                dismissProgressDialog();
                processing = false;
                DialogUtil.showMessage(this, getString(R.string.response_json_error));
            }

        } else if (request instanceof PwdResetRequest) {

            try {
                PlainResponse response = new Gson().fromJson(httpResonseText, PlainResponse.class);
                LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + httpResponseCode + " / " + response.getResultCode());
                if (response.getResultCode() == 0) {
                    dismissProgressDialog();
                    processing = false;
                    // Fills the format string with the id that was carried in the reset request,
                    // which is the stored email sent by requestPasswordReset.
                    DialogUtil.showMessage(this, String.format(getString(R.string.password_mail_sent_desc), ((PwdResetRequest)request).getId()));

                } else {
                    dismissProgressDialog();
                    processing = false;
                    DialogUtil.showMessage(this, response.getResultMessage());

                }
            } catch (JsonSyntaxException e) {
                LogUtil.logErrorWithThrowable(getClass().getSimpleName() + " JsonSyntaxException", e);
                LogUtil.logRootError("[" + request.getTimestamp() + "] err : JsonSyntaxException / " + e.getMessage());
                dismissProgressDialog();
                processing = false;
                DialogUtil.showMessage(this, getString(R.string.response_json_error));
            }
        } else if (request instanceof LoginRequest) {

            try {
                LoginResponse response = new Gson().fromJson(httpResonseText, LoginResponse.class);
                LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + httpResponseCode + " / " + response.getResultCode());
                if (response.getResultCode() == 0) {
                    // The login is saved in three places: the raw SharedPreferences file,
                    // AppPreferences and UserPrefs. Code that reads any one of them sees the new
                    // user. commit() writes synchronously, so the values are on disk before
                    // finish().
                    SharedPreferences prefs = getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putString("EMAIL", response.getEmail());
                    // The stored "PASSWORD" is the value carried in the request, which is the
                    // SHA-256 hex produced in onLogin, not the typed text.
                    prefsEditor.putString("PASSWORD", ((LoginRequest)request).getPw());
                    prefsEditor.commit();

                    AppPreferences.setJoinPath(this, response.getJoinPath());
                    AppPreferences.setUserCode(this, response.getUserCd());
                    AppPreferences.setName(this, response.getName());

                    UserPrefs.getInstance().saveUserCd(this, response.getUserCd());
                    UserPrefs.getInstance().saveEmail(this, response.getEmail());
                    UserPrefs.getInstance().savePassword(this, ((LoginRequest)request).getPw());
                    UserPrefs.getInstance().saveJoinPath(this, response.getJoinPath());
                    UserPrefs.getInstance().saveName(this, response.getName());
                    UserPrefs.getInstance().saveStatus(this, response.getStatus());

                    dismissProgressDialog();
                    processing = false;
                    // The caller can tell a direct login from a pass-through RESULT_OK in
                    // onActivityResult by the "LOGINED" action on the returned intent.
                    Intent data = new Intent();
                    data.setAction("LOGINED");
                    setResult(RESULT_OK, data);
                    finish();

                } else {
                    dismissProgressDialog();
                    processing = false;
                    DialogUtil.showMessage(this, response.getResultMessage());

                }
            } catch (JsonSyntaxException e) {
                LogUtil.logErrorWithThrowable(getClass().getSimpleName() + " JsonSyntaxException", e);
                LogUtil.logRootError("[" + request.getTimestamp() + "] err : JsonSyntaxException / " + e.getMessage());
                dismissProgressDialog();
                processing = false;
                DialogUtil.showMessage(this, getString(R.string.response_json_error));
            }
        }


    }

    @Override
    public void onParseError(BaseRequest request, int httpResponseCode, String httpResonseText) {
        LogUtil.logDebugText(getClass().getSimpleName() + " onRequestResultFailure : apiId=" + request.getCode() + ", requestId=" + request.getTimestamp() +
                ", httpResponseCode=" + httpResponseCode + ", httpResonseText=" + httpResonseText);
        LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + httpResponseCode);
        super.onParseError(request, httpResponseCode, httpResonseText);

        // A reply that could not be parsed as a result has the same user-facing outcome as a
        // JsonSyntaxException inside onSuccess.
        processing = false;
        DialogUtil.showMessage(this, getString(R.string.response_json_error));
    }

    @Override
    public void onCode8888(BaseRequest request, int httpResponseCode, String httpResonseText) {
        LogUtil.logDebugText(getClass().getSimpleName() + " onRequestResultServerUpdate : apiId=" + request.getCode() + ", requestId=" + request.getTimestamp() +
                ", httpResponseCode=" + httpResponseCode + ", httpResonseText=" + httpResonseText);
        LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + httpResponseCode + " / -8888");
        super.onCode8888(request, httpResponseCode, httpResonseText);

        processing = false;
        // The raw response text is passed to the error dialog as it stands.
        HavanaUtils.showErrorDialog(this, httpResonseText);
    }

    @Override
    public void onCode9999(BaseRequest request, int httpResponseCode, String httpResonseText) {
        LogUtil.logDebugText(getClass().getSimpleName() + " onRequestResultClientUpdate : apiId=" + request.getCode() + ", requestId=" + request.getTimestamp() +
                ", httpResponseCode=" + httpResponseCode + ", httpResonseText=" + httpResonseText);
        LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + httpResponseCode + " / -9999");
        super.onCode9999(request, httpResponseCode, httpResonseText);

        processing = false;
        // Passing false to showForceUpdateDialog is the only call shown; what the flag selects is
        // decided inside HavanaUtils.
        HavanaUtils.showForceUpdateDialog(this, false);
    }

    @Override
    public void onLogin(String id, String password) {
        hideKeyboard();
        this.pendingId = id;
        // Hashed once here. Every later step (LoginRequest, saved prefs) uses this hex string, so
        // the server must expect the hash and not the raw password.
        this.pendingPassword = HavanaUtils.sha256Hex(password);
        login();
    }

    @Override
    public void onLostPassword(String id) {
        hideKeyboard();
        this.pendingId = id;
        // Cleared so that a password from an earlier login attempt never travels with a reset
        // flow.
        this.pendingPassword = "";
        resetPassword();
    }

    /**
     * Refuses to start while another chain runs. For an email account it also refuses an id that
     * differs from the stored email, and resets the form back to the stored id. Otherwise it
     * starts the join-path lookup in LOGIN mode.
     */
    public void login() {
        if (processing) {
            DialogUtil.showMessage(this, getString(R.string.already_processing));
        } else if (UserPrefs.getInstance().getUserInfo().getJoinPath().equals("email") &&
                !UserPrefs.getInstance().getUserInfo().getEmail().equals(pendingId)) {
            // The view is re-filled with the stored email so the user sees which account this
            // device is bound to.
            loginView.setJoinPathId(UserPrefs.getInstance().getUserInfo().getEmail());
            loginView.setIdExist(!UserPrefs.getInstance().getUserInfo().getEmail().equals(""));
            DialogUtil.showMessage(this, String.format(getString(R.string.try_to_login_different_account), UserPrefs.getInstance().getUserInfo().getEmail(), UserPrefs.getInstance().getUserInfo().getJoinPath()));

        } else {
            // The flag and pendingMode are set before the request is sent, so the reply always
            // finds them in place.
            processing = true;
            showLoadingDialog();
            pendingMode = LoginMode.LOGIN;
            requestJoinPath(pendingId);
        }
    }

    /**
     * Unlike login(), this has no stored-email check: any id may ask for its join path in
     * RESET_PWD mode.
     */
    public void resetPassword() {
        if (processing) {
            DialogUtil.showMessage(this, getString(R.string.already_processing));
        } else {
            processing = true;
            showLoadingDialog();
            pendingMode = LoginMode.RESET_PWD;
            requestJoinPath(pendingId);
        }
    }

    /**
     * Builds a JoinPathRequest, sends it through a new ApiClient with this activity as listener,
     * and logs it. The reply comes back asynchronously through onSuccess or one of the error
     * callbacks.
     */
    public void requestJoinPath(String id) {
        JoinPathRequest request = new JoinPathRequest();
        request.setHttpMethod("POST");
        request.setId(id);

        request.setAppVersionCode(DeviceInfoLoader.getInstance().getInfo().getVersionCode());
        request.setAppVersionName(DeviceInfoLoader.getInstance().getInfo().getVersionName());

        // The type field carries the current Unix time in whole seconds as a decimal string. For
        // example, 1234567 ms becomes the string "1234".
        request.setType((int) (System.currentTimeMillis()/1000) + "");
        // The hash is the SHA-256 hex of the request's timestamp followed directly by that seconds
        // string. The type must therefore be set before this line.
        request.setHash(HavanaUtils.sha256Hex(request.getTimestamp() + request.getType()));

        // The stored nonce goes in the request body. requestPasswordReset uses the same pattern.
        request.setBody(UserPrefs.getInstance().getUserInfo().getNonce());

        ApiClient apiClient = new ApiClient();
        apiClient.setListener(this);
        // The endpoint is the secure base URL with the path the request type provides appended.
        apiClient.setUrl(AppPreferences.secureApiUrl + request.getPath());
        apiClient.setLogEnabled(true);
        apiClient.send(request);
        LogUtil.logRootInfo("[" + request.getTimestamp() + "] req : api " + request.getCode());
    }

    /**
     * Same timestamp, hash and body steps as requestJoinPath, but without the app version fields.
     */
    public void requestPasswordReset(String id) {
        PwdResetRequest request = new PwdResetRequest();
        request.setHttpMethod("POST");
        request.setId(id);

        request.setType((int) (System.currentTimeMillis()/1000) + "");
        request.setHash(HavanaUtils.sha256Hex(request.getTimestamp() + request.getType()));

        request.setBody(UserPrefs.getInstance().getUserInfo().getNonce());

        ApiClient apiClient = new ApiClient();
        apiClient.setListener(this);
        apiClient.setUrl(AppPreferences.secureApiUrl + request.getPath());
        apiClient.setLogEnabled(true);
        apiClient.send(request);
        LogUtil.logRootInfo("[" + request.getTimestamp() + "] req : api " + request.getCode());
    }

    /**
     * Sends the final login with the hashed password, stored profile values and a large set of
     * device identifiers from DeviceInfoLoader. The caller supplies the body and the jws;
     * verifyWithPlayServices passes an empty token and puts the fetched token in jws.
     */
    public void requestLogin(String userId, String userPassword, String name, String joinPath, String token, String requestBody, String jws) {
        LoginRequest request = new LoginRequest();
        request.setHttpMethod("POST");
        request.setPlatformCd("2");
        request.setId(userId);
        request.setPw(userPassword);
        request.setName(name);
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
        // The boolean is sent as its string form, "true" or "false".
        request.setUseLimitAdIdTracking(DeviceInfoLoader.getInstance().getInfo().isAdTrackingLimited() + "");
        request.setAdid(DeviceInfoLoader.getInstance().getInfo().getAdId());
        request.setUdid(DeviceInfoLoader.getInstance().getInfo().getHashedAdId());
        request.setGcmKey(DeviceInfoLoader.getInstance().getInfo().getGcmKey());
        request.setFcmKey(DeviceInfoLoader.getInstance().getInfo().getFcmKey());
        request.setCountry(DeviceInfoLoader.getInstance().getInfo().getCountry());
        request.setLanguage(DeviceInfoLoader.getInstance().getInfo().getLanguage());
        request.setToken(token);

        // Receives the still-encoded nonce that verifyWithPlayServices read from UserPrefs.
        request.setBody(requestBody);
        request.setJws(jws);

        request.setType((int) (System.currentTimeMillis()/1000) + "");

        // The hash is computed the same way as in requestJoinPath: timestamp followed by the
        // seconds string from the line above.
        request.setHash(HavanaUtils.sha256Hex(request.getTimestamp() + request.getType()));

        ApiClient apiClient = new ApiClient();
        apiClient.setListener(this);
        apiClient.setUrl(AppPreferences.secureApiUrl + request.getPath());
        apiClient.setLogEnabled(true);
        apiClient.send(request);
        LogUtil.logRootInfo("[" + request.getTimestamp() + "] req : api " + request.getCode());
    }

    @SuppressLint("StaticFieldLeak")
    private void verifyWithPlayServices(final String encodedInput) {
        // AsyncTask runs fetchToken on a worker thread and onTokenFetched on the main thread, so
        // the network-bound token fetch stays off the UI thread. requestLogin is still called from
        // the main thread.
        AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
            // This field is filled in the background step and read after it finishes. It shadows
            // the method parameter, which reaches the task only through execute().
            private String encodedInput = "";
            private String errorMessage = "";
            @Override
            protected String doInBackground(String... params) {
                return fetchToken(params);
            }

            @Override
            protected void onPostExecute(String token) {
                onTokenFetched(token);
            }

            // Decodes the Base64 nonce to bytes and asks GoogleTokenFetcher for a token over those
            // bytes. If Play Services is missing or cannot connect, the token stays the empty
            // string.
            protected String fetchToken(String... params) {
                encodedInput = params[0];
                String token      = "";
                try {
                    byte[] input = Base64.decode(encodedInput, Base64.DEFAULT);
                    GoogleTokenFetcher fetcher = new GoogleTokenFetcher();
                    token      = fetcher.fetchToken(getApplicationContext(), input);
                }
                catch (PlayServicesUnavailableException e) {
                    LogUtil.logErrorWithThrowable(getClass().getSimpleName() + " google play services not available on the device or is out of date", e);
                    LogUtil.logRootErrorWithThrowable("google play services not available on the device or is out of date", e);
                    errorMessage = "Google Play Services not available on the device or is out of date. Please try again.";
                }
                catch (PlayServicesConnectException e) {
                    LogUtil.logErrorWithThrowable(getClass().getSimpleName() + " fail to connect to google play services", e);
                    LogUtil.logRootErrorWithThrowable("fail to connect to google play services", e);
                    errorMessage = "Fail to connect to Google Play Services. Please try again.";
                }

                // An empty string means no token was fetched. Login still goes ahead with an empty
                // jws.
                return token;
            }

            // Always continues to requestLogin, whether or not a token was fetched. Its reply then
            // arrives in the LoginRequest branch of onSuccess, which ends the chain.
            protected void onTokenFetched(String idToken) {
                super.onPostExecute(idToken);
                // Reads pendingId and pendingPassword from the activity when the background step
                // ends. A new login() cannot change them in the meantime because processing is
                // still true.
                requestLogin(pendingId, pendingPassword, UserPrefs.getInstance().getUserInfo().getName(), UserPrefs.getInstance().getUserInfo().getJoinPath(), "", encodedInput, idToken);
            }
        };

        // The parameter is passed through execute() and reaches fetchToken as params[0].
        asyncTask.execute(encodedInput);
    }

    /**
     * Shown when the id exists under a join path other than email. The format receives the join
     * path first and the email second.
     */
    public void showExistingIdDialog() {
        hideKeyboard();
        String description = String.format(getString(R.string.signup_exist_id_but_pw_fail), UserPrefs.getInstance().getUserInfo().getJoinPath(), UserPrefs.getInstance().getUserInfo().getEmail());
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        DialogStyler.applyDialogStyle(builder);
        builder.content(description).positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Dismissing through OK ends the screen with RESULT_CANCELED, so the caller sees
                // no login.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        builder.build().show();
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();

        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

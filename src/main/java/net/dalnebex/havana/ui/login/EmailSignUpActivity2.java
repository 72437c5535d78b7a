/*
 * Runs an email sign-up screen: it checks the typed address and password, then chains a token
 * fetch, a sign-up request and an automatic login request before returning to its caller.
 * attemptSignUp stores the inputs in fields and sets authMode. fetchToken then decodes the stored
 * nonce off the main thread and gets a token through Google Play Services, and its onPostExecute
 * sends requestSignUp or requestLogin according to authMode. The activity is its own ApiClient
 * listener, so onSuccess and the error callbacks receive every reply. A successful sign-up saves
 * the account and calls attemptLogin, and a successful login sets RESULT_OK and finishes. All
 * steps share the processing flag, which blocks a second attempt until a reply, an error or a
 * failed token fetch clears it.
 */
package net.dalnebex.havana.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.b.a.a.util.DialogUtil;
import com.b.a.a.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.attestation.client.GoogleTokenFetcher;
import com.attestation.client.error.PlayServicesConnectException;
import com.attestation.client.error.PlayServicesUnavailableException;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.util.AppsFlyerEvents;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.device.DeviceInfoLoader;
import net.dalnebex.havanacore.http.ApiClient;
import net.dalnebex.havanacore.request.model.BaseRequest;
import net.dalnebex.havanacore.request.model.auth.JoinPathRequest;
import net.dalnebex.havanacore.request.model.auth.LoginRequest;
import net.dalnebex.havanacore.request.model.auth.SignupRequest;
import net.dalnebex.havanacore.network.response.api.auth.LoginResponse;
import net.dalnebex.havanacore.network.response.api.auth.SignupResponse;
import net.dalnebex.havanacore.server.ServerPrefs;
import net.dalnebex.havanacore.user.UserPrefs;

public class EmailSignUpActivity2 extends BaseActivity {
    
    /**
     * Records which request the next fetched token is for. It is set just before fetchToken and
     * reset to NONE in onPostExecute as the request goes out, so each fetched token drives at most
     * one request.
     */
    private enum AuthMode {
	NONE,
	LOGIN,
	SIGNUP
    }
    
    /**
     * True from the start of an attempt until a reply, an error callback or a failed token fetch
     * clears it; attemptSignUp and attemptLogin refuse to start while it is set.
     */
    private boolean processing = false;
    private EditText emailField;
    private EditText passwordField;
    /**
     * Inputs captured by attemptSignUp and read later in onPostExecute when authMode is SIGNUP.
     * hashedPassword holds the SHA-256 hex of the typed password, loginId repeats the email,
     * loginType is "email", and snsToken is only ever set to an empty string here.
     */
    private String email;
    private String hashedPassword;
    private String loginId;
    private String loginType;
    private String snsToken;
    private AuthMode authMode = AuthMode.NONE;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	LogUtil.logDebugText(this.getClass().getSimpleName() + " onCreate");
	super.onCreate(savedInstanceState);

	setContentView(R.layout.activity_email_sign_up);
	
	((TopView) findViewById(R.id.topview)).setTitle(this.getString(R.string.signup_text));
	((TopView) findViewById(R.id.topview)).setBackBtnAction(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		// emailField is assigned later in onCreate, but before any click can arrive, so its window
		// token is available when the back button is pressed.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
		finish();
	    }
	});
	
	((TopView) findViewById(R.id.topview)).setSubMenu(this.getString(R.string.login_text));
	((TopView) findViewById(R.id.topview)).setSubMenuClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		// Opening the login screen for a result lets onActivityResult close this screen too when
		// that login succeeds.
		Intent intent = new Intent(getApplicationContext(), LoginActivity2.class);
		EmailSignUpActivity2.this.startActivityForResult(intent, 9004);
	    }
	});
	
	// Set up the login form.
	emailField = (EditText) findViewById(R.id.email);
	
	passwordField = (EditText) findViewById(R.id.password);
	passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    @Override
	    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
		// Returning true consumes the keyboard's login or enter action, so the default editor
		// action is not run; sign-up starts only from the button below.
		if (id == R.id.login || id == EditorInfo.IME_NULL) {
		    return true;
		}
		return false;
	    }
	});

	Button emailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
	emailSignInButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		// The keyboard is hidden before validation, so field errors and the loading dialog appear
		// with it closed.
		hideKeyboard();
		attemptSignUp();
	    }
	});
    }
    
    /**
     * These lifecycle overrides only log and defer to BaseActivity.
     */
    @Override
    protected void onResume() {
	LogUtil.logDebugText(this.getClass().getSimpleName() + " onResume");
	super.onResume();
    }
    
    @Override
    public void onWindowFocusChanged(boolean isFocused) {
	LogUtil.logDebugText(this.getClass().getSimpleName() + " onWindowFocusChanged = " + isFocused);
	super.onWindowFocusChanged(isFocused);
    }
    
    @Override
    protected void onPause() {
	LogUtil.logDebugText(this.getClass().getSimpleName() + " onPause");
	super.onPause();
    }
    
    @Override
    protected void onStop() {
	LogUtil.logDebugText(this.getClass().getSimpleName() + " onStop");
	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
	LogUtil.logDebugText(this.getClass().getSimpleName() + " onDestroy");
	super.onDestroy();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	LogUtil.logDebugText(this.getClass().getSimpleName() + " onActivityResult : requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
	super.onActivityResult(requestCode, resultCode, data);
	
	// Any OK result is passed straight to this activity's caller, whatever the request code, so a
	// login finished on the other screen also finishes this one with the same data; other results
	// leave the user here.
	if(resultCode == RESULT_OK) {
	    setResult(RESULT_OK, data);
	    finish();
	}
    }
    
    @Override
    public void onNetworkError(BaseRequest request, int network_response_code, String network_response_text, String errorType, String httpErrorMessage) {
	LogUtil.logError(this.getClass().getSimpleName() + " onRequestError : apiId=" + request.getCode() + ", requestId=" + request.getTimestamp() + ", httpResponseCode=" + network_response_code + ", httpResonseText=" + network_response_text + ", errorMessage=" + httpErrorMessage);
	LogUtil.logRootError("[" + request.getTimestamp() + "] err : " + errorType + " / " + httpErrorMessage);
	super.onNetworkError(request, network_response_code, network_response_text, errorType, httpErrorMessage);
	
	// Only the guard is reset here, so the user can retry; the same network message is shown for
	// every errorType.
	processing = false;
	DialogUtil.showMessage(this, getString(R.string.network_error));
    }
    
    @Override
    public void onCategory(BaseRequest request, int network_response_code, String network_response_text, String category) {
	LogUtil.logError(this.getClass().getSimpleName() + " onRequestResultError : apiId=" + request.getCode() + ", requestId=" + request.getTimestamp() + ", httpResponseCode=" + network_response_code + ", httpResonseText=" + network_response_text + ", errorMessage=" + category);
	LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + network_response_code);
	super.onCategory(request, network_response_code, network_response_text, category);
	
	// A category reply also just clears the guard and shows one generic error popup.
	processing = false;
	DialogUtil.showMessage(this, getString(R.string.lock_activity_default_error_popup));
    }
    
    @Override
    public void onSuccess(BaseRequest request, int network_response_code, String network_response_text, long requestResultReceiveTime) {
	LogUtil.logDebugText(this.getClass().getSimpleName() + " onRequestResultSuccess : apiId=" + request.getCode() + ", requestId=" + request.getTimestamp() + ", httpResponseCode=" + network_response_code + ", httpResonseText=" + network_response_text);
	
	// Reply to a join-path check. The account fields from this response are saved first, and the
	// join path is then read back from UserPrefs for the tests below.
	if(request instanceof JoinPathRequest) {
	    
	    Gson gson = new Gson();
	    try {
		LoginResponse response = gson.fromJson(network_response_text, LoginResponse.class);
		LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + network_response_code + " / " + response.getResultCode());
		if (response.getResultCode() == 0) {
		    UserPrefs.getInstance().saveUserCd(this, response.getUserCd());
		    UserPrefs.getInstance().saveEmail(this, response.getEmail());
		    UserPrefs.getInstance().saveJoinPath(this, response.getJoinPath());
		    UserPrefs.getInstance().saveName(this, response.getName());
		    UserPrefs.getInstance().saveStatus(this, response.getStatus());
		    
		    // A join path of "google+" or "facebook" stops the flow with a message naming the
		    // stored email and a cancelled result, without finishing, so the user stays on this
		    // screen. Any other path fetches a fresh token, and onPostExecute sends a request only
		    // if authMode is still LOGIN or SIGNUP at that point.
		    if (authMode == AuthMode.LOGIN) {
			if(UserPrefs.getInstance().getUserInfo().getJoinPath().equals("google+")) {
			    dismissProgressDialog();
			    processing = false;
			    DialogUtil.showMessage(EmailSignUpActivity2.this, this.getResources().getString(R.string.activity_signup_google_login_alert_dialog_text) + "(" + UserPrefs.getInstance().getUserInfo().getEmail() + ")");
			    setResult(RESULT_CANCELED);
			} else if(UserPrefs.getInstance().getUserInfo().getJoinPath().equals("facebook")){
			    dismissProgressDialog();
			    processing = false;
			    DialogUtil.showMessage(EmailSignUpActivity2.this, this.getResources().getString(R.string.activity_signup_facebook_login_alert_dialog_text) + "(" + UserPrefs.getInstance().getUserInfo().getEmail() + ")");
			    setResult(RESULT_CANCELED);
			} else {
			    LogUtil.logDebugText(this.getClass().getSimpleName() + " login by email");
			    fetchToken(UserPrefs.getInstance().getUserInfo().getNonce());
			}
		    } else if (authMode == AuthMode.SIGNUP) {
			if(UserPrefs.getInstance().getUserInfo().getJoinPath().equals("google+")) {
			    dismissProgressDialog();
			    processing = false;
			    DialogUtil.showMessage(EmailSignUpActivity2.this, this.getResources().getString(R.string.activity_signup_google_login_alert_dialog_text) + "(" + UserPrefs.getInstance().getUserInfo().getEmail() + ")");
			    setResult(RESULT_CANCELED);
			} else if(UserPrefs.getInstance().getUserInfo().getJoinPath().equals("facebook")){
			    dismissProgressDialog();
			    processing = false;
			    DialogUtil.showMessage(EmailSignUpActivity2.this, this.getResources().getString(R.string.activity_signup_facebook_login_alert_dialog_text) + "(" + UserPrefs.getInstance().getUserInfo().getEmail() + ")");
			    setResult(RESULT_CANCELED);
			} else {
			    LogUtil.logDebugText(this.getClass().getSimpleName() + " login by email");
			    fetchToken(UserPrefs.getInstance().getUserInfo().getNonce());
			}
		    }
		} else {
		    // With a non-zero result, only sign-up mode goes on to fetch a token; in any other
		    // mode the reply is dropped and processing is left as it was.
		    if (authMode == AuthMode.SIGNUP) {
			fetchToken(UserPrefs.getInstance().getUserInfo().getNonce());
		    }
		}
	    } catch (JsonSyntaxException e) {
		LogUtil.logErrorWithThrowable(this.getClass().getSimpleName() + " JsonSyntaxException", e);
		LogUtil.logRootError("[" + request.getTimestamp() + "] err : JsonSyntaxException / " + e.getMessage());
		dismissProgressDialog();
		processing = false;
		
		DialogUtil.showMessage(this, this.getString(R.string.response_json_error));
	    }
	    
	} else if(request instanceof SignupRequest) {
	    
	    Gson gson = new Gson();
	    try {
		SignupResponse response = gson.fromJson(network_response_text, SignupResponse.class);
		LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + network_response_code + " / " + response.getResultCode());
		// Result code 0 means the account was created. The email is logged as a registration event
		// through AppsFlyerEvents, and then the account fields and server flags are saved.
		if(response.getResultCode() == 0){
                    AppsFlyerEvents.logRegistration(this, "email", response.getEmail());
		    UserPrefs.getInstance().saveUserCd(this, response.getUserCd());
		    UserPrefs.getInstance().saveEmail(this, response.getEmail());
		    // The password saved is the one sent in the request, the SHA-256 hex from
		    // attemptSignUp, which requestLogin later gets back from UserPrefs.
		    UserPrefs.getInstance().savePassword(this, ((SignupRequest) request).getPw());
		    UserPrefs.getInstance().saveJoinPath(this, response.getJoinPath());
		    UserPrefs.getInstance().saveName(this, response.getName());
		    UserPrefs.getInstance().saveStatus(this, response.getStatus());
		    // The tutorial flag is set only on this sign-up path.
		    UserPrefs.getInstance().saveShowTutorial(this, true);
		    
		    // Server-side settings from the sign-up reply are kept in ServerPrefs for other
		    // screens.
		    ServerPrefs.getInstance().saveOnOff(this, response.getOnOff());
		    ServerPrefs.getInstance().savePoint(this, response.getPoint());
		    ServerPrefs.getInstance().saveSkipButtonUse(this, response.getSkipButtonUse());
		    ServerPrefs.getInstance().saveSignupPoint(this, response.getSignupPoint());
		    ServerPrefs.getInstance().saveMgmPoint(this, response.getMgmPoint());
		    
		    // processing is cleared first because attemptLogin refuses to start while it is set.
		    // The loading dialog is not dismissed, and attemptLogin shows it again for the chained
		    // login.
		    processing = false;
		    attemptLogin();
		} else {
		    // On a server refusal, the server's own message is shown and the fields stay filled,
		    // so the user can edit them and retry.
		    dismissProgressDialog();
		    processing = false;
		    DialogUtil.showMessage(EmailSignUpActivity2.this, response.getResultMessage());
		}
	    } catch (JsonSyntaxException e) {
		LogUtil.logErrorWithThrowable(this.getClass().getSimpleName() + " JsonSyntaxException", e);
		LogUtil.logRootError("[" + request.getTimestamp() + "] err : JsonSyntaxException / " + e.getMessage());
		
		dismissProgressDialog();
		processing = false;
		DialogUtil.showMessage(EmailSignUpActivity2.this, EmailSignUpActivity2.this.getString(R.string.response_json_error));
	    }
	    
	} else if(request instanceof LoginRequest) {
	    
	    Gson gson = new Gson();
	    try {
		LoginResponse response = gson.fromJson(network_response_text, LoginResponse.class);
		LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + network_response_code + " / " + response.getResultCode());
		// Login succeeded. The email and hashed password go into the shared preference file named
		// by AppPreferences.prefsName; commit writes it synchronously before the AppPreferences
		// and UserPrefs copies are made.
		if (response.getResultCode() == 0) {
		    // 프리퍼런스에 저장
		    SharedPreferences.Editor prefEdit = this.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE).edit();
		    
		    // 이메일/비밀번호 저장
		    prefEdit.putString("EMAIL", response.getEmail());
		    prefEdit.putString("PASSWORD", ((LoginRequest)request).getPw());
		    prefEdit.commit();
		    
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
		    // RESULT_OK with an intent whose action is "LOGINED" ends the whole sign-up and login
		    // chain and hands control back to the caller.
		    Intent intent = new Intent();
		    intent.setAction("LOGINED");
		    setResult(RESULT_OK, intent);
		    finish();
		} else {
		    // On a login refusal, any account data saved by an earlier sign-up reply stays in
		    // UserPrefs; only the dialog and guard are reset.
		    dismissProgressDialog();
		    processing = false;
		    DialogUtil.showMessage(EmailSignUpActivity2.this, response.getResultMessage());
		}
	    } catch (JsonSyntaxException e) {
		LogUtil.logErrorWithThrowable(this.getClass().getSimpleName() + " JsonSyntaxException", e);
		LogUtil.logRootError("[" + request.getTimestamp() + "] err : JsonSyntaxException / " + e.getMessage());
		
		dismissProgressDialog();
		processing = false;
		DialogUtil.showMessage(EmailSignUpActivity2.this, EmailSignUpActivity2.this.getString(R.string.response_json_error));
	    }
	}
    }

    @Override
    public void onParseError(BaseRequest request, int network_response_code, String network_response_text) {
	LogUtil.logDebugText(this.getClass().getSimpleName() + " onRequestResultFailure : apiId=" + request.getCode() + ", requestId=" + request.getTimestamp() + ", httpResponseCode=" + network_response_code + ", httpResonseText=" + network_response_text);
	LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + network_response_code);
	super.onParseError(request, network_response_code, network_response_text);
	
	// A body that could not be parsed upstream clears the guard and shows the same JSON error as
	// the local parse failures.
	processing = false;
	DialogUtil.showMessage(EmailSignUpActivity2.this, this.getString(R.string.response_json_error));
    }
    
    @Override
    public void onCode8888(BaseRequest request, int network_response_code, String network_response_text) {
	LogUtil.logDebugText(this.getClass().getSimpleName() + " onRequestResultServerUpdate : apiId=" + request.getCode() + ", requestId=" + request.getTimestamp() + ", httpResponseCode=" + network_response_code + ", httpResonseText=" + network_response_text);
	LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + network_response_code + " / -8888");
	super.onCode8888(request, network_response_code, network_response_text);
	
	// A -8888 reply clears the guard and passes the raw response text to
	// HavanaUtils.showErrorDialog.
	processing = false;
	HavanaUtils.showErrorDialog(this, network_response_text);
    }
    
    @Override
    public void onCode9999(BaseRequest request, int network_response_code, String network_response_text) {
	LogUtil.logDebugText(this.getClass().getSimpleName() + " onRequestResultClientUpdate : apiId=" + request.getCode() + ", requestId=" + request.getTimestamp() + ", httpResponseCode=" + network_response_code + ", httpResonseText=" + network_response_text);
	LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : " + network_response_code + " / -9999");
	super.onCode9999(request, network_response_code, network_response_text);
	
	// A -9999 reply clears the guard and opens the HavanaUtils update dialog with false as its
	// flag.
	processing = false;
	HavanaUtils.showForceUpdateDialog(this, false);
    }
    
    /**
     * Builds and sends the sign-up POST: email becomes the account id, hashedPassword the pw and
     * id the name. Referrer and recommender codes come from AdPreferences, and every device field
     * comes from DeviceInfoLoader. The reply reaches onSuccess or one of the error callbacks
     * because this activity is the ApiClient listener.
     */
    public void requestSignUp(String email, String hashedPassword, String id, String joinPath, String idToken, String encodedResult, String signedResult) {
	SignupRequest signupRequest = new SignupRequest();
	
	signupRequest.setHttpMethod("POST");
	signupRequest.setPlatformCd("2");
	signupRequest.setId(email);
	signupRequest.setPw(hashedPassword);
	signupRequest.setName(id);
	signupRequest.setJoinPath(joinPath);
	signupRequest.setReferrerPath(AdPreferences.getReferer(this));
	signupRequest.setRecommenderCd(AdPreferences.getRecommendCode(this));
	signupRequest.setDeviceModel(DeviceInfoLoader.getInstance().getInfo().getModel());
	signupRequest.setOsVersion(DeviceInfoLoader.getInstance().getInfo().getOsVersion());
	signupRequest.setManufacturer(DeviceInfoLoader.getInstance().getInfo().getManufacturer());
	signupRequest.setFingerprint(DeviceInfoLoader.getInstance().getInfo().getFingerprint());
	signupRequest.setSerial(DeviceInfoLoader.getInstance().getInfo().getSerial());
	signupRequest.setAndroidId(DeviceInfoLoader.getInstance().getInfo().getAndroidId());
	signupRequest.setImei(DeviceInfoLoader.getInstance().getInfo().getDeviceId());
	signupRequest.setImsi(DeviceInfoLoader.getInstance().getInfo().getSubscriberId());
	signupRequest.setMcc(DeviceInfoLoader.getInstance().getInfo().getSimMcc());
	signupRequest.setMnc(DeviceInfoLoader.getInstance().getInfo().getSimMnc());
	signupRequest.setMsisdn(DeviceInfoLoader.getInstance().getInfo().getLine1Number());
	signupRequest.setAppVersionName(DeviceInfoLoader.getInstance().getInfo().getVersionName());
	signupRequest.setAppVersionCode(DeviceInfoLoader.getInstance().getInfo().getVersionCode());
	signupRequest.setGuid(DeviceInfoLoader.getInstance().getInfo().getGuid());
	signupRequest.setInstanceId(DeviceInfoLoader.getInstance().getInfo().getInstanceId());
	signupRequest.setUseLimitAdIdTracking(DeviceInfoLoader.getInstance().getInfo().isAdTrackingLimited() + "");
	signupRequest.setAdid(DeviceInfoLoader.getInstance().getInfo().getAdId());
	signupRequest.setUdid(DeviceInfoLoader.getInstance().getInfo().getHashedAdId());
	signupRequest.setGcmKey(DeviceInfoLoader.getInstance().getInfo().getGcmKey());
	signupRequest.setFcmKey(DeviceInfoLoader.getInstance().getInfo().getFcmKey());
	signupRequest.setCountry(DeviceInfoLoader.getInstance().getInfo().getCountry());
	signupRequest.setLanguage(DeviceInfoLoader.getInstance().getInfo().getLanguage());
	// idToken is the snsToken field, which this file only sets to an empty string for email
	// sign-up.
	signupRequest.setToken(idToken);
	
	// encodedResult is the Base64 nonce string as read from UserPrefs, and signedResult is the
	// token Google Play Services returned for it.
	signupRequest.setBody(encodedResult);
	signupRequest.setJws(signedResult);
	
	// type is whole seconds since the epoch cast to int; 1234567890123 ms gives "1234567890". hash
	// is the SHA-256 hex of the request's timestamp followed directly by that string.
	signupRequest.setType((int) (System.currentTimeMillis() / 1000) + "");
	signupRequest.setHash(HavanaUtils.sha256Hex(signupRequest.getTimestamp() + signupRequest.getType()));
	
	ApiClient apiClient = new ApiClient();
	apiClient.setListener(this);
	// The URL is the secure API base joined with the request's own path.
	apiClient.setUrl(AppPreferences.secureApiUrl + signupRequest.getPath());
	apiClient.setLogEnabled(true);
	apiClient.send(signupRequest);
	
	LogUtil.logRootInfo("[" + signupRequest.getTimestamp() + "] req : api " + signupRequest.getCode());
    }
    
    /**
     * Same fields and sending steps as requestSignUp, except the referrer and recommender codes,
     * which login does not send. onPostExecute passes the email and password stored in UserPrefs
     * and reuses the email as the name.
     */
    public void requestLogin(String email, String hashedPassword, String id, String joinPath, String idToken, String encodedResult, String signedResult) {
	LoginRequest loginRequest = new LoginRequest();
	loginRequest.setHttpMethod("POST");
	loginRequest.setPlatformCd("2");
	loginRequest.setId(email);
	loginRequest.setPw(hashedPassword);
	loginRequest.setName(id);
	loginRequest.setJoinPath(joinPath);
	loginRequest.setDeviceModel(DeviceInfoLoader.getInstance().getInfo().getModel());
	loginRequest.setOsVersion(DeviceInfoLoader.getInstance().getInfo().getOsVersion());
	loginRequest.setManufacturer(DeviceInfoLoader.getInstance().getInfo().getManufacturer());
	loginRequest.setFingerprint(DeviceInfoLoader.getInstance().getInfo().getFingerprint());
	loginRequest.setSerial(DeviceInfoLoader.getInstance().getInfo().getSerial());
	loginRequest.setAndroidId(DeviceInfoLoader.getInstance().getInfo().getAndroidId());
	loginRequest.setImei(DeviceInfoLoader.getInstance().getInfo().getDeviceId());
	loginRequest.setImsi(DeviceInfoLoader.getInstance().getInfo().getSubscriberId());
	loginRequest.setMcc(DeviceInfoLoader.getInstance().getInfo().getSimMcc());
	loginRequest.setMnc(DeviceInfoLoader.getInstance().getInfo().getSimMnc());
	loginRequest.setMsisdn(DeviceInfoLoader.getInstance().getInfo().getLine1Number());
	loginRequest.setAppVersionName(DeviceInfoLoader.getInstance().getInfo().getVersionName());
	loginRequest.setAppVersionCode(DeviceInfoLoader.getInstance().getInfo().getVersionCode());
	loginRequest.setGuid(DeviceInfoLoader.getInstance().getInfo().getGuid());
	loginRequest.setInstanceId(DeviceInfoLoader.getInstance().getInfo().getInstanceId());
	loginRequest.setUseLimitAdIdTracking(DeviceInfoLoader.getInstance().getInfo().isAdTrackingLimited() + "");
	loginRequest.setAdid(DeviceInfoLoader.getInstance().getInfo().getAdId());
	loginRequest.setUdid(DeviceInfoLoader.getInstance().getInfo().getHashedAdId());
	loginRequest.setGcmKey(DeviceInfoLoader.getInstance().getInfo().getGcmKey());
	loginRequest.setFcmKey(DeviceInfoLoader.getInstance().getInfo().getFcmKey());
	loginRequest.setCountry(DeviceInfoLoader.getInstance().getInfo().getCountry());
	loginRequest.setLanguage(DeviceInfoLoader.getInstance().getInfo().getLanguage());
	loginRequest.setToken(idToken);
	loginRequest.setBody(encodedResult);
	loginRequest.setJws(signedResult);
	// Same seconds-based type and timestamp-plus-type hash as the sign-up request.
	loginRequest.setType((int) (System.currentTimeMillis() / 1000) + "");
	loginRequest.setHash(HavanaUtils.sha256Hex(loginRequest.getTimestamp() + loginRequest.getType()));
	
	ApiClient apiClient = new ApiClient();
	apiClient.setListener(this);
	apiClient.setUrl(AppPreferences.secureApiUrl + loginRequest.getPath());
	apiClient.setLogEnabled(true);
	apiClient.send(loginRequest);
	
	LogUtil.logRootInfo("[" + loginRequest.getTimestamp() + "] req : api " + loginRequest.getCode());
    }

    // Decodes the Base64 input, fetches a token through Google Play Services,
    // then sends the pending login or sign-up request.
    private void fetchToken(String encoded) {
	// The task fields shadow the method parameter. encoded is refilled from params[0] in the
	// background and later sent as the request body, and errorMessage stays empty unless a Play
	// Services exception was caught.
	new AsyncTask<String, Void, String>() {
	    
	    String encoded = "";
	    String errorMessage = "";
	    
	    @Override
	    protected String doInBackground(String... params) {
		encoded = params[0];
		String result = "";
		try {
		    // The nonce is Base64-decoded to bytes before it goes to GoogleTokenFetcher. Either
		    // caught failure leaves result empty, which onPostExecute treats as a failed fetch.
		    byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
		    GoogleTokenFetcher fetcher = new GoogleTokenFetcher();
		    result = fetcher.fetchToken(getApplicationContext(), decoded);
		} catch (PlayServicesUnavailableException e) {
		    LogUtil.logErrorWithThrowable(this.getClass().getSimpleName() + " google play services not available on the device or is out of date", e);
		    LogUtil.logRootErrorWithThrowable("google play services not available on the device or is out of date", e);
		    errorMessage = "Google Play Services not available on the device or is out of date. Please try again.";
		} catch (PlayServicesConnectException e) {
		    LogUtil.logErrorWithThrowable(this.getClass().getSimpleName() + " fail to connect to google play services", e);
		    LogUtil.logRootErrorWithThrowable("fail to connect to google play services", e);
		    errorMessage = "Fail to connect to Google Play Services. Please try again.";
		}
		
		return result;
	    }

	    @Override
	    protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null, empty or whitespace-only token counts as failure: the dialog is closed, the
		// guard is cleared and errorMessage is shown.
		if (result != null && !result.trim().equals("")) {
		    if (authMode == AuthMode.LOGIN) {
			// authMode is reset before the request goes out, so a later token fetch cannot resend
			// it. Login uses the email and password stored in UserPrefs, not the typed fields.
			authMode = AuthMode.NONE;
			requestLogin(UserPrefs.getInstance().getUserInfo().getEmail(),
				UserPrefs.getInstance().getUserInfo().getPassword(),
				UserPrefs.getInstance().getUserInfo().getEmail(),
				UserPrefs.getInstance().getUserInfo().getJoinPath(),
				snsToken,
				encoded,
				result);
		    } else if (authMode == AuthMode.SIGNUP) {
			authMode = AuthMode.NONE;
			// Sign-up uses the values that attemptSignUp stored on the activity.
			requestSignUp(email, hashedPassword, loginId, loginType, snsToken, encoded, result);
		    }
		} else {
		    dismissProgressDialog();
		    processing = false;
		    DialogUtil.showMessage(EmailSignUpActivity2.this, errorMessage);
		}
	    }
	}.execute(encoded);
    }
    
    public void attemptSignUp() {
	// A second tap while an attempt is running only shows a message and changes nothing.
	if(processing) {
	    DialogUtil.showMessage(this, getString(R.string.already_processing));
	} else {
	    processing = true;
	    
	    // Reset errors.
	    emailField.setError(null);
	    passwordField.setError(null);
	    
	    // Store values at the time of the login attempt.
	    String email = emailField.getText().toString();
	    String password = passwordField.getText().toString();
	    
	    
	    // The checks run in order and stop at the first failure, each clearing processing so the
	    // user can retry: empty email, EmailValidator rejection, empty password, then a length
	    // outside 6 to 15. For example, a 5-character password is refused, while 6 and 15
	    // characters pass.
	    if (TextUtils.isEmpty(email)) {
		processing = false;
		emailField.setError(getString(R.string.error_field_required));
		emailField.requestFocus();
	    } else if (!EmailValidator.isValid(email)) {
		processing = false;
		emailField.setError(getString(R.string.error_invalid_email));
		emailField.requestFocus();
	    } else if (TextUtils.isEmpty(password)) {
		processing = false;
		passwordField.setError(getString(R.string.error_invalid_password));
		passwordField.requestFocus();
	    } else if (!(password.length() >= 6 && password.length() <= 15)) {
		processing = false;
		passwordField.setError(getString(R.string.error_invalid_password));
		passwordField.requestFocus();
	    } else {
		// Only the SHA-256 hex of the password is kept. The stored nonce is then turned into a
		// token, and onPostExecute sends the sign-up because authMode is SIGNUP.
		showLoadingDialog();
		
		this.email = email;
		this.hashedPassword = HavanaUtils.sha256Hex(password);
		this.loginId = this.email;
		this.loginType = "email";
		this.snsToken = "";
		
		authMode = AuthMode.SIGNUP;
		fetchToken(UserPrefs.getInstance().getUserInfo().getNonce());
	    }
	    
	}
    }
    
    /**
     * Starts the login leg after a successful sign-up reply, which has already saved the email and
     * hashed password that onPostExecute reads from UserPrefs. It uses the same processing guard
     * as attemptSignUp.
     */
    public void attemptLogin() {
	if(processing) {
	    DialogUtil.showMessage(this, getString(R.string.already_processing));
	} else {
	    processing = true;
	    // Show a progress spinner, and kick off a background task to
	    // perform the user login attempt.
	    showLoadingDialog();
	    authMode = AuthMode.LOGIN;
	    fetchToken(UserPrefs.getInstance().getUserInfo().getNonce());
	}
    }
    
    private void hideKeyboard(){
	// Uses whichever view has focus; if none is focused, nothing is hidden.
	View view = this.getCurrentFocus();
	if (view != null) {
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
    }
}

/*
 * Runs the sign-up and login screen: the user picks Facebook, Google or email, and the chosen
 * provider's profile fills shared fields (email, hashedEmail, userName, loginType, accessToken). A
 * provider success first sends a join-path request for that email, and its reply decides through
 * authState whether a sign-up or a login follows. Each of those is sent only after
 * submitWithPlayToken has fetched a token from GoogleTokenFetcher for the stored nonce. A
 * successful sign-up stores the account and then logs in the same way, while a successful login
 * saves credentials and finishes with RESULT_OK. isProcessing blocks a second attempt while one is
 * in flight, and the terminal paths clear it.
 */
package net.dalnebex.havana.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.attestation.client.GoogleTokenFetcher;
import com.attestation.client.error.PlayServicesConnectException;
import com.attestation.client.error.PlayServicesUnavailableException;
import com.b.a.a.util.DialogUtil;
import com.b.a.a.util.LogUtil;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.gcm.AnalyticsTracker;
import net.dalnebex.havana.ui.setting.SettingsAgreementActivity;
import net.dalnebex.havana.ui.setting.SettingsPrivacyActivity;
import net.dalnebex.havana.util.AppsFlyerEvents;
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

import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because enableAutoManage in onCreate passes this activity
 * as the failure listener. Server replies arrive through the onSuccess, onNetworkError,
 * onCategory, onParseError and code overrides, since every ApiClient created here gets this
 * activity as its listener.
 */
public class SignUpActivity2 extends BaseActivity implements
		GoogleApiClient.OnConnectionFailedListener {

	// Facebook
	private CallbackManager callbackManager;
	/**
	 * Request code that the hidden LoginButton uses for its login activity. onActivityResult
	 * compares against it to hand the result to callbackManager, so it is read in onCreate before
	 * any login can start.
	 */
	private int facebookRequestCode;
	/**
	 * Created in code and never added to the layout. The visible facebookButton forwards clicks to
	 * it, so the Facebook SDK runs its login with the email read permission set here.
	 */
	private LoginButton facebookLoginButton;
	/**
	 * Graph profile of the last Facebook login. It is cleared when a Google result arrives, so
	 * data from the other provider does not carry over.
	 */
	private JSONObject facebookProfile;
	private View facebookButton;

	/**
	 * Connected and disconnected automatically through enableAutoManage. signInWithGoogle and
	 * signOutGoogle only sign out while it is connected.
	 */
	private GoogleApiClient googleApiClient;
	/**
	 * Kept hidden inside googleButtonContainer. The container itself receives the click and starts
	 * the sign-in.
	 */
	private SignInButton googleSignInButton;
	private View googleButtonContainer;

	/**
	 * emailLoginContainer opens either the login or the sign-up screen depending on the stored
	 * account data. emailLoginButton is a styled text link that always opens the login screen, and
	 * showLoginOptions decides which of the two is visible.
	 */
	private View emailLoginContainer;
	private TextView emailLoginButton;

	/**
	 * Request codes for startActivityForResult. They must differ from each other and from
	 * facebookRequestCode, because onActivityResult routes on the first code that matches.
	 */
	private static final int GOOGLE_RC_SIGN_IN = 9001;
	private static final int OPEN_EMAIL_SIGNUP = 9003;
	private static final int OPEN_EMAIL_LOGIN = 9004;

	/**
	 * Set just before a join-path request is sent and cleared on the terminal outcomes of the
	 * request chain. While it is true, a further provider result only shows the already_processing
	 * message.
	 */
	private boolean isProcessing = false;

	/**
	 * local variables
	 */
	private String email;
	private String hashedEmail;
	private String userName;
	/**
	 * Also assigned in onCreate from the stored join path, so it names the selected provider only
	 * after a provider callback has run. The values compared are facebook, google+ and email.
	 */
	private String loginType;
	/**
	 * The Facebook access token or the Google ID token. It is passed as the token field of the
	 * sign-up and login requests.
	 */
	private String accessToken;

	/**
	 * Tells onTokenReady which request to send once a token arrives. The join-path and sign-up
	 * replies set it, and onTokenReady resets it to NONE so that a later token sends nothing.
	 */
	private SignUpState authState = SignUpState.NONE;

	/**
	 * NONE means no follow-up request is pending.
	 */
	private enum SignUpState {
		NONE, LOGIN, SIGNUP
	}

	/**
	 * Order matters here. The layout must be set before the findViewById calls. The Facebook
	 * callback and request code are registered before any click can start a login. The closing
	 * visibility call uses views assigned earlier in this method, including emailLoginButton.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.logDebugText(getClass().getSimpleName() + " onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_signup);

		setupAgreementText();
		adjustTutorialImageHeight();

		/**
		 * initailize facebook sdk, button and add login callback
		 */
		FacebookSdk.sdkInitialize(getApplicationContext());
		this.facebookLoginButton = new LoginButton(this);
		this.facebookRequestCode = this.facebookLoginButton.getRequestCode();
		this.facebookLoginButton.setReadPermissions("email");

		this.facebookButton = findViewById(R.id.login_button);
		this.facebookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forwards the click to the hidden SDK button, which starts the Facebook login.
				// The result returns through onActivityResult and callbackManager.
				facebookLoginButton.performClick();
				AnalyticsTracker.getInstance().sendEvent(SignUpActivity2.this,
						"SignUpActivity", "Facebook", "Facebook label", 1L);
			}
		});

		// Logging out first discards any cached Facebook session, so the next login starts from
		// scratch.
		LoginManager.getInstance().logOut();
		this.callbackManager = CallbackManager.Factory.create();
		// onCancel ignores cancellation and onError only logs, so neither one changes isProcessing
		// or shows a dialog.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onSuccess(final LoginResult loginResult) {
						// The login result carries no email, so the profile is fetched with a
						// Graph "me" request. The rest of the sign-up path continues in
						// onCompleted.
						GraphRequest request = GraphRequest.newMeRequest(
								loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

									@Override
									public void onCompleted(
											JSONObject object,
											GraphResponse response) {
										LogUtil.logVerbose(SignUpActivity2.class
												.getSimpleName()
												+ " "
												+ response
														.toString()
												);
										// A Graph error is logged, reported as a bug event and
										// shown with its code and subcode. The flow then stops
										// before any field is changed.
										if (response.getError() != null) {
											LogUtil.logDebugText(SignUpActivity2.this
													.getClass()
													.getSimpleName()
													+ " Facebook authentication error : error_code= "
													+ response.getError().getErrorCode()
													+ ", error_subcode="
													+ response.getError().getSubErrorCode()
													+ ", error_message="
													+ response.getError().getErrorMessage());
											LogUtil.logRootError("Facebook authentication error : error_code= "
													+ response.getError().getErrorCode()
													+ ", error_subcode="
													+ response.getError().getSubErrorCode()
													+ ", error_message="
													+ response.getError().getErrorMessage());
											String errorInfo = "error_code= "
													+ response.getError().getErrorCode()
													+ ", error_subcode="
													+ response.getError().getSubErrorCode()
													+ ", error_message="
													+ response.getError().getErrorMessage();
											AnalyticsTracker
													.getInstance()
													.sendEvent(
															SignUpActivity2.this,
															"BugReport",
															"action_bug_report_facebook_signup_error",
															errorInfo,
															1L);
											DialogUtil
													.showMessage(
															SignUpActivity2.this,
															"Facebook authentication error : "
																	+ response.getError().getErrorMessage()
																	+ " ("
																	+ response.getError().getErrorCode()
																	+ ", "
																	+ response.getError().getSubErrorCode()
																	+ ")");
											return;
										}
										// Without an email value the flow stops with an
										// explanatory message, because the email identifies the
										// account in every later server request.
										if (object.isNull("email")) {
											LogUtil.logDebugText(SignUpActivity2.this
													.getClass()
													.getSimpleName()
													+ " Facebook authentication success : email is empty");
											LogUtil.logRootError("Facebook authentication success : email is empty");
											AnalyticsTracker
													.getInstance()
													.sendEvent(
															SignUpActivity2.this,
															"BugReport",
															"action_bug_report_facebook_signup_error",
															"email field is empty",
															1L);
											DialogUtil
													.showMessage(
															SignUpActivity2.this,
															SignUpActivity2.this
																	.getString(R.string.activity_signup_facebook_not_exist_email));
											return;
										}
										SignUpActivity2.this
												.facebookProfile = object;
										// getString throws when a field is missing, for example no
										// name, and the catch below reports that. accessToken is
										// assigned first, so it can already have changed when the
										// flow stops this way.
										try {
											// get facebook user information
											accessToken = loginResult.getAccessToken()
													.getToken();
											email = facebookProfile
													.getString("email");
											hashedEmail = HavanaUtils
													.sha256Hex(email
															.toLowerCase());
											userName = facebookProfile
													.getString("name");
											loginType = "facebook";

											// Branches on the stored account. No stored email
											// means a new user, so a sign-up is planned. The same
											// email means a returning user, so a login is planned.
											// Any other email stops with a message naming the
											// stored email and join path. Both planned paths start
											// with a join-path request, and its reply decides what
											// actually follows.
											if (UserPrefs.getInstance()
													.getUserInfo().getEmail()
													.equals("")) {
												// authState is assigned only after this guard
												// passes, so a rejected duplicate result cannot
												// redirect the request already in flight.
												if (isProcessing) {
													DialogUtil
															.showMessage(
																	SignUpActivity2.this,
																	getString(R.string.already_processing));
													return;
												}
												isProcessing = true;
												// try to signup
												authState = SignUpState.SIGNUP;
												showLoadingDialog();
												sendJoinPathRequest(email);
											} else {
												if (UserPrefs.getInstance()
														.getUserInfo()
														.getEmail().equals(email)) {
													// The returning user is marked as having seen the
													// tutorial before the guard runs, so the mark is set
													// even if the login is then refused as a duplicate.
													AppPreferences
															.setTutorialViewed(
																	SignUpActivity2.this,
																	true);

													if (isProcessing) {
														DialogUtil
																.showMessage(
																		SignUpActivity2.this,
																		getString(R.string.already_processing));
														return;
													}
													isProcessing = true;
													// try to login
													authState = SignUpState.LOGIN;
													showLoadingDialog();
													sendJoinPathRequest(email);
												} else {
													// 이전에 다른 이메일로 로그인이 되어
													// 있음
													String message = String
															.format(getString(R.string.try_to_login_different_account),
																	UserPrefs
																			.getInstance()
																			.getUserInfo()
																			.getEmail(),
																	UserPrefs
																			.getInstance()
																			.getUserInfo()
																			.getJoinPath());
													DialogUtil
															.showMessage(
																	SignUpActivity2.this,
																	message);
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
											LogUtil.logRootError("SignUpActivity FacebookCallback response = "
													+ response.toString());
											LogUtil.logRootErrorWithThrowable(
													"SignUpActivity FacebookCallback JSONException :",
													e);
											String errorInfo = e.getClass()
													.getName()
													+ ": "
													+ e.getMessage();
											AnalyticsTracker
													.getInstance()
													.sendEvent(
															SignUpActivity2.this,
															"BugReport",
															"action_bug_report_facebook_signup_error",
															errorInfo, 1L);
											DialogUtil
													.showMessage(
															SignUpActivity2.this,
															SignUpActivity2.this
																	.getString(R.string.activity_signup_facebook_get_email_error));
										}
									}

								});
						// Limits the Graph response to these profile fields. onCompleted reads
						// email and name from it.
						Bundle parameters = new Bundle();
						parameters.putString("fields",
								"id,name,email,gender,birthday");
						request.setParameters(parameters);
						request.executeAsync();
					}

					@Override
					public void onError(FacebookException exception) {
						LogUtil.logDebugText(SignUpActivity2.class
								.getSimpleName()
								+ " "
								+ exception.getMessage()
								);
						LogUtil.logRootError("SignUpActivity FacebookCallback exception = "
								+ exception.getMessage());
					}
				});

		// google button processing
		this.googleButtonContainer = findViewById(R.id.sign_in_button);
		// Starts the Google sign-in activity. Its result returns through onActivityResult with
		// GOOGLE_RC_SIGN_IN.
		this.googleButtonContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signInWithGoogle();
				AnalyticsTracker.getInstance().sendEvent(SignUpActivity2.this,
						"SignUpActivity", "Google+", "Google+ label", 1L);
			}
		});
		this.googleSignInButton = new SignInButton(this);
		this.googleSignInButton.setVisibility(View.GONE);
		ViewGroup signInButtonContainer = (ViewGroup) googleButtonContainer;
		signInButtonContainer.addView(googleSignInButton);

		GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

		// enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
		// and reports unresolved connection failures to onConnectionFailed. The Sign-In API is
		// added with requestEmail so that getEmail is filled.
		googleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this, this)
				.addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions).build();

		// Email signup processing
		this.emailLoginContainer = findViewById(R.id.customEmailLogin);
		this.emailLoginContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The login screen opens only when both an email and a join path are stored. If
				// either one is empty, the email sign-up screen opens instead. Both screens are
				// started for a result so that a success can be passed up.
				if (!UserPrefs.getInstance().getUserInfo().getEmail()
						.equals("")
						&& !UserPrefs.getInstance().getUserInfo()
								.getJoinPath().equals("")) {
					Intent intent = new Intent(SignUpActivity2.this,
							LoginActivity2.class);
					startActivityForResult(intent, OPEN_EMAIL_LOGIN);
					AnalyticsTracker.getInstance().sendEvent(
							SignUpActivity2.this, "SignUpActivity", "Email",
							"Email Login", 1L);
				} else {
					Intent intent = new Intent(SignUpActivity2.this,
							EmailSignUpActivity2.class);
					startActivityForResult(intent, OPEN_EMAIL_SIGNUP);
					AnalyticsTracker.getInstance().sendEvent(
							SignUpActivity2.this, "SignUpActivity", "Email",
							"Email Singup", 1L);
				}
			}
		});

		// The first operand compares the literal with itself, so this block always runs and
		// emailLoginButton is always assigned. showLoginOptions relies on that field being set.
		if ("thailand".contentEquals("thailand")
				|| "thailand".contentEquals("indonesia")) {
			// Email Login button processing
			this.emailLoginButton = (TextView) findViewById(R.id.email_login_button);

			String signUpText = getString(R.string.email_signup_user);
			String loginText = getString(R.string.email_login_text);
			SpannableString loginLinkText = new SpannableString(signUpText + " "
					+ loginText);
			// The underline starts one character past the sign-up text to skip the joining space,
			// while the colour starts at the space. For texts of 7 and 6 characters the whole
			// string has 14. The colour then covers 7 to 14 and the underline covers 8 to 14.
			loginLinkText.setSpan(new UnderlineSpan(), signUpText.length() + 1,
					loginLinkText.length(), 0);
			loginLinkText.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.email_login_button)), signUpText.length(),
					loginLinkText.length(), 0);
			emailLoginButton.setText(loginLinkText);
			emailLoginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SignUpActivity2.this,
							LoginActivity2.class);
					startActivityForResult(intent, OPEN_EMAIL_LOGIN);
				}
			});
		}

		// show login button by the previous login type
		loginType = UserPrefs.getInstance().getUserInfo().getJoinPath();
		// Only the three known join paths narrow the buttons. Any other stored value, including an
		// empty one, shows every option. An email user also gets a reminder of which address is on
		// file.
		if (loginType.equals("email") || loginType.equals("google+")
				|| loginType.equals("facebook")) {
			showLoginOptions(loginType);

			if (loginType.equals("email")) {
				DialogUtil
						.showMessage(
								this,
								getResources()
										.getString(
												R.string.activity_signup_email_login_alert_dialog_text)
										+ "("
										+ UserPrefs.getInstance().getUserInfo()
												.getEmail() + ")");
			}
		} else {
			showLoginOptions("");
		}

	}

	@Override
	protected void onResume() {
		LogUtil.logDebugText(getClass().getSimpleName() + " onResume");
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		LogUtil.logDebugText(getClass().getSimpleName()
				+ " onWindowFocusChanged = " + hasFocus);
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

	/**
	 * Routes by request code after super has run. The email screens pass a RESULT_OK result and
	 * its data straight to this activity's caller and close. Any other result restores the buttons
	 * for the stored join path.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.logDebugText(getClass().getSimpleName()
				+ " onActivityResult"
				+ " : requestCode="
				+ requestCode
				+ ", resultCode="
				+ resultCode
				+ ", data="
				+ data);
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GOOGLE_RC_SIGN_IN) {
			// handleGoogleSignInResult also handles a null result here, treating it as a failed
			// sign-in.
			GoogleSignInResult result = Auth.GoogleSignInApi
					.getSignInResultFromIntent(data);
			handleGoogleSignInResult(result);
		} else if (requestCode == this.facebookRequestCode) {
			// Only the Facebook request code is forwarded. The SDK then calls the callback
			// registered in onCreate.
			callbackManager.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == OPEN_EMAIL_SIGNUP) {
			// EmailSignUpActivity2
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK, data);
				finish();
			} else {
				showLoginOptions(UserPrefs.getInstance().getUserInfo()
						.getJoinPath());
			}
		} else if (requestCode == OPEN_EMAIL_LOGIN) {
			// LoginActivity2
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK, data);
				finish();
			} else {
				showLoginOptions(UserPrefs.getInstance().getUserInfo()
						.getJoinPath());
			}
		}
	}

	/**
	 * 웹서버와 http 통신중 오류 발생시
	 * @param request
	 * @param httpResponseCode
	 * @param responseText
	 * @param errorType
	 * @param errorMessage
	 */
	@Override
	public void onNetworkError(BaseRequest request, int httpResponseCode,
			String responseText, String errorType, String errorMessage) {
		LogUtil.logError(getClass().getSimpleName()
				+ " onRequestError"
				+ " : apiId=" + request.getCode() + ", requestId="
				+ request.getTimestamp() + ", httpResponseCode="
				+ httpResponseCode + ", httpResonseText=" + responseText
				+ ", errorMessage=" + errorMessage);
		LogUtil.logRootError("[" + request.getTimestamp() + "] err : "
				+ errorType + " / " + errorMessage);
		super.onNetworkError(request, httpResponseCode, responseText, errorType,
				errorMessage);

		// Clearing the flag and signing out of both providers lets the user start again with a
		// fresh provider login. This runs for any request type: join-path, sign-up or login.
		this.isProcessing = false;
		/**
		 * 추가적인 로그인 정보 삭제 -.-:
		 */
		LoginManager.getInstance().logOut();
		signOutGoogle();

		DialogUtil.showMessage(SignUpActivity2.this,
				getString(R.string.network_error));
	}

	/**
	 * 서버로부터 오류 응답이 올 경우
	 * @param request
	 * @param httpResponseCode
	 * @param responseText
	 * @param category
	 */
	@Override
	public void onCategory(BaseRequest request, int httpResponseCode,
			String responseText, String category) {
		LogUtil.logError(getClass().getSimpleName()
				+ " onRequestResultError"
				+ " : apiId=" + request.getCode() + ", requestId="
				+ request.getTimestamp() + ", httpResponseCode="
				+ httpResponseCode + ", httpResonseText=" + responseText
				+ ", errorMessage=" + category);
		LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : "
				+ httpResponseCode);
		super.onCategory(request, httpResponseCode, responseText, category);

		// The same reset as for a network failure, followed by a generic error message.
		this.isProcessing = false;
		/**
		 * 추가적인 로그인 정보 삭제 -.-:
		 */
		LoginManager.getInstance().logOut();
		signOutGoogle();

		DialogUtil.showMessage(SignUpActivity2.this,
				getString(R.string.lock_activity_default_error_popup));
	}

	/**
	 * 서버로부터 200 OK 리턴은 받았을 때
	 * @param request
	 * @param httpResponseCode
	 * @param responseText
	 * @param responseTime
	 */
	@Override
	public void onSuccess(BaseRequest request, int httpResponseCode,
			String responseText, long responseTime) {
		LogUtil.logDebugText(getClass().getSimpleName()
				+ " onRequestResultSuccess : apiId=" + request.getCode()
				+ ", requestId=" + request.getTimestamp()
				+ ", httpResponseCode=" + httpResponseCode
				+ ", httpResonseText=" + responseText);

		// The join-path reply describes the account the server holds for this email, if there is
		// one.
		if (request instanceof JoinPathRequest) {
			/**
			 * 이 Request에서만 사용하는 method --;;
			 * 최신 이메일과 가입경로를 가져와서 다시 로그인을 Authentication 하기 위해 사용함
			 * 사용되는 곳은 OAuthentication Provider(facebook, google+, email) 에서
			 * 성공적인 응답이 왔을 때 업데이트 된 이메일 정보를 바탕으로 인증을 시도한다.
			 */
			try {
				LoginResponse response = new Gson().fromJson(responseText,
						LoginResponse.class);
				LogUtil.logRootInfo("["
						+ request.getTimestamp()
						+ "] res : "
						+ httpResponseCode
						+ " / "
						+ response.getResultCode()
						);
				// Result code 0 means the server already knows this email. The account is stored
				// locally and authState becomes LOGIN even when a sign-up was planned, so an
				// existing account is logged in rather than created again.
				if (response.getResultCode() == 0) {
					UserPrefs.getInstance().saveUserCd(SignUpActivity2.this,
							response.getUserCd());
					UserPrefs.getInstance().saveEmail(SignUpActivity2.this,
							response.getEmail());
					UserPrefs.getInstance().saveJoinPath(SignUpActivity2.this,
							response.getJoinPath());
					UserPrefs.getInstance().saveName(SignUpActivity2.this,
							response.getName());
					UserPrefs.getInstance().saveStatus(SignUpActivity2.this,
							response.getStatus());
					authState = SignUpState.LOGIN;

					// Email accounts stop here with the reminder dialog and the email-only button.
					// A Google or Facebook account goes on to a login. The two checks below only
					// log, and both paths reach submitWithPlayToken.
					if (UserPrefs.getInstance().getUserInfo().getJoinPath()
							.equals("email")) {
						// 이메일 가입자들은 로그인을 시도하지 않는다. -.-;
						dismissProgressDialog();
						isProcessing = false;
						DialogUtil
								.showMessage(
										SignUpActivity2.this,
										getResources()
												.getString(
														R.string.activity_signup_email_login_alert_dialog_text)
												+ "("
												+ UserPrefs
														.getInstance()
														.getUserInfo()
														.getEmail() + ")");
						showLoginOptions(UserPrefs.getInstance().getUserInfo()
								.getJoinPath());
					} else {
						if (UserPrefs.getInstance().getUserInfo()
								.getJoinPath().equals("google+")
								&& UserPrefs.getInstance().getUserInfo()
										.getJoinPath().equals(loginType)) {
							LogUtil.logDebugText(getClass().getSimpleName()
									+ " login by google+");
						} else if (UserPrefs
								.getInstance()
								.getUserInfo()
								.getJoinPath()
								.equals("facebook")
								&& UserPrefs.getInstance().getUserInfo()
										.getJoinPath().equals(loginType)) {
							LogUtil.logDebugText(getClass().getSimpleName()
									+ " login by facebook");
						}
						// submit request
						submitWithPlayToken(UserPrefs.getInstance()
								.getUserInfo().getNonce());
					}
				} else {
					// A nonzero code means the email is unknown. A planned sign-up continues with
					// a token fetch and then sends the sign-up. A planned login cannot proceed, so
					// it ends with the server's message and signs out of both providers.
					if (authState == SignUpState.SIGNUP) {
						// try to login after send sign up request
						submitWithPlayToken(UserPrefs.getInstance()
								.getUserInfo().getNonce());
					} else {
						// the id to log in with is unknown, so the login ends here
						dismissProgressDialog();
						this.isProcessing = false;
						LoginManager.getInstance().logOut();
						signOutGoogle();
						DialogUtil.showMessage(SignUpActivity2.this,
								response.getResultMessage());
					}
				}
			} catch (JsonSyntaxException e) {
				LogUtil.logErrorWithThrowable(getClass().getSimpleName()
						+ " JsonSyntaxException", e);
				LogUtil.logRootError("["
						+ request.getTimestamp()
						+ "] err : JsonSyntaxException / "
						+ e.getMessage()
						);
				dismissProgressDialog();
				this.isProcessing = false;
				DialogUtil.showMessage(SignUpActivity2.this,
						getString(R.string.response_json_error));
			}
		} else if (request instanceof SignupRequest) {
			/**
			 * 회원가입 요청을 날린 후 응답이 왔을 경우 - 성공하면 로그인을 시도한다.
			 */
			try {
				SignupResponse signupResponse = new Gson().fromJson(
						responseText, SignupResponse.class);
				LogUtil.logRootInfo("["
						+ request.getTimestamp()
						+ "] res : "
						+ httpResponseCode
						+ " / "
						+ signupResponse.getResultCode()
						);
				// On success the registration is reported per provider: google+ is reported as
				// google_plus, and email is not reported here. The account and server settings are
				// then stored, and authState switches to LOGIN so that the next token fetch sends
				// a login for the new account.
				if (signupResponse.getResultCode() == 0) {

					if (loginType.equals("facebook")) {
						AppsFlyerEvents.logRegistration(this, "facebook",
								signupResponse.getEmail());
					} else if (loginType.equals("google+")) {
						AppsFlyerEvents.logRegistration(this, "google_plus",
								signupResponse.getEmail());
					}

					UserPrefs.getInstance().saveUserCd(SignUpActivity2.this,
							signupResponse.getUserCd());
					UserPrefs.getInstance().saveEmail(SignUpActivity2.this,
							signupResponse.getEmail());
					// The stored password is the one this request sent. For provider sign-ups that
					// is hashedEmail.
					UserPrefs.getInstance().savePassword(SignUpActivity2.this,
							((SignupRequest) request).getPw());
					UserPrefs.getInstance().saveJoinPath(SignUpActivity2.this,
							signupResponse.getJoinPath());
					UserPrefs.getInstance().saveName(SignUpActivity2.this,
							signupResponse.getName());
					UserPrefs.getInstance().saveStatus(SignUpActivity2.this,
							signupResponse.getStatus());
					// Marks that the tutorial should be shown for the newly created account.
					UserPrefs.getInstance().saveShowTutorial(
							SignUpActivity2.this, true);

					ServerPrefs.getInstance().saveOnOff(SignUpActivity2.this,
							signupResponse.getOnOff());
					ServerPrefs.getInstance().savePoint(SignUpActivity2.this,
							signupResponse.getPoint());
					ServerPrefs.getInstance().saveSkipButtonUse(
							SignUpActivity2.this,
							signupResponse.getSkipButtonUse());
					ServerPrefs.getInstance().saveSignupPoint(
							SignUpActivity2.this,
							signupResponse.getSignupPoint());
					ServerPrefs.getInstance().saveMgmPoint(
							SignUpActivity2.this, signupResponse.getMgmPoint());

					authState = SignUpState.LOGIN;
					// Proceed to authentication with new Play token
					submitWithPlayToken(UserPrefs.getInstance().getUserInfo()
							.getNonce());
				} else {
					// authentication fail
					dismissProgressDialog();
					this.isProcessing = false;
					/**
					 * 추가적인 로그인 정보 삭제 -.-:
					 */
					LoginManager.getInstance().logOut();
					signOutGoogle();
					DialogUtil.showMessage(SignUpActivity2.this,
							signupResponse.getResultMessage());
				}
			} catch (JsonSyntaxException e) {
				LogUtil.logErrorWithThrowable(getClass().getSimpleName()
						+ " JsonSyntaxException", e);
				LogUtil.logRootError("["
						+ request.getTimestamp()
						+ "] err : JsonSyntaxException / "
						+ e.getMessage()
						);
				dismissProgressDialog();
				this.isProcessing = false;
				/* 추가적인 로그인 정보 삭제 -.-: */
				LoginManager.getInstance().logOut();
				signOutGoogle();
				DialogUtil.showMessage(SignUpActivity2.this,
						getString(R.string.response_json_error));
			}
		} else if (request instanceof LoginRequest) {
			/**
			 * 로그인 요청을 보낸 후 성공적으로 처리되었을 경우 1. 이메일과 비밀번호를
			 * getSharedPrefrences 처리하고 editor.commit() 해서 값을 저장한다.
			 * 2. onActivityResult로 인증에 대한 값을 넘긴다. 3. finish();
			 */
			try {
				LoginResponse loginResponse = new Gson().fromJson(responseText,
						LoginResponse.class);

				LogUtil.logRootInfo("["
						+ request.getTimestamp()
						+ "] res : "
						+ httpResponseCode
						+ " / "
						+ loginResponse.getResultCode()
						);

				// On success, EMAIL and PASSWORD are written to the preferences file named by
				// AppPreferences.prefsName. commit writes synchronously, before the same data goes
				// to AppPreferences and UserPrefs.
				if (loginResponse.getResultCode() == 0) {
					// authentication ok
					SharedPreferences pref = getSharedPreferences(
							AppPreferences.prefsName, Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("EMAIL", loginResponse.getEmail());
					editor.putString("PASSWORD",
							((LoginRequest) request).getPw());
					editor.commit();

					AppPreferences.setJoinPath(SignUpActivity2.this,
							loginResponse.getJoinPath());
					AppPreferences.setUserCode(SignUpActivity2.this,
							loginResponse.getUserCd());
					AppPreferences.setName(SignUpActivity2.this,
							loginResponse.getName());

					UserPrefs.getInstance().saveUserCd(SignUpActivity2.this,
							loginResponse.getUserCd());
					UserPrefs.getInstance().saveEmail(SignUpActivity2.this,
							loginResponse.getEmail());
					UserPrefs.getInstance().savePassword(SignUpActivity2.this,
							((LoginRequest) request).getPw());
					UserPrefs.getInstance().saveJoinPath(SignUpActivity2.this,
							loginResponse.getJoinPath());
					UserPrefs.getInstance().saveName(SignUpActivity2.this,
							loginResponse.getName());
					UserPrefs.getInstance().saveStatus(SignUpActivity2.this,
							loginResponse.getStatus());
					dismissProgressDialog();
					this.isProcessing = false;

					// 호출한 Activity의 onActivityResult 호출
					Intent intent = new Intent();
					// The LOGINED action and RESULT_OK tell the calling activity that login
					// completed. finish then hands this result back.
					intent.setAction("LOGINED");
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					// authentication fail
					dismissProgressDialog();
					this.isProcessing = false;
					/* 추가적인 로그인 정보 삭제 -.-: */
					LoginManager.getInstance().logOut();
					signOutGoogle();
					DialogUtil.showMessage(SignUpActivity2.this,
							loginResponse.getResultMessage());
				}
			} catch (JsonSyntaxException e) {
				LogUtil.logErrorWithThrowable(getClass().getSimpleName()
						+ " JsonSyntaxException", e);
				LogUtil.logRootError("["
						+ request.getTimestamp()
						+ "] err : JsonSyntaxException / "
						+ e.getMessage()
						);
				dismissProgressDialog();
				this.isProcessing = false;
				/* 추가적인 로그인 정보 삭제 -.-: */
				LoginManager.getInstance().logOut();
				signOutGoogle();
				DialogUtil.showMessage(SignUpActivity2.this,
						getString(R.string.response_json_error));
			}
		}
	}

	/**
	 * 서버로부터 데이터를 받았지만 json parsing이 실패한 경우
	 * @param request
	 * @param httpResponseCode
	 * @param responseText
	 */
	@Override
	public void onParseError(BaseRequest request, int httpResponseCode,
			String responseText) {
		LogUtil.logDebugText(getClass().getSimpleName()
				+ " onRequestResultFailure : apiId=" + request.getCode()
				+ ", requestId=" + request.getTimestamp()
				+ ", httpResponseCode=" + httpResponseCode
				+ ", httpResonseText=" + responseText);
		LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : "
				+ httpResponseCode);
		super.onParseError(request, httpResponseCode, responseText);

		// Parse failures get the same reset as network errors, with the JSON error message.
		this.isProcessing = false;
		/**
		 * 추가적인 로그인 정보 삭제 -.-:
		 */
		LoginManager.getInstance().logOut();
		signOutGoogle();

		DialogUtil.showMessage(SignUpActivity2.this,
				getString(R.string.response_json_error));
	}

	/**
	 * 서버 응답 Code가 8888(서버 점검시)일 경우
	 * @param request
	 * @param httpResponseCode
	 * @param responseText
	 */
	@Override
	public void onCode8888(BaseRequest request, int httpResponseCode,
			String responseText) {
		LogUtil.logDebugText(getClass().getSimpleName()
				+ " onRequestResultServerUpdate : apiId=" + request.getCode()
				+ ", requestId=" + request.getTimestamp()
				+ ", httpResponseCode=" + httpResponseCode
				+ ", httpResonseText=" + responseText);
		LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : "
				+ httpResponseCode + " / -8888");
		super.onCode8888(request, httpResponseCode, responseText);

		// Only the flag is cleared here. The provider sessions stay signed in, and HavanaUtils
		// shows the server's response text.
		this.isProcessing = false;
		HavanaUtils.showErrorDialog(SignUpActivity2.this, responseText);
	}

	/**
	 * 서버 응답 Code가 9999(클라이언트 포스 업데이트시)일 경우
	 * @param request
	 * @param httpResponseCode
	 * @param responseText
	 */
	@Override
	public void onCode9999(BaseRequest request, int httpResponseCode,
			String responseText) {
		LogUtil.logDebugText(getClass().getSimpleName()
				+ " onRequestResultClientUpdate : apiId=" + request.getCode()
				+ ", requestId=" + request.getTimestamp()
				+ ", httpResponseCode=" + httpResponseCode
				+ ", httpResonseText=" + responseText);
		LogUtil.logRootInfo("[" + request.getTimestamp() + "] res : "
				+ httpResponseCode + " / -9999");
		super.onCode9999(request, httpResponseCode, responseText);

		// Same reset as above, then HavanaUtils shows the force-update dialog.
		this.isProcessing = false;
		HavanaUtils.showForceUpdateDialog(this, false);
	}

	/**
	 * OAuthentication Provider에 따라서 Login 버튼을 visible/invisible 시킨다.
	 * 
	 * @param loginType
	 *            이전 로그인 타입(facebook, google+, email), 비어 있으면 모든 버튼을 보여준다
	 * 
	 */
	private void showLoginOptions(String loginType) {
		// for main view(image and login button)
		if (loginType != null && loginType.length() > 0) {
			// Because the country test is always true, the else branches never run. facebook and
			// google+ each show only their own button, and email shows only emailLoginContainer.
			// An empty or null type shows Facebook, Google and the text link. Any other non-empty
			// value leaves every visibility unchanged.
			if (loginType.equals("facebook")) {
				facebookButton.setVisibility(View.VISIBLE);
				googleButtonContainer.setVisibility(View.GONE);
				if ("thailand".contentEquals("thailand")
						|| "thailand".contentEquals("indonesia")) {
					emailLoginContainer.setVisibility(View.GONE);
					emailLoginButton.setVisibility(View.GONE);
				} else {
					emailLoginContainer.setVisibility(View.GONE);
					emailLoginButton.setVisibility(View.GONE);
				}
			} else if (loginType.equals("google+")) {
				facebookButton.setVisibility(View.GONE);
				googleButtonContainer.setVisibility(View.VISIBLE);
				if ("thailand".contentEquals("thailand")
						|| "thailand".contentEquals("indonesia")) {
					emailLoginContainer.setVisibility(View.GONE);
					emailLoginButton.setVisibility(View.GONE);
				} else {
					emailLoginContainer.setVisibility(View.GONE);
					emailLoginButton.setVisibility(View.GONE);
				}
			} else if (loginType.equals("email")) {
				facebookButton.setVisibility(View.GONE);
				googleButtonContainer.setVisibility(View.GONE);
				if ("thailand".contentEquals("thailand")
						|| "thailand".contentEquals("indonesia")) {
					emailLoginContainer.setVisibility(View.VISIBLE);
					emailLoginButton.setVisibility(View.GONE);
				} else {
					emailLoginContainer.setVisibility(View.GONE);
					emailLoginButton.setVisibility(View.VISIBLE);
				}
			}
		} else {
			facebookButton.setVisibility(View.VISIBLE);
			googleButtonContainer.setVisibility(View.VISIBLE);
			if ("thailand".contentEquals("thailand")
					|| "thailand".contentEquals("indonesia")) {
				emailLoginContainer.setVisibility(View.GONE);
				emailLoginButton.setVisibility(View.VISIBLE);
			} else {
				emailLoginContainer.setVisibility(View.VISIBLE);
				emailLoginButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * google+ activity에서 돌아오는 결과를 처리하는 곳
	 */
	private void handleGoogleSignInResult(GoogleSignInResult googleSignInResult) {

		// A null result counts as a failed sign-in. Google is signed out and a bug event is
		// reported, but no dialog is shown and isProcessing is not touched.
		if (googleSignInResult == null) {

			LogUtil.logError("fail to sign-in to google+ api : googleSignInResult = null");
			LogUtil.logRootError("fail to sign-in to google+ api : googleSignInResult = null");
			signOutGoogle();

			AnalyticsTracker.getInstance().sendEvent(this, "BugReport",
					"action_bug_report_google_plus_signup_error",
					"googleSignInResult = null", 1L);
		} else {
			LogUtil.logDebugText(getClass().getSimpleName()
					+ " handlerGoogleSignInResult = "
					+ googleSignInResult.isSuccess());

			// Clearing the Facebook profile keeps it from carrying over into a Google attempt.
			this.facebookProfile = null;
			if (googleSignInResult.isSuccess()) {
				LogUtil.logDebugText(getClass().getSimpleName()
						+ " success to sign-in to google+ api : statusCode = "
						+ googleSignInResult.getStatus().getStatusCode()
						+ ", statusMessage = "
						+ googleSignInResult.getStatus().getStatusMessage());
				GoogleSignInAccount signInAccount = googleSignInResult
						.getSignInAccount();

				// The email also serves as userName. Lower-casing before hashing makes differently
				// cased addresses map to the same hashedEmail.
				this.email = signInAccount.getEmail();
				this.hashedEmail = HavanaUtils.sha256Hex(email.toLowerCase());
				this.userName = signInAccount.getEmail();
				this.loginType = "google+";
				// The token is a credential, so the log line below prints only whether it is
				// present.
				this.accessToken = signInAccount.getIdToken();
				// the token itself is a credential and is not logged
				LogUtil.logDebugText("token = "
						+ (this.accessToken != null ? "<hidden>" : "null"));

				UserPrefs userPrefs = UserPrefs.getInstance();
				// Same three-way decision as the Facebook path. No stored email leads to a
				// sign-up, a matching email to a login, and a different email only to a message.
				if (userPrefs.getUserInfo().getEmail().equals("")) {
					if (isProcessing) {
						DialogUtil.showMessage(SignUpActivity2.this,
								getString(R.string.already_processing));
						return;
					}
					isProcessing = true;
					// try to signup
					authState = SignUpState.SIGNUP;
					showLoadingDialog();
					sendJoinPathRequest(email);

				} else {
					if (userPrefs.getUserInfo().getEmail().equals(email)) {
						AppPreferences.setTutorialViewed(SignUpActivity2.this,
								true);
						if (isProcessing) {
							DialogUtil.showMessage(SignUpActivity2.this,
									getString(R.string.already_processing));
							return;
						}
						isProcessing = true;
						// try to login
						authState = SignUpState.LOGIN;
						showLoadingDialog();
						sendJoinPathRequest(email);

					} else {
						// 이미 다른 계정과 연결이 되어 있는 경우
						String message = String
								.format(getString(R.string.try_to_login_different_account),
										UserPrefs.getInstance().getUserInfo()
												.getEmail(), UserPrefs
												.getInstance().getUserInfo()
												.getJoinPath());
						DialogUtil.showMessage(this, message);
					}
				}
			} else {
				LogUtil.logDebugText(getClass().getSimpleName()
						+ " fail to sign-in to google+ api : statusCode = "
						+ googleSignInResult.getStatus().getStatusCode()
						+ ", statusMessage = "
						+ googleSignInResult.getStatus().getStatusMessage());
				LogUtil.logRootError("fail to sign-in to google+ api : statusCode = "
						+ googleSignInResult.getStatus().getStatusCode()
						+ ", statusMessage = "
						+ googleSignInResult.getStatus().getStatusMessage());
				// A failed sign-in is signed out and reported with its status code and message.
				// The user sees no dialog.
				signOutGoogle();

				String statusDetail = "status Code = "
						+ googleSignInResult.getStatus().getStatusCode()
						+ ", statusMessage = "
						+ googleSignInResult.getStatus().getStatusMessage();
				AnalyticsTracker.getInstance().sendEvent(this, "BugReport",
						"action_bug_report_google_plus_signup_error",
						statusDetail, 1L);
			}
		}
	}

	/**
	 * When connected, signing out first clears the previously chosen account, so the sign-in
	 * intent asks the user to pick again. If the client is not yet connected, the intent is
	 * started anyway.
	 */
	private void signInWithGoogle() {
		if (googleApiClient.isConnected()) {
			Auth.GoogleSignInApi.signOut(googleApiClient);
		}
		Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
		startActivityForResult(intent, GOOGLE_RC_SIGN_IN);
	}

	/**
	 * Does nothing while the client is disconnected, so error paths can call it whether or not
	 * Google was used.
	 */
	private void signOutGoogle() {
		if (googleApiClient.isConnected()) {
			Auth.GoogleSignInApi.signOut(googleApiClient);
		}
	}

	/**
	 * GoogleApiClient.OnConnectionFailedListener 의
	 * onConnectionFailed에 대한 overriding 함수
	 * @param connectionResult
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Failures are only logged. The buttons stay usable, and a later click still starts the
		// sign-in intent.
		LogUtil.logDebugText(getClass().getSimpleName()
				+ " fail to connect to google+ api : " + connectionResult);
		LogUtil.logRootError("fail to connect to google+ api : "
				+ connectionResult);
	}

	/**
	 * http request protocols
	 * 
	 * @param email
	 */

	public void sendJoinPathRequest(String email) {
		// Asks the server which account and join path belong to this email, and the reply arrives
		// in onSuccess as a JoinPathRequest. Each request built here follows the same pattern:
		// fill the fields, stamp type and hash, then send through a new ApiClient whose listener
		// is this activity.
		JoinPathRequest req = new JoinPathRequest();
		req.setHttpMethod("POST");
		req.setId(email);
		req.setAppVersionCode(DeviceInfoLoader.getInstance().getInfo().getVersionCode());
		req.setAppVersionName(DeviceInfoLoader.getInstance().getInfo().getVersionName());
		// type holds the current Unix time in seconds as text, so 12,345,678 ms gives "12345".
		// hash is the SHA-256 hex of the getTimestamp value followed by that text.
		req.setType(((int) (System.currentTimeMillis() / 1000)) + "");
		req.setHash(HavanaUtils.sha256Hex(req.getTimestamp() + req.getType()));
		// The body carries the stored nonce, the same value that submitWithPlayToken later decodes
		// for the token fetch.
		req.setBody(UserPrefs.getInstance().getUserInfo().getNonce());

		ApiClient client = new ApiClient();
		client.setListener(this);
		// The URL is the secure API base joined with the request's own path.
		client.setUrl(AppPreferences.secureApiUrl + req.getPath());
		client.setLogEnabled(true);
		client.send(req);
		LogUtil.logRootInfo("[" + req.getTimestamp() + "] req : api "
				+ req.getCode());
	}

	/**
	 * Sends the account fields, the device and install identifiers from DeviceInfoLoader, and the
	 * referrer and recommender codes from AdPreferences. It also sends the provider token, the
	 * nonce as the body and the fetched token as jws. It is called only from onTokenReady, with
	 * hashedEmail as the password.
	 */
	public void sendSignUpRequest(String email, String password, String name,
			String joinPath, String token, String nonce, String jws) {
		SignupRequest req = new SignupRequest();
		req.setHttpMethod("POST");
		req.setPlatformCd("2");
		req.setId(email);
		req.setPw(password);
		req.setName(name);
		req.setJoinPath(joinPath);
		req.setReferrerPath(AdPreferences.getReferer(this));
		req.setRecommenderCd(AdPreferences.getRecommendCode(this));
		req.setDeviceModel(DeviceInfoLoader.getInstance().getInfo().getModel());
		req.setOsVersion(DeviceInfoLoader.getInstance().getInfo().getOsVersion());
		req.setManufacturer(DeviceInfoLoader.getInstance().getInfo().getManufacturer());
		req.setFingerprint(DeviceInfoLoader.getInstance().getInfo().getFingerprint());
		req.setSerial(DeviceInfoLoader.getInstance().getInfo().getSerial());
		req.setAndroidId(DeviceInfoLoader.getInstance().getInfo().getAndroidId());
		req.setImei(DeviceInfoLoader.getInstance().getInfo().getDeviceId());
		req.setImsi(DeviceInfoLoader.getInstance().getInfo().getSubscriberId());
		req.setMcc(DeviceInfoLoader.getInstance().getInfo().getSimMcc());
		req.setMnc(DeviceInfoLoader.getInstance().getInfo().getSimMnc());
		req.setMsisdn(DeviceInfoLoader.getInstance().getInfo().getLine1Number());
		req.setAppVersionName(DeviceInfoLoader.getInstance().getInfo().getVersionName());
		req.setAppVersionCode(DeviceInfoLoader.getInstance().getInfo().getVersionCode());
		req.setGuid(DeviceInfoLoader.getInstance().getInfo().getGuid());
		req.setInstanceId(DeviceInfoLoader.getInstance().getInfo().getInstanceId());
		// The ad-tracking flag is sent as the text "true" or "false".
		req.setUseLimitAdIdTracking("" + DeviceInfoLoader.getInstance().getInfo()
				.isAdTrackingLimited());
		req.setAdid(DeviceInfoLoader.getInstance().getInfo().getAdId());
		req.setUdid(DeviceInfoLoader.getInstance().getInfo().getHashedAdId());
		req.setGcmKey(DeviceInfoLoader.getInstance().getInfo().getGcmKey());
		req.setFcmKey(DeviceInfoLoader.getInstance().getInfo().getFcmKey());
		req.setCountry(DeviceInfoLoader.getInstance().getInfo().getCountry());
		req.setLanguage(DeviceInfoLoader.getInstance().getInfo().getLanguage());
		req.setToken(token);
		req.setBody(nonce);
		req.setJws(jws);
		req.setType(((int) (System.currentTimeMillis() / 1000)) + "");
		req.setHash(HavanaUtils.sha256Hex(req.getTimestamp() + req.getType()));

		ApiClient client = new ApiClient();
		client.setListener(this);
		client.setUrl(AppPreferences.secureApiUrl + req.getPath());
		client.setLogEnabled(true);
		client.send(req);
		LogUtil.logRootInfo("[" + req.getTimestamp() + "] req : api "
				+ req.getCode());
	}

	/**
	 * Carries the same fields as sendSignUpRequest except the referrer and recommender codes. The
	 * reply is handled by the LoginRequest branch of onSuccess.
	 */
	public void sendLoginRequest(String email, String password, String name,
			String joinPath, String token, String nonce, String jws) {
		LoginRequest req = new LoginRequest();
		req.setHttpMethod("POST");
		req.setPlatformCd("2");
		req.setId(email);
		req.setPw(password);
		req.setName(name);
		req.setJoinPath(joinPath);
		req.setDeviceModel(DeviceInfoLoader.getInstance().getInfo().getModel());
		req.setOsVersion(DeviceInfoLoader.getInstance().getInfo().getOsVersion());
		req.setManufacturer(DeviceInfoLoader.getInstance().getInfo().getManufacturer());
		req.setFingerprint(DeviceInfoLoader.getInstance().getInfo().getFingerprint());
		req.setSerial(DeviceInfoLoader.getInstance().getInfo().getSerial());
		req.setAndroidId(DeviceInfoLoader.getInstance().getInfo().getAndroidId());
		req.setImei(DeviceInfoLoader.getInstance().getInfo().getDeviceId());
		req.setImsi(DeviceInfoLoader.getInstance().getInfo().getSubscriberId());
		req.setMcc(DeviceInfoLoader.getInstance().getInfo().getSimMcc());
		req.setMnc(DeviceInfoLoader.getInstance().getInfo().getSimMnc());
		req.setMsisdn(DeviceInfoLoader.getInstance().getInfo().getLine1Number());
		req.setAppVersionName(DeviceInfoLoader.getInstance().getInfo().getVersionName());
		req.setAppVersionCode(DeviceInfoLoader.getInstance().getInfo().getVersionCode());
		req.setGuid(DeviceInfoLoader.getInstance().getInfo().getGuid());
		req.setInstanceId(DeviceInfoLoader.getInstance().getInfo().getInstanceId());
		req.setUseLimitAdIdTracking("" + DeviceInfoLoader.getInstance().getInfo()
				.isAdTrackingLimited());
		req.setAdid(DeviceInfoLoader.getInstance().getInfo().getAdId());
		req.setUdid(DeviceInfoLoader.getInstance().getInfo().getHashedAdId());
		req.setGcmKey(DeviceInfoLoader.getInstance().getInfo().getGcmKey());
		req.setFcmKey(DeviceInfoLoader.getInstance().getInfo().getFcmKey());
		req.setCountry(DeviceInfoLoader.getInstance().getInfo().getCountry());
		req.setLanguage(DeviceInfoLoader.getInstance().getInfo().getLanguage());
		req.setToken(token);
		req.setBody(nonce);
		req.setJws(jws);
		req.setType(((int) (System.currentTimeMillis() / 1000)) + "");
		req.setHash(HavanaUtils.sha256Hex(req.getTimestamp() + req.getType()));

		ApiClient client = new ApiClient();
		client.setListener(this);
		client.setUrl(AppPreferences.secureApiUrl + req.getPath());
		client.setLogEnabled(true);
		client.send(req);
		LogUtil.logRootInfo("[" + req.getTimestamp() + "] req : api "
				+ req.getCode());
	}

	/**
	 * Fetches the token in doInBackground, off the main thread. It then sends the request chosen
	 * by authState in onPostExecute, which runs on the main thread. The nonce is the task's single
	 * parameter.
	 */
	private void submitWithPlayToken(String nonce) {
		new AsyncTask<String, Void, String>() {

			// encodedNonce keeps the Base64 text, which is what the request body carries. Only the
			// decoded bytes go to the fetcher.
			private String encodedNonce = "";
			private String errorMessage = "";

			@Override
			protected String doInBackground(String... params) {
				return fetchGoogleToken(params);
			}

			@Override
			protected void onPostExecute(String result) {
				onTokenReady(result);
			}

			protected String fetchGoogleToken(String... params) {
				encodedNonce = params[0];
				// On either Play Services error the token stays empty and a message is stored in
				// errorMessage. onTokenReady still sends the request, with an empty jws.
				String googleToken = "";
				try {
					byte[] obfuscatedNonce = Base64.decode(encodedNonce,
							Base64.DEFAULT);
					googleToken = new GoogleTokenFetcher().fetchToken(
							getApplicationContext(), obfuscatedNonce);
				} catch (PlayServicesUnavailableException unavailableException) {
					LogUtil.logErrorWithThrowable(getClass().getSimpleName()
							+ " google play services not available on the device or is out of date"
							, unavailableException
							);
					LogUtil.logRootErrorWithThrowable("google play services not available on the device or is out of date"
							, unavailableException
							);
					this.errorMessage = "Google Play Services not available on the device or is out of date. Please try again.";
				} catch (PlayServicesConnectException connectException) {
					LogUtil.logErrorWithThrowable(getClass().getSimpleName()
							+ " fail to connect to google play services"
							, connectException
							);
					LogUtil.logRootErrorWithThrowable("fail to connect to google play services"
							, connectException
							);
					this.errorMessage = "Fail to connect to Google Play Services. Please try again.";
				}
				return googleToken;
			}

			protected void onTokenReady(String result) {
				super.onPostExecute(result);
				// authState is reset before sending, so each pending step is used once. email,
				// hashedEmail and the other fields are read at send time, not when the task
				// started.
				if (authState == SignUpState.LOGIN) {
					authState = SignUpState.NONE;
					// try to login
					sendLoginRequest(email, hashedEmail, userName, loginType,
							accessToken, encodedNonce, result);
				} else if (authState == SignUpState.SIGNUP) {
					authState = SignUpState.NONE;
					// try to signup
					sendSignUpRequest(email, hashedEmail, userName, loginType,
							accessToken, encodedNonce, result);
				}
			}
		}.execute(nonce);
	}

	/**
	 * The string resource gets four arguments: an opening bold link tag for the terms URL, its
	 * closing tags, the same opening tag for the privacy URL, and its closing tags. Html.fromHtml
	 * turns the anchors into URLSpans, and each one is then replaced.
	 */
	private void setupAgreementText() {

		TextView agreementView = (TextView) findViewById(R.id.activity_signup_agreement);
		agreementView.setLinksClickable(true);
		agreementView.setMovementMethod(LinkMovementMethod.getInstance());

		// getTermsUrl and getPrivacyUrl are read again in the click handler, so both reads must
		// return the same string for the link to match.
		String term = "<b><a href=\"" + AppPreferences.getTermsUrl() + "\">";
		String privacy = "<b><a href=\"" + AppPreferences.getPrivacyUrl()
				+ "\">";
		CharSequence cs = Html.fromHtml(String.format(
				getString(R.string.activity_signup_agreement), term,
				"</a></b>", privacy, "</a></b>"));
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(cs);
		URLSpan[] urls = strBuilder.getSpans(0, cs.length(), URLSpan.class);

		for (final URLSpan span : urls) {
			linkAgreementSpan(strBuilder, span);
		}

		agreementView.setText(strBuilder);
	}

	/**
	 * Replaces one URLSpan with a ClickableSpan over the same start, end and flags, then removes
	 * the original. A tap then opens the in-app terms or privacy screen instead of the URL's
	 * default handling.
	 */
	private void linkAgreementSpan(SpannableStringBuilder strBuilder,
			final URLSpan span) {
		int start = strBuilder.getSpanStart(span);
		int end = strBuilder.getSpanEnd(span);
		int flags = strBuilder.getSpanFlags(span);
		final Activity activity = this;

		strBuilder.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				String url = span.getURL();
				// The URL is matched against the terms and privacy URLs at click time. Any other
				// link does nothing.
				if (url.equals(AppPreferences.getTermsUrl())) {
					// start Settings Agreement
					Intent intent = new Intent(activity,
							SettingsAgreementActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title",
							getString(R.string.term_of_use_text));
					startActivity(intent);
				} else if (url.equals(AppPreferences.getPrivacyUrl())) {
					// start Settings Privacy
					Intent intent = new Intent(activity,
							SettingsPrivacyActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title",
							getString(R.string.privacy_policy_text));
					startActivity(intent);
				}
			}
		}, start, end, flags);

		strBuilder.removeSpan(span);
	}

	/**
	 * Gives the tutorial image group full width and the screen height minus 212 dp. On a display
	 * 1920 pixels tall at density 3.0, the image gets 1920 - 636 = 1284 pixels.
	 */
	private void adjustTutorialImageHeight() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int height = size.y;

		// The cast requires tutorial_image_grp to be a FrameLayout in activity_signup.
		FrameLayout tutorialImageLayout = (FrameLayout) findViewById(R.id.tutorial_image_grp);
		tutorialImageLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		tutorialImageLayout.getLayoutParams().height = height - dpToPx(212);
		tutorialImageLayout.requestLayout();
	}

	/**
	 * Scales by display density, then rounds to nearest by adding 0.5 before truncating. 212 dp at
	 * density 2.625 is 556.5 px, which becomes 557.
	 */
	private int dpToPx(float dp) {
		float px = dp * getResources().getDisplayMetrics().density;
		return (int) (px + 0.5f);
	}

}

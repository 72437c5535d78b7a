/*
 * Presents a sign-up screen with Facebook, Google and email options, and turns whichever one
 * succeeds into either a server registration or a direct hand-back to the caller. onCreate wires
 * each visible button to a hidden provider widget or to another activity. Provider results return
 * through onActivityResult, which routes them by request code to the Google handler, the Facebook
 * CallbackManager or the email flows. A social sign-in calls registerAccount, whose server reply
 * arrives in onSuccess or onError, unless the caller passed a join_path_id, in which case
 * registration is skipped. Every successful path ends in finishWithCredentials, which saves the
 * credentials and returns RESULT_OK with point extras.
 */
package net.dalnebex.havana.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;

import com.b.a.a.util.DialogUtil;
import com.b.a.a.util.LogUtil;

import java.util.Random;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.gcm.AnalyticsTracker;
import net.dalnebex.havana.ui.setting.SettingsAgreementActivity;
import net.dalnebex.havana.ui.setting.SettingsPrivacyActivity;
import net.dalnebex.havana.util.AppsFlyerEvents;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.HttpRequestSender;
import net.dalnebex.havanacore.request.SignupRequest;
import net.dalnebex.havanacore.response.SignUpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

  private static final String TAG = "SignUpActivity";
  /**
   * Request code for the Google sign-in intent; onActivityResult checks it first when routing
   * results.
   */
  private static final int RC_SIGN_IN = 9001;
  /**
   * Fixed region value; because it is always "thailand", the region checks below always pass and
   * emailLoginButton is always looked up.
   */
  private static final String REGION = "thailand";

  private CallbackManager callbackManager;
  private GoogleApiClient googleApiClient;

  private SignInButton googleSignInView;
  private View googleSignInButton;
  private LoginButton facebookLoginButton;
  private View facebookButton;
  /**
   * Request code of the hidden Facebook LoginButton, captured so onActivityResult can forward
   * matching results to callbackManager.
   */
  private int facebookRequestCode;
  private View emailSignUpButton;
  private TextView emailLoginButton;
  private HttpRequestSender apiClient;
  private Gson gson;
  /**
   * Facebook profile JSON from the Graph request; handleGoogleSignInResult resets it to null, and
   * finishWithCredentials uses that null to tell a Google login from a Facebook one.
   */
  private JSONObject userInfo;
  /**
   * Email of the last successful Google account; finishWithCredentials reads it whenever userInfo
   * is null.
   */
  private String email;
  private static int EMAIL_SIGNUP_REQUEST_CODE = 9003;
  private static int EMAIL_LOGIN_REQUEST_CODE = 9004;
  /**
   * Both join values come from the launching intent and may be null; a non-empty joinPathId means
   * the caller wants a login for an existing account rather than a new registration.
   */
  String joinPath = "";
  String joinPathId = "";
  /**
   * Converts dp to pixels and rounds to nearest by adding 0.5 before truncating, e.g. 212dp at
   * density 1.5 gives 318.0 + 0.5 = 318.5, which becomes 318.
   */
  private int dpToPx(float dp) {
    float density = getResources().getDisplayMetrics().density;
    return (int)(dp * density + 0.5f);
  }
  /**
   * Sizes the tutorial image group to the full screen height minus 212dp of room for the buttons,
   * e.g. a 1920px-tall screen at density 3.0 gives 1920 - 636 = 1284px.
   */
  private void resizeTutorialImage() {
    Display display = getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    int height = size.y;
    FrameLayout frameLayout = (FrameLayout)findViewById(R.id.tutorial_image_grp);
    frameLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    frameLayout.getLayoutParams().height = height - dpToPx(212);
    frameLayout.requestLayout();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_signup);

    setupAgreementLinks();
    //resize tutorial image
    resizeTutorialImage();

    // Facebook setup: the LoginButton is created in code and never added to the layout, so the
    // visible login_button only forwards clicks to it, and the "email" read permission is
    // requested.
    FacebookSdk.sdkInitialize(getApplicationContext());
    facebookLoginButton = new LoginButton(this);
    facebookRequestCode = facebookLoginButton.getRequestCode();
    facebookLoginButton.setReadPermissions("email");
    facebookButton = findViewById(R.id.login_button);
    facebookButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        facebookLoginButton.performClick();
        AnalyticsTracker.getInstance().sendEvent(SignUpActivity.this, "SignUpActivity", "Facebook",
                "Facebook label", 1L);
      }
    });
    // An EXIT extra logs out any Facebook session before the callback is registered.
    boolean isExit = getIntent().getBooleanExtra("EXIT", false);
    if (isExit) {
      LoginManager.getInstance().logOut();
    }
    callbackManager = CallbackManager.Factory.create();
    // This callback receives Facebook results only after onActivityResult hands them to
    // callbackManager; a successful login then starts an asynchronous Graph request for the user's
    // profile.
    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        LogUtil.logDebugTextTagged(TAG, "token = " + loginResult.getAccessToken().toString());
        LogUtil.logDebugTextTagged(TAG, "UserID = " + loginResult.getAccessToken().getUserId());

        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                  @Override
                  public void onCompleted(JSONObject object, GraphResponse response) {
                    LogUtil.logVerboseTagged(TAG, response.toString());
                    userInfo = object;
                    try {
                      // getString throws JSONException when a field is missing, e.g. when the user
                      // refused the email permission, and that case is handled in the catch block.
                      // The local email here hides the field of the same name.
                      String id, nickname, email = userInfo.getString("email");
                      nickname = userInfo.getString("name");
                      id = userInfo.getString("id");
                      // With a joinPathId, the account already exists, so the activity finishes
                      // with zero points and no server call; otherwise it registers with the
                      // Facebook id as the password source.
                      if (!TextUtils.isEmpty(joinPathId)) {
                        AppPreferences.setTutorialViewed(SignUpActivity.this,
                                true);
                        finishWithCredentials("0", "0");
                      } else {
                        registerAccount(email, id, "", "0", nickname, "facebook");
                      }
                    } catch (JSONException e) {
                      e.printStackTrace();
                      LogUtil.logRootError("SignUpActivity FacebookCallback response = " + response.toString());
                      LogUtil.logErrorWithThrowable("SignUpActivity FacebookCallback JSONException :", e);
                      DialogUtil.showMessage(SignUpActivity.this,
                              getString(R.string.activity_signup_facebook_get_email_error));
                      // After a profile read fails, the Facebook button is hidden so the same
                      // failing route can't be retried on this screen.
                      facebookButton.setVisibility(View.GONE);
                    }
                  }
                });
        Bundle parameters = new Bundle();
        // These fields decide what the Graph callback gets; email, name and id must be among them
        // or getString fails.
        parameters.putString("fields", "id,name,email,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();
      }

      @Override
      public void onCancel() {

      }

      @Override
      public void onError(FacebookException e) {
        LogUtil.logDebugTextTagged(TAG, e.getMessage());
        LogUtil.logRootError("SignUpActivity FacebookCallback exception = " + e.getMessage());
      }
    });

    googleSignInButton = findViewById(R.id.sign_in_button);
    googleSignInButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        signInWithGoogle();
        AnalyticsTracker.getInstance().sendEvent(SignUpActivity.this, "SignUpActivity", "Google+",
                "Google+ label", 1L);
      }
    });
    // The real Google SignInButton is added hidden inside the layout's sign_in_button, which
    // therefore must be a ViewGroup or the cast throws; clicks on the outer view call
    // signInWithGoogle directly.
    googleSignInView = new SignInButton(this);
    googleSignInView.setVisibility(View.GONE);
    ((ViewGroup)googleSignInButton).addView(googleSignInView);
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build();
    // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle and
    // sends connection failures to onConnectionFailed.
    googleApiClient = new GoogleApiClient.Builder(this)
            .enableAutoManage(this, this)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build();

    emailSignUpButton = findViewById(R.id.customEmailLogin);
    emailSignUpButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // joinPathId is read when the button is clicked, so the value assigned later in onCreate
        // is already in place. Without it the user goes to email sign-up; with it they go to
        // LoginActivity marked as an existing id.
        if (TextUtils.isEmpty(joinPathId)) {
          Intent intent = new Intent(SignUpActivity.this, EmailSignUpActivity.class);
          SignUpActivity.this.startActivityForResult(intent, EMAIL_SIGNUP_REQUEST_CODE);
          AnalyticsTracker.getInstance()
                  .sendEvent(SignUpActivity.this, "SignUpActivity", "Email", "Email Singup", 1L);
        } else {
          Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
          intent.putExtra("join_path_id", joinPathId);
          intent.putExtra("id_exist", true);
          SignUpActivity.this.startActivityForResult(intent, EMAIL_LOGIN_REQUEST_CODE);
          AnalyticsTracker.getInstance()
                  .sendEvent(SignUpActivity.this, "SignUpActivity", "Email", "Email Login", 1L);
        }
      }
    });
    if (REGION.contentEquals("thailand")
            || REGION.contentEquals("indonesia")) {
      emailLoginButton = (TextView)findViewById(R.id.email_login_button);
      String mTitle1 = getString(R.string.email_signup_user);
      String mTitle2 = getString(R.string.email_login_text);
      // The underline starts one character past mTitle1 so the joining space is skipped, while the
      // colour starts at mTitle1 itself; e.g. "abc" + " " + "de" is underlined over 4..6 and
      // coloured over 3..6.
      SpannableString mTitle = new SpannableString(mTitle1 + " " + mTitle2);
      mTitle.setSpan(new UnderlineSpan(), mTitle1.length() + 1, mTitle.length(), 0);
      mTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.email_login_button)), mTitle1.length(), mTitle.length(), 0);
      emailLoginButton.setText(mTitle);
      emailLoginButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
          if (!TextUtils.isEmpty(joinPathId)) {
            intent.putExtra("join_path_id", joinPathId);
            intent.putExtra("id_exist", true);
          }
          SignUpActivity.this.startActivityForResult(intent, EMAIL_LOGIN_REQUEST_CODE);
        }
      });
    }
    // Join values are read only after every button exists, because updateButtonVisibility hides
    // those views.
    Intent intent = getIntent();
    if (intent != null) {
      joinPath = intent.getStringExtra("join_path");
      joinPathId = intent.getStringExtra("join_path_id");
      updateButtonVisibility(joinPath);
      if ("email".equals(joinPath)) {
        // For the email join path, a dialog shows the expected account id in parentheses after the
        // alert text.
        DialogUtil.showMessage(this, getResources().getString(R.string.activity_signup_email_login_alert_dialog_text) + "(" + joinPathId + ")");
      }
    }
  }

  /**
   * Swaps one URLSpan for a ClickableSpan over the same range with the same flags, so a tap opens
   * an in-app screen. Start, end and flags must be read before removeSpan, because a removed span
   * no longer has a position.
   */
  private void replaceUrlSpan(SpannableStringBuilder sb, final URLSpan span) {
    int spanStart = sb.getSpanStart(span);
    int spanEnd = sb.getSpanEnd(span);
    int spanFlags = sb.getSpanFlags(span);
    final Activity activity = this;
    ClickableSpan myActivityLauncher = new ClickableSpan() {
      @Override
      public void onClick(View view) {
        String url = span.getURL();
        // Only exact matches with the stored terms or privacy URL launch anything; a link with any
        // other URL does nothing when tapped.
        if (url.equals(AppPreferences.getTermsUrl())) {
          Intent intent = new Intent(activity, SettingsAgreementActivity.class);
          intent.putExtra("url", url);
          intent.putExtra("title",getString(R.string.term_of_use_text));
          startActivity(intent);
        } else if (url.equals(AppPreferences.getPrivacyUrl())) {
          Intent intent = new Intent(activity, SettingsPrivacyActivity.class);
          intent.putExtra("url", url);
          intent.putExtra("title",getString(R.string.privacy_policy_text));
          startActivity(intent);
        }
      }
    };
    sb.setSpan(myActivityLauncher, spanStart, spanEnd, spanFlags);
    sb.removeSpan(span);
  }

  private void setupAgreementLinks() {
    TextView textView = (TextView)findViewById(R.id.activity_signup_agreement);
    textView.setLinksClickable(true);
    textView.setMovementMethod(LinkMovementMethod.getInstance());

    String termsUrl = AppPreferences.getTermsUrl();
    String privacyUrl = AppPreferences.getPrivacyUrl();

    // The agreement string resource needs four %s slots in order: terms open tag, terms close tag,
    // privacy open tag, privacy close tag. Html.fromHtml then turns each anchor into a URLSpan.
    final String termsUrlMarkup = "<b><a href=\"" + termsUrl + "\">";
    final String privacyUrlMarkup = "<b><a href=\"" + privacyUrl + "\">";
    final String closingTermsMarkup = "</a></b>";
    final String closingPrivacyMarkup = "</a></b>";
    String unparsedText = String.format(getString(R.string.activity_signup_agreement), termsUrlMarkup, closingTermsMarkup, privacyUrlMarkup, closingPrivacyMarkup);
    CharSequence text = Html.fromHtml(unparsedText);
    SpannableStringBuilder sb = new SpannableStringBuilder(text);
    // getSpans returns a fixed array, so replacing spans inside the loop doesn't disturb the
    // iteration.
    URLSpan[] urls = sb.getSpans(0, text.length(), URLSpan.class);
    for (final URLSpan span : urls) {
      replaceUrlSpan(sb, span);
    }
    textView.setText(sb);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * A null, empty or unknown joinPath changes nothing. "facebook" and "google+" leave only their
   * own provider button, and "email" hides both social buttons and shows email sign-up while
   * hiding email login.
   */
  private void updateButtonVisibility(String joinPath) {
    if (joinPath != null && joinPath.length() > 0) {
      if ("facebook".contentEquals(joinPath)) {
        googleSignInButton.setVisibility(View.GONE);
        emailSignUpButton.setVisibility(View.GONE);
        if (REGION.contentEquals("thailand")
                || REGION.contentEquals("indonesia")) {
          emailLoginButton.setVisibility(View.GONE);
        }
      } else if ("google+".contentEquals(joinPath)) {
        facebookButton.setVisibility(View.GONE);
        emailSignUpButton.setVisibility(View.GONE);
        if (REGION.contentEquals("thailand")
                || REGION.contentEquals("indonesia")) {
          emailLoginButton.setVisibility(View.GONE);
        }
      } else if ("email".contentEquals(joinPath)) {
        facebookButton.setVisibility(View.GONE);
        googleSignInButton.setVisibility(View.GONE);
        if (REGION.contentEquals("thailand")
                || REGION.contentEquals("indonesia")) {
          emailSignUpButton.setVisibility(View.VISIBLE);
          emailLoginButton.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Shows the Google button, then reapplies the join-path rules so they win, e.g. with joinPath
   * "facebook" the button goes VISIBLE and straight back to GONE. The signedIn argument isn't
   * read.
   */
  private void showSignInButton(boolean signedIn) {
      googleSignInButton.setVisibility(View.VISIBLE);
      updateButtonVisibility(joinPath);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    LogUtil.logDebugTextTagged(TAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
    // Results are routed by request code in this order. Email results that aren't RESULT_OK leave
    // this screen open so the user can pick again.
    if (requestCode == RC_SIGN_IN) {
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      handleGoogleSignInResult(result);
    } else if (requestCode == facebookRequestCode) {
      callbackManager.onActivityResult(requestCode, resultCode, data);
    } else if (requestCode == EMAIL_SIGNUP_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        // sign-up done, pass the points on and finish this activity
        Intent intentData = new Intent();
        if (data != null) {
          // Points from email sign-up are passed on unchanged; when data is null, the result
          // carries an empty intent with no point extras.
          intentData.putExtra("SIGNUP_POINT", data.getStringExtra("SIGNUP_POINT"));
          intentData.putExtra("MGM_POINT", data.getStringExtra("MGM_POINT"));
        }
        setResult(RESULT_OK, intentData);
        finish();
      }
    } else if (requestCode == EMAIL_LOGIN_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        // logged in, finish this activity
        setResult(RESULT_OK);
        finish();
      }
    }
  }

  /**
   * Clears userInfo first so finishWithCredentials uses the Google email instead of a leftover
   * Facebook profile.
   */
  private void handleGoogleSignInResult(GoogleSignInResult result) {
    LogUtil.logDebugTextTagged(TAG, "handleSignInResult:" + result.isSuccess());
    userInfo = null;
    if (result.isSuccess()) {
      GoogleSignInAccount acct = result.getSignInAccount();
      email = acct.getEmail();
      LogUtil.logDebugTextTagged(TAG, "onConnected: " + email);
      if (!TextUtils.isEmpty(joinPathId)) {
        // For an existing account, the Google email must equal joinPathId; on a match the activity
        // finishes with zero points, otherwise a dialog names the expected account and join path.
        if (email.equals(joinPathId)) {
          AppPreferences.setTutorialViewed(SignUpActivity.this,
                  true);
          finishWithCredentials("0", "0");
        } else {
          DialogUtil.showMessage(this, String.format(getString(R.string.try_to_login_different_account), joinPathId, joinPath));
        }
      } else {
        signUpWithGoogle();
      }
    } else {
      LogUtil.logDebugText("google+ getStatusCode = " + result.getStatus().getStatusCode() + ", getStatusMessage = " + result.getStatus().getStatusMessage());
      LogUtil.logRootError("SignUpActivity google+ getStatusCode = " + result.getStatus().getStatusCode() + ", getStatusMessage = " + result.getStatus().getStatusMessage());
      // On failure the Google button is shown again and the client is signed out, so the next
      // attempt starts without a signed-in account.
      showSignInButton(false);
      signOutGoogle();
    }
  }

  private void signUpWithGoogle() {
    // The Google email is used as the password source, the user id and the display name; the
    // request runs asynchronously and the button is shown again right away.
    registerAccount(email, email, "", "0", email, "google+");
    showSignInButton(true);
  }
  private void signInWithGoogle() {
    // Any signed-in Google account is signed out before the sign-in intent is launched; this
    // sign-out isn't awaited.
    if (googleApiClient.isConnected()) {
      Auth.GoogleSignInApi.signOut(googleApiClient);
    }
    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
    startActivityForResult(signInIntent, RC_SIGN_IN);
  }

  private void signOutGoogle() {
    // Signs out only while the client is connected; once the sign-out completes, the callback
    // shows the sign-in button again.
    if (googleApiClient.isConnected()) {
      Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
              new ResultCallback() {
                @Override
                public void onResult(Result result) {
                  handleStatus((Status)result);
                }

                private void handleStatus(Status status) {
                  showSignInButton(false);
                }
              });
    }
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    LogUtil.logDebugTextTagged(TAG, "onConnectionFailed:" + connectionResult);
    LogUtil.logRootError("SignUpActivity onConnectionFailed:" + connectionResult);
  }

  private void registerAccount(String email, String idPass, String genderText, String birthday, String name, String provider) {
    // apiClient reports back to this activity's onSuccess or onError. gson is created here, so
    // onSuccess depends on this method having run first.
    apiClient = new HttpRequestSender();
    apiClient.setListener(this);
    gson = new Gson();
    // RESULT_OK is set before the request is sent; onSuccess with "failure" and onError set it
    // back to RESULT_CANCELED.
    this.setResult(RESULT_OK);
    AppPreferences.getAdId(this);
    AppPreferences.getPhoneNumber(this);
    String timestamp = HavanaUtils.getUtcTimestamp(this);
    SignupRequest signupRequest = new SignupRequest();
    signupRequest.setAge(birthday);
    // The password is the SHA-256 hex of idPass, i.e. the Facebook id or the Google email, which
    // is the same value finishWithCredentials later stores under PASSWORD.
    signupRequest.setPassword(AppPreferences.sha256Hex(idPass));
    signupRequest.setPasswordConfirm(AppPreferences.sha256Hex(idPass));
    signupRequest.setGender(genderText);
    signupRequest.setUserId(email);
    signupRequest.setDeviceUdid(AppPreferences.getAdId(this));
    signupRequest.setAdId(AppPreferences.getStoredAdId(this));
    signupRequest.setInterest("");
    signupRequest.setRegion("");
    signupRequest.setName(name);
    signupRequest.setInstallCode(AppPreferences.getDeviceId(this));
    signupRequest.setMediaCode(AppPreferences.getMacAddress(this));
    signupRequest.setDeviceId(AppPreferences.getAndroidId(this));
    signupRequest.setManufacturer(AppPreferences.getManufacturer());
    signupRequest.setFingerprint(AppPreferences.getFingerprint());
    signupRequest.setSerialNumber(AppPreferences.getSerial());
    Random rand = new Random();
    signupRequest.setTimestamp(timestamp);
    // adCode falls in 0 to 99999 and actionTypeCode in 0 to 7, drawn fresh on every call.
    signupRequest.setAdCode("" + rand.nextInt(100000));
    signupRequest.setActionTypeCode("" + rand.nextInt(8));
    signupRequest.setReferrerPath(AdPreferences.getReferer(this));
    signupRequest.setDeviceModel(AppPreferences.getDeviceModel());
    signupRequest.setOsVersion(AppPreferences.getOsVersion());
    signupRequest.setAppVersion(AppPreferences.getVersionName(this));
    signupRequest.setCarrier(AppPreferences.getCarrierName(this));
    // The hash is taken from the timestamp already set on the request, so setTimestamp must come
    // before this line.
    signupRequest.setHash(HavanaUtils.hashWithSalt(signupRequest.getTimestamp()));
    signupRequest.setRecommenderCode(AdPreferences.getRecommendCode(this));
    signupRequest.setJoinPath(provider);
    apiClient.setUrl(signupRequest.getUrl(), true);
    apiClient.send(signupRequest);
  }

  @Override
  public void onSuccess(Object request, Object response) {
    // Only SignupRequest replies are handled; a result other than joined, authenticated or failure
    // leaves the screen unchanged.
    if (request instanceof SignupRequest) {
      SignUpResponse signUpResponse = gson.fromJson((String)response, SignUpResponse.class);
      // "joined" is a new account: the registration is logged per provider, with "google+" sent as
      // "google_plus", and the activity finishes with the server's points.
      if ("joined".contentEquals(signUpResponse.getResult())) {
        String provider = signUpResponse.getJoinPath();
        if ("facebook".contentEquals(provider)) {
          AppsFlyerEvents.logRegistration(this, "facebook", signUpResponse.getMemberId());
        } else if ("google+".contentEquals(provider)) {
          AppsFlyerEvents.logRegistration(this, "google_plus", signUpResponse.getMemberId());
        }
        finishWithCredentials(signUpResponse.getSignupPoint(), signUpResponse.getMgmPoint());
      } else if ("authenticated".contentEquals(signUpResponse.getResult())) {
        AppPreferences.setTutorialViewed(SignUpActivity.this, true);
        Toast.makeText(this, getString(R.string.signup_exist_id_text), Toast.LENGTH_SHORT).show();
        finishWithCredentials(signUpResponse.getSignupPoint(), signUpResponse.getMgmPoint());
      } else if ("failure".contentEquals(signUpResponse.getResult())) {
        DialogUtil.showMessage(this, String.format(getString(R.string.signup_exist_id_but_pw_fail), signUpResponse.getJoinPath(), signUpResponse.getMemberId()));
        this.setResult(RESULT_CANCELED);
        LoginManager.getInstance().logOut();
        signOutGoogle();
      }
    }
  }

  /**
   * Stores the login in the private preferences file named by AppPreferences.prefsName, then
   * returns the points to the caller. Facebook logins take email, id and name from userInfo, while
   * Google logins use this.email for all three.
   */
  private void finishWithCredentials(String signupPoint, String mgmPoint) {
    LogUtil.logDebug("requestLogin");
    SharedPreferences prefs = getSharedPreferences(AppPreferences.prefsName, MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    try {
      String email, id_pass, nickname;
      if (userInfo != null) {
        email= userInfo.getString("email");
        id_pass = userInfo.getString("id");
        nickname = userInfo.getString("name");
      } else {
        email = this.email;
        id_pass = email;
        nickname = email;
      }
      editor.putString("EMAIL", email);
      editor.putString("PASSWORD", AppPreferences.sha256Hex(id_pass));
      editor.putString("NICKNAME", nickname);
      // commit writes synchronously, so the values are saved before finish returns control to the
      // caller.
      editor.commit();
      LogUtil.logError("requestLogin Activity.RESULT_OK");
      Intent intent = new Intent();
      intent.putExtra("SIGNUP_POINT", signupPoint);
      intent.putExtra("MGM_POINT", mgmPoint);
      setResult(RESULT_OK, intent);
      finish();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onError(int errorCode, String errorMsg) {
    DialogUtil.showMessage(this, errorMsg);
    LogUtil.logDebug("onRequestInfoFail errorCode = " + errorCode + ", errorMsg = " + errorMsg);
    this.setResult(RESULT_CANCELED);
    LoginManager.getInstance().logOut();
    signOutGoogle();
  }
}

/*
 * Collects an email and password, checks them locally, sends a sign-up request and returns the
 * outcome to the calling screen. attemptSignUp validates the form, shows the progress view and
 * starts a SignUpTask. That task copies the credentials into the activity's fields and posts
 * sendSignUpRequest back to the UI thread. The activity is the sender's listener, so onSuccess,
 * onError and onFailure end the task through onSignUpResult; on a joined or authenticated reply,
 * finishWithResult saves the credentials and returns the points. While signUpTask is non-null, new
 * attempts are ignored.
 */
package net.dalnebex.havana.ui.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.b.a.a.util.LogUtil;
import com.google.gson.Gson;

import java.util.Random;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.util.AppsFlyerEvents;
import net.dalnebex.havana.util.DialogStyler;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.HttpRequestSender;
import net.dalnebex.havanacore.request.SignupRequest;
import net.dalnebex.havanacore.response.SignUpResponse;

/**
 * A sign-up screen that registers an account via email/password.
 */
public class EmailSignUpActivity extends BaseActivity {

	/**
	 * Running sign-up task, or null if none is running.
	 */
	private SignUpTask signUpTask = null;

	// UI references.
	private EditText emailField;
	private EditText passwordField;
	private View loginFormView;
	private View progressView;
	/**
	 * Mirrors the credentials of the last started task; set in the SignUpTask constructor and read
	 * by finishWithResult once the reply arrives.
	 */
	private String email;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_email_sign_up);
		((TopView) findViewById(R.id.topview))
				.setTitle(getString(R.string.signup_text));

		((TopView) findViewById(R.id.topview))
				.setBackBtnAction(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hides the keyboard through the email field's window token before
						// leaving, since the window goes away with finish.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
						finish();
					}
				});

		((TopView) findViewById(R.id.topview))
				.setSubMenu(getString(R.string.login_text));
		((TopView) findViewById(R.id.topview))
				.setSubMenuClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						{
							Intent myIntent = new Intent(getApplicationContext(),
									LoginActivity.class);
							// Request code 9004 is not checked in onActivityResult: any RESULT_OK
							// from the login screen also closes this screen with RESULT_OK.
							EmailSignUpActivity.this.startActivityForResult(myIntent, 9004);
						}
					}
				});

		// Set up the login form.
		emailField = (EditText) findViewById(R.id.email);

		passwordField = (EditText) findViewById(R.id.password);
		passwordField
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
												  KeyEvent keyEvent) {
						// Returning true consumes the login or IME_NULL action, but it does not
						// start a sign-up; only the button calls attemptSignUp.
						return id == R.id.login || id == EditorInfo.IME_NULL;
					}
				});

		Button mSignInButton = (Button) findViewById(R.id.email_sign_in_button);
		mSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptSignUp();
			}
		});

		loginFormView = findViewById(R.id.login_form);
		progressView = findViewById(R.id.login_progress);
	}

	/**
	 * Attempts to register the account specified by the form.
	 * If there are form errors (invalid email, missing fields, etc.), the
	 * errors are presented and no actual sign-up attempt is made.
	 */
	public void attemptSignUp() {
		// A pending request blocks a second attempt; signUpTask is cleared only by onSignUpResult
		// or onCancelled.
		if (signUpTask != null) {
			return;
		}

		// Reset errors.
		emailField.setError(null);
		passwordField.setError(null);

		// Store values at the time of the sign-up attempt.
		String email = emailField.getText().toString();
		String password = passwordField.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(password)) {
			// An empty password and an out-of-range one get the same message.
			passwordField.setError(getString(R.string.error_invalid_password));
			focusView = passwordField;
			cancel = true;
		} else if (!isPasswordValid(password)) {
			passwordField.setError(getString(R.string.error_invalid_password));
			focusView = passwordField;
			cancel = true;
		}

		// Check for a valid email address.
		if (TextUtils.isEmpty(email)) {
			// Email is checked after the password, so when both fail, focusView ends up on the
			// email field.
			emailField.setError(getString(R.string.error_field_required));
			focusView = emailField;
			cancel = true;
		} else if (!isEmailValid(email)) {
			emailField.setError(getString(R.string.error_invalid_email));
			focusView = emailField;
			cancel = true;
		}

		// Every branch that sets cancel also sets focusView, so focusView is non-null here.
		if (cancel) {
			// There was an error; don't attempt sign-up and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and kick off a background task to
			// perform the sign-up attempt.
			showProgress(true);
			// The email is passed as both email and nickname, so it also becomes the account's
			// user id.
			signUpTask = new SignUpTask(email, email, password);
			signUpTask.execute((Void) null);
		}
	}

	private boolean isEmailValid(String email) {
		return EmailValidator.isValid(email);
	}

	private boolean isPasswordValid(String password) {
		// Length 6 through 15 inclusive: "abcdef" (6) passes, while "abcde" (5) and any
		// 16-character string fail.
		return (password.length() >= 6) && (password.length() <= 15);
	}

	/**
	 * Shows the progress UI and hides the login form.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			// Visibility switches at once and the alpha animates toward 0 or 1; the end listener
			// reapplies the final visibility after the fade.
			loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
			loginFormView.animate().setDuration(shortAnimTime)
					.alpha(show ? 0 : 1)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							loginFormView.setVisibility(show ? View.GONE
									: View.VISIBLE);
						}
					});

			progressView.setVisibility(show ? View.VISIBLE : View.GONE);
			progressView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							progressView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			progressView.setVisibility(show ? View.VISIBLE : View.GONE);
			loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Task that sends the sign-up request for the entered account.
	 */
	public class SignUpTask extends AsyncTask<Void, Void, Boolean> {

		private final String email;
		private final String nickname;
		private final String password;

		SignUpTask(String email, String nickname, String password) {
			this.email = email;
			this.nickname = nickname;
			this.password = password;
			// The outer fields receive nickname (equal to the email from attemptSignUp) and
			// password, so finishWithResult can store them after the asynchronous reply.
			EmailSignUpActivity.this.email = this.nickname;
			EmailSignUpActivity.this.password = this.password;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The request itself is sent from the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Argument order is nickname, password, gender, age, email; gender goes out
					// empty and age as "0".
					sendSignUpRequest(nickname, password, "", "0", email);
				}
			});

			// True returns at once, before any reply; the real outcome arrives later through the
			// listener callbacks.
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// The request is only on its way here; its reply ends the task through onSignUpResult.
		}

		@Override
		protected void onCancelled() {
			EmailSignUpActivity.this.signUpTask = null;
			showProgress(false);
		}

		/**
		 * Called with true from onSuccess and with false from onError and onFailure; clearing the
		 * task lets attemptSignUp run again.
		 */
		protected void onSignUpResult(final Boolean success) {
			signUpTask = null;
			showProgress(false);

			if (!success) {
				passwordField
						.setError(getString(R.string.error_incorrect_password));
				passwordField.requestFocus();
			}
		}
	}

	private void sendSignUpRequest(String nickname, String password,
								   String gender, String age, String email) {
		// A new sender is built on each call with this activity as listener; gson is kept in a
		// field so onSuccess can parse the reply.
		client = new HttpRequestSender();
		client.setListener(this);
		gson = new Gson();
		// RESULT_OK is set before sending; finishWithResult, the failure dialog or
		// onActivityResult later replace or repeat it.
		setResult(Activity.RESULT_OK);
		SignupRequest r = new SignupRequest();
		AppPreferences.getAdId(this);
		AppPreferences.getPhoneNumber(this);
		String timestamp = HavanaUtils.getUtcTimestamp(this);
		r.setAge(age);
		// The password goes out as a SHA-256 hex digest, and the confirmation is the same digest
		// because the form has one password field.
		r.setPassword(AppPreferences.sha256Hex(password));
		r.setPasswordConfirm(AppPreferences.sha256Hex(password));
		r.setGender(gender);
		r.setUserId(nickname);
		r.setDeviceUdid(AppPreferences.getAdId(this));
		r.setAdId(AppPreferences.getStoredAdId(this));
		r.setInterest("");
		r.setRegion("");
		r.setName(email);
		r.setInstallCode(AppPreferences.getDeviceId(this));
		r.setMediaCode(AppPreferences.getMacAddress(this));
		r.setDeviceId(AppPreferences.getAndroidId(this));
		r.setManufacturer(AppPreferences.getManufacturer());
		r.setFingerprint(AppPreferences.getFingerprint());
		r.setSerialNumber(AppPreferences.getSerial());
		Random rand = new Random();
		r.setTimestamp(timestamp);
		// nextInt(100000) yields 0 to 99999 and nextInt(8) yields 0 to 7, both sent as decimal
		// strings, e.g. "4213" and "5".
		int adCode = rand.nextInt(100000);
		r.setAdCode("" + adCode);
		int actionTypeCode = rand.nextInt(8);
		r.setActionTypeCode("" + actionTypeCode);
		r.setReferrerPath(AdPreferences.getReferer(this));
		r.setDeviceModel(AppPreferences.getDeviceModel());
		r.setOsVersion(AppPreferences.getOsVersion());
		r.setAppVersion(AppPreferences.getVersionName(this));
		r.setCarrier(AppPreferences.getCarrierName(this));
		// The hash is taken over the timestamp set above, so setTimestamp must run before this
		// line.
		r.setHash(HavanaUtils.hashWithSalt(r.getTimestamp()));
		r.setRecommenderCode(AdPreferences.getRecommendCode(this));
		r.setJoinPath("email");

		client.setUrl(r.getUrl(), true);
		client.send(r);
	}

	@Override
	public void onSuccess(Object request, Object response) {
		// Replies to other request types are ignored here.
		if (request instanceof SignupRequest) {
			// The task ends and progress hides before parsing, so a result string other than the
			// three below leaves the form visible and the screen open.
			signUpTask.onSignUpResult(true);
			String responseText = (String) response;

			SignUpResponse signupResponse = gson.fromJson(responseText,
					SignUpResponse.class);

			// "joined" logs a registration event before finishing. "authenticated" marks the
			// tutorial viewed and shows a toast. "failure" shows a dialog naming the join path and
			// member id.
			if ("joined".contentEquals(signupResponse.getResult())) {
				AppsFlyerEvents.logRegistration(this, "email",
						signupResponse.getMemberId());
				finishWithResult(signupResponse.getSignupPoint(), signupResponse.getMgmPoint());
			} else if ("authenticated".contentEquals(signupResponse.getResult())) {
				AppPreferences.setTutorialViewed(this, true);
				Toast.makeText(this, getString(R.string.signup_exist_id_text),
						Toast.LENGTH_SHORT).show();
				finishWithResult(signupResponse.getSignupPoint(), signupResponse.getMgmPoint());
			} else if ("failure".contentEquals(signupResponse.getResult())) {
				String message = String.format(
						getString(R.string.signup_exist_id_but_pw_fail),
						signupResponse.getJoinPath(), signupResponse.getMemberId());

				MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
				DialogStyler.applyDialogStyle(builder);
				builder.content(message);
				builder.positiveText(R.string.ok);
				builder.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog materialDialog,
								  DialogAction dialogAction) {
						View view = getCurrentFocus();
						if (view != null) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}

						// Confirming the failure dialog closes the screen as cancelled, replacing
						// the RESULT_OK set when the request was sent.
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				});
				MaterialDialog dialog = builder.build();
				// Skips the dialog when the activity is already closing, so no window is shown
				// over it.
				if (!isFinishing()) {
					dialog.show();
				}
			}
		}
	}

	@Override
	public void onError(int code, String errorMessage) {
		super.onError(code, errorMessage);
		// BaseActivity handles the error first, then the task ends with false, which marks the
		// password field and focuses it.
		signUpTask.onSignUpResult(false);
	}

	@Override
	public void onFailure(int statusCode, String errorMsg) {
		super.onFailure(statusCode, errorMsg);
		signUpTask.onSignUpResult(false);
	}

	private void finishWithResult(String signupPoint, String mgmPoint) {
		SharedPreferences prefs = getSharedPreferences(
				AppPreferences.prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// NICKNAME also stores the email, and PASSWORD stores the same SHA-256 digest that was
		// sent; both values come from the fields set by the SignUpTask constructor.
		editor.putString("EMAIL", email);
		editor.putString("PASSWORD", AppPreferences.sha256Hex(password));
		editor.putString("NICKNAME", email);
		editor.commit();
		Intent intent = new Intent();
		// The points from the reply go back to the caller as string extras alongside RESULT_OK.
		intent.putExtra("SIGNUP_POINT", signupPoint);
		intent.putExtra("MGM_POINT", mgmPoint);
		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.logDebugText("onActivityResult:" + requestCode + ":"
				+ resultCode + ":" + data);
		// Any RESULT_OK from a started activity closes this screen with RESULT_OK; other results
		// leave it open.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}

	}
}

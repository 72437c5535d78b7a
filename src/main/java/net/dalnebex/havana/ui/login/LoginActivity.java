/*
 * Logs in or sends a password-reset mail for an email account after first asking the server how
 * the id was registered. onLogin and onLostPassword store the email and send a join-path request
 * whose enabled flag records which one started it. onSuccess branches on the request type. A
 * join-path reply leads to the existing-account dialog, a login submission, a reset mail or an "ID
 * does not exist" message. A login reply saves the credentials and finishes, and a reset reply
 * shows a confirmation. The email and password fields carry the user's input from the form
 * callbacks across these asynchronous replies.
 */
package net.dalnebex.havana.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.b.a.a.util.DialogUtil;
import com.b.a.a.util.LogUtil;
import com.google.gson.Gson;

import java.util.Random;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.util.DialogStyler;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.PasswordResetRequest;
import net.dalnebex.havanacore.request.RequestJoinPath;
import net.dalnebex.havanacore.request.RequestLogin;
import net.dalnebex.havanacore.response.JoinInfo;

public class LoginActivity extends BaseActivity implements LoginFormView.LoginListener {

	LoginFormView loginForm;
	/**
	 * Read in onSuccess to submit the login and save credentials, so they must be set before the
	 * join-path request is sent.
	 */
	String email;
	String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loginForm = new LoginFormView(this, this);
		setContentView(loginForm);
		Intent intent = getIntent();
		if (intent != null) {

			String joinPathId = intent.getStringExtra("join_path_id");
			boolean idExist = intent.getBooleanExtra("id_exist", false);
			// joinPathId may be null when the extra is absent; idExist defaults to false.
			loginForm.setJoinPathId(joinPathId);
			loginForm.setIdExist(idExist);
		}

	}

	@Override
	public void onLogin(String email, String password) {
		this.email = email;
		this.password = password;
		// True marks this lookup as a login rather than a lost-password request.
		sendJoinPathRequest(email, true);
		showLoadingDialogWithTitle("loading");

	}

	@Override
	public void onSuccess(Object request, Object response) {
		// The loading dialog closes for every reply type before branching.
		dismissProgressDialog();
		if (request instanceof RequestLogin) {
			AppPreferences.setTutorialViewed(this, true);

			SharedPreferences prefs = getSharedPreferences(
					AppPreferences.prefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("EMAIL", email);
			// Saved as the same SHA-256 hex digest that is submitted at login.
			editor.putString("PASSWORD", AppPreferences.sha256Hex(password));
			editor.commit();

			setResult(RESULT_OK);
			finish();
		} else if (request instanceof RequestJoinPath) {
			String responseText = (String) response;
			LogUtil.logDebugText("responseText = " + responseText);
			Gson gson = new Gson();
			JoinInfo joinInfo = gson.fromJson(responseText, JoinInfo.class);
			String joinPath = joinInfo.getJoinPath();
			// Accounts made through facebook or google+ get the existing-account dialog in either
			// flow instead of a login or mail.
			if ("facebook".contentEquals(joinPath)) {
				showExistingIdDialog(joinPath, joinInfo.getMemberId());
			}

			else if ("google+".contentEquals(joinPath)) {
				showExistingIdDialog(joinPath, joinInfo.getMemberId());
			} else if ("email".contentEquals(joinPath)) {
				// Enabled is true only for the login flow; a lost-password lookup on an email
				// account sends the reset mail instead.
				if (((RequestJoinPath) request).isEnabled()) {
					// Passes this activity's sender, whose listener is this activity, so a
					// RequestLogin reply returns to onSuccess.
					LoginSubmitter.submitLogin(this, email,
							AppPreferences.sha256Hex(password), false, client);
				} else {
					sendPasswordMail(email);
				}

			}

			else {
				// For any other join path, the login flow still submits the credentials, while the
				// lost-password flow shows a message.
				if (((RequestJoinPath) request).isEnabled()) {
					LoginSubmitter.submitLogin(this, email,
							AppPreferences.sha256Hex(password), false, client);
				} else {
					DialogUtil.showMessage(this, "ID does not exist.");
				}
			}

		}
		else if (request instanceof PasswordResetRequest) {

			DialogUtil.showMessage(this, String.format(
							getString(R.string.password_mail_sent_desc), email));

		}
	}

	@Override
	public void onError(int errorCode, String message) {
		dismissProgressDialog();
		DialogUtil.showMessage(this, message);
	}

	public void showExistingIdDialog(final String joinPath,
			final String memberId) {
		hideKeyboard();
		String message = String.format(
				getString(R.string.signup_exist_id_but_pw_fail), joinPath,
				memberId);

		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		DialogStyler.applyDialogStyle(builder);
		builder.content(message);
		builder.positiveText(R.string.ok);
		builder.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog materialDialog,
					DialogAction dialogAction) {
				Intent intent = new Intent(LoginActivity.this,
						SignUpActivity.class);
				intent.putExtra("join_path", joinPath);
				intent.putExtra("join_path_id", memberId);
				// Confirming opens SignUpActivity with the join path and member id; CLEAR_TOP
				// removes activities above an existing instance of it in the task.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		MaterialDialog dialog = builder.build();
		dialog.show();
	}

	private void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onLostPassword(String email) {
		this.email = email;
		// False marks this lookup as lost-password, which sends a reset mail instead of logging
		// in.
		sendJoinPathRequest(email, false);
		showLoadingDialogWithTitle("loading");
	}

	void sendJoinPathRequest(String emailAddress, boolean logWhenExist) {
		RequestJoinPath request = new RequestJoinPath();
		request.setUserId(emailAddress);
		request.setEnabled(logWhenExist);
		client.setUrl(request.getUrl(), true);
		client.send(request);
	}

	private void sendPasswordMail(String emailAddress) {
		PasswordResetRequest request = new PasswordResetRequest();
		request.setUserId(emailAddress);
		String timestamp = HavanaUtils.getUtcTimestamp(this);
		Random rand = new Random();
		request.setDeviceUdid(AppPreferences.getAdId(this));
		request.setTimestamp(timestamp);
		int adCode = rand.nextInt(100000);
		request.setAdCode("" + adCode);
		int actionTypeCode = rand.nextInt(8);
		request.setActionTypeCode("" + actionTypeCode);
		request.setHash(HavanaUtils.hashWithSalt(request.getTimestamp()));

		client.setUrl(request.getUrl(), true);
		client.send(request);
		// Shown again because onSuccess dismissed the loading dialog from onLostPassword before
		// this call.
		showLoadingDialogWithTitle("loading");
	}
}

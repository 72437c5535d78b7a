/*
 * Shows a login form that collects an email and a password and passes them to a caller-supplied
 * LoginListener. It does not send anything itself. The constructor inflates the login layout and
 * wires the back button, the forgot-password link and the login button. Each button runs a
 * non-empty check first; on failure it shows a dialog, and on success it calls the listener. The
 * field references are only set inside initViews, so setEmail, setJoinPathId and setIdExist rely
 * on the constructor having run. Any touch that reaches the form itself hides the soft keyboard.
 */
package net.dalnebex.havana.ui.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.a.util.DialogUtil;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.view.TopView;

/**
 * Context must be an Activity, because the back button casts it to Activity and finishes it.
 */
public class LoginFormView extends LinearLayout {
    EditText emailField;
    EditText passwordField;
    Context context;
    /**
     * Receives the validated input. Validation failures never reach it.
     */
    LoginListener listener;

    public interface LoginListener {
        void onLogin(String email, String password);

        void onLostPassword(String email);
    }

    public LoginFormView(Context context, LoginListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        // Inflating with a null root drops the root layout parameters from the XML, so addView
        // gives the content the default LinearLayout parameters.
        View v = LoginFormView.this.inflate(context, R.layout.activity_login, null);
        addView(v);

        TopView topview = (TopView) LoginFormView.this.findViewById(R.id.topview);
        topview.setTitle(getContext().getString(R.string.login_text));
        topview.setBackBtnAction(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden through the password field's window token before
                // finishing, so it does not stay open over the previous screen.
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);

                ((Activity) context).finish();
            }
        });

        emailField = (EditText) findViewById(R.id.email_header);
        passwordField = (EditText) findViewById(R.id.password);
        final TextView forgotPassword = (TextView) findViewById(R.id.lost_passwd);
        final Button loginButton = (Button) findViewById(R.id.ok);

        forgotPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email text is passed as both arguments, so both checks test the same string,
                // and an empty email produces the email prompt.
                if (isEmailInputValid(emailField.getText().toString(), emailField.getText().toString())) {
                    listener.onLostPassword(emailField.getText().toString());
                }
            }
        });

        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email text fills both the email and userId parameters. Only the password is
                // checked separately.
                if (isLoginInputValid(emailField.getText().toString(), emailField.getText().toString(), passwordField.getText().toString())) {
                    listener.onLogin(emailField.getText().toString(), passwordField.getText().toString());
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first empty value, so at most one dialog is shown. For
     * example, an empty email and an empty password show only the email prompt.
     */
    private boolean isLoginInputValid(String email, String userId, String password) {
        boolean result = true;
        if (email == null || email.length() <= 0) {
            result = false;
            DialogUtil.showMessage(context, getContext().getString(R.string.please_input_email_desc));
        } else if (userId == null || userId.length() <= 0) {
            result = false;
            DialogUtil.showMessage(context, getContext().getString(R.string.please_input_email_desc));
        } else if (password == null || password.length() <= 0) {
            result = false;
            DialogUtil.showMessage(context, getContext().getString(R.string.please_input_password_desc));
        }
        return result;
    }

    private boolean isEmailInputValid(String email, String userId) {
        boolean result = true;
        if (email == null || email.length() <= 0) {
            result = false;
            DialogUtil.showMessage(context, getContext().getString(R.string.please_input_email_desc));
        } else if (userId == null || userId.length() <= 0) {
            result = false;
            DialogUtil.showMessage(context, getContext().getString(R.string.please_input_email_desc));
        }
        return result;
    }

    public void setEmail(String email) {
        // Null or empty values are ignored, so a missing prefill never clears text the user has
        // typed.
        if (!TextUtils.isEmpty(email)) {
            emailField.setText(email);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(LoginFormView.this.getWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    public void setJoinPathId(String pathId) {
        // Unlike setEmail, this replaces the email text even when the value is empty.
        emailField.setText(pathId);
    }

    // Clears the password and focuses it when the id already exists
    public void setIdExist(boolean isExist) {
        if (isExist) {
            passwordField.setText("");
            passwordField.requestFocus();
        }
    }
}

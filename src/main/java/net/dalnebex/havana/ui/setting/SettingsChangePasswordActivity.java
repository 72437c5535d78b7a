/*
 * Lets the signed-in user change their password. Pressing the change button runs validateInputs on
 * the three fields and, if they pass, calls requestPasswordChange. That method sends SHA-256 hex
 * digests of the old and new passwords with the user id, ad id, a UTC timestamp, two random
 * numbers and a salted hash of the timestamp. The new plaintext waits in pendingPassword until
 * onSuccess stores its digest in the shared preferences and in UserPrefs, shows a toast and closes
 * the screen. Failures are not overridden here and go to BaseActivity.
 */
package net.dalnebex.havana.ui.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Random;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.RequestChangePassword;
import net.dalnebex.havanacore.user.UserPrefs;
import com.b.a.a.util.DialogUtil;

public class SettingsChangePasswordActivity extends BaseActivity {

    EditText currentPassword;
    EditText newPassword;
    EditText confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_account_password);
        ((TopView)findViewById(R.id.topview)).setTitle(getString(R.string.change_password_text));
        ((TopView)findViewById(R.id.topview)).setBackBtnAction(null);
        Button change = (Button) findViewById(R.id.change);

        currentPassword = (EditText) findViewById(R.id.current_password);
        newPassword = (EditText) findViewById(R.id.new_password);
        confirmPassword = (EditText) findViewById(R.id.new_password_confirm);

        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only after all four checks pass.
                boolean isValidInputs = validateInputs(currentPassword, newPassword, confirmPassword);
                if(isValidInputs)requestPasswordChange(currentPassword.getText().toString(), newPassword.getText().toString());
            }
        });
    }

    /**
     * Set just before each send and read in onSuccess. The digest saved locally is always the one
     * for the most recent request.
     */
    private String pendingPassword;
    public void requestPasswordChange(String oldPassword, String newPassword){
        this.pendingPassword = newPassword;
        RequestChangePassword request = new RequestChangePassword();
        request.setUserId(getEmail());
        request.setOldPassword(AppPreferences.sha256Hex(oldPassword));
        request.setNewPassword(AppPreferences.sha256Hex(newPassword));
        // The confirm value is the digest of the new password again, because validateInputs has
        // already required the two fields to match.
        request.setConfirmPassword(AppPreferences.sha256Hex(newPassword));

        String timestamp = HavanaUtils.getUtcTimestamp(this);

        Random random = new Random();
        request.setUdid(AppPreferences.getAdId(this));
        request.setTimestamp(timestamp);
        // nextInt(100000) gives 0 to 99999 as a decimal string, for example "4821". The next line
        // gives 0 to 7.
        request.setAdCode(random.nextInt(100000)+"");
        request.setActionType(random.nextInt(8)+"");
        // Only the timestamp goes into this hash, so it depends on neither password.
        request.setHash(HavanaUtils.hashWithSalt(request.getTimestamp()));

        client.setUrl(request.getUrl(), true);
        client.send(request);

        showLoadingDialogWithTitle("loading");
    }

    /**
     * The checks run in order and stop at the first failure, which shows a message dialog. The
     * current password must be non-empty, the new one at least 6 characters, the confirmation
     * non-empty, and the new password must equal the confirmation. For example, a new password
     * "abc12" has length 5 and fails the second check.
     */
    private boolean validateInputs(EditText currentPassword, EditText newPassword, EditText newPasswordConfirm){
        if(currentPassword==null || currentPassword.getText().length() <= 0){
            DialogUtil.showMessage(this, getString(R.string.please_input_password_desc));
            return false;
        }
        if(newPassword==null || newPassword.length() < 6 ){
            DialogUtil.showMessage(this, getString(R.string.please_input_password_minimum_length));
            return false;
        }
        if(newPasswordConfirm==null || newPasswordConfirm.length() <= 0){
            DialogUtil.showMessage(this, getString(R.string.please_input_password_confirm_desc));
            return false;
        }

        // The comparison is exact and case-sensitive, so "Secret1" and "secret1" do not match.
        if(! newPassword.getText().toString().equals( newPasswordConfirm.getText().toString())){
            DialogUtil.showMessage(this, getString(R.string.password_not_match_desc));
            return false;
        }

        return true;
    }

    @Override
    public void onSuccess(Object request, Object response) {
        dismissProgressDialog();
        if (request instanceof RequestChangePassword){
            // Both stores get the hex digest, never the plaintext.
            SharedPreferences settings = getSharedPreferences(AppPreferences.prefsName, MODE_PRIVATE);
            SharedPreferences.Editor settingsEditor = settings.edit();
            settingsEditor.putString("PASSWORD", AppPreferences.sha256Hex(pendingPassword));
            settingsEditor.commit();
            UserPrefs.getInstance().savePassword(this, AppPreferences.sha256Hex(pendingPassword));


            Toast.makeText(this, R.string.password_changed_desc, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

}

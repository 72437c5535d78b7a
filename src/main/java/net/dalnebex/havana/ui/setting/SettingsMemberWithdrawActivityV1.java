/*
 * An account withdrawal screen. The delete button first requires the agreement checkbox. It then
 * maps the checked radio button to a WithdrawReason and shows a confirmation dialog. Confirming
 * sends a RequestSignout with the stored email and password, ad id, UTC timestamp, two random
 * numbers, a salted hash of the timestamp and the reason name. onSuccess defers to BaseActivity
 * first. It then wipes local credentials, the user code, UserPrefs and all stored ad items, sets
 * ad mode 2, and returns to HomeActivity with an EXIT extra.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

import java.util.Random;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.AdpocketApp;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havana.util.DialogStyler;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.RequestSignout;
import net.dalnebex.havanacore.user.UserPrefs;
import com.b.a.a.util.DialogUtil;

public class SettingsMemberWithdrawActivityV1 extends BaseActivity {
    CheckBox agreeCheckBox;
    /**
     * Stays UNDEFINED when the delete button is pressed with no radio button checked.
     */
    WithdrawReason selectedReason = WithdrawReason.UNDEFINED;
    RadioGroup reasonGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_member_withdraw_v1);
        ((TopView)findViewById(R.id.topview)).setTitle(getString(R.string.member_withdraw_text));
        ((TopView)findViewById(R.id.topview)).setBackBtnAction(null);

        agreeCheckBox = (CheckBox) findViewById(R.id.checkBox_member_withdraw_agree);
        reasonGroup = (RadioGroup) findViewById(R.id.radioGroup_member_withdraw);

        findViewById(R.id.member_withdraw_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(!agreeCheckBox.isChecked()){
                    DialogUtil.showMessage(SettingsMemberWithdrawActivityV1.this, getString(R.string.member_withdraw_agree_checkbox));
                    return;
                }
                int checkedId = reasonGroup.getCheckedRadioButtonId();
                // With nothing checked, getCheckedRadioButtonId returns -1, which matches no case.
                // The reason then keeps its previous value: UNDEFINED at first, or the reason
                // picked on an earlier press.
                switch(checkedId)
                {
                    case R.id.radio_member_withdraw_frequent_errors:
                        selectedReason = WithdrawReason.FREQUENT_ERRORS;
                        break;
                    case R.id.radio_member_withdraw_too_much_data:
                        selectedReason = WithdrawReason.TOO_MUCH_DATA;
                        break;
                    case R.id.radio_member_withdraw_too_little_points:
                        selectedReason = WithdrawReason.TOO_LITTLE_POINTS;
                        break;
                    case R.id.radio_member_withdraw_bad_lockscreen_experience:
                        selectedReason = WithdrawReason.BAD_LOCKSCREEN_EXPERIENCE;
                        break;
                    case R.id.radio_member_withdraw_unable_to_customize_lockscreen_images:
                        selectedReason = WithdrawReason.UNABLE_TO_CUSTOMIZE_LOCKSCREEN_IMAGES;
                        break;
                    case R.id.radio_member_withdraw_privacy_concerns:
                        selectedReason = WithdrawReason.PRIVACY_CONCERNS;
                        break;
                    case R.id.radio_member_withdraw_others:
                        selectedReason = WithdrawReason.OTHERS;
                        break;
                }
                // Reached only when the checkbox is ticked. The request itself is sent only from
                // the dialog's positive button.
                confirmWithdraw();
            }
        });
    }


    /**
     * The constant name is what the server receives through toString, for example "TOO_MUCH_DATA".
     * Renaming a constant changes the value sent.
     */
    enum WithdrawReason
    {
        UNDEFINED,
        FREQUENT_ERRORS, //빈번한 오류다
        TOO_MUCH_DATA, //데이터 소모가 너무 크다
        TOO_LITTLE_POINTS, //포인트가 너무 적다
        BAD_LOCKSCREEN_EXPERIENCE, //잠금화면 사용경험이 좋지 않다
        UNABLE_TO_CUSTOMIZE_LOCKSCREEN_IMAGES,//개인적으로 사진을 갖다놓고 꾸미고 싶은데 그렇게 할수 없다.
        PRIVACY_CONCERNS,//프라이버시를 신경안쓸수 없다
        OTHERS//기타
    }

    public void confirmWithdraw(){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(SettingsMemberWithdrawActivityV1.this);
        DialogStyler.applyDialogStyle(builder);
        builder.content(R.string.question_confirm_resign_desc);
        builder.positiveText(R.string.yes_text);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                // The dialog is closed before the request is built, so the loading dialog below
                // replaces it.
                materialDialog.dismiss();
                RequestSignout request = new RequestSignout();
                request.setUserId(getEmail());
                // The credentials come from BaseActivity accessors, not from input on this screen.
                request.setPassword(getPassword());

                String timestamp = HavanaUtils.getUtcTimestamp(SettingsMemberWithdrawActivityV1.this);

                Random random = new Random();
                request.setUdid(AppPreferences.getAdId(getApplicationContext()));
                request.setTimestamp(timestamp);
                request.setAdCode(random.nextInt(100000)+"");
                request.setActionType(random.nextInt(8)+"");
                request.setHash(HavanaUtils.hashWithSalt(request.getTimestamp()));

                // Reads selectedReason when the button is pressed, so it reflects the choice made
                // just before the dialog opened.
                request.setDetail(selectedReason.toString());

                client.setUrl(request.getUrl(), true);
                client.send(request);

                showLoadingDialogWithTitle("loading");
            }
        });
        // Cancel only closes the dialog and sends nothing.
        builder.negativeText(R.string.cancel);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                materialDialog.dismiss();
            }
        });
        builder.build().show();
    }

    @Override
    public void onSuccess(Object request, Object response) {
        // Runs for every success without checking the request class. RequestSignout is the only
        // request this class sends.
        super.onSuccess(request, response);

        Toast.makeText(this, R.string.resign_done_desc, Toast.LENGTH_SHORT).show();

        //clear prefs
        SharedPreferences settings = getSharedPreferences(AppPreferences.prefsName, MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        // The keys are set to empty strings rather than removed.
        settingsEditor.putString("PASSWORD", "");
        settingsEditor.putString("EMAIL", "");
        settingsEditor.commit();
        AppPreferences.setUserCode(this, "");
        UserPrefs.getInstance().clear(this);


        AdItemManager.getInstance(this).deleteAllAdItems();
        AdpocketApp.setAdMode(2);

        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above HomeActivity if it is already in
        // the task, which includes this screen. The EXIT extra is for HomeActivity to read.
        Intent in = new Intent(this, HomeActivity.class);
        in.putExtra("EXIT", true);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
    }

    @Override
    public void onFailure(int errorCode, String message) {
        super.onFailure(errorCode, message);
    }

}

/*
 * Second step of account deletion: an agreement checkbox switches the delete button between
 * visible and invisible, and pressing it sends a sign-out request with the stored credentials and
 * the reason strings from the cause screen. On success the stored password, email, user code, user
 * prefs and ad items are cleared, the ad mode is changed, and HomeActivity is started with an exit
 * flag. onFailure does nothing.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import java.util.Random;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.AdpocketApp;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.RequestSignout;
import net.dalnebex.havanacore.user.UserPrefs;

public class SettingsMemberWithdrawConfirmActivity extends BaseActivity {

	private String cause;
	private String causeMore;
	private View deleteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_member_withdraw_confirm);

		((TopView) findViewById(R.id.topview)).setTitle(getString(R.string.member_withdraw_text));
		((TopView) findViewById(R.id.topview)).setBackBtnAction(null);

		Intent intent = getIntent();
		cause = intent.getStringExtra("extra_cause");
		causeMore = intent.getStringExtra("extra_cause_more");

		// The listener touches deleteButton, which is assigned just below and before any user
		// check can arrive.
		agreeCheckBox = (CheckBox) findViewById(R.id.checkBox_member_withdraw_agree);
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					deleteButton.setVisibility(View.VISIBLE);
				}
				else{
					deleteButton.setVisibility(View.INVISIBLE);
				}
				
			}
		});

		deleteButton = this.findViewById(R.id.member_withdraw_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				withdraw();
			}
		});
	}

	/**
	 * Fills the request from the stored email and password and the advertising id, then signs it
	 * with a salted hash of the timestamp; setTimestamp must come before the hash, because the
	 * hash reads the timestamp back from the request.
	 */
	public void withdraw() {
		RequestSignout requestSignout = new RequestSignout();

		requestSignout.setUserId(getEmail());
		requestSignout.setPassword(getPassword());
		String timestamp = HavanaUtils.getUtcTimestamp(SettingsMemberWithdrawConfirmActivity.this);
		Random rand = new Random();

		requestSignout.setUdid(AppPreferences.getAdId(getApplicationContext()));
		requestSignout.setTimestamp(timestamp);

		// adCode is a random integer from 0 to 99999 and actionType one from 0 to 7, both sent as
		// decimal strings.
		requestSignout.setAdCode("" + rand.nextInt(100000));
		requestSignout.setActionType("" + rand.nextInt(8));
		requestSignout.setHash(HavanaUtils.hashWithSalt(requestSignout.getTimestamp()));

		// Detail is the enum name from the cause screen, for example OTHERS, and DetailEtc is the
		// free text; either is null if the extra was absent.
		requestSignout.setDetail(cause);
		requestSignout.setDetailEtc(causeMore);
		
		client.setUrl(requestSignout.getUrl(), true);
		client.send(requestSignout);
	}

	@Override
	public void onSuccess(Object requestObj, Object returnObj) {
		super.onSuccess(requestObj, returnObj);

		Toast.makeText(this, R.string.resign_done_desc, Toast.LENGTH_SHORT).show();

		// Blanks the stored password and email; commit writes them synchronously before the later
		// clears. The user code lives in the default store and is blanked there.
		SharedPreferences.Editor edit = getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE).edit();
		edit.putString("PASSWORD", "");
		edit.putString("EMAIL", "");
		edit.commit();
		AppPreferences.setUserCode(this, "");

		UserPrefs.getInstance().clear(SettingsMemberWithdrawConfirmActivity.this);
		AdItemManager.getInstance(SettingsMemberWithdrawConfirmActivity.this).deleteAllAdItems();

		AdpocketApp.setAdMode(2);
		
		// With CLEAR_TOP, if a HomeActivity is already in the task, the activities above it are
		// finished; the EXIT extra is passed along for HomeActivity to read.
		Intent intent = new Intent(SettingsMemberWithdrawConfirmActivity.this, HomeActivity.class);
		intent.putExtra("EXIT", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onFailure(int responseCode, String message) {
	}

	CheckBox agreeCheckBox;
}

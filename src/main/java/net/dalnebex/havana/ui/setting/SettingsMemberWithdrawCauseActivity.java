/*
 * First step of account deletion: the user picks a reason from a radio group, may add free text,
 * and the next button forwards both to the confirmation activity. Checking any reason makes the
 * next button visible. The confirmation screen is started for a result, and only RESULT_OK closes
 * this screen.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.view.TopView;

public class SettingsMemberWithdrawCauseActivity extends BaseActivity {

	RadioGroup radioGroup;
	private EditText causeMoreInput;
	private View nextButton;
	/**
	 * Stays UNDEFINED if no listed button is checked when next is pressed; its enum name is what
	 * the confirmation screen receives.
	 */
	WithdrawCause selectedCause = WithdrawCause.UNDEFINED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_member_withdraw_cause);

		((TopView) findViewById(R.id.topview)).setTitle(getString(R.string.member_withdraw_text));
		((TopView) findViewById(R.id.topview)).setBackBtnAction(null);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup_member_withdraw);
		// The check is cleared before the listener is attached, so no reason starts selected and
		// no visibility change fires.
		radioGroup.clearCheck();
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				nextButton.setVisibility(View.VISIBLE);
			}
		});

		causeMoreInput = (EditText) findViewById(R.id.member_withdrawal_cause_more);
		// clear focus upon initializing
		causeMoreInput.clearFocus();

		nextButton = this.findViewById(R.id.member_withdraw_next);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Maps the checked button to a cause; an id not listed, including -1 when nothing
				// is checked, keeps the previous selectedCause.
				switch (radioGroup.getCheckedRadioButtonId()) {
				case R.id.radio_member_withdraw_bad_lockscreen_experience:
					selectedCause = WithdrawCause.BAD_LOCKSCREEN_EXPERIENCE;
					break;
				case R.id.radio_member_withdraw_privacy_concerns:
					selectedCause = WithdrawCause.PRIVACY_CONCERNS;
					break;
				case R.id.radio_member_withdraw_too_much_data_consumption:
					selectedCause = WithdrawCause.TOO_MUCH_DATA_CONSUMPTION;
					break;
				case R.id.radio_member_withdraw_too_little_reward_points:
					selectedCause = WithdrawCause.TOO_LITTLE_REWARD_POINTS;
					break;
				case R.id.radio_member_withdraw_frequent_errors:
					selectedCause = WithdrawCause.FREQUENT_ERRORS;
					break;
				case R.id.radio_member_withdraw_others:
					selectedCause = WithdrawCause.OTHERS;
					break;
				}

				launchConfirmActivity();
			}
		});

	}

	/**
	 * The cause goes as its enum name, for example "PRIVACY_CONCERNS", and the free text as typed,
	 * which may be empty; 33383 is the request code matched in onActivityResult.
	 */
	private void launchConfirmActivity() {
		Intent intent = new Intent(this, SettingsMemberWithdrawConfirmActivity.class);
		intent.putExtra("extra_cause", selectedCause.toString());
		intent.putExtra("extra_cause_more", causeMoreInput.getText().toString());
		this.startActivityForResult(intent, 33383);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as the user backing out, leaves this screen open with its choice
		// intact.
		if (requestCode == 33383) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The confirmation screen sends these names to the server as the withdrawal detail.
	 */
	enum WithdrawCause {
		UNDEFINED, BAD_LOCKSCREEN_EXPERIENCE, PRIVACY_CONCERNS, TOO_MUCH_DATA_CONSUMPTION, TOO_LITTLE_REWARD_POINTS, FREQUENT_ERRORS, OTHERS
	}

}

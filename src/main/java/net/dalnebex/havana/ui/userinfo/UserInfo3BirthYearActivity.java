/*
 * Third questionnaire step. It shows a wheel of birth years with a prompt entry at index 0 and
 * records the chosen year in the UserInfoData received from the previous step. The next button
 * forwards that record to the location step.
 */
package net.dalnebex.havana.ui.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.dalnebex.adpocket.R;
import net.simonvt.numberpicker.NumberPicker;

public class UserInfo3BirthYearActivity extends UserInfoBaseActivity {

    private UserInfoData userInfo;
    private View nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_userinfo3_birth_year);

        super.setupSkipButton();
        UserInfoHelper.setupHeader(this, 3);

        // get the user input data stored in this object
        Intent intent = getIntent();
        if (intent != null) {
            userInfo = intent.getParcelableExtra("param_user_info_data");
        }

        // Holds 57 slots: the prompt plus the years 1960 through 2015.
        String[] displayedValues = new String[57];

        for (int i=0; i<displayedValues.length; i++) {
            if (i==0) {
                displayedValues[0] = "----- " + getString(R.string.user_info_select_your_birth) + " -----";
            } else {
                // Index i shows year i + 1959, e.g. index 1 shows 1960 and index 56 shows 2015.
                displayedValues[i] = "" + (i+1959);
            }
        }

        NumberPicker picker = (NumberPicker) findViewById(R.id.picker);
        picker.setMinValue(0);
        picker.setMaxValue(56);
        picker.setDisplayedValues(displayedValues);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so a
        // value is picked by scrolling instead of typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal == 0) {
                    // Moving back to the prompt hides the next button but leaves the last stored
                    // year in userInfo.
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    // Matches the label built above: newVal 1 stores 1960, the same year as 1 +
                    // 1959.
                    userInfo.setBirthYear(1960 + (newVal-1));
                }
            }
        });

        // Assigned after the picker listener is attached; the listener reads this field only when
        // the value changes on user interaction.
        nextButton = findViewById(R.id.footer).findViewById(R.id.userinfo_next);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getIntent());
                intent.setClass(UserInfo3BirthYearActivity.this, UserInfo4LocationActivity.class);
                intent.putExtra("param_user_info_data", userInfo);
                startActivity(intent);
            }
        });
    }

}

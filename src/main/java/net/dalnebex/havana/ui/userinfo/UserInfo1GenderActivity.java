/*
 * First questionnaire step. Tapping one of two panels picks a gender, updates both images, records
 * the choice in a fresh UserInfoData and shows the next button. The next button forwards all
 * incoming extras, plus the record under "param_user_info_data", to the married step, which reads
 * it back from that key. Back presses open the skip dialog instead of leaving the screen.
 */
package net.dalnebex.havana.ui.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import net.dalnebex.adpocket.R;

public class UserInfo1GenderActivity extends UserInfoBaseActivity {

    private UserInfoData userInfo;
    private View nextButton;
    private ImageView manImage;
    private ImageView womanImage;

    {
        // Created per activity instance, so this step always starts the chain with a blank record.
        userInfo = new UserInfoData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo1_gender);

        super.setupSkipButton();
        UserInfoHelper.setupHeader(this, 1);

        manImage = (ImageView) findViewById(R.id.userinfo_man);
        womanImage = (ImageView) findViewById(R.id.userinfo_woman);

        findViewById(R.id.userinfo_select_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectGender(true);
            }
        });

        findViewById(R.id.userinfo_select_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectGender(false);
            }
        });

        // The next button sits inside the footer view and is looked up here, before any panel tap
        // can run selectGender, which uses it.
        nextButton = findViewById(R.id.footer).findViewById(R.id.userinfo_next);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getIntent());
                intent.setClass(UserInfo1GenderActivity.this, UserInfo2MarriedActivity.class);
                intent.putExtra("param_user_info_data", userInfo);
                startActivity(intent);
            }
        });
    }

    private void selectGender(boolean isMale) {

        nextButton.setVisibility(View.VISIBLE);

        if (isMale) {
            manImage.setImageResource(R.drawable.userinfo_man_selected);
            womanImage.setImageResource(R.drawable.userinfo_woman_normal);
            userInfo.setMale(true);
        } else {
            manImage.setImageResource(R.drawable.userinfo_man_normal);
            womanImage.setImageResource(R.drawable.userinfo_woman_selected);
            userInfo.setMale(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Not calling super means the back press does not finish this screen by itself.
        UserInfoHelper.showSkipDialog(this);
    }
}

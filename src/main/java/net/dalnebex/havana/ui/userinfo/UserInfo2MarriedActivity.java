/*
 * Second questionnaire step. It reads the UserInfoData written by the gender step and lets the
 * user pick single or married from two panels. The next button forwards the updated record, with
 * the incoming extras, to the birth-year step under the same extra key.
 */
package net.dalnebex.havana.ui.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import net.dalnebex.adpocket.R;

public class UserInfo2MarriedActivity extends UserInfoBaseActivity {

    private UserInfoData userInfo;
    private View nextButton;
    private ImageView singleImage;
    private ImageView marriedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo2_married);

        super.setupSkipButton();
        UserInfoHelper.setupHeader(this, 2);

        Intent intent = getIntent();
        if (intent != null) {
            // Unparceled from the key the gender step wrote, so the gender choice travels on in
            // this record.
            userInfo = intent.getParcelableExtra("param_user_info_data");
        }

        singleImage = (ImageView) findViewById(R.id.userinfo_single);
        marriedImage = (ImageView) findViewById(R.id.userinfo_married);

        findViewById(R.id.userinfo_select_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectMarried(true);
            }
        });

        findViewById(R.id.userinfo_select_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectMarried(false);
            }
        });

        nextButton = findViewById(R.id.footer).findViewById(R.id.userinfo_next);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getIntent());
                intent.setClass(UserInfo2MarriedActivity.this, UserInfo3BirthYearActivity.class);
                // The record, now holding gender and marital status, is written back under the
                // same key for the next step.
                intent.putExtra("param_user_info_data", userInfo);
                startActivity(intent);
            }
        });
    }

    /**
     * The married flag is the inverse of the argument: isSingle true stores married = false, and
     * the other way round.
     */
    private void selectMarried(boolean isSingle) {

        nextButton.setVisibility(View.VISIBLE);

        if (isSingle) {
            singleImage.setImageResource(R.drawable.userinfo_man_selected);
            marriedImage.setImageResource(R.drawable.userinfo_married_normal);
            userInfo.setMarried(false);
        } else {
            singleImage.setImageResource(R.drawable.userinfo_man_normal);
            marriedImage.setImageResource(R.drawable.userinfo_married_selected);
            userInfo.setMarried(true);
        }
    }

}

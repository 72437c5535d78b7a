/*
 * Shows a reward popup listing the sign-up and friend-invitation points passed in the launching
 * intent's extras, with their cause and total. Back is ignored, so OK is the only exit: it either
 * forwards the same extras to UserInfo0PromptActivity or finishes.
 */
package net.dalnebex.havana.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.ui.userinfo.UserInfo0PromptActivity;

public class RewardPointPopupActivity extends AppCompatActivity {
    /**
     * Set in onCreate from the USER_INFO_ON_OFF extra; only the exact string "true" enables it.
     */
    boolean userInfoEnabled = true;

    /**
     * An empty body makes the back button do nothing.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_point_popup);

        View mgmPointLayout = findViewById(R.id.reward_mgm_point_layout);
        View signupPointLayout = findViewById(R.id.reward_signup_point_layout);
        TextView mgmPointText = (TextView) findViewById(R.id.reward_mgm_point_text);
        TextView signupPointText = (TextView) findViewById(R.id.reward_signup_point_text);
        TextView causeText = (TextView) findViewById(R.id.reward_cause_text);
        TextView totalPointText = (TextView) findViewById(R.id.reward_total_point);
        boolean singUpDone = false;
        boolean mgmDone = false;
        String cause = "";

        String point;

        int pointTotal = 0;

        String onOffString = getIntent().getStringExtra("USER_INFO_ON_OFF");
        if (onOffString != null && onOffString.length() > 0 && onOffString.contentEquals("true")) {
            userInfoEnabled = true;
        } else {
            userInfoEnabled = false;
        }
        //signUp Point
        point = getIntent().getStringExtra("SIGNUP_POINT");
        // A null, empty or "0" extra hides its row and leaves that point out of the total.
        if (point != null && point.length() > 0 && !point.contentEquals("0")) {
            signupPointText.setText("+" + point + " " + getString(R.string.point_unit));
            signupPointText.setVisibility(View.VISIBLE);
            singUpDone = true;
        } else {
            signupPointLayout.setVisibility(View.GONE);
        }

        String mgmPoint = getIntent().getStringExtra("MGM_POINT");
        if (mgmPoint != null && mgmPoint.length() > 0 && !mgmPoint.contentEquals("0")) {
            mgmPointText.setText("+" + mgmPoint + " " + getString(R.string.point_unit));
            mgmPointText.setVisibility(View.VISIBLE);
            mgmDone = true;
        } else {
            mgmPointLayout.setVisibility(View.GONE);
        }


        // Signup 100 with MGM 50 gives a two-part cause and +150; neither present leaves an empty
        // cause and +0. A non-numeric extra makes parseInt throw NumberFormatException.
        if (singUpDone) {
            cause = getString(R.string.reward_point_popup_sign_in);
            pointTotal = Integer.parseInt(point);
            if (mgmDone) {
                cause += " & " + getString(R.string.reward_point_popup_friends_invitation);
                pointTotal += Integer.parseInt(mgmPoint);
            }
        } else if (mgmDone) {
            cause = getString(R.string.reward_point_popup_friends_invitation);
            pointTotal = Integer.parseInt(mgmPoint);
        }
        causeText.setText(cause);

        totalPointText.setText("+" + pointTotal + " " + getString(R.string.point_unit));

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the launching intent with all its extras; this popup stays open beneath
                // the forwarded screen.
                Intent intent = new Intent(getIntent());

                if (userInfoEnabled) {
                    intent.setClass(RewardPointPopupActivity.this, UserInfo0PromptActivity.class);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });
    }
}

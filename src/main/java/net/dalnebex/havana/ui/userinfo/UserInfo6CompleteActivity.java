/*
 * Final survey screen. It reads the "USER_INFO_POINT" extra and, when the value is a positive
 * number, shows it in a formatted message. The OK button goes to HomeActivity, and the back key is
 * ignored.
 */
package net.dalnebex.havana.ui.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.ui.home.HomeActivity;

public class UserInfo6CompleteActivity extends UserInfoBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo6_complete);

        View button = findViewById(R.id.ok_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserInfo6CompleteActivity.this, HomeActivity.class);
                // With CLEAR_TOP, if HomeActivity is already in the task, the activities above it
                // (the survey screens) are removed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        showPromotionPoints(getIntent());
    }

    /**
     * The empty body means the back key does nothing, so OK is the only way to leave this screen.
     */
    @Override
    public void onBackPressed() {
    }

    private void showPromotionPoints(Intent intent) {
        String pointStr = null;
        if (intent != null) {
            pointStr = intent.getStringExtra("USER_INFO_POINT");
        }

        // A missing or empty extra leaves the points layout untouched. A value of zero or less
        // also shows nothing.
        if (!TextUtils.isEmpty(pointStr)) {
            int points = Integer.parseInt(pointStr);
            if (points > 0) {
                TextView promoPoints = (TextView) findViewById(R.id.userinfo_promotion_points);
                String text = getString(R.string.user_info_promotion_on_complete_msg2);
                // The parsed int is passed as the format argument, so "500" is shown through the
                // resource string with 500.
                promoPoints.setText(String.format(text, points));

                findViewById(R.id.userinfo_promotion_points_layout).setVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * The first withdrawal screen. "Yes" opens SettingsMemberWithdrawCauseActivity for a result, and
 * "No" simply closes this screen. When the cause screen comes back with RESULT_OK under request
 * code 33382, this screen finishes as well, so a finished withdrawal closes both screens.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.view.TopView;

public class SettingsMemberWithdrawActivityV2 extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_member_withdraw_v2);
        ((TopView)findViewById(R.id.topview)).setTitle(getString(R.string.member_withdraw_text));
        ((TopView)findViewById(R.id.topview)).setBackBtnAction(null);

        findViewById(R.id.member_withdraw_yes_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent causeIntent = new Intent(SettingsMemberWithdrawActivityV2.this, SettingsMemberWithdrawCauseActivity.class);
                // This code must equal the one checked in onActivityResult, or the follow-up
                // finish never happens.
                startActivityForResult(causeIntent, 33382);
            }
        });

        findViewById(R.id.member_withdraw_no_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed cause screen leaves this screen open, so the user can choose
        // again.
        if(requestCode == 33382 && resultCode == RESULT_OK){
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

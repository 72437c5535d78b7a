/*
 * Shows a non-cancelable dialog that opens the user-info questionnaire. The point value in the
 * USER_INFO_POINT extra decides between promotion-on text, which includes that value, and
 * promotion-off text, each with its own title and icon. The positive button starts the gender step
 * and carries over this activity's intent extras. A skip button leading home is added only when
 * the server info's skip flag equals "1".
 */
package net.dalnebex.havana.ui.userinfo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havanacore.server.ServerPrefs;

public class UserInfo0PromptActivity extends UserInfoBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo0_prompt);

        Intent intent = getIntent();
        showPromptDialog(intent);
    }

    private void showPromptDialog(Intent intent) {

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        // Sets the custom layout on the builder before build, which the view lookups after build
        // rely on.
        configureDialog(dialogBuilder);
        String strPoint = null;
        if (intent != null) {
            strPoint = intent.getStringExtra("USER_INFO_POINT");
        }

        boolean isPromotionEnabled = false;
        // Promotion counts as on only for a non-empty value above zero, e.g. "500" turns it on,
        // while "0" or a missing extra leaves it off.
        if (!TextUtils.isEmpty(strPoint) && Integer.parseInt(strPoint) > 0) isPromotionEnabled = true;

        int titleId;
        String desc;
        int iconId;
        if (isPromotionEnabled) {
            // The description resource is a format string whose placeholder receives the point
            // text as it arrived.
            desc = String.format(getString(R.string.user_info_promotion_on_prompt_description), strPoint);
            titleId = R.string.user_info_promotion_on_prompt_title;
            iconId = R.drawable.myinfo01;
        } else {
            desc = getString(R.string.user_info_promotion_off_prompt_description);
            titleId = R.string.user_info_promotion_off_prompt_title;
            iconId = R.drawable.myinfo02;
        }
        dialogBuilder.positiveText(R.string.user_info_participate_msg);
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Copying getIntent keeps the point extra and the other incoming extras for the
                // following steps.
                Intent intent = new Intent(getIntent());
                intent.setClass(UserInfo0PromptActivity.this, UserInfo1GenderActivity.class);
                startActivity(intent);
            }
        });

        if ("1".equals(ServerPrefs.getInstance().getServerInfo().getSkipButtonUse())) {
            dialogBuilder.negativeText(R.string.user_info_skip_msg);
            dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    Intent intent = new Intent(UserInfo0PromptActivity.this, HomeActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                    // HomeActivity in the task, so the questionnaire screens are dropped if home
                    // is already in the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }
        // The custom view exists only after build, so the icon, title and description are filled
        // in after this call rather than through the builder.
        MaterialDialog dialog = dialogBuilder.build();
        ((ImageView) dialog.getCustomView().findViewById(R.id.image)).setImageResource(iconId);
        ((TextView) dialog.getCustomView().findViewById(R.id.title)).setText(titleId);
        ((TextView) dialog.getCustomView().findViewById(R.id.description)).setText(desc);
        dialog.show();
    }

    private void configureDialog(MaterialDialog.Builder dialogBuilder) {
        // cancelable(false) stops back presses and outside taps from dismissing the dialog, so it
        // can only be left through its buttons.
        dialogBuilder
                .customView(R.layout.activity_userinfo0_prompt_dialog, false)
                .btnSelector(R.drawable.md_positive_btn_selector_custom, DialogAction.POSITIVE)
                .btnSelector(R.drawable.md_negative_btn_selector_custom, DialogAction.NEGATIVE)
                .backgroundColor(Color.WHITE)
                .positiveColorRes(R.color.md_positive_material_green_800)
                .cancelable(false);
    }
}

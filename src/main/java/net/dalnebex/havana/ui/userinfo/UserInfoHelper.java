/*
 * Static helpers shared by the survey screens. setupHeader wires the header skip button to a
 * confirmation dialog, fills the first progress bars up to the page number, and sets the page
 * title. The dialog's message depends on the "USER_INFO_POINT" extra. It offers a leave button
 * only when the server skip flag is "1".
 */
package net.dalnebex.havana.ui.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havana.util.DialogStyler;
import net.dalnebex.havanacore.server.ServerPrefs;

public class UserInfoHelper {

    /**
     * progressCount is the page number. It must be between 0 and 5, because setProgressBars
     * indexes a five-element array.
     */
    protected static void setupHeader(final Activity activity, int progressCount) {
        View header = activity.findViewById(R.id.header);
        View skipBtn = header.findViewById(R.id.header_skip);
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSkipDialog(activity);
            }
        });
        setProgressBars(progressCount, header);
        setHeaderTitle(progressCount, header);
    }

    static void showSkipDialog(final Activity activity) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        DialogStyler.applyDialogStyle(builder);
        String promoPoints = null;
        Intent intent = activity.getIntent();
        if (intent != null) {
            promoPoints = intent.getStringExtra("USER_INFO_POINT");
        }

        // For example, "300" gives true. A missing, empty or "0" extra gives false. The check
        // reads the raw string and then passes it unparsed into the message.
        boolean hasPromoPoints = !TextUtils.isEmpty(promoPoints) && Integer.parseInt(promoPoints) > 0;
        String message = hasPromoPoints ? String.format(activity.getString(R.string.user_info_promotion_on_skip_message),
                promoPoints) :
                activity.getString(R.string.user_info_promotion_off_skip_message);

        builder.content(message);
        // No callback is set for the back-to-survey button, so pressing it does nothing beyond the
        // dialog's own handling.
        builder.positiveText(R.string.user_info_back_to_survey);
        // This is the same server flag that controls the skip button's visibility. Without it, the
        // dialog only offers the back-to-survey choice.
        if ("1".equals(ServerPrefs.getInstance().getServerInfo().getSkipButtonUse())) {
            builder.negativeText(R.string.user_info_leave);
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    Intent homeIntent = new Intent(activity, HomeActivity.class);
                    // CLEAR_TOP removes the survey screens above an existing HomeActivity in the
                    // task.
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(homeIntent);
                }
            });
        }
        builder.build().show();
    }

    private static void setHeaderTitle(int progressCount, View header) {

        TextView title = (TextView) header.findViewById(R.id.userinfo_header_title);
        // Any other value leaves the title as set in the layout.
        switch (progressCount) {
            case 1:
                title.setText(R.string.user_info_gender_page_title);
                break;
            case 2:
                title.setText(R.string.user_info_marital_status_page_title);
                break;
            case 3:
                title.setText(R.string.user_info_birth_year_page_title);
                break;
            case 4:
                title.setText(R.string.user_info_location_page_title);
                break;
            case 5:
                title.setText(R.string.user_info_interest_page_title);
                break;
        }
    }

    private static void setProgressBars(int progressCount, View header) {
        View[] progressBars = {
                header.findViewById(R.id.progress1),
                header.findViewById(R.id.progress2),
                header.findViewById(R.id.progress3),
                header.findViewById(R.id.progress4),
                header.findViewById(R.id.progress5),
        };
        // For example, progressCount 3 colors progress1 to progress3, and progress4 and progress5
        // keep their layout color.
        for (int i = 0; i < progressCount; i++) {
            progressBars[i].setBackgroundResource(R.color.userinfo_header_progress_enable);
        }
    }
}

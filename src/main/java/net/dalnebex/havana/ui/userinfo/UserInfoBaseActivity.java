/*
 * Base class for the survey screens. It shows the header skip button only when the server info
 * flag equals "1".
 */
package net.dalnebex.havana.ui.userinfo;

import android.view.View;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havanacore.server.ServerPrefs;

public class UserInfoBaseActivity extends BaseActivity {

    /**
     * This must run after setContentView, because it looks up the header view. INVISIBLE hides the
     * button but keeps its layout space.
     */
    public void setupSkipButton() {
        View skipButton = findViewById(R.id.header).findViewById(R.id.header_skip);
        // The server flag "1" allows skipping the survey
        if ("1".equals(ServerPrefs.getInstance().getServerInfo().getSkipButtonUse())) {
            skipButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.INVISIBLE);
        }
    }
}

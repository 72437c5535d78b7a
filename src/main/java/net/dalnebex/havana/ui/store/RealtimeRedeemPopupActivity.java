/*
 * Shows a one-button notice after a realtime redeem. Every way of closing it goes through finish,
 * which always sets RESULT_OK, so the caller can tell the notice was dismissed.
 */
package net.dalnebex.havana.ui.store;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import net.dalnebex.adpocket.R;

public class RealtimeRedeemPopupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtime_redeem_popup);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // The default back handling also calls finish, so a back press reports RESULT_OK too.
        setResult(RESULT_OK);
        super.finish();
    }
}

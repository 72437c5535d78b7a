// Stand-in for the NativeX SDK's InterstitialActivity (the NativeX SDK is not served): shows the ad named by
// the extra mraidAdName with a Close button, and tells that ad's container it was displayed and dismissed.
package com.nativex.monetization.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nativex.monetization.ads.AdContainerManager;
import com.nativex.monetization.ads.AdFormat;
import com.nativex.monetization.model.AdEvent;

public class InterstitialActivity extends Activity {
    private String adName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adName = getIntent().getStringExtra("mraidAdName");
        getWindow().getDecorView().setSystemUiVisibility(getIntent().getIntExtra("mraidSystemUIVisibility", 0));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(adName);
        layout.addView(title);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(close);
        setContentView(layout);

        AdContainerManager.getInstance().setAdName(adName);
        AdContainerManager.getInstance().fireEvent(adName, AdEvent.DISPLAYED, AdFormat.INTERSTITIAL);
    }

    @Override
    public void finish() {
        super.finish();
        AdContainerManager.getInstance().fireEvent(adName, AdEvent.DISMISSED, AdFormat.INTERSTITIAL);
    }
}

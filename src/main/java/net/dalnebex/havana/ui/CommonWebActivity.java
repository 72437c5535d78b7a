/*
 * Sets up the screen from the launching intent's extras. Both boolean extras default to true when
 * absent. The url extra is loaded only when present, so a missing one leaves a blank page instead
 * of an error.
 */
package net.dalnebex.havana.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.dalnebex.adpocket.R;

/**
 * Shows a web page inside the app. Extras: url, showTopView (the bar above the page) and
 * showCloseButton (the close button in that bar).
 */
public class CommonWebActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);

        boolean showTopView = getIntent().getBooleanExtra("showTopView", true);
        boolean showCloseButton = getIntent().getBooleanExtra("showCloseButton", true);
        // GONE rather than INVISIBLE, so the web page takes over the bar's space.
        findViewById(R.id.topview).setVisibility(showTopView ? View.VISIBLE : View.GONE);
        View closeButton = findViewById(R.id.close);
        closeButton.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the activity; the web view's history is not stepped back first.
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}

/*
 * Shows a web page inside a titled screen. Content comes from the static htmlContent when it is
 * non-empty, otherwise from the URL in the "url" extra, with the optional "title" extra as the
 * heading. Because htmlContent is static, it must be set through setHtmlContent before launch. It
 * stays in effect for later launches until it is reassigned, and while set it takes precedence
 * over any URL.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.b.a.a.util.LogUtil;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.view.TopView;

public class SettingsAgreementActivity extends BaseActivity {
    private WebView webView;
    /**
     * Static, so it is shared by every instance and outlives a single activity.
     */
    private static String htmlContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_web_activity);
        webView = findViewById(R.id.webview);
        configureWebView();
        loadContent();
    }

    public static void setHtmlContent(String content) {
        htmlContent = content;
    }
    /**
     * Enables JavaScript and DOM storage, fits the page to the view width, and disables zoom and
     * scroll bars.
     */
    private void configureWebView() {
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setSupportMultipleWindows(true);
        // LOAD_NO_CACHE makes the WebView load from the network instead of its cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private void loadContent() {
        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("url");
            String title = intent.getStringExtra("title");

            // Inline HTML is loaded with UTF-8 in its MIME type. A null or empty value falls
            // through to the URL.
            if (htmlContent != null && !htmlContent.equals("")) {
                webView.loadData(htmlContent,"text/html; charset=utf-8", null);
            } else {
                // With neither HTML nor a URL, the view stays empty.
                if (url != null) {
                    webView.loadUrl(url);
                }
                LogUtil.logDebug(url);
            }

            // The title is optional; the back button action is set either way.
            if (title != null)
                ((TopView) findViewById(R.id.topview)).setTitle(title);
            ((TopView) findViewById(R.id.topview)).setBackBtnAction(null);
        }
    }
}

/*
 * Shows a web page in a WebView: static HTML set through setHtmlData takes precedence, otherwise
 * the url extra is loaded, and the title extra names the top bar. The WebView is configured before
 * loading, so JavaScript, DOM storage and the no-cache mode already apply to the first load.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.view.TopView;
import com.b.a.a.util.LogUtil;

public class SettingsPrivacyActivity extends BaseActivity {

	/**
	 * Static, so HTML set once is used by every later opening of this screen until it is replaced;
	 * null or empty falls back to the url extra.
	 */
	private static String htmlData = null;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_web_activity);

		webView = (WebView) findViewById(R.id.webview);

		configureWebView();

		loadContent();
	}

	public static void setHtmlData(String text) {
		htmlData = text;
	}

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

		// Makes the WebView load the page from the network rather than its cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	private void loadContent() {
		Intent intent = this.getIntent();
		if (intent != null) {
			String url = intent.getStringExtra("url");
			String title = intent.getStringExtra("title");
			if (htmlData != null && !htmlData.equals(""))
				webView.loadData(htmlData, "text/html; charset=utf-8", null);
			else {
				// With no HTML and no url extra the page stays blank; the url is logged either
				// way, even when it is null.
				if (url != null) {
					webView.loadUrl(url);
				}
				LogUtil.logDebug(url);
			}

			if (title != null) {
				((TopView) findViewById(R.id.topview)).setTitle(title);
			}
			((TopView) findViewById(R.id.topview)).setBackBtnAction(null);
		}

	}

}

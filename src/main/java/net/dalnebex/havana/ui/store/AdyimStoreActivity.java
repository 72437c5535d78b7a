/*
 * Hosts a web store page in a WebView and lets that page call back into the app through a
 * JavaScript object named "adpocket". onCreate sets up the WebView first and only then loads the
 * page from the launching intent's "url", "params" and "title" extras, so the settings, clients
 * and bridge are in place before the first request. Links to another host open in an outside
 * viewer. Pages on the same host stay here and keep the bridge. Bridge calls arrive off the main
 * thread and are posted to the activity's Handler before they touch the UI or finish the screen.
 */
package net.dalnebex.havana.ui.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.b.a.a.util.LogUtil;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.util.DialogStyler;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPreferences;

public class AdyimStoreActivity extends BaseActivity {

	/**
	 * Created during construction on the main thread, so it posts to the main looper. The bridge
	 * relies on this to run its dialog, toast and finish calls on the UI thread.
	 */
	private final Handler handler = new Handler ();
	private WebView webView;
	private ProgressBar progressBar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_web_activity);

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Must run before handleIntent, which starts the first load.
        initWebView();

        handleIntent();
	}

	private void initWebView() {
		// 使用UTF-8編碼讀取網頁，不然會出現亂碼
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// 允許使用Javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// 當網頁載入大於螢幕的話，縮放成符合螢幕大小
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		// 支援開啟程式控制的Dom Storage
		// 一般html5使用localStorage時需要開啟
		webView.getSettings().setDomStorageEnabled(true);
		// 隱藏捲軸
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// 支援內建縮放控制
		webView.getSettings().setBuiltInZoomControls(true);
		// 支援縮放
		webView.getSettings().setSupportZoom(true);
		// 支援多視窗
		webView.getSettings().setSupportMultipleWindows(true);
		// 快取: 不使用快取
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.getSettings().setUseWideViewPort(true);

        // Page script can call the JsBridge methods as adpocket.getIP(), adpocket.closeWeb() and
        // so on. Only methods marked @JavascriptInterface are reachable.
        webView.addJavascriptInterface(new JsBridge(this), "adpocket");

        webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                LogUtil.logDebugTextTagged("hsb", "AdyimStore url :: " + url);

				// Only the landing page's own site stays here, where the page can reach the
				// bridge; a page of another site opens in the browser.
				String host = Uri.parse(url).getHost();
				// A URL with no host, as some non-http schemes give, yields null and stays in the
				// WebView. Hosts are compared exactly, so a subdomain of the landing host counts
				// as another site.
				if (host != null && !host.equals(Uri.parse(getIntent().getStringExtra("url")).getHost())) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// Returning false lets the WebView load the URL itself.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted (view, url, favicon);

				// Shown on every page start and hidden again in onPageFinished, while
				// onProgressChanged fills it in between.
				progressBar.setVisibility(View.VISIBLE);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				progressBar.setVisibility(View.GONE);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

				MaterialDialog.Builder builder = new MaterialDialog.Builder(AdyimStoreActivity.this);

				DialogStyler.applyDialogStyle(builder);

				builder.content(message);
				builder.positiveText(R.string.ok);

				builder.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						result.confirm();
					}
				});
				MaterialDialog dialog = builder.build();

				dialog.show();

				return  true;
			}
		});
	}

	@Override
	public void onBackPressed() {

		// Back steps through the WebView's history first. The activity closes only when there is
		// no earlier page.
		if(webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}


    private void handleIntent() {
        Intent intent = getIntent();
        // When params is present, the page is requested by POST with the params string's bytes in
        // the platform default charset as the body. With only a url it is a plain GET, and with no
        // url nothing loads.
        if (intent != null) {
            String url = intent.getStringExtra("url");
            String title = intent.getStringExtra("title");
            String params = intent.getStringExtra("params");

            if (url != null && params != null) {
                webView.postUrl(url, params.getBytes());
            } else if (url != null) {
                webView.loadUrl(url);
            }

            if (title != null) {
                ((TopView) findViewById(R.id.topview)).setTitle(title);
            }

            ((TopView) findViewById(R.id.topview)).setBackBtnAction(null);
        }
    }

    /**
     * Exposed to page script. Its methods are called on a WebView background thread, so every
     * method that touches the UI posts its work to the handler.
     */
    private class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String getIP() {
            String mac = "";

            try
            {
                mac = AppPreferences.getMacAddress(context);

                if(mac.equals(""))
                {
                    mac = "";
                }
                else
                {
                    mac = AppPreferences.md5Hex(mac);

                }

            }catch(Exception e) {

            }

            return mac;
        }

        @JavascriptInterface
        public String getUDID() {
            return AppPreferences.getAdId(context);
        }

        @JavascriptInterface
        public void completedShopping() {
            completeDialog();
        }

        @JavascriptInterface
        public void completeDialog() {
            handler.post(new Runnable() {
                @Override
                public void run() {
            AppPreferences.setWithdrawalCount(context, "1");

            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
            DialogStyler.applyDialogStyle(dialogBuilder);

            dialogBuilder.title(R.string.adyim_store_complete);
            dialogBuilder.content(R.string.adyim_store_shopping_request_complete);
            dialogBuilder.positiveText(R.string.adyim_store_show_detail);
            dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    Intent intent = new Intent(getApplicationContext(), CashoutRedeemHistoryActivity.class);
                    startActivity(intent);
                }
            });

            dialogBuilder.negativeText(R.string.ok);
            dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    finish();
                }
            });
            dialogBuilder.build().show();
                }
            });
        }

        @JavascriptInterface
        public void alertDialog(final String msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
            DialogStyler.applyDialogStyle(dialogBuilder);
            dialogBuilder.content(msg);
            dialogBuilder.positiveText(R.string.ok);

            dialogBuilder.build().show();
                }
            });
        }

        @JavascriptInterface
        public void callToast(final String msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            });
        }

        @JavascriptInterface
        public void closeWeb() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void closeWeb(final boolean updateRequired) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (updateRequired) {
                        AppPreferences.setLatestUpdateTimeRedeemChannelList(context, 0L);
                    }
                    finish();
                }
            });
        }
    }
}

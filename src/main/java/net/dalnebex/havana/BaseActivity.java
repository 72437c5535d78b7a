/*
 * Base screen that gives subclasses a request sender wired back to this activity, one tracked
 * progress dialog, and default handlers for every request outcome. Each ResponseListener and
 * ResultListener callback closes the dialog. onError also hands the code to
 * HavanaUtils.handleErrorCode and logs it, and onFailure opens the force-update dialog. Subclasses
 * that override a callback should call super to keep the dialog from staying open. The resumed
 * flag, true between onResume and onPause, lets the older loading method skip showing a dialog
 * while the screen is not in the foreground.
 */
package net.dalnebex.havana;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;

import net.dalnebex.adpocket.R;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.http.ResponseListener;
import net.dalnebex.havanacore.request.model.BaseRequest;
import net.dalnebex.havanacore.request.HttpRequestSender;
import net.dalnebex.havanacore.request.ResultListener;

import com.b.a.a.util.LogUtil;

public class BaseActivity extends AppCompatActivity implements ResponseListener, ResultListener {

	/**
	 * The only reference to a dialog. Every show path dismisses the current dialog before creating
	 * a new one, so no earlier dialog is left untracked.
	 */
	private ProgressDialog progressDialog;

 	@Deprecated
 	boolean resumed = false;
 	@Deprecated
	protected HttpRequestSender client;
	@Deprecated
	protected Gson gson;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The sender reports results through this activity's callbacks, so the listener is set
        // before a subclass can send anything.
        client = new HttpRequestSender();
        client.setListener(this);
        gson = new Gson();

    }

    @Override
    protected void onResume() {
    	super.onResume();

    	resumed = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPause() {

    	super.onPause();
    	resumed = false;
    }

    @Override
    protected void onStop() {
    	super.onStop();
    }

    @Override
    protected void onDestroy() {

    	// Dismissing here keeps a visible dialog from outliving the activity's window.
    	if (progressDialog != null) {
    		progressDialog.dismiss();
    	}
    	super.onDestroy();
    }

    @Override
    public void onSuccess(Object reqData, Object payload) {
    	dismissProgressDialog();
    }

    @Override
    public void onError(int code, String errorMessage) {

        dismissProgressDialog();
        HavanaUtils.handleErrorCode(this, code, errorMessage);
        LogUtil.logDebug(this.getClass().getSimpleName() + " onRequestInfoFail errorCode = " + code +  ", errorMsg = " + errorMessage);
    }

    @Override
    public void onFailure(int statusCode, String errorMsg) {

		dismissProgressDialog();
		HavanaUtils.showForceUpdateDialog(this, false);
    }

    @Override
	public void onNetworkError(BaseRequest request, int responseCode, String response, String errorType, String errorMessage) {

		dismissProgressDialog();
	}

	@Override
	public void onCategory(BaseRequest request, int responseCode, String response, String category) {

		dismissProgressDialog();
	}

	@Override
	public void onSuccess(BaseRequest request, int responseCode, String response, long responseTime) {

		dismissProgressDialog();
	}

	@Override
	public void onParseError(BaseRequest request, int responseCode, String response) {

		dismissProgressDialog();
	}

	@Override
	public void onCode8888(BaseRequest request, int responseCode, String response) {

		dismissProgressDialog();
	}

	@Override
	public void onCode9999(BaseRequest request, int responseCode, String response) {

		dismissProgressDialog();
	}

	/**
	 * The argument is not used: the standard loading title and message are shown, and only while
	 * the activity is resumed.
	 */
	@Deprecated
	public void showLoadingDialogWithTitle(final String content) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				dismissProgressDialog();

				if (resumed) {
					progressDialog = ProgressDialog.show(BaseActivity.this, getString(R.string.loading_dialog_title), getString(R.string.loading_dialog_message), true, false);
				}
			}
		});
	}


	public void showLoadingDialog() {

		showProgressDialog(getString(R.string.loading_dialog_title), getString(R.string.loading_dialog_message), true, false);
	}

	/**
	 * Posts to the UI thread, so it can be called from request callbacks on other threads; indeter
	 * and cancelable are passed straight to ProgressDialog.show.
	 */
	public void showProgressDialog(final String titleStr, final String contentStr, final boolean indeter, final boolean cancelable) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				progressDialog = ProgressDialog.show(BaseActivity.this, titleStr, contentStr, indeter, cancelable);
			}
		});
	}

	public boolean isProgressDialogShowing() {

		return progressDialog != null && progressDialog.isShowing();
	}

	/**
	 * Does nothing when no dialog exists or it is already hidden, which lets every callback call
	 * it unconditionally.
	 */
	public void dismissProgressDialog() {

		if (isProgressDialogShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Parses the argument's toString() text, so either a JSON string or an object whose toString
	 * yields JSON can be passed.
	 */
	@Deprecated
	public <T> T fromJson(Object jsonString, Class<T> type) {

		return gson.fromJson(jsonString.toString(), type);
	}

	@Deprecated
	public String getEmail() {

		return AppPreferences.getEmail(this);
	}

	@Deprecated
	public String getPassword() {
		return AppPreferences.getPassword(this);
	}

}

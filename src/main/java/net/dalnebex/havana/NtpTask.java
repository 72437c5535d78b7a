/*
 * Requests the time from an NTP server off the UI thread. On success it stores the measured gap
 * and the moment of the update in AppPreferences; on failure it only logs.
 */
package net.dalnebex.havana;

import android.content.Context;
import android.os.AsyncTask;

import com.b.a.a.util.LogUtil;

import net.dalnebex.havanacore.AppPreferences;

public class NtpTask extends AsyncTask<Context, Void, Boolean> {

	NtpClient ntpClient = new NtpClient();
	Context context;

	@Override
    protected Boolean doInBackground(Context... params) {

        return fetchNtpTime(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {

        handleResult(result);
    }


    protected Boolean fetchNtpTime(Context... params) {

		// execute must receive a Context as its first argument. The context is kept for
		// handleResult, which runs on the UI thread after the request completes.
		context = params[0];

    	return ntpClient.requestTime("3.asia.pool.ntp.org", 30000);
    }

    protected void handleResult(Boolean result) {

    	if (result) {
			AppPreferences.setNtpGap(context, ntpClient.getNtpGap());
			AppPreferences.setLatestNtpUpdateTime(context, System.currentTimeMillis());
		} else {
			LogUtil.logDebugText("NtpTask failed");
		}

    	super.onPostExecute(result);
    }
}

/*
 * Reports whether the device has an active, connected network, returning false whenever that
 * cannot be determined.
 */
package com.b.a.a.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * ネットワーク接続を確認
	 * 
	 * @return 接続済みはtrue
	 */
	public static boolean isNetworkConnected(Context context) {

		boolean result = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager == null) {
			LogUtil.logError("ConnectivityManager Not Provieded");
		} else {
			NetworkInfo networkInfo = null;
			try {
				networkInfo = connectivityManager.getActiveNetworkInfo();
			} catch (Exception e) {
				LogUtil.logError("Need android.permission.ACCESS_NETWORK_STATE Permission");
			}
			// No active network gives null, which counts as not connected.
			result = networkInfo == null ? false : networkInfo.isConnected();
		}

		return result;

	}
}

/*
 * Builds a RequestLogin from the given credentials plus device, app and setting values read from
 * AppPreferences and AdPreferences, then sends it through the supplied HttpRequestSender. It is
 * stateless: everything comes from the arguments and stored preferences. The context must be an
 * Activity, because the app version lookup casts it.
 */
package net.dalnebex.havana.ui.login;

import android.app.Activity;
import android.content.Context;

import com.b.a.a.util.LogUtil;

import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.RequestLogin;
import net.dalnebex.havanacore.request.HttpRequestSender;

public class LoginSubmitter {
    /**
     * The client receives the request URL before send is called; any response handling belongs to
     * that client's caller.
     */
    public static void submitLogin(Context context, String email, String password, boolean abTest, HttpRequestSender client) {
        RequestLogin requestLogin = new RequestLogin();
        requestLogin.setUserId(email);
        requestLogin.setPassword(password);
        requestLogin.setAdId(AppPreferences.getStoredAdId(context));
        requestLogin.setUdid(AppPreferences.getAdId(context));
        requestLogin.setModel(AppPreferences.getDeviceModel());
        requestLogin.setOsVersion(AppPreferences.getOsVersion());
        requestLogin.setAppVersion(HavanaUtils.getAppVersionName((Activity) context));
        requestLogin.setOperator(AppPreferences.getCarrierName(context));
        requestLogin.setIcode(AppPreferences.getDeviceId(context));
        requestLogin.setMcode(AppPreferences.getMacAddress(context));
        requestLogin.setDeviceId(AppPreferences.getAndroidId(context));
        // Each boolean setting is sent as "y" or "n".
        requestLogin.setPicture(AppPreferences.isPictureEnabled(context) ? "y" : "n");
        requestLogin.setAdView(AdPreferences.isLockScreen(context) ? "y" : "n");
        requestLogin.setPush(AdPreferences.isNotification(context) ? "y" : "n");
        requestLogin.setVideo(AdPreferences.isLockScreenWhenWifi(context) ? "y" : "n");
        requestLogin.setVersionCode(AppPreferences.getVersionCode(context));
        requestLogin.setManufacturer(AppPreferences.getManufacturer());
        requestLogin.setFingerprint(AppPreferences.getFingerprint());
        requestLogin.setSerial(AppPreferences.getSerial());
        requestLogin.setGcmRegId(AppPreferences.getGcmRegId(context));
        // When abTest is false, the flag is left unset rather than sent empty.
        if (abTest) {
            requestLogin.setFlagA("ab");
        }

        // Without a UDID, fall back to the stored ad id
        if ("-".equals(requestLogin.getUdid())) {
            // The stored ad id is written back into AppPreferences and then read again as the
            // UDID, so the request carries whatever getAdId returns after that store. A null or
            // empty ad id leaves the "-" value in place.
            if (requestLogin.getAdId() != null && !"".equals(requestLogin.getAdId())) {
                AppPreferences.setAdId(requestLogin.getAdId());
                requestLogin.setUdid(AppPreferences.getAdId(context));
            }
        }
        LogUtil.logDebug("info.getUrl() = " + requestLogin.getUrl());
        client.setUrl(requestLogin.getUrl(), true);
        client.send(requestLogin);
    }
}

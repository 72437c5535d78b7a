/*
 * Static helpers that read device and build identifiers, hash strings to hex, and keep app state
 * in two SharedPreferences stores: the private file named by prefsName and the default shared
 * preferences. Most setters write a single key and call commit, which writes synchronously, and
 * each getter falls back to a fixed default ("", 0, false or true) when its key is absent. The ad
 * id goes from storeAdId, which saves the raw value and clears the static cache, to getAdId, which
 * reads it back, hashes it with sha1Hex and caches the derived form in the adId field shared by
 * the whole process. The CPE list is loaded and saved under one lock object so that those two
 * calls don't run at the same time.
 */
package net.dalnebex.havanacore;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.b.a.a.util.LogUtil;

import eu.chainfire.libsuperuser.ProcessManager;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * All members are static and the class holds no instance state, so the static fields below are
 * shared by every caller in the process.
 */
public class AppPreferences {

    /**
     * Cache for the derived ad id: null means not derived yet, "-" means the last derivation
     * failed, and anything else is the sha1-based form built in getAdId or setAdId.
     */
    public static String adId = null;

    public static String actUrl = "http://th-act.adnetwork.example:30303/slideact";
    public static String impUrl = "http://th-imp.adnetwork.example:20202/slideimp";

    /**
     * The endpoint strings are public and not final, so other code can reassign them; getTermsUrl
     * and getPrivacyUrl read apiBaseUrl each time they are called and pick up any change.
     */
    public static String secureApiUrl = "https://th-api.adnetwork.example:40443";
    public static String apiBaseUrl = "http://th-api.adnetwork.example:40404";

    // アプリ使用するプリファレンス名
    // App 사용하는 프리 페렌스의 이름
    public static String prefsName = "ADPOCKET";

    // shop
    public static String shopUrl = "http://www.rewardapp.example/shop/";

    /**
     * 製造メーカーの取得
     * 제조 메이커의 취득
     *
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Fingerprintの取得
     * Fingerprint의 취득
     *
     */
    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }

    /**
     * Serialの取得
     * Serial의 취득
     *
     */
    public static String getSerial() {
        return Build.SERIAL;
    }

    /**
     * AndroidIDの取得
     * AndroidID의 취득
     *
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * MD5文字列の取得(hex表示)
     * md5 문자열의 취득 (16진수형)
     *
     */
    public static String md5Hex(String value) {
        // Returns null if the MD5 algorithm is unavailable; a null value throws
        // NullPointerException, since it is not caught here.
        String md5 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The string is hashed as bytes in the platform default charset.
            md.update(value.getBytes());
            // Signum 1 makes the 16-byte digest read as a positive number, but toString(16) drops
            // leading zeros, so the loop pads back to 32 hex characters; a digest starting with
            // byte 0x0a gives 31 characters and gets one "0" in front.
            md5 = new BigInteger(1, md.digest()).toString(16);
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    public static String getAdId(Context context) {
        // The result is cached in the static field after the first call, including the "-"
        // fallback, until storeAdId or setAdId replaces it or the process restarts.
        if(adId == null) {
            try {
                // getStoredAdId returns "" when nothing is stored, and charAt(0) on "" then throws
                // inside the try, so an unset id ends as the "-" fallback.
                String oldId = getStoredAdId(context);
                Log.d("ADID", oldId);
                String sCode = sha1Hex(oldId);
                // Derived form is the 40-character SHA-1 hex of the stored id, a dash, then its
                // first character, length and last character; a stored id "abc" becomes
                // sha1Hex("abc") + "-a3c".
                String newSCode = sCode + "-" + oldId.charAt(0) + oldId.length() + oldId.charAt(oldId.length() - 1);
                adId = newSCode;
                Log.d("newSCode", adId);
            } catch(Throwable e) {
                Log.e("adpocket", "adId fail", e);
            }

            // A fallback of "-" means no later call retries the derivation until storeAdId runs.
            if(adId == null) {
                adId = "-";
            }
        }
        return adId;
    }

    public static void setAdId(String adid) {
        // Same derivation as getAdId but from the argument and without persisting it; the result
        // stays in the cache until storeAdId clears it. An empty string throws
        // StringIndexOutOfBoundsException and null throws NullPointerException to the caller.
        String sCode = sha1Hex(adid);
        adId = sCode + "-" + adid.charAt(0) + adid.length() + adid.charAt(adid.length() - 1);
    }

    public static String getStoredAdId(Context context) {
        // Returns the raw id under "ADID" in the prefsName file, or "" if it was never stored.
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getString("ADID", "");
    }

    public static void storeAdId(Context context, String adid) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ADID", adid);
        // The new value is in the store before the cache is cleared below, so the next getAdId
        // derives from this value.
        editor.commit();
        // getAdId derives the id again from the stored one.
        adId = null;
    }

    public static String sha1Hex(String string) {
        String sha1Hex = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            StringBuilder sb = new StringBuilder();
            // Each byte is formatted separately with %02x, and the formatter treats a negative
            // byte as unsigned, so every byte gives exactly two hex digits and the result is
            // always 40 characters; no padding loop is needed, unlike md5Hex.
            for (byte b : md.digest(string.getBytes())) {
                sb.append(String.format("%02x", b));
            }
            sha1Hex = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sha1Hex;
    }

    public static String sha256Hex(String string) {
        // Same per-byte formatting as sha1Hex, giving 64 lowercase hex characters; null is
        // returned only if SHA-256 is unavailable.
        String sha256Hex = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(string.getBytes())) {
                sb.append(String.format("%02x", b));
            }
            sha256Hex = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sha256Hex;
    }

    /**
     * 電話番号
     * 전화번호
     *
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns whatever getLine1Number gives, with no fallback to "" as getMacAddress and
        // getDeviceId have.
        return mgr.getLine1Number();
    }

    /**
     * MACアドレス
     * MAC 주소
     *
     */
    public static String getMacAddress(Context c) {
        // Any exception, including a null manager or connection info, is caught, so the method
        // returns "" rather than throwing or returning null.
        try {
            WifiManager manager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            String address = info.getMacAddress();
            if (address != null) {
                return address;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 端末ID
     * 단말 ID
     *
     */
    public static String getDeviceId(Context c){
        // A missing permission surfaces as a SecurityException, a RuntimeException caught here, so
        // callers get "" in that case and when no id is reported.
        try {
            TelephonyManager manager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = manager.getDeviceId();
            if (deviceId != null) {
                return deviceId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 캐리어명 취득(韓国対応)
     * 캐리어 명 취득(한국 대응}
     *
     */
    public static String getCarrierName(Context context) {
        String carrierName = "";
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telManager.getSimOperator();
        // TextUtils.isEmpty treats null like "", so a device without a SIM operator string gets
        // "".
        if (!TextUtils.isEmpty(simOperator)) {
            // Codes are matched as exact strings, and several codes share one label; any code not
            // listed yields "Other (" + code + ")", e.g. "12345" becomes "Other (12345)".
            if (simOperator.equals("45005")) {
                carrierName = "SK";
            } else if (simOperator.equals("45008")) {
                carrierName = "KT";
            } else if (simOperator.equals("45006")) {
                carrierName = "LG";
            } else if (simOperator.equals("52000") || simOperator.equals("52002")) {
                carrierName = "CAT";
            } else if (simOperator.equals("52001") || simOperator.equals("52003")) {
                carrierName = "AIS";
            } else if (simOperator.equals("52004") || simOperator.equals("52025") || simOperator.equals("52099")) {
                carrierName = "True";
            } else if (simOperator.equals("52005") || simOperator.equals("52018")) {
                carrierName = "DTAC";
            } else if (simOperator.equals("52015")) {
                carrierName = "TOT";
            } else if (simOperator.equals("45201")) {
                carrierName = "MobiFone";
            } else if (simOperator.equals("45202")) {
                carrierName = "Vinaphone";
            } else if (simOperator.equals("45204")) {
                carrierName = "Viettel Mobile";
            } else if (simOperator.equals("45205")) {
                carrierName = "Vietnamobile";
            } else if (simOperator.equals("45207")) {
                carrierName = "Gmobile";
            } else if (simOperator.equals("51010")) {
                carrierName = "Telkomsel";
            } else if (simOperator.equals("51011")) {
                carrierName = "XL";
            } else if (simOperator.equals("51001")) {
                carrierName = "Indosat";
            } else if (simOperator.equals("51089")) {
                carrierName = "3";
            } else if (simOperator.equals("51009")) {
                carrierName = "Smartfren";
            } else if (simOperator.equals("51008")) {
                carrierName = "Axis";
            } else if (simOperator.equals("51007")) {
                carrierName = "TelkomFlexi";
            } else if (simOperator.equals("51099")) {
                carrierName = "Esia";
            } else {
                carrierName = "Other (" + simOperator + ")";
            }
        }
        return carrierName;
    }

    /**
     * 機種名の取得
     * 기종명의 취득
     *
     */
    public static String getDeviceModel() {
        // Only spaces are replaced, so a model "Model X 2" becomes "Model_X_2" while tabs or other
        // characters stay as they are.
        return Build.MODEL.replace(" ", "_");
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * メアドとパスワードが保存されるか
     * 메아드와 패스워드가 저장되는지
     *
     */
    public static boolean hasCredentials(Context context) {
        String email = getEmail(context);
        String password = getPassword(context);
        // Both getters fall back to "", and writing a null string to SharedPreferences removes the
        // key, so length() is safe here; both values must be non-empty to return true.
        return email.length() > 0 && password.length() > 0;
    }

    public static String getEmail(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getString("EMAIL", "");
    }

    public static String getPassword(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getString("PASSWORD", "");
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Stays 0 if the package lookup throws NameNotFoundException.
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Stays "" if the package lookup throws NameNotFoundException.
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static void setJoinPath(Context context, String value) {
        // JOIN_PATH, USER_CD, PICTURE, friends_*, NAME and the string lists are kept in the
        // default shared preferences, not in the prefsName file, so clearing one store leaves the
        // keys in the other.
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = p.edit();
        editor.putString("JOIN_PATH", value);
        editor.commit();
    }

    public static String getJoinPath(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        return p.getString("JOIN_PATH", "");
    }

    public static void setUserCode(Context context, String value) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = p.edit();
        editor.putString("USER_CD", value);
        editor.commit();
    }

    public static String getUserCode(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        return p.getString("USER_CD", "");
    }

    public static boolean isPictureEnabled(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads false when the key was never written.
        return p.getBoolean("PICTURE", false);
    }

    public static String getFriendsFbUse(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        return p.getString("friends_fb_use", "");
    }

    public static void setFriendsFbUse(Context context, String value) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = p.edit();
        editor.putString("friends_fb_use", value);
        editor.commit();
    }

    public static String getFriendsFbmUse(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        return p.getString("friends_fbm_use", "");
    }

    public static void setFriendsFbmUse(Context context, String value) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = p.edit();
        editor.putString("friends_fbm_use", value);
        editor.commit();
    }

    public static void saveStringList(Context context, String prefName, ArrayList<String> list) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = p.edit();
        JSONArray jArray = new JSONArray();
        // Elements are appended in list order, so ["a","b"] is stored as the JSON text ["a","b"];
        // a null list throws NullPointerException on size().
        for (int i = 0; i < list.size(); i++) {
            jArray.put(list.get(i));
        }
        if (!list.isEmpty()) {
            editor.putString(prefName, jArray.toString());
        } else {
            // Putting a null string removes the key, so an empty list is read back by
            // loadStringList as an empty list, the same as a key that was never saved.
            editor.putString(prefName, null);
        }
        editor.commit();
    }

    public static ArrayList<String> loadStringList(Context context, String prefName) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        // Always returns a new list: empty when the key is missing, and also empty when the stored
        // text is not a JSON array, because the parse fails before any element is added.
        String value = p.getString(prefName, null);
        ArrayList<String> list = new ArrayList<String>();
        if (value != null) {
            try {
                JSONArray jArray = new JSONArray(value);
                for (int i = 0; i < jArray.length(); i++) {
                    // optString turns a non-string element into its text form instead of failing.
                    list.add(jArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Guards only the CPE list calls below; all other keys are read and written without it.
     */
    private static Object lock = new Object();

    public static ArrayList<String> getCpeList(Context context) {
        synchronized (lock) {
            // The lock covers one load or one save; code that loads, changes and saves the list
            // holds it during each call but not between them.
            return loadStringList(context, "CPE");
        }
    }

    public static void setCpeList(Context context, ArrayList<String> cpeList) {
        synchronized (lock) {
            saveStringList(context, "CPE", cpeList);
        }
    }

    public static boolean isProcessRunning(final Context context, final String processName) {
        boolean result = false;

        // From Lollipop on, the list from ProcessManager.a() is scanned instead of
        // getRunningAppProcesses; below that, ActivityManager is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            long startTimeInMs = System.currentTimeMillis();
            List<ProcessManager.Process> processList = ProcessManager.a();

            for (ProcessManager.Process process : processList) {
                // Names must match in full; contentEquals compares character by character, and the
                // loop stops at the first match.
                if (process.p.contentEquals(processName)) {
                    result = true;
                    break;
                }
            }

            // Only this branch measures how long the scan took and logs the time in milliseconds
            // through LogUtil.
            long elapsedTimeInMs = System.currentTimeMillis() - startTimeInMs;
            LogUtil.logDebugText("isRunningProcess elapsed time = " + elapsedTimeInMs);
        } else {
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

            for (final ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
                // Exact, case-sensitive match against each running process name; returns false
                // when none matches.
                if (runningAppProcessInfo.processName.equals(processName)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public static void setName(Context context, String name) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = p.edit();
        // Written to the default shared preferences, unlike the profile fields such as GENDER and
        // AGE, which go to the prefsName file.
        editor.putString("NAME", name);
        editor.commit();
    }

    public static String getLocale(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        // Returns "" until setLocale has stored a language.
        return pref.getString("LOCALE", "");
    }

    public static void setLocale(Context context, String lang) {
        // The language string goes straight into Locale, so "th" gives new Locale("th"); the JVM
        // default locale changes for the whole process.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // A fresh Configuration holding only the locale is applied to this context's resources, so
        // resource lookups through it use the new language at once.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("LOCALE", lang);
        // The language is persisted after the resources are updated, so getLocale returns it
        // afterwards.
        editor.commit();
    }

    public static String getTotalEarn(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getString("TOTAL_EARN", "");
    }

    public static void setTotalEarn(Context context, String earn) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("TOTAL_EARN", earn);
        editor.commit();
    }

    public static String getTrueMoneyInputNumber(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getString("TrueMoneyInputNumberNew", "");
    }

    public static void setTrueMoneyInputNumber(Context context, String inputNumber) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("TrueMoneyInputNumberNew", inputNumber);
        editor.commit();
    }

    public static void setLatestLandingUrl(Context context, String landingUrl) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("LATEST_LANDING_URL", landingUrl);
        editor.commit();
    }

    public static String getLatestLandingUrl(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getString("LATEST_LANDING_URL", "");
    }

    public static void setFirstLockscreenAfterLogin(Context context, boolean flag) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("FIRST_LOCKSCREEN_AFTER_LOGIN", flag);
        editor.commit();
    }

    public static boolean isFirstLockscreenAfterLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        // Defaults to true, so before any write the app reads as being on its first lockscreen
        // after login, until false is stored.
        return pref.getBoolean("FIRST_LOCKSCREEN_AFTER_LOGIN", true);
    }

    public static void setGender(Context context, String gender) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("GENDER", gender);
        editor.commit();
    }

    public static String getGender(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getString("GENDER", "");
    }

    public static void setAge(Context context, String age) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("AGE", age);
        editor.commit();
    }

    public static String getAge(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getString("AGE", "");
    }

    public static void setMaritalStatus(Context context, String maritalStatus) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("MARITAL_STATUS", maritalStatus);
        editor.commit();
    }

    public static String getMaritalStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getString("MARITAL_STATUS", "");
    }

    public static void setRegion(Context context, String region) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("REGION", region);
        editor.commit();
    }

    public static String getRegion(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getString("REGION", "");
    }

    public static void setInterest(Context context, String interest) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("INTEREST", interest);
        editor.commit();
    }

    public static String getInterest(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getString("INTEREST", "");
    }

    public static void setLatestUpdateTimeRegionInterest(Context context, long time) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Stored as a long; getLatestUpdateTimeRegionInterest returns 0 when it was never set.
        editor.putLong("LATEST_UPDATE_TIME_REGION_INTEREST", time);
        editor.commit();
    }

    public static long getLatestUpdateTimeRegionInterest(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        // 0 means never set, and it is indistinguishable from a stored value of 0.
        return pref.getLong("LATEST_UPDATE_TIME_REGION_INTEREST", 0);
    }

    public static void setWithdrawalCount(Context context, String withdrawalCount) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("WITHDRAWAL_COUNT", withdrawalCount);
        editor.commit();
    }

    public static String getWithdrawalCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getString("WITHDRAWAL_COUNT", "");
    }

    public static void setNoticeNew(Context context, String isUnreadItems) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("NOTICE_NEW", isUnreadItems);
        editor.commit();
    }

    public static String getNoticeNew(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getString("NOTICE_NEW", "");
    }

    public static void setFaqNew(Context context, String isUnreadItems) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("FAQ_NEW", isUnreadItems);
        editor.commit();
    }

    public static String getFaqNew(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getString("FAQ_NEW", "");
    }

    public static void setNtpGap(Context context, long gap) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // getNtpGap returns 0 when unset, the same as a stored gap of zero, so callers can't tell
        // the two apart.
        editor.putLong("NTP_GAP", gap);
        editor.commit();
    }

    public static long getNtpGap(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getLong("NTP_GAP", 0);
    }

    public static void setLatestNtpUpdateTime(Context context, long time) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("LATEST_NTP_UPDATE_TIME", time);
        editor.commit();
    }

    public static long getLatestNtpUpdateTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        // Returns 0 when no update time was stored.
        return pref.getLong("LATEST_NTP_UPDATE_TIME", 0);
    }

    /**
     * "" when no timezone id is stored.
     */
    public static String getTimezoneId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getString("TIMEZONE_ID", "");
    }

    public static int getAttendancePeriod(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        // Attendance ints default to 0 and attendance strings to ""; values are stored as given,
        // with no parsing or range checks.
        return pref.getInt("ATTENDANCE_PERIOD", 0);
    }

    public static void setAttendancePeriod(Context context, int attendance_period) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("ATTENDANCE_PERIOD", attendance_period);
        editor.commit();
    }

    public static String getAttendancePoint(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getString("ATTENDANCE_POINT", "");
    }

    public static void setAttendancePoint(Context context, String attendance_point) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ATTENDANCE_POINT", attendance_point);
        editor.commit();
    }

    public static String getAttendanceContexts(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getString("ATTENDANCE_CONTEXTS", "");
    }

    public static void setAttendanceContexts(Context context, String attendance_contexts) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ATTENDANCE_CONTEXTS", attendance_contexts);
        editor.commit();
    }

    public static String getAttendanceGivedPoints(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getString("ATTENDANCE_GIVED_POINTS", "");
    }

    public static void setAttendanceGivedPoints(Context context, String attendance_gived_points) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ATTENDANCE_GIVED_POINTS", attendance_gived_points);
        editor.commit();
    }

    public static int getAttendanceIndex(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        // 0 both when unset and when index 0 was stored.
        return pref.getInt("ATTENDANCE_INDEX", 0);
    }

    public static void setAttendanceIndex(Context context, int attendance_index) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("ATTENDANCE_INDEX", attendance_index);
        editor.commit();
    }

    public static String getAttendanceDescription(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getString("ATTENDANCE_DESCRIPTION", "");
    }

    public static void setAttendanceDescription(Context context, String attendance_description) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ATTENDANCE_DESCRIPTION", attendance_description);
        editor.commit();
    }

    /**
     * 단말의 IP를 얻기 위한 함수 선언
     */
    public static String getLocalIpAddress() {
        String ip = "";
        try {
            // Walks every interface and every address on it, skipping loopback and keeping only
            // IPv4; returns "" if nothing qualifies or a SocketException is thrown.
            Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (enumNetworkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
                Enumeration<InetAddress> enumInetAddresses = networkInterface.getInetAddresses();

                while (enumInetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddresses.nextElement();

                    if (inetAddress.isLoopbackAddress()) {
                        continue;
                    }

                    if (inetAddress instanceof Inet4Address) {
                        if (ip.equals("")) {
                            // 해당 접속선의 IP
                            ip = inetAddress.getHostAddress();
                        } else {
                            // eth 접속선의 IP를 얻기 위한 처리
                            if (networkInterface.getName().startsWith("eth")) {
                                // 해당 접속선의 IP
                                ip = inetAddress.getHostAddress();
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) { e.printStackTrace(); }
        return ip;
    }

    public static void clearGcmRegisterError(Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Runs once per install: the flag reads true only while absent, and it is set to false
        // before anything else, so later calls skip the body.
        if( pref.getBoolean("FIRST_EXECUTION_AFTER_GCM_REGISTER_ERROR", true) ) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("FIRST_EXECUTION_AFTER_GCM_REGISTER_ERROR", false);
            editor.commit();

            // clear sentTokenToServer
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            editor = p.edit();
            // Resets the sentTokenToServer flag in the same default store, which leaves the token
            // marked as not yet sent.
            editor.putBoolean("sentTokenToServer", false);
            editor.commit();
        }
    }

    public static boolean isScreenResolutionDetermined(final Context context) {
        final SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        // False until setScreenResolutionDetermined stores true.
        return pref.getBoolean("DETERMINED_SCREEN_RESOLUTION", false);
    }

    public static void setScreenResolutionDetermined(final Context context, final boolean determinedScreenResolution) {
        final SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("DETERMINED_SCREEN_RESOLUTION", determinedScreenResolution);
        editor.commit();
    }

    public static boolean useHighScreenResolution(final Context context) {
        final SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        // Defaults to true, so high resolution is used until false is stored.
        return pref.getBoolean("USE_HIGH_SCREEN_RESOLUTION", true);
    }

    public static void setUseHighScreenResolution(final Context context, final boolean useHighScreenResolution) {
        final SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("USE_HIGH_SCREEN_RESOLUTION", useHighScreenResolution);
        editor.commit();
    }

    public static String getTermsUrl() {
        // Built from apiBaseUrl at call time; the same applies to getPrivacyUrl.
        return AppPreferences.apiBaseUrl + "/api/app/term";
    }

    public static String getPrivacyUrl() {
        return AppPreferences.apiBaseUrl + "/api/app/privacy";
    }

    public static void setTutorialViewed(final Context context, final boolean flag) {
        final SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Writes only the TUTORIAL_VIEWED flag in the prefsName file.
        editor.putBoolean("TUTORIAL_VIEWED", flag);
        editor.commit();
    }

    public static String getGcmRegId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        // Returns "" when no registration id was stored.
        return pref.getString("GCM_REG_ID", "");
    }

    public static void setGcmRegId(Context context, String gcmRegId) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("GCM_REG_ID", gcmRegId);
        editor.commit();
    }

    public static void setLatestUpdateTimeRedeemChannelList(Context context, long time) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The redeem channel response and its update time are written by separate methods and
        // separate commits; getLatestUpdateTimeRedeemChannelList returns 0 when no time was
        // stored.
        editor.putLong("LATEST_UPDATE_TIME_REDEEM_CHANNEL_LIST", time);
        editor.commit();
    }

    public static long getLatestUpdateTimeRedeemChannelList(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        return pref.getLong("LATEST_UPDATE_TIME_REDEEM_CHANNEL_LIST", 0);
    }

    public static String getRedeemChannelResponse(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        // Returns "" when no response was stored; the value is kept as given, with no parsing.
        return pref.getString("RESPONSE_REDEEM_CHANNEL_LIST", "");
    }

    public static void setRedeemChannelResponse(Context context, String response) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("RESPONSE_REDEEM_CHANNEL_LIST", response);
        editor.commit();
    }
}

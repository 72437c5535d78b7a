/*
 * Static helpers for the app's screens. The main path is openUrl: it fills user placeholders
 * through applyUserPlaceholders, then sends the link to HomeActivity, the Facebook app, the in-app
 * web view, the browser or a stored landing URL. Server status codes go through handleErrorCode to
 * one of three dialog builders, and getErrorMessage turns codes into text. Time helpers use the
 * NTP gap kept in AppPreferences, and checkTimeSync decides when to refresh it through NtpTask.
 * The only state held here is the lazily built shared number formatter; everything else is read
 * from and written to AppPreferences or SharedPreferences.
 */
package net.dalnebex.havana;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.b.a.a.util.DialogUtil;
import com.b.a.a.util.LogUtil;
import com.google.gson.JsonSyntaxException;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.ui.CommonWebActivity;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havana.ui.lock.LockActivity;
import net.dalnebex.havana.util.DialogStyler;
import net.dalnebex.havanacore.AppPreferences;

public class HavanaUtils {

    /**
     * Returns the versionName of this app's own package, or the empty string when the package
     * lookup throws NameNotFoundException.
     */
    public static String getAppVersionName(Activity processActivity) {
        String versionName = "";
        try {
            versionName = processActivity.getPackageManager().getPackageInfo(processActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static String applyUserPlaceholders(Context c, String originalUrl) {
        String newUrl = originalUrl.replace(
                "<?USERCD?>",
                AppPreferences.getUserCode(c));

        newUrl = newUrl.replace(
                "<?ADID?>",
                AppPreferences.getAdId(c));

        newUrl = newUrl.replace(
                "<?EMAIL?>",
                AppPreferences.getEmail(c));
        // Logging happens only when at least one token was replaced, so plain URLs add no log
        // lines.
        if(!newUrl.contentEquals(originalUrl)) {
            LogUtil.logDebugText("before url = " + originalUrl);
            LogUtil.logDebugText("after  url = " + newUrl);
        }
        return newUrl;
    }

    /**
     * Lets the Facebook branch of openUrl check for a handler first. When nothing matches, openUrl
     * falls through to the general browser path instead of throwing.
     */
    private static boolean canResolveIntent(Context c, Intent intent) {
        ResolveInfo resolveInfo = c.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo == null) {
            return false;
        }
        return true;
    }

    /**
     * Checks run in a fixed order and the first match wins: internal prefixes, then facebook.com
     * links, then the Play Store rewrite, then placeholders, then the inapp web view, then the
     * keyguard deferral, then the browser. Placeholders are applied only after the first two
     * checks, so internal and Facebook links are passed on with their tokens unreplaced.
     */
    public static void openUrl(Context c, String url) {

        // targetting internal use
        if (url.startsWith("home") ||
                url.startsWith("offerwall") ||
                url.startsWith("store") ||
                url.startsWith("settings") ||
                url.startsWith("invite") ||
                url.startsWith("targeting")) {
            Intent intent = new Intent(c, HomeActivity.class);
            // CLEAR_TASK only works together with NEW_TASK, so the existing task is wiped and
            // HomeActivity starts fresh. It reads the raw prefix string from the APP_SCHEME extra.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("APP_SCHEME", url);
            c.startActivity(intent);
            return;
        }

        // If no activity resolves the Facebook intent, control goes on and the link is later
        // opened as an ordinary http URL in the browser.
        if (url.startsWith("https://www.facebook.com") || url.startsWith("http://www.facebook.com")) {
            Intent intent = createFacebookIntent(c.getPackageManager(), url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (canResolveIntent(c,intent)) {
                c.startActivity(intent);
                return;
            }
        }

        if(url.startsWith("https://play.google.com/store/apps/details?id=")) {
            url = url.replace("https://play.google.com/store/apps/details?id=", "market://details?id=");
        }


        String appCalculatedUrl = applyUserPlaceholders(c, url);
        // Any URL with the "inapp" prefix, including "inapps", is shown in CommonWebActivity, and
        // openInWebView turns the prefix back into http or https.
        if(appCalculatedUrl.startsWith("inapp") || appCalculatedUrl.startsWith("inapps")) {
            openInWebView(c,appCalculatedUrl);
            return;
        }



        KeyguardManager keyguardManager = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isKeyguardOn = keyguardManager.inKeyguardRestrictedInputMode();
        LogUtil.logDebugText("isKeyguardOn = " + isKeyguardOn);
        // With the screen locked, http links are not opened but saved as the latest landing URL.
        // Other schemes, such as market:, are still launched while locked.
        if (isKeyguardOn && appCalculatedUrl.startsWith("http")) {
            AppPreferences.setLatestLandingUrl(c, appCalculatedUrl);
        } else {


            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appCalculatedUrl));

            if (c.getPackageManager() != null) {
                // Only http(s) links are pinned to a browser: first the MAIN activity of
                // com.android.chrome, then com.android.browser. If neither exists, the intent
                // stays implicit and the system picks the handler.
                if (appCalculatedUrl.startsWith("http")) {
                    String csActivityName = findBrowserActivity(c, "com.android.chrome");
                    if (!TextUtils.isEmpty(csActivityName)) {
                        intent.setClassName("com.android.chrome", csActivityName);
                    } else {
                        String defaultAppActivityName = findBrowserActivity(c, "com.android.browser");
                        if (!TextUtils.isEmpty(defaultAppActivityName)) {
                            intent.setClassName("com.android.browser", defaultAppActivityName);
                        }
                    }
                }
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // This extra is the standard browser key for the calling app's package id, so the
            // browser can treat repeated links from this app as coming from one source.
            intent.putExtra("com.android.browser.application_id", c.getApplicationContext().getPackageName());

            // Any Throwable from the launch, such as no matching activity, is logged. Then the
            // default_landing_url resource is opened instead, through createFacebookIntent. That
            // fallback start is not wrapped in its own try.
            try {
                c.getApplicationContext().startActivity(intent);
            } catch (Throwable t) {
                LogUtil.logErrorWithThrowable("openBrowser url = " + appCalculatedUrl, t);
                String defaultLandingUrl = c.getString(R.string.default_landing_url);
                Intent backIntent = createFacebookIntent(c.getPackageManager(), defaultLandingUrl);
                backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(backIntent);
            }
        }

    }

    /**
     * Opens the URL in CommonWebActivity with its top view and close button hidden. CLEAR_TOP
     * removes any activities above an existing CommonWebActivity in the task.
     */
    private static void openInWebView(Context c, String url) {
        Intent i = new Intent(c, CommonWebActivity.class);
        i.putExtra("showTopView", false);
        i.putExtra("showCloseButton", false);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (url.startsWith("inapp"))
            url = "http" + url.substring("inapp".length());

        i.putExtra("url", url);
        c.startActivity(i);
    }


    public static Intent createFacebookIntent(PackageManager pm, String url) {
        try {
            pm.getPackageInfo("com.facebook.katana", 0);
            url = "fb://facewebmodal/f?href=" + url;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Returns the class name of the first ACTION_MAIN activity in the given package. It returns ""
     * when the package is absent or has no such activity, which openUrl tests with
     * TextUtils.isEmpty.
     */
    public static String findBrowserActivity(Context c, String browserPackageName) {
        Intent browserIntent = new Intent(Intent.ACTION_MAIN);
        browserIntent.setPackage(browserPackageName);
        PackageManager pm = c.getPackageManager();

        List<ResolveInfo> bals = pm.queryIntentActivities(browserIntent,
                PackageManager.GET_INTENT_FILTERS);
        if (0 < bals.size()) {
            return bals.get(0).activityInfo.name;
        } else {
            return "";
        }
    }

    /**
     * Produces a 14-character UTC stamp from the device clock corrected by the stored NTP gap.
     * Example: with a gap of +5000 ms, the stamp is 5 seconds later than the raw device time would
     * give. HH is the 24-hour field, so afternoon hours come out as 13 to 23.
     */
    public static String getUtcTimestamp(Context c) {
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(utcTimeZone);
        return sdf.format(new Date(System.currentTimeMillis() + AppPreferences.getNtpGap(c)));
    }

    /**
     * The string from Dummy().getNativeString() is put before the input, and the combined string
     * is hashed by AppPreferences.sha256Hex.
     */
    public static String hashWithSalt(String originalString) {
        String hashedString = AppPreferences.sha256Hex(new Dummy().getNativeString() + originalString);
        return hashedString;
    }


    /**
     * Matching is exact and case-sensitive, and adType must not be null, since contentEquals is
     * called on it. cpm, cpc, content and any unknown type give the landing icon; cpv and cpy give
     * the video icon; cpi and cpe give the install icon. Because countryCode is fixed to
     * "thailand", cpa always gives the action icon.
     */
    public static Drawable getIconForType(Context c, String adType) {
        if (adType.contentEquals("cpm")) {
            return (c.getResources().getDrawable(R.drawable.icon_landing));
        } else if (adType.contentEquals("cpc")) {
            return (c.getResources().getDrawable(R.drawable.icon_landing));
        } else if (adType.contentEquals("cpv")) {
            return (c.getResources().getDrawable(R.drawable.icon_video));
        } else if (adType.contentEquals("cpy")) {
            return (c.getResources().getDrawable(R.drawable.icon_video));
        } else if (adType.contentEquals("cpi")) {
            return (c.getResources().getDrawable(R.drawable.icon_install));
        } else if (adType.contentEquals("cpe")) {
            return (c.getResources().getDrawable(R.drawable.icon_install));
        } else if (adType.contentEquals("cpa")) {
            String countryCode = "thailand";
            if (countryCode.contentEquals("thailand")) {
                return (c.getResources().getDrawable(R.drawable.icon_action));
            } else if (countryCode.contentEquals("vietnam")) {
                return (c.getResources().getDrawable(R.drawable.icon_action));
            } else if (countryCode.contentEquals("indonesia")) {
                return (c.getResources().getDrawable(R.drawable.icon_install));
            } else {
                return (c.getResources().getDrawable(R.drawable.icon_install));
            }
        } else if (adType.contentEquals("content")) {
            return (c.getResources().getDrawable(R.drawable.icon_landing));
        } else {
            return (c.getResources().getDrawable(R.drawable.icon_landing));
        }
    }

    /**
     * Same type-to-icon mapping as getIconForType, but using the right_ drawables; both methods
     * must be changed together to keep list icons consistent.
     */
    public static Drawable getRightIconForType(Context c, String adType) {
        if (adType.contentEquals("cpm")) {
            return (c.getResources().getDrawable(R.drawable.right_icon_landing));
        } else if (adType.contentEquals("cpc")) {
            return (c.getResources().getDrawable(R.drawable.right_icon_landing));
        } else if (adType.contentEquals("cpv")) {
            return (c.getResources().getDrawable(R.drawable.right_icon_video));
        } else if (adType.contentEquals("cpy")) {
            return (c.getResources().getDrawable(R.drawable.right_icon_video));
        } else if (adType.contentEquals("cpi")) {
            return (c.getResources().getDrawable(R.drawable.right_icon_install));
        } else if (adType.contentEquals("cpe")) {
            return (c.getResources().getDrawable(R.drawable.right_icon_install));
        } else if (adType.contentEquals("cpa")) {
            String countryCode = "thailand";
            if (countryCode.contentEquals("thailand")) {
                return (c.getResources().getDrawable(R.drawable.right_icon_action));
            } else if (countryCode.contentEquals("vietnam")) {
                return (c.getResources().getDrawable(R.drawable.right_icon_action));
            } else if (countryCode.contentEquals("indonesia")) {
                return (c.getResources().getDrawable(R.drawable.right_icon_install));
            } else {
                return (c.getResources().getDrawable(R.drawable.right_icon_install));
            }
        } else if (adType.contentEquals("content")) {
            return (c.getResources().getDrawable(R.drawable.right_icon_landing));
        } else {
            return (c.getResources().getDrawable(R.drawable.right_icon_landing));
        }
    }

    /**
     * Reads MARGIN_FOR_LOCK from the shared preferences file named by AppPreferences.prefsName and
     * returns 0 if it has never been written.
     */
    public static int getLockMargin(Context c) {

        SharedPreferences preference = c.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
        return preference.getInt("MARGIN_FOR_LOCK", 0);
    }

    public static boolean isAutoTimeEnabled(Context c) {
        // AUTO_TIME is 1 when the device takes its time from the network; the default of 0 counts
        // a missing setting as disabled.
        return Settings.System.getInt(c.getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;
    }

    /**
     * Starts an NTP query only when the stored timezone id is empty or automatic time is off. Even
     * then, the last NTP update must be more than 3,600,000 ms (one hour) old. Example: with auto
     * time on and a timezone id stored, no query is made however stale the gap is.
     */
    public static void checkTimeSync(Context c) {
        boolean needToCheckNTP = false;
        String currentTimezoneID = AppPreferences.getTimezoneId(c);
        boolean tzIdEmpty = TextUtils.isEmpty(currentTimezoneID);
        // automatic setting for time is on
        boolean autoTimeEnabled = HavanaUtils.isAutoTimeEnabled(c);
        // there's no timezone id set or there's no auto time enabled
        if (tzIdEmpty || !autoTimeEnabled) {
            if (System.currentTimeMillis() - AppPreferences.getLatestNtpUpdateTime(c) > 1000 * 60 * 60) {
                needToCheckNTP = true;
            }
        }
        if (needToCheckNTP) {
            NtpTask ntptask = new NtpTask();
            ntptask.execute(c);
        }
    }

    /**
     * The GET_SIGNATURES flag only shapes the returned PackageInfo. The answer depends only on
     * whether the lookup succeeds without NameNotFoundException.
     */
    public static boolean isPackageInstalled(Context c, String packageName) {
        boolean installed;
        PackageManager pm = c.getPackageManager();
        try {
            if (pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES) != null) {
                installed = true;
            } else
                installed = false;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Compares the class name of the top activity in the most recent task with LockActivity. It
     * returns false when the task list is null or empty.
     */
    public static boolean isLockScreenShowing(Context c) {
        ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        if ((runningTasks != null) && (runningTasks.size() > 0)) {
            return runningTasks.get(0).topActivity.getClassName().contentEquals(LockActivity.class.getName());
        } else {
            return false;
        }
    }

    /**
     * -2 and -3 (invalid user or device, as in getErrorMessage) clear the saved credentials and
     * send the user home. -8888 shows a dialog that finishes the activity on OK. -9999 shows the
     * update dialog without finishing. Any other code shows the plain message through DialogUtil.
     */
    public static void handleErrorCode(final Context c, int statusCode, String message) {
        if (statusCode == -2) {
            showSessionExpiredDialog(c, statusCode, message);
        } else if (statusCode == -3) {
            showSessionExpiredDialog(c, statusCode, message);
        } else if (statusCode == -8888) {
            showErrorDialog(c, message);
        } else if (statusCode == -9999) {
            showForceUpdateDialog(c, false);
        } else {
            DialogUtil.showMessage(c, message);
        }
    }

    /**
     * PASSWORD and EMAIL are blanked with commit(), which writes synchronously, before the dialog
     * is built. The credentials are therefore gone even if the dialog is never shown. On OK,
     * HomeActivity is started with EXIT=true and CLEAR_TOP, which removes the activities above it.
     */
    private static void showSessionExpiredDialog(final Context c, int statusCode, String message) {
        SharedPreferences pref = c.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = pref.edit();
        ed.putString("PASSWORD", "");
        ed.putString("EMAIL", "");
        ed.commit();

        final MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(c);
        DialogStyler.applyDialogStyle(dialogBuilder);
        dialogBuilder.content(message);
        dialogBuilder.positiveText(R.string.ok);
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                Intent intent = new Intent(c, HomeActivity.class);
                intent.putExtra("EXIT", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                c.startActivity(intent);
            }
        });
        MaterialDialog dialog = dialogBuilder.build();
        // The context is cast to Activity here, so callers must pass an Activity; the dialog is
        // skipped when that activity is already finishing.
        if (c != null && !((Activity) c).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * On OK, the market page for this app's own package opens. When finishOnOK is true, the
     * calling Activity is also finished; handleErrorCode passes false.
     */
    public static void showForceUpdateDialog(final Context c, final boolean finishOnOK) {
        final MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(c);
        DialogStyler.applyDialogStyle(dialogBuilder);
        dialogBuilder.content(R.string.force_app_update_message);
        dialogBuilder.positiveText(R.string.ok);
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                openMarketPage(c);
                if (finishOnOK)
                    ((Activity) c).finish();
            }
        });
        MaterialDialog dialog = dialogBuilder.build();
        if (c != null && !((Activity) c).isFinishing()) {
            dialog.show();
        }
    }

    public static void openMarketPage(Context c) {
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + c.getPackageName()));
        c.startActivity(intent);
    }

    /**
     * OK finishes the calling Activity, so the screen that showed the error is closed.
     */
    public static void showErrorDialog(final Context c, String message) {

        final MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(c);
        DialogStyler.applyDialogStyle(dialogBuilder);
        dialogBuilder.content(message);
        dialogBuilder.positiveText(R.string.ok);
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                ((Activity) c).finish();
            }
        });
        MaterialDialog dialog = dialogBuilder.build();
        if (c != null && !((Activity) c).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shared formatter built by initNumberFormat; numberFormatReady records whether it exists yet.
     */
    static NumberFormat numberFormat;
    static boolean numberFormatReady = false;


    /**
     * Built once on first use. Example: 1234567 becomes "1,234,567", whatever separators the
     * locale uses.
     */
    private static void initNumberFormat() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');
        // The pattern groups by three, and extra integer digits are still grouped. So the int
        // maximum comes out as "2,147,483,647", and -1234 as "-1,234".
        numberFormat = new DecimalFormat("###,###,###", symbols);
        numberFormatReady = true;
    }

    public static String formatNumber(int value) {
        if (!numberFormatReady) initNumberFormat();
        return numberFormat.format(value);
    }

    /**
     * Input that is not a plain int, such as "3.5", "", null or "3000000000", prints a stack trace
     * and is formatted as "0".
     */
    public static String formatNumberString(String valueStr) {
        int value = 0;
        try {
            value = Integer.valueOf(valueStr);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            value = 0;
        }
        return formatNumber(value);
    }

    /**
     * Runs its measurement only once per install, because the determined flag is persisted; later
     * calls return straight away. A height/width ratio of 1.6 or more sets high resolution.
     * Example: 1080x1920 gives 1.78, so true; 800x1280 gives exactly 1.6, so true; 768x1024 gives
     * 1.33, so false. A first call made in landscape gives a ratio below 1, so false.
     */
    public static void applyScreenRatioFlag(Context context) {
        if (AppPreferences.isScreenResolutionDetermined(context)
                == false) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            final int width = dm.widthPixels;
            final float ratio = (float) dm.heightPixels / width;
            if (ratio >= 1.6f) {
                AppPreferences.setUseHighScreenResolution(context, true);
            } else {
                AppPreferences.setUseHighScreenResolution(context, false);
            }
            AppPreferences.setScreenResolutionDetermined(context, true);
        }
    }

    /**
     * instanceof also matches subclasses, so a ConnectException, which is a SocketException, maps
     * to -10007. Anything unmatched is logged and mapped to -10002. e must not be null, because
     * the fallback calls e.toString().
     */
    public static int getErrorCodeByException(Exception e) {
        int returnCode = 0;
        if (e instanceof UnknownHostException) {
            returnCode = -10003;
        } else if (e instanceof SocketException) {
            returnCode = -10007;
        } else if (e instanceof SocketTimeoutException) {
            returnCode = -10004;
        } else if (e instanceof FileNotFoundException) {
            returnCode = -10009;
        } else if (e instanceof EOFException) {
            returnCode = -10010;
        } else if (e instanceof IllegalStateException) {
            returnCode = -10005;
        } else if (e instanceof JsonSyntaxException) {
            returnCode = -10006;
        } else {
            LogUtil.logError("getErrorCodeByException = " + e.toString());
            returnCode = -10002;
        }
        return returnCode;
    }

    /**
     * Any exception, whether from null, non-numeric text or int overflow, gives 0. A real "0" and
     * bad input therefore return the same value.
     */
    public static int parseIntSafe(String string){
        int returnValue = 0;
        try {
            returnValue = Integer.parseInt(string);
        } catch (Exception unused_e){
        }
        return returnValue;
    }


    /**
     * Starts from the file-error text, so unknown codes also get it, as does -100 explicitly.
     * Example: -710 returns the ad-exhausted message, and -1 returns the file-error message.
     */
    public static String getErrorMessage(Context c, int resultCode) {
        String message = c.getString(R.string.ad_participate_error_file_error);
        if (resultCode == -2) {
            message = c.getString(R.string.ad_participate_error_invalid_user);
        } else if (resultCode == -3) {
            message = c.getString(R.string.ad_participate_error_invalid_device);

        } else if (resultCode == -100) {
            message = c.getString(R.string.ad_participate_error_file_error);
        } else if (resultCode == -200) {
            message = c.getString(R.string.ad_participate_error_redis_error);
        } else if (resultCode == -300) {
            message = c.getString(R.string.ad_participate_error_db_error);
        } else if (resultCode == -400) {
            message = c.getString(R.string.ad_participate_error_parameter_error);
        } else if (resultCode == -500) {
            message = c.getString(R.string.ad_participate_error_data_error);
        } else if (resultCode == -600) {
            message = c.getString(R.string.ad_participate_error_action_duplicate_error);
        } else if (resultCode == -700) {
            message = c.getString(R.string.ad_participate_error_ad_expire_error);
        } else if (resultCode == -710) {
            message = c.getString(R.string.ad_participate_error_ad_exhaust_error);
        } else if (resultCode == -720) {
            message = c.getString(R.string.ad_participate_error_ad_not_exist_error);
        } else if (resultCode == -8888) {
            message = c.getString(R.string.ad_participate_error_server_update);
        } else if (resultCode == -9999) {
            message = c.getString(R.string.ad_participate_error_app_update);
        }
        return message;
    }

    /**
     * The result is 64 lowercase hex characters. %02x formats each signed byte as unsigned, so
     * byte -1 becomes "ff". getBytes() uses the platform default charset. If SHA-256 is
     * unavailable, the stack trace is printed and "" is returned.
     */
    public static String sha256Hex(String string) {
        String encryptString = "";

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            StringBuilder sb = new StringBuilder();
            byte[] digest = md.digest(string.getBytes());
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            encryptString = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return encryptString;
    }

    /**
     * Public and non-final, so any class can change this value for every reader.
     */
    public static int defaultCount = 20;

    /**
     * Due only when strictly more than 86,400,000 ms have passed since the stored timestamp. If
     * the device clock is set back before that timestamp, the difference is negative and no
     * refresh is due until time catches up.
     */
    public static boolean isDailyRefreshDue(Context c) {
        long lastRefreshTimestamp = AppPreferences.getLatestUpdateTimeRegionInterest(c);
        long now = System.currentTimeMillis();
        if(now - lastRefreshTimestamp > 24*60*60*1000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same rule as isDailyRefreshDue, but with a limit of 600,000 ms and the redeem channel list
     * timestamp.
     */
    public static boolean isTenMinuteRefreshDue(Context c) {
        long lastRefreshTimestamp = AppPreferences.getLatestUpdateTimeRedeemChannelList(c);
        long now = System.currentTimeMillis();
        if(now - lastRefreshTimestamp > 10*60*1000) {
            return true;
        } else {
            return false;
        }
    }
}

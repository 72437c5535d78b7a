/*
 * Gathers device, SIM, package, Google identifier, push key, time setting and locale values into
 * one DeviceInfo held by a lazily created singleton. load reads each source in turn and writes
 * into the current record in place. The version, ad ID and hash reads are wrapped so that a
 * failure leaves an empty value and a stored error rather than stopping the rest. A GUID, an
 * instance ID and the push keys live in the private preferences file "CASHUP_GLOBAL_DEVICE", which
 * reset wipes before swapping in a blank record. The ad ID has to be fetched before it is hashed.
 */
package net.dalnebex.havanacore.device;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.iid.InstanceID;

import net.dalnebex.havanacore.error.ApiException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceInfoLoader {
    /**
     * volatile lets the double-checked locking in getInstance hand a fully built loader to other
     * threads.
     */
    private static volatile DeviceInfoLoader instance;

    /**
     * load and setGcmKey change this object in place, while reset swaps in a new one, so a
     * reference taken from getInfo before reset keeps the old values.
     */
    private DeviceInfo info = new DeviceInfo();

    private DeviceInfoLoader() {}

    /**
     * The outer check skips the lock once the loader exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static DeviceInfoLoader getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoLoader.class) {
                if (instance == null) {
                    instance = new DeviceInfoLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Clearing the whole file drops GUID, INSTANCE_ID, GCM_KEY and FCM_KEY, so the next load
     * creates a new GUID, asks for a new instance ID and reads both push keys as ""; commit writes
     * synchronously before the record is replaced.
     */
    public void reset(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("CASHUP_GLOBAL_DEVICE", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        info = new DeviceInfo();
    }

    /**
     * Every call reruns all reads and overwrites what an earlier load stored; the ad ID fetch is a
     * blocking call, so this needs to run off the main thread to get an ad ID.
     */
    public void load(Context context) {
        info.setModel(readModel());
        info.setOsVersion(readOsVersion());
        info.setManufacturer(readManufacturer());
        info.setFingerprint(readFingerprint());
        info.setSerial(readSerial());
        info.setAndroidId(readAndroidId(context));

        info.setDeviceId(readDeviceId(context));

        info.setSubscriberId(readSubscriberId(context));
        info.setSimMcc(readSimMcc(context));
        info.setSimMnc(readSimMnc(context));
        info.setLine1Number(readLine1Number(context));

        //noinspection TryWithIdenticalCatches
        try {
            // If readVersionCode throws after versionName was set, the catch still blanks both, so
            // the pair always comes from one successful pass.
            info.setVersionName(readVersionName(context));
            info.setVersionNameError(null);
            info.setVersionCode("" + readVersionCode(context));
            info.setVersionCodeError(null);
        } catch (IllegalStateException e) {
            info.setVersionName("");
            info.setVersionNameError(e);
            info.setVersionCode("");
            info.setVersionCodeError(e);
        } catch (PackageManager.NameNotFoundException e) {
            info.setVersionName("");
            info.setVersionNameError(e);
            info.setVersionCode("");
            info.setVersionCodeError(e);
        }

        info.setGuid(loadOrCreateGuid(context));
        info.setInstanceId(loadOrCreateInstanceId(context));

        //noinspection TryWithIdenticalCatches
        try {
            info.setAdId(fetchAdId(context));
            info.setAdTrackingLimited(false);
            info.setAdIdFetchFailed(true);
            info.setAdIdError(null);
        } catch (IOException e) {
            info.setAdId("");
            info.setAdTrackingLimited(false);
            info.setAdIdFetchFailed(true);
            info.setAdIdError(e);
        } catch (IllegalStateException e) {
            info.setAdId("");
            info.setAdTrackingLimited(false);
            info.setAdIdFetchFailed(true);
            info.setAdIdError(e);
        } catch (GooglePlayServicesNotAvailableException e) {
            info.setAdId("");
            info.setAdTrackingLimited(false);
            info.setAdIdFetchFailed(true);
            info.setAdIdError(e);
        } catch (GooglePlayServicesRepairableException e) {
            info.setAdId("");
            info.setAdTrackingLimited(false);
            info.setAdIdFetchFailed(true);
            info.setAdIdError(e);
        } catch (ApiException e) {
            // Only fetchAdId's limited-tracking check raises ApiException here, so the flag is set
            // and no error is kept, marking the user's choice rather than a failure.
            info.setAdId("");
            info.setAdTrackingLimited(true);
            info.setAdIdFetchFailed(true);
            info.setAdIdError(null);
        }

        //noinspection TryWithIdenticalCatches
        try {
            // This runs after the ad ID block because it hashes info.getAdId(); any failure path
            // above leaves "", which hashAdId returns as "" without hashing, and the error is
            // cleared first so one from an earlier load does not linger.
            info.setHashedAdIdError(null);
            info.setHashedAdId(hashAdId(context, info.getAdId()));
        } catch (IllegalStateException e) {
            info.setHashedAdIdError(e);
            info.setHashedAdId("");
        } catch (NoSuchAlgorithmException e) {
            info.setHashedAdIdError(e);
            info.setHashedAdId("");
        }

        // Both push keys come only from preferences, and these reads throw nothing checked, so
        // their errors are simply cleared.
        info.setHasGcmKey(hasGcmKey(context));
        info.setGcmKeyError(null);
        info.setGcmKey(readGcmKey(context));

        info.setHasFcmKey(hasFcmKey(context));
        info.setFcmKeyError(null);
        info.setFcmKey(readFcmKey(context));

        info.setAutoTimeEnabled(isAutoTimeEnabled(context.getContentResolver()));
        info.setAutoTimeZoneEnabled(isAutoTimeZoneEnabled(context.getContentResolver()));
        info.setCountry(readCountry(context.getResources()));
        info.setLanguage(readLanguage(context.getResources()));
    }

    public DeviceInfo getInfo() {
        return info;
    }


    private String readModel() {
        // Spaces become underscores, e.g. "Pixel 7" gives "Pixel_7"; the other Build values are
        // passed on as reported.
        return Build.MODEL.replace(" ", "_");
    }

    private String readOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @SuppressLint("DefaultLocale")
    private String readManufacturer() {
        return Build.MANUFACTURER;
    }

    private String readFingerprint() {
        return Build.FINGERPRINT;
    }

    private String readSerial() {
        return Build.SERIAL;
    }

    private String readAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String readDeviceId(Context context) {
        String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        // null is turned into "", as in the other telephony reads, so the record keeps non-null
        // strings.
        return (deviceId == null ? "" : deviceId);
    }

    private String readSubscriberId(Context context) {
        String subscriberId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        return (subscriberId == null ? "" : subscriberId);
    }

    private String readSimMcc(Context context) {
        String simOperator = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        // The first three characters of the operator code are the MCC, e.g. "310260" gives "310";
        // a code shorter than three gives "".
        return (simOperator == null || simOperator.length() < 3 ? "" : simOperator.substring(0, 3));
    }

    private String readSimMnc(Context context) {
        String simOperator = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        // Needs more than three characters, so "310260" gives "260" and "310" alone gives "".
        return (simOperator == null || simOperator.length() <= 3 ? "" : simOperator.substring(3));
    }

    private String readLine1Number(Context context) {
        String line1Number = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        return (line1Number == null ? "" : line1Number);
    }

    private String readVersionName(Context context) throws PackageManager.NameNotFoundException {
        // Flags 0 ask only for base package info about this app's own package.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    private int readVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    private String loadOrCreateGuid(Context context) {
        String guid = context.getSharedPreferences("CASHUP_GLOBAL_DEVICE", Context.MODE_PRIVATE).getString("GUID", "");
        // A stored GUID is reused; an empty one means it was never saved or reset cleared it, so a
        // new UUID is made and committed for later loads.
        if (guid.equals("")) {
            guid = UUID.randomUUID().toString();

            SharedPreferences.Editor editor = context.getSharedPreferences("CASHUP_GLOBAL_DEVICE", Context.MODE_PRIVATE).edit();
            editor.putString("GUID", guid);
            editor.commit();
        }
        return guid;
    }

    private String loadOrCreateInstanceId(Context context) {
        String instanceId = context.getSharedPreferences("CASHUP_GLOBAL_DEVICE", Context.MODE_PRIVATE).getString("INSTANCE_ID", "");
        if (instanceId.equals("")) {
            // The Google InstanceID is requested only when preferences hold none, then cached
            // under INSTANCE_ID.
            instanceId = InstanceID.getInstance(context).getId();

            SharedPreferences.Editor editor = context.getSharedPreferences("CASHUP_GLOBAL_DEVICE", Context.MODE_PRIVATE).edit();
            editor.putString("INSTANCE_ID", instanceId);
            editor.commit();
        }
        return instanceId;
    }

    private String fetchAdId(Context context) throws GooglePlayServicesNotAvailableException,
            GooglePlayServicesRepairableException, IOException, ApiException {
        // The client throws IllegalStateException when called on the main thread, which load
        // catches along with the Play Services and IO failures.
        AdvertisingIdClient.Info advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        // Limited tracking becomes an ApiException so load can tell the user's setting apart from
        // a real failure.
        if (advertisingInfo.isLimitAdTrackingEnabled()) {
            throw new ApiException("Limit ad tracking enabled");
        }

        return advertisingInfo.getId();
    }

    @SuppressLint("DefaultLocale")
    private String hashAdId(Context context, String adId) throws NoSuchAlgorithmException {
        // Null or blank input returns "" before any digest is computed.
        if (adId == null) return "";

        adId = adId.trim();
        if (adId.equals("")) return "";

        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        // getBytes uses the platform default charset.
        messageDigest.update(adId.getBytes());
        byte[] digest = messageDigest.digest();

        StringBuilder builder = new StringBuilder();

        for (byte aDigest : digest) {
            // %02x on a Byte prints negatives as unsigned two-digit hex, e.g. -1 gives "ff", so
            // the 20 SHA-1 bytes always make 40 characters.
            builder.append(String.format("%02x", aDigest));
        }
        // The suffix is first char, length and last char of the trimmed ID, e.g. "abc" adds "-a3c"
        // after the hex.
        builder.append("-");
        builder.append(adId.charAt(0));
        builder.append(adId.length());
        builder.append(adId.charAt(adId.length() - 1));
        return builder.toString();
    }

    private boolean hasGcmKey(Context context) {
        return !context.getSharedPreferences("CASHUP_GLOBAL_DEVICE", Context.MODE_PRIVATE).getString("GCM_KEY", "").equals("");
    }

    /**
     * Stores the trimmed key and updates the current record at once without a full load; null or
     * blank stores "" and clears hasGcmKey, while " k1 " stores "k1".
     */
    public void setGcmKey(Context context, String gcmKey) {
        String trimmedGcmKey = null;
        if (gcmKey == null) {
            trimmedGcmKey = "";
        }
        else {
            trimmedGcmKey = gcmKey.trim();
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("CASHUP_GLOBAL_DEVICE", Context.MODE_PRIVATE).edit();
        editor.putString("GCM_KEY", trimmedGcmKey);
        editor.commit();

        info.setHasGcmKey(!trimmedGcmKey.equals(""));
        info.setGcmKey(trimmedGcmKey);
    }

    private String readGcmKey(Context context) {
        return context.getSharedPreferences("CASHUP_GLOBAL_DEVICE", Context.MODE_PRIVATE).getString("GCM_KEY", "");
    }

    private boolean hasFcmKey(Context context) {
        return !context.getSharedPreferences("CASHUP_GLOBAL_DEVICE", Context.MODE_PRIVATE).getString("FCM_KEY", "").equals("");
    }

    private String readFcmKey(Context context) {
        return context.getSharedPreferences("CASHUP_GLOBAL_DEVICE", Context.MODE_PRIVATE).getString("FCM_KEY", "");
    }

    @SuppressLint("ObsoleteSdkInt")
    private boolean isAutoTimeEnabled(ContentResolver contentResolver) {
        // From API 17 the setting is read from Settings.Global and on older releases from
        // Settings.System; in both, a missing value defaults to 0, meaning false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(contentResolver, Settings.Global.AUTO_TIME, 0) == 1;
        }
        else {
            return Settings.System.getInt(contentResolver, Settings.System.AUTO_TIME, 0) == 1;
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private boolean isAutoTimeZoneEnabled(ContentResolver contentResolver) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(contentResolver, Settings.Global.AUTO_TIME_ZONE, 0) == 1;
        }
        else {
            return Settings.System.getInt(contentResolver, Settings.System.AUTO_TIME_ZONE, 0) == 1;
        }
    }

    private String readCountry(Resources resources) {
        // The locale's country is lowercased, e.g. "US" gives "us"; a locale with no country gives
        // "".
        return resources.getConfiguration().locale.getCountry().toLowerCase();
    }

    private String readLanguage(Resources resources) {
        return resources.getConfiguration().locale.getLanguage().toLowerCase();
    }
}

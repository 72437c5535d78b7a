/*
 * Reads and writes ad, lock-screen, notification and referer settings as typed values in one
 * private shared preferences file. Each method reopens that file by the name in
 * AppPreferences.prefsName and uses a fixed string key. Setters write through commit(), which
 * stores the change before returning, so a getter called right after sees the new value. Getters
 * fall back to defaults when a key was never written: 0 for counts and delays, an empty string for
 * text, true for LOCK_SCREEN and NOTIFICATION, and false for the other flags. setTestVersion also
 * repoints the static server address fields of AppPreferences, and setNotiDelays stores a whole
 * AdConfigInfo's delays in one edit.
 */
package net.dalnebex.havana;

import android.content.Context;
import android.content.SharedPreferences;

import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.response.AdConfigInfo;

/**
 * Application settings kept in the shared preferences file named by AppPreferences.prefsName.
 */
public class AdPreferences {
    /**
     * Reads DEFAULT_AD_MAX_CNT, a key separate from the AD_MAX_CNT read by getAdMaxCount; returns
     * 0 if it was never set.
     */
    public static int getDefaultAdMaxCount(Context context) {
    	SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
    	return pref.getInt("DEFAULT_AD_MAX_CNT", 0);
    }
    
    /**
     * Writes DEFAULT_AD_MAX_CNT only; AD_MAX_CNT keeps its old value, so the two limits must be
     * set separately.
     */
    public static void setDefaultAdMaxCount(Context context, int value) {
    	SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	edit.putInt("DEFAULT_AD_MAX_CNT", value);
    	// The boolean result of commit() is not checked, so a failed write goes unnoticed by the
    	// caller; every setter below follows the same pattern.
    	edit.commit();
    }
    
    public static void setDefaultAdFrequency(Context context, int value) {
    	SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	edit.putInt("DEFAULT_AD_FREQUENCY", value);
    	edit.commit();
    }
    
    /**
     * Writes AD_MAX_CNT, the limit that getAdMaxCount reads; DEFAULT_AD_MAX_CNT is not touched.
     */
    public static void setAdMaxCount(Context context, int value) {
    	SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	edit.putInt("AD_MAX_CNT", value);
    	edit.commit();
    }
    
    /**
     * Returns 0 both when AD_MAX_CNT was never written and when zero was stored, so callers cannot
     * tell the two cases apart.
     */
    public static int getAdMaxCount(Context context) {
    	SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
    	return pref.getInt("AD_MAX_CNT", 0);
    }
        
    /**
     * Passing null removes the key, after which getReferer returns an empty string again.
     */
    public static void setReferer(Context context, String referer) {
        SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        
        edit.putString("REFERER", referer);
        edit.commit();
    }

    /**
     * Returns an empty string, never null, when no referer was stored, so callers test for
     * emptiness rather than null.
     */
    public static String getReferer(Context context) {
        SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
        return pref.getString("REFERER", "");
    }
    
    public static void setRecommendCode(Context context, String recommendCode) {
        SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        edit.putString("RECOMMEND_CD", recommendCode);
        edit.commit();
    }

    /**
     * Uses the same empty-string default as getReferer for a code that was never set.
     */
    public static String getRecommendCode(Context context) {
        SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
        return pref.getString("RECOMMEND_CD", "");
    }
    
    public static void setLockScreen(Context context, boolean lock) {
    	SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	
    	edit.putBoolean("LOCK_SCREEN", lock);
    	edit.commit();
    }
    
    /**
     * Defaults to true, so the lock screen counts as enabled on a fresh install until
     * setLockScreen(false) is called.
     */
    public static boolean isLockScreen(Context context) {
    	SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
    	return pref.getBoolean("LOCK_SCREEN", true);
    }

    public static void setNotification(Context context, boolean notification) {
    	SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	
    	edit.putBoolean("NOTIFICATION", notification);
    	edit.commit();
    }
    
    /**
     * Defaults to true like isLockScreen; only an explicit false turns it off.
     */
    public static boolean isNotification(Context context) {
    	SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
        return pref.getBoolean("NOTIFICATION", true);
    }
    
    public static void setLockScreenWhenWifi(Context context, boolean lockScreenWhenWifi) {
    	SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	
    	edit.putBoolean("LOCK_SCREEN_WHEN_WIFI", lockScreenWhenWifi);
    	edit.commit();
    }
    
    /**
     * Defaults to false, unlike the two flags above.
     */
    public static boolean isLockScreenWhenWifi(Context context) {
    	SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
    	return pref.getBoolean("LOCK_SCREEN_WHEN_WIFI", false);
    }
    
    public static void setRefererSent(Context context, boolean set) {
    	SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	
    	edit.putBoolean("REFERER_SENT", set);
    	edit.commit();
    }
    
    /**
     * REFERER_SENT and REFERER_SENT_FOR_V2 are independent keys; setting one leaves the other
     * false until it is set too.
     */
    public static boolean isRefererSent(Context context) {
    	SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
    	return pref.getBoolean("REFERER_SENT", false);
    }
    
    public static void setRefererSentForV2(Context context, boolean set) {
    	SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	
    	edit.putBoolean("REFERER_SENT_FOR_V2", set);
    	edit.commit();
    }
    
    public static boolean isRefererSentForV2(Context context) {
    	SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
    	return pref.getBoolean("REFERER_SENT_FOR_V2", false);
    }

    /**
     * The running state is kept in the preferences file rather than in memory, so it stays true
     * across process restarts unless it is reset to false.
     */
    public static void setAdVideoPlayActivityRunning(Context context, boolean running) {
        SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        edit.putBoolean("AD_VIDEO_PLAY_ACTIVITY_RUNNING", running);
        edit.commit();
    }

    public static boolean isAdVideoPlayActivityRunning(Context context) {
        SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
        return pref.getBoolean("AD_VIDEO_PLAY_ACTIVITY_RUNNING", false);
    }

    /**
     * AdpocketApp reads this at start-up and passes it straight back into setTestVersion, so the
     * stored flag decides which server set every new process uses.
     */
    public static boolean isTestVersion(Context context) {
    	SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
    	return pref.getBoolean("TEST_VERSION", false);
    }
    
    // stores the flag and switches the server addresses between test and live servers
    public static void setTestVersion(Context context, boolean value) {
    	// The flag is committed before the addresses change, so the next start re-applies the same
    	// choice through isTestVersion.
    	SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	edit.putBoolean("TEST_VERSION", value);
    	edit.commit();
    	
		// The four AppPreferences fields are static and live only in process memory. Both branches
		// assign all four, so no field keeps a value from the other set.
		if (value == true) {
			AppPreferences.impUrl = "http://test-server.example:20202/slideimp";
			AppPreferences.actUrl = "http://test-server.example:30303/slideact";
			AppPreferences.secureApiUrl = "http://test-server.example:40404";
			AppPreferences.apiBaseUrl = "http://test-server.example:40404";
		} else {
			AppPreferences.impUrl = "http://imp-server.example:20202/slideimp";
			AppPreferences.actUrl = "http://act-server.example:30303/slideact";
			AppPreferences.secureApiUrl = "https://api-server.example:40443";
			AppPreferences.apiBaseUrl = "http://api-server.example:40404";
		}
    }

	/**
	 * Each NOTI_DELAY_* getter returns 0 until setNotiDelays has stored a config.
	 */
	public static int getNotiDelayContent(Context context) {
		SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
		return pref.getInt("NOTI_DELAY_CONTENT", 0);
	}

	public static int getNotiDelayCpc(Context context) {
		SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
		return pref.getInt("NOTI_DELAY_CPC", 0);
	}

	public static int getNotiDelayCpm(Context context) {
		SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
		return pref.getInt("NOTI_DELAY_CPM", 0);
	}

	public static int getNotiDelayCpi(Context context) {
		SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
		return pref.getInt("NOTI_DELAY_CPI", 0);
	}

	public static int getNotiDelayCpe(Context context) {
		SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
		return pref.getInt("NOTI_DELAY_CPE", 0);
	}

	public static int getNotiDelayCpv(Context context) {
		SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
		return pref.getInt("NOTI_DELAY_CPV", 0);
	}

	public static int getNotiDelayCpy(Context context) {
		SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
		return pref.getInt("NOTI_DELAY_CPY", 0);
	}

	public static int getNotiDelayCpa(Context context) {
		SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
		return pref.getInt("NOTI_DELAY_CPA", 0);
	}

	/**
	 * All eight delays go into one editor and one commit, so the file never holds a mix of old and
	 * new delays. A null info throws NullPointerException before anything is written.
	 */
	public static void setNotiDelays(Context context, AdConfigInfo info) {
		SharedPreferences pref = context.getSharedPreferences(AppPreferences.prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("NOTI_DELAY_CONTENT", info.getNotiDelayContent());
		edit.putInt("NOTI_DELAY_CPC", info.getNotiDelayCpc());
		edit.putInt("NOTI_DELAY_CPM", info.getNotiDelayCpm());
		edit.putInt("NOTI_DELAY_CPI", info.getNotiDelayCpi());
		edit.putInt("NOTI_DELAY_CPE", info.getNotiDelayCpe());
		edit.putInt("NOTI_DELAY_CPV", info.getNotiDelayCpv());
		edit.putInt("NOTI_DELAY_CPY", info.getNotiDelayCpy());
		edit.putInt("NOTI_DELAY_CPA", info.getNotiDelayCpa());
		edit.commit();
	}
}

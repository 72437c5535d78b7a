/*
 * Singleton cache of the server settings. loadAll must run with a Context before the in-memory
 * ServerInfo reflects the file. Each save method passes its value through save, which commits it
 * and returns the stored string for the matching setter. Until loadAll runs, getServerInfo returns
 * "" for everything, even if the file holds data.
 */
package net.dalnebex.havanacore.server;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the server's settings in their own preferences file and in memory. loadAll reads the file
 * into memory; each save writes both.
 */
public class ServerPrefs {
    /**
     * Name of this preferences file. UserPrefs uses a different one, so clear here leaves the
     * account data untouched.
     */
    private static final String PREFS_NAME = "CASHUP_GLOBAL_SERVER";

    /**
     * volatile lets double-checked locking publish a fully constructed instance to other threads.
     */
    private static volatile ServerPrefs instance;

    private ServerInfo info = new ServerInfo();

    private ServerPrefs() {}

    public static ServerPrefs getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check,
        // under the lock, stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (ServerPrefs.class) {
                if (instance == null) {
                    instance = new ServerPrefs();
                }
            }
        }
        return instance;
    }

    /**
     * Overwrites every in-memory value with the stored one, or "" for a key never saved. The
     * agreement and privacy texts are not read back here.
     */
    public void loadAll(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        info.setUserInfoOnOff(prefs.getString("ON_OFF", ""));
        info.setUserInfoPoint(prefs.getString("POINT", ""));
        info.setSkipButtonUse(prefs.getString("SKIP_BUTTON_USE", ""));
        info.setSignupPoint(prefs.getString("SIGNUP_POINT", ""));
        info.setMgmPoint(prefs.getString("MGM_POINT", ""));
    }

    /**
     * Clears every stored key and the in-memory values.
     */
    public void clear(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        // commit writes before it returns, so the file is already empty when the in-memory object
        // is replaced.
        editor.commit();

        info = new ServerInfo();
    }

    public ServerInfo getServerInfo() {
        return info;
    }

    public void saveOnOff(Context context, String onOff) {
        // save returns the normalized value, so memory holds "" rather than null when onOff is
        // null, which is what loadAll would read back.
        info.setUserInfoOnOff(save(context, "ON_OFF", onOff));
    }

    public void savePoint(Context context, String point) {
        info.setUserInfoPoint(save(context, "POINT", point));
    }

    public void saveSkipButtonUse(Context context, String skipButtonUse) {
        info.setSkipButtonUse(save(context, "SKIP_BUTTON_USE", skipButtonUse));
    }

    public void saveSignupPoint(Context context, String signupPoint) {
        info.setSignupPoint(save(context, "SIGNUP_POINT", signupPoint));
    }

    public void saveMgmPoint(Context context, String mgmPoint) {
        info.setMgmPoint(save(context, "MGM_POINT", mgmPoint));
    }

    public void saveAgreementContent(Context context, String content) {
        // Stored in the file only: ServerInfo has no field for it and loadAll never reads it, so
        // it is never cached in memory. The same holds for the privacy text below.
        save(context, "AGREEMENT_CONTENT", content);
    }

    public void savePrivacyContent(Context context, String content) {
        save(context, "PRIVACY_CONTENT", content);
    }

    /**
     * A null value is stored as "".
     */
    private String save(Context context, String key, String value) {
        String stored = (value == null ? "" : value);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, stored);
        editor.commit();
        return stored;
    }
}

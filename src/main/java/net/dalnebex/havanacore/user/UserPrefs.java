/*
 * Singleton store for the signed-in account. loadAll must run with a Context before the in-memory
 * UserInfo reflects the file, and each save commits its key before it sets the matching field. The
 * user code, status, referrer path and recommender code live only in the file; UserInfo has no
 * field for them and this class has no getter.
 */
package net.dalnebex.havanacore.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in account in its own preferences file and, for the values UserInfo shows, in
 * memory. loadAll reads the file into memory; each save writes both.
 */
public class UserPrefs {
    private static final String PREFS_NAME = "CASHUP_GLOBAL_USER";

    /**
     * volatile lets double-checked locking publish a fully constructed instance to other threads.
     */
    private static volatile UserPrefs instance;

    private UserInfo info = new UserInfo();

    private UserPrefs() {}

    public static UserPrefs getInstance() {
        // Same double-checked pattern as ServerPrefs: the second check under the lock stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (UserPrefs.class) {
                if (instance == null) {
                    instance = new UserPrefs();
                }
            }
        }
        return instance;
    }

    /**
     * Missing keys read as "" and the tutorial flag as false, so after clear, or on a first run,
     * memory holds those defaults.
     */
    public void loadAll(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        info.setEmail(prefs.getString("EMAIL", ""));
        info.setPassword(prefs.getString("PASSWORD", ""));
        info.setName(prefs.getString("NAME", ""));
        info.setJoinPath(prefs.getString("JOIN_PATH", ""));
        info.setNonce(prefs.getString("NONCE", ""));
        info.setShowTutorial(prefs.getBoolean("SHOW_TUTORIAL", false));
    }

    /**
     * Clears every stored key and the in-memory values.
     */
    public void clear(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        // A new UserInfo replaces the old one, so a reference taken earlier from getUserInfo keeps
        // the values from before clear.
        info = new UserInfo();
    }

    /**
     * Forgets the account (user code, id, password, name, join path, status). The nonce, the
     * install referrer and the tutorial flag stay.
     */
    public void clearUserInfo(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // The recommender code is not in this list either, so it stays as well.
        editor.remove("USER_CD").remove("EMAIL").remove("PASSWORD").remove("NAME").remove("JOIN_PATH").remove("STATUS");
        editor.commit();

        // Resets the same fields in place rather than replacing the object. The nonce and the
        // tutorial flag therefore stay in memory as well as in the file, and references taken from
        // getUserInfo see the change.
        info.setEmail("");
        info.setPassword("");
        info.setName("");
        info.setJoinPath("");
    }

    public UserInfo getUserInfo() {
        return info;
    }

    public void saveUserCd(Context context, String userCd) {
        // Written to the file only; no UserInfo field holds it, and clearUserInfo removes it.
        save(context, "USER_CD", userCd);
    }

    public void saveEmail(Context context, String email) {
        info.setEmail(save(context, "EMAIL", email));
    }

    public void savePassword(Context context, String password) {
        info.setPassword(save(context, "PASSWORD", password));
    }

    public void saveName(Context context, String name) {
        info.setName(save(context, "NAME", name));
    }

    public void saveJoinPath(Context context, String joinPath) {
        info.setJoinPath(save(context, "JOIN_PATH", joinPath));
    }

    public void saveStatus(Context context, String status) {
        save(context, "STATUS", status);
    }

    public void saveNonce(Context context, String nonce) {
        info.setNonce(save(context, "NONCE", nonce));
    }

    public void saveReferrerPath(Context context, String referrerPath) {
        // clearUserInfo keeps this key; only clear removes it.
        save(context, "REFERRER_PATH", referrerPath);
    }

    public void saveRecommenderCd(Context context, String recommenderCd) {
        save(context, "RECOMMENDER_CD", recommenderCd);
    }

    public void saveShowTutorial(Context context, boolean showTutorial) {
        // Uses putBoolean directly because save handles strings only. Like save, it commits before
        // it updates memory.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean("SHOW_TUTORIAL", showTutorial);
        editor.commit();
        info.setShowTutorial(showTutorial);
    }

    /**
     * A null value is stored as "".
     */
    private String save(Context context, String key, String value) {
        // A null value becomes "" both in the file and in the value returned, so no field holds
        // null after a save.
        String stored = (value == null ? "" : value);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, stored);
        editor.commit();
        return stored;
    }
}

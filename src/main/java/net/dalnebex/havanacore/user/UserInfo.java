/*
 * Plain holder of the account values that UserPrefs keeps in memory. Anyone reads them through the
 * public getters, while the package-private setters leave changes to UserPrefs, which writes the
 * file first.
 */
package net.dalnebex.havanacore.user;

/**
 * The signed-in account as UserPrefs holds it. Unset values read as "".
 */
public class UserInfo {
    /**
     * The login id, which is the account's email.
     */
    private String email = "";
    /**
     * SHA-256 hex of the password.
     */
    private String password = "";
    private String name = "";
    /**
     * "email", "google+" or "facebook".
     */
    private String joinPath = "";
    /**
     * Base64 nonce of the last /v2/auth2/nonce answer.
     */
    private String nonce = "";
    /**
     * Stays false until a save or a loadAll sets it; loadAll reads a missing key as false.
     */
    private boolean showTutorial;

    public String getEmail() {
        return email;
    }

    /**
     * Package-private, so only UserPrefs in this package sets the fields, keeping them equal to
     * what it committed.
     */
    void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public String getJoinPath() {
        return joinPath;
    }

    void setJoinPath(String joinPath) {
        this.joinPath = joinPath;
    }

    public String getNonce() {
        return nonce;
    }

    void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public boolean isShowTutorial() {
        return showTutorial;
    }

    void setShowTutorial(boolean showTutorial) {
        this.showTutorial = showTutorial;
    }
}

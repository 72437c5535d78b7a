/*
 * Plain holder of five server settings as text, which anyone can read through the public getters.
 * After ServerPrefs.clear, fetch it again with getServerInfo, because clear swaps in a new object
 * and leaves this one with its old values.
 */
package net.dalnebex.havanacore.server;

/**
 * Settings the server sent at signup, as ServerPrefs holds them. Unset values read as "".
 */
public class ServerInfo {
    private String userInfoOnOff = "";
    private String userInfoPoint = "";
    private String skipButtonUse = "";
    private String signupPoint = "";
    private String mgmPoint = "";

    public String getUserInfoOnOff() {
        return userInfoOnOff;
    }

    /**
     * The setters are package-private, so only ServerPrefs changes these values, and it does so
     * right after writing the same value to its file.
     */
    void setUserInfoOnOff(String userInfoOnOff) {
        this.userInfoOnOff = userInfoOnOff;
    }

    public String getUserInfoPoint() {
        return userInfoPoint;
    }

    void setUserInfoPoint(String userInfoPoint) {
        this.userInfoPoint = userInfoPoint;
    }

    /**
     * "1" when the user info screens may be skipped.
     */
    public String getSkipButtonUse() {
        return skipButtonUse;
    }

    void setSkipButtonUse(String skipButtonUse) {
        this.skipButtonUse = skipButtonUse;
    }

    public String getSignupPoint() {
        return signupPoint;
    }

    void setSignupPoint(String signupPoint) {
        this.signupPoint = signupPoint;
    }

    public String getMgmPoint() {
        return mgmPoint;
    }

    void setMgmPoint(String mgmPoint) {
        this.mgmPoint = mgmPoint;
    }
}

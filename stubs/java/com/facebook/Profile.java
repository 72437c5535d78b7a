// Stand-in for the Facebook SDK's Profile (its login and share need Facebook's signed apps and servers): the
// profile of the account logged in through the LoginManager stand-in.
package com.facebook;

public final class Profile {
    private static Profile currentProfile;

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    /**
     * Kept only in a static field; the SDK also caches the profile in shared preferences.
     */
    public static synchronized void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }
}

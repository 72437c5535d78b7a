/*
 * Null is rejected before matching, and matches() needs the whole string to fit the platform
 * pattern.
 */
package net.dalnebex.havana.ui.login;

import android.util.Patterns;

/**
 * Checks the form of an email address typed on the sign-up screens.
 */
public class EmailValidator {

    public static boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}

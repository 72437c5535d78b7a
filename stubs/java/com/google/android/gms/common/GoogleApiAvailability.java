// Stand-in for Play services' GoogleApiAvailability (play-services-base cannot run here). The stand-in
// services count as installed; the setting ADPOCKET_STUB_PLAY_SERVICES (system property or environment)
// may name another ConnectionResult code to play a device without them.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        String value = System.getProperty("ADPOCKET_STUB_PLAY_SERVICES", System.getenv("ADPOCKET_STUB_PLAY_SERVICES"));
        // Unlike the real call, the installed Play services are never checked; a setting that is
        // not a number makes Integer.parseInt throw NumberFormatException.
        return value == null || value.isEmpty() ? ConnectionResult.SUCCESS : Integer.parseInt(value.trim());
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    /** A dialog that sends the user to the store page of Play services, reporting back with requestCode. */
    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode) {
        if (!isUserResolvableError(errorCode)) {
            return null;
        }
        String message = errorCode == ConnectionResult.SERVICE_DISABLED ? "Enable Google Play services to run this app."
                : errorCode == ConnectionResult.SERVICE_MISSING ? "Get Google Play services to run this app."
                : "Update Google Play services to run this app.";
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Get", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.gms")), requestCode);
                    }
                })
                .create();
    }
}

/*
 * Stand-in for Google Play services, which no registry here serves: the availability check. Its
 * error dialog plainly says that Google Play services are missing.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Shows the error dialog for errorCode; returns false for a code it has no dialog for. */
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        if (errorCode != ConnectionResult.SERVICE_MISSING) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available on this device.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }
}

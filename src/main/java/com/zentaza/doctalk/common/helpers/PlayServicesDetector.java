package com.zentaza.doctalk.common.helpers;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Checks Google Play services status on devices.
 */
public enum PlayServicesDetector {
    INSTANCE;

    private static final String TAG = PlayServicesDetector.class.getName();

    /**
     * Show dialog prompting users to install play services or enable it in settings.
     *
     * @param activity Activity context
     * @return True if play services available. Otherwise false.
     */
    public boolean checkStatus(final Activity activity) {
        // Any status other than SUCCESS returns false, whether or not a dialog could be shown.
        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                // Request code 1 is passed to the dialog. getErrorDialog can return null, so
                // showing it is guarded.
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, activity, 1);
                if (dialog != null) {
                    dialog.show();
                }
            }
            return false;
        }
        return true;
    }
}

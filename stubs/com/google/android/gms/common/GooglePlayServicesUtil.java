// Stand-in for GooglePlayServicesUtil of play-services-base (com.google.android.gms.common), standing for
// the device's Play services: it checks, as a device would answer, whether the Play services package is
// installed (SUCCESS or SERVICE_MISSING, the ConnectionResult codes of the served play-services-basement),
// leaves "can the user fix it" to basement, and offers a plain dialog that leads to its store page.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            // Only checks that the package is installed; the real library also checks its version,
            // enabled state and signature, and answers with other codes.
            context.getPackageManager().getPackageInfo(GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return GooglePlayServicesUtilLight.isUserRecoverableError(errorCode);
    }

    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
        final Intent recovery = GooglePlayServicesUtilLight.getGooglePlayServicesAvailabilityRecoveryIntent(errorCode);
        // Same title and missing-services text for every code, where the real library words the
        // dialog by error.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.stub_play_services_title)
                .setMessage(R.string.stub_play_services_missing_text);
        if (recovery != null) {
            builder.setPositiveButton(R.string.stub_play_services_install_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivityForResult(recovery, requestCode);
                }
            });
        }
        return builder.create();
    }
}

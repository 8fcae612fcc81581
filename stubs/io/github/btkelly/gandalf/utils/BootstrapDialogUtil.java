// Stand-in for Gandalf's BootstrapDialogUtil (io.github.btkelly.gandalf.utils): the dialogs for an update
// check's answers. A required update can't be dismissed: its button opens the app's store page and the
// dialog stays. An optional update offers the store page or "Later", an alert "OK"; both then go on
// through BootstrapDialogListener.continueLoading().
package io.github.btkelly.gandalf.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.github.btkelly.gandalf.Gandalf;
import io.github.btkelly.gandalf.R;
import io.github.btkelly.gandalf.models.Alert;
import io.github.btkelly.gandalf.models.OptionalUpdate;
import io.github.btkelly.gandalf.models.RequiredUpdate;

public final class BootstrapDialogUtil {

    public interface BootstrapDialogListener {
        void continueLoading();
    }

    private BootstrapDialogUtil() {
    }

    public static void showRequiredUpdateDialog(final Activity activity, final Gandalf gandalf,
                                                RequiredUpdate requiredUpdate) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.gandalf_update_required_title)
                .setMessage(requiredUpdate.getMessage())
                .setCancelable(false)
                .setPositiveButton(R.string.gandalf_update_button, null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage(activity, gandalf);
            }
        });
    }

    public static void showOptionalUpdateDialog(final Activity activity, final Gandalf gandalf,
                                                OptionalUpdate optionalUpdate,
                                                final BootstrapDialogListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.gandalf_update_available_title)
                .setMessage(optionalUpdate.getMessage())
                .setPositiveButton(R.string.gandalf_update_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStorePage(activity, gandalf);
                        listener.continueLoading();
                    }
                })
                .setNegativeButton(R.string.gandalf_later_button, continueLoading(listener))
                .setOnCancelListener(continueLoading(listener))
                .show();
    }

    public static void showAlertDialog(Activity activity, Gandalf gandalf, Alert alert,
                                       BootstrapDialogListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.gandalf_alert_title)
                .setMessage(alert.getMessage())
                .setPositiveButton(android.R.string.ok, continueLoading(listener))
                .setOnCancelListener(continueLoading(listener))
                .show();
    }

    private static void openStorePage(Activity activity, Gandalf gandalf) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + gandalf.getPackageName())));
    }

    private static ContinueLoading continueLoading(BootstrapDialogListener listener) {
        return new ContinueLoading(listener);
    }

    private static final class ContinueLoading
            implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        private final BootstrapDialogListener listener;

        ContinueLoading(BootstrapDialogListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            listener.continueLoading();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            listener.continueLoading();
        }
    }
}

/*
 * Closes the dialog it is attached to when any of its buttons is pressed; the which argument is
 * not consulted.
 */
package app.velnera.listeners;

import android.content.DialogInterface;

import landatia.velnera_tracker_scanner.activities.SingleDrawActivity;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener(SingleDrawActivity.DrawLoader.ResultCallback callback) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

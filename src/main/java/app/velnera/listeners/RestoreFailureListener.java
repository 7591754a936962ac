/*
 * Shows the message of a failed restore as a toast on the saved-bonds screen; when no backup
 * exists, that is the text thrown by BackupDownloadTask.
 */
package app.velnera.listeners;

import com.google.android.gms.tasks.OnFailureListener;

import landatia.velnera_tracker_scanner.activities.SavedBondsActivity;

public class RestoreFailureListener implements OnFailureListener {
    public RestoreFailureListener(DriveSignInListener listener) {
    }

    @Override
    public void onFailure(Exception exception) {
        ((SavedBondsActivity) SavedBondsActivity.DriveSignInState.context).showToast(exception.getMessage());
    }
}

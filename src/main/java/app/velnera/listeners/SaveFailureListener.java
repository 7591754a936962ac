/*
 * Shows the message of a failed Drive upload as a toast on the saved-bonds screen, such as the
 * error BackupUploadTask throws when Drive returns no file.
 */
package app.velnera.listeners;

import com.google.android.gms.tasks.OnFailureListener;

import landatia.velnera_tracker_scanner.activities.SavedBondsActivity;

public class SaveFailureListener implements OnFailureListener {
    public SaveFailureListener(DriveSignInListener listener) {
    }

    @Override
    public void onFailure(Exception exception) {
        ((SavedBondsActivity) SavedBondsActivity.DriveSignInState.context).showToast(exception.getMessage());
    }
}

/*
 * Confirms a finished Drive upload with a toast on the saved-bonds screen, reached through the
 * shared DriveSignInState.context after BackupUploadTask returns.
 */
package app.velnera.listeners;

import com.google.android.gms.tasks.OnSuccessListener;

import landatia.velnera_tracker_scanner.activities.SavedBondsActivity;

public class SaveSuccessListener implements OnSuccessListener<Void> {
    public SaveSuccessListener(DriveSignInListener listener) {
    }

    @Override
    public void onSuccess(Void aVoid) {
        ((SavedBondsActivity) SavedBondsActivity.DriveSignInState.context).showToast("Bonds are saved on your online Drive as a Backup, so you can access them on reinstall of this app");
    }
}

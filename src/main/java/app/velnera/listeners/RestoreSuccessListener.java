/*
 * Takes the bond numbers read by BackupDownloadTask and rejects a null or empty result with an
 * error toast. It pads arrays shorter than 8 entries and passes the result to UpdateBondsTask.
 */
package app.velnera.listeners;

import com.google.android.gms.tasks.OnSuccessListener;

import app.bonds.data.UpdateBondsTask;
import landatia.velnera_tracker_scanner.activities.SavedBondsActivity;

public class RestoreSuccessListener implements OnSuccessListener<String[]> {
    public RestoreSuccessListener(DriveSignInListener listener) {
    }

    @Override
    public void onSuccess(String[] data) {
        String[] strArr = data;
        // A null here comes from BackupDownloadTask's ClassNotFoundException path.
        if (strArr == null || strArr.length == 0) {
            ((SavedBondsActivity) SavedBondsActivity.DriveSignInState.context).showToast("Error occurred, please try again!");
            return;
        }
        ((SavedBondsActivity) SavedBondsActivity.DriveSignInState.context).showToast("Successfully found your prize bonds Data!");
        // pad shorter data to 8 entries with empty strings
        if (data.length < 8) {
            // For 3 restored entries d0 to d2, the new array is {d0, d1, d2, "", "", "", "", ""};
            // arrays of 8 or more entries are passed on unchanged.
            strArr = new String[8];
            for (int i = 0; i < strArr.length; i++) {
                String str;
                if (i < data.length) {
                    str = data[i];
                } else {
                    str = "";
                }
                strArr[i] = str;
            }
        }
        new UpdateBondsTask(SavedBondsActivity.DriveSignInState.context, strArr, 1, -1).execute();
    }
}

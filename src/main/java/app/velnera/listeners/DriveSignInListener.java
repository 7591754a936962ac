/*
 * Runs after a Google sign-in succeeds and starts the Drive backup or restore. It builds a Drive
 * client with the account's credential and stores it in the shared
 * SavedBondsActivity.DriveSignInState.driveService. It then runs BackupUploadTask or
 * BackupDownloadTask on the shared executor, each with its own success and failure listeners. The
 * client must be stored before either task starts, because both tasks read it from that shared
 * state.
 */
package app.velnera.listeners;

import android.os.Build;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.apache.v2.ApacheHttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.util.Collections;

import app.util.NetworkUtils;

import landatia.velnera.velnera_tracker_scanner.R;
import landatia.velnera_tracker_scanner.activities.SavedBondsActivity;

public final class DriveSignInListener implements OnSuccessListener {
    @Override
    public void onSuccess(Object result) {
        GoogleSignInAccount googleAccount = (GoogleSignInAccount) result;
        // A null account starts no task and shows no message.
        if (googleAccount != null) {
            // The credential is limited to the Drive app data scope, the per-app folder that both
            // tasks use.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(SavedBondsActivity.DriveSignInState.context, Collections.singleton("https://www.googleapis.com/auth/drive.appdata"));
            credential.setSelectedAccount(googleAccount.getAccount());
            // NetHttpTransport is used from GINGERBREAD on, and Apache's client below it. When the
            // system property named by NetworkUtils.SERVER_PROPERTY is set, its value plus "/"
            // replaces the default Drive root URL.
            SavedBondsActivity.DriveSignInState.driveService = new Drive.Builder(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    ? new NetHttpTransport() : new ApacheHttpTransport(ApacheHttpTransport.newDefaultHttpClient()),
                    new GsonFactory(), credential)
                    .setRootUrl(System.getProperty(NetworkUtils.SERVER_PROPERTY) == null ? Drive.DEFAULT_ROOT_URL : System.getProperty(NetworkUtils.SERVER_PROPERTY) + "/")
                    .setApplicationName(SavedBondsActivity.DriveSignInState.context.getResources().getString(R.string.app_name)).build();
            Task task;
            OnFailureListener failureListener;
            // Any request code other than the upload code leads to a restore.
            if (SavedBondsActivity.DriveSignInState.requestCode == SavedBondsActivity.REQUEST_CODE_UPLOAD_DRIVE) {
                task = Tasks.call(SavedBondsActivity.DriveSignInState.executor, new BackupUploadTask()).addOnSuccessListener(new SaveSuccessListener(this));
                failureListener = new SaveFailureListener(this);
            } else {
                task = Tasks.call(SavedBondsActivity.DriveSignInState.executor, new BackupDownloadTask()).addOnSuccessListener(new RestoreSuccessListener(this));
                failureListener = new RestoreFailureListener(this);
            }
            task.addOnFailureListener(failureListener);
        }

    }
}

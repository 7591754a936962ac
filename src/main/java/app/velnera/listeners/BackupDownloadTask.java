/*
 * Restores backed-up bond numbers from the app's Drive data folder, using the Drive client kept in
 * SavedBondsActivity.DriveSignInState. It lists files named bonds_data.ser and downloads the first
 * one into memory. It first tries to read the bytes as a serialized String array, then falls back
 * to newline-split text, which is the format BackupUploadTask writes. RestoreSuccessListener
 * receives the returned array; RestoreFailureListener shows the message of the IOException thrown
 * when no backup exists.
 */
package app.velnera.listeners;

import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.concurrent.Callable;

import landatia.velnera_tracker_scanner.activities.SavedBondsActivity;

public final class BackupDownloadTask implements Callable<String[]> {

    @Override
    public String[] call() throws IOException {
        // driveService must already be built by DriveSignInListener before this runs; the query
        // asks only for file ids, up to 10 per page.
        FileList result = SavedBondsActivity.DriveSignInState.driveService.files().list().setQ("name='bonds_data.ser'").setFields("files(id)").setSpaces("appDataFolder").setPageSize(10).execute();
        if (result != null && result.getFiles() != null && !result.getFiles().isEmpty()) {
            String[] restoredData;
            File driveFile;
            // Only the first listed match is read, even if other files share the name.
            driveFile = result.getFiles().get(0);
            ByteArrayOutputStream byteArrayOutputStream;
            byteArrayOutputStream = new ByteArrayOutputStream();
            SavedBondsActivity.DriveSignInState.driveService.files().get(driveFile.getId()).executeMediaAndDownloadTo(byteArrayOutputStream);

            ObjectInputStream obj;
            ByteArrayInputStream byteArrayInputStream;
            byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());

            // data that is not a serialized array is read as newline-separated text
            try {
                // resolveClass admits just String[] and String; any other class name raises
                // InvalidClassException, which is an IOException and so lands in the text fallback
                // below.
                obj = new ObjectInputStream(byteArrayInputStream) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        String name = desc.getName();
                        if (!String[].class.getName().equals(name) && !String.class.getName().equals(name)) {
                            throw new InvalidClassException(name, "Unexpected class in backup data");
                        }
                        return super.resolveClass(desc);
                    }
                };
                restoredData = (String[]) obj.readObject();
            } catch (IOException exception) {
                String byteArrOutputStr = byteArrayOutputStream.toString();
                restoredData = byteArrOutputStr.split("\\n");
            } catch (ClassNotFoundException exception) {
                exception.printStackTrace();
                restoredData = null;
            }

            return restoredData;
        } else {
            throw new IOException("Sorry, No Backup Found on your online Drive, it seems you didn't save any bonds data to your drive even at once");
        }
    }
}

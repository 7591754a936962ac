/*
 * Backs up the saved bond numbers to Drive. It reads the numbers column of saved_bonds_table and
 * joins the values into one newline-separated text. It then uploads that text as bonds_data.ser in
 * the app data folder, through the shared DriveSignInState.driveService. The null return reaches
 * SaveSuccessListener; a thrown IOException reaches SaveFailureListener.
 */
package app.velnera.listeners;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.util.StringUtils;

import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;

import app.bonds.data.BondDbHelper;
import landatia.velnera_tracker_scanner.activities.SavedBondsActivity;

public final class BackupUploadTask implements Callable {
    @Override
    public Object call() throws IOException {
        File file = (new File()).setParents(Collections.singletonList("appDataFolder")).setMimeType("text/plain").setName("bonds_data.ser");
        Context context = SavedBondsActivity.DriveSignInState.context;
        SQLiteDatabase database = (new BondDbHelper(context)).getReadableDatabase();
        Cursor cursor = database.query("saved_bonds_table", new String[]{"numbers"}, null, null, null, null, null);
        // Has room for 8 rows; cursor row i is stored in slot i.
        String[] numbers = new String[8];
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex("numbers");

            for (int index = 0; cursor.moveToNext(); ++index) {
                numbers[index] = cursor.getString(columnIndex);
            }

            cursor.close();
        }
        database.close();

        String backupStr = "";

        // Each value is followed by a newline, so values a to h give "a\nb\n...\nh\n" before the
        // last character is cut below.
        for (int i = 0; i < numbers.length; ++i) {
            String number = numbers[i];
            backupStr = backupStr + number + '\n';
        }

        // Drops the trailing newline; the string is never empty here, because the loop always runs
        // over 8 slots.
        backupStr = backupStr.substring(0, backupStr.length() - 1);

        byte[] bytes = StringUtils.getBytesUtf8(backupStr);
        ByteArrayContent mediaContent = new ByteArrayContent("text/plain", bytes, 0, bytes.length);

        File savedFile = SavedBondsActivity.DriveSignInState.driveService.files().create(file, mediaContent).execute();
        if (savedFile == null) {
            throw new IOException("Sorry, Failed to save on your online Drive as a Backup");
        }

        return null;
    }
}

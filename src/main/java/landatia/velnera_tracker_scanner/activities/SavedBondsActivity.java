/*
 * Shows saved bond numbers grouped by denomination in an expandable list, and moves them to and
 * from text files and a cloud drive. onCreate builds the adapter over an empty header list and
 * map, then LoadBondsTask reads the stored rows in the background and fills both on the main
 * thread. The options menu starts a Google sign-in whose result comes back through
 * onActivityResult, which puts it in the static DriveSignInState and attaches DriveSignInListener.
 * Results for request codes 5656 and 5757 also arrive there and run ImportExportTask, which turns
 * a chosen file into one-number ranges for UpdateBondsTask, or writes one group out with a summary
 * header.
 */
package landatia.velnera_tracker_scanner.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import app.util.NetworkUtils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.services.drive.Drive;

import app.bonds.data.BondDbHelper;
import app.bonds.data.UpdateBondsTask;
import app.velnera.listeners.DriveSignInListener;
import app.ui.adapters.GroupedBondsAdapter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import landatia.velnera.velnera_tracker_scanner.R;

public class SavedBondsActivity extends AppCompatActivity {

    /**
     * Request codes for the sign-in screen; onActivityResult uses them to tell an upload from a
     * download and stores the code in DriveSignInState.
     */
    public static final int REQUEST_CODE_UPLOAD_DRIVE = 0;
    public static final int REQUEST_CODE_DOWNLOAD_DRIVE = 1;

    public ExpandableListView expListView;
    public GroupedBondsAdapter adapter;
    /**
     * Group headers, index i for the i-th denomination; each header string, total included, is
     * also the key into hashMapChildBonds.
     */
    public List<String> listHeadersDenom;
    public HashMap<String, List<String>> hashMapChildBonds;
    /**
     * Denomination digits, such as "100", used by the next import or export; onActivityResult
     * refuses file results while it is null.
     */
    public String selectedImpExpDenom;

    /**
     * Reads the saved_bonds_table rows in the background and turns them into one sorted list of
     * display strings per denomination; the main-thread step then rebuilds the headers and
     * refreshes the adapter.
     */
    public class LoadBondsTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog;
        /**
         * One list per denomination, its index matching both the table's row order and the order
         * of the denominations_strings resource.
         */
        public List<String>[] bondsByDenomination = new ArrayList[8];

        @Override
        public Void doInBackground(Void... params) {
            BondDbHelper mDbHelper = new BondDbHelper(SavedBondsActivity.this);
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            // Rows are read in query order with no ordering clause, and row i is taken to be
            // denomination i; the arrays hold eight rows.
            Cursor c = db.query("saved_bonds_table",
                    new String[]{"numbers"}, null, null, null, null, null);
            String[] numbersColumnSearchedBonds = new String[8];
            if (c != null) {
                int columnNumIndex = c.getColumnIndex("numbers");
                int idx = 0;
                while (c.moveToNext()) {
                    numbersColumnSearchedBonds[idx++] = c.getString(columnNumIndex);
                }
                c.close();
            }
            // A second pass over the same rows reads matched_nums, so index i in both arrays
            // refers to the same denomination row.
            c = db.query("saved_bonds_table",
                    new String[]{"matched_nums"}, null, null, null, null, null);
            String[] numbersColumnMatchedBonds = new String[8];
            if (c != null) {
                int columnNumsIndex = c.getColumnIndex("matched_nums");
                int idx = 0;
                while (c.moveToNext()) {
                    numbersColumnMatchedBonds[idx++] = c.getString(columnNumsIndex);
                }
                c.close();
            }
            // The database is closed before parsing; everything after works on the strings already
            // read.
            mDbHelper.close();

            for (int i = 0; i < bondsByDenomination.length; ++i) {
                bondsByDenomination[i] = new ArrayList<>();
                List<String> listChildBond = bondsByDenomination[i];
                String numsString = numbersColumnSearchedBonds[i];
                String matchedNumsString = numbersColumnMatchedBonds[i];
                // An empty numbers cell leaves that denomination's list empty.
                if (!numsString.equals("")) {
                    String[] allNumsStringUnit = numsString.split("\\|");// Numbers|DateSearched, split above for each number and DateSearched
                    for (int j = 0; j < allNumsStringUnit.length; ++j) {
                        String numAndDate[] = allNumsStringUnit[j].split(",");
                        // If matchedNumString contains bond of same index then add lastMatchedDate for user to know when did I last matched
                        String s = numAndDate[0]; // Actual bond number
                        // If matched
                        if (matchedNumsString.contains(numAndDate[0])) {
                            // The date is read from seven characters past where the number starts
                            // up to the next '|', and only the first occurrence is used: for
                            // "123456,X|" the result is "X".
                            int index = matchedNumsString.indexOf(numAndDate[0]);
                            String sub = matchedNumsString.substring(index + 7);
                            int indx = sub.indexOf('|');
                            sub = sub.substring(0, indx);
                            s += "\nLast Matched: " + sub;// if matched add lastMatched date
                        }
                        listChildBond.add(s);
                    }
                }
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be dismissed by an outside touch and stays until onPostExecute.
            progressDialog = new ProgressDialog(SavedBondsActivity.this);
            progressDialog.setMessage("Retrieving All Bonds Details");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, so the adapter's list and map change only here; header i is
            // the i-th resource string plus the size of list i, as in "<name>\nTotal: 3".
            String[] listHeaders = getResources().getStringArray(R.array.denominations_strings);
            for (int i = 0; i < listHeaders.length; ++i) {
                listHeadersDenom.add(listHeaders[i] + "\nTotal: " + bondsByDenomination[i].size());
                // Strings sort character by character, so numbers of equal length come out in
                // numeric order.
                Collections.sort(bondsByDenomination[i]);
                // The key holds the total too, so code that looks a group up, as export does,
                // matches on part of the header.
                hashMapChildBonds.put(listHeadersDenom.get(i), bondsByDenomination[i]);
            }
            adapter.notifyDataSetChanged();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The fields are filled before the listener is attached, so they are in place when
        // DriveSignInListener runs; driveService is cleared so no service from an earlier sign-in
        // is kept.
        if (requestCode == REQUEST_CODE_UPLOAD_DRIVE || requestCode == REQUEST_CODE_DOWNLOAD_DRIVE) {
            if (resultCode == RESULT_OK && data != null) {
                DriveSignInState.driveService = null;
                DriveSignInState.context = this;
                DriveSignInState.requestCode = requestCode;
                DriveSignInState.signInIntent = data;
                GoogleSignIn.getSignedInAccountFromIntent(DriveSignInState.signInIntent)
                        .addOnSuccessListener(new DriveSignInListener());
            } else {
                showToast("Please sign-in to google account properly");
            }
        }

        // 5656 imports from a file, 5757 exports to a file
        if (requestCode == 5656 || requestCode == 5757) {
            // A cancelled pick, missing intent data or no chosen denomination all end in the error
            // toast.
            if (resultCode == RESULT_OK && data != null && selectedImpExpDenom != null) {
                Uri fileUri = data.getData();
                if (fileUri == null) {
                    showToast("Error, try selecting some other location");
                    return;
                }
                // The task takes the denomination now, so later changes to selectedImpExpDenom do
                // not affect it.
                new ImportExportTask(requestCode, selectedImpExpDenom, fileUri).execute();
            } else {
                showToast("Error while accessing the location");
            }
        }
    }

    /** Keeps the activity and the worth line that GroupedBondsAdapter writes the total value to. */
    public static class SavedTotalListener implements GroupedBondsAdapter.TotalListener {
        public final SavedBondsActivity activity;
        public final TextView totalView;

        public SavedTotalListener(SavedBondsActivity activity, TextView totalView) {
            this.activity = activity;
            this.totalView = totalView;
        }
    }

    /** Keeps the activity whose selected denomination an import or export uses. */
    public static class DenomImportExportListener implements GroupedBondsAdapter.ImportExportListener {
        public final SavedBondsActivity activity;

        public DenomImportExportListener(SavedBondsActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Static holder that lives apart from any single activity instance; each sign-in result
     * overwrites its fields. The executor has one thread, so jobs given to it run one at a time in
     * order.
     */
    public static class DriveSignInState {
        public static Context context;
        public static Intent signInIntent;
        public static int requestCode;
        public static Drive driveService;
        public static final Executor executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Imports (operation 5656) or exports (any other code) one denomination's bonds through a
     * content URI. doInBackground returns false on any exception or rejection, setting
     * errorMessage only for a wrong category, and onPostExecute picks the toast from those.
     */
    public class ImportExportTask extends AsyncTask<Void, Void, Boolean> {
        public int operation;
        public String denomination;
        public Uri fileUri;
        public ProgressDialog progressDialog;
        public String errorMessage;
        public String[] results;

        public ImportExportTask(int operation, String denomination, Uri fileUri) {
            this.operation = operation;
            this.denomination = denomination;
            this.fileUri = fileUri;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SavedBondsActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            Boolean result = false;
            try {
                if (operation == 5656) {
                    ContentResolver contentResolver = getContentResolver();
                    InputStream instream = contentResolver.openInputStream(fileUri);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                    StringBuilder stringBuilder = new StringBuilder();

                    // The first line is read separately for the category check, then scanned for
                    // numbers with the rest. A file with a "category" line for another
                    // denomination (not the same digits standing alone) is rejected.
                    String firstLine = reader.readLine();
                    // For denomination "100", "Category: Rs.100/-" passes, while "Category:
                    // Rs.1000/-" fails because 100 is followed by another digit; a first line
                    // without "category" is not checked.
                    if (firstLine != null && firstLine.toLowerCase().contains("category")
                            && !firstLine.matches(".*(?<!\\d)" + denomination + "(?!\\d).*")) {
                        errorMessage = String.format("Error, Importing some other category of bonds into Rs.%s/- category",
                                denomination);
                        reader.close();
                        return result;
                    }
                    // The first line is kept, so any numbers on it are imported too.
                    if (firstLine != null)
                        stringBuilder.append(firstLine).append(System.lineSeparator());

                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line).append(System.lineSeparator());
                    }
                    reader.close();

                    List<String> bondList = new ArrayList<>();
                    // Each run of non-digits becomes one space: "A 123456, 98765; 1234567" gives
                    // 123456, 98765 and 1234567, and the length check keeps only 123456.
                    // Duplicates are kept as found.
                    String finalStr = stringBuilder.toString().replaceAll("[^0-9]+", " ").trim();
                    String[] bonds = finalStr.split(" ");
                    for (String bond : bonds)
                        if (bond.length() == 6)
                            bondList.add(bond);

                    // Only the chosen denomination's slot gets data; the other seven stay empty
                    // strings.
                    results = new String[8]; // 8 denominations
                    for (int i = 0; i < results.length; ++i)
                        results[i] = "";

                    int indexNo = 0;
                    // The slot is found by matching the numeric value against the denominations
                    // int resource; with no match indexNo stays 0, and non-numeric digits throw
                    // and fail the task.
                    int value = Integer.parseInt(denomination);
                    int[] valuesArray = getResources().getIntArray(R.array.denominations);
                    for (int i = 0; i < valuesArray.length; ++i)
                        if (valuesArray[i] == value) {
                            indexNo = i;
                            break;
                        }

                    for (String bond : bondList) {
                        // Each bond is written as a one-number range, "number,number|", the
                        // "start,end|" shape that the stored rows use.
                        results[indexNo] += bond + ","
                                + bond // the range's end is the bond itself
                                + "|";
                    }
                } else {
                    // The file at fileUri is opened for writing before the group is looked up.
                    ContentResolver contentResolver = getContentResolver();
                    OutputStream outputStream = contentResolver.openOutputStream(fileUri);
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
                    List<String> listArray = null;
                    // Headers show values with thousands separators, so "1500" is searched as
                    // "Rs.1,500"; the loop stops at the first matching entry the map yields.
                    for (HashMap.Entry<String, List<String>> entry : hashMapChildBonds.entrySet())
                        if (entry.getKey() != null &&
                                entry.getKey().contains(String.format("Rs.%,d", Integer.parseInt(denomination)))) {
                            listArray = entry.getValue();
                            break;
                        }

                    // With no matching group, the file is closed with nothing written and the task
                    // reports failure.
                    if (listArray == null) {
                        writer.close();
                        return result;
                    }
                    int listArraySize = listArray.size();
                    String category = "Category: Rs." + denomination + "/-";
                    writer.write(category);
                    writer.newLine();
                    String totalNumString = Integer.toString(listArraySize);
                    // Counts of six or more digits get separators, so 123456 is written "123,456"
                    // and this line never holds a six-digit run that a later import would take as
                    // a bond.
                    if (totalNumString.length() > 5)
                        totalNumString = String.format("%,d", listArraySize);
                    String totalBondsString = "Total bonds: " + totalNumString + " bonds.";
                    writer.write(totalBondsString);
                    writer.newLine();
                    String totalRsString = "Total worth: "
                            + String.format("%,d", listArraySize * Integer.parseInt(denomination)) + " PKR";
                    writer.write(totalRsString);
                    writer.newLine();
                    // five bonds per line, separated by tabs
                    for (int i = 0; i < listArraySize; ++i) {
                        writer.newLine();
                        // Only the text before the first newline is written, which drops any Last
                        // Matched line.
                        writer.write(listArray.get(i).split("\\n")[0]);
                        for (int j = 1; j <= 4; ++j) {
                            if (++i < listArraySize)
                                writer.write("\t" + listArray.get(i).split("\\n")[0]);
                        }
                    }
                    writer.newLine();
                    writer.newLine();
                    writer.write("Prize Bond Scanner & Checker");
                    writer.newLine();
                    writer.write("https://play.google.com/store/apps/details?id=" + getPackageName());
                    writer.newLine();
                    writer.write("contact@scanner.example");
                    writer.newLine();
                    writer.flush();
                    writer.close();
                }
                result = true;
            } catch (Exception e) {
                result = false;
            }
            return result;
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            String successString = String.format("Imported Rs.%s bonds from the file and merged to the existing data", denomination);
            String errorMsg = "Failed to Import!";

            if (operation == 5757) {
                successString = String.format("Exported Rs.%s bonds to a file", denomination);
                errorMsg = "Failed to Export!";
            }

            if (progressDialog != null)
                progressDialog.dismiss();

            if (!success) {
                if (errorMessage != null)
                    errorMsg = errorMessage;
                showToast(errorMsg);
            } else {
                if (operation == 5656) {
                    boolean isAllEmpty = true;
                    if (results == null) {
                        showToast("Error, data is not found");
                        return;
                    }
                    // A file with no six-digit numbers leaves every slot empty and ends here with
                    // no update.
                    for (String s : results) {
                        if (!s.isEmpty()) {
                            isAllEmpty = false;
                            break;
                        }
                    }
                    if (isAllEmpty) {
                        showToast("Error, data is not found");
                        return;
                    }
                    // The arguments 1 and -1 are passed as they stand; the success toast appears
                    // right after the update is started, not after it finishes.
                    new UpdateBondsTask(SavedBondsActivity.this, results, 1, -1).execute();
                }
                showToast(successString);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_bonds);

        // get the listview
        expListView = findViewById(R.id.exp_listview);

        // preparing list data
        listHeadersDenom = new ArrayList<>();
        // The adapter gets these same list and map objects, so LoadBondsTask fills them in place
        // and then only needs notifyDataSetChanged.
        hashMapChildBonds = new HashMap<String, List<String>>();

        // setting list adapter
        adapter = new GroupedBondsAdapter(this, listHeadersDenom, hashMapChildBonds);
        expListView.setAdapter(adapter);

        // The task's main-thread step runs only after onCreate returns, so both listeners below
        // are attached by then.
        new LoadBondsTask().execute();

        TextView worthTextView = findViewById(R.id.saved_bonds_worth_textview);

        adapter.totalListener = new SavedTotalListener(this, worthTextView);

        adapter.importExportListener = new DenomImportExportListener(this);
    }

    /**
     * MenuBuilder is a restricted support-library class, hence the lint suppression;
     * setOptionalIconsVisible also shows the items' icons in the overflow menu.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.save_bonds_drive_menu, menu);
        // Sets a flag on the menu object only when it is a MenuBuilder.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        return true;
    }

    /**
     * Asks for the email and the drive appdata scope and launches the sign-in screen with
     * requestCode, so onActivityResult can tell an upload from a download; without a connection it
     * only shows a toast.
     */
    private void checkGoogleSignIn(int requestCode) {
        if (NetworkUtils.isInternetAvailable(this)) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata")) // Adding drive appdata scope, so this app only gets access to app data files from the drive
                    .build();
            Intent signInIntent = GoogleSignIn.getClient(SavedBondsActivity.this, gso).getSignInIntent();
            startActivityForResult(signInIntent, requestCode);
        } else {
            Toast.makeText(SavedBondsActivity.this, "No Internet Connection!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True when every group list is empty, and also when the map has no keys yet, as before
     * LoadBondsTask finishes; lists of sizes 0, 0 and 3 give false.
     */
    private boolean isHashmapEmpty() {
        for (String s : hashMapChildBonds.keySet()) {
            int size = hashMapChildBonds.get(s).size();
            if (size != 0)
                return false;
        }
        return true;
    }

    public final void showToast(String text) {
        Toast.makeText(SavedBondsActivity.this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.upload_drive:
                // Upload is refused when no group holds a bond.
                if (!isHashmapEmpty())
                    // start sign-in process
                    checkGoogleSignIn(REQUEST_CODE_UPLOAD_DRIVE);
                else
                    Toast.makeText(SavedBondsActivity.this, "No bonds data yet to be uploaded",
                            Toast.LENGTH_LONG).show();
                return true;
            case R.id.download_drive:
                checkGoogleSignIn(REQUEST_CODE_DOWNLOAD_DRIVE);

                // The isFirstTime flag in P_B_SCANNER is read and cleared here; while it is still
                // true, the sign-in is launched a second time.
                SharedPreferences pref = getSharedPreferences("P_B_SCANNER", Context.MODE_PRIVATE);
                boolean isFirstTime = pref.getBoolean("isFirstTime", true);
                if (isFirstTime) {
                    SharedPreferences.Editor editor = getSharedPreferences("P_B_SCANNER", MODE_PRIVATE).edit();
                    editor.putBoolean("isFirstTime", false);
                    editor.apply();
                    checkGoogleSignIn(REQUEST_CODE_DOWNLOAD_DRIVE);

                }
                return true;
            default:
                break;
        }
        // Other items go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}

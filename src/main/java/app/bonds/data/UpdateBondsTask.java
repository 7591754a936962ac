package app.bonds.data;

import app.util.NetworkUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import landatia.velnera.velnera_tracker_scanner.R;
import landatia.velnera_tracker_scanner.activities.ResultActivity;
import landatia.velnera_tracker_scanner.activities.SavedBondsActivity;

// Saves bond numbers for each denomination
public class UpdateBondsTask extends AsyncTask<Void,Void,Void> {

    public Context context;
    public String[] ranges; // range of bond numbers separated by pipe(|)
    public boolean alreadySaved; // flag to check if any bond numbers are already saved or not
    public int mode;
    private final int INITIAL = 0; // mode option; INITIAL means it is being done for first time by user; any other value means it is being used to update value.
    public int serverId;
    public ProgressDialog progressDialog;

    public UpdateBondsTask(Context context, String[] ranges, int mode, int serverId) {
        this.context = context;
        this.ranges = ranges;
        this.alreadySaved = false;
        this.mode = mode;
        this.serverId = serverId;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        if(mode == INITIAL)
            progressDialog.setMessage("Saving Bonds numbers, So on next draw we can automatically let you know via an app notification if it gets matched");
        else
            progressDialog.setMessage("Updating bonds data...");
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed until onPostExecute, so the user cannot interact while
        // the database is being written.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public Void doInBackground(Void... params) {
        BondDbHelper helper;
        SQLiteDatabase db;

        helper = new BondDbHelper(context);
        db = helper.getWritableDatabase();
        // getting current saved bond numbers for each denomination
        String[] wholeBondsArr = new String[8];
        int counter = 0;

        Cursor cursor = db.query("saved_bonds_table",new String[] {"denomination", "numbers"}, null, null, null, null, null);
        int columnIndex = cursor.getColumnIndex("numbers");
        while(cursor.moveToNext()) {
            // Rows are read in table order and paired with ranges by index, so ranges[i] must use
            // the same order as the stored denominations.
            wholeBondsArr[counter] = cursor.getString(columnIndex);
            counter++;
        }
        cursor.close(); // this cursor must be closed
        for(int i=0; i<ranges.length; i++) { // iterating over each denomination
            // An empty string means nothing was entered for this denomination, and its stored
            // value is left as it was.
            if(!ranges[i].equals("")) {
                String[] range = ranges[i].split("\\|");
                for (String aRange : range) {
                    String[] row = aRange.split(",");
                    // The stored string is a list of "start,end|" pairs, so a range counts as
                    // saved when its exact pair text already appears; a substring match can also
                    // hit inside a longer number.
                    if (!wholeBondsArr[i].contains(row[0] + "," + row[1])) { //this is to skip same numbers that are saved already
                         // A range with start different from end is expanded into single-number
                         // pairs, e.g. "100,102" becomes three entries "100,100|", "101,101|" and
                         // "102,102|".
                         if (!row[0].equals(row[1])) {
                            int start = Integer.parseInt(row[0]), end = Integer.parseInt(row[1]);
                            for (int k = start; k <= end; k++) {
                                String currentNumStr = NetworkUtils.formatBondNumber(""+k); // converting int to bond number string
                                if(!wholeBondsArr[i].contains(currentNumStr))
                                    wholeBondsArr[i] = wholeBondsArr[i] + currentNumStr + "," + currentNumStr + "|";
                                else
                                    alreadySaved = true;
                            }
                        }
                        else
                            wholeBondsArr[i] = wholeBondsArr[i] + row[0]+ "," + row[1] + "|";
                    } else
                        alreadySaved = true;
                }
            }
        }

        // inserting proper values in their corresponding bond denomination
        int[] arr = context.getResources().getIntArray(R.array.denominations);
        ContentValues contentValues = new ContentValues();
        for(int i=0; i<arr.length; i++) {
            contentValues.put("numbers",wholeBondsArr[i]);
            // Every denomination row is rewritten with the merged string, including the ones that
            // did not change.
            db.update("saved_bonds_table", contentValues,"denomination="+arr[i],null);
        }
        helper.close();

        if(mode == INITIAL) {
            try {
                //taking a short rest to let message be visible
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if(mode == INITIAL) {
            if(alreadySaved)
                Toast.makeText(context, "Some bonds numbers were already saved, so the LATEST draw results will be shown here", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(context, ResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("startedBy",1);
            // The original input ranges are passed on, not the merged stored strings.
            bundle.putStringArray("wholeBondsArr", ranges); // passing same array of bond ranges received here to activity
            bundle.putInt("SERVER_ID",serverId);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        else { // else it is being called from updating bond numbers in saved bonds activity
            if(alreadySaved)
                Toast.makeText(context, "Some bonds numbers were already saved", Toast.LENGTH_LONG).show();
            // Outside INITIAL mode the context must be a SavedBondsActivity, or this cast throws;
            // finishing and restarting with the same intent reloads the list.
            Activity activity = (SavedBondsActivity) context;
            Intent intent = activity.getIntent();
            activity.finish();
            activity.startActivity(intent);
        }
    }
}

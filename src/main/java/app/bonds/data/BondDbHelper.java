/*
 * Creates the SQLite database at schema version 1. On first creation it seeds one row for each
 * value in the denominations resource array, with empty numbers and matched_nums strings.
 */
package app.bonds.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import landatia.velnera.velnera_tracker_scanner.R;

public class BondDbHelper extends SQLiteOpenHelper {

    // internally stores velnera numbers and matched numbers for each denomination
    public Context context;

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "prizebonds.db";

    public BondDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // denomination is the primary key, so a duplicate value in the resource array makes that
        // later insert fail, and insert returns -1 rather than throwing.
        db.execSQL("CREATE TABLE saved_bonds_table (denomination INTEGER PRIMARY KEY, numbers TEXT, matched_nums TEXT);");
        int[] arr = context.getResources().getIntArray(R.array.denominations);
        ContentValues contentValues = new ContentValues();
        // One ContentValues is reused: each put replaces the previous value, so every insert
        // carries only the current denomination. Empty strings rather than nulls let callers
        // append and search the text directly.
        for(int i=0; i<arr.length; i++) {
            contentValues.put("denomination",arr[i]);
            contentValues.put("numbers", "");
            contentValues.put("matched_nums", "");
            db.insert("saved_bonds_table", null, contentValues);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

/*
 * Opens a writable database through BondDbHelper on construction and keeps it and the Context in
 * public fields. parseKey builds a key from a multi-line result string.
 */
package app.bonds.data;

import app.util.NetworkUtils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BondDatabase {

    public Context context;
    public SQLiteDatabase database;

    public BondDatabase(Context context) {
        this.context = context;
        BondDbHelper helper = new BondDbHelper(context);
        this.database = helper.getWritableDatabase();
    }

    public final String parseKey(String result) {
        String [] fields = result.split("\\n");
        // The result needs at least five lines. The key is the formatted first line minus its
        // first 13 characters, then "#", then the fifth line minus its first 11 characters.
        fields[0] = fields[0].substring(13);
        fields[4] = fields[4].substring(11);

        StringBuilder builder = new StringBuilder();
        builder.append(NetworkUtils.formatBondNumber(fields[0]));
        builder.append("#");
        builder.append(fields[4]);
        return builder.toString();
    }

}

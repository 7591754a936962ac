/*
 * Deletes one saved bond after confirmation, both from the database row of its denomination and
 * from the adapter's grouped lists. A child string is the bond number, optionally followed by a
 * newline and its match details. The bond's segment is cut out of the numbers column, and, only
 * when match details exist, out of matched_nums too; the in-memory list, header total and
 * childrenMap key are then updated as in the delete-all path.
 */
package app.ui.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.List;

import app.bonds.data.BondDbHelper;
import landatia.velnera.velnera_tracker_scanner.R;

public class DeleteBondConfirmListener implements DialogInterface.OnClickListener {
    public final DeleteBondClickListener clickListener;

    public DeleteBondConfirmListener(DeleteBondClickListener delBondClickListener) {
        this.clickListener = delBondClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //Delete this item from this group and its database
        int[] denominations = clickListener.adapter.context.getResources().getIntArray(R.array.denominations);
        String groupHeader = clickListener.adapter.groups.get(clickListener.denomIndex);
        final int selectedDenom = denominations[clickListener.denomIndex];
        String bondInfo = clickListener.adapter.childrenMap.get(groupHeader).get(clickListener.bondIndex);
        String[] split = bondInfo.split("\\n");
        // Only a two-line child string counts as matched; a single line leaves matchedInfo null
        // and matched_nums untouched.
        String matchedInfo = split.length == 2 ? split[1] : null;

        boolean found = false;
        String bondnumbers = "";
        String matchedNumbers = "";
        Context context = clickListener.adapter.context;
        BondDbHelper helper = new BondDbHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        String bondnum = split[0];
        Cursor cursor = db.query("saved_bonds_table",
                new String[] {"denomination",
                "numbers", "matched_nums"},
                "denomination = ?", new String[] {selectedDenom + ""}
                ,null,null,null);

        if(cursor != null) {
            int numColIndex = cursor.getColumnIndex("numbers");
            int matchedColIndex = cursor.getColumnIndex("matched_nums");

            // Reads only the first row for this denomination, so one row per denomination is
            // expected.
            cursor.moveToFirst();
            String savedNumbers = cursor.getString(numColIndex);
            int startIndex = savedNumbers.indexOf(bondnum);
            if (startIndex != -1) {
                // Remove the 14 characters stored for this bond
                int endIndex = startIndex + 14;
                String removingString = savedNumbers.substring(startIndex, endIndex);
                savedNumbers = savedNumbers.replace(removingString, "");
            }
            bondnumbers = savedNumbers;
            // Set whenever the row was read, even if the bond number was not found in the numbers
            // column.
            found = true;

            if (matchedInfo != null) {
                String matchedString = cursor.getString(matchedColIndex);
                startIndex = matchedString.indexOf(bondnum);
                String matchedTail = matchedString.substring(startIndex);
                // Adding startIndex converts the tail offset back to a full-string index, and the
                // +1 keeps the '|' in the removed text; a bond at 10 with '|' at tail offset 7
                // removes characters 10 to 17.
                int endIndex = matchedTail.indexOf('|') + startIndex + 1;
                String removingString = matchedString.substring(startIndex, endIndex);
                matchedString = matchedString.replace(removingString, "");
                matchedNumbers = matchedString;

            } //Else matchedNumbers remains empty string

            cursor.close();
        }

        if(found)
        {
            ContentValues values = new ContentValues();
            values.put("numbers", bondnumbers);
            if(matchedInfo != null)
                values.put("matched_nums", matchedNumbers);

            String whereClause = "denomination=" +selectedDenom;
            db.update("saved_bonds_table", values, whereClause, null);
        }
        helper.close();

        //Now remove specified list item, find header, recreate it with new count, assign
        Toast.makeText(clickListener.adapter.context,"Bond Number " + split[0] + " of Rs." + selectedDenom + " is Deleted",Toast.LENGTH_SHORT).show();
        // remove(int) removes by index, at the child position captured when the row was bound.
        clickListener.adapter.childrenMap.get(groupHeader).remove(clickListener.bondIndex);
        String newHeader = groupHeader.split("\\n")[0] + "\n" + "Total: " + clickListener.adapter.childrenMap.get(groupHeader).size();
        clickListener.adapter.groups.set(clickListener.denomIndex, newHeader);
        // Moves the list to the new header key so getChildrenCount and getChild still find it.
        List<String> items = clickListener.adapter.childrenMap.remove(groupHeader);
        clickListener.adapter.childrenMap.put(clickListener.adapter.groups.get(clickListener.denomIndex), items);
        clickListener.adapter.notifyDataSetChanged();
    }
}

/*
 * On confirmation, blanks the numbers and matched_nums columns of the saved_bonds_table row for
 * the chosen denomination, then empties the in-memory group and rewrites its header to show a zero
 * total. Because childrenMap is keyed by the full header string, the list is moved from the old
 * header key to the new one before the adapter is refreshed.
 */
package app.ui.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.List;

import app.bonds.data.BondDbHelper;

public class DeleteAllConfirmListener implements DialogInterface.OnClickListener {
    public final DeleteAllClickListener clickListener;
    public final int[] denominations;

    public DeleteAllConfirmListener(DeleteAllClickListener clickListener, int[] denominations) {
        this.clickListener = clickListener;
        this.denominations = denominations;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //Check this group header item and delete all its child items from it
        String groupHeader = clickListener.adapter.groups.get(clickListener.denomIndex);
        final int selectedDenom = denominations[clickListener.denomIndex];
        Context context = clickListener.adapter.context;
        BondDbHelper helper = new BondDbHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("numbers", "");
        values.put("matched_nums", "");
        String whereClause = "denomination=" +selectedDenom;

        // An update rather than a delete, so the denomination row stays in the table with empty
        // columns.
        db.update("saved_bonds_table", values, whereClause, null);
        helper.close();
        Toast.makeText(clickListener.adapter.context,"All Bonds of Rs."  + selectedDenom + " are Deleted",Toast.LENGTH_SHORT).show();
        clickListener.adapter.childrenMap.get(groupHeader).clear();
        // Headers are the label line, a newline, then "Total: n"; after clear() n is 0, so
        // "100\nTotal: 4" becomes "100\nTotal: 0".
        String newHeader = groupHeader.split("\\n")[0] + "\n" + "Total: " + clickListener.adapter.childrenMap.get(groupHeader).size();
        clickListener.adapter.groups.set(clickListener.denomIndex, newHeader);
        // Rekeying is needed because getChildrenCount looks up the list by the new header; leaving
        // it under the old key would return null.
        List<String> items = clickListener.adapter.childrenMap.remove(groupHeader);
        clickListener.adapter.childrenMap.put(clickListener.adapter.groups.get(clickListener.denomIndex), items);
        clickListener.adapter.notifyDataSetChanged();
    }
}

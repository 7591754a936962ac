/*
 * Asks for confirmation before clearing every bond of one denomination group. The group position
 * doubles as an index into the denominations int array, so group order must match that array; YES
 * hands the work to DeleteAllConfirmListener, NO just dismisses.
 */
package app.ui.adapters;

import androidx.appcompat.app.AlertDialog;

import android.view.View;

import landatia.velnera.velnera_tracker_scanner.R;

public class DeleteAllClickListener implements View.OnClickListener {
    public final GroupedBondsAdapter adapter;
    public final int denomIndex;

    public DeleteAllClickListener(GroupedBondsAdapter adapter, int groupPosition) {
        this.adapter = adapter;
        this.denomIndex = groupPosition;
    }

    @Override
    public void onClick(View view) {
        // Read once here and passed to the confirm listener so both use the same values.
        final int[] denominations = adapter.context.getResources().getIntArray(R.array.denominations);
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setMessage("Are you sure to delete all bonds of Rs." + denominations[denomIndex]);
        DeleteAllConfirmListener confirmListener = new DeleteAllConfirmListener(this,denominations);
        builder.setPositiveButton("YES", confirmListener);
        builder.setNegativeButton("NO", null);
        builder.show();
    }

}

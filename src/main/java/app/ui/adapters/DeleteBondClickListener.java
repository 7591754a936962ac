/*
 * Shows a yes/no dialog before deleting one saved bond; it records the group and child positions
 * so that DeleteBondConfirmListener can find both the denomination and the bond on YES.
 */
package app.ui.adapters;

import androidx.appcompat.app.AlertDialog;

import android.view.View;

public class DeleteBondClickListener implements View.OnClickListener {
    public final GroupedBondsAdapter adapter;
    public final int denomIndex;
    public final int bondIndex;

    public DeleteBondClickListener(GroupedBondsAdapter adapter, int groupPosition, int childPosition) {
        this.adapter = adapter;
        this.denomIndex = groupPosition;
        this.bondIndex = childPosition;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setMessage("Delete this Bond?");
        DeleteBondConfirmListener confirmListener = new DeleteBondConfirmListener(this);
        builder.setPositiveButton("YES", confirmListener);
        builder.setNegativeButton("NO", null);
        builder.show();
    }

}

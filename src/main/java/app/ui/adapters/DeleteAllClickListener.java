package app.ui.adapters;

import a.b.a.l;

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
        // Asks for confirmation before clearing every bond of this group's denomination.
        final int[] denominations = adapter.context.getResources().getIntArray(R.array.denominations);
        l.a_2 builder = new l.a_2(adapter.context);
        builder.a_4.h = "Are you sure to delete all bonds of Rs." + denominations[denomIndex];
        builder.a_4.i = "YES";
        DeleteAllConfirmListener que = new DeleteAllConfirmListener(this,denominations);
        builder.a_4.k = que;
        builder.a_4.l = "NO";
        builder.a_4.n = null;
        builder.b();
    }

}

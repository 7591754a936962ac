package app.ui.adapters;

import a.b.a.l;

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
        // Asks for confirmation before removing the single bond at this group and child position.
        l.a_2 builder = new l.a_2(adapter.context);
        builder.a_4.h = "Delete this Bond?";
        builder.a_4.i = "YES";
        DeleteBondConfirmListener ques = new DeleteBondConfirmListener(this);
        builder.a_4.k = ques;
        builder.a_4.l = "NO";
        builder.a_4.n = null;
        builder.b();
    }

}

/*
 * Opens a dialog that lists the result screen's previousResults, one row per entry, with a close
 * button that dismisses it.
 */
package app.velnera.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import landatia.velnera.velnera_tracker_scanner.R;
import landatia.velnera_tracker_scanner.activities.ResultActivity;

public class PreviousResultsClickListener implements View.OnClickListener {
    public final ResultActivity resultActivity;

    public PreviousResultsClickListener(ResultActivity activity) {
        this.resultActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // The view lookups below work only after setContentView has inflated the dialog layout.
        final Dialog dialog = new Dialog(this.resultActivity, R.style.ResultsActivityDialog);
        dialog.setContentView(R.layout.previous_result_dialog);
        dialog.setTitle("Previous Matched Results");

        dialog.show();

        ((ListView) dialog.findViewById(R.id.prev_result_listview)).setAdapter(
                new ArrayAdapter(this.resultActivity, R.layout.result_list_item, this.resultActivity.previousResults));

        // The close handler captures the final dialog and dismisses it only while it is still
        // showing, so a repeated tap does nothing.
        dialog.findViewById(R.id.prev_result_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }
}

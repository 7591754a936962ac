/*
 * Reacts to a new denomination choice on the check-all screen by rebuilding the draw-date lists
 * behind a second spinner. It stores the chosen position in the activity and resets the labels to
 * a single all-draws entry. For a position other than 0, it reloads both lists through
 * BondLookup.loadDrawDates. The activity's showAllDraws flag lets one selection pass without this
 * rebuild.
 */
package app.velnera.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

import net.velnera.lookup.BondLookup;
import landatia.velnera.velnera_tracker_scanner.R;
import landatia.velnera_tracker_scanner.activities.CheckAllActivity;

public class DrawDateSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final CheckAllActivity activity;
    public final List<String> drawDateLabels;
    public final List<String> drawDateValues;
    public final ArrayAdapter<String> adapter;
    public final Spinner spinner;

    public DrawDateSpinnerListener(CheckAllActivity activity, List<String> drawDateLabels, List<String> drawDateValues, ArrayAdapter<String> adapter, Spinner spinner) {
        this.activity = activity;
        this.drawDateLabels = drawDateLabels;
        this.drawDateValues = drawDateValues;
        this.adapter = adapter;
        this.spinner = spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // When showAllDraws is set, this call skips the rebuild; the flag is cleared at the end
        // either way, so the next selection rebuilds again.
        if (!this.activity.showAllDraws) {
            this.activity.selectedPosition = position;
            this.drawDateLabels.clear();
            this.drawDateLabels.add("Draw Date: ALL Draws");
            // At position 0 the value list is left untouched, and the labels hold only the
            // all-draws entry.
            if (position != 0) {
                this.drawDateValues.clear();
                this.drawDateValues.add("Draw Date: ALL Draws|all");

                BondLookup.loadDrawDates(0, position, this.drawDateValues, this.activity, false, this.drawDateLabels, this.adapter);
                // a denomination is chosen, so the link to its all-draws list is offered
                this.activity.findViewById(R.id.checkall_textview).setVisibility(View.VISIBLE);
            }
            // Moves the draw spinner back to its first entry and redraws it after the lists
            // change.
            this.spinner.setSelection(0);
            this.adapter.notifyDataSetChanged();
        }
        this.activity.showAllDraws = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

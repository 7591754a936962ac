/*
 * Opens AllDrawsActivity from the check-all screen, passing the denomination position that
 * DrawDateSpinnerListener last stored in the activity's selectedPosition.
 */
package app.velnera.listeners;

import android.content.Intent;
import android.view.View;

import landatia.velnera_tracker_scanner.activities.AllDrawsActivity;
import landatia.velnera_tracker_scanner.activities.CheckAllActivity;

public class OpenAllDrawsClickListener implements View.OnClickListener {
    public final CheckAllActivity activity;

    public OpenAllDrawsClickListener(CheckAllActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, AllDrawsActivity.class);
        intent.putExtra("denom_pos_checkAllToAllDrawsAct", this.activity.selectedPosition);
        this.activity.startActivity(intent);
    }
}

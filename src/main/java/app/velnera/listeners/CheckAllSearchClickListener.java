/*
 * Handles the search button on the check-all screen. It reads the chosen denomination and draw
 * from two spinners, then narrows the bonds array from the activity's intent to that denomination.
 * It opens ResultActivity with that array, the draw id and a server id. With no intent, no
 * connection, or no saved bonds for the chosen denomination, it shows a toast instead.
 */
package app.velnera.listeners;

import app.util.NetworkUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.List;

import landatia.velnera_tracker_scanner.activities.CheckAllActivity;
import landatia.velnera_tracker_scanner.activities.ResultActivity;

public class CheckAllSearchClickListener implements View.OnClickListener {
    public final CheckAllActivity activity;
    public final Spinner denomSpinner;
    public final Spinner drawSpinner;
    /**
     * Entries are read as "label|id", except the last entry, which is parsed as the server id.
     */
    public final List<String> drawValues;

    public CheckAllSearchClickListener(CheckAllActivity activity, Spinner denomSpinner, Spinner drawSpinner, List<String> drawValues) {
        this.activity = activity;
        this.denomSpinner = denomSpinner;
        this.drawSpinner = drawSpinner;
        this.drawValues = drawValues;
    }

    @Override
    public void onClick(View v) {
        int denomPos = this.denomSpinner.getSelectedItemPosition();
        int drawDatePos = this.drawSpinner.getSelectedItemPosition();

        // The part after "|" is the draw id; for example "Draw Date: ALL Draws|all" gives "all".
        String drawId = this.drawValues.get(drawDatePos).split("\\|")[1];
        // the last entry holds the server id; 3 is used when it is not a number
        int serverId = 3;
        try {
            serverId = Integer.parseInt(this.drawValues.get(this.drawValues.size() - 1));
        } catch (NumberFormatException numberFormatException) {
        }

        Intent myIntent = this.activity.getIntent();
        // A null intent or a failed NetworkUtils.isInternetAvailable check both show the no-internet toast.
        if (myIntent != null && NetworkUtils.isInternetAvailable(this.activity)) {
            boolean allowed = true;
            // The array is copied, so clearing slots below leaves the intent's own array
            // unchanged.
            String[] strArr = myIntent.getExtras().getStringArray("wholeBondsArr");
            String[] newStrArr = new String[strArr.length];

            System.arraycopy(strArr, 0, newStrArr, 0, strArr.length);

            // Position 0 keeps every slot; position n keeps only slot n-1. For denomPos 2, every
            // slot but index 1 becomes "", and the search goes ahead only if slot 1 was not
            // already empty.
            if (denomPos != 0) {

                for (int i = 0; i < newStrArr.length; i++) {
                    if ((denomPos - 1) != i)
                        newStrArr[i] = "";
                }
                allowed = !newStrArr[denomPos - 1].equals("");
            }

            if (allowed) {
                Intent intent = new Intent(this.activity, ResultActivity.class);
                Bundle extra = new Bundle();
                extra.putInt("startedBy", 2);
                extra.putStringArray("wholeBondsArr", newStrArr);
                extra.putString("DRAW_ID", drawId);
                extra.putInt("SERVER_ID", serverId);
                // The date label, the text before "|", is sent only when the draw spinner is past
                // its first entry.
                if (drawDatePos != 0)
                    extra.putString("DRAW_DATE_BY_CHECKALL", this.drawValues.get(drawDatePos).split("\\|")[0]);
                intent.putExtras(extra);

                this.activity.startActivity(intent);
            } else {
                Toast.makeText(this.activity, "No Saved Bonds for this selected denomination", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this.activity, "Error, No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Writes the range start held by the text-block processor into the scan screen's range-from text
 * view, after its label.
 */
package app.velnera.listeners;

import app.util.NetworkUtils;

import android.widget.TextView;

import landatia.velnera_tracker_scanner.activities.ScanActivity;

public class UpdateRangeFromRunnable implements Runnable {
    public final ScanActivity.TextBlockProcessor owner;

    public UpdateRangeFromRunnable(ScanActivity.TextBlockProcessor owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // owner.startNumber is read when run executes, not when the runnable is built, so the
        // value shown is the one current at that moment.
        TextView textView = this.owner.scanActivity.rangeFromTextView;
        // Shows the range start next to its label, formatted through NetworkUtils.formatBondNumber.
        textView.setText(this.owner.scanActivity.rangeFromStr + NetworkUtils.formatBondNumber("" + this.owner.startNumber));
    }
}

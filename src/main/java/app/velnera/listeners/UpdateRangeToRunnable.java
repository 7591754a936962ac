/*
 * Writes the range end held by the text-block processor into the scan screen's range-to text view,
 * after its label.
 */
package app.velnera.listeners;

import app.util.NetworkUtils;

import android.widget.TextView;

import landatia.velnera_tracker_scanner.activities.ScanActivity;

public class UpdateRangeToRunnable implements Runnable {
    public final ScanActivity.TextBlockProcessor owner;

    public UpdateRangeToRunnable(ScanActivity.TextBlockProcessor owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // owner.endNumber is read when run executes, not when the runnable is built, so the value
        // shown is the one current at that moment.
        TextView textView = this.owner.scanActivity.rangeToTextView;
        // Shows the range end next to its label, formatted through NetworkUtils.formatBondNumber.
        textView.setText(this.owner.scanActivity.rangeToStr + NetworkUtils.formatBondNumber("" + this.owner.endNumber));
    }
}

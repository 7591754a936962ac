/*
 * Shows a short toast on the scan screen asking for the second bond of a range, and reminding that
 * it must be greater than the first and the range at most 1000 numbers.
 */
package app.velnera.listeners;

import android.widget.Toast;

import landatia.velnera_tracker_scanner.activities.ScanActivity;

public class ShowSecondBondToastRunnable implements Runnable {
    public final ScanActivity.TextBlockProcessor owner;

    public ShowSecondBondToastRunnable(ScanActivity.TextBlockProcessor owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(this.owner.scanActivity, "Now scan second bond\nPlease make sure second num is greater than first one and/or Range can't be more than 1000 numbers", Toast.LENGTH_SHORT).show();
    }
}

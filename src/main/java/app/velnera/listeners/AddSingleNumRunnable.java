/*
 * Adds one scanned number to the scan screen's shared single-number list only if it is not already
 * there, then refreshes the list view and scrolls it to the new last row.
 */
package app.velnera.listeners;

import landatia.velnera_tracker_scanner.activities.ScanActivity;

public class AddSingleNumRunnable implements Runnable {
    public final ScanActivity.TextBlockProcessor owner;
    public final String number;

    public AddSingleNumRunnable(ScanActivity.TextBlockProcessor owner, String number) {
        this.owner = owner;
        this.number = number;
    }

    @Override
    public void run() {
        // The adapter is notified before setSelection, so getCount already includes the new
        // number; a list of 4 grows to 5 and the selection moves to index 4.
        if (!this.owner.scanActivity.singleNumsList.contains(this.number)) {
            this.owner.scanActivity.singleNumsList.add(this.number);
            this.owner.scanActivity.singleBondsAdapter.notifyDataSetChanged();
            this.owner.scanActivity.listView.setSelection(this.owner.scanActivity.listView.getAdapter().getCount() - 1);
        }
    }
}

/*
 * Shows a long toast saying no new wins of the given denomination are matched, using the
 * BondDatabase's Context.
 */
package app.bonds.data;

import android.widget.Toast;

public class NoWinsToastRunnable implements Runnable {
    public final BondDatabase store;
    public final String denomination;

    public NoWinsToastRunnable(BondDatabase store, String denomination) {
        this.store = store;
        this.denomination = denomination;
    }

    @Override
    public void run() {
            // Run this on the main thread, since Toast needs a thread with a Looper.
            Toast.makeText(store.context, "No new wins of Rs." + denomination + " are yet matched!", Toast.LENGTH_LONG).show();
        }
}

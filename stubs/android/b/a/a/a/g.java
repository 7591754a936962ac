// Stand-in for the Play Billing Library's acknowledge-purchase task (see i.java).
// Acknowledging needs the Play Store billing service, which is never bound here, so the
// listener always hears "service disconnected", on the main thread.
package b.a.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class g implements Callable<Void> {
    private final b_2 listener;

    public g(i client, a_2 params, b_2 listener) {
        this.listener = listener;
    }

    @Override
    public Void call() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(m.i);
            }
        });
        return null;
    }
}

// Stand-in for the Play Billing Library client (BillingClientImpl), under the shrunken names
// HomeActivity calls (package b.a.a.a). The Maven registry here does not serve that library.
// Written from HomeActivity's calls only. With no Play Store billing service the app stays
// unpaid: the client never reaches state 2, and no purchase is ever reported.
package b.a.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class i extends d_2 {
    /** Connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a;
    /** Library version sent as the "playBillingLibraryVersion" extra when binding. */
    public String b_4 = "2.0.3";
    /** Holds the PURCHASES_UPDATED receiver; HomeActivity registers it. */
    public b.a.a.a.c_2 d;
    public Context e;
    /** The service connection HomeActivity makes before binding. */
    public c_2 g;
    /** Whether the billing service can acknowledge purchases; only a connected service could say so. */
    public boolean l_2;

    private ExecutorService executor;

    /** The listener is not kept: purchase updates only come from the Play Store. */
    public i(Context context, int unused1, int unused2, boolean enablePendingPurchases, o listener) {
        Context appContext = context.getApplicationContext();
        e = appContext != null ? appContext : context;
        d = new b.a.a.a.c_2(e);
    }

    /** Whether the client is ready (connected). */
    public boolean a() {
        return a == 2;
    }

    /**
     * Runs the callable on a background thread. If it is not done after timeoutMillis it is
     * cancelled and onTimeout (if any) runs on the main thread. Returns null if the callable
     * cannot be submitted.
     */
    public <T> Future<T> a(Callable<T> callable, long timeoutMillis, final Runnable onTimeout) {
        final Future<T> future;
        try {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "BillingClient");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
            }
            future = executor.submit(callable);
        } catch (RuntimeException ex) {
            b.a.a.b.a_2.b("BillingClient", "Async task throws exception " + ex);
            return null;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    b.a.a.b.a_2.b("BillingClient", "Async task is taking too long, cancel it!");
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
            }
        }, timeoutMillis);
        return future;
    }

    /** Connection to the Play Store billing service, made by HomeActivity before binding. */
    public class c_2 implements ServiceConnection {
        private final k listener;

        public c_2(k listener, Object unused) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This stand-in cannot talk to the billing service, so a bound service is let go
            // and billing is reported unavailable.
            b.a.a.b.a_2.b("BillingClient", "Billing service connected, but it cannot be used here.");
            e.unbindService(this);
            a = 0;
            listener.a(m.c);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            b.a.a.b.a_2.b("BillingClient", "Billing service disconnected.");
            a = 0;
            listener.a();
        }
    }
}

// Stand-in for the Play Billing Library's logging helper (BillingHelper), under the shrunken
// name HomeActivity calls: a = info, b = warning.
package b.a.a.b;

import android.util.Log;

public final class a_2 {
    private a_2() {
    }

    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.w(tag, msg);
    }
}

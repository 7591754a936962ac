// Stand-in for the Play Billing Library's broadcast manager (see i.java): holds the
// PURCHASES_UPDATED receiver, which HomeActivity registers on the context.
package b.a.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class c_2 {
    public final Context a;
    public final b_2 b_4;

    public c_2(Context context) {
        a = context;
        b_4 = new b_2();
    }

    public static class b_2 extends BroadcastReceiver {
        /** Whether the receiver has been registered. */
        public boolean b_4;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Purchase updates come only from the Play Store, which this stand-in never uses.
        }
    }
}

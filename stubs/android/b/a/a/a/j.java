// Stand-in for the Play Billing Library's query-purchases task (see i.java). There is no
// Play Store billing service to ask, so it answers BILLING_UNAVAILABLE with no purchases.
package b.a.a.a;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class j implements Callable<n.a_2> {
    public j(i client, String skuType) {
    }

    @Override
    public n.a_2 call() {
        return new n.a_2(m.c, new ArrayList<n>());
    }
}

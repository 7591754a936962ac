// Stand-in for the Play Billing Library's PurchasesUpdatedListener (see i.java).
package b.a.a.a;

import java.util.List;

public interface o {
    void a(l billingResult, List<n> purchases);
}

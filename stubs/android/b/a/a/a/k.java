// Stand-in for the Play Billing Library's BillingClientStateListener (see i.java):
// a(l) = setup finished, a() = service disconnected.
package b.a.a.a;

public interface k {
    void a(l billingResult);

    void a();
}

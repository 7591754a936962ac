// Stand-in for the Play Billing Library's AcknowledgePurchaseResponseListener (see i.java).
package b.a.a.a;

public interface b_2 {
    void a(l billingResult);
}

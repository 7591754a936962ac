// Stand-in for the Play Billing Library's abstract BillingClient (see i.java).
package b.a.a.a;

public abstract class d_2 {
}

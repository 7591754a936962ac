// Stand-in for the Play Billing Library's BillingResult (see i.java).
package b.a.a.a;

public class l {
    /** Billing response code (0 = OK). */
    public final int a;

    public l(int responseCode) {
        a = responseCode;
    }
}

// Stand-in for the Play Billing Library's AcknowledgePurchaseParams (see i.java).
package b.a.a.a;

public class a_2 {
    /** Developer payload. */
    public String a;
    /** Purchase token. */
    public String b;

    public a_2(Object unused) {
    }
}

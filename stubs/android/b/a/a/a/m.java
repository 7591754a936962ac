// Stand-in for the Play Billing Library's table of BillingResult constants (see i.java),
// named as HomeActivity uses them, mapped to billing response codes.
package b.a.a.a;

public final class m {
    private m() {
    }

    /** FEATURE_NOT_SUPPORTED: acknowledging is not supported. */
    public static final l b_4 = new l(-2);
    /** BILLING_UNAVAILABLE: no billing service on the device. */
    public static final l c = new l(3);
    /** DEVELOPER_ERROR: the client is already connecting. */
    public static final l d = new l(5);
    /** DEVELOPER_ERROR: invalid SKU type. */
    public static final l e = new l(5);
    /** DEVELOPER_ERROR: invalid purchase token. */
    public static final l f = new l(5);
    /** ERROR. */
    public static final l g = new l(6);
    /** OK. */
    public static final l h = new l(0);
    /** SERVICE_DISCONNECTED: the client is not connected. */
    public static final l i = new l(-1);
    /** SERVICE_TIMEOUT. */
    public static final l j = new l(-3);
}

// Stand-in for the Play Billing Library's Purchase and its PurchasesResult (see i.java).
package b.a.a.a;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class n {
    /** The purchase's JSON. */
    public final JSONObject c;

    public n(String json) throws JSONException {
        c = new JSONObject(json);
    }

    /** A purchases query result. */
    public static class a_2 {
        public final List<n> a;

        /** The billing result is not kept: nothing reads it. */
        public a_2(l billingResult, List<n> purchases) {
            a = purchases;
        }
    }
}

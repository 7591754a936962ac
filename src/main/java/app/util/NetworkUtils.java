package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spanned;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Network, preference and text helpers shared by the screens.
 */
public class NetworkUtils {

    private static final String PREFS_NAME = "P_B_SCANNER";

    /**
     * Set to a server's address (e.g. http://127.0.0.1:8099) to send every lookup there, keeping
     * path and query; unset on a phone.
     */
    public static final String SERVER_PROPERTY = "bonds.server";

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Pads a bond number with leading zeros to six digits, e.g. "1234" gives "001234". */
    public static String formatBondNumber(String number) {
        // Throws NumberFormatException on anything that is not an integer. Longer numbers are not
        // cut, so "1234567" stays seven digits.
        return String.format("%06d", Integer.parseInt(number.trim()));
    }

    public static Connection connect(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null) {
            int path = url.indexOf('/', url.indexOf("://") + 3);
            url = server + (path < 0 ? "" : url.substring(path));
        }
        return Jsoup.connect(url);
    }

    public static Object getPreference(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!prefs.contains(key))
            return defaultValue;
        // Returns the value as stored, a Boolean or a String, so callers cast it to the type they
        // wrote.
        return prefs.getAll().get(key);
    }

    /** Stores a String or Boolean value; commitNow writes it before returning. */
    public static void setPreference(Context context, String key, Object value, boolean commitNow) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else
            editor.putString(key, (String) value);
        if (commitNow)
            editor.commit();
        else
            editor.apply();
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html);
    }

    /** Ads show until the ads-free purchase is stored. */
    public static boolean isAdsEnabled(Context context) {
        // The stored value must be a Boolean here, or the cast throws.
        return !(Boolean) getPreference(context, "IS_PBS_PURCHASED_PREF", false);
    }

    /** Called when an ad takes the user out of the app; nothing is kept for it. */
    public static void onAdLeftApplication(Context context) {
    }
}

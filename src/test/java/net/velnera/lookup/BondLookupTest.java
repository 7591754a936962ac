/*
 * Robolectric tests for BondLookup against TestServer. collectBondResults turns a query of ranges
 * and draws into formatted rows, and loadDrawDates fills value and label lists and an adapter.
 * Both are run for each numbered source. The lookup API source keeps an agent value in the
 * USERAGGENT_2_PREF preference, and the tests check when that value is fetched, replaced or kept.
 * The last test puts a local server in front to show that a failing source falls back to another.
 */
package net.velnera.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.NetworkUtils;
import landatia.velnera_tracker_scanner.TestServer;

@RunWith(RobolectricTestRunner.class)
public class BondLookupTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds the exact text of one result row as BondLookup formats it.
     */
    private static String row(String bond, String denom, String prize, String cat, String date, String draw) {
        return "Bond Number: " + bond + "\nBond Denomination: Rs." + denom + "\nPrize Value: " + prize
                + "\nCategory: " + cat + "\nDraw Date: " + date + "\nDraw Num: " + draw;
    }

    private String agent() {
        // Reads the stored agent value, with an empty string when none is stored.
        return (String) NetworkUtils.getPreference(activity, "USERAGGENT_2_PREF", "");
    }

    @Test
    public void eachResultSourceGivesTheRowsOfRangesAndSinglesPerDraw() {
        // The query checks draw 85 for the range and for 123456, then draw 87 for the range again.
        // Every source must give these same four rows in this order.
        List<String> expected = Arrays.asList(
                row("123456", "750", "1,500,000", "first", "15-01-2021", "85"),
                row("100001", "750", "9,300", "third", "15-01-2021", "85"),
                row("100003", "750", "9,300", "third", "15-01-2021", "85"),
                row("100002", "750", "9,300", "third", "15-07-2021", "87"));
        // 3 = lookup API (agent value fetched first), 1 = savings site, 2 = finance site (raw list in the URL)
        for (int method : new int[] {3, 1, 2}) {
            List<String> rows = new ArrayList<>();
            assertTrue("method " + method, BondLookup.collectBondResults(method, 3,
                    "100001,100003|123456,123456|#85#100001,100003|#87", rows, activity));
            assertEquals("method " + method, expected, rows);
        }
        // Method 3 runs first in the loop, so a value it fetched is stored by now.
        assertTrue(agent().startsWith("MChrome-"));
    }

    @Test
    public void rejectedAgentValueIsReplacedAndTheEntryAskedAgain() {
        // a stale cached value: the lookup API answers the rejection text, a fresh value is
        // fetched and stored, and the second reply's rows are kept (no fall back to another source)
        NetworkUtils.setPreference(activity, "USERAGGENT_2_PREF", "MChromev79.2", true);
        List<String> rows = new ArrayList<>();
        // The rejection triggers a refetch and a repeated request, and the rows of that second
        // reply are returned. Here the second argument 1 gives Rs.100 rows.
        assertTrue(BondLookup.collectBondResults(3, 1, "654321,654321|#all", rows, activity));
        assertEquals(Arrays.asList(row("654321", "100", "1,000", "third", "15-02-2021", "33")), rows);
        String fresh = agent();
        assertTrue(fresh, fresh.startsWith("MChrome-"));

        // the stored value is accepted next time, so it stays
        rows.clear();
        assertTrue(BondLookup.collectBondResults(3, 1, "654321,654321|#33", rows, activity));
        assertEquals(1, rows.size());
        // An accepted value is not replaced.
        assertEquals(fresh, agent());
    }

    @Test
    public void eachDrawDatesSourceFillsTheListAndEndsWithItsMarker() throws Exception {
        for (String method : new String[] {"1", "2", "3"}) {
            // Clears the agent value so each source starts without one.
            NetworkUtils.setPreference(activity, "USERAGGENT_2_PREF", "", true);
            // Both lists start with the ALL entry. Values gain "date|draw" entries and finally the
            // method marker, while labels gain only the dates.
            List<String> values = new ArrayList<>(Arrays.asList("Draw Date: ALL Draws|all"));
            List<String> labels = new ArrayList<>(Arrays.asList("Draw Date: ALL Draws"));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, labels);
            BondLookup.loadDrawDates(Integer.parseInt(method), 3, values, activity, false, labels, adapter);
            // Dates load in the background, so the test waits for the first added label.
            TestServer.await(() -> labels.size() > 1);

            assertEquals(method, Arrays.asList("Draw Date: ALL Draws|all", "15-01-2021|85", "15-04-2021|86",
                    "15-07-2021|87", method), values);
            assertEquals(method, Arrays.asList("Draw Date: ALL Draws", "15-01-2021", "15-04-2021", "15-07-2021"), labels);
            // The adapter wraps labels, so its count follows that list.
            assertEquals(4, adapter.getCount());
            // only the lookup API hands on a User-Aggent-2 value with its marker
            assertEquals(method, method.equals("3"), !agent().isEmpty());
        }
        // the value stored last, from the lookup API, is one its /results accepts: it is kept
        String issued = agent();
        List<String> rows = new ArrayList<>();
        assertTrue(BondLookup.collectBondResults(3, 3, "100002,100002|#87", rows, activity));
        assertEquals(Arrays.asList(row("100002", "750", "9,300", "third", "15-07-2021", "87")), rows);
        assertEquals(issued, agent());
    }

    @Test
    public void aFailingSourceFallsBackToTheNextOne() throws Exception {
        // in front of the stand-in: the lookup API's /results fails, or rejects every agent value,
        // and every other path is sent on
        String standIn = System.getProperty(NetworkUtils.SERVER_PROPERTY);
        // A one-element array lets the handler read a flag that the loop changes.
        boolean[] rejects = {false};
        HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /results either fails with 503 or, when rejecting, answers the rejection text. Every
        // other path is redirected with 307 to the same URI on the previous server.
        front.createContext("/", exchange -> {
            boolean fails = exchange.getRequestURI().getPath().equals("/results");
            byte[] rejection = "NOT VALID USERAGGENT-2".getBytes();
            if (!fails)
                exchange.getResponseHeaders().set("Location", standIn + exchange.getRequestURI());
            if (fails && rejects[0]) {
                exchange.sendResponseHeaders(200, rejection.length);
                exchange.getResponseBody().write(rejection);
            } else
                exchange.sendResponseHeaders(fails ? 503 : 307, -1);
            exchange.close();
        });
        front.start();
        // NetworkUtils reads its server address from this property, so requests go to the front
        // server.
        System.setProperty(NetworkUtils.SERVER_PROPERTY, "http://127.0.0.1:" + front.getAddress().getPort());
        try {
            for (boolean reject : new boolean[] {false, true}) {
                rejects[0] = reject;
                List<String> rows = new ArrayList<>();
                // Whether /results fails or rejects, the call still returns the row, so the lookup
                // ended on another source.
                assertTrue(BondLookup.collectBondResults(0, 1, "654321,654321|#33", rows, activity));
                assertEquals(Arrays.asList(row("654321", "100", "1,000", "third", "15-02-2021", "33")), rows);
            }
        } finally {
            System.setProperty(NetworkUtils.SERVER_PROPERTY, standIn);
            front.stop(0);
        }
    }
}

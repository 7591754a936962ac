/*
 * Robolectric tests of the home screen's jobs against the local test server. They cover entering
 * bonds by hand on the Single and Range tabs, Check and Save storing bonds and their wins, Check
 * Only showing wins without storing anything, the one-time scanning info dialog, and turning ads
 * off after a purchase. Static helpers drive ManualActivity and feed its result back into
 * HomeActivity. Other helpers read one saved_bonds_table column for a denomination and open
 * ResultActivity, waiting until its match line is filled.
 */
package landatia.velnera_tracker_scanner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.bonds.data.BondDbHelper;
import app.util.NetworkUtils;
import b.a.a.a.l;
import b.a.a.a.n;
import landatia.velnera.velnera_tracker_scanner.R;
import landatia.velnera_tracker_scanner.TestServer;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private HomeActivity home;

    @Before
    public void startHome() throws Exception {
        TestServer.start();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Enters bonds (two numbers on the Range tab give from and to) through ManualActivity. */
    static ManualActivity enter(HomeActivity home, int drawPos, String... bonds) throws Exception {
        home.findViewById(R.id.manual).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class, started).setup().get();
        EditText from = manual.findViewById(R.id.from);
        // currentSelectedTab is static, so the tab last selected in HomeActivity decides how the
        // fields are filled. On Range, from and to are set once instead of each bond being added.
        if (HomeActivity.currentSelectedTab == 1) {
            from.setText(bonds[0]);
            ((EditText) manual.findViewById(R.id.to)).setText(bonds[1]);
        } else for (String bond : bonds) {
            from.setText(bond);
            // Each add_more press submits the current from value, so the bonds are typed and added
            // one at a time.
            manual.findViewById(R.id.add_more).performClick();
        }
        ((Spinner) manual.findViewById(R.id.spinner_denom)).setSelection(3, false); // Rs.750
        Spinner draws = manual.findViewById(R.id.spinner_draw);
        // The denomination's draws load in the background. A draw can be picked only after all
        // four entries are present.
        TestServer.await(() -> draws.getCount() == 4);
        // Position 0 is stored as "all" and position 1 as draw 85, as the later list checks show;
        // position 3 is draw 87.
        draws.setSelection(drawPos);
        manual.findViewById(R.id.done).performClick();
        // 124 is the result code ManualActivity sets on Done. Robolectric does not pass results
        // between separately built activities, so the result is handed to HomeActivity by hand.
        assertEquals(124, shadowOf(manual).getResultCode());
        shadowOf(home).receiveResult(started, 124, shadowOf(manual).getResultIntent());
        // The always-true condition drains the main looper once, so HomeActivity's updates are
        // applied.
        TestServer.await(() -> true);
        return manual;
    }

    static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Reads one column of the saved row for a denomination. The column name is joined into the SQL
     * text and the denomination is bound as an argument, so callers pass only fixed column names.
     */
    static String column(Context context, String column, int denomination) {
        Cursor c = new BondDbHelper(context).getReadableDatabase().rawQuery(
                "SELECT " + column + " FROM saved_bonds_table WHERE denomination = ?", new String[] {"" + denomination});
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    static ResultActivity result(Intent intent) throws Exception {
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        // The match line is filled only when the background check finishes, so non-empty text
        // means the results are ready.
        TestServer.await(() -> text(result.findViewById(R.id.bonds_matched)).length() > 0);
        return result;
    }

    @Test
    public void manualEntryListsBondsOnTheirTabAndCountsThem() throws Exception {
        ManualActivity manual = enter(home, 0, "123456", "100001");
        assertEquals("15-01-2021", ((Spinner) manual.findViewById(R.id.spinner_draw)).getItemAtPosition(1));
        ListView list = home.findViewById(R.id.listView);
        // Two single bonds give two rows, and each row shows its number and denomination.
        assertEquals(2, list.getChildCount());
        assertEquals("100001", text(list.getChildAt(1).findViewById(R.id.bond_num)));
        assertEquals("Rs.750", text(list.getChildAt(1).findViewById(R.id.bond_denom)));
        assertEquals("Total 2 Bond(s) to be checked", text(home.findViewById(R.id.home_list_size_textview)));

        TabLayout tabs = home.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // On Range, 100001 to 100003 counts as three bonds, which raises the total from 2 to 5.
        enter(home, 1, "100001", "100003");
        assertEquals("Single \u2022", tabs.getTabAt(0).getText().toString());
        assertEquals(1, list.getChildCount());
        assertEquals("100001 To 100003", text(list.getChildAt(0).findViewById(R.id.bond_num)));
        // A range is kept as flat entries: from, to, denomination and draw number. Draw position 1
        // is stored as 85.
        assertEquals("[100001,100003,750,85]", home.rangeBondsList.toString());
        assertEquals("Total 5 Bond(s) to be checked", text(home.findViewById(R.id.home_list_size_textview)));

        tabs.getTabAt(0).select();
        TestServer.await(() -> true);
        // Deleting the first single row leaves 100001, kept as an equal-ended pair with 750 and
        // all. The total drops by one, to 4.
        list.getChildAt(0).findViewById(R.id.delete_cross).performClick();
        assertEquals("[100001,100001,750,all]", home.singleBondsList.toString());
        assertEquals("Total 4 Bond(s) to be checked", text(home.findViewById(R.id.home_list_size_textview)));
    }

    @Test
    public void checkAndSaveStoresBondsAndShowsTheirWins() throws Exception {
        home.findViewById(R.id.check_and_saveBonds).performClick();
        assertEquals("Please Scan OR Enter some bonds first", ShadowToast.getTextOfLatestToast());

        enter(home, 0, "123456");
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The Range tab is now selected, so the two numbers form the range 100001 to 100003 rather
        // than two single bonds.
        enter(home, 0, "100001", "100003");
        home.findViewById(R.id.check_and_saveBonds).performClick();
        // Check and Save empties the lists at once, before the background check has finished.
        assertEquals("Total 0 Bond(s) to be checked", text(home.findViewById(R.id.home_list_size_textview)));
        TestServer.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The range is expanded into one equal-ended pair per number, stored after the single
        // bond.
        assertEquals("123456,123456|100001,100001|100002,100002|100003,100003|", column(home, "numbers", 750));

        ResultActivity result = result(shadowOf(home).getNextStartedActivity());
        assertEquals("Congrats, 4 Bonds Matched", text(result.findViewById(R.id.bonds_matched)));
        assertEquals(4, ((ListView) result.findViewById(R.id.result_listview)).getAdapter().getCount());
        assertTrue(result.results.get(0).startsWith("Bond Number: 123456\nBond Denomination: Rs.750\nPrize Value: 1,500,000"));
        // matched_nums stores number#draw-date entries separated by "|", one per win. 100002 wins
        // in a different draw from the other three numbers.
        assertEquals("123456#15-01-2021|100001#15-01-2021|100003#15-01-2021|100002#15-07-2021|",
                column(home, "matched_nums", 750));
        // Saving bonds also arms the draw alert alarm.
        assertNotNull(shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void checkOnlyShowsWinsAndStoresNothing() throws Exception {
        home.findViewById(R.id.checkOnlyBonds).performClick();
        assertEquals("Please Scan OR Enter some bonds first", ShadowToast.getTextOfLatestToast());

        // With draw position 3, only draw 87 is checked, and only one of the two numbers wins in
        // it.
        enter(home, 3, "100002", "100001"); // draw 87
        home.findViewById(R.id.checkOnlyBonds).performClick();
        ResultActivity result = result(shadowOf(home).getNextStartedActivity());
        assertEquals("Congrats, 1 Bond Matched", text(result.findViewById(R.id.bonds_matched)));
        assertTrue(result.results.get(0).endsWith("Draw Date: 15-07-2021\nDraw Num: 87"));
        // Check Only writes to neither column, so both stay empty strings.
        assertEquals("", column(home, "numbers", 750));
        assertEquals("", column(home, "matched_nums", 750));
    }

    @Test
    public void scanShowsItsInfoOnceThenTheDenominationDialog() throws Exception {
        home.findViewById(R.id.scan).performClick();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Scanning Info!", text(info.findViewById(R.id.alertTitle)));
        // Dismissing the info dialog leads on to the denomination dialog once the queued work
        // runs.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> true);
        Dialog denominations = ShadowDialog.getLatestDialog();
        assertNotNull(denominations.findViewById(R.id.scan_spinner_denom));

        home.findViewById(R.id.scan).performClick();
        // A second Scan skips the info dialog and opens a new denomination dialog, so the fact
        // that the info was shown is kept between clicks.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.scan_spinner_denom));
        assertTrue(ShadowDialog.getLatestDialog() != denominations);
    }

    @Test
    public void onlyAnAcknowledgedPurchaseTurnsAdsOff() throws Exception {
        // No purchase is stored at first, so getPreference returns the null default it was given
        // and ads are on.
        assertNull(NetworkUtils.getPreference(home, "IS_PBS_PURCHASED_PREF", null));
        assertTrue(NetworkUtils.isAdsEnabled(home));
        // The purchase record names the ads-free product, with purchaseState 0 and acknowledged
        // true. After the listener call, the stored flag reads true.
        home.new PurchaseListener().a(new l(0), Collections.singletonList(
                new n("{\"productId\":\"pbs_purchase_product_id\",\"purchaseState\":0,\"acknowledged\":true}")));
        assertEquals(true, NetworkUtils.getPreference(home, "IS_PBS_PURCHASED_PREF", null));
        assertFalse(NetworkUtils.isAdsEnabled(home));
    }
}

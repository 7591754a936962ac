/*
 * End-to-end Robolectric tests of the draw screens against the local test server. They cover Check
 * All searching the saved bonds of a chosen draw, All Draws loading a denomination's table and
 * opening a tapped draw, and Single Draw raising an alert when its page cannot be fetched. Each
 * test starts from a fresh HomeActivity, built after TestServer.start has pointed NetworkUtils at
 * the server. Screens are reached through the drawer or a hand-built intent, and TestServer.await
 * runs main-looper work until the background loads land.
 */
package landatia.velnera_tracker_scanner.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.bonds.data.BondDbHelper;
import app.util.NetworkUtils;
import landatia.velnera.velnera_tracker_scanner.R;
import landatia.velnera_tracker_scanner.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DrawsTest {
    HomeActivity home;

    @Before
    public void startHome() throws Exception {
        TestServer.start();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    // from the drawer as a user does; setSelection(pos, false) avoids Robolectric's extra listener call
    Intent drawer(int item) {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        // Returns the intent the drawer item started, or null if it started none. The caller
        // builds the next activity from this intent.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void checkAllSearchesSavedBondsOfChosenDrawAndLinksToAllDraws() throws Exception {
        String bonds = "953893,953893|100000,100010|";
        // Saved bonds go straight into the database as from,to pairs. Here one single bond sits
        // beside the range 100000 to 100010.
        new BondDbHelper(home).getWritableDatabase().execSQL(
                "UPDATE saved_bonds_table SET numbers = ? WHERE denomination = 100", new Object[] {bonds});
        CheckAllActivity check = Robolectric.buildActivity(CheckAllActivity.class, drawer(R.id.navigation_item_1)).setup().get();
        Spinner denom = check.findViewById(R.id.spinner_checkAll_denom);
        Spinner draw = check.findViewById(R.id.spinner_checkAll_draw);
        View link = check.findViewById(R.id.checkall_textview);
        // The All Draws link stays hidden until a search has been made.
        assertEquals(View.INVISIBLE, link.getVisibility());

        denom.setSelection(1, false);
        // Choosing a denomination loads its draws in the background. The draw spinner can be used
        // only after all four entries have arrived.
        TestServer.await(() -> draw.getCount() == 4);
        assertEquals("15-05-2021", draw.getItemAtPosition(2));
        draw.setSelection(2, false);
        check.findViewById(R.id.done_checkAll).performClick();
        Intent result = shadowOf(check).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("startedBy", 0));
        assertEquals("34", result.getStringExtra("DRAW_ID"));
        assertEquals(3, result.getIntExtra("SERVER_ID", 0));
        assertEquals("15-05-2021", result.getStringExtra("DRAW_DATE_BY_CHECKALL"));
        // wholeBondsArr holds one string per denomination slot, eight in all. Only the first, the
        // Rs.100 slot, holds bonds.
        assertArrayEquals(new String[] {bonds, "", "", "", "", "", "", ""}, result.getStringArrayExtra("wholeBondsArr"));

        // the "click here" line opens All Draws on the chosen denomination, which loads its table
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        // The started intent is built into a real AllDrawsActivity, so its own table load runs
        // against the server.
        AllDrawsActivity all = Robolectric.buildActivity(AllDrawsActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
        TestServer.await(() -> shadowOf(all.drawsWebView).getLastLoadDataWithBaseURL() != null);
        // The loaded table must link to a Rs.100 draw, which shows that the chosen denomination
        // was carried over.
        assertTrue(shadowOf(all.drawsWebView).getLastLoadDataWithBaseURL().data.contains("/alldraws/100-draw-35\""));

        // Position 2 is a denomination with no saved bonds. Done then starts nothing and only
        // shows a toast.
        denom.setSelection(2, false);
        TestServer.await(() -> draw.getCount() == 4);
        check.findViewById(R.id.done_checkAll).performClick();
        assertEquals(null, shadowOf(check).getNextStartedActivity());
        assertEquals("No Saved Bonds for this selected denomination", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allDrawsLoadsTableAndTappedDrawShowsItsWinners() throws Exception {
        AllDrawsActivity all = Robolectric.buildActivity(AllDrawsActivity.class, drawer(R.id.navigation_item_2)).setup().get();
        // a stale agent value: the draws site rejects it and the task fetches a new one
        NetworkUtils.setPreference(all, "USERAGGENT_2_PREF", "stale", true);
        ((Spinner) all.findViewById(R.id.spinner_denom_forDrawsList)).setSelection(2, false);
        WebView web = all.drawsWebView;
        // The table still arrives despite the stale agent value stored just before, so the
        // recovery path has to work for this wait to end.
        TestServer.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("Rs.200/- Draws:", ((TextView) all.findViewById(R.id.draws_showing)).getText().toString());
        // Finds the href ending in -draw-86 in the loaded HTML. Group 1 is the link exactly as
        // written in the table.
        Matcher link = Pattern.compile("href=\"([^\"]*-draw-86)\"").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());

        // True means the WebView does not navigate itself. Instead, the client starts
        // SingleDrawActivity for the tapped link.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        Intent single = shadowOf(all).getNextStartedActivity();
        assertEquals(SingleDrawActivity.class.getName(), single.getComponent().getClassName());
        // The URL extra is the draw page's full address. TITLE is its last path segment, and DENOM
        // is the selected denomination.
        assertEquals("https://drawsite.example/alldraws/200-draw-86", single.getStringExtra("URL"));
        assertEquals("200-draw-86", single.getStringExtra("TITLE"));
        assertEquals(200, single.getIntExtra("DENOM", 0));

        SingleDrawActivity draw = Robolectric.buildActivity(SingleDrawActivity.class, single).setup().get();
        TestServer.await(() -> shadowOf(draw.drawWebView).getLastLoadDataWithBaseURL() != null);
        assertEquals("200-draw-86 (Rs.200/-)", ((TextView) draw.findViewById(R.id.single_draw_title)).getText().toString());
        String table = shadowOf(draw.drawWebView).getLastLoadDataWithBaseURL().data;
        // Only table markup reaches the WebView, so the data begins with <table>. The number and
        // prize checks confirm that the winners' rows came through.
        assertTrue(table.startsWith("<table>") && table.contains("566950") && table.contains("250,000"));
    }

    @Test
    public void singleDrawFetchFailureShowsAlertThatDismisses() throws Exception {
        // This URL is expected to fail to load, so DrawLoader hands null to its callback.
        Intent intent = new Intent(home, SingleDrawActivity.class).putExtra("URL", "https://drawsite.example/alldraws/200-draw-99")
                .putExtra("TITLE", "200-draw-99").putExtra("DENOM", 200);
        SingleDrawActivity draw = Robolectric.buildActivity(SingleDrawActivity.class, intent).setup().get();
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // On failure nothing is loaded into the WebView.
        assertEquals(null, shadowOf(draw.drawWebView).getLastLoadDataWithBaseURL());
        // The OK button must dismiss the dialog. The await lets the dismissal's queued work run.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> !alert.isShowing());
    }
}

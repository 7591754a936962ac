/*
 * Robolectric tests for checking saved Rs.750 bonds against draw results. They cover saving bonds
 * through UpdateBondsTask, merging bond lists into ranges and building the query string in
 * ResultActivity, matching wins and the previous-results dialog, and the checks ManualActivity
 * makes on typed numbers. All tests work on the app's bond database through store and the column,
 * result and text helpers of HomeJobsTest. Tests that need draw data or results call
 * TestServer.start() first.
 */
package landatia.velnera_tracker_scanner.activities;

import static landatia.velnera_tracker_scanner.activities.HomeJobsTest.column;
import static landatia.velnera_tracker_scanner.activities.HomeJobsTest.result;
import static landatia.velnera_tracker_scanner.activities.HomeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.bonds.data.BondDbHelper;
import app.bonds.data.UpdateBondsTask;
import landatia.velnera.velnera_tracker_scanner.R;
import landatia.velnera_tracker_scanner.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ResultRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Overwrites one column of the existing Rs.750 row; update changes nothing when no row has
     * denomination 750, so it relies on the helper having created that row.
     */
    private void store(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        new BondDbHelper(context).getWritableDatabase().update("saved_bonds_table", values, "denomination = ?", new String[] {"750"});
    }

    /**
     * Builds the eight-slot per-denomination array that UpdateBondsTask and ResultActivity read,
     * with the bond entries at index 2 and empty strings everywhere else.
     */
    private static String[] rs750(String bonds) {
        return new String[] {"", "", bonds, "", "", "", "", ""};
    }

    @Test
    public void updateBondsTaskExpandsRangesAndTellsAlreadySaved() {
        // Seeds 100002 so that the first task meets a number that is already saved.
        store("numbers", "100002,100002|");
        // The range 100001 to 100003 expands to three numbers. 100002 is skipped as a duplicate,
        // which sets alreadySaved, and the other two are appended in order; the third field of
        // each entry ("all", "85") is not stored.
        UpdateBondsTask task = new UpdateBondsTask(context, rs750("100001,100003,all|555555,555555,85|"), 1, 3);
        task.doInBackground();
        assertTrue(task.alreadySaved);
        assertEquals("100002,100002|100001,100001|100003,100003|555555,555555|", column(context, "numbers", 750));

        // 555555 was saved by the previous task, so alreadySaved is set again and only 222222 is
        // appended.
        task = new UpdateBondsTask(context, rs750("555555,555555,all|222222,222222,all|"), 1, 3);
        task.doInBackground();
        assertTrue(task.alreadySaved);
        assertEquals("100002,100002|100001,100001|100003,100003|555555,555555|222222,222222|", column(context, "numbers", 750));

        // Both 333333 and 333334 are new, so alreadySaved stays false.
        task = new UpdateBondsTask(context, rs750("333333,333334,all|"), 1, 3);
        task.doInBackground();
        assertFalse(task.alreadySaved);
    }

    @Test
    public void compressBondRangesAndBuildResultString() {
        // The activity is created without setup(), so these two methods run without onCreate.
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class).get();
        // Entries are sorted and consecutive numbers merged: 100001, 100002 and 100003 become
        // 100001,100003. 100005 stays single and the 200000,200005 range is kept. The last entry
        // is read even without a trailing pipe.
        assertEquals("100001,100003|100005,100005|200000,200005|",
                activity.compressBondRanges("100003,100003|100005,100005|100001,100001|200000,200005|100002,100002"));
        // With a single draw, the merged entries are followed by "#87" with no closing "#".
        assertEquals("100001,100002|#87", activity.buildResultString("100002,100002|100001,100001", "87"));
        // With "-1", entries are grouped by their own draw field, and each group is written as its
        // ranges followed by "#draw#".
        String grouped = activity.buildResultString("123456,123456,all|100002,100002,85|100001,100001,85|", "-1");
        assertTrue(grouped, grouped.contains("100001,100002|#85#") && grouped.contains("123456,123456|#all#"));
        // "100001,100002|#85#" is 18 characters and "123456,123456|#all#" is 19, so a length of 37
        // proves nothing else is written.
        assertEquals(37, grouped.length());
    }

    @Test
    public void winsMatchedBeforeMoveToThePreviousResultsDialog() throws Exception {
        TestServer.start();
        // 123456 is already recorded as matched, so only 100002 counts as a new win.
        store("matched_nums", "123456#15-01-2021|");
        Intent intent = new Intent(context, ResultActivity.class).putExtra("startedBy", 1)
                .putExtra("wholeBondsArr", rs750("123456,123456,all|100002,100002,all|"));
        ResultActivity result = result(intent);
        assertEquals("Congrats, 1 Bond Matched", text(result.findViewById(R.id.bonds_matched)));
        assertEquals(1, result.results.size());
        // The new match is placed in front of the earlier entry, with the draw date taken from the
        // server's results.
        assertEquals("100002#15-07-2021|123456#15-01-2021|", column(context, "matched_nums", 750));
        // The previous-results dialog lists only the match stored before this check.
        result.findViewById(R.id.btn_old_results).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView previous = dialog.findViewById(R.id.prev_result_listview);
        assertEquals(1, previous.getAdapter().getCount());
        assertTrue(((String) previous.getAdapter().getItem(0)).startsWith("Bond Number: 123456\n"));
        dialog.findViewById(R.id.prev_result_close_dialog).performClick();
        assertFalse(dialog.isShowing());

        // Checking only the already-matched 123456 gives no new win, a toast and a zero count,
        // while the placeholder view and the old-results button stay shown.
        result = result(intent.putExtra("wholeBondsArr", rs750("123456,123456,all|")));
        assertEquals("No new wins of Rs.750 are yet matched!", ShadowToast.getTextOfLatestToast());
        assertEquals("Sorry, 0 Bond Matched", text(result.findViewById(R.id.bonds_matched)));
        assertEquals(View.VISIBLE, result.findViewById(R.id.result_list_place_view).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.btn_old_results).getVisibility());
    }

    @Test
    public void manualEntryRefusesWrongBonds() throws Exception {
        TestServer.start();
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class).setup().get();
        EditText from = manual.findViewById(R.id.from);
        // Each pair is the typed text and the expected toast, where null means none. Five digits
        // are refused, the first 123456 is accepted and the repeat is refused as a duplicate.
        String[][] singles = {{"12345", "Please Enter Your bond number correctly"}, {"123456", null},
                {"123456", "This bond is already added"}};
        for (String[] single : singles) {
            from.setText(single[0]);
            manual.findViewById(R.id.add_more).performClick();
            assertEquals(single[1], ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        assertEquals("[123456]", manual.bondNumbers.toString());
        manual.findViewById(R.id.done).performClick();
        // Pressing done with no denomination chosen is refused.
        assertEquals("Please Select Bond Type", ShadowToast.getTextOfLatestToast());

        // Extra CurrentTab 1 opens range entry; spinner position 3 yields the 750 seen in the
        // final assertion.
        manual = Robolectric.buildActivity(ManualActivity.class,
                new Intent(context, ManualActivity.class).putExtra("CurrentTab", 1)).setup().get();
        ((Spinner) manual.findViewById(R.id.spinner_denom)).setSelection(3, false);
        Spinner draws = manual.findViewById(R.id.spinner_draw);
        // The draw spinner fills in the background, so the test waits for it before pressing done.
        TestServer.await(() -> draws.getCount() == 4);
        String order = "Your second number must be greater than first one\nOr Range can't be more than 1000 numbers";
        // Equal ends are refused. 101001 - 100000 = 1001 exceeds the limit, a five-digit end is
        // refused, and 101000 - 100000 = 1000 is accepted.
        String[][] ranges = {{"100003", "100003", order}, {"100000", "101001", order},
                {"100000", "10100", "Please enter your both bond numbers correctly"}, {"100000", "101000", null}};
        for (String[] range : ranges) {
            ((EditText) manual.findViewById(R.id.from)).setText(range[0]);
            ((EditText) manual.findViewById(R.id.to)).setText(range[1]);
            manual.findViewById(R.id.done).performClick();
            assertEquals(range[2], ShadowToast.getTextOfLatestToast());
            // The activity finishes exactly when no toast was shown.
            assertEquals(range[2] == null, manual.isFinishing());
            ShadowToast.reset();
        }
        // An accepted range is kept as from, to, denomination and draw, where the draw is "all".
        assertEquals("[100000,101000,750,all]", manual.bondNumbers.toString());
    }
}

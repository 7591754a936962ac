/*
 * Robolectric tests for the camera scan flow between HomeActivity and ScanActivity. The scan
 * helper writes the frame texts to a temporary file named by the bonds.camera.frames property. It
 * then opens Home on a tab, walks through the Scan dialogs choosing Rs.750, and builds
 * ScanActivity from the intent Home started. back hands the scan's result to Home and row reads
 * Home's adapter, so each test checks both the scan screen and Home's list.
 */
package landatia.velnera_tracker_scanner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import landatia.velnera.velnera_tracker_scanner.R;
import landatia.velnera_tracker_scanner.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HomeActivity home;
    private Intent scanIntent;

    /** Taps Scan, CONTINUE and Rs.750 on Home's tab; the camera will read these frames. */
    private ActivityController<ScanActivity> scan(int tab, String... frames) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), Arrays.asList(frames));
        System.setProperty("bonds.camera.frames", file.getPath());
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        home.findViewById(R.id.scan).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after each click lets the next dialog appear and the spinner's listener run
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.scan_spinner_denom)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        scanIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ScanActivity.class, scanIntent).setup();
    }

    /** Hands the scan's result back to Home. */
    private void back(ScanActivity scan) {
        shadowOf(home).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
    }

    /** Home's list row at position, as "number denomination". */
    private String row(int position) {
        // A null convertView makes the adapter build a fresh row for the position.
        View row = home.homeListAdapter.getView(position, null, (ListView) home.findViewById(R.id.listView));
        return text(row, R.id.bond_num) + " " + text(row, R.id.bond_denom);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void singleScanAddsNumbersToHomeList() throws Exception {
        // "Rs.750 No. 123456" yields 123456, and the repeated 123456 is not added twice. From
        // "654321 / 1234567" only the six-digit 654321 is taken, so two bonds result.
        ScanActivity scan = scan(0, "Rs.750 No. 123456", "123456", "654321 / 1234567").get();
        TestServer.await(() -> scan.singleNumsList.size() == 2);
        assertEquals("2 bonds of Rs.750/-", text(scan.getWindow().getDecorView(), R.id.scan_count_textview));
        scan.findViewById(R.id.scan_done_button).performClick();
        back(scan);
        assertEquals("123456 Rs.750", row(0));
        assertEquals("654321 Rs.750", row(1));
        assertEquals(2, home.homeListAdapter.getCount());
    }

    @Test
    public void rangeScanAddsRangeToHomeList() throws Exception {
        // On the range tab the first frame is the start and the second the end, after which the
        // activity finishes itself.
        ScanActivity scan = scan(1, "100001", "100200").get();
        TestServer.await(scan::isFinishing);
        assertEquals("From: 100001", text(scan.getWindow().getDecorView(), R.id.range_from_textview));
        assertEquals("To: 100200", text(scan.getWindow().getDecorView(), R.id.range_to_textview));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Now scan second bond"));
        back(scan);
        assertEquals("100001 To 100200 Rs.750", row(0));
        assertEquals(1, home.homeListAdapter.getCount());
    }

    @Test
    public void rangeEndIsGreaterThanStartByAtMost1000() throws Exception {
        // 200000 equal to the start, 199999 below it and 201001 (1001 above) are refused. 201000,
        // exactly 1000 above, is accepted.
        ScanActivity scan = scan(1, "200000", "200000", "199999", "201001", "201000").get();
        TestServer.await(scan::isFinishing);
        // The range comes back as "from,to" in the scanRangeBondDetail extra.
        assertEquals("200000,201000", shadowOf(scan).getResultIntent().getStringExtra("scanRangeBondDetail"));
    }

    @Test
    public void deletedNumberIsScannedAgainAfterCameraRestarts() throws Exception {
        ActivityController<ScanActivity> controller = scan(0, "111111", "222222", "333333");
        ScanActivity scan = controller.get();
        TestServer.await(() -> scan.singleNumsList.size() == 3);
        // Deletes the first row, 111111.
        scan.singleBondsAdapter.getView(0, null, scan.listView).findViewById(R.id.delete_scan_bondnum_img).performClick();
        assertEquals(Arrays.asList("222222", "333333"), scan.singleNumsList);
        assertEquals("2 bonds of Rs.750/-", text(scan.getWindow().getDecorView(), R.id.scan_count_textview));
        // Pausing and resuming restarts the camera, which reads the frames again. Only the deleted
        // 111111 is new, so it is appended at the end.
        controller.pause().resume();
        TestServer.await(() -> scan.singleNumsList.size() == 3);
        assertEquals(Arrays.asList("222222", "333333", "111111"), scan.singleNumsList);
    }
}

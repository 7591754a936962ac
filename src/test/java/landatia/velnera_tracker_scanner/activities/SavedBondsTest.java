/*
 * Robolectric tests for SavedBondsActivity, the expandable list of saved bonds grouped by
 * denomination. Static helpers seed database rows, open the activity and wait for its headers, lay
 * the list out to reach real row views, and click row buttons, confirming the dialog when asked.
 * Other helpers answer the file-picker and sign-in requests with results. Tests cover listing and
 * copying, deleting one bond or a whole denomination, exporting and importing files, and Drive
 * backup and restore against TestServer.
 */
package landatia.velnera_tracker_scanner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.bonds.data.BondDbHelper;
import landatia.velnera.velnera_tracker_scanner.R;
import landatia.velnera_tracker_scanner.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SavedBondsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Opens a new helper on each call; the test writes through it to the same database the
     * activity reads.
     */
    static SQLiteDatabase db() {
        return new BondDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * Replaces both numbers and matched_nums of an existing denomination row, and an empty string
     * clears a column.
     */
    static void seed(int denom, String numbers, String matched) {
        ContentValues v = new ContentValues();
        v.put("numbers", numbers);
        v.put("matched_nums", matched);
        db().update("saved_bonds_table", v, "denomination=?", new String[] {"" + denom});
    }

    static String column(String col, int denom) {
        return HomeJobsTest.column(RuntimeEnvironment.getApplication(), col, denom);
    }

    /**
     * The activity loads its headers off the main thread, so this waits until listHeadersDenom has
     * entries.
     */
    static SavedBondsActivity open(Intent intent) throws InterruptedException {
        SavedBondsActivity a = Robolectric.buildActivity(SavedBondsActivity.class, intent).setup().get();
        TestServer.await(() -> !a.listHeadersDenom.isEmpty());
        return a;
    }

    /** The list's row of a group (child -1) or of a child, laid out as the screen shows it. */
    static View row(SavedBondsActivity a, int group, int child) {
        // Expanding first makes the group's child rows exist in the flat list.
        ExpandableListView l = a.expListView;
        l.expandGroup(group);
        // An exact 4000 by 4000 measure and layout makes the list create views for the rows the
        // tests read.
        int spec = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
        l.measure(spec, spec);
        l.layout(0, 0, 4000, 4000);
        // getChildAt counts from the first visible row, so the flat position is offset by
        // getFirstVisiblePosition.
        return l.getChildAt(l.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child)) - l.getFirstVisiblePosition());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * With confirm set, presses the positive button of the newest AlertDialog. Idling the main
     * looper then runs posted work before the test asserts.
     */
    static void click(SavedBondsActivity a, int group, int child, int id, boolean confirm) {
        row(a, group, child).findViewById(id).performClick();
        if (confirm)
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a group's import or export and answers the file picker with the file. */
    static void pick(SavedBondsActivity a, int group, int id, File f) {
        // Child -1 clicks the group header, whose import or export button starts a picker for a
        // result.
        click(a, group, -1, id, false);
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    static void signIn(SavedBondsActivity a, int menuItem) {
        shadowOf(a).clickMenuItem(menuItem);
        Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
        // Sign-in is answered with an authAccount extra, the account the Drive calls run as.
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("authAccount", "user@example.com"));
    }

    static void awaitToast(String text) throws InterruptedException {
        // Toasts appear after background work, so this polls until the expected text is the latest
        // toast.
        TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listGroupsByDenominationWithTotalsLastMatchedWorthAndCopy() throws Exception {
        // Numbers are stored unsorted and shown sorted. The matched entry "222222#5" adds "Last
        // Matched: 5" to that child.
        seed(100, "222222,222222|111111,111111|", "222222#5|");
        seed(7500, "333333,333333|", "");
        SavedBondsActivity a = open(null);
        assertEquals("Rs.100\nTotal: 2", text(row(a, 0, -1), R.id.elv_denom_header));
        assertEquals("111111", text(row(a, 0, 0), R.id.elv_bondnum_child));
        assertEquals("222222\nLast Matched: 5", text(row(a, 0, 1), R.id.elv_bondnum_child));
        // Group 4 is Rs.7500, and its header shows the amount with a thousands separator.
        assertEquals("Rs.7,500\nTotal: 1", text(row(a, 4, -1), R.id.elv_denom_header));
        // Group 1 has no seeded bonds, so its export button is disabled.
        assertFalse(row(a, 1, -1).findViewById(R.id.head_export).isEnabled());
        // 2 × 100 + 1 × 7,500 = 7,700.
        assertEquals("Total value: 7,700 PKR", text(a.getWindow().getDecorView(), R.id.saved_bonds_worth_textview));

        // A long click copies the number to the clipboard.
        row(a, 0, 0).findViewById(R.id.elv_bondnum_child).performLongClick();
        assertEquals("111111", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Number Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteOneBondOrAllOfADenominationAfterConfirming() throws Exception {
        seed(100, "111111,111111|222222,222222|333333,333333|", "222222#5|333333#6|");
        seed(750, "444444,444444|", "");
        SavedBondsActivity a = open(null);
        click(a, 0, 1, R.id.child_delete, true); // 222222, matched before: its matched entry goes too
        assertEquals("111111,111111|333333,333333|", column("numbers", 100));
        assertEquals("333333#6|", column("matched_nums", 100));
        click(a, 0, 0, R.id.child_delete, true); // 111111, never matched: matched_nums is kept
        assertEquals("333333,333333|", column("numbers", 100));
        assertEquals("333333#6|", column("matched_nums", 100));
        assertEquals("Rs.100\nTotal: 1", text(row(a, 0, -1), R.id.elv_denom_header));

        // Group 2 is Rs.750, and its header delete empties the whole numbers column after
        // confirming.
        click(a, 2, -1, R.id.head_delete, true);
        assertEquals("All Bonds of Rs.750 are Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("", column("numbers", 750));
        assertEquals("Rs.750\nTotal: 0", text(row(a, 2, -1), R.id.elv_denom_header));
        // Only 333333 at Rs.100 is left, so the worth drops to 100.
        assertEquals("Total value: 100 PKR", text(a.getWindow().getDecorView(), R.id.saved_bonds_worth_textview));
    }

    @Test
    public void exportWritesCategoryTotalsAndFiveNumbersALine() throws Exception {
        // Six Rs.750 bonds are worth 6 × 750 = 4,500. Numbers are written five to a tab-separated
        // line, so the sixth starts a new line; only the first seven lines are checked.
        seed(750, "111111,111111|222222,222222|333333,333333|444444,444444|555555,555555|666666,666666|", "666666#9|");
        SavedBondsActivity a = open(null);
        File f = tmp.newFile();
        pick(a, 2, R.id.head_export, f);
        awaitToast("Exported Rs.750 bonds to a file");
        assertEquals(List.of("Category: Rs.750/-", "Total bonds: 6 bonds.", "Total worth: 4,500 PKR", "",
                "111111\t222222\t333333\t444444\t555555", "666666", ""), Files.readAllLines(f.toPath()).subList(0, 7));
    }

    @Test
    public void importMergesEverySixDigitNumberThenReloadsTheList() throws Exception {
        seed(100, "111111,111111|", "");
        SavedBondsActivity a = open(null);
        File f = tmp.newFile();
        // Only six-digit tokens are taken: 12345 and 1234567 are ignored, and 111111 is already
        // saved. So 222222 and 333333 are appended in file order.
        Files.writeString(f.toPath(), "222222, 111111\nx 12345 1234567;333333\n");
        pick(a, 0, R.id.head_import, f);
        // A successful import finishes the activity and starts it again, so the next started
        // intent opens the reloaded list.
        TestServer.await(a::isFinishing);
        assertEquals("111111,111111|222222,222222|333333,333333|", column("numbers", 100));
        SavedBondsActivity reloaded = open(shadowOf(a).getNextStartedActivity());
        assertEquals("Rs.100\nTotal: 3", reloaded.listHeadersDenom.get(0));
    }

    @Test
    public void importRefusesAnotherCategoryAndAFileWithoutNumbers() throws Exception {
        SavedBondsActivity a = open(null);
        File f = tmp.newFile();
        // A file whose category line names Rs.7500 is refused when imported into Rs.750.
        Files.writeString(f.toPath(), "Category: Rs.7500/-\n555555\n");
        pick(a, 2, R.id.head_import, f);
        awaitToast("Error, Importing some other category of bonds into Rs.750/- category");
        // The category matches but there is no six-digit number, because 12345 has five digits, so
        // nothing is imported.
        Files.writeString(f.toPath(), "Category: Rs.750/-\nTotal bonds: 12345 bonds.\n");
        pick(a, 2, R.id.head_import, f);
        awaitToast("Error, data is not found");
        assertEquals("", column("numbers", 750));
    }

    @Test
    public void driveRestoreWithoutBackupThenBackupAndRestoreMerges() throws Exception {
        TestServer.start();
        seed(750, "333333,333333|", "");
        // Restoring before any backup exists gives the no-backup toast; then a backup of 333333 is
        // uploaded.
        SavedBondsActivity a = open(null);
        signIn(a, R.id.download_drive);
        awaitToast("Sorry, No Backup Found on your online Drive, it seems you didn't save any bonds data to your drive even at once");
        signIn(a, R.id.upload_drive);
        awaitToast("Bonds are saved on your online Drive as a Backup, so you can access them on reinstall of this app");
        seed(750, "444444,444444|", "");
        signIn(a, R.id.download_drive);
        TestServer.await(a::isFinishing);
        // Restore merges, keeping the local 444444 first and appending the backed-up 333333.
        assertEquals("444444,444444|333333,333333|", column("numbers", 750));
    }
}

/*
 * A single Robolectric test that opens Home as the launcher entry and checks its two tabs, list
 * and four action buttons. It then follows three drawer items to the draw schedule, prize table
 * and about screens, building each screen from the intent Home started.
 */
package landatia.velnera_tracker_scanner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import landatia.velnera.velnera_tracker_scanner.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void homeShowsTabsListButtonsAndDrawerScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();

        TabLayout tabs = home.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Single", tabs.getTabAt(0).getText().toString());
        assertEquals("Range", tabs.getTabAt(1).getText().toString());
        assertTrue(home.findViewById(R.id.listView) instanceof ListView);
        // Each of the four action buttons must be visible on start.
        for (int id : new int[] {R.id.scan, R.id.manual, R.id.check_and_saveBonds, R.id.checkOnlyBonds})
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());

        NavigationView drawer = home.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the drawer's item handler, which starts the screen read
        // back through getNextStartedActivity.
        drawer.getMenu().performIdentifierAction(R.id.navigation_item_3, 0);
        Intent schedule = shadowOf(home).getNextStartedActivity();
        assertEquals(DrawScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        DrawScheduleActivity scheduleScreen = Robolectric.buildActivity(DrawScheduleActivity.class, schedule).setup().get();
        WebView table = scheduleScreen.findViewById(R.id.draw_schedule_webview);
        // The schedule is loaded as HTML data into the WebView, and only a known text in it is
        // checked.
        assertTrue(shadowOf(table).getLastLoadDataWithBaseURL().data.contains("Muzaffarabad"));

        drawer.getMenu().performIdentifierAction(R.id.navigation_item_4, 0);
        PrizesDetailsActivity prizes = Robolectric.buildActivity(PrizesDetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TableLayout prizesTable = prizes.findViewById(R.id.winning_amount_table);
        // The prize table is checked for at least eight rows, not an exact count.
        assertTrue(prizesTable.getChildCount() >= 8);

        drawer.getMenu().performIdentifierAction(R.id.navigation_item_9, 0);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.about_text)).getText().toString().contains("HELP"));
    }
}

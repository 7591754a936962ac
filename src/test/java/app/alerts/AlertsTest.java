/*
 * Robolectric tests of the draw alerts. AlarmScheduler.setupForAlerts must arm an alarm for the
 * next scheduled draw. PendingBondsReceiver must post a notification only when a denomination in
 * its DENOMS extra has saved bonds, and then re-arm; a boot broadcast only re-arms. Saved bonds
 * are written straight into saved_bonds_table through BondDbHelper, and the results are read back
 * through Robolectric's shadows of AlarmManager and NotificationManager.
 */
package app.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import app.bonds.data.BondDbHelper;
import landatia.velnera_tracker_scanner.broadcast_receivers.PendingBondsReceiver;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the earliest alarm still scheduled on the shadowed AlarmManager, or null when none
     * is set.
     */
    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void alarmIsArmedForTheNextDrawAheadOfNow() {
        AlarmScheduler.setupForAlerts(app);
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        // The trigger time is turned into a Calendar in the default time zone so that its hour and
        // minute can be checked against 21:01.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(1, at.get(Calendar.MINUTE));
        // The PendingIntent's saved intent is what the receiver will get when the alarm fires.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(fired.getBooleanExtra("PENDING", false));
        // the schedule's entry for that day names the denominations
        String day = String.format("%02d/%02d/", at.get(Calendar.DAY_OF_MONTH), at.get(Calendar.MONTH) + 1);
        String denoms = fired.getStringExtra("DENOMS");
        boolean listed = false;
        for (String entry : app.getResources().getStringArray(landatia.velnera.velnera_tracker_scanner.R.array.general_draw_schedule))
            listed |= entry.equals(day + "," + denoms) || at.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY && entry.endsWith("," + denoms);
        assertTrue(day + " " + denoms, listed);
    }

    @Test
    public void pendingDrawNotifiesOnlyForSavedBondsAndReArms() {
        ContentValues values = new ContentValues();
        // Numbers are stored as "from,to|" pairs, and a single bond is a pair with equal ends.
        values.put("numbers", "123456,123456|");
        new BondDbHelper(app).getWritableDatabase().update("saved_bonds_table", values, "denomination = ?", new String[] {"750"});
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each delivery copies this base intent, so each call carries only its own DENOMS extra.
        Intent pending = new Intent(app, PendingBondsReceiver.class).setAction(PendingBondsReceiver.MY_UNIQUE_ACTION)
                .putExtra("PENDING", true);
        // DENOMS separates denominations with "|". Neither 1500 nor 100 has saved bonds here, so
        // no notification may appear.
        new PendingBondsReceiver().onReceive(app, new Intent(pending).putExtra("DENOMS", "1500|100"));
        assertEquals(0, shadowOf(notifications).size());

        new PendingBondsReceiver().onReceive(app, new Intent(pending).putExtra("DENOMS", "750"));
        assertEquals(1, shadowOf(notifications).size());
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("landatia.velnera_tracker_scanner.activities.CheckAllActivity", open.getComponent().getClassName());
        // The notification opens Check All on denomination position 3 for Rs.750. It carries every
        // denomination's saved bonds: index 2 holds the 750 row, and index 0, with nothing saved,
        // is empty.
        assertEquals(3, open.getIntExtra("denom_pos_checkAllToAllDrawsAct", 0));
        String[] bonds = open.getStringArrayExtra("wholeBondsArr");
        assertEquals("123456,123456|", bonds[2]);
        assertEquals("", bonds[0]);
        // Handling a pending alert also schedules the next alarm.
        assertTrue(nextAlarm() != null);

        // a second alert before the first is tapped opens on its own denomination
        values.put("numbers", "654321,654321|");
        new BondDbHelper(app).getWritableDatabase().update("saved_bonds_table", values, "denomination = ?", new String[] {"200"});
        new PendingBondsReceiver().onReceive(app, new Intent(pending).putExtra("DENOMS", "200"));
        // The first notification is read again after the Rs.200 alert. Its intent must now carry
        // position 2, not the 3 from the Rs.750 alert.
        open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(2, open.getIntExtra("denom_pos_checkAllToAllDrawsAct", 0));
    }

    @Test
    public void bootBroadcastOnlyReArms() {
        // A boot intent has no PENDING extra. Alarms do not survive a reboot, so the receiver must
        // schedule again, without posting anything.
        new PendingBondsReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(nextAlarm() != null);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}

/*
 * Finds the next draw from the general_draw_schedule string array and sets one RTC_WAKEUP alarm
 * that broadcasts to PendingBondsReceiver one minute after that draw's 21:00 time. Each array
 * entry is read as a comma-separated pair: a day/month prefix that becomes a dd/MM/yyyy date once
 * a year is appended, and a denomination passed on as the DENOMS extra. Entries are tried in array
 * order and the first one still in the future is used; if none is, no alarm is set.
 */
package app.alerts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import landatia.velnera.velnera_tracker_scanner.R;
import landatia.velnera_tracker_scanner.broadcast_receivers.PendingBondsReceiver;

/**
 * Class to setup alarm for next pending prize bonds
 */
public class AlarmScheduler {
    public static void setupForAlerts(Context context) {
        /*Checking for next draw date*/
        String[] dateSchedule =  context.getResources().getStringArray(R.array.general_draw_schedule);
        String nextPendingDate = "";
        String nextPendingDenom = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date today = new Date();
        String todayString = sdf.format(today);
        String[] todaySplit = todayString.split("/");
        // After the 15th of December the schedule is dated in the next year, so late-December
        // calls look ahead; for example, day 16 of month 12 yields today's year plus one, while
        // day 15 keeps the current year.
        if(Integer.parseInt(todaySplit[0]) > 15 && Integer.parseInt(todaySplit[1]) == 12) {
            todayString = "" + (Integer.parseInt(todaySplit[2]) + 1);
        }else {
            todayString = todaySplit[2];
        }

        for(int i=0;i<dateSchedule.length;i++) {
            String dateString = dateSchedule[i].split(",")[0] + todayString;
            String[] split = dateString.split("/");
            Calendar dateCal = Calendar.getInstance();
            dateCal.set(Integer.parseInt(split[2]),Integer.parseInt(split[1])-1,
                    Integer.parseInt(split[0]),21,0,0);
            // A draw falling on a weekend moves to the following Monday: two days forward from
            // Saturday, one from Sunday.
            if(dateCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
                    dateCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                while (dateCal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                    dateCal.add(Calendar.DATE,+1);
                }
            }

            // Compared against the 21:00 time, so a draw later today still counts until that hour.
            if(today.before(dateCal.getTime())) {
                nextPendingDate = sdf.format(dateCal.getTime());
                nextPendingDenom = dateSchedule[i].split(",")[1];
                break;
            }
        }

        if(nextPendingDate != null && !nextPendingDate.equals("")){
            String[] pendingSplit = (nextPendingDate + "," + nextPendingDenom).split(",");
            int year = Integer.parseInt(pendingSplit[0].split("/")[2]);
            int month =  Integer.parseInt(pendingSplit[0].split("/")[1])-1;
            int day =  Integer.parseInt(pendingSplit[0].split("/")[0]);

            // Set alarm for next pending draw
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            // clear() drops the current time fields, so the alarm fires at exactly 21:01:00 with
            // zero milliseconds.
            cal.clear();
            cal.set(year,month,day,21,1,0);

            Intent i = new Intent(context,PendingBondsReceiver.class);
            i.setAction(PendingBondsReceiver.MY_UNIQUE_ACTION);
            i.putExtra("PENDING",true);
            i.putExtra("DENOMS",pendingSplit[1]);
            int pendingRequestCode = 5432190;
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once; the fixed request code and
            // the action identify it to the system.
            PendingIntent pi = PendingIntent.getBroadcast(context, pendingRequestCode, i,
                    PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);

        }
    }
}

package landatia.velnera_tracker_scanner.broadcast_receivers;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;

import app.alerts.AlarmScheduler;
import app.bonds.data.BondDbHelper;

import landatia.velnera.velnera_tracker_scanner.R;
import landatia.velnera_tracker_scanner.activities.CheckAllActivity;

/**
 * Posts one alert listing saved bonds of pending denominations, then schedules the next alert.
 */
public class PendingBondsReceiver extends BroadcastReceiver {

    public static final String MY_UNIQUE_ACTION = "ACTION_PRIZEBONDS_ALERT";

    public NotificationManager notifManager;

    // Get the dominations required whose results are pending
    private String[] getPendingBondsArr(String pendingDenom, Context context) {
        // separating pending denominations
        String[] denoms=pendingDenom.split("\\|");

        // reading database
        BondDbHelper pbHelper = new BondDbHelper(context);
        SQLiteDatabase pbReader = pbHelper.getReadableDatabase();

        // No sort order is given, so rows come back in the database's own order, which the slot
        // mapping below relies on.
        Cursor bondNumCursor = pbReader.query("saved_bonds_table",                //table name
                new String[]{"numbers"},         //column name
                null,                          //selection statement for WHERE statement without the 'WHERE'
                null,                   //selection args
                null,              //columns to group by
                null,               //columns to filter by row groups
                null);              //sort order

        // Slot i holds the numbers of table row i and is matched with wholeDenomArr[i], so the
        // rows are expected in the same order as R.array.denominations.
        String[] wholeBondsArr=new String[8];
        if (bondNumCursor != null) {
            int j=0;

            int bondNumColumnIndex=bondNumCursor.getColumnIndex("numbers");
            while (bondNumCursor.moveToNext()){
                wholeBondsArr[j]=bondNumCursor.getString(bondNumColumnIndex);
                j++;
            }
            bondNumCursor.close();
        }
        pbHelper.close();

        int[] wholeDenomArr=context.getResources().getIntArray(R.array.denominations);
        int denomsLen=denoms.length;
        // Only one or two pending denominations are filtered; with three or more, no slot is
        // blanked and every saved list is kept.
        for(int i=0;i<wholeBondsArr.length;i++){
            if(denomsLen==1){ // if there is only one denomination pending
                // DENOMS must hold plain integers split by '|', such as "500|1000"; any other
                // token makes parseInt throw NumberFormatException.
                if(Integer.parseInt(denoms[0])!=wholeDenomArr[i])
                    wholeBondsArr[i]=""; //Pending list for all denominations except for the pending one will    be empty
            }
            else if(denomsLen==2){ // if there are two denominations pending
                // A slot is blanked only when it matches neither of the two pending denominations.
                if(Integer.parseInt(denoms[0])!=wholeDenomArr[i])
                    if(Integer.parseInt(denoms[1])!=wholeDenomArr[i])
                        wholeBondsArr[i]=""; //Pending list for all denominations except for the two pending ones will    be empty
            }
        }

        return wholeBondsArr;
    }

    /**
     * Sends the kept per-denomination lists to CheckAllActivity along with the 1-based position of
     * the first non-empty list.
     */
    public void createNotification(Context context,String[] wholeBondsArr,int denomPos, String denom) {
        // Create notification default intent.
        long[] vibr=new long[]{1000,1000,1000,1000};
        // The manager is fetched once and kept for later calls on this receiver.
        if(notifManager==null)
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        long when=System.currentTimeMillis();
        Intent intent = new Intent(context, CheckAllActivity.class);
        // CLEAR_TOP reuses an open CheckAllActivity instead of stacking a new one on top of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("denom_pos_checkAllToAllDrawsAct",denomPos);

        Bundle args = new Bundle();
        args.putStringArray("wholeBondsArr",wholeBondsArr);
        intent.putExtras(args);

        // The fixed request code means every alert targets the same PendingIntent slot, so
        // FLAG_UPDATE_CURRENT gives it this alert's extras, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent=PendingIntent.getActivity(context,7861094, intent,PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT);

        String CHANNEL_ID="CHANNEL_ID_PBS";
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context,CHANNEL_ID)
            .setTicker("Bonds Latest Draw List Alert\nTap to see the results")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Bonds Result(s)("+denom+")")
            .setContentText("Tap to see the results.\nNote: This alert is purely system generated so, if you think it is of no use now"
                    +" then you can surely ignore this. Alternatively, you can have your all latest results by" +
                    " using 'Check All Bonds' feature of this app.")
            .setWhen(when)
            .setContentIntent(pendingIntent)
            .setVibrate(vibr)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true);

        // From Android O a notification needs a channel; the channel is created only the first
        // time, and its settings take the place of the builder's priority.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if(notifManager.getNotificationChannel(CHANNEL_ID)==null) {
                CharSequence channelName="CHANNEL_TITLE_PBS";
                int importance=NotificationManager.IMPORTANCE_HIGH;
                boolean vibrToBeEnabled=true;
                NotificationChannel notificationChannel=new NotificationChannel(CHANNEL_ID, channelName, importance);
                notificationChannel.enableVibration(vibrToBeEnabled);
                notificationChannel.setVibrationPattern(vibr);
                notifManager.createNotificationChannel(notificationChannel);
            }

        }
        else{
            // Below O, the builder's priority stands in for the channel importance.
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        NotificationCompat.BigTextStyle bigTextStyle=new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle("Bonds Results("+denom+")");
        bigTextStyle.bigText("Tap to see the results\nYou may ignore this if you have already seen the results of this draw...");
        mBuilder.setStyle(bigTextStyle);

        // Notification id 0 is fixed, so each new alert replaces the previous one.
        Notification myNotification=mBuilder.build();

        //Post a notification to be shown in the status bar.
        notifManager.notify(0, myNotification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // a null intent is ignored; a non-pending intent only reschedules the alerts,
        // a pending one also notifies about the pending bonds
        if(intent!=null && !intent.getBooleanExtra("PENDING", false)) {
            // A non-pending intent skips notifying and only reschedules, using the application
            // context.
            context=context.getApplicationContext();
        }
        else if(intent!=null && intent.getBooleanExtra("PENDING", false)) {
            // DENOMS is also shown in the title, so it is passed through unchanged.
            String[] wholeBondsArr = getPendingBondsArr(intent.getStringExtra("DENOMS"), context);

            boolean hasPendingBonds = false;
            // denomPos is 1-based; a value of 1 means the first denomination slot.
            int denomPos = 1; // if the first denom in the wholedenomarr itself is pending
            for (int i = 0; i < wholeBondsArr.length; i++) {
                // The first non-empty slot decides which denomination the activity opens on.
                if (!wholeBondsArr[i].equals("")) {
                    hasPendingBonds = true;
                    denomPos = i + 1;
                    break;
                }
            }
            //creating notification only if any pending exists
            if(hasPendingBonds)
                createNotification(context,wholeBondsArr, denomPos, intent.getStringExtra("DENOMS"));
        }
        else {
            // A null intent neither notifies nor reschedules.
            return;
        }
        // schedule the alarm for the next alert
        AlarmScheduler.setupForAlerts(context);
    }
}

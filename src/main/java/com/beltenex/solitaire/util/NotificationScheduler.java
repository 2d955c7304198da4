/*
 * Builds a notification that opens MainActivity and has ShowNotification post it after a delay.
 * schedule packs the notification, its id, a repeat count and the delay into a broadcast intent
 * and sets a wakeup alarm on the elapsed-realtime clock; ShowNotification reads these extras to
 * post and possibly reschedule.
 */
package com.beltenex.solitaire.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.beltenex.solitaire.R;
import com.beltenex.solitaire.activity.MainActivity;

public class NotificationScheduler
{
    private Context context;


    /**
     * Static and never changed here, so every scheduled notification is posted under id 1 and
     * replaces the previous one.
     */
    public static int notificationId = 1;

    public NotificationScheduler(Context context) {
        this.context = context;
    }

    public Notification buildNotification(String notificationText) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        String title = context.getResources().getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title);                           // required
        builder.setContentText(notificationText);   // required
        builder.setSmallIcon(R.mipmap.ic); // required
        builder.setTicker(context.getText(R.string.notification_ticker));
        builder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return builder.build();
    }

    public void schedule(Notification notification, long delay, int times) {
        Intent notificationIntent = new Intent(context, ShowNotification.class);

        notificationIntent.putExtra(ShowNotification.extraNotificationId, notificationId);
        notificationIntent.putExtra(ShowNotification.extraNotification, notification);
        notificationIntent.putExtra(ShowNotification.extraNotificationTimes, times);
        notificationIntent.putExtra(ShowNotification.extraNotificationDelay, delay);

        // Request code 0 and the same target make every call produce an equal PendingIntent,
        // updated with the new extras, so a new schedule replaces any alarm still pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Elapsed realtime keeps counting in deep sleep: a delay of 3600000 fires an hour from
        // now, whatever the wall clock does.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // API 23 and up may fire even in Doze idle, API 19 to 22 fire exactly, and older versions
        // use set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
        }
        else
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }
}

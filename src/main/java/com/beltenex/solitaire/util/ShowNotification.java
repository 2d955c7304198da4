/*
 * Receives the alarm set by NotificationScheduler, posts the notification carried in the intent,
 * logs an analytics event, and reschedules itself while repeats remain.
 */
package com.beltenex.solitaire.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltenex.solitaire.R;

import org.a.a.util.AnalyticsLogger;

public class ShowNotification extends BroadcastReceiver
{
    public static String extraNotificationId = "notification-id";
    public static String extraNotification = "notification";
    public static String extraNotificationTimes = "notification-times";
    public static String extraNotificationDelay = "notification-delay";

    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra(extraNotificationId, 0);
        // The count drops by one before the check, so times 3 yields three posts in all; a missing
        // extra means a single post.
        int times = intent.getIntExtra(extraNotificationTimes, 1) - 1;
        long delay = intent.getLongExtra(extraNotificationDelay, 0);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(extraNotification);
        nm.notify(notificationId, notification);

        AnalyticsLogger.logEvent("Push notification");

        // Repeats carry the notification_push text rather than the original notification, with the
        // same delay and the lowered count; a zero delay stops repeats.
        if(times > 0 && delay > 0){
            NotificationScheduler notificationScheduler = new NotificationScheduler(context);
            notification = notificationScheduler.buildNotification(context.getString(R.string.notification_push));
            notificationScheduler.schedule(notification, delay, times);
        }
    }
}

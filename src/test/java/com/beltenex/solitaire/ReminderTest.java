/*
 * Checks the local reminder end to end. Starting the app schedules one wake-up alarm on elapsed
 * real time, and its pending intent targets the ShowNotification receiver. Advancing Robolectric's
 * main looper past the trigger posts notification 1, and tapping it opens MainActivity. The
 * extraNotificationTimes extra decides whether the receiver also schedules the next alarm at the
 * same delay: with 2 it posts and reschedules once, and with the start's own intent it only posts.
 * A second test shows that nothing is scheduled on the excluded manufacturer.
 */
package com.beltenex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.util.ShowNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The start schedules the reminder; the alarm fires the receiver, which posts it and reschedules. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private static final long DELAY = 432000000L; // the delay of a non-debuggable build (5 days)

    @Test
    public void reminderScheduledAtStartIsPostedWhenTheAlarmFires() throws Exception {
        // With auto-schedule on, idling the looper past an alarm's trigger time delivers its
        // pending intent, and the rest of the test relies on that.
        ShadowAlarmManager.setAutoSchedule(true);
        StartTest.start();
        Application app = RuntimeEnvironment.getApplication();
        // no mutability flag, exact alarm and no channel: the rules of SDK 25 and older
        assertTrue(app.getApplicationInfo().targetSdkVersion <= 25);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notes = shadowOf(nm);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ShowNotification.class.getName(), fired.getComponent().getClassName());
        // Some time passes after the start schedules the alarm, so the remainder may be a little
        // under DELAY; up to 10 s of slack is allowed.
        long left = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
        assertTrue(left <= DELAY && left > DELAY - 10000);

        // Idling to 1 s before the trigger must post nothing, and the next 2 s pass the trigger by
        // 1 s, so the notification is there.
        ShadowLooper.idleMainLooper(left - 1000, TimeUnit.MILLISECONDS);
        assertEquals(0, notes.size());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Notification shown = notes.getNotification(1);
        assertEquals("Spider Solitaire", shadowOf(shown).getContentTitle().toString());
        assertEquals(app.getString(R.string.notification_push), shadowOf(shown).getContentText().toString());
        shown.contentIntent.send();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, alarms.getScheduledAlarms().size()); // shown once: no repeat left

        // With a repeat left, the receiver posts and schedules the next at the same delay.
        Intent again = new Intent(fired).putExtra(ShowNotification.extraNotificationTimes, 2);
        // Clearing the first notification makes the next size check count only what this broadcast
        // posts.
        nm.cancelAll();
        app.sendBroadcast(again);
        ShadowLooper.idleMainLooper();
        assertEquals(1, notes.size());
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The looper clock moves only when the looper is idled, so the next trigger is exactly now
        // plus DELAY.
        assertEquals(SystemClock.elapsedRealtime() + DELAY, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        nm.cancelAll();
        // Idling exactly DELAY reaches that trigger. The second posting reuses id 1 with the same
        // text and leaves no alarm behind, so the repeat count has run out.
        ShadowLooper.idleMainLooper(DELAY, TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.notification_push),
                shadowOf(notes.getNotification(1)).getContentText().toString());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void noReminderOnTheExcludedManufacturer() {
        // Only the manufacturer differs from the first test's start, so it alone explains the
        // empty alarm list.
        ShadowBuild.setManufacturer("Xiaomi");
        StartTest.start();
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
    }
}

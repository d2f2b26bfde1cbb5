/*
 * Checks the reminder path from start to finish. Launching MainActivity and pressing back twice
 * must leave an alarm scheduled. Firing that alarm must post one notification whose tap intent
 * reopens MainActivity with "fromReminder" set, and the flag must reach the intent built for the
 * finger test. A later bare broadcast to ReminderAlarmReceiver must switch the notification text
 * to reminder_text.
 */
package com.syveno.v2.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmReceiverTest {

    /**
     * The same Application supplies the shadowed alarm and notification services, so the alarm
     * MainActivity set is visible here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAlarmPostsAReminderThatOpensMainForTheFingerTest() {
        MainActivity main = MainActivityTest.launch();
        main.onBackPressed();
        main.onBackPressed();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // peekNextScheduledAlarm gives null when nothing was scheduled, so this step depends on
        // the two back presses above.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Runs the main-thread work queued by the receiver before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, notifications.getAllNotifications().size());
        Notification reminder = notifications.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(reminder).getContentTitle().toString());
        assertEquals(app.getString(R.string.reminder_long_text), shadowOf(reminder).getContentText().toString());
        // The Intent wrapped inside the notification's PendingIntent, that is, what a tap would
        // start.
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromReminder", false));

        try {
            // Starts MainActivity as a tap on the reminder would, then checks that
            // calculateOnMain's intent carries the flag on.
            MainActivity fromReminder = Robolectric.buildActivity(MainActivity.class, open).setup().get();
            assertTrue(FingerTestActivityTest.calculateOnMain(fromReminder).getBooleanExtra("fromReminder", false));
        } finally {
            // MainActivity keeps the flag for the process: the other tests start as from the launcher
            Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromReminder", false)).setup();
        }

        // A broadcast with no extras. The assertion reads entry 0, which is the notification
        // posted by this call.
        new ReminderAlarmReceiver().onReceive(app, new Intent(app, ReminderAlarmReceiver.class));
        assertEquals(app.getString(R.string.reminder_text), shadowOf(notifications.getAllNotifications().get(0)).getContentText().toString());
    }
}

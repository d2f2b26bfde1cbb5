/*
 * Turns each firing of the reminder alarm into one notification whose tap starts MainActivity with
 * "fromReminder" set to true. On Android O and later a "reminders" channel named after the app is
 * created before building, because the builder there is bound to a channel. Older versions use the
 * builder without a channel. The alarm intent's "test30DaysExtra" flag picks the longer reminder
 * text.
 */
package com.syveno.v2.fingerprint;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the exit reminder alarm set by MainActivity.setupReminder and posts a notification.
 * Tapping it opens MainActivity with "fromReminder", which the finger test passes on.
 */
public class ReminderAlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "reminders";
    /**
     * A fixed ID, so a newer reminder replaces one that is still showing instead of adding a
     * second.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("fromReminder", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and refreshes
        // its extras.
        PendingIntent pendInt = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        }
        else
            builder = new Notification.Builder(context);

        // the 30 days reminder (exit, or back twice) has its own text
        int textId = intent.getBooleanExtra("test30DaysExtra", false) ? R.string.reminder_long_text : R.string.reminder_text;

        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(textId))
                .setContentIntent(pendInt)
                .setAutoCancel(true);

        nm.notify(NOTIFICATION_ID, builder.build());
    }
}

/*
 * Receives the app's AlarmManager broadcasts and the boot broadcast and routes each by its action.
 * A task alarm posts a high-priority notification with the task title; the midnight alarm queues
 * midnightService, and boot completion queues RestartAlarmService to schedule everything again.
 * onReceive stores the title in the task field before sendNotification reads it, so the two must
 * run in that order.
 */
package com.privoria.booost.Alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.privoria.booost.MainActivity;
import com.privoria.booost.R;

/**
 * Handles Intents that came from AlarmManager. Calls JobIntentServices / Actual Notification.
 */
public class alarmReceiver extends BroadcastReceiver
{

    private static final String ALARM_ITEM = "com.privoria.booost.ITEM_ALARM";
    private static final String ALARM_MIDNIGHT = "com.privoria.booost.MIDNIGHT_ALARM";
    /**
     * Public, so other code can post to the same channel.
     */
    public static final String CHANNEL_1_ID = "channel1";
    /**
     * Written in onReceive for each task alarm and read as the notification text in
     * sendNotification.
     */
    private String task;

    @Override
    public void onReceive(Context context, Intent intent)
    {

        if (ALARM_ITEM.equals(intent.getAction()))
        {
            // The title is null when the alarm was set without a title; a missing id reads as 0.
            task = intent.getExtras().getString("task", null);
            sendNotification(intent.getExtras().getInt("id"), context);

        } else if (ALARM_MIDNIGHT.equals(intent.getAction()))
        {
            Intent midnight = new Intent(context, midnightService.class);
            midnightService.enqueueWork(context, midnight);

        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {
            // Alarms do not survive a reboot: set them again.
            RestartAlarmService.enqueueWork(context, new Intent(context, RestartAlarmService.class));
        }
    }

    private void sendNotification(int id, Context context)
    {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Starts at once, then four 1 s steps alternating vibration and pause.
        long[] vibrationPattern = {0, 1000, 1000, 1000, 1000};

        int icon = R.drawable.rocket_icon;
        String title = "Todolist Reminder!";
        boolean autoCancel = true;
        int priority = NotificationCompat.PRIORITY_HIGH;
        String category = NotificationCompat.CATEGORY_MESSAGE;

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("openFromNotification", id);
        // Tapping the notification opens MainActivity with the task id under
        // "openFromNotification". The task id as request code gives each task its own intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_1_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(task)
                .setAutoCancel(autoCancel)
                .setPriority(priority)
                .setCategory(category)
                .setContentIntent(contentIntent)
                .setVibrate(vibrationPattern)
                .setSound(soundUri);

        // A later notify with the same id updates this notification without sounding or vibrating
        // again.
        builder.setOnlyAlertOnce(true);

        Notification notification = builder.build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Channels are needed from API 26; creating one that already exists changes nothing,
            // so it can run before every notification.
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_1_ID, title, NotificationManager.IMPORTANCE_HIGH));
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The task id is used as notification id
        notificationManager.notify(id, notification);
    }

}

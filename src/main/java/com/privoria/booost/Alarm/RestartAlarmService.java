/*
 * Rebuilds the app's whole AlarmManager schedule; alarmReceiver queues it on boot. onHandleWork
 * reads every task through filllist, which turns each day and notification time into an epoch time
 * with getAlarmTime. It then sets an exact alarm for each task whose time has not passed, the
 * repeating midnight alarm for alarmReceiver, and the repeating daily alarm that opens Alarm. The
 * static setItemAlarm, cancelItemAlarm and getAlarmTime need no service state, so other code can
 * schedule a single task the same way.
 */
package com.privoria.booost.Alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.privoria.booost.Database.contract;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Sets up all time-dependant alarms again.
 */
public class RestartAlarmService extends JobIntentService
{

    /**
     * Must match the action strings in alarmReceiver, which picks its branch by action.
     */
    private static final String ALARM_ITEM = "com.privoria.booost.ITEM_ALARM";
    private static final String ALARM_DAILY = "com.privoria.booost.DAILY_ALARM";
    private static final String ALARM_MIDNIGHT = "com.privoria.booost.MIDNIGHT_ALARM";

    /**
     * Rebuilt by filllist on each job; resolver and alarmManager are set at the start of
     * onHandleWork, before filllist and the scheduling methods use them.
     */
    ArrayList<Item> list = new ArrayList<>();
    private ContentResolver resolver;
    private AlarmManager alarmManager;

    public RestartAlarmService()
    {
    }

    public static void enqueueWork(Context context, Intent intent)
    {
        RestartAlarmService.enqueueWork(context, RestartAlarmService.class, 1, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent)
    {
        resolver = getContentResolver();
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        filllist();

        for (Item task : list)
        {
            int id = task.getId();
            String title = task.getTask();
            long alarmTime = task.getAlarmTime();

            // alarmTime is already an epoch time (or -1 for a task without one).
            if (alarmTime != -1 && alarmTime >= System.currentTimeMillis())
            {
                // A time that has already passed is not set again, because AlarmManager would fire
                // it at once.
                setItemAlarm(this, id, title, alarmTime);
            }
        }
        setmidnightupdate();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The daily time is in milliseconds after midnight; the default of 3600000 is one hour, so
        // 01:00.
        int time = prefs.getInt("daily alarm time", 3600000);
        setdailyalarm(time);
    }

    /**
     * Sets the exact alarm of one task; the app's screens call it too.
     */
    public static void setItemAlarm(Context context, int id, String title, long alarmTime)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // setting a notification on a given task
        Intent mainIntent = new Intent(context.getApplicationContext(), alarmReceiver.class);
        mainIntent.setAction(ALARM_ITEM);
        // The title and id travel as extras, so that alarmReceiver can put the title in the
        // notification and use the id.
        if (title != null)
        {
            mainIntent.putExtra("task", title);
            mainIntent.putExtra("id", id);
        }
        // The task id is the request code, so each task gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT puts the new extras into an existing one, and setting again replaces
        // that task's earlier alarm.
        PendingIntent mainPendingIntent = PendingIntent.getBroadcast(context, id, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From API 23 the alarm may fire in Doze; from API 19 a plain set may be deferred, so
        // setExact is used there; below that, set is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Wake device up in Doze Mode
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, mainPendingIntent);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, mainPendingIntent);

        } else
        {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, mainPendingIntent);
        }
    }

    /**
     * Cancels the alarm that setItemAlarm set for this task id.
     */
    public static void cancelItemAlarm(Context context, int id)
    {
        // Built like setItemAlarm but without extras; extras do not take part in PendingIntent
        // matching, so the same action, receiver and request code find the existing one.
        Intent mainIntent = new Intent(context.getApplicationContext(), alarmReceiver.class);
        mainIntent.setAction(ALARM_ITEM);
        PendingIntent pending = PendingIntent.getBroadcast(context, id, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
        // Cancelling the PendingIntent as well removes it, so a later FLAG_NO_CREATE lookup for
        // this id returns null.
        pending.cancel();
    }

    /**
     * The epoch time of a task time (milliseconds since midnight) on day 1 (today) or day 2
     * (tomorrow); -1 (no time) stays -1.
     */
    public static long getAlarmTime(int day, int tasktime)
    {
        if (tasktime == -1)
            return -1;

        // The start of the day to the millisecond, so that a reminder rings on its minute.
        Calendar currentDay = Calendar.getInstance();
        // Truncates the current moment to 00:00:00 local time; the next line also zeroes the
        // milliseconds.
        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE), 0, 0, 0);
        currentDay.set(Calendar.MILLISECOND, 0);

        // Any day other than 2 counts as today. For example, day 2 with 30600000 (8.5 hours) gives
        // tomorrow at 08:30.
        if (day == 2)
            currentDay.add(Calendar.DATE, 1);

        return currentDay.getTimeInMillis() + tasktime;
    }

    private void setmidnightupdate()
    {
        Calendar currentDay = Calendar.getInstance();
        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE), 0, 0);
        // Today's midnight plus INTERVAL_DAY is the coming midnight, and the alarm repeats every
        // 24 hours from there.
        long alarmtime = currentDay.getTimeInMillis() + AlarmManager.INTERVAL_DAY;

        // The midnight and daily PendingIntents use the negative request codes -2 and -1, which
        // keeps the two apart.
        int requestcode = -2;
        Intent intent = new Intent(this, alarmReceiver.class);
        intent.setAction(ALARM_MIDNIGHT);

        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so the repeating
        // alarm is set only once and a restart does not move an existing schedule.
        PendingIntent checkUp = PendingIntent.getBroadcast(this, requestcode, intent, PendingIntent.FLAG_NO_CREATE);
        if (checkUp == null)
        {
            PendingIntent sender = PendingIntent.getBroadcast(this, requestcode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmtime, AlarmManager.INTERVAL_DAY, sender);
        }
    }

    private void setdailyalarm(int alarmtime)
    {

        Calendar currentDay = Calendar.getInstance();
        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE), 0, 0);
        // For example, at 10:00 with the 01:00 default, today's 01:00 has passed, so the first
        // alarm is tomorrow at 01:00.
        long finalalarmtime = currentDay.getTimeInMillis() + alarmtime;

        if (finalalarmtime < System.currentTimeMillis())
        {
            finalalarmtime = finalalarmtime + AlarmManager.INTERVAL_DAY;
        }

        int requestcode = -1;

        // Targets the Alarm activity directly, so each daily alarm opens that screen without going
        // through the receiver.
        Intent intent = new Intent(this, Alarm.class);
        intent.setAction(ALARM_DAILY);

        PendingIntent checkUp = PendingIntent.getActivity(this, requestcode, intent, PendingIntent.FLAG_NO_CREATE);
        if (checkUp == null)
        {
            PendingIntent sender = PendingIntent.getActivity(this, requestcode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, finalalarmtime, AlarmManager.INTERVAL_DAY, sender);
        }
    }

    private void filllist()
    {

        list.clear();

        // No selection is given, so finished tasks are read too and are kept or dropped only by
        // their time.
        String[] projection = {"_id", "title", "day", "notificationtime"};

        Cursor cursor = resolver.query(contract.PATH_TASKS_URI, projection, null, null, null);

        boolean tasks = true;

        if (cursor == null)
            tasks = false;

        try
        {
            if (tasks && cursor.moveToFirst())
            {
                do
                {
                    int taskid = cursor.getInt(cursor.getColumnIndex("_id"));
                    String tasktitle = cursor.getString(cursor.getColumnIndex("title"));
                    int taskday = cursor.getInt(cursor.getColumnIndex("day"));
                    int tasktime = cursor.getInt(cursor.getColumnIndex("notificationtime"));

                    // Converted while the cursor is open, so each Item carries an epoch time ready
                    // to schedule, or -1.
                    long tasktimemilli = getAlarmTime(taskday, tasktime);

                    Item item = new Item(taskid, tasktitle, tasktimemilli);
                    list.add(item);

                } while (cursor.moveToNext());
            }
        } finally
        {
            // Closed in finally so the cursor is released even if a read throws.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Snapshot of one task for rescheduling. alarmTime holds the epoch milliseconds built in
     * filllist(), or -1.
     */
    private class Item
    {

        private int id;
        private String task;
        private long alarmTime;

        Item(int id, String task, long alarmTime)
        {
            this.id = id;
            this.task = task;
            this.alarmTime = alarmTime;
        }

        public int getId()
        {
            return id;
        }

        public String getTask()
        {
            return task;
        }

        public long getAlarmTime()
        {
            return alarmTime;
        }

    }
}

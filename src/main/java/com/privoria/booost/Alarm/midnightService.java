/*
 * Rolls the task list over at midnight; alarmReceiver queues it. filllist reads every task's id,
 * done flag, day, priority and time, and onHandleWork then deletes today's finished tasks, raises
 * the priority of today's unfinished ones and clears their reminder time, and moves tomorrow's
 * tasks to today. It ends by telling the home-screen widgets to refresh, so they show the changed
 * rows.
 */
package com.privoria.booost.Alarm;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.app.JobIntentService;

import com.privoria.booost.Database.contract;
import com.privoria.booost.Widget.AppWidgetProvider;

import java.util.ArrayList;

/**
 * Called on Midnight. Updates data.
 */
public class midnightService extends JobIntentService
{
    private ContentResolver resolver;
    private ArrayList<item> list = new ArrayList<>();

    public midnightService()
    {
    }

    static void enqueueWork(Context context, Intent intent)
    {
        midnightService.enqueueWork(context, midnightService.class, 1, intent);
    }

    @Override
    protected void onHandleWork(Intent intent)
    {
        resolver = getContentResolver();

        filllist();

        for (item task : list)
        {
            int day = task.getDay();
            int id = task.getId();
            int status = task.getDone();
            int importance = task.getPriority();

            // Only days 1 and 2 are handled; any other day, and any done value other than 0 or 1,
            // leaves the row unchanged.
            if (day == 1)
            {
                if (status == 1)
                {
                    // delete
                    Uri uri = ContentUris.withAppendedId(contract.PATH_TASKS_URI, id);
                    resolver.delete(uri, null, null);
                } else if (status == 0)
                {
                    // increase priority
                    ContentValues cvs = new ContentValues();
                    // Each missed day adds one, so 0 becomes 1 and 3 becomes 4, while 999 starts
                    // again at 1; showPriority displays this value as the triangle count. The
                    // reminder time is set to -1, which getAlarmTime keeps as no alarm.
                    cvs.put("priority", importance == 999 ? 1 : importance + 1);
                    cvs.put("notificationtime", -1);    // no clock
                    Uri uri = ContentUris.withAppendedId(contract.PATH_TASKS_URI, id);
                    resolver.update(uri, cvs, null, null);
                }
            } else if (day == 2)
            {
                // update date
                ContentValues cvs = new ContentValues();
                // The row keeps its notificationtime, which getAlarmTime now places on today.
                cvs.put("day", 1);   // today
                Uri uri = ContentUris.withAppendedId(contract.PATH_TASKS_URI, id);
                resolver.update(uri, cvs, null, null);
            }
        }

        // Sent explicitly to AppWidgetProvider with every current widget id under "appWidgetId",
        // so all widgets get the refresh action after the database has changed.
        Intent broadcastIntent = new Intent(getApplicationContext(), AppWidgetProvider.class);
        broadcastIntent.setAction("com.privoria.booost.action.REFRESH");
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplication());
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(getApplication(), AppWidgetProvider.class));
        broadcastIntent.putExtra("appWidgetId", widgetIds);
        sendBroadcast(broadcastIntent);
    }

    // fill local data with content provider data
    private void filllist()
    {
        list.clear();

        String[] projection = {"_id", "done", "day", "priority", "notificationtime"};

        // No selection is given, so every task is read and onHandleWork decides for each row.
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
                    int taskdone = cursor.getInt(cursor.getColumnIndex("done"));
                    int taskday = cursor.getInt(cursor.getColumnIndex("day"));
                    int taskpriority = cursor.getInt(cursor.getColumnIndex("priority"));
                    int tasktime = cursor.getInt(cursor.getColumnIndex("notificationtime"));

                    item item = new item(taskid, taskdone, taskday, taskpriority, tasktime);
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

    private class item
    {

        private int id;
        private int done;
        private int day;
        private int priority;
        private int time;

        /**
         * Constructor for midnight tasks.
         *
         * @param id:       id
         * @param done:     status
         * @param day:      day
         * @param priority: priority
         * @param time:     notification time
         */
        item(int id, int done, int day, int priority, int time)
        {
            this.id = id;
            this.done = done;
            this.day = day;
            this.priority = priority;
            this.time = time;
        }

        public int getDay()
        {
            return day;
        }

        public int getDone()
        {
            return done;
        }

        public int getId()
        {
            return id;
        }

        public int getPriority()
        {
            return priority;
        }

        public int getTime()
        {
            return time;
        }
    }
}

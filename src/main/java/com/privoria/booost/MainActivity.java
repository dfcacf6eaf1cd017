package com.privoria.booost;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.privoria.booost.Alarm.RestartAlarmService;
import com.privoria.booost.Database.contract;

/**
 * The launcher: a pager with today's and tomorrow's task lists. Its alarm methods serve the pages.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // sets the task alarms, the midnight roll-over and the daily reminder, each once
        RestartAlarmService.enqueueWork(this, new Intent(this, RestartAlarmService.class));
    }

    /**
     * The epoch time of the task's notificationtime on day 1 (today) or day 2 (tomorrow).
     */
    public long getAlarmTime(int id, int day) {
        String time = readTask(id, contract.COLUMN_NOTIFICATION_TIME);
        return RestartAlarmService.getAlarmTime(day, time == null ? -1 : Integer.parseInt(time));
    }

    public String getAlarmTitle(int id) {
        return readTask(id, contract.COLUMN_TITLE);
    }

    public void setAlarm(long time, int day, int id, String title) {
        RestartAlarmService.setItemAlarm(this, id, title, time);
    }

    public void deleteAlarm(int id, String task) {
        RestartAlarmService.cancelItemAlarm(this, id);
    }

    /**
     * One column of the task with this id, or null when there is no such task.
     */
    private String readTask(int id, String column) {
        try (Cursor cursor = getContentResolver().query(ContentUris.withAppendedId(contract.PATH_TASKS_URI, id),
                new String[]{column}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}

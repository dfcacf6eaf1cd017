/*
 * Shows the day's unfinished tasks when the daily reminder fires, with an animated background, a
 * vibration and the notification sound. onCreate first runs filldata, which queries the task
 * content provider for rows of day 1 that are not done and turns each into a SimplifiedTask in
 * mList. Only then is mList handed to AlarmRecyclerViewAdapter, which keeps the same list object.
 * Vibration and sound each depend on a preference that counts as on when unset, and the vibrator
 * is kept in a field so onPause can stop it when the screen is left.
 */
package com.privoria.booost.Alarm;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privoria.booost.Database.contract;
import com.privoria.booost.R;

import java.util.ArrayList;

/**
 * Alarm is the activity that is shown when the Daily-Reminder is activated.
 */
public class Alarm extends AppCompatActivity
{
    /**
     * Filled by filldata and shared by reference with the adapter, so it must be complete before
     * the adapter is created in onCreate.
     */
    private ArrayList<SimplifiedTask> mList = new ArrayList<>();

    /**
     * Set only by vibrate(); it stays null when vibration is off, which is why onPause checks it.
     */
    private Vibrator vibrator;

    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.daily_alarm_layout);

        // Setup Background

        RelativeLayout backgroundLayout = findViewById(R.id.alarmBackground);

        TextView noTaskText = findViewById(R.id.noTask);

        // The cast holds only if the layout gives alarmBackground an AnimationDrawable background;
        // each frame fades in over 2 s and out over 4 s.
        AnimationDrawable animationDrawable = (AnimationDrawable) backgroundLayout.getBackground();
        animationDrawable.setEnterFadeDuration(2000);
        animationDrawable.setExitFadeDuration(4000);
        animationDrawable.start();

        // Fill data
        filldata();

        // Checked after filldata, so the placeholder text shows only when the query gave no open
        // task for today, including when it returned no cursor at all.
        if (mList.size() != 0)
        {
            noTaskText.setVisibility(View.INVISIBLE);
        } else
        {
            noTaskText.setVisibility(View.VISIBLE);
        }

        // Setup RecyclerView

        RecyclerView mRecyclerView = findViewById(R.id.alarmRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView.Adapter mAdapter = new AlarmRecyclerViewAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);

        // Look up setting in SharedPreferences to decide if vibration / sound should be turned on
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both settings default to true, so a user who never opened the settings gets vibration
        // and sound.
        Boolean vibration = prefs.getBoolean("daily_alarm_vibration", true);
        Boolean sound = prefs.getBoolean("daily_alarm_sound", true);

        if (vibration)
            vibrate();

        if (sound)
            sound();
    }

    private void sound()
    {
        try
        {
            // Plays the device's default notification sound once; any failure is only logged, so
            // the screen still opens.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void vibrate()
    {
        // Start without a delay
        // Vibrate for 1000 milliseconds
        // Sleep for 1000 milliseconds
        // Vibrate for 1000 milliseconds
        long[] pattern = {0, 1000, 1000, 1000};
        // '-1' plays the pattern only once

        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, -1);
    }

    // extract data
    private void filldata()
    {
        // Cleared first so that a second call does not add the same tasks twice.
        mList.clear();

        ContentResolver resolver = getContentResolver();

        // The selection binds day to 1 and done to 0, so only today's open tasks come back,
        // highest priority first.
        String sortdata = "done ASC, priority DESC";
        String[] projection = {"title", "description", "priority"};
        String constraint = "day =? AND done =?";
        String[] options = {"1", "0"};

        Cursor cursor = resolver.query(contract.PATH_TASKS_URI, projection, constraint, options, sortdata);

        boolean tasks = true;

        // The resolver may return null; the flag skips the loop, and the finally block then has
        // nothing to close.
        if (cursor == null)
            tasks = false;

        try
        {
            if (tasks && cursor.moveToFirst())
            {
                do
                {
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String description = cursor.getString(cursor.getColumnIndex("description"));
                    int priority = cursor.getInt(cursor.getColumnIndex("priority"));

                    SimplifiedTask task = new SimplifiedTask(title, description, priority);
                    mList.add(task);

                } while (cursor.moveToNext());
            }
        } finally
        {
            // Closed in finally so the cursor is released even if reading a column throws.
            if (cursor != null)
                cursor.close();
        }
    }

    // when alarm is dismissed stop vibration
    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the vibration pattern once the activity loses the foreground.
        if (vibrator != null)
            vibrator.cancel();

    }

    /**
     * Holds only what the alarm list shows; the setters are private, so the values are fixed at
     * construction. Not static, so each instance keeps a reference to its Alarm activity.
     */
    public class SimplifiedTask
    {
        private String title;
        private String description;
        private int priority;

        SimplifiedTask(String title, String description, int priority)
        {
            setTitle(title);
            setDescription(description);
            setPriority(priority);
        }

        private void setTitle(String title)
        {
            this.title = title;
        }

        public String getTitle()
        {
            return title;
        }

        private void setDescription(String description)
        {
            this.description = description;
        }

        public String getDescription()
        {
            return description;
        }

        private void setPriority(int priority)
        {
            this.priority = priority;
        }

        public int getPriority()
        {
            return priority;
        }
    }

}

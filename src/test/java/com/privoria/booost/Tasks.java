/*
 * Helpers shared by the Robolectric tests: they seed and read tasks through the application's
 * content resolver, start MainActivity with its queued main-looper work done, and find a day page
 * and its rows. Rows and titles are read only after laidOut has sized the list, so the views the
 * tests click and compare exist.
 */
package com.privoria.booost;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.privoria.booost.Database.contract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Test data written and read through the app's content provider, and the pages of MainActivity.
 */
public final class Tasks {

    /**
     * Milliseconds after midnight for 08:30: 8 * 60 + 30 = 510 minutes, times 60 000 gives 30 600
     * 000.
     */
    public static final int HALF_PAST_EIGHT = (8 * 60 + 30) * 60 * 1000;

    private Tasks() {
    }

    /**
     * Inserts one task and returns the row id parsed from the URI the insert gives back; the
     * description is derived from the title, so tests pass only what they check.
     */
    public static int add(String title, int done, int day, int priority, int time) {
        ContentValues cv = new ContentValues();
        cv.put(contract.COLUMN_TITLE, title);
        cv.put(contract.COLUMN_DESCRIPTION, title + " details");
        cv.put(contract.COLUMN_DONE, done);
        cv.put(contract.COLUMN_DAY, day);
        cv.put(contract.COLUMN_PRIORITY, priority);
        cv.put(contract.COLUMN_NOTIFICATION_TIME, time);
        return (int) ContentUris.parseId(resolver().insert(contract.PATH_TASKS_URI, cv));
    }

    /** A column of the task, or null when the task is gone. */
    public static String get(int id, String column) {
        // Asks for just the one column on the task's item URI; try-with-resources closes the
        // cursor on either return.
        try (Cursor cursor = resolver().query(ContentUris.withAppendedId(contract.PATH_TASKS_URI, id),
                new String[]{column}, null, null, null)) {
            // Values come back as strings, so numeric columns are compared as text such as "1".
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Opens the app as the launcher or a notification would, with its work run. */
    public static ActivityController<MainActivity> start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; idling the main
        // looper then runs whatever was posted during startup before tests read the screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Matches fragments by their "day" argument rather than pager position, so day 1 is today's
     * page; an AssertionError makes a missing page fail the test directly.
     */
    public static SwipeViewFragment page(MainActivity activity, int day) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("day") == day) {
                return (SwipeViewFragment) fragment;
            }
        }
        throw new AssertionError("no page for day " + day);
    }

    /** The row of the page at this position, laid out as the screen shows it. */
    public static RecyclerView.ViewHolder row(SwipeViewFragment page, int position) {
        // findViewHolderForAdapterPosition finds only laid-out rows, so the list is sized first; a
        // position with no laid-out row gives null.
        return laidOut(page.getView().findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position);
    }

    public static List<String> titles(SwipeViewFragment page) {
        return titles((RecyclerView) page.getView().findViewById(R.id.recyclerView));
    }

    /** The titles that the list shows, top to bottom. */
    public static List<String> titles(RecyclerView list) {
        // Children exist only after layout, and getChildCount counts just the laid-out rows, so
        // titles beyond the 3000-pixel height would not appear.
        laidOut(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.itemtext)).getText().toString());
        }
        return titles;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Measures exactly 1000 by 3000 pixels and lays out at that size, giving the list a fixed
        // area in which to create its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }
}

/*
 * Robolectric tests of the day pages of MainActivity: each test seeds tasks through Tasks.add,
 * starts the activity, then drives rows of a page and checks both the screen and what the content
 * provider stores. A page's "day" argument 1 is today (pager index 0) and 2 is tomorrow. Lists put
 * open tasks before done ones and higher priority first. Each test expects to see only the tasks
 * it added itself.
 */
package com.privoria.booost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

    /**
     * Launches with an empty intent, as the launcher would, and returns the activity once setup
     * and queued main-looper work have run.
     */
    private static MainActivity start() {
        return Tasks.start(new Intent()).get();
    }

    @Test
    public void pagesAreTitledAndListOpenTasksFirstThenByPriority() {
        // Arguments are title, done flag, day, priority and notification time; finished is done
        // even though its priority is the highest of the three.
        Tasks.add("finished", 1, 1, 5, -1);
        Tasks.add("fresh", 0, 1, 0, -1);
        Tasks.add("postponed", 0, 1, 2, -1);
        MainActivity activity = start();

        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Titles use a day-month pattern in the default locale, so the expected strings are built
        // with the same format instead of being fixed text.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM");
        Calendar day = Calendar.getInstance();
        assertEquals("today, " + format.format(day.getTime()), pager.getAdapter().getPageTitle(0));
        day.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals("tomorrow, " + format.format(day.getTime()), pager.getAdapter().getPageTitle(1));

        // On day 1, open postponed (priority 2) beats open fresh (0), and the done task goes last
        // despite its priority 5.
        assertEquals(Arrays.asList("postponed", "fresh", "finished"), Tasks.titles(Tasks.page(activity, 1)));
        // The empty-list text is hidden on today's page, which has rows, and shown on tomorrow's,
        // where nothing was added.
        assertEquals(View.INVISIBLE, Tasks.page(activity, 1).getView().findViewById(R.id.emptyRecyclerViewText).getVisibility());
        assertEquals(View.VISIBLE, Tasks.page(activity, 2).getView().findViewById(R.id.emptyRecyclerViewText).getVisibility());
    }

    @Test
    public void tickingSavesDoneSortsItDownAndRefreshesTheWidget() {
        int fresh = Tasks.add("fresh", 0, 1, 0, -1);
        int postponed = Tasks.add("postponed", 0, 1, 2, -1);
        SwipeViewFragment today = Tasks.page(start(), 1);

        // Row 0 is postponed, first because its priority 2 beats fresh's 0; clicking its checkbox
        // stores done in the provider.
        Tasks.row(today, 0).itemView.findViewById(R.id.checkbox).performClick();
        assertEquals("1", Tasks.get(postponed, "done"));
        // Once done, postponed drops below the still-open fresh task.
        assertEquals(Arrays.asList("fresh", "postponed"), Tasks.titles(today));
        // The first broadcast sent after the click carries the widget refresh action.
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.privoria.booost.action.REFRESH", refresh.getAction());

        // After the resort postponed sits at row 1, so a second click clears its done flag; fresh
        // is checked to show the click touched only that row.
        Tasks.row(today, 1).itemView.findViewById(R.id.checkbox).performClick();
        assertEquals("0", Tasks.get(postponed, "done"));
        assertEquals("0", Tasks.get(fresh, "done"));
    }

    @Test
    public void swipingMovesTasksBetweenTheDays() {
        int star = Tasks.add("star", 0, 1, 999, -1);
        int late = Tasks.add("late", 0, 2, 3, -1);
        int plain = Tasks.add("plain", 0, 2, 0, -1);
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        SwipeViewFragment today = Tasks.page(activity, 1);
        SwipeViewFragment tomorrow = Tasks.page(activity, 2);

        // Tomorrow's row 0 is late (priority 3 over plain's 0); a left swipe moves it to day 1
        // with its stored priority now 2.
        tomorrow.simpleItemTouchCallBack.onSwiped(Tasks.row(tomorrow, 0), ItemTouchHelper.LEFT);
        assertEquals("1", Tasks.get(late, "day"));
        assertEquals("2", Tasks.get(late, "priority"));
        // With late gone, plain is row 0; swiped left it moves to day 1 and keeps priority 0.
        tomorrow.simpleItemTouchCallBack.onSwiped(Tasks.row(tomorrow, 0), ItemTouchHelper.LEFT);
        assertEquals("1", Tasks.get(plain, "day"));
        assertEquals("0", Tasks.get(plain, "priority"));

        // Today's titles are read only after the pager has gone to tomorrow and back.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        // star's 999 ranks above late's 2 and plain's 0.
        assertEquals(Arrays.asList("star", "late", "plain"), Tasks.titles(today));
        // A right swipe sends star forward to day 2, where its priority is stored as 1.
        today.simpleItemTouchCallBack.onSwiped(Tasks.row(today, 0), ItemTouchHelper.RIGHT);
        assertEquals("2", Tasks.get(star, "day"));
        assertEquals("1", Tasks.get(star, "priority"));
        pager.setCurrentItem(1);
        // Only star is left on tomorrow, since both of its other tasks were swiped to today.
        assertEquals(Arrays.asList("star"), Tasks.titles(tomorrow));
    }

    @Test
    public void timeIconAndCounterShowToasts() {
        Tasks.add("run", 0, 2, 3, Tasks.HALF_PAST_EIGHT);
        SwipeViewFragment tomorrow = Tasks.page(start(), 2);

        // The task's 08:30 time on day 2 gives the toast text, trailing space included.
        Tasks.row(tomorrow, 0).itemView.findViewById(R.id.timericon).performClick();
        assertEquals("Alarm set at: 08:30 tomorrow ", ShadowToast.getTextOfLatestToast());
        // The counter toast reports the task's priority, 3, as days procrastinated.
        Tasks.row(tomorrow, 0).itemView.findViewById(R.id.procrastination_counter).performClick();
        assertEquals("Procrastinated for 3 days! Booo", ShadowToast.getTextOfLatestToast());
    }
}

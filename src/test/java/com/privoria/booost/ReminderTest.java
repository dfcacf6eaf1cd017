/*
 * Follows one task alarm from the list to its notification. Swiping a today task to the right sets
 * an alarm that carries the task's action, title and id, and the task then heads tomorrow's page.
 * Checkbox taps on that page first leave no alarm, then one again. Two rings from the receiver
 * must give two notifications, keyed by task id, on a channel that exists, each opening the app
 * with its own task id.
 */
package com.privoria.booost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.viewpager.widget.ViewPager;

import com.privoria.booost.Alarm.alarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    @Test
    public void taskAlarmFollowsTheListAndRingsAsItsOwnNotification() {
        int run = Tasks.add("run", 0, 1, 0, Tasks.HALF_PAST_EIGHT);
        int swim = Tasks.add("swim", 0, 2, 0, Tasks.HALF_PAST_EIGHT);
        MainActivity activity = Tasks.start(new Intent()).get();
        SwipeViewFragment today = Tasks.page(activity, 1);
        SwipeViewFragment tomorrow = Tasks.page(activity, 2);

        // The swipe is handed to the page's touch callback directly; the assertions that follow
        // show the task moved to tomorrow with an alarm set.
        today.simpleItemTouchCallBack.onSwiped(Tasks.row(today, 0), ItemTouchHelper.RIGHT);
        assertEquals(1, alarms().size());
        Intent ring = shadowOf(alarms().get(0).operation).getSavedIntent();
        assertEquals("com.privoria.booost.ITEM_ALARM", ring.getAction());
        assertEquals("run", ring.getStringExtra("task"));
        assertEquals(run, ring.getIntExtra("id", -1));

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals("run", Tasks.titles(tomorrow).get(0));
        // Tapping the moved task's checkbox cancels its alarm.
        Tasks.row(tomorrow, 0).itemView.findViewById(R.id.checkbox).performClick();
        assertEquals(0, alarms().size());
        Tasks.row(tomorrow, 1).itemView.findViewById(R.id.checkbox).performClick();
        assertEquals(1, alarms().size());

        new alarmReceiver().onReceive(app, ring);
        // A copy of the ring intent for another task, so the two notifications must keep apart by
        // id rather than replace each other.
        new alarmReceiver().onReceive(app, new Intent(ring).putExtra("task", "swim").putExtra("id", swim));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(alarmReceiver.CHANNEL_1_ID));
        Notification notification = shadowOf(notifications).getNotification(run);
        assertEquals("Todolist Reminder!", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("run", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification must hand the task id back to the app as
        // "openFromNotification".
        assertEquals(run, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("openFromNotification", -1));
        Notification other = shadowOf(notifications).getNotification(swim);
        assertEquals(swim, shadowOf(other.contentIntent).getSavedIntent().getIntExtra("openFromNotification", -1));
    }
}

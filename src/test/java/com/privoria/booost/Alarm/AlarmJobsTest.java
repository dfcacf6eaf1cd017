/*
 * Robolectric tests for the parts that run on a schedule: the midnight receiver and job that move
 * tasks on to the next day, the daily reminder screen, and the restart job that boot and the
 * launcher both enqueue. Each test seeds rows with Tasks.add, starts the receiver, job or activity
 * by hand, then checks rows, pending jobs, scheduled alarms or views. The @Before step empties
 * JobIntentService's static enqueuer map, so each test's job lands in its own application's
 * JobScheduler.
 */
package com.privoria.booost.Alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import com.privoria.booost.MainActivity;
import com.privoria.booost.R;
import com.privoria.booost.Tasks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    /**
     * 86,400,000 ms, which fits an int before widening; repeating alarms must have exactly this
     * interval to be counted.
     */
    private static final long DAY = 24 * 60 * 60 * 1000;
    private final Context app = RuntimeEnvironment.getApplication();
    private final JobScheduler jobs = app.getSystemService(JobScheduler.class);

    @Before
    public void forgetJobSchedulersOfEarlierTests() throws Exception {
        // JobIntentService keeps one enqueuer per service for the process, holding the JobScheduler
        // of the application that first enqueued: under Robolectric that is an earlier test's.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private, so setAccessible is needed; if the library renames it,
        // getDeclaredField throws and every test fails in setup.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    private String pendingJob() {
        // Exactly one pending job is required, so a job enqueued twice, or one left over, fails
        // here before its class is read.
        assertEquals(1, jobs.getAllPendingJobs().size());
        return jobs.getAllPendingJobs().get(0).getService().getClassName();
    }

    @Test
    public void midnightRollsTheDaysOver() {
        // After the midnight run, the done task is gone; the open today task's count goes from 2
        // to 3 and its reminder is cleared; the starred task drops to 1; and tomorrow's task
        // becomes today's and keeps its 8:30 time.
        int done = Tasks.add("done", 1, 1, 0, -1);
        int open = Tasks.add("open", 0, 1, 2, Tasks.HALF_PAST_EIGHT);
        int star = Tasks.add("star", 0, 1, 999, -1);
        int next = Tasks.add("next", 0, 2, 0, Tasks.HALF_PAST_EIGHT);

        // The receiver is checked only for enqueueing the midnight job; the job's work is then run
        // directly on a service that Robolectric builds.
        new alarmReceiver().onReceive(app, new Intent(app, alarmReceiver.class).setAction("com.privoria.booost.MIDNIGHT_ALARM"));
        assertEquals(midnightService.class.getName(), pendingJob());
        Robolectric.buildService(midnightService.class).create().get().onHandleWork(new Intent());

        assertNull(Tasks.get(done, "title"));
        assertEquals("3", Tasks.get(open, "priority"));
        assertEquals("-1", Tasks.get(open, "notificationtime"));
        assertEquals("1", Tasks.get(star, "priority"));
        assertEquals("1", Tasks.get(next, "day"));
        assertEquals(String.valueOf(Tasks.HALF_PAST_EIGHT), Tasks.get(next, "notificationtime"));
        // The widget refresh has to be the most recent broadcast.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.privoria.booost.action.REFRESH", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void dailyReminderListsTodaysOpenTasksAndVibrates() {
        Tasks.add("open", 0, 1, 0, -1);
        Tasks.add("done", 1, 1, 0, -1);
        Tasks.add("tomorrow", 0, 2, 0, -1);
        Tasks.add("star", 0, 1, 999, -1);
        Alarm alarm = Robolectric.buildActivity(Alarm.class).setup().get();

        // Done and tomorrow's tasks are left out, and the starred task is listed ahead of the
        // plain one.
        assertEquals(List.of("star", "open"), Tasks.titles((RecyclerView) alarm.findViewById(R.id.alarmRecyclerView)));
        assertEquals(View.INVISIBLE, alarm.findViewById(R.id.noTask).getVisibility());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void dailyReminderWithoutTasksAndVibrationOffShowsTheNoTaskText() {
        // commit() writes synchronously, so vibration is off before the activity reads the
        // preference.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("daily_alarm_vibration", false).commit();
        Alarm alarm = Robolectric.buildActivity(Alarm.class).setup().get();

        assertEquals(View.VISIBLE, alarm.findViewById(R.id.noTask).getVisibility());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void bootAndAppStartSetEachAlarmOnce() {
        int ahead = Tasks.add("ahead", 0, 2, 0, Tasks.HALF_PAST_EIGHT);
        Tasks.add("no time", 0, 1, 0, -1);
        // A time of 0 is today's midnight, already past, so of the three rows only "ahead" should
        // get a task alarm.
        Tasks.add("passed", 0, 1, 0, 0);

        // The manifest must register alarmReceiver for boot completed.
        List<ResolveInfo> boot = app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0);
        assertEquals(alarmReceiver.class.getName(), boot.get(0).activityInfo.name);
        new alarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(RestartAlarmService.class.getName(), pendingJob());
        // Clearing the boot job lets the launcher's own enqueue be counted on its own.
        jobs.cancelAll();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(RestartAlarmService.class.getName(), pendingJob());

        RestartAlarmService service = Robolectric.buildService(RestartAlarmService.class).create().get();
        // Running the work twice must still leave three alarms, since AlarmManager replaces an
        // alarm whose PendingIntent matches instead of adding a second one.
        service.onHandleWork(new Intent());
        service.onHandleWork(new Intent());

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(3, alarms.size());
        int item = 0, midnight = 0, daily = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Each alarm is sorted by its intent: the task id, the midnight action, or the Alarm
            // activity as target; the last two must also repeat daily.
            if (intent.getIntExtra("id", -1) == ahead) {
                item++;
            } else if ("com.privoria.booost.MIDNIGHT_ALARM".equals(intent.getAction()) && alarm.getIntervalMs() == DAY) {
                midnight++;
            } else if (Alarm.class.getName().equals(intent.getComponent().getClassName()) && alarm.getIntervalMs() == DAY) {
                daily++;
            }
        }
        assertEquals(List.of(1, 1, 1), List.of(item, midnight, daily));
    }
}

/*
 * Uses the editor as a user would from the main screen: the add button on a page, or a tap on a
 * row, starts MessageDisplay. The test builds that activity from the started intent, types, picks
 * a time in the real TimePickerDialog and saves, then pauses and resumes the main screen so its
 * pages reload. Checks then read the rows, the page titles and the scheduled alarms. The last test
 * covers opening a task from a reminder or a widget row.
 */
package com.privoria.booost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /** Opens the editor that the main screen started, as the system would. */
    private static MessageDisplay editor(ActivityController<MainActivity> main) {
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MessageDisplay.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MessageDisplay.class, started).setup().get();
    }

    private static void pickTime(MessageDisplay editor, int hour, int minute) {
        editor.findViewById(R.id.timeButton).performClick();
        // Lets the picker dialog show before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        // The positive button sends the chosen time to the editor's onTimeSet.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void save(ActivityController<MainActivity> main, MessageDisplay editor) {
        editor.findViewById(R.id.saveButton).performClick();
        assertTrue(editor.isFinishing());
        // Pausing and resuming the main screen, then idling the looper, lets the pages reload from
        // the table before titles are read.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void plusButtonAddsTasksToTodayAndTomorrow() {
        ActivityController<MainActivity> main = Tasks.start(new Intent());
        // Tomorrow's task is added first, so on the fresh table "dentist" gets id 1 and "taxes" id
        // 2, as the later checks expect.
        Tasks.page(main.get(), 2).getView().findViewById(R.id.addbutton).performClick();
        MessageDisplay editor = editor(main);
        ((EditText) editor.findViewById(R.id.titleText)).setText("dentist");
        pickTime(editor, 8, 30);
        assertEquals("08:30", ((TextView) editor.findViewById(R.id.timeButton)).getText().toString());
        save(main, editor);

        Tasks.page(main.get(), 1).getView().findViewById(R.id.addbutton).performClick();
        editor = editor(main);
        ((EditText) editor.findViewById(R.id.titleText)).setText("taxes");
        ((CheckBox) editor.findViewById(R.id.importantCheckBox)).setChecked(true);
        save(main, editor);

        assertEquals(Arrays.asList("taxes"), Tasks.titles(Tasks.page(main.get(), 1)));
        assertEquals(Arrays.asList("dentist"), Tasks.titles(Tasks.page(main.get(), 2)));
        // "taxes" was checked as important with no time picked, so it holds 999 and -1.
        assertEquals("999", Tasks.get(2, "priority"));
        assertEquals("-1", Tasks.get(2, "notificationtime"));
        assertEquals(String.valueOf(Tasks.HALF_PAST_EIGHT), Tasks.get(1, "notificationtime"));
        assertEquals("0", Tasks.get(1, "done"));

        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        // Only "dentist" has a reminder, so exactly one alarm is set.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Local midnight at the start of tomorrow; the alarm must fall 30,600,000 ms (8:30) after
        // it.
        tomorrow.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE), 0, 0, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        assertEquals(tomorrow.getTimeInMillis() + Tasks.HALF_PAST_EIGHT, alarm.getTriggerAtMs());
        assertEquals("dentist", shadowOf(alarm.operation).getSavedIntent().getStringExtra("task"));
    }

    @Test
    public void tappingARowEditsThatTask() {
        int id = Tasks.add("old title", 0, 1, 3, -1);
        ActivityController<MainActivity> main = Tasks.start(new Intent());
        Tasks.row(Tasks.page(main.get(), 1), 0).itemView.performClick();
        MessageDisplay editor = editor(main);
        EditText title = editor.findViewById(R.id.titleText);
        assertEquals("old title", title.getText().toString());
        title.setText("new title");
        pickTime(editor, 7, 15);
        save(main, editor);

        assertEquals(Arrays.asList("new title"), Tasks.titles(Tasks.page(main.get(), 1)));
        assertEquals(String.valueOf((7 * 60 + 15) * 60 * 1000), Tasks.get(id, "notificationtime"));
        // The important box was left unchecked, so the stored count of 3 is kept.
        assertEquals("3", Tasks.get(id, "priority"));
    }

    @Test
    public void reminderOrWidgetRowOpensTheEditorOnce() {
        Tasks.add("first", 0, 1, 0, -1);
        int second = Tasks.add("second", 0, 1, 0, -1);
        // A reminder tap carries the task id; the editor must open for that id once, and not again
        // on resume.
        ActivityController<MainActivity> main = Tasks.start(new Intent().putExtra("openFromNotification", second));
        assertEquals(second, shadowOf(main.get()).getNextStartedActivity().getIntExtra("id", -1));
        main.pause().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // A widget row carries a zero-based position on today's list, so 1 is "second".
        main = Tasks.start(new Intent().putExtra("open_position", 1));
        assertEquals("second", ((EditText) editor(main).findViewById(R.id.titleText)).getText().toString());
        main.pause().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // a stale widget row, whose task has gone since
        main = Tasks.start(new Intent().putExtra("open_position", 2));
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}

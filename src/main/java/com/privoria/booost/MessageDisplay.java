/*
 * Creates or edits one task row through the content provider, then keeps the task's reminder alarm
 * and the home-screen widget in step with it. onCreate reads the intent extras, loads the stored
 * row when editing, and wires the time button to a picker whose choice comes back through
 * onTimeSet. save writes the row, sets or cancels the alarm for the task id, broadcasts a widget
 * refresh and closes the screen. The fields id, day, priority and time carry state from loading
 * and picking through to saving.
 */
package com.privoria.booost;

import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.privoria.booost.Alarm.RestartAlarmService;
import com.privoria.booost.Database.contract;
import com.privoria.booost.Widget.AppWidgetProvider;

/**
 * The task editor. Extra "action" = 0 makes a new task for extra "day"; otherwise extra "id" names
 * the task to edit.
 */
public class MessageDisplay extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private EditText titleText;
    private EditText descriptionText;
    private Button timeButton;
    private CheckBox importantCheckBox;
    /**
     * -1 marks a task not yet inserted; save() inserts while it is still -1 and then keeps the id
     * the provider returned, so the alarm is keyed to the new row.
     */
    private int id = -1;
    /**
     * 1 for today or 2 for tomorrow; it comes from the intent and is overwritten by the stored row
     * when editing, and save() uses it both for a new row and to place the alarm.
     */
    private int day;
    // the stored priority, kept unless the important check is changed
    private int priority = 0;
    // milliseconds since midnight, -1 for no reminder
    private int time = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_display);
        titleText = findViewById(R.id.titleText);
        descriptionText = findViewById(R.id.descriptionText);
        timeButton = findViewById(R.id.timeButton);
        importantCheckBox = findViewById(R.id.importantCheckBox);

        day = getIntent().getIntExtra("day", 1);
        // Any action other than 0, a missing extra (-1) included, counts as an edit; if "id" is
        // missing too, id stays -1, loadTask finds nothing and save() inserts.
        if (getIntent().getIntExtra("action", -1) != 0) {
            id = getIntent().getIntExtra("id", -1);
            loadTask();
        }
        // Runs after loadTask so the button shows the stored time rather than the -1 default.
        showTime();
        timeButton.setOnClickListener(v -> new TimePickerFragment().show(getSupportFragmentManager(), "timePicker"));
        findViewById(R.id.saveButton).setOnClickListener(v -> save());
    }

    private void loadTask() {
        String[] projection = {contract.COLUMN_TITLE, contract.COLUMN_DESCRIPTION, contract.COLUMN_DAY,
                contract.COLUMN_PRIORITY, contract.COLUMN_NOTIFICATION_TIME};
        try (Cursor cursor = getContentResolver().query(ContentUris.withAppendedId(contract.PATH_TASKS_URI, id),
                projection, null, null, null)) {
            // With no matching row the fields keep their defaults: empty text, the intent's day,
            // priority 0 and time -1.
            if (cursor != null && cursor.moveToFirst()) {
                titleText.setText(cursor.getString(0));
                descriptionText.setText(cursor.getString(1));
                day = cursor.getInt(2);
                priority = cursor.getInt(3);
                time = cursor.getInt(4);
                // Only the golden star value 999 checks the box; a procrastination count such as 3
                // leaves it unchecked.
                importantCheckBox.setChecked(priority == 999);
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // For 8:30 this gives (480 + 30) * 60000 = 30,600,000; the largest pick, 23:59, gives
        // 86,340,000, well inside an int.
        time = (hourOfDay * 60 + minute) * 60 * 1000;
        showTime();
    }

    private void showTime() {
        // Splits the milliseconds back apart: 30,600,000 / 3,600,000 = 8 hours, and the remainder
        // 1,800,000 / 60,000 = 30 minutes, which shows as "08:30".
        timeButton.setText(time < 0 ? getString(R.string.no_reminder)
                : String.format("%02d:%02d", time / (60 * 60 * 1000), time % (60 * 60 * 1000) / (60 * 1000)));
    }

    private void save() {
        String title = titleText.getText().toString();
        boolean important = importantCheckBox.isChecked();
        ContentValues cv = new ContentValues();
        cv.put(contract.COLUMN_TITLE, title);
        cv.put(contract.COLUMN_DESCRIPTION, descriptionText.getText().toString());
        // While the box still agrees with the stored value, that value is kept, so a count of 3
        // survives an edit; checking the box sets 999, and unchecking a star sets 0.
        cv.put(contract.COLUMN_PRIORITY, important == (priority == 999) ? priority : (important ? 999 : 0));
        cv.put(contract.COLUMN_NOTIFICATION_TIME, time);
        if (id == -1) {
            // done and day are written only on insert, so an edit leaves both as stored.
            cv.put(contract.COLUMN_DONE, 0);
            cv.put(contract.COLUMN_DAY, day);
            id = (int) ContentUris.parseId(getContentResolver().insert(contract.PATH_TASKS_URI, cv));
        } else {
            getContentResolver().update(ContentUris.withAppendedId(contract.PATH_TASKS_URI, id), cv, null, null);
        }

        // Only a moment still ahead is scheduled; otherwise any alarm already set for this id is
        // cancelled.
        long alarm = RestartAlarmService.getAlarmTime(day, time);
        if (alarm > System.currentTimeMillis()) {
            RestartAlarmService.setItemAlarm(this, id, title, alarm);
        } else {
            RestartAlarmService.cancelItemAlarm(this, id);
        }

        // The refresh carries every widget id of this provider, so every placed widget redraws
        // with the saved task.
        Intent updateWidget = new Intent(this, AppWidgetProvider.class);
        updateWidget.setAction("com.privoria.booost.action.REFRESH");
        updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.getInstance(this)
                .getAppWidgetIds(new ComponentName(this, AppWidgetProvider.class)));
        sendBroadcast(updateWidget);
        finish();
    }
}

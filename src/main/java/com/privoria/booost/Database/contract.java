/*
 * Defines the provider authority, the task URIs, the table name and the column names shared by the
 * content provider and the widget.
 */
package com.privoria.booost.Database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The _ID column inherited from BaseColumns is the row key that single-row URIs select on.
 */
public class contract implements BaseColumns {

    private contract() {}

    public static final String CONTENT_AUTHORITY = "com.privoria.booost";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String PATH_TASKS = "tasks";
    public static final Uri PATH_TASKS_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TASKS).build();

    public static final String TABLE_NAME = "todolist";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_DONE = "done";
    public static final String COLUMN_DAY = "day";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_NOTIFICATION_TIME = "notificationtime";

}

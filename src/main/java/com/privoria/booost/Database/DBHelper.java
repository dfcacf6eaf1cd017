package com.privoria.booost.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the task database and creates its one table: done is 0/1, day 1 (today) or 2 (tomorrow),
 * priority 0, a procrastination count or 999 (the golden star), notificationtime milliseconds
 * since midnight or -1 for none.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "todolist.db";
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + contract.TABLE_NAME + " ("
                + contract._ID + " INTEGER PRIMARY KEY, "
                + contract.COLUMN_TITLE + " TEXT, "
                + contract.COLUMN_DESCRIPTION + " TEXT, "
                + contract.COLUMN_DONE + " INTEGER DEFAULT 0, "
                + contract.COLUMN_DAY + " INTEGER DEFAULT 1, "
                + contract.COLUMN_PRIORITY + " INTEGER DEFAULT 0, "
                + contract.COLUMN_NOTIFICATION_TIME + " INTEGER DEFAULT -1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}

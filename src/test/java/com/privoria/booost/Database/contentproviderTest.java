/*
 * Drives the task content provider through the ContentResolver: insert, query, update and delete
 * on the task-list uri and on a single-task uri, plus the null and -1 answers for uris the
 * provider does not serve.
 */
package com.privoria.booost.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class contentproviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void answersTheTaskListAndSingleTaskUris() {
        ContentValues values = new ContentValues();
        values.put(contract.COLUMN_TITLE, "write report");
        values.put(contract.COLUMN_DAY, 2);
        Uri task = resolver.insert(contract.PATH_TASKS_URI, values);
        // A second row lets the list-wide queries tell one row apart from all rows.
        resolver.insert(contract.PATH_TASKS_URI, values);

        // The selection asks for day 1 although the row holds day 2, yet one row comes back, so
        // the selection does not narrow a single-task query; the columns left unset read back as
        // the table defaults.
        try (Cursor cursor = resolver.query(task, null, "day = ?", new String[]{"1"}, null)) {
            cursor.moveToFirst();
            assertEquals(1, cursor.getCount());
            assertEquals(0, cursor.getInt(cursor.getColumnIndex(contract.COLUMN_DONE)));
            assertEquals(0, cursor.getInt(cursor.getColumnIndex(contract.COLUMN_PRIORITY)));
            assertEquals(-1, cursor.getInt(cursor.getColumnIndex(contract.COLUMN_NOTIFICATION_TIME)));
        }
        values.put(contract.COLUMN_DONE, 1);
        assertEquals(1, resolver.update(task, values, null, null));
        try (Cursor cursor = resolver.query(contract.PATH_TASKS_URI, null, "done = ?", new String[]{"1"}, null)) {
            assertEquals(1, cursor.getCount());
        }
        assertEquals(1, resolver.delete(task, null, null));
        // A second delete of the same row finds nothing and returns 0.
        assertEquals(0, resolver.delete(task, null, null));
        try (Cursor cursor = resolver.query(contract.PATH_TASKS_URI, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void urisNamingNeitherGiveNullOrMinusOne() {
        Uri other = Uri.withAppendedPath(contract.BASE_CONTENT_URI, "other");
        ContentValues values = new ContentValues();
        values.put(contract.COLUMN_TITLE, "x");
        assertNull(resolver.query(other, null, null, null, null));
        assertNull(resolver.insert(other, values));
        // Insert works only on the list uri, while update and delete work only on a single-task
        // uri; the reverse gives null or -1.
        assertNull(resolver.insert(ContentUris.withAppendedId(contract.PATH_TASKS_URI, 1), values));
        assertEquals(-1, resolver.update(contract.PATH_TASKS_URI, values, null, null));
        assertEquals(-1, resolver.delete(contract.PATH_TASKS_URI, null, null));
    }
}

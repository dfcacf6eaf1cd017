package com.privoria.booost.Database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class contentprovider extends ContentProvider{

    public static final int TASK_CODE = 100;
    public static final int TASK_CODE_ID = 101;
    /**
     * Maps the tasks URI to TASK_CODE and tasks followed by a numeric segment to TASK_CODE_ID; any
     * other URI matches NO_MATCH.
     */
    public static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // This URI is content://com.privoria.booost/tasks
        sUriMatcher.addURI(contract.CONTENT_AUTHORITY, contract.PATH_TASKS, TASK_CODE);

        // This URI is content://com.privoria.booost/tasks/#

        sUriMatcher.addURI(contract.CONTENT_AUTHORITY, contract.PATH_TASKS + "/#", TASK_CODE_ID);
    }


    /**
     * Created in onCreate, so onCreate must run before any CRUD method; each of those methods asks
     * it for a database on every call.
     */
    private DBHelper dbhelper;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        dbhelper = new DBHelper(context);
        if (dbhelper != null){
            return true;
        }
        return false;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        SQLiteDatabase mDb = dbhelper.getReadableDatabase();
        Cursor cursor = null;

        int match = sUriMatcher.match(uri);
        switch (match){
        case TASK_CODE:
            cursor = mDb.query(contract.TABLE_NAME, projection,selection,selectionArgs,null,null,sortOrder);
            break;
        // For a single row the caller's selection is replaced, e.g. tasks/7 becomes "_id = ?" with
        // the argument "7".
        case TASK_CODE_ID:
            selection = contract._ID + " = ?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
            cursor = mDb.query(contract.TABLE_NAME, projection, selection, selectionArgs, null,null,sortOrder);
            break;
        }
        // The cursor is still null when the URI matched neither pattern, and that null is returned
        // to the caller.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }


    @Override
    public String getType(Uri uri){
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values){

        SQLiteDatabase mDb = dbhelper.getWritableDatabase();
        Uri ret = null;
        if (sUriMatcher.match(uri) == TASK_CODE){
        long id = mDb.insert(contract.TABLE_NAME, null, values);
            // SQLiteDatabase.insert returns -1 on failure, which leaves ret null; on success the
            // returned row URI is the collection URI with the new id appended.
            if (id > 0){
                ret = ContentUris.withAppendedId(uri, id);
            }
        }
        getContext().getContentResolver().notifyChange(uri,null);       //notifies uri of change
        return ret;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs){
        SQLiteDatabase mDb = dbhelper.getWritableDatabase();
        // The result stays -1 for any URI other than a single task; the caller's selection is
        // ignored and the row id comes from the URI. update follows the same rule.
        int ret = -1;
        if (sUriMatcher.match(uri) == TASK_CODE_ID){
            selection = contract._ID + " = ?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
            ret = mDb.delete(contract.TABLE_NAME, selection, selectionArgs);
        }
        getContext().getContentResolver().notifyChange(uri,null);
        return ret;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs){
        SQLiteDatabase mDb = dbhelper.getWritableDatabase();
        int ret = -1;
        if (sUriMatcher.match(uri) == TASK_CODE_ID){
            selection = contract._ID + " = ?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
            ret = mDb.update(contract.TABLE_NAME,values,selection,selectionArgs);
        }
        getContext().getContentResolver().notifyChange(uri,null);
        return ret;
    }

}

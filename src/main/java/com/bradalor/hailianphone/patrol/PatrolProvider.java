/*
 * Serves three SQLite tables, task, subtask and report, under one authority. Each table can be
 * reached as a whole at its path or as one row at path/<number>. UriMatcher maps each URI to one
 * of six codes, and query, update and delete switch on that code to pick the table and, for row
 * URIs, AND an _id clause onto the selection through appandID. insert accepts only whole-table
 * URIs. The database comes from the PatrolDatabaseHelper created in onCreate. Writes that change
 * rows notify observers of the URI, and query cursors watch the URI they were asked for, so writes
 * mark open cursors stale.
 */
package com.bradalor.hailianphone.patrol;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bradalor.hailianphone.util.Logger;

public class PatrolProvider extends ContentProvider{

    public static final String AUTHORITY = "com.bradalor.hailianphone.provider";

    public static final String TASK_PATH = "task";

    public static final String SUBTASK_PATH = "subtask";

    public static final String REPORT_PATH = "report";

    private static final String TAG = "PatrolProvider";

    private static final int TASK = 100;

    private static final int TASK_ID = 101;

    private static final int SUBTASK = 102;

    private static final int SUBTASK_ID = 103;

    private static final int REPORT = 104;

    private static final int REPORT_ID = 105;

    /**
     * URIs that were not registered match as NO_MATCH and fall to each switch's default branch.
     * The "#" pattern matches only a numeric segment, so .../task/12 gives TASK_ID while
     * .../task/abc matches nothing.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private SQLiteOpenHelper mOpenHelper;

    static {
        sUriMatcher.addURI(AUTHORITY, "/" + TASK_PATH, TASK);
        sUriMatcher.addURI(AUTHORITY, "/" + TASK_PATH + "/#", TASK_ID);
        sUriMatcher.addURI(AUTHORITY, "/" + SUBTASK_PATH, SUBTASK);
        sUriMatcher.addURI(AUTHORITY, "/" + SUBTASK_PATH + "/#", SUBTASK_ID);
        sUriMatcher.addURI(AUTHORITY, "/" + REPORT_PATH, REPORT);
        sUriMatcher.addURI(AUTHORITY, "/" + REPORT_PATH + "/#", REPORT_ID);
    }

    @Override
    public boolean onCreate() {
        Logger.d(TAG, "onCreate...");
        // The helper opens or creates the database only on the first getReadableDatabase or
        // getWritableDatabase call, so onCreate does no disk work.
        mOpenHelper = new PatrolDatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (sUriMatcher.match(uri)) {
            case TASK:
                qb.setTables("task");
                // Whole-table queries default to ascending _id order. Single-row queries keep the
                // caller's sort order, which may be null.
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id ASC";
                }
                break;
            case TASK_ID:
                qb.setTables("task");
                selection = appandID(selection, uri);
                break;
            case SUBTASK:
                qb.setTables("subtask");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id ASC";
                }
                break;
            case SUBTASK_ID:
                qb.setTables("subtask");
                selection = appandID(selection, uri);
                break;
            case REPORT:
                qb.setTables("report");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id ASC";
                }
                break;
            case REPORT_ID:
                qb.setTables("report");
                selection = appandID(selection, uri);
                break;
            default:
                Log.d(TAG, "Unsupported uri:" + uri.toString());
                // Unknown URIs return null instead of throwing.
                return null;
        }
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (c != null) {
            // Registers the cursor against the requested URI, so notifyChange calls from the write
            // methods can mark it stale.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = 0;
        switch (sUriMatcher.match(uri)) {
            case TASK:
                // insertOrThrow raises SQLException on a failed insert instead of returning -1, so
                // when the switch breaks, rowId is the new row's id.
                rowId = db.insertOrThrow("task", null, values);
                break;
            case TASK_ID:
                // Inserting at a row URI is refused with null, as is inserting at any unknown URI.
                return null;
            case SUBTASK:
                rowId = db.insertOrThrow("subtask", null, values);
                break;
            case SUBTASK_ID:
                return null;
            case REPORT:
                rowId = db.insertOrThrow("report", null, values);
                break;
            case REPORT_ID:
                return null;
            default:
                return null;
        }
        // The new row's URI is the table URI plus its id; for example, .../report with row 7 gives
        // .../report/7. Observers of that URI are told, and so are observers of .../report that
        // registered for descendants.
        Uri newUri = ContentUris.withAppendedId(uri, rowId);
        notifyUri(newUri);
        return newUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case TASK:
                // Observers are notified only when at least one row changed, so an update that
                // matches nothing sends no notification.
                count = db.update("task", values, selection, selectionArgs);
                if (count > 0) {
                    notifyUri(uri);
                }
                break;
            case SUBTASK:
                count = db.update("subtask", values, selection, selectionArgs);
                if (count > 0) {
                    notifyUri(uri);
                }
                break;
            case TASK_ID:
                count = db.update("task", values, appandID(selection, uri), selectionArgs);
                if (count > 0) {
                    notifyUri(uri);
                }
                break;
            case SUBTASK_ID:
                count = db.update("subtask", values, appandID(selection, uri), selectionArgs);
                if (count > 0) {
                    notifyUri(uri);
                }
                break;
            case REPORT:
                count = db.update("report", values, selection, selectionArgs);
                if (count > 0) {
                    notifyUri(uri);
                }
                break;
            case REPORT_ID:
                count = db.update("report", values, appandID(selection, uri), selectionArgs);
                if (count > 0) {
                    notifyUri(uri);
                }
                break;
            default:
                Log.d(TAG, "Unsupported uri:" + uri.toString());
                // Unknown URIs return -1, which callers must tell apart from a count of 0.
                return -1;
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case TASK:
                count = db.delete("task", selection, selectionArgs);
                if (count > 0) {
                    notifyUri(uri);
                }
                break;
            case TASK_ID:
                count = db.delete("task", appandID(selection, uri), selectionArgs);
                if (count > 0) {
                    notifyUri(uri);
                }
                break;
            case SUBTASK:
                count = db.delete("subtask", selection, selectionArgs);
                if (count > 0) {
                    notifyUri(uri);
                }
                break;
            case SUBTASK_ID:
                count = db.delete("subtask", appandID(selection, uri), selectionArgs);
                if (count > 0) {
                    notifyUri(uri);
                }
                break;
            case REPORT:
                count = db.delete("report", selection, selectionArgs);
                if (count > 0) {
                    notifyUri(uri);
                }
                break;
            case REPORT_ID:
                count = db.delete("report", appandID(selection, uri), selectionArgs);
                if (count > 0) {
                    notifyUri(uri);
                }
                break;
            default:
                // Unknown URIs return -1 here too, but without the log line that update writes.
                return -1;
        }
        return count;
    }

    /**
     * ANDs "_id = <last segment>" onto the caller's selection. For example, "state=1 OR state=2"
     * with .../subtask/5 becomes "(state=1 OR state=2) AND _id = 5". Only "/#" URIs reach this, so
     * the segment is numeric.
     */
    private String appandID(String selection, Uri uri) {
        if (TextUtils.isEmpty(selection)) {
            return "_id = " + uri.getLastPathSegment();
        } else {
            return "(" + selection + ") AND " + "_id = " + uri.getLastPathSegment();
        }
    }

    private void notifyUri(Uri uri) {
        // Passing null as the observer means no registered observer is left out of the
        // notification.
        getContext().getContentResolver().notifyChange(uri, null);
    }
}

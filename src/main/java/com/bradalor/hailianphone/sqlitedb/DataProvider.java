/*
 * Exposes the app's SQLite tables to content resolvers: a UriMatcher maps each path under
 * AUTHORITY to a code, and query, insert, delete and update each switch on that code to pick a
 * table. The database is opened on first use through getDatabase, and every operation returns null
 * or 0 when it cannot be opened. Queries register their cursor for change notifications, and
 * writes that change something notify the URI, so open cursors learn to re-query. The company and
 * operation paths are registered but map to no table.
 */
package com.bradalor.hailianphone.sqlitedb;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DataProvider extends ContentProvider {
    public static final String AUTHORITY = "com.bradalor.hailianphone.dataprovider";
    public static final String PATH_USER = "user";
    public static final String PATH_COMPANY = "company";
    public static final String PATH_MESSAGE = "message";
    public static final String PATH_OP = "operation";
    public static final String PATH_NOTI_TASK = "notitask";
    public static final String PATH_MSG_INDEX = "message_index";
    public static final String PATH_SUBORDINATE = "subordinate";
    public static final String PATH_ATTACHMENT = "attachment";

    /**
     * Codes that the static block below registers for each path.
     */
    private static final int USER = 0;
    private static final int COMPANY = 1;
    private static final int MESSAGE = 2;
    private static final int NOTI_TASK = 3;
    private static final int OP = 4;
    private static final int MSG_INDEX = 5;
    private static final int SUBORDINATE = 6;
    private static final int ATTACHMENT = 7;
    /**
     * Opened lazily. opened caches whether opening succeeded.
     */
    private SQLiteDatabase db;
    private boolean opened = false;
    /**
     * Filled once in the static block; a URI matching no path yields NO_MATCH (-1) and falls to
     * each switch's default.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, "/" + PATH_USER, USER);
        sUriMatcher.addURI(AUTHORITY, "/" + PATH_COMPANY, COMPANY);
        sUriMatcher.addURI(AUTHORITY, "/" + PATH_MESSAGE, MESSAGE);
        sUriMatcher.addURI(AUTHORITY, "/" + PATH_NOTI_TASK, NOTI_TASK);
        sUriMatcher.addURI(AUTHORITY, "/" + PATH_OP, OP);
        sUriMatcher.addURI(AUTHORITY, "/" + PATH_MSG_INDEX, MSG_INDEX);
        sUriMatcher.addURI(AUTHORITY, "/" + PATH_SUBORDINATE, SUBORDINATE);
        sUriMatcher.addURI(AUTHORITY, "/" + PATH_ATTACHMENT, ATTACHMENT);
    }

    @Override
    public boolean onCreate() {
        return getDatabase();
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Returns null, not an empty cursor, when the database is unavailable, the path has no
        // table, or the URI does not match.
        if (getDatabase()) {
            Cursor c = null;
            int uri_code = sUriMatcher.match(uri);
            switch (uri_code) {
                case USER:
                    c = db.query("user", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case COMPANY:
                    break;
                case MESSAGE:
                    c = db.query(MessageDB.TABLE_MESSAGE, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case NOTI_TASK:
                    c = db.query("noti_task", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case OP:
                    break;
                // Ignores the caller's sortOrder: rows are grouped by contact_name and ordered
                // newest first by time. With GROUP BY, SQLite returns one row per name and takes
                // the other plain columns from one row of that group.
                case MSG_INDEX:
                    c = db.query(MessageDB.TABLE_MESSAGE_INDEX, projection, selection, selectionArgs,
                            MessageDB.COL_CONTACT_NAME, null, MessageDB.COL_MESSAGE_TIME + " DESC");
                    break;
                case SUBORDINATE:
                    c = db.query("subordinate", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case ATTACHMENT:
                    c = db.query(AttachmentDB.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                default:
                    break;
            }
            if (c != null) {
                // Registered with descendants included, so a later notifyChange on this URI or on
                // a row URI under it, such as the one insert sends, marks the cursor as changed.
                c.setNotificationUri(getContext().getContentResolver(), uri);
            }
            return c;
        }
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        Uri result = null;
        if (getDatabase()) {
            // Stays 0 for the company and operation paths and for an unmatched URI, so the
            // returned URI then ends in /0 and a notification is still sent.
            long uri_id = 0;
            int uri_code = sUriMatcher.match(uri);
            switch (uri_code) {
                case USER:
                    // insertOrThrow raises SQLException instead of returning -1 when the insert
                    // fails, and the exception is not caught here.
                    uri_id = db.insertOrThrow("user", null, values);
                    break;
                case COMPANY:
                    break;
                case MESSAGE:
                    uri_id = db.insertOrThrow(MessageDB.TABLE_MESSAGE, null, values);
                    break;
                case NOTI_TASK:
                    uri_id = db.insertOrThrow("noti_task", null, values);
                    break;
                case OP:
                    break;
                case MSG_INDEX:
                    uri_id = db.insertOrThrow(MessageDB.TABLE_MESSAGE_INDEX, null, values);
                    break;
                case SUBORDINATE:
                    uri_id = db.insertOrThrow("subordinate", null, values);
                    break;
                case ATTACHMENT:
                    uri_id =  db.insertOrThrow(AttachmentDB.TABLE_NAME, null, values);
                    break;
                default:
                    break;
            }
            // For example, the attachment URI with new row id 5 gains the suffix /5, and that row
            // URI is what observers receive.
            result = ContentUris.withAppendedId(uri, uri_id);
            notifyUri(result);
        }
        return result;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // A null selection passes no WHERE clause, so every row of the matched table is removed.
        int result = 0;
        if (getDatabase()) {
            int uri_code = sUriMatcher.match(uri);
            switch (uri_code) {
                case USER:
                    result = db.delete("user", selection, selectionArgs);
                    break;
                case COMPANY:
                    break;
                case MESSAGE:
                    result = db.delete(MessageDB.TABLE_MESSAGE, selection, selectionArgs);
                    break;
                case NOTI_TASK:
                    result = db.delete("noti_task", selection, selectionArgs);
                    break;
                case OP:
                    break;
                case MSG_INDEX:
                    result = db.delete(MessageDB.TABLE_MESSAGE_INDEX, selection, selectionArgs);
                    break;
                case SUBORDINATE:
                    result = db.delete("subordinate", selection, selectionArgs);
                    break;
                case ATTACHMENT:
                    result = db.delete(AttachmentDB.TABLE_NAME, selection, selectionArgs);
                default:
                    break;
            }
            // Observers are told only when at least one row was removed; a selection that matches
            // nothing sends no notification.
            if (result > 0) {
                notifyUri(uri);
            }
        }
        return result;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Holds the count of rows changed; it stays 0 for an unopened database or a path with no
        // table, and 0 also means no notification.
        int result = 0;
        if (getDatabase()) {
            int uri_code = sUriMatcher.match(uri);
            switch (uri_code) {
                case USER:
                    result = db.update("user", values, selection, selectionArgs);
                    break;
                case COMPANY:
                    break;
                case MESSAGE:
                    result = db.update(MessageDB.TABLE_MESSAGE, values, selection, selectionArgs);
                    break;
                case NOTI_TASK:
                    result = db.update("noti_task", values, selection, selectionArgs);
                    break;
                case OP:
                    break;
                case MSG_INDEX:
                    result = db.update(MessageDB.TABLE_MESSAGE_INDEX, values, selection, selectionArgs);
                    break;
                case SUBORDINATE:
                    result = db.update("subordinate", values, selection, selectionArgs);
                    break;
                case ATTACHMENT:
                    result = db.update(AttachmentDB.TABLE_NAME, values, selection, selectionArgs);
                    break;
                default:
                    break;
            }
            if (result > 0) {
                notifyUri(uri);
            }
        }
        return result;
    }

    /**
     * Passes no observer to skip, so every observer registered for the URI or an ancestor with
     * descendants is told.
     */
    private void notifyUri(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Keeps trying to open on each call until it succeeds. Once db is set, it returns the cached
     * opened flag without reopening.
     */
    private boolean getDatabase() {
        if (db == null) {
            try {
                SqliteDBHelper helper = SqliteDBHelper.getInstance(getContext());
                // The assignment happens only once getWritableDatabase returns, so a throw leaves
                // db null and opened false.
                db = helper.getWritableDatabase();
                opened = true;
            } catch (Exception e) {
                e.printStackTrace();
                opened = false;
            }
        }
        return opened;
    }
}

/*
 * Maps message entities into two tables of identical layout: message for individual messages and
 * im_index for per-contact entries read by DataProvider's grouped, newest-first query.
 * insertMsgIndex writes the same values through the provider to im_index and, on request, to
 * message. A trigger on im_index keeps only the rows carrying the newest inserted time for each
 * contact_id.
 */
package com.bradalor.hailianphone.sqlitedb;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bradalor.hailianphone.objectbox.MessageEntity;

public class MessageDB {
    public static final Uri URI = Uri.parse("content://" + DataProvider.AUTHORITY + "/" + DataProvider.PATH_MESSAGE);
    public static final Uri URI_INDEX = Uri.parse("content://" + DataProvider.AUTHORITY + "/" + DataProvider.PATH_MSG_INDEX);
    public static final String TABLE_MESSAGE = "message";
    public static final String TABLE_MESSAGE_INDEX = "im_index";

    public static final String COL_MESSAGE_NO = "no";
    public static final String COL_MESSAGE_TYPE = "type";
    public static final String COL_MESSAGE_DRAFT = "draft";
    public static final String COL_MESSAGE_CONTENT = "content";
    public static final String COL_MESSAGE_TIME = "time";
    public static final String COL_CONTACT_ID = "contact_id";
    public static final String COL_CONTACT_NAME = "contact_name";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_USER_NAME = "user_name";
    public static final String COL_READ_STATE = "read_state";
    public static final String COL_CONTACT_TYPE = "contact_type";
    public static final String COL_FILE_PATH = "file_url";

    public static final String SQL_CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_MESSAGE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_MESSAGE_NO + " INTEGER, "
            + COL_MESSAGE_TYPE + " INTEGER, "
            + COL_MESSAGE_DRAFT + " TEXT, "
            + COL_MESSAGE_CONTENT + " TEXT, "
            + COL_MESSAGE_TIME + " INTEGER, "
            + COL_CONTACT_ID + " TEXT, "
            + COL_CONTACT_NAME + " TEXT, "
            + COL_USER_ID + " TEXT, "
            + COL_USER_NAME + " TEXT, "
            + COL_READ_STATE + " INTEGER, "
            + COL_CONTACT_TYPE + " INTEGER, "
            + COL_FILE_PATH + " TEXT);";

    public static final String SQL_CREATE_MESSAGE_INDEX_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_MESSAGE_INDEX + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_MESSAGE_NO + " INTEGER, "
            + COL_MESSAGE_TYPE + " INTEGER, "
            + COL_MESSAGE_DRAFT + " TEXT, "
            + COL_MESSAGE_CONTENT + " TEXT, "
            + COL_MESSAGE_TIME + " INTEGER, "
            + COL_CONTACT_ID + " TEXT, "
            + COL_CONTACT_NAME + " TEXT, "
            + COL_USER_ID + " TEXT, "
            + COL_USER_NAME + " TEXT, "
            + COL_READ_STATE + " INTEGER, "
            + COL_CONTACT_TYPE + " INTEGER, "
            + COL_FILE_PATH + " TEXT);";

    /**
     * After each insert into im_index, deletes that contact_id's rows whose time differs from the
     * new row's. Example: a contact with a row at time 100 gets a row at 200, and the 100 row is
     * removed. It compares by inequality, not age, so inserting time 50 afterwards removes the 200
     * row. Rows with equal times all remain, and rows with a NULL contact_id never match = and are
     * never removed.
     */
    public static final String CREATE_TRIGGER_INDEX_SYNC = "create trigger im_index_sync after insert on "
            + TABLE_MESSAGE_INDEX
            + " begin delete from "
            + TABLE_MESSAGE_INDEX
            + " where " + COL_CONTACT_ID
            + " = new." + COL_CONTACT_ID
            + " and " + COL_MESSAGE_TIME
            + " != new." + COL_MESSAGE_TIME
            + ";"
            + "end";

    /**
     * Only the row id, contact id, contact name and time, the columns the im_index query groups
     * and orders by plus the contact.
     */
    public static final String[] PROJECTION_INDEX = new String[]{
            "_id",
            COL_CONTACT_ID,
            COL_CONTACT_NAME,
            COL_MESSAGE_TIME
    };

    /**
     * Builds one ContentValues with all twelve non-id columns and inserts it into im_index; when
     * isEachMessage is true the same values are also inserted into message. Each insert goes
     * through DataProvider, so observers of both URIs are notified.
     */
    public static void insertMsgIndex(Context context, MessageEntity msg, boolean isEachMessage) {
        ContentValues cv = new ContentValues(12);
        cv.put(COL_MESSAGE_NO, msg.getMessageNo());
        cv.put(COL_MESSAGE_TYPE, msg.getType());
        cv.put(COL_MESSAGE_DRAFT, msg.getDraft());
        cv.put(COL_MESSAGE_CONTENT, msg.getContent());
        cv.put(COL_MESSAGE_TIME, msg.getTime());
        cv.put(COL_CONTACT_ID, msg.getContactsId());
        cv.put(COL_CONTACT_NAME, msg.getContactsName());
        cv.put(COL_USER_ID, msg.getUserId());
        // The user_name column is filled from getContactsRole().
        cv.put(COL_USER_NAME, msg.getContactsRole());
        cv.put(COL_READ_STATE, msg.getReadState());
        cv.put(COL_CONTACT_TYPE, msg.getContactsType());
        cv.put(COL_FILE_PATH, msg.getFileUrl());
        context.getContentResolver().insert(URI_INDEX, cv);
        if (isEachMessage) {
            context.getContentResolver().insert(URI, cv);
        }
    }
}

/*
 * Stores notification and task messages in the noti_task table, and every read and write goes
 * through the content resolver at URI rather than a database handle. A row is identified by its
 * message number together with its task type, so updates and read marks filter on both columns.
 * Where clauses are built by concatenating values with SqliteDBHelper.genSQL, and no selection
 * arguments are bound. The two insertOrUpdateDetail overloads map server beans to column values,
 * then query for a matching row and either update it or insert a new unread one. SqliteDBHelper
 * runs the table definition string when the database is created or upgraded.
 */
package com.bradalor.hailianphone.sqlitedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradalor.hailianphone.net.BusiMessageDetilBean;
import com.bradalor.hailianphone.net.BusiTaskDetail;
import com.bradalor.hailianphone.net.BusiTaskInfoDetail;
import com.bradalor.hailianphone.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.TreeSet;

public class NotiTaskDB {

    public static final String  TABLE_NAME = "noti_task";
    public static final Uri     URI = Uri.parse("content://com.bradalor.hailianphone.dataprovider/notitask");
    public static final String  COL_ID = BaseColumns._ID;
    /**
     * Message number, parsed from a string in insertOrUpdateDetail; together with COL_TASK_TYPE it
     * selects the row that updates and read marks touch.
     */
    public static final String  COL_MSG_NO = "messageNo";
    public static final String  COL_TITLE = "title";
    public static final String  COL_CREATE_ID = "createUserId";
    public static final String  COL_CREATE_NAME = "createUserName";
    public static final String  COL_CONFIRM = "confirmCount";
    public static final String  COL_NOTIFY = "notifyCount";
    public static final String  COL_TIME = "createTime";
    public static final String  COL_USER_ID = "userIds";
    public static final String  COL_USER_NAME = "userNames";
    public static final String  COL_DETAIL = "detail";
    public static final String  COL_DEGREE = "emgdegree";
    public static final String  COL_URL = "urlS";
    public static final String  COL_PREVIEW = "urlPreviewS";
    public static final String  COL_EVENT_TYPE1 = "eventtype1";
    public static final String  COL_EVENT_TYPE2 = "eventtype2";
    public static final String  COL_EVENT_NAME1 = "eventname1";
    public static final String  COL_EVENT_NAME2 = "eventname2";
    /**
     * Task type; the BusiMessageDetilBean overload of insertOrUpdateDetail always stores 1 here.
     */
    public static final String  COL_TASK_TYPE = "tasktype";
    public static final String  COL_TASK_STATUS = "taskstatus";
    public static final String  COL_TASK_USER = "taskprocessuser";
    public static final String  COL_DEL_FLAG = "delFlag";
    public static final String  COL_UPDATE_ID = "updateUserId";
    public static final String  COL_UPDATE_NAME = "updateUserName";
    public static final String  COL_UPDATE_TIME = "updateTime";
    /**
     * JSON array of BusiTaskDetail written by Gson; it is omitted from the values when no task
     * list is given, so an update keeps the stored list.
     */
    public static final String  COL_PROC_LIST = "proclist";
    /**
     * 0 when insertOrUpdateDetail inserts a row and 1 after markRead; server updates never include
     * it, so they leave it unchanged.
     */
    public static final String  COL_READ_STATE = "read_state";
    public static final String  COL_ADDRESS = "address";

    /**
     * Because of IF NOT EXISTS, running this again on an existing table changes nothing, so both
     * onCreate and upgrade step 6 can execute it.
     */
    public static final String  SQL_NOTI_TASK_TABLE =
            SqliteDBHelper.genSQL("CREATE TABLE IF NOT EXISTS ", TABLE_NAME, "(",
                COL_ID, " INTEGER PRIMARY KEY AUTOINCREMENT, ",
                COL_MSG_NO, " INTEGER, ",
                COL_TITLE, " TEXT, ",
                COL_CREATE_ID, " TEXT, ",
                COL_CREATE_NAME, " TEXT, ",
                COL_CONFIRM, " INTEGER, ",
                COL_NOTIFY, " INTEGER, ",
                COL_TIME, " INTEGER, ",
                COL_USER_ID, " TEXT, ",
                COL_USER_NAME, " TEXT, ",
                COL_DETAIL, " TEXT, ",
                COL_DEGREE, " TEXT, ",
                COL_URL,   " TEXT, ",
                COL_PREVIEW,  " INTEGER, ",
                COL_EVENT_TYPE1,  " TEXT, ",
                COL_EVENT_TYPE2,  " TEXT, ",
                COL_EVENT_NAME1, " TEXT, ",
                COL_EVENT_NAME2, " TEXT, ",
                COL_TASK_TYPE, " INTEGER, ",
                COL_TASK_STATUS, " INTEGER, ",
                COL_TASK_USER, " TEXT, ",
                COL_DEL_FLAG, " INTEGER, ",
                COL_UPDATE_ID, " TEXT, ",
                COL_UPDATE_NAME, " TEXT, ",
                COL_UPDATE_TIME, " INTEGER, ",
                COL_PROC_LIST, " TEXT, ",
                COL_READ_STATE, " INTEGER, ",
                COL_ADDRESS, " TEXT", "); "
                );

    /**
     * when a new insert, delete other type message with same msg no
     */
    public static final String TRIGGER_NOTI_TASK_TABLE =
            SqliteDBHelper.genSQL("CREATE TRIGGER NOTI_DEL AFTER INSERT ON ", TABLE_NAME,
                    " FOR EACH ROW " +
                    "BEGIN " +
                        "DELETE FROM ", TABLE_NAME, " WHERE ", COL_MSG_NO, " = NEW.", COL_MSG_NO,
                        " AND ", COL_TASK_TYPE, " != NEW.", COL_TASK_TYPE,
                        " AND ", COL_ID, " != NEW.", COL_ID, "; ",
                    "END");

    public static void markRead(final Context context, int msgNo, int taskType) {
        ContentValues cv = new ContentValues(2);
        // The task type is written back with the same value the where clause filters on, so only
        // read_state actually changes.
        cv.put(COL_TASK_TYPE, taskType);
        cv.put(COL_READ_STATE, 1);

        // For msgNo 12 and taskType 3 the clause is messageNo=12 and tasktype=3, so rows with the
        // same number under another type stay unread.
        context.getContentResolver().update(URI, cv, SqliteDBHelper.genSQL(
                COL_MSG_NO, "=", msgNo, " and ",
                COL_TASK_TYPE, "=", taskType
        ), null);
    }

    public static void markReadAsync(final Context context, final int msgno, final int taskType) {
        // The application context is held weakly so the background work does not keep a caller
        // alive; markRead receives whatever get() returns when the task runs.
        final WeakReference<Context> wr = new WeakReference<Context>(context.getApplicationContext());
        // doInBackground runs off the main thread, and nothing is reported back when the update
        // finishes.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                markRead(wr.get(), msgno, taskType);
                return null;
            }
        }.execute();
    }

    public static void insertMsg(Context context, ContentValues cv) {
        // Values pass to the provider as given; callers add the message number, task type and read
        // state themselves, as insertOrUpdateDetail does.
        context.getContentResolver().insert(URI, cv);
    }

    public static void updateMsg(Context context, int msgno, int taskType, ContentValues cv) {
        // Only columns present in cv change, on rows matching both number and type; absent columns
        // keep their stored values.
        context.getContentResolver().update(URI, cv, SqliteDBHelper.genSQL(
                COL_MSG_NO, "=", msgno, " and ",
                COL_TASK_TYPE, "=", taskType
        ), null);
    }

    /**
     * get all msg no by task type
     */
    public static TreeSet<Integer> getAllIdsByType(final Context context, int type) {
        final Cursor c = context.getContentResolver().query(URI, new String[]{
                COL_MSG_NO}, SqliteDBHelper.genSQL(
                COL_TASK_TYPE, "=", type
        ), null, null);
        // A null cursor and a cursor with no rows both give a new empty set, so callers never
        // receive null.
        if (c != null && c.moveToFirst()) {
            // TreeSet drops repeated numbers and sorts them ascending, e.g. rows 9, 3, 9 give {3,
            // 9}.
            TreeSet<Integer> set = new TreeSet<Integer>();
            do {
                set.add(c.getInt(0));
            } while (c.moveToNext());
            c.close();
            return set;
        } else {
            if (c != null)
                c.close();
            return new TreeSet<Integer>();
        }
    }

    /**
     * get all msg no by task type and createTime > timeLimit
     */
    public static TreeSet<Integer> getAllIdsByType(final Context context, int type, long timeLimit) {
        // The comparison is strict: a row whose createTime equals timeLimit is left out.
        final Cursor c = context.getContentResolver().query(URI, new String[] {
                COL_MSG_NO}, SqliteDBHelper.genSQL(
                COL_TASK_TYPE, "=", type, " and ",
                COL_TIME, " > ", timeLimit
        ), null, null);
        if (c != null && c.moveToFirst()) {
            TreeSet<Integer> set = new TreeSet<Integer>();
            do {
                set.add(c.getInt(0));
            } while (c.moveToNext());
            c.close();
            return set;
        } else {
            if (c != null)
                c.close();
            return new TreeSet<Integer>();
        }
    }

    public static void deleteById(final Context context, int type, Integer ... id) {
        // Returning early keeps an empty list from reaching the in clause, where the trimming
        // below would leave a malformed list.
        if (id == null || id.length == 0) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (Integer i : id) {
            // Unboxing here means a null element throws NullPointerException before anything is
            // deleted.
            int value = i;
            sb.append(value).append(",");
        }
        // Removes the trailing comma, e.g. ids 3 and 5 build "(3,5," and then "(3,5)".
        sb.deleteCharAt(sb.length()-1);
        sb.append(")");
        String idList = sb.toString();

        LogUtils.d("deleteById %s", idList);

        // Only rows of the given type are removed; the attachment trigger created in
        // SqliteDBHelper then deletes attachments with the same message numbers.
        context.getContentResolver().delete(URI, SqliteDBHelper.genSQL(
                COL_TASK_TYPE, "=", type, " and ",
                COL_MSG_NO, " in ", idList
        ), null);
    }

    public static void insertOrUpdateDetail(final Context context, BusiTaskInfoDetail info,
                                     ArrayList<BusiTaskDetail> task, int type) {
        ContentValues cv = new ContentValues();
        cv.put(COL_TITLE, info.getTitle());
        cv.put(COL_DETAIL, info.getDetail());
        cv.put(COL_DEL_FLAG, info.getDelFlg());
        cv.put(COL_TIME, info.getCreateTime());
        cv.put(COL_CREATE_NAME, info.getCreateUser());
        cv.put(COL_UPDATE_TIME, info.getUpdateTime());
        cv.put(COL_UPDATE_ID, info.getUpdateUser());
        cv.put(COL_EVENT_TYPE1, info.getEventtype1());
        cv.put(COL_EVENT_TYPE2, info.getEventtype2());
        cv.put(COL_EVENT_NAME1, info.getEventtype1Name());
        cv.put(COL_EVENT_NAME2, info.getEventtype2Name());
        cv.put(COL_TASK_STATUS, info.getTaskstatus());
        cv.put(COL_TASK_USER, info.getTasksprocessuser());
        cv.put(COL_USER_ID, info.getTasksprocessuserid());
        cv.put(COL_DEGREE, info.getEmgdegree());
        cv.put(COL_URL, info.getUrlS());
        cv.put(COL_ADDRESS, info.getAddress());

        // With a null list the column is omitted, so an update keeps the stored process list and
        // an insert leaves it null.
        if (task != null) {
            Gson gson = new Gson();
            // The TypeToken carries the generic element type, so Gson serializes each
            // BusiTaskDetail with its own fields.
            String procList = gson.toJson(task, new TypeToken<ArrayList<BusiTaskDetail>>() {}.getType());
            cv.put(COL_PROC_LIST, procList);
        }

        // parseInt throws NumberFormatException for a number that is not a decimal integer, before
        // anything is queried or written.
        int msgno = Integer.parseInt(info.getNo());
        // Only whether a row exists matters, so only _id is fetched.
        final Cursor c = context.getContentResolver().query(
                URI, new String[] { COL_ID }, SqliteDBHelper.genSQL(
                        COL_MSG_NO, "=", msgno, " and ",
                        COL_TASK_TYPE, "=", type
                ), null, null);
        // An existing row is updated without its number, type or read_state, so a message the user
        // already read stays read.
        if (c != null && c.moveToFirst()) {
            c.close();
            updateMsg(context, msgno, type, cv);
        } else {
            if (c != null)
                c.close();
            // The key columns and read_state 0 are added only for a new row, e.g. number "42" with
            // type 2 inserts messageNo 42, tasktype 2, read_state 0.
            cv.put(COL_MSG_NO, msgno);
            cv.put(COL_TASK_TYPE, type);
            cv.put(COL_READ_STATE, 0);
            insertMsg(context, cv);
        }
    }

    /**
     * Follows the same lookup-then-write flow for plain messages, always under task type 1, and
     * stores preview and count columns instead of task fields.
     */
    public static void insertOrUpdateDetail(final Context context, BusiMessageDetilBean bean) {
        ContentValues cv = new ContentValues();
        cv.put(COL_TITLE, bean.getTitle());
        cv.put(COL_DETAIL, bean.getDetail());
        cv.put(COL_TIME, bean.getCreateTime());
        cv.put(COL_URL, bean.getUrlS());
        cv.put(COL_PREVIEW, bean.getUrlPreviewS());
        cv.put(COL_CONFIRM, bean.getConfirmCount());
        cv.put(COL_NOTIFY, bean.getNotifyCount());

        int msgno = Integer.parseInt(bean.getMessageNo());
        final Cursor c = context.getContentResolver().query(
                URI, new String[] { COL_ID }, SqliteDBHelper.genSQL(
                        COL_MSG_NO, "=", msgno, " and ",
                        COL_TASK_TYPE, "=", 1
                ), null, null);
        if (c != null && c.moveToFirst()) {
            c.close();
            updateMsg(context, msgno, 1, cv);
        } else {
            if (c != null)
                c.close();
            cv.put(COL_MSG_NO, msgno);
            cv.put(COL_TASK_TYPE, 1);
            cv.put(COL_READ_STATE, 0);
            insertMsg(context, cv);
        }
    }
}

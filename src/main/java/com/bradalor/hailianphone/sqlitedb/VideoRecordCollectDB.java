/*
 * Declares the schema of the video_record_collect table and exposes its name and column names as
 * constants, so other code can build inserts and deletes without repeating string literals. Every
 * column is text. record_id is the primary key, and caller_user_id is the only other NOT NULL
 * column. The constructor only fetches a helper through SqliteDBHelper.getInstance and keeps it in
 * a public field.
 */
package com.bradalor.hailianphone.sqlitedb;

import android.content.Context;

public class VideoRecordCollectDB {

    public SqliteDBHelper sqliteDBHelper;

    /**
     * IF NOT EXISTS lets the statement run again on a database that already has the table without
     * effect. Durations and start times are stored as varchar, so any ordering on them compares
     * text.
     */
    public static final String SQL_CREATE_VIDEO_RECORD_COLLECT_TABLE =
            "CREATE table IF NOT EXISTS video_record_collect(record_id varchar(30) NOT NULL PRIMARY KEY, "
                    + "account_user_id varchar(10), record_url varchar(255), caller_user_id varchar(10) NOT NULL, caller_user_name varchar(50), "
                    + "caller_gqt_id varchar(10), caller_company varchar(60), callee_user_id varchar(10), callee_user_name varchar(50), "
                    + "callee_gqt_id varchar(10), callee_company varchar(60), record_duration varchar(20), record_start_time varchar(50) );";

    /**
     * Has no WHERE clause, so it empties the whole table but keeps its structure.
     */
    public static final String DELETE_TABLE =
            "DELETE FROM video_record_collect";

    public static final String TABLE_VIDEO_RECORD_COLLECT_NAME = "video_record_collect";
    public static final String COL_RECORD_ID = "record_id";
    public static final String COL_ACCOUNT_USER_ID = "account_user_id";
    public static final String COL_RECORD_URL = "record_url";
    public static final String COL_CALLER_USER_ID = "caller_user_id";
    public static final String COL_CALLER_GQT_ID = "caller_gqt_id";
    public static final String COL_CALLER_USER_NAME = "caller_user_name";
    public static final String COL_CALLER_COMPANY = "caller_company";
    public static final String COL_CALLEE_USER_ID = "callee_user_id";
    public static final String COL_CALLEE_GQT_ID = "callee_gqt_id";
    public static final String COL_CALLEE_USER_NAME = "callee_user_name";
    public static final String COL_CALLEE_COMPANY = "callee_company";
    public static final String COL_RECORD_DURATION = "record_duration";
    public static final String COL_RECORD_START_TIME = "record_start_time";

    public VideoRecordCollectDB(Context context) {
        sqliteDBHelper = SqliteDBHelper.getInstance(context);
    }
}

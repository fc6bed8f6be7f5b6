/*
 * Defines the call history table and its column names, with helpers that empty or remove it on a
 * database handle the caller supplies. Every column is declared varchar, which SQLite stores with
 * TEXT affinity and does not cut to the stated length, so durations and timestamps come back as
 * strings.
 */
package com.bradalor.hailianphone.sqlitedb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class CallHistoryDb {
    public static final String TABLE_CALL_LOG_NAME = "hmct_call_history";
    public static final String COL_HISTORY_ID = "call_id";
    public static final String COL_HISTORY_OWNER = "call_owner";
    public static final String COL_HISTORY_Direction = "call_direction";
    public static final String COL_HISTORY_TYPE = "call_type";
    public static final String COL_HISTORY_FROM = "call_from";
    public static final String COL_HISTORY_TO = "call_to";
    public static final String COL_HISTORY_STATUS = "call_status";
    public static final String COL_HISTORY_DATE = "call_date";
    public static final String COL_HISTORY_TIMESTAMP = "call_timestamp";
    public static final String COL_HISTORY_DURATION = "call_duration";
    public static final String COL_HISTORY_EXTRAA = "call_extraa";
    public static final String COL_HISTORY_EXTRAB = "call_extrab";
    public static final String COL_HISTORY_EXTRAC = "call_extrac";
    /**
     * call_id is the only key and may not be NULL; inserting a second row with the same call_id
     * fails with a constraint error.
     */
    public static final String SQL_CREATE_CALL_LOG_TABLE = "CREATE table IF NOT EXISTS " +
            TABLE_CALL_LOG_NAME + "(" +
            COL_HISTORY_ID + " varchar(60) PRIMARY KEY NOT NULL, "
            + COL_HISTORY_OWNER + " varchar(15), "
            + COL_HISTORY_Direction + " varchar(15), "
            + COL_HISTORY_TYPE + " varchar(6), "
            + COL_HISTORY_FROM + " varchar(20), "
            + COL_HISTORY_TO + " varchar(20), "
            + COL_HISTORY_STATUS + " varchar(15), "
            + COL_HISTORY_DATE + " varchar(60), "
            + COL_HISTORY_TIMESTAMP + " varchar(20), "
            + COL_HISTORY_DURATION + " varchar(20), "
            + COL_HISTORY_EXTRAA + " varchar(20), "
            + COL_HISTORY_EXTRAB + " varchar(20), "
            + COL_HISTORY_EXTRAC + " varchar(20) "
            + "); ";
    /**
     * Same statement that deleteTable runs, for callers that execute it themselves.
     */
    public static final String DELETE_TABLE = "DELETE FROM " + TABLE_CALL_LOG_NAME;


    /**
     * Shared helper from SqliteDBHelper.getInstance, set once in the constructor.
     */
    public SqliteDBHelper sqliteDBHelper;

    public CallHistoryDb(Context context){
        sqliteDBHelper = SqliteDBHelper.getInstance(context);
    }

    /**
     * Removes every row but keeps the table and its schema.
     */
    public static void deleteTable(SQLiteDatabase db){
        db.execSQL("delete from " + TABLE_CALL_LOG_NAME);
    }

    /**
     * Removes the table itself; with no IF EXISTS, execSQL throws when the table is absent, and
     * SQL_CREATE_CALL_LOG_TABLE must run again before the table is used.
     */
    public static void dropTable(SQLiteDatabase db){
        db.execSQL("drop table " + TABLE_CALL_LOG_NAME);
    }
}

/*
 * Holds the schema for the freeswitchuser table, keyed by a user number of up to ten characters,
 * plus a constructor that keeps the shared SqliteDBHelper.
 */
package com.bradalor.hailianphone.sqlitedb;

import android.content.Context;

public class FWUserDB {
    public static final String TABLE_USER_NAME = "freeswitchuser";
    public static final String COL_USER_ID = "userNum";
    public static final String COL_USER_NAME = "userName";
    public static final String COL_USER_STATUS = "status";
    public static final String COL_USER_LEVEL = "level";
    public static final String COL_USER_TYPE = "type";

    public static final String SQL_CREATE_USER_TABLE = "CREATE table IF NOT EXISTS " +
            TABLE_USER_NAME + "(" +
            COL_USER_ID + " varchar(10) NOT NULL PRIMARY KEY, "
            + COL_USER_NAME + " varchar(20), "
            + COL_USER_STATUS + " varchar(5), "
            + COL_USER_LEVEL + " varchar(4), "
            + COL_USER_TYPE + " varchar(4)"
            + " );";
    /**
     * Empties the table but keeps it; the caller has to execute it.
     */
    public static final String DELETE_TABLE = "DELETE FROM " + TABLE_USER_NAME;

    public SqliteDBHelper sqliteDBHelper;

    public FWUserDB(Context context){
        sqliteDBHelper = SqliteDBHelper.getInstance(context);
    }

}

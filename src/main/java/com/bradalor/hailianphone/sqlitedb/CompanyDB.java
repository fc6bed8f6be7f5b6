/*
 * Defines the company table, keyed by a six-character id with name and uper_id columns, and a way
 * to clear its rows.
 */
package com.bradalor.hailianphone.sqlitedb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class CompanyDB {
    public static final String TABLE_COMPANY_NAME = "company";
    public static final String COL_COMPANY_ID = "id";
    public static final String COL_COMPANY_NAME = "name";
    public static final String COL_COMPANY_UPER_ID = "uper_id";
    public static final String SQL_CREATE_COMPANY_TABLE = "CREATE table IF NOT EXISTS " +
            TABLE_COMPANY_NAME + "(" +
            COL_COMPANY_ID + " varchar(6) PRIMARY KEY NOT NULL, "
            + COL_COMPANY_NAME + " varchar(60), "
            + COL_COMPANY_UPER_ID + " varchar(6) "
            + "); ";
    public static final String DELETE_TABLE = "DELETE FROM " + TABLE_COMPANY_NAME;

    public SqliteDBHelper sqliteDBHelper;

    public CompanyDB(Context context){
        sqliteDBHelper = SqliteDBHelper.getInstance(context);
    }

    /**
     * An instance method, unlike CallHistoryDb's static one; it empties the table but keeps it.
     */
    public void deleteTable(SQLiteDatabase db){
        db.execSQL("delete from " + TABLE_COMPANY_NAME);
    }
}

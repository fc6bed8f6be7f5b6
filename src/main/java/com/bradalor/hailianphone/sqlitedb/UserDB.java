/*
 * Holds the table name, column names and SQL for the user table that SqliteDBOpt queries and
 * SubordinateDB extends. The column order in SQL_CREATE_USER_TABLE matters, because SqliteDBOpt
 * reads user rows by position, from _id at index 0 to auth_name at index 11.
 */
package com.bradalor.hailianphone.sqlitedb;

public class UserDB {

    public static final String TABLE_USER_NAME = "user";

    /**数据表字段*/
    public static final String COL_USER_ID = "_id";
    public static final String COL_USER_NAME = "name";
    public static final String COL_USER_CALL_NO = "call_no";
    public static final String COL_USER_ROLE_ID = "role_no";
    public static final String COL_USER_COMPANY_ID = "company_no";
    /**
     * Stored as text; SqliteDBOpt selects status "1" for the map and sorts on this column.
     */
    public static final String COL_USER_STATUS = "status";
    /**
     * Both coordinates are text columns that SqliteDBOpt reads with getDouble, relying on SQLite's
     * conversion of the stored text.
     */
    public static final String COL_USER_LONGITUDE = "longitude";
    public static final String COL_USER_LATITUDE = "latitude";
    public static final String COL_USER_LOC_REPORT_TIME = "loc_report_time";
    public static final String COL_USER_LOC_ADDRESS = "loc_address";
    /**
     * These last two columns sit at positions 10 and 11, which SqliteDBOpt reads inside try blocks
     * that log and skip failures.
     */
    public static final String COL_USER_AUTHNO = "authno";
    public static final String COL_USER_AUTHNAME = "auth_name";

    /**
     * sqlite of table sql statements
     */
    public static final String SQL_CREATE_USER_TABLE = "CREATE table IF NOT EXISTS user(" + COL_USER_ID + " "
            + "varchar(10) NOT NULL PRIMARY KEY, "
            + COL_USER_NAME + " "
            + "varchar(20), "
            + COL_USER_CALL_NO + " "
            + "varchar(4), "
            + COL_USER_ROLE_ID + " "
            + "varchar(1) NOT NULL, "
            + COL_USER_COMPANY_ID + " "
            + "varchar(6), "
            + COL_USER_STATUS + " "
            + "varchar(1), "
            + COL_USER_LONGITUDE + " "
            + "varchar(50), "
            + COL_USER_LATITUDE + " "
            + "varchar(50), "
            + COL_USER_LOC_REPORT_TIME + " "
            + "varchar(50), "
            + COL_USER_LOC_ADDRESS + " "
            + "varchar(150), "
            + COL_USER_AUTHNO + " "
            + "varchar(150), "
            + COL_USER_AUTHNAME + " "
            + "varchar(150)" + " ); ";

    /**
     * delete operation
     */
    public static final String DELETE_TABLE = "DELETE FROM user";

}

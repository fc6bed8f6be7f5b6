/*
 * Opens a local SQLite database holding patrol tasks, their per-site subtasks and check-in
 * reports, and exposes table and column names as constants. Schema creation goes through the
 * upgrade path: onCreate calls onUpgrade from version 0, which runs upgradeTo once per version in
 * ascending order. Step 1 builds all three tables, and step 2 adds distanceRange to subtask if it
 * is missing. A stored version above DATABASE_VERSION makes the helper drop all three tables and
 * rebuild them, which loses their rows.
 */
package com.bradalor.hailianphone.patrol;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PatrolDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "PatrolDatabaseHelper";

    /**
     * This is the on-disk file name; changing it opens a new, empty database instead of the
     * existing one.
     */
    private static final String DATABASE_NAME = "prtrol.db";

    /**
     * Raising this needs a matching case in upgradeTo, or the default branch throws
     * IllegalStateException while the database is being opened.
     */
    private final static int DATABASE_VERSION = 2;

    public static final String TABLE_NAME_TASK = "task";
    public static final String TABLE_NAME_SUBTASK = "subtask";
    public static final String TABLE_NAME_REPORT = "report";

    public static final String TBL_REPORT_COL_SITEID = "siteId";
    public static final String TBL_REPORT_COL_PATROLTYPE = "patrolType";

    public static final String DEFAULT_SORT_ORDER = "_id ASC";

    public static final String TBL_REPORT_COL_ID = "_id";
    public static final String TBL_REPORT_COL_GROUPID = "groupId";
    public static final String TBL_REPORT_COL_COMPANYID = "companyId";
    public static final String TBL_REPORT_COL_USERID = "userId";
    public static final String TBL_REPORT_COL_PATROLNO = "patrolNo";
    public static final String TBL_REPORT_COL_DEVICETYPE = "deviceType";
    public static final String TBL_REPORT_COL_RECORDADDR = "recordAddr";
    public static final String TBL_REPORT_COL_LONGITUDE = "longitude";
    public static final String TBL_REPORT_COL_LATITUDE = "latitude";
    public static final String TBL_REPORT_COL_REMARKS = "remarks";
    public static final String TBL_REPORT_COL_CHECKTIME = "checkTime";
    public static final String TBL_REPORT_COL_DONE = "done";

    public static final String TBL_SUBTASK_COL_ID = "_id";
    /**
     * Stored as "no", the same name as the task table's TBL_TASK_COL_NO; the map screen selects
     * subtask rows with "no = ?" and a task number.
     */
    public static final String TBL_SUBTASK_COL_PATROLNO = "no";
    public static final String TBL_SUBTASK_COL_SITEID = "siteId";
    public static final String TBL_SUBTASK_COL_SITENAME = "siteName";
    public static final String TBL_SUBTASK_COL_SITESTART = "siteStart";
    public static final String TBL_SUBTASK_COL_SITEEND = "siteEnd";
    public static final String TBL_SUBTASK_COL_SITEORDER = "siteOrder";
    public static final String TBL_SUBTASK_COL_SITELONGITUDE = "siteLongitude";
    public static final String TBL_SUBTASK_COL_SITELATITUDE = "siteLatitude";
    public static final String TBL_SUBTASK_COL_SITEPOSITION = "sitePosition";
    /**
     * The default of 5 appears both here and in upgradeDatabaseToVersion2; keep the two in step so
     * new and upgraded databases agree.
     */
    public static final String TBL_SUBTASK_COL_DISTANCERANGE = "distanceRange";
    public static final String TBL_SUBTASK_COL_UPDATETIME = "updateTime";
    public static final String TBL_SUBTASK_COL_USERID = "userId";
    public static final String TBL_SUBTASK_COL_CHECKFLAG = "checkFlag";
    public static final String TBL_SUBTASK_COL_CHECKTIME = "checkTime";

    public static final String TBL_TASK_COL_ID = "_id";
    public static final String TBL_TASK_COL_NO = "no";
    public static final String TBL_TASK_COL_NAME = "patrolName";
    public static final String TBL_TASK_COL_TYPE = "patrolType";
    public static final String TBL_TASK_COL_RANGETYPE = "rangeType";
    public static final String TBL_TASK_COL_TIMELIMIT = "patrolTimeLimit";
    public static final String TBL_TASK_COL_SEQUENCE = "patrolSequnce";
    public static final String TBL_TASK_COL_RADIUS = "rangeRadius";
    public static final String TBL_TASK_COL_DISABLEFLG = "disableFlg";
    public static final String TBL_TASK_COL_UPDATETIME = "updateTime";
    public static final String TBL_TASK_COL_SITECNT = "siteCnt";
    public static final String TBL_TASK_COL_ALLCHECKED = "allChecked";
    public static final String TBL_TASK_COL_USERID = "userId";

    /**
     * Passing a null CursorFactory makes SQLite use its default cursor.
     */
    public PatrolDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Replaying the steps from 0 makes a fresh install run the same code as an upgrade.
            // For version 2, upgradeTo(1) creates the tables, then upgradeTo(2) finds
            // distanceRange already there and adds nothing. The exception is logged and rethrown,
            // so opening the database still fails.
            onUpgrade(db, 0, DATABASE_VERSION);
        } catch (Exception e) {
            Log.d(TAG, "onCreate. " + e.getMessage());
            throw e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade oldVer: " + oldVersion + ", newVer: " + newVersion +
                ", DATABASE_VERSION: " + DATABASE_VERSION);
        // In this branch all three tables are dropped with their rows and rebuilt by createDb
        // before the step loop below runs.
        if (oldVersion > DATABASE_VERSION) {
            Log.d(TAG, "database downgrade");
            db.execSQL("DROP TABLE " + TABLE_NAME_TASK);
            db.execSQL("DROP TABLE " + TABLE_NAME_SUBTASK);
            db.execSQL("DROP TABLE " + TABLE_NAME_REPORT);
            createDb(db);
        }
        // Each step runs in order, so step n can rely on the schema left by step n-1. From 1 to 2
        // only upgradeTo(2) runs, and from 0 to 2 both steps run.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            upgradeTo(db, i);
        }
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is higher than DATABASE_VERSION, and its
     * default implementation throws. Here the tables are rebuilt at the current schema instead,
     * discarding their data.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onDowngrade oldVer: " + oldVersion + ", newVer: " + newVersion);
        if (oldVersion > DATABASE_VERSION) {
            Log.d(TAG, "database downgrade");
            db.execSQL("DROP TABLE " + TABLE_NAME_TASK);
            db.execSQL("DROP TABLE " + TABLE_NAME_SUBTASK);
            db.execSQL("DROP TABLE " + TABLE_NAME_REPORT);
            createDb(db);
        }
    }

    private void createDb(SQLiteDatabase db) {
        // IF NOT EXISTS lets createDb run again over an existing database without error, leaving
        // present tables untouched. Each _id INTEGER PRIMARY KEY column aliases SQLite's rowid, so
        // an insert without an _id gets one assigned.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_TASK +
                " (" + TBL_TASK_COL_ID + " INTEGER PRIMARY KEY," +
                TBL_TASK_COL_NO + " INTEGER," +
                TBL_TASK_COL_NAME + " TEXT," +
                TBL_TASK_COL_TYPE + " INTEGER DEFAULT 0," +
                TBL_TASK_COL_RANGETYPE + " INTEGER DEFAULT 0," +
                TBL_TASK_COL_TIMELIMIT + " INTEGER DEFAULT 0," +
                TBL_TASK_COL_SEQUENCE + " INTEGER DEFAULT 0," +
                TBL_TASK_COL_RADIUS + " INTEGER," +
                TBL_TASK_COL_DISABLEFLG + " TEXT," +
                TBL_TASK_COL_UPDATETIME + " INTEGER DEFAULT 0," +
                TBL_TASK_COL_SITECNT + " INTEGER DEFAULT 0," +
                TBL_TASK_COL_USERID + " TEXT," +
                TBL_TASK_COL_ALLCHECKED + " INTEGER DEFAULT 0" +
                ");");
        // A fresh subtask table already has distanceRange, which is why step 2 must check before
        // adding it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SUBTASK +
                " (" + TBL_SUBTASK_COL_ID + " INTEGER PRIMARY KEY," +
                TBL_SUBTASK_COL_PATROLNO + " INTEGER," +
                TBL_SUBTASK_COL_SITEID + " TEXT," +
                TBL_SUBTASK_COL_SITENAME + " TEXT," +
                TBL_SUBTASK_COL_SITESTART + " TEXT," +
                TBL_SUBTASK_COL_SITEEND + " TEXT," +
                TBL_SUBTASK_COL_SITEORDER + " INTEGER DEFAULT 0," +
                TBL_SUBTASK_COL_SITELONGITUDE + " TEXT," +
                TBL_SUBTASK_COL_SITELATITUDE + " TEXT," +
                TBL_SUBTASK_COL_SITEPOSITION + " TEXT," +
                TBL_SUBTASK_COL_DISTANCERANGE + " INTEGER DEFAULT 5," +
                TBL_SUBTASK_COL_UPDATETIME + " INTEGER DEFAULT 0," +
                TBL_SUBTASK_COL_USERID + " TEXT," +
                TBL_SUBTASK_COL_CHECKFLAG + " INTEGER DEFAULT 0," +
                TBL_SUBTASK_COL_CHECKTIME + " INTEGER DEFAULT 0" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_REPORT +
                " (" + TBL_REPORT_COL_ID + " INTEGER PRIMARY KEY," +
                TBL_REPORT_COL_GROUPID + " TEXT," +
                TBL_REPORT_COL_COMPANYID + " TEXT," +
                TBL_REPORT_COL_USERID + " TEXT," +
                TBL_REPORT_COL_PATROLNO + " INTEGER," +
                TBL_REPORT_COL_PATROLTYPE + " INTEGER DEFAULT 0," +
                TBL_REPORT_COL_SITEID + " TEXT," +
                TBL_REPORT_COL_DEVICETYPE + " TEXT," +
                TBL_REPORT_COL_RECORDADDR + " TEXT," +
                TBL_REPORT_COL_LONGITUDE + " TEXT," +
                TBL_REPORT_COL_LATITUDE + " TEXT," +
                TBL_REPORT_COL_REMARKS + " TEXT," +
                TBL_REPORT_COL_CHECKTIME + " INTEGER DEFAULT 0," +
                TBL_REPORT_COL_DONE + " INTEGER DEFAULT 0" +
                ");");
    }

    /**
     * Maps a target version to its migration. Any version without a case throws and aborts the
     * open.
     */
    private void upgradeTo(SQLiteDatabase db, int to) {
        Log.d(TAG, "upgradeTo ver: " + to);
        switch (to) {
            case 1:
                createDb(db);
                break;
            case 2:
                upgradeDatabaseToVersion2(db);
                break;
            default:
                throw new IllegalStateException(
                        "Don't know how to upgrade to " + to);
        }
    }

    private void upgradeDatabaseToVersion2(SQLiteDatabase db) {
        // The check is required because ALTER TABLE ADD COLUMN fails on a column that already
        // exists, as it does in any database built by createDb.
        if (!isColumnExist(db, TABLE_NAME_SUBTASK, TBL_SUBTASK_COL_DISTANCERANGE)) {
            addColumn(db, TABLE_NAME_SUBTASK, TBL_SUBTASK_COL_DISTANCERANGE,
                    " INTEGER DEFAULT 5 ");
        }
    }

    private void addColumn(SQLiteDatabase db, String dbTable,
                           String columnName, String columnDefinition) {
        Log.d(TAG, "addColumn dbTable = " + dbTable + ", columnName = " + columnName);
        // columnDefinition is appended after a space; the extra spaces in the definition passed
        // from step 2 are harmless in SQL.
        db.execSQL("ALTER TABLE " + dbTable + " ADD COLUMN " + columnName + " "
                + columnDefinition);
    }

    private boolean isColumnExist(SQLiteDatabase db, String table, String column) {
        // Queries every column with no filter only to learn the cursor's column names; no rows are
        // read.
        Cursor cursor = db.query(table, null, null, null, null, null, null);
        if (cursor != null) {
            try {
                // Throws IllegalArgumentException when the column is absent. The catch turns that
                // into false, and finally closes the cursor on both paths.
                cursor.getColumnIndexOrThrow(column);
                return true;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "isColumnExsit: table: " + table + " column: " + column +
                        " IllegalArgumentException", e);
            } finally {
                cursor.close();
            }
        }
        // A null cursor is also reported as a missing column.
        return false;
    }
}

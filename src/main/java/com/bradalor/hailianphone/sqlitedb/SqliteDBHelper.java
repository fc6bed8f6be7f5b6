/*
 * Opens the app's SQLite database through one shared SQLiteOpenHelper and defines its tables. On
 * first creation onCreate builds the base tables and then calls onUpgrade from version 1, so a
 * fresh install runs the same numbered steps as an upgraded database. The isCreate flag tells
 * onUpgrade that the user table was just built and must not be rebuilt. checkColumnExist1 probes
 * tables and columns for these steps, and genSQL is the string joiner that NotiTaskDB uses to
 * build its SQL.
 */
package com.bradalor.hailianphone.sqlitedb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradalor.hailianphone.util.Logger;

public class SqliteDBHelper extends SQLiteOpenHelper {

	private static final String TAG = SqliteDBHelper.class.getSimpleName();

	private static SqliteDBHelper instance=null;
	private static final String DATABSES_NAME = "dispath.db";
	private static final int DATABSES_VERSION = 11;
	/**
	 * Set by onCreate before it calls onUpgrade; on an instance that only upgrades it stays false,
	 * and onUpgrade then drops and recreates the user table.
	 */
	private boolean isCreate = false;

	public SqliteDBHelper(Context context, String name, int version) {
		super(context, DATABSES_NAME, null, DATABSES_VERSION);
	}

	/**
	 * synchronized so that concurrent first calls build just one helper; later calls return that
	 * helper and ignore their context.
	 */
	public synchronized static SqliteDBHelper getInstance(Context context) {
		if(instance == null){
			instance = new SqliteDBHelper(context, DATABSES_NAME, DATABSES_VERSION);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.i(TAG, "SqliteDBHelper onCreate ++ " + DATABSES_VERSION);
		// On a new database the user table does not exist, so the probe query throws and returns
		// false, and nothing is dropped.
		if (checkColumnExist1(db, "user", "_id")) {
			db.execSQL("drop table user");
			Logger.i(TAG, "SqliteDBHelper delete table");
		}
		// This must be set before onUpgrade runs at the end, or onUpgrade would drop the user
		// table created below.
		isCreate = true;
		//user info
		db.execSQL("CREATE table IF NOT EXISTS user(" +
				"_id varchar(10) NOT NULL PRIMARY KEY, " +
				"name varchar(20), " +
				"call_no varchar(4), " +
				"role_no varchar(1) NOT NULL, " +
				"company_no varchar(6), " +
				"status varchar(1), " +
				"longitude varchar(50), " +
				"latitude varchar(50), " +
				"loc_report_time varchar(50), " +
				"loc_address varchar(150), " +
				"authno varchar(150), " +//authority no
				"auth_name varchar(150) " + //authority name
				"); ");
		//company info
		db.execSQL("CREATE table IF NOT EXISTS company(" +
				"id varchar(6) PRIMARY KEY NOT NULL, " +
				"name varchar(60), " +
				"uper_id varchar(6) " +
				"); ");

		//message
		db.execSQL("CREATE TABLE IF NOT EXISTS message(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"no INTEGER, " +
				"type INTEGER, " +
				"draft TEXT, " +
				"content TEXT, " +
				"time INTEGER, " +
				"contact_id TEXT, " +
				"contact_name TEXT, " +
				"user_id TEXT, " +
				"user_name TEXT, " +
				"read_state INTEGER, " +
				"contact_type INTEGER, " +
				"file_url TEXT" +
				");");

		//video record collect
		db.execSQL("CREATE table IF NOT EXISTS video_record_collect(" +
				"record_id varchar(30) NOT NULL PRIMARY KEY, " +
				"account_user_id varchar(10), " +
				"record_url varchar(255), " +
				"caller_user_id varchar(10) NOT NULL, " +
				"caller_user_name varchar(50), " +
				"caller_gqt_id varchar(10), " +
				"caller_company varchar(60), " +
				"callee_user_id varchar(10), " +
				"callee_user_name varchar(50), " +
				"callee_gqt_id varchar(10), " +
				"callee_company varchar(60), " +
				"record_duration varchar(20), " +
				"record_start_time varchar(50) " +
				");");

		db.execSQL("CREATE table IF NOT EXISTS hmct_call_history(" +
				"call_id varchar(60) PRIMARY KEY NOT NULL, " +
				"call_owner varchar(15), " +
				"call_direction varchar(15), " +
				"call_type varchar(6), " +
				"call_from varchar(20), " +
				"call_to varchar(20), " +
				"call_status varchar(15), " +
				"call_date varchar(60), " +
				"call_timestamp varchar(20), " +
				"call_duration varchar(20), " +
				"call_extraa varchar(20), " +
				"call_extrab varchar(20), " +
				"call_extrac varchar(20) " +
				"); " );

		db.execSQL(NotiTaskDB.SQL_NOTI_TASK_TABLE);

		// Replays steps 2 to 11 on the new tables: the IF NOT EXISTS creations do nothing, step 9
		// adds the attachment table and its trigger, step 10 finds address already present, and
		// step 11 rebuilds the call history table.
		onUpgrade(db,1,DATABSES_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.i(TAG, "SqliteDBHelper onUpgrade ++ isCreate:" + isCreate + " " + newVersion);
		// On every upgrade of an existing database, whatever the versions, the user table is
		// dropped with its rows and recreated.
		if (!isCreate) {
			if (checkColumnExist1(db, "user", "_id")) {
				db.execSQL("drop table user");
			}
			//user info
			db.execSQL("CREATE table IF NOT EXISTS user(" +
					"_id varchar(10) NOT NULL PRIMARY KEY, " +
					"name varchar(20), " +
					"call_no varchar(4), " +
					"role_no varchar(1) NOT NULL, " +
					"company_no varchar(6), " +
					"status varchar(1), " +
					"longitude varchar(50), " +
					"latitude varchar(50), " +
					"loc_report_time varchar(50), " +
					"loc_address varchar(150), " +
					"authno varchar(150), " +//authority no
					"auth_name varchar(150) " + //authority name
					"); ");
				}

		// Each step after oldVersion runs once. Upgrading from 9 to 11 runs cases 10 and 11, and
		// versions with no case do nothing.
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			switch (i) {
				case 2:
					Logger.i(TAG, "SqliteDBHelper onUpgrade 1 level");
					break;
				case 4:
					break;
				case 6:
					// Databases older than version 6 get the noti_task table here, already
					// including the address column.
					db.execSQL(NotiTaskDB.SQL_NOTI_TASK_TABLE);
					break;
				case 7:
					db.execSQL("CREATE table IF NOT EXISTS subordinate(" +
							"_id varchar(10) NOT NULL PRIMARY KEY, " +
							"name text, " +
							"call_no text, " +
							"role_no text, " +
							"company_no text, " +
							"company_name text, " +
							"imei text, " +
							"longitude varchar(50), " +
							"latitude varchar(50), " +
							"online text " +
							"); ");
					break;
				case 8:
					db.execSQL("CREATE table IF NOT EXISTS hmct_call_history(" +
							"call_id varchar(60) PRIMARY KEY NOT NULL, " +
							"call_owner varchar(15), " +
							"call_direction varchar(15), " +
							"call_type varchar(6), " +
							"call_from varchar(20), " +
							"call_to varchar(20), " +
							"call_status varchar(15), " +
							"call_date varchar(60), " +
							"call_timestamp varchar(20), " +
							"call_duration varchar(20), " +
							"call_extraa varchar(20), " +
							"call_extrab varchar(20), " +
							"call_extrac varchar(20) " +
							"); " );
					break;
				case 9:
					// The trigger added below is defined on noti_task, so that table must already
					// exist, which onCreate or step 6 ensures.
					db.execSQL("CREATE TABLE IF NOT EXISTS attachment(" +
									"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
									"messageNo INTEGER, " +
									"filename TEXT, " +
									"url TEXT, " +
									"uri TEXT, " +
									"status INTEGER" +
									") ");
					// remove attachments together with their message
					db.execSQL("CREATE TRIGGER ATT_DEL_BY_MSG AFTER DELETE ON noti_task" +
							" FOR EACH ROW " +
							"BEGIN " +
							"DELETE FROM attachment WHERE messageNo = OLD.messageNo; " +
							"END");
					break;

				case 10:
					// The guard is needed because ALTER TABLE ADD COLUMN fails on a duplicate
					// column, and tables built from the current definition already have address.
					if (!checkColumnExist1(db, NotiTaskDB.TABLE_NAME, NotiTaskDB.COL_ADDRESS)) {
						db.execSQL("ALTER TABLE " + NotiTaskDB.TABLE_NAME + " ADD COLUMN "
								+ NotiTaskDB.COL_ADDRESS + " TEXT");
					}
					break;
				case 11:
					// The call history table is dropped with all its rows and then recreated empty
					// with the same columns.
					CallHistoryDb.dropTable(db);
					db.execSQL("CREATE table IF NOT EXISTS hmct_call_history(" +
							"call_id varchar(60) PRIMARY KEY NOT NULL, " +
							"call_owner varchar(15), " +
							"call_direction varchar(15), " +
							"call_type varchar(6), " +
							"call_from varchar(20), " +
							"call_to varchar(20), " +
							"call_status varchar(15), " +
							"call_date varchar(60), " +
							"call_timestamp varchar(20), " +
							"call_duration varchar(20), " +
							"call_extraa varchar(20), " +
							"call_extrab varchar(20), " +
							"call_extrac varchar(20) " +
							"); " );
					break;
			}
		}
	}

	private boolean checkColumnExist1(SQLiteDatabase db, String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// LIMIT 0 returns no rows, but the cursor still carries the column names, so
			// getColumnIndex can tell whether the column exists.
			String sql = "SELECT * FROM " + tableName + " LIMIT 0";
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			// A missing table makes rawQuery throw; the error is logged and the result stays
			// false, so a missing table reads as a missing column.
			Logger.e(TAG, "checkColumnExists1..." + e.getMessage());
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		Logger.e(TAG, "SqliteDBHelper checkColumnExists1...result:" + result);
		return result;
	}

	/**
	 * Appends each element's string form with no separators, so callers supply spaces and
	 * operators; for example ("tasktype", "=", 2) gives tasktype=2, and a null element is appended
	 * as the text null.
	 */
	public static final String genSQL(Object... element) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0 ; i < element.length; i++) {
			sb.append(element[i]);
		}
		return sb.toString();
	}
}

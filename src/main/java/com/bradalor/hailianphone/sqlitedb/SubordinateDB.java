/*
 * Describes the subordinate table, which reuses the user column names inherited from UserDB and
 * adds IMEI, online and company name columns. It also holds the table's content URI, a projection
 * and its CREATE statement. SubOrdinate holds one row as strings and converts it among a cursor
 * row, a JSON object and ContentValues for writing.
 */
package com.bradalor.hailianphone.sqlitedb;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

public class SubordinateDB extends UserDB {
	public static final String COL_IMEI = "imei";
	public static final String COL_ONLINE = "online";
	public static final String COL_USER_COMPANY_NAME = "company_name";
	public static final String TABLE_SUBORDINATE = "subordinate";
	public static final Uri URI = Uri.parse("content://"
			+ "com.bradalor.hailianphone.dataprovider" + "/" + TABLE_SUBORDINATE);
	/**
	 * SubOrdinate(Cursor) reads columns in this order. It differs from the CREATE order, which
	 * puts role before company and longitude before latitude.
	 */
	public static final String[] PROJECTION = { COL_USER_ID, COL_USER_NAME,
			COL_USER_CALL_NO, COL_USER_COMPANY_ID, COL_USER_COMPANY_NAME,
			COL_USER_ROLE_ID, COL_IMEI, COL_USER_LATITUDE, COL_USER_LONGITUDE,
			COL_ONLINE };

	public static final String SQL_CREATE_SUBORDINATE_TABLE = "CREATE table IF NOT EXISTS subordinate("
			+ COL_USER_ID + " "
			+ "varchar(10) NOT NULL PRIMARY KEY, "
			+ COL_USER_NAME
			+ " "
			+ "text, "
			+ COL_USER_CALL_NO
			+ " "
			+ "text, "
			+ COL_USER_ROLE_ID
			+ " "
			+ "text, "
			+ COL_USER_COMPANY_ID
			+ " "
			+ "text, "
			+ COL_USER_COMPANY_NAME
			+ " "
			+ "text, "
			+ COL_IMEI
			+ " "
			+ "text, "
			+ COL_USER_LONGITUDE
			+ " " + "varchar(50), " + COL_USER_LATITUDE + " "
			+ "varchar(50), " + COL_ONLINE + " text" + " ); ";

	public static class SubOrdinate {
		public String id;
		public String name;
		public String callNo;
		public String companyId;
		public String companyName;
		public String roleId;
		public String imei;
		public String lat;
		public String lon;
		public String isOnline;

		/**
		 * Reads by position in PROJECTION order, so the cursor must come from a query using
		 * PROJECTION; a cursor over all table columns would put role, company and coordinates in
		 * the wrong fields.
		 */
		public SubOrdinate(Cursor cursor) {
			super();
			id = cursor.getString(0);
			name = cursor.getString(1);
			callNo = cursor.getString(2);
			companyId = cursor.getString(3);
			companyName = cursor.getString(4);
			roleId = cursor.getString(5);
			imei = cursor.getString(6);
			lat = cursor.getString(7);
			lon = cursor.getString(8);
			isOnline = cursor.getString(9);
		}

		/**
		 * optString yields an empty string for missing keys, so absent fields become "" rather
		 * than null; the JSON key roleNo fills roleId.
		 */
		public SubOrdinate(JSONObject obj) {
			id = obj.optString("id");
			name = obj.optString("name");
			callNo = obj.optString("callNo");
			companyId = obj.optString("companyId");
			companyName = obj.optString("companyName");
			roleId = obj.optString("roleNo");
			imei = obj.optString("imei");
			lat = obj.optString("latitude");
			lon = obj.optString("longitude");
			isOnline = obj.optString("isOnline");
		}


		/**
		 * Sized for the ten PROJECTION columns with one put per column; a null field is stored as
		 * SQL NULL.
		 */
		public ContentValues toContentValues() {
			ContentValues cv = new ContentValues(
					PROJECTION.length);
			cv.put(COL_USER_ID, id);
			cv.put(COL_USER_NAME, name);
			cv.put(COL_USER_CALL_NO, callNo);
			cv.put(COL_USER_COMPANY_ID, companyId);
			cv.put(COL_USER_COMPANY_NAME, companyName);
			cv.put(COL_USER_ROLE_ID, roleId);
			cv.put(COL_IMEI, imei);
			cv.put(COL_USER_LATITUDE, lat);
			cv.put(COL_USER_LONGITUDE, lon);
			cv.put(COL_ONLINE, isOnline);
			return cv;
		}



	}
}

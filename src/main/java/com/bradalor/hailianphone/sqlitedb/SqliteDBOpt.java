/*
 * Reads and writes the app's SQLite data through one SqliteDBHelper, covering users, the company
 * hierarchy, call history and draft messages. Each method opens the writable database and runs one
 * query, insert, update or delete. It then closes its cursor and the database before returning.
 * Lookups read columns by position, and for the user table those positions follow the column order
 * declared in UserDB.SQL_CREATE_USER_TABLE. User lookups that carry a company number call
 * getComyStrByComyId to turn it into a company path, and most lookups with no matching row return
 * an empty string, entry or list.
 */
package com.bradalor.hailianphone.sqlitedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bradalor.hailianphone.business.CallHistoryEntry;
import com.bradalor.hailianphone.business.ContactChildEntry;
import com.bradalor.hailianphone.business.ContactUserEntry;
import com.bradalor.hailianphone.business.message.MsgDetailEntry;
import com.bradalor.hailianphone.business.message.MsgItemEntry;
import com.bradalor.hailianphone.business.message.MsgReceiverEntry;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SqliteDBOpt {
	private static String TAG = "ContactOpt";
	/**
	 * Shared instance made by getInstance; it is built from the first context passed and then kept
	 * in this static field.
	 */
	private static SqliteDBOpt sqlitedb;
	Context mContext;
	private SqliteDBHelper sqliteHelper;

	/**
	 * The context of the first call wins; later calls get the same object whatever context they
	 * pass.
	 */
	public static SqliteDBOpt getInstance(Context mContext) {
			if (null == sqlitedb) {
				sqlitedb = new SqliteDBOpt(mContext);
			}
		return sqlitedb;
	}

	public SqliteDBOpt(Context mContext) {
		super();
		this.mContext = mContext;
		// With a null context sqliteHelper stays null, so every later database method needs the
		// instance to have been built with a real context.
		if (mContext != null) {
			sqliteHelper = new SqliteDBHelper(mContext, "dispath.db", 1);
		}
	}

	private static int CHILD_TYPE_GROUP = 0;
	/**
	 * Type value set on the ContactChildEntry returned by getUserNameByCallNo.
	 */
	private static int CHILD_TYPE_USER = 1;

	/**
	 * Type value set on each MsgItemEntry returned by getMsgDraft.
	 */
	private static int MSG_TYPE_DRAFT = 1;

	/**
	 * find the user name by user id.
	 */
	public String getUnameByUserId(String userId) {
		Logger.d(TAG, "getUnameByUserId() ++   userId is " + userId);
		// Stays empty when no user row has this id.
		String uName = "";
		String selec = UserDB.COL_USER_ID + " = ?";
		// Concatenating with "" turns a null id into the text "null", which is bound like any
		// other id.
		String[] args = { "" + userId };
		// Only the name column is requested, so it is index 0 in the cursor.
		String[] cols = { UserDB.COL_USER_NAME };
		SQLiteDatabase sqldb = sqliteHelper.getWritableDatabase();
		if (sqldb != null) {
			Cursor cs = sqldb.query(UserDB.TABLE_USER_NAME, cols, selec, args,
					null, null, null);
			if (cs.moveToFirst()) {
				uName = cs.getString(0);
			}
			cs.close();
			sqldb.close();
		}
		Logger.d(TAG, "return uName is " + uName);
		return uName;
	}

	/**
	 * find the specify user detail method .
	 */
	public ContactUserEntry getDetailByUserId(String userId) {
		Logger.d(TAG, "getDetailByUserId userId is " + userId);
		// Returned even when nothing matches, so callers get an entry with unset fields rather
		// than null.
		ContactUserEntry userEntry = new ContactUserEntry();
		SQLiteDatabase sqldb = sqliteHelper.getWritableDatabase();
		if (sqldb != null) {
			String selec = UserDB.COL_USER_ID + "= ?";
			String[] args = { "" + userId };
			Cursor cs = sqldb.query(UserDB.TABLE_USER_NAME, null, selec, args,
					null, null, null);
			if (cs.moveToFirst()) {
				Logger.d(TAG, "return authNo is " + cs.getColumnCount());
				Logger.d(TAG, "return authNo name " + cs.getColumnIndex(UserDB.COL_USER_AUTHNO));
				for (int i = 0; i < cs.getColumnCount(); i++) {
					Logger.d(TAG, "return Colume  name " + cs.getColumnName(i));
				}

				// Indexes 1 to 7 are name, call number, role, company number, status, longitude
				// and latitude in the user table's declared order; index 0 is not read because the
				// argument supplies the id.
				String name = cs.getString(1);
				String callNo = cs.getString(2);
				int roleNo = cs.getInt(3);
				String companyNo = cs.getString(4);
				int status = cs.getInt(5);
				double longitude = cs.getDouble(6);
				double latitude = cs.getDouble(7);
				userEntry.setId(userId);
				userEntry.setName(name);
				userEntry.setStatus(status);
				userEntry.setCallNo(callNo);
				userEntry.setRoleNo(roleNo);
				userEntry.setLongitude(longitude);
				userEntry.setLatitude(latitude);
				// A null company number is not equal to "" and is still looked up, which makes
				// getComyStrByComyId search for the text "null".
				if (!"".equals(companyNo)) {
					String companyName = getComyStrByComyId(companyNo);
					userEntry.setCompanyName(companyName);
					Logger.d(TAG, "return companyName is " + companyName);
				}
				// Index 10 is the auth number; a failed read is logged and the field keeps its
				// default, so the entry is still returned.
				try {
					String authNo = cs.getString(10);
					Logger.d(TAG, "return authNo is " + authNo);
					if (!TextUtils.isEmpty(authNo))
						userEntry.setAuthNo(authNo);
				} catch (Exception e) {
					Logger.d(TAG, "return Exception is " + e);
				}
				// Index 11 is the auth name, handled the same way as the auth number above.
				try {
					String authName = cs.getString(11);
					Logger.d(TAG, "return authNo is " + authName);
					if (!TextUtils.isEmpty(authName))
						userEntry.setAuthName(authName);

				} catch (Exception e) {
					Logger.d(TAG, "return Exception is " + e);
				}
			} else
				Logger.d(TAG, "getDetailByUserId return null");
			cs.close();
			sqldb.close();
		}
		return userEntry;
	}

	/**
	 * find the corresponding string of company by the comId method .
	 */
	public String getComyStrByComyId(String companyNo) {
		// The result is a dash-joined path from the top company down to this one, or empty when
		// the id matches no row.
		String returnStr = "";
		SQLiteDatabase sqldb = sqliteHelper.getWritableDatabase();
		if (sqldb != null) {
			String selec = "id= ?";
			String[] args = { "" + companyNo };
			Cursor cs = sqldb.query("company", null, selec,
					args, null, null, null);
			// Column 1 holds the company name and column 2 the id of its parent company; both are
			// trimmed on this first row.
			if (cs.moveToFirst()) {
				if (!TextUtils.isEmpty(cs.getString(1)))
					returnStr = cs.getString(1).trim();
				else
					returnStr = "";

				String uperId = "";
				if (!TextUtils.isEmpty(cs.getString(2)))
					uperId = cs.getString(2).trim();
				else
					uperId = "";
				// walk up the parent companies, prefixing their names
				while (!TextUtils.isEmpty(uperId)) {
					Logger.d("ContactDetailActivity", "in?");
					// Each step reuses the same id selection with the parent id, e.g. Dept whose
					// parent Branch has parent Head with no parent yields "Head-Branch-Dept".
					String[] args2 = { "" + uperId };
					// The previous cursor is closed before it is replaced, so only one cursor is
					// open at a time.
					cs.close();
					cs = sqldb.query("company", null, selec,
							args2, null, null, null);
					if (cs.moveToFirst()) {
						// If the starting company had no name, the first ancestor's name starts
						// the path without a leading dash.
						if (Utils.isEmpty(returnStr)) {
							returnStr = cs.getString(1);
						} else {
							returnStr = cs.getString(1) + "-" + returnStr;
						}
						uperId = cs.getString(2);
					} else {
						// A parent id that matches no row ends the walk with the path built so
						// far.
						uperId = "";
					}
				}
			}
			cs.close();
			sqldb.close();
		}
		return returnStr;
	}

	/**
	 * find the specify call log type by id method .
	 */
	public String getCallLogTypeById(String callLogId) {
		String type = "";
		SQLiteDatabase sqldb = sqliteHelper.getWritableDatabase();
		if (sqldb != null) {
			String selec = "call_id= ?";
			String[] args = { "" + callLogId };
			Cursor cs = sqldb.query("hmct_call_history",
					null, selec, args, null, null, null);
			if (cs.moveToFirst()) {
				// Column 2 is the same column that getAllCallLog stores as the call direction.
				type = cs.getString(2);
				Logger.d("SqliteDBOpt", "getCallLogTypeById type is " + type);
			}
			cs.close();
			sqldb.close();
		}
		return type;
	}

	/**
	 * find all call log list method .
	 */
	public ArrayList<CallHistoryEntry> getAllCallLog(String owner) {
		ArrayList<CallHistoryEntry> callLogEntries = new ArrayList<CallHistoryEntry>();
		SQLiteDatabase sqldb = sqliteHelper.getWritableDatabase();
		if (sqldb != null) {
			String selec = "call_owner= ?";
			String[] args = { "" + owner };
			// Newest calls come first, sorted on the stored timestamp column.
			String order = "call_timestamp DESC";
			Cursor cs = sqldb.query("hmct_call_history",
					null, selec, args, null, null, order);
			if (cs.moveToFirst()) {
				for (int i = 0; i < cs.getCount(); i++) {
					CallHistoryEntry callLogEntry = new CallHistoryEntry();
					// Column 0 is skipped; columns 1 to 9 map in order to owner, direction, type,
					// from, to, status, date, timestamp and duration.
					callLogEntry.setCallOwner(cs.getString(1));
					callLogEntry.setCallDirection(cs.getString(2));
					callLogEntry.setCallType(cs.getString(3));
					callLogEntry.setCallFrom(cs.getString(4));
					callLogEntry.setCallTo(cs.getString(5));
					callLogEntry.setCallStatus(cs.getString(6));
					callLogEntry.setCallDate(cs.getString(7));
					callLogEntry.setCallTimestamp(cs.getString(8));
					callLogEntry.setCallDuration(cs.getString(9));
					callLogEntries.add(callLogEntry);
					cs.moveToNext();
				}
			}
			cs.close();
			sqldb.close();
		}
		return callLogEntries;
	}

	/**
	 * update user online and offline.
	 *
	 * @param updatedValues
	 *            the values to update; the "userId" key selects the user and
	 *            is removed before the update
	 * @return the number of rows updated.
	 */
	public int updateUserOnOffline(ContentValues updatedValues) {
		Logger.d(TAG, "updateUserOnOffline() ++  ");
		int rows = 0;
		SQLiteDatabase sqldb = sqliteHelper.getWritableDatabase();
		if (sqldb != null) {
			String whereClause = UserDB.COL_USER_ID + " = ?";
			// The id is read before the key is removed; a missing key becomes the text "null" and
			// then updates no rows.
			String[] whereArgs = { "" + updatedValues.getAsString("userId") };
			// Removing the key changes the caller's ContentValues and keeps the id out of the SET
			// list. At least one other column must remain, since SQLiteDatabase.update rejects
			// empty values.
			updatedValues.remove("userId");
			rows = sqldb.update(UserDB.TABLE_USER_NAME, updatedValues, whereClause,
					whereArgs);
			Logger.d(TAG, "updateUserOnOffline() ++      s is " + rows);
			sqldb.close();
		}
		return rows;
	}

	/**
	 * find user by call number method .
	 */
	public ContactUserEntry findUserByCallNo(String callNo) {
		SQLiteDatabase sqldb = sqliteHelper.getWritableDatabase();
		// Returned empty when no user has this call number.
		ContactUserEntry contactUserEntry = new ContactUserEntry();
		if (sqldb != null) {
			String selec = UserDB.COL_USER_CALL_NO + "= ? ";
			// callNo is bound as is, and a null selection argument is rejected when the query
			// binds its arguments.
			String[] arg = { callNo };
			// Rows come in descending status order. Each pass of the loop below overwrites the
			// same entry, so the last row, the one with the lowest status, supplies most fields.
			String order = UserDB.COL_USER_STATUS + " DESC";
			Cursor cs = sqldb.query(UserDB.TABLE_USER_NAME, null, selec, arg,
					null, null, order);
			if (cs.moveToFirst()) {
				for (int j = 0; j < cs.getCount(); j++) {
					contactUserEntry.setId(cs.getString(0))
							.setName(cs.getString(1))
							.setCallNo(cs.getString(2))
							.setRoleNo(cs.getInt(3))
							.setStatus(cs.getInt(5))
							.setLongitude(cs.getDouble(6))
							.setLatitude(cs.getDouble(7))
							.setCompanyName(getComyStrByComyId(cs.getString(4)))
							.setAddress(cs.getString(9));
					// Auth number and name are set only when non-empty, so with several matching
					// rows an earlier row's value can remain; read errors are logged and skipped.
					try {
						if (!TextUtils.isEmpty(cs.getString(10)))
							contactUserEntry.setAuthNo(cs.getString(10));
					} catch (Exception e) {
						Logger.d(TAG, "ContactUserEntry() ++      e is " + e);
					}
					try {
						if (!TextUtils.isEmpty(cs.getString(11)))
							contactUserEntry.setAuthName(cs.getString(11));
					} catch (Exception e) {
						Logger.d(TAG, "ContactUserEntry() ++      e is " + e);
					}
					cs.moveToNext();
				}
			}
			cs.close();
			sqldb.close();
		}
		return contactUserEntry;
	}

	/**
	 * find user name by call number method .
	 */
	public ContactChildEntry getUserNameByCallNo(String callno) {
		ContactChildEntry mContactChildEntry = new ContactChildEntry();
		SQLiteDatabase sqldb = sqliteHelper.getWritableDatabase();
		if (sqldb != null) {
			String selec = UserDB.COL_USER_CALL_NO + "= ? ";
			// Unlike findUserByCallNo, a null call number becomes the text "null" here instead of
			// being bound as null.
			String[] arg = { ""+callno };
			String order = UserDB.COL_USER_STATUS + " DESC";
			Cursor cs = sqldb.query(UserDB.TABLE_USER_NAME, null, selec, arg,
					null, null, order);
			if (cs.moveToFirst()) {
				// Each row replaces the previous result, so the last row in status-descending
				// order is returned; with no rows the empty entry made above is returned.
				for (int j = 0; j < cs.getCount(); j++) {
					ContactChildEntry childEntry = new ContactChildEntry();
					childEntry.setId(cs.getString(0))
							.setName(cs.getString(1))
							.setType(CHILD_TYPE_USER)
							.setTotalNum(0)
							.setOnlineNum(0)
							.setStatus(cs.getInt(5))
							.setCallNo(cs.getString(2));
					mContactChildEntry = childEntry;
					cs.moveToNext();
				}
			}
			cs.close();
			sqldb.close();
		}
		return mContactChildEntry;
	}

	/**
	 * find all online users except role 2, for the map.
	 */
	public ArrayList<ContactUserEntry> findMapAllUser() {
		ArrayList<ContactUserEntry> mChildEntries = new ArrayList<ContactUserEntry>();
		SQLiteDatabase sqldb = sqliteHelper.getWritableDatabase();
		if (sqldb != null) {
			// Only users whose status is "1" and whose role is not "2" are included; both values
			// are bound as text.
			String selec = UserDB.COL_USER_STATUS + "= ?"+" and "+UserDB.COL_USER_ROLE_ID+ " != ?";
			String[] arg = { "1", "2" };
			String order = UserDB.COL_USER_STATUS + " DESC";
			Cursor cs = sqldb.query(UserDB.TABLE_USER_NAME, null, selec, arg,
					null, null, order);
			if (cs.moveToFirst()) {
				for (int j = 0; j < cs.getCount(); j++) {
					ContactUserEntry contactUserEntry = new ContactUserEntry();
					contactUserEntry.setId(cs.getString(0))
							.setName(cs.getString(1))
							.setCallNo(cs.getString(2))
							.setRoleNo(cs.getInt(3))
							.setStatus(cs.getInt(5))
							.setLongitude(cs.getDouble(6))
							.setLatitude(cs.getDouble(7))
							.setCompanyName(getComyStrByComyId(cs.getString(4)))
							.setAddress(cs.getString(9));
					// Only the auth number is read here; the auth name is left unset on these
					// entries.
					try {
						if (!TextUtils.isEmpty(cs.getString(10)))
							contactUserEntry.setAuthNo(cs.getString(10));
					} catch (Exception e) {
						Logger.d(TAG, "ContactUserEntry() ++      e is " + e);
					}
					mChildEntries.add(contactUserEntry);
					cs.moveToNext();
				}
			}
			cs.close();
			sqldb.close();
		}
		return mChildEntries;
	}

	/**
	 * find the specify user detail method, usually for a click on the map.
	 */
	public ContactUserEntry getMapDetailByUserId(String userId) {
		ContactUserEntry userEntry = new ContactUserEntry();
		SQLiteDatabase sqldb = sqliteHelper.getWritableDatabase();
		if (sqldb != null) {
			String selec = UserDB.COL_USER_ID + "= ?";
			String[] args = { "" + userId };
			Cursor cs = sqldb.query(UserDB.TABLE_USER_NAME, null, selec, args,
					null, null, null);
			if (cs.moveToFirst()) {
				String name = cs.getString(1);
				String callNo = cs.getString(2);
				int roleNo = cs.getInt(3);
				String companyNo = cs.getString(4);
				int status = cs.getInt(5);
				double longitude = cs.getDouble(6);
				double latitude = cs.getDouble(7);
				String address = cs.getString(9);
				userEntry.setId(userId);
				userEntry.setName(name);
				userEntry.setCallNo(callNo);
				userEntry.setRoleNo(roleNo);
				userEntry.setStatus(status);
				userEntry.setAddress(address);
				// A position of exactly 0,0 is taken as no position, and the entry keeps its
				// default coordinates.
				if (longitude != 0 || latitude != 0) {
					userEntry.setLongitude(longitude);
					userEntry.setLatitude(latitude);
				}
				if (!"".equals(companyNo)) {
					String companyName = getComyStrByComyId(companyNo);
					userEntry.setCompanyName(companyName);
				}
				try {
					// An empty or null auth number is replaced by the fixed value "10" rather than
					// left unset.
					if (!TextUtils.isEmpty(cs.getString(10)))
						userEntry.setAuthNo(cs.getString(10));
					else
						userEntry.setAuthNo("10");
				} catch (Exception e) {
					Logger.d(TAG, "return Exception is " + e);
				}
				try {
					if (!TextUtils.isEmpty(cs.getString(11)))
						userEntry.setAuthName(cs.getString(11));
				} catch (Exception e) {
					Logger.d(TAG, "ContactUserEntry() ++      e is " + e);
				}
			}
			cs.close();
			sqldb.close();
		}
		return userEntry;
	}

	
	/**
	 * insert a draft message method .
	 */
	public int setDraftMsg(ContentValues draftCv) {
		Logger.d(TAG, "setDraftMsg ++ ");
		int returnInt = 0;
		SQLiteDatabase sqldb = sqliteHelper.getWritableDatabase();
		if (sqldb != null) {
			// SQLiteDatabase.insert returns the new row id, or -1 on failure; the cast to int
			// keeps only the low 32 bits of larger ids.
			returnInt = (int) sqldb.insert("message", null, draftCv);
			sqldb.close();
		}
		return returnInt;
	}

	/**
	 * update a draft message method.
	 *
	 * @return the number of rows updated.
	 */
	public int updateDraftMsg(ContentValues draftCv, String msgNo) {
		Logger.d(TAG, "updateDraftMsg() ++ ");
		int returnInt = 0;
		SQLiteDatabase sqldb = sqliteHelper.getWritableDatabase();
		if (sqldb != null) {
			// Rows are matched on the message's "no" column, and the result is the count of rows
			// changed, 0 when none match.
			String whereClause = "no = ?";
			String[] whereArgs = { "" + msgNo };
			returnInt = sqldb.update("message", draftCv, whereClause,
					whereArgs);
			sqldb.close();
		}
		return returnInt;
	}

	/**
	 * get message by id method .
	 */
	public MsgDetailEntry getDraftMsgByNo(String msgNo) {
		Logger.d(TAG, "getDraftMsgByNo() ++  msgNo is " + msgNo);
		// Null is returned only when no database object was obtained; otherwise an entry comes
		// back, empty if no message has this number.
		MsgDetailEntry itemEntry = null;
		SQLiteDatabase sqldb = sqliteHelper.getWritableDatabase();
		if (sqldb != null) {
			itemEntry = new MsgDetailEntry();
			String selection = "no=?";
			String[] selectionArgs = { "" + msgNo };
			Cursor cs = sqldb.query("message", null, selection, selectionArgs,
					null, null, null);
			if (cs.moveToFirst()) {
				String msgReceiver = cs.getString(1);
				String msgTitle = cs.getString(2);
				String msgContent = cs.getString(3);
				String msgTime = cs.getString(4);
				// Column 5 is not read; columns 6 and 7 hold the image path and the preview image
				// path.
				String msgImgPath = cs.getString(6);
				String msgImgPrePath = cs.getString(7);
				itemEntry.setMsgNo(msgNo).setMsgReceiver(msgReceiver)
						.setMsgTitle(msgTitle).setMsgContent(msgContent)
						.setMsgCreateTime(msgTime).setMsgImgUrl(msgImgPath)
						.setMsgPreImgUrl(msgImgPrePath);
			}
			cs.close();
			sqldb.close();
		}
		return itemEntry;
	}

	/**
	 * find Users list for message send to . method .
	 */
	public List<MsgReceiverEntry> getAllUsersExpectMaster() {
		Logger.d(TAG, "getAllUsersExpectMaster() ++ ");
		List<MsgReceiverEntry> mUserEntries = new ArrayList<MsgReceiverEntry>();
		SQLiteDatabase sqldb = sqliteHelper.getWritableDatabase();
		if (sqldb != null) {
			String[] columns = { UserDB.COL_USER_ID,
					UserDB.COL_USER_NAME, UserDB.COL_USER_CALL_NO };
			// This excludes the current user, whose id comes from SPUtils, and any user with role
			// 5. The role value is written into the SQL text, while the id is bound.
			String where = UserDB.COL_USER_ID+ "!=?"
					+ " and " + UserDB.COL_USER_ROLE_ID+ " != "
					+ "5";
			String[] whereArgs = { "" + SPUtils.getUserId(mContext) };
			Cursor cs = sqldb.query(UserDB.TABLE_USER_NAME, columns, where, whereArgs,
					null, null, null);
			if (cs.moveToFirst()) {
				for (int j = 0; j < cs.getCount(); j++) {
					MsgReceiverEntry entry = new MsgReceiverEntry();
					entry.setUserId(cs.getString(0))
							.setUserName(cs.getString(1))
							.setCallNo(cs.getString(2));

					mUserEntries.add(entry);
					cs.moveToNext();
				}
			}
			cs.close();
			sqldb.close();
		}
		Logger.d(TAG, "return user length is " + mUserEntries.size());
		return mUserEntries;
	}

	/**
	 * Delete a draft message method .
	 */
	public int delDraftMsg(String msgNo, String userId) {
		Logger.d(TAG, "delDraftMsg() ++    msgNo is " + msgNo
				+ ", userId is " + userId);
		int returnInt = 0;
		SQLiteDatabase sqldb = sqliteHelper.getWritableDatabase();
		if (sqldb != null) {
			// Both the message number and the owning user id must match, so a draft is removed
			// only for its owner; neither argument may be null since they are bound as is.
			String whereClause = "no= ? and " +
			"user_id = ?";
			String[] whereArgs = { msgNo, userId };
			returnInt = sqldb.delete("message", whereClause,
					whereArgs);
			sqldb.close();
		}
		return returnInt;
	}

	/**
	 * get message list which not send method .
	 */
	public ArrayList<MsgItemEntry> getMsgDraft(String userId) {
		Logger.d(TAG, "getMsgDraft() ++    userId is " + userId);
		ArrayList<MsgItemEntry> itemEntries = new ArrayList<MsgItemEntry>();
		SQLiteDatabase sqldb = sqliteHelper.getWritableDatabase();
		if (sqldb != null) {
			// The draft column becomes the list title, and time is both the sort key and the
			// source of the displayed date.
			String[] cols = { "no", "draft", "time" };
			String selection = "user_id=?";
			String[] selectionArgs = { "" + userId };
			String orderBy = "time desc";
			Cursor cs = sqldb.query("message", cols, selection,
					selectionArgs, null, null, orderBy);
			if (cs.moveToFirst()) {
				int length = cs.getCount();
				for (int j = 0; j < length; j++) {
					MsgItemEntry entry = new MsgItemEntry();
					// The stored time is turned into display text by Utils.stampToDate before it
					// is set.
					String dateStr = Utils.stampToDate(cs.getString(2));
					entry.setMsgNo(cs.getString(0))
							.setMsgTitle(cs.getString(1))
							.setMsgTime(dateStr)
							.setMsgType(MSG_TYPE_DRAFT);
					itemEntries.add(entry);
					cs.moveToNext();
				}
			}
			cs.close();
			sqldb.close();
		}
		Logger.d(TAG, "getMsgDraft -- return itemEntries length is "
				+ itemEntries.size());
		return itemEntries;
	}


}

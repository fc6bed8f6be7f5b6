/*
 * Keeps the current user's patrol tasks, their sites and pending punch-in reports in three
 * content-provider tables, and merges server task lists into them. fetchTask sends the request,
 * and an AsyncTask reads a local snapshot (fromDatabase) and applies remote changes
 * (mergeTaskData, then mergeSubtaskData). The punch-in methods run on a single-thread executor.
 * Each one picks the focus sites with getFocusSubtaskBrief, writes a report row, marks the site
 * row uploading and starts PatrolSyncService. markReportCompleted later sets done=1 on report rows
 * and checked on tag-based sites. The merge, the punch-ins and markReportCompleted all synchronize
 * on mDataLock, and every query is filtered by the account fields that refreshAccount loads.
 */
package com.bradalor.hailianphone.patrol;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton reached through get(); the private constructor registers a receiver and
 * starts the sync service once, on first use.
 */
public class PatrolHandle {
	
	/**
	 * Values stored in the subtask checkFlag column. 0 is the initial state, and the punch-in
	 * paths write -1. The value 1 is written by markReportCompleted or copied from the server
	 * during a merge.
	 */
	public static final int PATROL_TASK_UNCHECKED = 0;
	public static final int PATROL_TASK_CHECKED = 1;
	public static final int PATROL_TASK_UPLOADING = -1;
	public static final int PATROL_TASK_TIMEOUT = 3;
	
	/**
	 * patrolType values: punchInByNfc writes 0 into report rows and punchInByGps writes 1, and
	 * getTaskCount counts them as tag-based and GPS tasks.
	 */
	public static final int PATROL_TYPE_XUNJIAN = 0;
	public static final int PATROL_TYPE_XUNLUO = 1;
	
	/**
	 * patrolSequnce values; getFocusSubtaskBrief offers only the next site in siteOrder for 1, and
	 * every site of the task for 0.
	 */
	public static final int PATROL_SEQ_DISORDERED = 0;
	public static final int PATROL_SEQ_ORDERED = 1;
	
	public static final int PATROL_TIME_FULL = 0;
	public static final int PATROL_TIME_LIMIT = 1;
	
	public static final String TAG = "PatrolHandle";
	
	/**
	 * Table URIs; single rows are addressed by appending "/" plus the row's _id, as in URI_SUBTASK
	 * + "/" + 12.
	 */
	public static final String URI_TASK = "content://com.bradalor.hailianphone.provider/task";
	public static final String URI_SUBTASK = "content://com.bradalor.hailianphone.provider/subtask";
	public static final String URI_REPORT = "content://com.bradalor.hailianphone.provider/report";
	
	/**
	 * Obtained from ContextUtil.get() in the constructor and used for every content-resolver call,
	 * the receiver registration and service starts.
	 */
	Context mContext;
	private Uri mUriTask;
	Uri mUriSubTask;
	Uri mUriReport;

	/**
	 * Account fields filled by refreshAccount; mAccUserId is the selection argument of every
	 * query, so changing it switches which rows all methods see.
	 */
	String mAccCompanyId,mAccGroupId, mAccUserId;
	private String mAccToken;
	
	/**
	 * Listeners told the outcome of each fetchTask; add ignores duplicates, so each registered
	 * object is called once per completion.
	 */
	private ArrayList<FetchTaskCallback> mFetchTaskCallbacks;
	/**
	 * Single worker thread, so punch-in requests run one at a time in the order they were
	 * submitted.
	 */
	private ExecutorService punchInExecutor;
	
	/**
	 * rangeType values that decide the window inSameTimeRange uses to treat a site as already
	 * checked: same day, same week or same month.
	 */
	public static final int PATROL_RANGE_DAY = 0;
	public static final int PATROL_RANGE_WEEK = 1;
	public static final int PATROL_RANGE_MONTH = 2;

	/**
	 * Lazy creation on first call; later calls return the same instance and its registered
	 * receiver and callbacks.
	 */
	public static PatrolHandle get() {
		if(null == mInstance)
			mInstance = new PatrolHandle();
		return mInstance;
	}
	
	/**
	 * In-memory copy of one task row, filled by getTaskBrief(Cursor); rangeType and rangeRadius
	 * drive duplicate checks and GPS matching.
	 */
	public class TaskBrief {
		public long dbindex;
		public int no;
		public String patrolName;	
		public int patrolType;
		public int rangeType;
		public int patrolTimeLimit;
		public int patrolSequnce;
		public int rangeRadius;
		public int siteCnt;
		public int allChecked;					
	}
	
	/**
	 * In-memory copy of one subtask (site) row. siteStartS and siteEndS keep the stored "HH:mm"
	 * text, while siteStart and siteEnd hold that clock time on the current day in milliseconds.
	 */
	public class SubtaskBrief {
		public long dbindex;
		public int patrolNo;
		public String siteId;
		public String siteName;
		public long siteStart;
		public long siteEnd;
		public String siteStartS;
		public String siteEndS;
		public int siteOrder;
		public String siteLongitude;
		public String siteLatitude;
		public String sitePosition;
		public int distanceRange;
		public int checkFlag;
		public long checkTime;
	}

	/**
	 * In-memory copy of one report row; done is 0 when written by a punch-in and set to 1 by
	 * markReportCompleted.
	 */
	public class ReportBrief {
		public long dbindex;
		public String groupId; 
		public String companyId; 
		public String userId; 
		public int patrolNo; 
		public int patrolType; 
		public String siteId; 
		public String deviceType; 
		public String recordAddr; 
		public String longitude; 
		public String latitude; 
		public String remarks; 
		public long checkTime;
		public int done;
	}
	
	public long currentLongTime() {
		return java.lang.System.currentTimeMillis();
	}
	
	/**
	 * Turns "HH:mm" into today's date at that hour and minute in epoch milliseconds. Empty or null
	 * input, or text without exactly one colon, gives 0. For example, " 08:30 " is trimmed and
	 * split into 8 and 30, giving today at 08:30:00.
	 */
	public long toLongTime(final String hhmm) {
		if(TextUtils.isEmpty(hhmm))
			return 0;
		String hhmmx = hhmm.trim();
		String[] parts = hhmmx.split(":");
		if(parts.length != 2)
			return 0;
		Calendar cal = Calendar.getInstance();
		// Integer.parseInt throws NumberFormatException on non-numeric parts such as "8h:30", and
		// the exception reaches the caller.
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
		cal.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
		cal.set(Calendar.SECOND, 0);
		return cal.getTimeInMillis();
	}
	
	/**
	 * Decides whether chktime falls in the same day, week or month as now, using the default time
	 * zone and locale. Any other rangeType returns false, and so does a checkTime of 0 compared
	 * with a current date.
	 */
	public boolean inSameTimeRange(final int rangeType, final long chktime, final long now) {
		Calendar calnow = Calendar.getInstance();
		calnow.setTimeInMillis(now);
		Calendar calchk = Calendar.getInstance();
		calchk.setTimeInMillis(chktime);		
		
		boolean result = false;
		if(rangeType == PatrolHandle.PATROL_RANGE_DAY) {					
			// Both day-of-year and year must match; for example, 1 March of two different years
			// shares a day-of-year but fails the year test.
			result = (calnow.get(Calendar.DAY_OF_YEAR) == calchk.get(Calendar.DAY_OF_YEAR) &&
					calnow.get(Calendar.YEAR) == calchk.get(Calendar.YEAR));
		}
		else if(rangeType == PatrolHandle.PATROL_RANGE_WEEK) {
			// compare the first day of each week, so a week spanning the year end is one week
			calnow.add(Calendar.DAY_OF_MONTH, -((calnow.get(Calendar.DAY_OF_WEEK) - calnow.getFirstDayOfWeek() + 7) % 7));
			calchk.add(Calendar.DAY_OF_MONTH, -((calchk.get(Calendar.DAY_OF_WEEK) - calchk.getFirstDayOfWeek() + 7) % 7));
			// Example with Sunday as first day: Wednesday has DAY_OF_WEEK 4, so (4-1+7)%7=3 moves
			// it back to Sunday. A Thursday in the same week moves back 4 days to the same Sunday,
			// so both give the same day and year.
			result = (calnow.get(Calendar.DAY_OF_YEAR) == calchk.get(Calendar.DAY_OF_YEAR) &&
					calnow.get(Calendar.YEAR) == calchk.get(Calendar.YEAR));
		}
		else if(rangeType == PatrolHandle.PATROL_RANGE_MONTH) {
			// MONTH alone repeats every year, so the year is compared as well.
			result = (calnow.get(Calendar.MONTH) == calchk.get(Calendar.MONTH) &&
					calnow.get(Calendar.YEAR) == calchk.get(Calendar.YEAR));
		}
		
		return result;
		
	}
	
	/**
	 * Returns (tag-based count, GPS count) over the user's tasks. Rows with any other patrolType
	 * are ignored, and any query or column error gives (0, 0).
	 */
	public Pair<Integer, Integer> getTaskCount() {		
		Cursor cursor = null;
		Pair result = null;
		int nfcCnt = 0;
		int gpsCnt = 0;
		try {
			String selection = "userId = ?";
			cursor = mContext.getContentResolver().query(mUriTask
					, null, selection, new String[]{mAccUserId}, null);
			// An empty or null cursor leaves both counts at 0, so the result is (0, 0) as well.
			if(cursor != null && cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					int patrolType = cursor.getInt(cursor.getColumnIndexOrThrow("patrolType"));
					if(patrolType == PATROL_TYPE_XUNJIAN)
						nfcCnt++;
					else if(patrolType == PATROL_TYPE_XUNLUO)
						gpsCnt++;
				}
			}
			result = new Pair<Integer, Integer>(nfcCnt, gpsCnt);
		} catch (Exception e) {
			Log.d(TAG, "getTaskCount exception: " + e);
			result = new Pair<Integer, Integer>(0, 0);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
	 * Counts sites of task taskno whose checkFlag is not 0 and whose checkTime falls in the task's
	 * current day, week or month. Any exception is logged and the count reached so far is
	 * returned.
	 */
	public int getCheckedSubtaskCount(final int taskno) {		
		Cursor cursor = null;
		int count = 0;
		try {
			String selection = "userId = ? and no = ? and checkFlag != ?";
			cursor = mContext.getContentResolver().query(mUriSubTask
					, null, selection, new String[]{mAccUserId, "" + taskno, "" + PATROL_TASK_UNCHECKED}, null);
			if(cursor != null && cursor.getCount() > 0) {
				TaskBrief tb = getTaskBrief(taskno);
				long now = currentLongTime();
				while(cursor.moveToNext()) {
					long checktime = getLongFromCursor(cursor, "checkTime");
					// A site checked yesterday under a daily task still has a non-zero flag but is
					// not counted, because its checkTime is outside today's range.
					if(inSameTimeRange(tb.rangeType, checktime, now))
						count++;
				}				
			}
		} catch (Exception e) {
			Log.d(TAG, "getCheckedSubtaskCount exception: " + e);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return count;
	}
	
	/**
	 * Returns false as soon as one site of the task that is not in state 0 has a siteEnd clock
	 * time later than now. No such rows, or any error, give true.
	 */
	public boolean isSubtaskAllTimeOut(final int taskno) {		
		Cursor cursor = null;
		boolean alltimeout = true;
		try {
			String selection = "userId = ? and no = ? and checkFlag != ?";
			cursor = mContext.getContentResolver().query(mUriSubTask
					, null, selection, new String[]{mAccUserId, "" + taskno, "" + PATROL_TASK_UNCHECKED}, null);
			if(cursor != null && cursor.getCount() > 0) {		
				long now = currentLongTime();
				while(cursor.moveToNext()) {
					// siteEnd is stored as "HH:mm", so it is converted to today's millis before
					// comparing; for example, "17:00" at 16:30 gives a later time and ends the
					// loop.
					long sitetime = toLongTime(getStringFromCursor(cursor, "siteEnd"));
					if(sitetime > now) {
						alltimeout = false;
						break;
					}
				}				
			}
		} catch (Exception e) {
			Log.d(TAG, "isSubtaskAllTimeOut exception: " + e);
			alltimeout = true;
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return alltimeout;
	}
	
	/**
	 * Returns an open cursor over the user's tasks of one patrolType, ordered by rangeType and
	 * then newest updateTime first. The caller must close it; a failed query returns null.
	 */
	public Cursor getTaskData(final int type) {
		Cursor cursor = null;
		try {
			String selection = "userId = ? and patrolType = ?";
			cursor = mContext.getContentResolver().query(mUriTask
					, null, selection, new String[]{mAccUserId, "" + type}, 
					"rangeType asc,updateTime desc");
		} catch (Exception e) {
			Log.d(TAG, "getTaskData exception: " + e);
			if(cursor != null)
				cursor.close();
			cursor = null;
		} 
		return cursor;
	}
	
	/**
	 * Open cursor over one task's sites in siteOrder order; the caller closes it, and it is null
	 * on failure.
	 */
	public Cursor getSubtaskData(final int taskno) {
		Cursor cursor = null;
		try {
			String selection = "userId = ? and no = ?";
			cursor = mContext.getContentResolver().query(mUriSubTask
					, null, selection, new String[]{mAccUserId, "" + taskno}, "siteOrder");
		} catch (Exception e) {
			Log.d(TAG, "getSubtaskData exception: " + e);
			if(cursor != null)
				cursor.close();
			cursor = null;
		} 
		return cursor;
	}
	
	/**
	 * dbindexs is a comma-separated list of subtask _id values; only the user id is bound as an
	 * argument.
	 */
	public Cursor getSubtaskDataByDbIdx(final String dbindexs) {
		Cursor cursor = null;
		try {
			// The list is placed inside the IN clause as text, for example "3,7" gives "_id in
			// (3,7)".
			String selection = "userId = ? and _id in (" + dbindexs + ")";
			Logger.d(TAG, "getSubtaskDataByDbIdx "+ "dbindexs = " + dbindexs +", mUriSubTask = "+mUriSubTask+", selection = "+selection);
			cursor = mContext.getContentResolver().query(mUriSubTask
					, null, selection, new String[]{mAccUserId}, null);
		} catch (Exception e) {
			Log.e(TAG, "getSubtaskData dbidx exception: " + e);
			if(cursor != null)
				cursor.close();
			cursor = null;
		} 
		return cursor;
	}
	
	/**
	 * get the subtasks (patrol sites) of the current user from database, which match the param,
	 * userId = ? and siteId = ?
	 * @param siteIdnfc: site id to be queried
	 * @return cursor over the matching subtasks
	 */
	public Cursor getSubtaskDataBySiteId(final String siteIdnfc) {
		Cursor cursor = null;
		try {
			String selection = "userId = ? and siteId = ?";
			cursor = mContext.getContentResolver().query(mUriSubTask
					, null, selection, new String[]{mAccUserId, siteIdnfc}, null);
		} catch (Exception e) {
			Log.e(TAG, "getSubtaskDataNfc exception: " + e);
			if(cursor != null)
				cursor.close();
			cursor = null;
		} 

		return cursor;
	}
	
	
	/**
	 * Registers a listener for fetch results; adding an object that is already in the list has no
	 * effect.
	 */
	public void addFetchTaskCallback(FetchTaskCallback callback) {
		if(mFetchTaskCallbacks.contains(callback))
			return;
		mFetchTaskCallbacks.add(callback);
	}
	
	public void removeFetchTaskCallback(FetchTaskCallback callback) {
		mFetchTaskCallbacks.remove(callback);
	}
	
	/**
	 * taskAvailable is the merge result: true when server data was merged, false on request
	 * failure, an empty body or missing task data.
	 */
	public interface FetchTaskCallback {
		public void complete(boolean taskAvailable);
	}
	
	/**
	 * Set while a fetch is in flight and cleared on every completion path, so repeated fetchTask
	 * calls are ignored until the current one finishes.
	 */
	private boolean mFetching;
	
	/**
	 * Starts one server fetch of all the user's tasks. The result is merged in the background and
	 * reported to every registered callback. The method returns at once without touching the
	 * database.
	 */
	public synchronized void fetchTask() {
		Log.d(TAG, "fetchTask");
		
		if(mFetching)
			return;
		mFetching = true;
		// the user may have logged in again since the last fetch
		refreshAccount();
		
		try {
			// patrolType -1 together with startTime 0 and endTime now is what this request sends
			// for the full task list.
			Map<String, String> params = new HashMap<String, String>();
			
			params.put("groupId", mAccGroupId);
			params.put("token", mAccToken);
			params.put("userId", mAccUserId);
			params.put("deviceName", "hello");
			params.put("patrolType", "-1");
			params.put("startTime", "0");
			params.put("endTime", "" + currentLongTime());
			
			// The callback below either hands the body to TaskComputation or reports false, and it
			// clears mFetching in the failure branches.
			NetManager.getInstance(mContext).getPatrolTask(params, new ReqCallBack<RequestGetPatrolTaskResult>() {

				@Override
				public void onReqSuccess(Response<RequestGetPatrolTaskResult> response) {
					Log.d(TAG, "fetchTask req ok");
					// Only a non-null body is merged; otherwise listeners get false immediately
					// and no database change happens.
					if(null != response && null != response.body()) {
						TaskComputation taskcomp = new TaskComputation();
						taskcomp.execute(new RequestGetPatrolTaskResult[]{response.body()});
					}
					else {
						mFetching = false;
						Log.d(TAG, "null response body");
						for(FetchTaskCallback callback : mFetchTaskCallbacks)
							callback.complete(false);
					}
				}

				@Override
				public void onReqFailed(String errString) {
					Log.d(TAG, "fetchTask req fail: " + errString);
					
					mFetching = false;
					for(FetchTaskCallback callback : mFetchTaskCallbacks)
						callback.complete(false);
				}
				
			});
		} catch(Exception e) {
			// If building or sending the request throws, the flag is cleared so a later fetch can
			// run; listeners are not told.
			Log.d(TAG, "fetchTask exception: " + e);
			mFetching = false;
		}
	}
	
	/**
	 * Background merge of one server response. doInBackground works off the UI thread, and
	 * onPostExecute ends the fetch and notifies listeners.
	 */
	private class TaskComputation extends AsyncTask<RequestGetPatrolTaskResult, Void, Boolean> {

		@Override
		protected Boolean doInBackground(RequestGetPatrolTaskResult... req) {
			Boolean complete;
			// Holding mDataLock keeps punch-in writes and markReportCompleted from interleaving
			// between the snapshot read and the merge writes.
			synchronized(mDataLock) {			
				Log.d(TAG, "taskcomp start");
				RequestGetPatrolTaskResult remote = req[0];
				TaskCache local = fromDatabase();
				complete = toDataBase(local, remote);
			}
			return complete;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			Log.d(TAG, "taskcomp over" + ", result: " + result);
			
			// The flag is cleared before listeners run, so a listener may start another fetchTask
			// from inside complete().
			mFetching = false;
			for(FetchTaskCallback callback : mFetchTaskCallbacks)
				callback.complete(result);
		}
		
	}
	
	/**
	 * On success outparam is an ArrayList<Long> of the punched subtask _id values; on failure it
	 * is null.
	 */
	public interface punchInCallback {
		public void complete(boolean succ, Object outparam);
	}
	
	/**
	 * Asks PatrolSyncService to handle its TASK_REPORT action; punch-ins call this after writing
	 * report rows.
	 */
	public void startSyncService() {
		Intent intent = new Intent(mContext, PatrolSyncService.class);
		intent.setAction("com.bradalor.hailianphone.patrol.action.TASK_REPORT");
		mContext.startService(intent);	
	}
	
	/**
	 * Shared lock for the fetch merge, both punch-in paths and markReportCompleted, so their reads
	 * and writes of the three tables never overlap.
	 */
	Object mDataLock;
	
	/**
	 * firstly, check if the parameters is correct;
	 * secondly, check if its duplicate punch;
	 * thirdly, insert a record into local Report database;
	 * fourthly, update subtask database;
	 * fifthly, fire off SyncService to execute Report;
	 * a negative taskno punches every focus subtask of the site instead.
	 * @param taskno: task no
	 * @param siteIdnfc: site id
	 * @param callback: called when the procedure is over.
	 */
	public void punchInByNfc(final int taskno, final String siteIdnfc, final punchInCallback callback) {
		
		// The whole punch-in runs on punchInExecutor, and the callback is invoked from that worker
		// thread while mDataLock is held.
		Runnable wk = new Runnable() {

			@Override
			public void run() {	
				Log.d(TAG, "punchInByNfc "+taskno+":"+siteIdnfc);
				synchronized(mDataLock) {
				// A taskno of 0 or more punches one named task's site; a negative value searches
				// every task for sites with this siteId.
				if(taskno > -1) {
					ArrayList<Long> dbindexs = new ArrayList<Long>();
					/*
					 * firstly, check if the parameters is correct
					 */
					long dbindex = -1;
					long checktime = 0;
					Cursor cursor = null;
					try {						
						String selection = "userId = ? and no = ? and siteId = ?";
						cursor = mContext.getContentResolver().query(mUriSubTask
								, null, selection, new String[]{mAccUserId, "" + taskno, siteIdnfc}, null);
						// Exactly one matching site row is required; zero or several leave dbindex
						// at -1, which is reported as a failure.
						if(cursor != null && cursor.getCount() == 1) {
							cursor.moveToNext();
							dbindex = getLongFromCursor(cursor, "_id");
							checktime = getLongFromCursor(cursor, "checkTime");
						}
					} catch (Exception e) {
						Log.e(TAG, "punchInByNfc query exception: " + e);
						return;
					} finally {
						if(cursor != null)
							cursor.close();
						// This runs also when the query threw, so a failed query still reports
						// false to a non-null callback before returning.
						if(dbindex == -1 && null != callback) {
							callback.complete(false, null);
							return;
						}
					}
					
					if(dbindex == -1)
						return;
					/*
					 * secondly, check if its duplicate punch
					 */
					try {
						TaskBrief tb = getTaskBrief(taskno);
						long now = PatrolHandle.get().currentLongTime();
						// A site already checked in the task's current day, week or month is a
						// duplicate; no new report is written, but it is still reported as success
						// below.
						boolean dup = inSameTimeRange(tb.rangeType, checktime, now);
						if(!dup) {
							/*
							 * thirdly, insert a record into local Report database
							 */		
							ContentValues cv = new ContentValues();
							cv.put("groupId", mAccGroupId);
					        cv.put("companyId", mAccCompanyId);
					        cv.put("userId", mAccUserId);
					        cv.put("patrolNo", taskno);
					        cv.put("patrolType", PatrolHandle.PATROL_TYPE_XUNJIAN);
					        cv.put("siteId", siteIdnfc);
					        cv.put("deviceType", 0);
					        cv.put("recordAddr", "");
					        cv.put("longitude", "0");
					        cv.put("latitude", "0");
					        cv.put("remarks", "");
					        cv.put("checkTime", now);
					        cv.put("done", 0);
					        mContext.getContentResolver().insert(mUriReport, cv);
							
							/*
							 * fourthly, update subtask task database
							 */
							ContentValues cvb = new ContentValues();
							// -1 marks the site as waiting for upload; markReportCompleted later
							// changes it to checked.
							cvb.put("checkFlag", PATROL_TASK_UPLOADING);
							cvb.put("checkTime", now);						
							Uri updateuri = Uri.parse(URI_SUBTASK + "/" + dbindex);
							mContext.getContentResolver().update(updateuri, cvb, null, null);
						}
						
						/*
						 * fifthly, fire service off to send report to server
						 */
						dbindexs.add(dbindex);
						// The service is started even for a duplicate punch, and the callback
						// receives a one-element list with the site's _id.
						startSyncService();
						
						if(null != callback) 
							callback.complete(true, dbindexs);
					
					} catch(Exception e) {
						Log.e(TAG, "punchInByNfc update exception: " + e);
						if(null != callback) 
							callback.complete(false, null);
					}	
				
				}
				else {
					// Batch path: every focus site with this siteId, across all the user's tasks,
					// is punched in one pass under the same timestamp window.
					ArrayList<Long> dbindexs = new ArrayList<Long>();
					long now = PatrolHandle.get().currentLongTime();
					Cursor cursor = null;
					try {						
						String selection = "userId = ? and siteId = ?";
						cursor = mContext.getContentResolver().query(mUriSubTask
								, null, selection, new String[]{mAccUserId, siteIdnfc}, "");
						// No subtask with this siteId is a failed punch-in.
						if(cursor == null || cursor.getCount() <= 0) {
							if(cursor != null)
								cursor.close();
							if(null != callback)
								callback.complete(false, null);
							return;
						}
						while(cursor.moveToNext()) {
							SubtaskBrief stb = get().getSubtaskBrief(cursor);	
							// Only sites that getFocusSubtaskBrief offers for their task are
							// punched; for example, in an ordered task only the checked site and
							// the next unchecked site qualify.
							if(isFocusSubtaskByNfc(stb.patrolNo, stb.siteId)) {	
								long chktime = PatrolHandle.get().currentLongTime();
								// siteStart is today's clock time from "HH:mm", so a site whose
								// window opens at 09:00 is skipped at 08:45.
								if(stb.siteStart > chktime)
									continue;
								TaskBrief tb = getTaskBrief(stb.patrolNo);
								// Duplicates are detected against the task's range, as in the
								// single-task path, and still added to the result list.
								boolean dup = inSameTimeRange(tb.rangeType, stb.checkTime, now);
								try {
									if(!dup) {
										/*
										 * thirdly, insert a record into local Report database
										 */		
										ContentValues cv = new ContentValues();
										cv.put("groupId", mAccGroupId);
								        cv.put("companyId", mAccCompanyId);
								        cv.put("userId", mAccUserId);
								        cv.put("patrolNo", stb.patrolNo);
								        cv.put("patrolType", PatrolHandle.PATROL_TYPE_XUNJIAN);
								        cv.put("siteId", stb.siteId);
								        cv.put("deviceType", 0);
								        cv.put("recordAddr", "");
								        cv.put("longitude", "0");
								        cv.put("latitude", "0");
								        cv.put("remarks", "");
								        cv.put("checkTime", chktime);
								        cv.put("done", 0);
								        mContext.getContentResolver().insert(mUriReport, cv);
										
										/*
										 * fourthly, update subtask task database
										 */
										ContentValues cvb = new ContentValues();
										cvb.put("checkFlag", PATROL_TASK_UPLOADING);
										cvb.put("checkTime", chktime);						
										Uri updateuri = Uri.parse(URI_SUBTASK + "/" + stb.dbindex);
										mContext.getContentResolver().update(updateuri, cvb, null, null);
									}
									// Both new and duplicate punches add their _id, so the
									// reported list covers every focus site touched.
									dbindexs.add(stb.dbindex);
								} catch(Exception e) {
									Log.e(TAG, "punchInByNfc batch update exception: " + e);
									// A write failure stops the batch; rows written for earlier
									// sites stay in place, and the callback gets false.
									cursor.close();
									if(null != callback) 
										callback.complete(false, null);
									return;
								}
							}
						}
						cursor.close();
						
						// Success means at least one focus site matched; the sync service runs
						// only in that case.
						int upsize = dbindexs.size();
						if(upsize > 0)
							startSyncService();
						
						if(null != callback) 
							callback.complete(upsize > 0, dbindexs);
						return;							
						
					} catch(Exception e) {
						Log.d(TAG, "punchInByNfc batch query exception: " + e);						
						if(cursor != null)
							cursor.close();
					}
					
					if(null != callback) 
						callback.complete(false, null);
					return;
				}
				}
			}		
		};
		punchInExecutor.execute(wk);
	}
	
	/**
	 * GPS punch-in on the same executor and lock. A site counts when it is a focus site, the
	 * location lies within its distanceRange, and it was not already checked in the task's current
	 * range; duplicates are not reported.
	 */
	public void punchInByGps(final int taskno, final BDLocation location, final punchInCallback callback) {
		Runnable wk = new Runnable() {

			@Override
			public void run() {	
				synchronized(mDataLock) {
				ArrayList<Long> dbindexs = new ArrayList<Long>();
				if(taskno > -1) {
					try {
						// Focus sites for one task; a null array leaves dbindexs empty and the
						// callback reports false.
						SubtaskBrief[] stbarray = getFocusSubtaskBrief(taskno);
						TaskBrief tbrief = getTaskBrief(taskno);
						long now = currentLongTime();
						if(stbarray != null) {
							for(SubtaskBrief stb : stbarray) {
								// The per-site overload compares the distance with the site's own
								// distanceRange, not the task's rangeRadius.
								if(checkGpsMatch(stb, taskno, location)
										&& !inSameTimeRange(tbrief.rangeType, stb.checkTime, now)) {
									report(stb, now);
									dbindexs.add(stb.dbindex);
								}
							}
						}
					} catch(Exception e) {
						Log.e(TAG, "punchInByGps exception: " + e);
						if(null != callback)
							callback.complete(false, null);
						return;
					}
				}
				else {
					// Negative taskno scans all the user's sites and applies the GPS, focus and
					// duplicate tests to each, using that site's own task.
					Cursor cursor = null;
					try {						
						String selection = "userId = ?";
						cursor = mContext.getContentResolver().query(mUriSubTask
								, null, selection, new String[]{mAccUserId}, "");
						if(cursor != null && cursor.getCount() > 0) {
							long now = PatrolHandle.get().currentLongTime();
							while(cursor.moveToNext()) {
								SubtaskBrief stb = get().getSubtaskBrief(cursor);	
								if(checkGpsMatch(stb, stb.patrolNo, location)
										&& isFocusSubtaskByNfc(stb.patrolNo, stb.siteId)
										&& !inSameTimeRange(getTaskBrief(stb.patrolNo).rangeType, stb.checkTime, now)) {
									report(stb, now);
									dbindexs.add(stb.dbindex);
								}
							}
						}
					} catch(Exception e) {
						Log.d(TAG, "punchInByGps batch query exception: " + e);
						if(null != callback) 
							callback.complete(false, null);
						return;
					} finally {
						if(cursor != null)
							cursor.close();
					}
				}

				// The sync service starts only when something was written, and success means at
				// least one site was punched.
				int upsize = dbindexs.size();
				if(upsize > 0)
					startSyncService();

				if(null != callback) 
					callback.complete(upsize > 0, dbindexs);
				}
			}
			
			/*
			 * insert a record into local Report database and mark the subtask as uploading
			 */
			private void report(SubtaskBrief stb, long now) {
				// Same row layout as the tag-based path but with patrolType 1; the coordinates
				// stored are "0" rather than the measured location.
				ContentValues cv = new ContentValues();
				cv.put("groupId", mAccGroupId);
				cv.put("companyId", mAccCompanyId);
				cv.put("userId", mAccUserId);
				cv.put("patrolNo", stb.patrolNo);
				cv.put("patrolType", PatrolHandle.PATROL_TYPE_XUNLUO);
				cv.put("siteId", stb.siteId);
				cv.put("deviceType", 0);
				cv.put("recordAddr", "");
				cv.put("longitude", "0");
				cv.put("latitude", "0");
				cv.put("remarks", "");
				cv.put("checkTime", now);
				cv.put("done", 0);
				mContext.getContentResolver().insert(mUriReport, cv);

				ContentValues cvb = new ContentValues();
				cvb.put("checkFlag", PATROL_TASK_UPLOADING);
				cvb.put("checkTime", now);						
				Uri updateuri = Uri.parse(URI_SUBTASK + "/" + stb.dbindex);
				mContext.getContentResolver().update(updateuri, cvb, null, null);
			}
		};
		punchInExecutor.execute(wk);
	}
	
	/**
	 * Reads the cursor's current row; the caller must position it first, and a null cursor gives
	 * null.
	 */
	public ReportBrief getReportBrief(final Cursor cursor) {
		ReportBrief rpb = null;
    	if(null != cursor) {
    		rpb = new ReportBrief();
    		rpb.dbindex = getLongFromCursor(cursor, "_id");
    		rpb.groupId = getStringFromCursor(cursor, "groupId");
    		rpb.companyId = getStringFromCursor(cursor, "companyId");
    		rpb.userId = getStringFromCursor(cursor, "userId");
    		rpb.patrolNo = getIntFromCursor(cursor, "patrolNo");
    		rpb.patrolType = getIntFromCursor(cursor, "patrolType");
    		rpb.siteId = getStringFromCursor(cursor, "siteId");
    		rpb.deviceType = getStringFromCursor(cursor, "deviceType");
    		rpb.recordAddr = getStringFromCursor(cursor, "recordAddr");
    		rpb.longitude = getStringFromCursor(cursor, "longitude");
    		rpb.latitude = getStringFromCursor(cursor, "latitude");
    		rpb.remarks = getStringFromCursor(cursor, "remarks");
    		rpb.checkTime = getLongFromCursor(cursor, "checkTime");
    		rpb.done = getIntFromCursor(cursor, "done");
    	}
    	return rpb;
	}
	
	/**
	 * Returns the first report with done not equal to 1 in the provider's default order, or null
	 * if there is none or the query fails.
	 */
	public ReportBrief getNextUncompletedReportBrief() {
		Cursor cursor = null;
		ReportBrief rpb = null;
		try {
			String selection = "userId = ? and done != ?";
			cursor = mContext.getContentResolver().query(mUriReport
					, null, selection, new String[]{mAccUserId, "" + 1}, null);
			if(cursor == null || cursor.getCount() <= 0)
				return null;
			cursor.moveToNext();
			rpb = getReportBrief(cursor);			
		} catch (Exception e) {
			Log.d(TAG, "getNextUncompletedReportBrief exception: " + e);
			rpb = null;
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return rpb;
	}
/**
 * mark the reports of the given task and site as done,
 * for nfc tasks the subtask is marked as checked too
 */
	public void markReportCompleted(int no,String siteId) {
		synchronized(mDataLock) {
			
		String selection = "userId = ? and patrolNo = ? and siteId = ?";
		ContentValues cv = new ContentValues();
		cv.put("done", 1);
		// Every matching report row is updated, so repeated punches of the same site are all
		// completed by one call.
		this.mContext.getContentResolver().update(mUriReport, cv, selection,
				new String[] { mAccUserId, ""+no,siteId });
		
		TaskBrief taskBrief = getTaskBrief(no);
		// When the task row is missing or duplicated, only the report rows are updated and the
		// site state stays as it was.
		if(taskBrief == null)
			return;
		// Only tag-based tasks move the site from -1 to checked here; GPS task sites keep their
		// stored checkFlag.
		if(taskBrief.patrolType == PATROL_TYPE_XUNJIAN) {
			String selection2 = "userId = ? and no = ? and siteId = ?";
			ContentValues cv2 = new ContentValues();
			cv2.put("checkFlag", PATROL_TASK_CHECKED);
			this.mContext.getContentResolver().update(mUriSubTask, cv2, selection2,
					new String[] { mAccUserId, ""+no, siteId });
		} else if(taskBrief.patrolType == PATROL_TYPE_XUNLUO) {
		}	
		}
	}
	
	/**
	 * Registered for date changes by the constructor; on receipt it only writes a log line.
	 */
	private class DateChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
				Log.d(TAG, "ACTION_DATE_CHANGED received");
				
			}
		}
		
	}
	
	/**
	 * Runs once via get(). It loads the account fields, creates the lock, callback list and
	 * single-thread executor, registers the date receiver and starts the sync service.
	 */
	private PatrolHandle() {
		Log.d(TAG, "PatrolHandle ctor");
		
		mContext = ContextUtil.get();
		
		mUriTask = Uri.parse(URI_TASK);
		mUriSubTask = Uri.parse(URI_SUBTASK);
		mUriReport = Uri.parse(URI_REPORT);
		mDataLock = new Object();
		mFetchTaskCallbacks = new ArrayList<FetchTaskCallback>();
		// One thread means punch-ins queue behind each other instead of running in parallel.
		punchInExecutor =Executors.newFixedThreadPool(1);
		
		refreshAccount();
		
		BroadcastReceiver receiver = new DateChangeReceiver();
		IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        mContext.registerReceiver(receiver, filter);
        
        startSyncService();
	}
	
	public void refreshAccount() {
		mAccUserId = SPUtils.getUserId(mContext);
		// The group id field is read from SPUtils.getCompanyId and the company id field from
		// getDepartmentID; fetch parameters and report rows use these fields as they are filled
		// here.
		mAccGroupId = SPUtils.getCompanyId(mContext);
		mAccCompanyId = SPUtils.getDepartmentID(mContext);
		mAccToken = SPUtils.getToken(mContext);
	}
	
	private static PatrolHandle mInstance;
	
	/**
	 * Reads the cursor's current task row; the caller positions the cursor, and null input gives
	 * null.
	 */
	public TaskBrief getTaskBrief(final Cursor cursor) {
    	TaskBrief tkb = null;
    	if(null != cursor) {
    		tkb = new TaskBrief();
    		tkb.dbindex = getLongFromCursor(cursor, "_id");
    		tkb.no = getIntFromCursor(cursor, "no");
    		tkb.patrolType = getIntFromCursor(cursor, "patrolType");
    		tkb.patrolName = getStringFromCursor(cursor, "patrolName");
    		tkb.patrolSequnce = getIntFromCursor(cursor, "patrolSequnce");
    		tkb.patrolTimeLimit = getIntFromCursor(cursor, "patrolTimeLimit");
    		tkb.rangeType = getIntFromCursor(cursor, "rangeType");
    		tkb.rangeRadius = getIntFromCursor(cursor, "rangeRadius");
    		tkb.siteCnt = getIntFromCursor(cursor, "siteCnt");
    		tkb.allChecked = getIntFromCursor(cursor, "allChecked");
    	}
    	return tkb;
	}
    
    /**
     * Maps the subtask table's "no" column to patrolNo. Start and end are kept both as text and as
     * today's millis.
     */
    public SubtaskBrief getSubtaskBrief(final Cursor cursor) {
    	SubtaskBrief stb = null;
    	if(null != cursor) {
    		stb = new SubtaskBrief();
    		stb.dbindex = getLongFromCursor(cursor, "_id");
    		stb.patrolNo = getIntFromCursor(cursor, "no");
    		stb.siteId = getStringFromCursor(cursor, "siteId");
    		stb.siteName = getStringFromCursor(cursor, "siteName");
    		stb.siteStartS = getStringFromCursor(cursor, "siteStart");
    		stb.siteEndS = getStringFromCursor(cursor, "siteEnd");
    		// Converting here means a malformed "HH:mm" throws from this method, which callers
    		// inside try blocks catch.
    		stb.siteStart = toLongTime(getStringFromCursor(cursor, "siteStart"));
    		stb.siteEnd = toLongTime(getStringFromCursor(cursor, "siteEnd"));
    		stb.siteOrder = getIntFromCursor(cursor, "siteOrder");
    		stb.siteLongitude = getStringFromCursor(cursor, "siteLongitude");
    		stb.siteLatitude = getStringFromCursor(cursor, "siteLatitude");
    		stb.sitePosition = getStringFromCursor(cursor, "sitePosition");
    		stb.distanceRange = getIntFromCursor(cursor, "distanceRange");
    		stb.checkFlag = getIntFromCursor(cursor, "checkFlag");
    		stb.checkTime = getLongFromCursor(cursor, "checkTime");
    	}
    	return stb;
    }    
	
	/**
	 * Looks up one task by number for the current user. It returns null when zero or several rows
	 * match, or when the query fails.
	 */
	public TaskBrief getTaskBrief(int taskno) {
    	Cursor cursor = null;
    	TaskBrief tkb = null;
    	try {
    		String selection = "userId = ? and no = ?";
        	cursor = mContext.getContentResolver().query(mUriTask
        			, null, selection, new String[]{mAccUserId, "" + taskno}, "");
        	if(cursor == null || cursor.getCount() != 1)
        		return null;
        	cursor.moveToNext();
        	tkb = getTaskBrief(cursor);
        } catch (Exception e) {
        	Log.d(TAG, "getTaskBrief exception" + e);
        } finally {
        	if(cursor != null)
        		cursor.close();
        }
        return tkb;
    }
    
    /**
     * Returns true when any focus site of the task lies closer than the task's rangeRadius to the
     * location. Sites with unparsable coordinates are logged and skipped.
     */
    public boolean checkGpsMatch(int taskno, BDLocation location) {
    	
    	SubtaskBrief[] stbarray = getFocusSubtaskBrief(taskno);
    	int radius = getTaskBrief(taskno).rangeRadius;
    	if(stbarray == null)
    		return false;
    	for(SubtaskBrief stb : stbarray){
			if(taskno == stb.patrolNo) {
				try {
					LatLng currentPos = new LatLng(location.getLatitude(),location.getLongitude());
					LatLng tartgetPos = new LatLng(Double.valueOf(stb.siteLatitude),Double.valueOf(stb.siteLongitude));
					Log.d(TAG, "target:"+tartgetPos+";current:"+currentPos);
					double dis = DistanceUtil.getDistance(tartgetPos, currentPos);
					Log.d(TAG, "location.getRadius:"+location.getRadius()+",dis:"+dis);
					// Strict comparison: with radius 50, a distance of 32.4 metres matches, while
					// exactly 50 does not.
					if(dis>=0 && dis < radius
							){
						return true;
					}
				} catch(NumberFormatException e) {
					Log.e(TAG, "error in checkGpsMatch :"+e.getLocalizedMessage());
				}
			}			
		}
		return false;
 	
    }
    
    /**
     * Per-site check: the site must belong to taskno and lie closer than its own distanceRange; a
     * parse error gives false.
     */
    public boolean checkGpsMatch(SubtaskBrief stb, int taskno, BDLocation location) {
    	if(taskno == stb.patrolNo) {
			try {
				LatLng currentPos = new LatLng(location.getLatitude(),location.getLongitude());
				LatLng tartgetPos = new LatLng(Double.valueOf(stb.siteLatitude),Double.valueOf(stb.siteLongitude));
				Log.d(TAG, "target:"+tartgetPos+";current:"+currentPos);
				double dis = DistanceUtil.getDistance(tartgetPos, currentPos);
				int radius = stb.distanceRange;
				Log.d(TAG, "location.getRadius:"+location.getRadius()+",dis:"+dis+",task radius:"+radius);
				// Example: distanceRange 100 and a computed distance of 120.0 give false, while
				// 99.9 gives true.
				if(dis>=0 && dis < radius
						){
					return true;
				}
			} catch(NumberFormatException e) {
				Log.e(TAG, "error in checkGpsMatch :"+e.getLocalizedMessage());
			}
		}			
	return false;
 	
    }
    
    
    
    /**
     * check if an subtask(patrol site) is able to be checked 
     * by an nfc operation,  which match the param siteIdnfc and patrolNo
     * @param patrolNo: patrol No
     * @param siteIdnfc: site id nfc to be checked
     * @return whether the site is one of the task's focus subtasks
     */
    public boolean isFocusSubtaskByNfc(int patrolNo, String siteIdnfc) {
    	SubtaskBrief[] stbarray = getFocusSubtaskBrief(patrolNo);
    	if(stbarray == null)
    		return false;
    	for(SubtaskBrief stb : stbarray){
			// The patrolNo test always holds for rows returned by getFocusSubtaskBrief(patrolNo),
			// so the siteId comparison decides.
			if(patrolNo == stb.patrolNo
					&& siteIdnfc.equals(stb.siteId))
				return true;
		}
    	return false;
    }
    
    /**
     * Returns the sites of a task that may be punched now, or null when there are none. Unordered
     * tasks offer all sites. Ordered tasks offer the most recently checked site, if it was checked
     * in the current range, plus the first site in siteOrder not checked in that range.
     */
    public SubtaskBrief[] getFocusSubtaskBrief(int taskno) {
    	Cursor cursor = null;    	
    	ArrayList<SubtaskBrief> stblst = new ArrayList<SubtaskBrief>();
    	long now = currentLongTime();
    	
    	TaskBrief tbrief = getTaskBrief(taskno);
    			
    	Log.d(TAG, "getFocusSubtaskBrief: " + taskno + "," + tbrief.patrolSequnce);
    	
    	// Example for an ordered daily task with sites in order A, B and C, where A was checked
    	// today: the first query gives A and the second gives B, so the result is [A, B].
    	if(tbrief.patrolSequnce == PATROL_SEQ_ORDERED) {        	
        	try {        		
        		String selection = "userId = ? and no = ? and checkFlag != ?";
        		cursor = mContext.getContentResolver().query(mUriSubTask
        				, null, selection, new String[]{mAccUserId, "" + taskno, "" + PATROL_TASK_UNCHECKED}, "checkTime desc");
        		if((cursor != null) && (cursor.getCount() > 0)) {
        			cursor.moveToNext();
        			SubtaskBrief stb = getSubtaskBrief(cursor);	
        			// Keeping the last checked site lets a repeat punch of it reach the duplicate
        			// handling instead of being refused.
        			if(inSameTimeRange(tbrief.rangeType, stb.checkTime, now))
        				stblst.add(stb);	
        		}        		
        	} catch (Exception e) {
        		Log.d(TAG, "getFocusOrderedSubtaskBrief old query exception: " + e);
        		return null;
        	} finally {
        		if(cursor != null)
        			cursor.close();
        	}
        	cursor = null;
        	
        	try {
        		String selection = "userId = ? and no = ?";
        		cursor = mContext.getContentResolver().query(mUriSubTask
        				, null, selection, new String[]{mAccUserId, "" + taskno}, "siteOrder");
        		if((cursor != null) && (cursor.getCount() > 0)) {
        			while(cursor.moveToNext()) {
            			SubtaskBrief stb = getSubtaskBrief(cursor);	
            			// The scan stops at the first site not checked in the current range; later
            			// sites stay unavailable until it is done.
            			if(!inSameTimeRange(tbrief.rangeType, stb.checkTime, now)) {
            				stblst.add(stb);	
            				break;
            			}  
            		}
        		}        		
        	} catch (Exception e) {
        		Log.d(TAG, "getFocusOrderedSubtaskBrief new query exception: " + e);
        		return null;
        	} finally {
        		if(cursor != null)
        			cursor.close();
        	}
        	
    	}
    	else if(tbrief.patrolSequnce == PATROL_SEQ_DISORDERED) {
    		// Every site is offered regardless of check state, and callers filter duplicates
    		// themselves.
    		try {        		
        		String selection = "userId = ? and no = ?";
        		cursor = mContext.getContentResolver().query(mUriSubTask
        				, null, selection, new String[]{mAccUserId, "" + taskno}, null);
        		if((cursor != null) && (cursor.getCount() > 0)) {
        			while(cursor.moveToNext()) {
            			SubtaskBrief stb = getSubtaskBrief(cursor);	
            			stblst.add(stb);	
            		}
        		}         		
        	} catch (Exception e) {
        		Log.d(TAG, "getFocusDisOrderedSubtaskBrief query exception: " + e);
        	} finally {
        		if(cursor != null)
        			cursor.close();
        	}
    	}
    	
    	// A sequence value other than 0 or 1 also ends here with an empty list and returns null.
    	if(stblst.size() > 0) {
    		Log.d(TAG, "getFocusSubtaskBrief total: " + stblst.size());
    		SubtaskBrief[] stbarray = new SubtaskBrief[stblst.size()];
    		for(int n = 0; n < stblst.size(); n++)
    			stbarray[n] = stblst.get(n);
    		return stbarray;
    	}
    	else
    		return null;
    }
    
    /**
     * Snapshot of the user's task and site rows as server-shaped objects for the merge. A failing
     * query leaves its list with the rows read so far.
     */
    private TaskCache fromDatabase() {
    	ArrayList<RequestGetPatrolData> localtask = new ArrayList<RequestGetPatrolData>();
    	
    	Cursor cursor = null;
    	try {
    		String selection = "userId = ?";
    		cursor = mContext.getContentResolver().query(mUriTask
    				, null, selection, new String[]{mAccUserId}, null);
    		if(cursor != null && cursor.getCount() > 0) {
    			while(cursor.moveToNext()) {
    				RequestGetPatrolData row = new RequestGetPatrolData();
    				row.dbindex = getLongFromCursor(cursor, "_id");
    	            row.no = getIntFromCursor(cursor, "no");
    	            row.patrolName = getStringFromCursor(cursor, "patrolName");
    	            row.patrolType = getIntFromCursor(cursor, "patrolType");
    	            row.rangeType = getIntFromCursor(cursor, "rangeType");
    	            row.patrolTimeLimit =getIntFromCursor(cursor, "patrolTimeLimit");
    	            row.patrolSequnce = getIntFromCursor(cursor, "patrolSequnce");
    	            // rangeRadius is kept as text in this snapshot, unlike TaskBrief, which reads
    	            // it as an int.
    	            row.rangeRadius = getStringFromCursor(cursor, "rangeRadius");
    	            row.updateTime = getLongFromCursor(cursor, "updateTime");
    	            row.siteCnt = getIntFromCursor(cursor, "siteCnt");
    	            row.userId = getStringFromCursor(cursor, "userId");
    	            row.allChecked = getIntFromCursor(cursor, "allChecked");
    	            
    	            localtask.add(row);
    			}
    		}
    	} catch (Exception e) {
    		Log.d(TAG, "fromDatabase exception: " + e);
    	} finally {
    		if(cursor != null)
    			cursor.close();
    	}
    	
    	ArrayList<RequestGetPatrolSiteList> localsubtask = new ArrayList<RequestGetPatrolSiteList>();
    	
    	cursor = null;
    	try {
    		String selection = "userId = ?";
    		cursor = mContext.getContentResolver().query(mUriSubTask
    				, null, selection, new String[]{mAccUserId}, null);
    		if(cursor != null && cursor.getCount() > 0) {
    			while(cursor.moveToNext()) {
    				RequestGetPatrolSiteList subrow = new RequestGetPatrolSiteList();
    				subrow.dbindex = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    	            subrow.patrolNo = getIntFromCursor(cursor, "no");
    	            subrow.siteId = getStringFromCursor(cursor, "siteId");
    	            subrow.siteName = getStringFromCursor(cursor, "siteName");
    	            subrow.siteStart = getStringFromCursor(cursor, "siteStart");
    	            subrow.siteEnd = getStringFromCursor(cursor, "siteEnd");
    	            subrow.siteOrder = getIntFromCursor(cursor, "siteOrder");
    	            subrow.siteLongitude = getStringFromCursor(cursor, "siteLongitude");
    	            subrow.siteLatitude = getStringFromCursor(cursor, "siteLatitude");
    	            subrow.sitePosition = getStringFromCursor(cursor, "sitePosition");
    	            subrow.updateTime = getLongFromCursor(cursor, "updateTime");
    	            subrow.userId = getStringFromCursor(cursor, "userId");
    	            subrow.checkFlag = getIntFromCursor(cursor, "checkFlag");	            
    	            subrow.checkTime = getLongFromCursor(cursor, "checkTime");
    	            
    	            localsubtask.add(subrow);
    			}
    		}
    	} catch (Exception e) {
    		Log.d(TAG, "fromDatabase exception: " + e);
    	} finally {
    		if(cursor != null)
    			cursor.close();
    	}
    	
    	return new TaskCache(localtask, localsubtask);
    }
    
    /**
     * Resets site check state that falls outside the current window. Sites with a checkTime
     * outside today, this week or this month (per their task's rangeType) get checkFlag 0 and
     * checkTime 0, and their task's allChecked becomes 0, both in the database and in the
     * snapshot.
     */
    private void verifyDatabase(TaskCache local) {
		ArrayList<RequestGetPatrolData> localtask = local.task();
		ArrayList<RequestGetPatrolSiteList> localsubtask = local.subtask();
		
		Calendar calchk = Calendar.getInstance();
		Calendar calnow = Calendar.getInstance();
		int nowdayoyear = calnow.get(Calendar.DAY_OF_YEAR);
		int nowweekoyear = calnow.get(Calendar.WEEK_OF_YEAR);
		int nowmonth = calnow.get(Calendar.MONTH);
		
		for (RequestGetPatrolData rowtask : localtask) {
			int no = rowtask.no;
			int rangetype = rowtask.rangeType;
			boolean clear = false;
			for (RequestGetPatrolSiteList rowsub : localsubtask) {
				if(rowsub.patrolNo == no && rowsub.checkTime > 0) {
					calchk.setTimeInMillis(rowsub.checkTime);
					boolean ok = true;
					// Only the day-of-year, week-of-year or month field is compared, not the year.
					if(rangetype == PATROL_RANGE_DAY && nowdayoyear != calchk.get(Calendar.DAY_OF_YEAR))
						ok = false;
					else if(rangetype == PATROL_RANGE_WEEK && nowweekoyear != calchk.get(Calendar.WEEK_OF_YEAR))
						ok = false;
					else if(rangetype == PATROL_RANGE_MONTH && nowmonth != calchk.get(Calendar.MONTH))
						ok = false;
					if(!ok) {
						clear = true;
						ContentValues cv = new ContentValues();
						cv.put("checkFlag", PATROL_TASK_UNCHECKED);	
						cv.put("checkTime", 0);							
						Uri updateuri = Uri.parse(URI_SUBTASK + "/" + rowsub.dbindex);
						mContext.getContentResolver().update(updateuri, cv, null, null);
						
						rowsub.checkCount = 0;
						rowsub.checkFlag = PATROL_TASK_UNCHECKED;
						rowsub.checkTime = 0;
					}
				}
			}
			
			// allChecked is cleared once per task, after at least one of its sites was reset.
			if(clear) {
				ContentValues cv = new ContentValues();
				cv.put("allChecked", 0);				
				Uri updateuri = Uri.parse(URI_TASK + "/" + rowtask.dbindex);
				mContext.getContentResolver().update(updateuri, cv, null, null);
				
				rowtask.allChecked = 0;
			}
		}		
    }
    
    /**
     * merge the remote tasks into the local database,
     * local is read from database, then modified according to remote;
     * returns false if the remote data is missing
     */
    private boolean toDataBase(TaskCache local, RequestGetPatrolTaskResult remote) {
    	if(null == remote || null == remote.obj || null == remote.obj.data) {
    		Log.d(TAG, "null remote obj or data");
    		return false;
    	}
    	
    	ArrayList<RequestGetPatrolData> ltasks = local.task();
    	ArrayList<RequestGetPatrolSiteList> lsubtasks = local.subtask();
    	
    	ArrayList<RequestGetPatrolData> rtasks = remote.obj.data;
    	 	
    	Log.d(TAG, "local task cnt: " + ltasks.size() + ", subtask cnt: " + lsubtasks.size());
    	Log.d(TAG, "remote task cnt: " + rtasks.size());
	
    	// Tasks are merged before sites; both read the snapshot taken before any change, not the
    	// rows this merge inserts or deletes.
    	mergeTaskData(ltasks, rtasks);
    	
    	mergeSubtaskData(lsubtasks, rtasks);
    	
    	return true;
    }
    
    /**
     * These helpers throw IllegalArgumentException when the column is absent, and callers rely on
     * their try blocks to catch it.
     */
    private long getLongFromCursor(final Cursor cursor, final String col) {
    	return cursor.getLong(cursor.getColumnIndexOrThrow(col));
    }
    
    private String getStringFromCursor(final Cursor cursor, final String col) {
    	return cursor.getString(cursor.getColumnIndexOrThrow(col));
    }
    
    private int getIntFromCursor(final Cursor cursor, final String col) {
    	return cursor.getInt(cursor.getColumnIndexOrThrow(col));
    }
    
    /**
     * Task merge keyed by task number. Local tasks absent from the server list are deleted.
     * Missing ones are inserted. Matching ones are updated according to whether updateTime
     * changed.
     */
    private void mergeTaskData(ArrayList<RequestGetPatrolData> ltasks, ArrayList<RequestGetPatrolData> rtasks) {
    	Log.d(TAG, "mergeTaskData " + ltasks.size() + "," + rtasks.size());
    	for (RequestGetPatrolData ltask : ltasks) {
			int lpatrolNo = ltask.no;
			long ldbindex = ltask.dbindex;
			
			// Negative row indexes are skipped and never deleted.
			if(ldbindex < 0)
				continue;
			
			boolean found = false;
			for (RequestGetPatrolData rtask : rtasks) {
				int rpatrolNo = rtask.no;
				if (lpatrolNo == rpatrolNo) {
					found = true;
					break;
				}
			}
			// Deletion uses the row URI; the snapshot list is not changed, so its rows are still
			// used for matching below.
			if (!found) {
				Log.d(TAG, "mergeTaskData rm: " + ltask.no);
				Uri updateuri = Uri.parse(URI_TASK + "/" + ldbindex);
				mContext.getContentResolver().delete(updateuri, null, null);
			}
		}

		for (int n = 0; n < rtasks.size(); n++) {
			RequestGetPatrolData rtask = rtasks.get(n);

			int rpatrolNo = rtask.no;
			int i = 0;
			for (; i < ltasks.size(); i++) {
				if (rpatrolNo == ltasks.get(i).no) {
					break;
				}
			}
			
			// No local row with this number gives an insert of all server fields, disableFlg
			// included.
			if (ltasks.size() == 0 || i == ltasks.size()) {
				Log.d(TAG, "mergeTaskData add: " + rtask.no);
				ContentValues cv = new ContentValues();
				cv.put("no", rtask.no);
				cv.put("patrolName", rtask.patrolName);
				cv.put("patrolType", rtask.patrolType);
				cv.put("rangeType", rtask.rangeType);
				cv.put("patrolTimeLimit", rtask.patrolTimeLimit);
				cv.put("patrolSequnce", rtask.patrolSequnce);
				cv.put("rangeRadius", rtask.rangeRadius);
				cv.put("disableFlg", rtask.disableFlg);
				cv.put("updateTime", rtask.updateTime);
				cv.put("siteCnt", rtask.siteCnt);
				cv.put("userId", rtask.userId);
				cv.put("allChecked", rtask.allChecked);
				mContext.getContentResolver().insert(mUriTask, cv);
			} else {
				long rupdateTime = rtask.updateTime; 
				RequestGetPatrolData ltask = ltasks.get(i);
				long lupdateTime = ltask.updateTime;
				
				// With the same updateTime, only two things sync: a server-side allChecked of 1
				// and a changed siteCnt.
				if(rupdateTime == lupdateTime) {
					Log.d(TAG, "mergeTaskData mod eql: " + rtask.no);
					
					// A server value of 0 never clears a local allChecked here; only a changed
					// updateTime or a reset can do that.
					if(rtask.allChecked == PATROL_TASK_CHECKED) {
						Log.d(TAG, "mergeTaskData mod eql b");
						ContentValues cv = new ContentValues();
						cv.put("allChecked", rtask.allChecked);			
						Uri updateuri = Uri.parse(URI_TASK + "/" + ltask.dbindex);
						mContext.getContentResolver().update(updateuri, cv, null, null);
					}
					
					if(rtask.siteCnt != ltask.siteCnt) {
						Log.d(TAG, "mergeTaskData mod eql lsiteCnt:" + ltask.siteCnt + " rtaskCnt:" + rtask.siteCnt); 
						ContentValues cv = new ContentValues();
						cv.put("siteCnt", rtask.siteCnt);						
						Uri updateuri = Uri.parse(URI_TASK + "/" + ltask.dbindex);
						mContext.getContentResolver().update(updateuri, cv, null, null);
					}
				}
				else {
					// A changed updateTime overwrites every stored field except no and userId with
					// the server's values.
					Log.d(TAG, "mergeTaskData mod diff: " + rtask.no);
					ContentValues cv = new ContentValues();
					cv.put("patrolName", rtask.patrolName);
					cv.put("patrolType", rtask.patrolType);
					cv.put("rangeType", rtask.rangeType);
					cv.put("patrolTimeLimit", rtask.patrolTimeLimit);
					cv.put("patrolSequnce", rtask.patrolSequnce);
					cv.put("rangeRadius", rtask.rangeRadius);
					cv.put("disableFlg", rtask.disableFlg);
					cv.put("updateTime", rtask.updateTime);
					cv.put("siteCnt", rtask.siteCnt);
					cv.put("allChecked", rtask.allChecked);
					Uri updateuri = Uri.parse(URI_TASK + "/" + ltask.dbindex);
					mContext.getContentResolver().update(updateuri, cv, null, null);
				}			
			}
		}
    }
    
    /**
     * Site merge keyed by (task number, siteId). Local sites absent from every server site list
     * are deleted. New ones are inserted, and matching ones are updated by comparing the parent
     * task's updateTime.
     */
    private void mergeSubtaskData(ArrayList<RequestGetPatrolSiteList> lsubtasks, ArrayList<RequestGetPatrolData> rtasks) {
    	Log.d(TAG, "mergeSubtaskData lsubtasks.size: " + lsubtasks.size());
    	for (RequestGetPatrolSiteList lsubtask : lsubtasks) {
			int lpatrolNo = lsubtask.patrolNo;
			String lsiteId = lsubtask.siteId;
			long ldbindex = lsubtask.dbindex;
			
			boolean found = false;
			for (RequestGetPatrolData rtask : rtasks) {
				ArrayList<RequestGetPatrolSiteList> rsubtasks = rtask.siteList;
				if(null == rsubtasks)
					continue;
	    		for (RequestGetPatrolSiteList rsubtask : rsubtasks) {
	    			int rpatrolNo = rsubtask.patrolNo;
					String rsiteId = rsubtask.siteId;		
					// Server sites with an empty siteId never match, so they neither keep a local
					// site alive nor get inserted.
					if(TextUtils.isEmpty(rsiteId))
						continue;
					if (lpatrolNo == rpatrolNo && lsiteId.equals(rsiteId)) {
						found = true;
						break;
					}
	    		}
			}
			
			// For example, local site (7, "S2") is deleted when task 7's server list holds only
			// "S1" and "S3".
			if (!found) {
				Log.d(TAG, "mergeSubtaskData rm: " + lsubtask.patrolNo);
				Uri updateuri = Uri.parse(URI_SUBTASK + "/" + ldbindex);
				mContext.getContentResolver().delete(updateuri, null, null);
			}
		}
    	
    	for (RequestGetPatrolData rtask : rtasks) {
    		long rupdateTime = rtask.updateTime;
    		ArrayList<RequestGetPatrolSiteList> rsubtasks = rtask.siteList;
    		if(null == rsubtasks)
    			continue;
    		
    		Log.d(TAG, "mergeSubtaskData rsubtasks[n].size: " + rsubtasks.size());
	    	for (RequestGetPatrolSiteList rsubtask : rsubtasks) {
    			int rpatrolNo = rsubtask.patrolNo;
				String rsiteId = rsubtask.siteId;				
				
				if(TextUtils.isEmpty(rsiteId))
					continue;
				
				int i = 0;
				for (; i < lsubtasks.size(); i++) {
					if (rpatrolNo == lsubtasks.get(i).patrolNo
							&& rsiteId.equals(lsubtasks.get(i).siteId)) {
						break;
					}
				}
				
				// New sites take updateTime and userId from their parent task, and their check
				// state from the server.
				if (lsubtasks.size() == 0 || i == lsubtasks.size()) {
					Log.d(TAG, "mergeSubtaskData add: " + rsubtask.patrolNo);
					ContentValues cv = new ContentValues();
					cv.put("no", rsubtask.patrolNo);
					cv.put("siteId", rsubtask.siteId);
					cv.put("siteName", rsubtask.siteName);
					cv.put("siteStart", rsubtask.siteStart);
					cv.put("siteEnd", rsubtask.siteEnd);
					cv.put("siteOrder", rsubtask.siteOrder);
					cv.put("siteLongitude", rsubtask.siteLongitude);
					cv.put("siteLatitude", rsubtask.siteLatitude);
					cv.put("sitePosition", rsubtask.sitePosition);
					cv.put("distanceRange", rsubtask.distanceRange);
					cv.put("updateTime", rupdateTime);
					cv.put("userId", rtask.userId);
					cv.put("checkFlag", rsubtask.checkFlag);
					cv.put("checkTime", rsubtask.checkTime);					
					mContext.getContentResolver().insert(mUriSubTask, cv);
				} else {
					RequestGetPatrolSiteList lsubtask = lsubtasks.get(i);
					long lupdateTime = lsubtask.updateTime;
					
					// Sites store their parent task's updateTime, so equality means the task
					// definition is unchanged since the last merge.
					if(rupdateTime == lupdateTime) {
						Log.d(TAG, "mergeSubtaskData mod eql: " + rsubtask.patrolNo);
						
						// Only a server value of 1 is copied, so a local -1 from an unsent punch
						// survives a merge with unchanged updateTime.
						if(rsubtask.checkFlag == PATROL_TASK_CHECKED) {
							Log.d(TAG, "mergeSubtaskData mod eql b");
							ContentValues cv = new ContentValues();
							cv.put("checkFlag", rsubtask.checkFlag);		
							cv.put("checkTime", rsubtask.checkTime);							
							Uri updateuri = Uri.parse(URI_SUBTASK + "/" + lsubtask.dbindex);
							mContext.getContentResolver().update(updateuri, cv, null, null);
						}
					}
					else {
						// A changed updateTime overwrites the site's definition and its check
						// state with the server's, replacing any local -1 or checkTime.
						Log.d(TAG, "mergeSubtaskData mod diff: " + rsubtask.patrolNo);
						ContentValues cv = new ContentValues();
						cv.put("siteName", rsubtask.siteName);
						cv.put("siteStart", rsubtask.siteStart);
						cv.put("siteEnd", rsubtask.siteEnd);
						cv.put("siteOrder", rsubtask.siteOrder);
						cv.put("siteLongitude", rsubtask.siteLongitude);
						cv.put("siteLatitude", rsubtask.siteLatitude);
						cv.put("sitePosition", rsubtask.sitePosition);
						cv.put("distanceRange", rsubtask.distanceRange);
						cv.put("updateTime", rupdateTime);	
						cv.put("checkFlag", rsubtask.checkFlag);		
						cv.put("checkTime", rsubtask.checkTime);							
						Uri updateuri = Uri.parse(URI_SUBTASK + "/" + lsubtask.dbindex);
						mContext.getContentResolver().update(updateuri, cv, null, null);
					}						
				}	
			}					
    	}
    }
}

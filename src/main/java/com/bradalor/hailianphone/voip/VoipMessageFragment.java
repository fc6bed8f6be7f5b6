/*
 * Keeps a local database table of notifications and tasks in step with the server and shows it as
 * a list filtered by page type and status tab. The page type comes from the host activity in
 * onAttach and is then overridden by the fragment arguments in onCreateView. onCreateView builds
 * the bottom compose button and status tabs, starts an AsyncTask that posts to the server's
 * getListRecv endpoint and merges the reply into NotiTaskDB, and starts a cursor loader whose id
 * is the page type. Tab changes and returns from detail screens restart that loader. Its cursor
 * feeds the CursorAdapter that draws each row.
 */
package com.bradalor.hailianphone.voip;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bradalor.hailianphone.PhoneService;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.business.TaskMonitorActivity;
import com.bradalor.hailianphone.business.incident.ComposeNotiActivity;
import com.bradalor.hailianphone.business.incident.IncidentReportActivity;
import com.bradalor.hailianphone.business.incident.MailActivity;
import com.bradalor.hailianphone.business.incident.MsgTaskDetailActivity;
import com.bradalor.hailianphone.business.message.MsgDetailActivity;
import com.bradalor.hailianphone.business.message.MsgItemEntry;
import com.bradalor.hailianphone.business.message.NotificationTaskActivity;
import com.bradalor.hailianphone.business.message.SwipeListLayout;
import com.bradalor.hailianphone.sqlitedb.NotiTaskDB;
import com.bradalor.hailianphone.ui.BottomButtonLayout;
import com.bradalor.hailianphone.ui.PullUpLoadMoreListView;
import com.bradalor.hailianphone.util.DateUtils;
import com.bradalor.hailianphone.util.HttpUtils;
import com.bradalor.hailianphone.util.LogUtils;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.VisionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoipMessageFragment extends Fragment implements
TabHost.OnTabChangeListener{

	private final String TAG = "appdemo";
	/**
	 * Set in onCreateView and cleared in onDestroy, so instance() returns null outside that span.
	 */
	private static VoipMessageFragment instance = null;
	/**
	 * Bundle key that queryTaskByStatus uses to hand the chosen tab's status to
	 * MyLoader.onCreateLoader.
	 */
	private final String extra_task_status= "extra_status";//请求消息时类型
	private boolean msgScrollFlag = false;
	private boolean isNewMsgSuspend = false;
	private boolean isSuspend = false;
	private ArrayList<MsgItemEntry> msgEntries;
	private ArrayList<MsgItemEntry> receiveEntries;

	private int msgPosition = 0;
	/*活动对象*/
	private Set<SwipeListLayout> sets = new HashSet<>();
	private int receivePosition = 0;
	private InitReceiveDataTask task;
	private String historyStr = null;
	private String receiveResponseStr = null;


	public final static String EXTRA_TYPE = "extra_type";
	/**任务消息状态**/
	public final static int MSG_READ_STATU_NO = 0;		// 未读
	public final static int MSG_READ_STATU_YES = 1;		// 已读
	/*Tabhost 对应的所有*/
	public final static int TASK_STATUS_ALL = -1;
	private MyLoader mLoader;
	private boolean isMonitor = false;

	private String statusTabStr;
	/**
	 * Also serves as the loader id and as the tasktype value in the query; onAttach sets it to 4
	 * for the task monitor host.
	 */
	private int type_page = 1;     // 页面类型, 0：异常上报，1：通知， 2：任务

	/**
	 * Column order must match the INDEX_ constants below; CursorAdapter also needs the _id column.
	 */
	private final static String[] PROJECTION = new String[] {
		"_id", // 0
		"read_state",// 1
		"title",// 2
		"createTime",// 3
		"taskstatus",// 4
		"messageNo",// 5
		"detail"// 6
	};

	private static final int INDEX_READ_STATE = 1;
	private static final int INDEX_TITLE = 2;
	private static final int INDEX_CREATE_TIME = 3;
	private static final int INDEX_TASK_STATUS = 4;
	private static final int INDEX_MESSAGE_NO = 5;
	private static final int INDEX_MESSAGE_CONTENT = 6;



	private PullUpLoadMoreListView mReceiveListView;
	private ReceiveListAdapter receiveListAdapter;
	/**
	 * True when the app_type resource is "2"; then the compose button shows on the notification
	 * and task pages as well as the incident page.
	 */
	private boolean isSWGL = false;
	private Activity mContext;
	private String getMsgCreateTime;
	private String getReceiveCreateTime;
	private BottomButtonLayout bottomLayout;
	private View emptyView;

	/**
	 * Returns null before onCreateView or after onDestroy.
	 */
	public static VoipMessageFragment instance() {
		return instance;
	}

	//每个Fragment从依附到Activity的时候回调。
	//接收参数
	//不能在该方法中操作Activity控件，因为此时，Activity正在创建。
	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		// The host decides the page type here, but onCreateView runs later and lets the arguments
		// override it; isMonitor makes initView skip the bottom area and the tabs.
		Activity activity = this.getActivity();
		if(activity instanceof NotificationTaskActivity){
			NotificationTaskActivity notiTaskActivity = (NotificationTaskActivity) activity;
			type_page = notiTaskActivity.getPageType();
		}else if(activity instanceof TaskMonitorActivity){
			isMonitor = true;
			type_page = 4; //因为要访问数据库，所以给一个page type，方便访问
		}

	}

	// 创建视图时回调
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = this.getActivity();
		instance = this;
		View view = inflater.inflate(R.layout.fragment_message, container,
				false);



		getMsgCreateTime = "";
		// 获取当前页面类型
		Bundle arg = getArguments();
		// Arguments win over the host-derived type because this runs after onAttach.
		if (arg != null && arg.containsKey(EXTRA_TYPE)) {
			type_page = arg.getInt(EXTRA_TYPE);
			LogUtils.d("get page type from bundle %d", type_page);
		}

		//根据服务器库，配置是否有发布功能
		String appType = getString(R.string.app_type);
		isSWGL = "2".equals(appType);
		// Order matters: initView finds mReceiveListView, which initReceiveData needs, and
		// initReceiveData creates receiveListAdapter before initLoader, whose onLoadFinished swaps
		// cursors into it.
		initView(view);
		initReceiveData();
		// The loader id is the page type, and onCreateLoader turns it into the tasktype filter.
		getLoaderManager().initLoader(type_page, null,
				mLoader = new MyLoader());
		return view;
	}

	@Override
	public void onDestroyView() {
		// Uses the same id as initLoader, so it tears down this page's loader.
		getLoaderManager().destroyLoader(type_page);
		super.onDestroyView();
	}

	private void initView(View view) {
		Log.d("appdemo", "initView ++");
		mReceiveListView = (PullUpLoadMoreListView) view.findViewById(R.id.receive_list_view);
		emptyView = view.findViewById(android.R.id.empty);
		mReceiveListView.setEmptyView(emptyView);
		TextView tv_empty = (TextView) emptyView.findViewById(R.id.tv_empty);

		// The monitor page returns here, so it gets no bottom button and updateTabs never runs.
		if(isMonitor){
			//task monitor, single page, select by type
			tv_empty.setText(R.string.task_list_empty);
			return;
		}else{

			//bottom area
			bottomLayout = (BottomButtonLayout) view
					.findViewById(R.id.bottom_layout);
			// Type 4 hides the button; without isSWGL only the incident page (0) shows it;
			// otherwise the page type picks the label: 1 compose notification, 2 compose mail, 0
			// report.
			if(type_page == 4){
				//隐藏
				bottomLayout.setVisibility(View.GONE);
			}else if(!isSWGL&&type_page!=0){
				bottomLayout.setVisibility(View.GONE);
			}else{
				int strId = -1;
				switch (type_page) {
				case 1:// 通知 发送通知
					strId = R.string.title_activity_compose_noti;
					break;
				case 2:// 任务 发送任务
					strId = R.string.title_activity_compose_mail;
					break;
				case 0://异常上报
					strId = R.string.title_activity_report;
					break;
				}

					bottomLayout.setVisibility(View.VISIBLE);
					bottomLayout.setButtonText(strId);
					bottomLayout.setOnClickButtonListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent composeIntent = null;
							switch (type_page) {
							case 1:// 通知 发送通知
								composeIntent = new Intent(mContext,
										ComposeNotiActivity.class);
								break;
							case 2:// 任务 发送任务
								composeIntent = new Intent(mContext,
										MailActivity.class);
								break;
							case 0://异常上报
								composeIntent = new Intent(mContext,
										IncidentReportActivity.class);
								break;
							}

							// Request code 2 marks a new item; onActivityResult refreshes from the
							// server only when the result code is 13.
							startActivityForResult(composeIntent, 2);
						}
					});
			}
		}
		//status tabs
		updateTabs(view);
	}

	private void updateTabs(View view){
		TabHost tabHost = (TabHost) view.findViewById(R.id.tabhost);
		// The notification page has no status tabs, so statusTabStr stays null and its loader is
		// never filtered by status.
		if(type_page == 1){//通知
			tabHost.setVisibility(View.GONE);

		}else{
			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();
			TabWidget tabwidget = tabHost.getTabWidget();
			// Removes existing tab views so that a second call does not stack duplicate tabs.
			if (tabwidget.getTabCount() > 0) {
				tabwidget.removeAllViews();
			}

			// Each tab tag is a status number as text, because onTabChanged passes the tag to
			// Integer.parseInt. The incident page gets 6 tabs (all, 2, 0, 1, 9, 8) and the other
			// pages get 5.
			tabHost.addTab(tabHost
					.newTabSpec(String.valueOf(TASK_STATUS_ALL))
					.setIndicator(getString(R.string.tx_all_type))
					.setContent(R.id.tab));
			if(type_page == 0) {//异常上报
				tabHost.addTab(tabHost
						.newTabSpec(String.valueOf(2))
						.setIndicator(
								MsgTaskDetailActivity
								.getTaskStatus(2))
								.setContent(R.id.tab));
			}
			int[] arr =  {0,
					   1,
					   9,
					   8
			};
			for(int status: arr){
				tabHost.addTab(tabHost
				.newTabSpec(String.valueOf(status))
				.setIndicator(MsgTaskDetailActivity.getTaskStatus(status))
				.setContent(R.id.tab));
			}

			//添加背景，分隔线
			VisionUtils.setSegmentTabStyle(getContext(),tabHost);
			setTabPadding(getContext(),tabHost);
			tabwidget.setCurrentTab(0);//设置tab切换到第0个
			// Registered after all tabs are added, so building the tabs starts no query; the first
			// load comes from initLoader with null args.
			tabHost.setOnTabChangedListener(this);
		}
	}

   //选项卡添加填充
	public void setTabPadding(Context context,TabHost tabHost){
		final TabWidget tw = tabHost.getTabWidget();
		tw.setDividerDrawable(null);//去除分隔线
		int tabCount = tw.getTabCount();
		int width;
		// Density is cut to an int, so 2.75 becomes 2 and a six-tab width is 150 px rather than
		// 206. The width is 75 units for 6 tabs, 95 for 5 and 105 otherwise.
		final int scale = (int) context.getResources().getDisplayMetrics().density;

		//水平排列选项卡，根据个数进行调整
		if(tabCount==6){
			width = 75 * scale;
		}else if(tabCount==5){
			width = 95 * scale;
		}else if(tabCount==4){
			width = 105 * scale;
		}else if(tabCount==3){
			width = 105 * scale;
		}else if(tabCount==2){
			width = 105 * scale;
		}else{
			width = 105 * scale;
		}

		for(int i=0;i<tabCount;i++){
			View v = tw.getChildTabViewAt(i);
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			// Every tab gets the segment tab height from resources and 9dp of top padding.
			lp.height = (int)context.getResources().getDimension(R.dimen.segment_tab_height);
			lp.width = width;
			v.setPadding(0,VisionUtils.dp2px(context,9),0,0);
			v.setLayoutParams(lp);
		}
	}



	/**
	 * Resets the list state and installs an adapter with no cursor, which the loader fills later.
	 * It then adds scroll and click handlers and starts the server sync.
	 */
	public void initReceiveData() {
		getReceiveCreateTime = "";
		receiveEntries = new ArrayList<MsgItemEntry>();
		receiveListAdapter = new ReceiveListAdapter(mContext, null);
		mReceiveListView.setAdapter(receiveListAdapter);

		mReceiveListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					// Saves the first visible row once scrolling stops; reaching the last row only
					// logs and loads no more.
					receivePosition = mReceiveListView.getFirstVisiblePosition();

					if (mReceiveListView.getLastVisiblePosition() == (mReceiveListView
							.getCount() - 1)) {
						if (!mReceiveListView.isLoading) {
							// 滑动到最后一个item
							Log.i(TAG, "VoipMessageFragment onScrollStateChanged ");

						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		mReceiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtils.d("mReceiveListView onItemClick %d", position);
				// The list position goes straight to the adapter, which moves its cursor there.
				receiveListAdapter.onItemClick(position);
			}
		});

		initReceiveTaskData();
	}

	/**
	 * @param requestCode 1:查看详情，2:新建
	 * 刷新列表
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is the return from a detail screen; it requeries the local table with the current
		// tab's status so read states redraw. Other codes go to the server only when the result is
		// 13.
		if (requestCode == 1 ) {
			Log.i(TAG, "VoipMessageFragment activityReceiveResultCode");
			queryTaskByStatus(statusTabStr);
		} else if(13 == resultCode) {

			//刷新列表
			initReceiveTaskData();
		}
	}

	private void initReceiveTaskData(){

		// 刷新“通知/任务”列表
		if (type_page==4) {
			return;
		}
		if (Utils.isNetworkAvailable(mContext)) {

			// cancel(false) does not interrupt a running doInBackground, so an earlier task can
			// still finish its database writes.
			if(task!=null){
				task.cancel(false);
			}
			// A new task each time, because an AsyncTask instance can execute only once.
			task = new InitReceiveDataTask();
			task.execute(type_page);
		}

	}

	@Override
	public void onTabChanged(String tabId) {
		queryTaskByStatus(tabId);
	}

	public void queryTaskByStatus(String status) {
		// A null status restarts the loader without args. Any other status must be numeric, or
		// parseInt throws NumberFormatException.
		if(status==null){
			getLoaderManager().restartLoader(type_page, null, mLoader);
		}else{
			LogUtils.d("queryTaskByStatus %s", status);
				Bundle bundle = new Bundle(1);
				bundle.putInt(extra_task_status, Integer.parseInt(status));
				getLoaderManager().restartLoader(type_page, bundle, mLoader);
		}
		// Saved so that onActivityResult can requery the same tab.
		statusTabStr = status;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
		receiveResponseStr = null;
	}




	// 初始化数据
	public  class InitReceiveDataTask extends
	AsyncTask<Integer, Void, String> {

		/**
		 * Filled in onPreExecute on the main thread and extended in doInBackground, so it belongs
		 * to one run.
		 */
		private List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
		private final Context context;
		// 服务器返回的错误信息，在主线程中提示
		private String errorMsg;
		{
			WeakReference<Context> weakReference = new WeakReference<Context>(
					mContext);
			context = weakReference.get();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(TAG, "[InitReceiveDataTask] SPUtils.getUserId(weakReference) is " + SPUtils.getUserId(context).trim());
			paramsList.add(new BasicNameValuePair("userId", SPUtils
					.getUserId(context).trim()));
			paramsList.add(new BasicNameValuePair("groupId", SPUtils
					.getCompanyId(context)));// groupId
			paramsList.add(new BasicNameValuePair("token", SPUtils
					.getToken(context)));// token
			paramsList.add(new BasicNameValuePair("version", "3"));// version
		}

		@Override
		protected String doInBackground(Integer... params) {
			Log.d(TAG, "[InitReceiveDataTask] doInBackground +++");
			String msgListStr = null;
			int task_type = params[0];
			// The incident page (0) asks for sent records via sendFlag=send.
			if(task_type == 0){
				paramsList.add(new BasicNameValuePair("sendFlag", "send"));
			}
			// Scheme, host and port come from saved settings.
			String serverURL = (SPSettingUtils.getUseHttps(context) ? "https://" : "http://") + SPUtils.getServerIp(context) + ":"
					+ SPUtils.getServerPort(context) + "/msg/leader/getListRecv";
			msgListStr = HttpUtils.doPost(serverURL, paramsList);
			Log.d(TAG, "[InitReceiveDataTask] responseStr = " + msgListStr);
			try {
				ArrayList<MsgItemEntry> messages = new ArrayList<MsgItemEntry>();
				// If doPost returns anything other than JSON, including "-1", the JSONException
				// branch below turns the result into "-1". A result code of "000" means success.
				JSONObject jsonOjbect = new JSONObject(msgListStr);
				String statusCode = jsonOjbect.getString("result").trim();
				if ("000".equals(statusCode)) {
					JSONArray groupArray = jsonOjbect.getJSONArray("messageRecordList");
					Log.d(TAG, "drawReceiveData() -- groupArray.length() is "
							+ groupArray.length());
					//先检查哪些记录已经在本地，只需要删掉我们没有的
					TreeSet<Integer> idSet = NotiTaskDB.getAllIdsByType(context, task_type);

					boolean isReportTask = (task_type == 0);
					int dbTaskType = isReportTask ? 0 : task_type;
					for(int i=0,len=groupArray.length();i<len;i++) {
						JSONObject object = groupArray.getJSONObject(i);
						// Page 0 keeps every record; other pages keep only records whose tasktype
						// equals the page type, and dbTaskType equals task_type in both cases.
						boolean add = (isReportTask || object.getInt("tasktype")==task_type);
						if(!add)continue;
						ContentValues cv = new ContentValues();
						cv.put("title", object.optString("title"));
						cv.put("createUserId", object.optString("createUserId"));
						cv.put("createUserName", object.optString("createUserName"));
						cv.put("createTime", object.optString("createTime"));
						int confirmCount = object.optInt("confirmCount");
						cv.put("confirmCount",confirmCount );
						int notifyCount = object.optInt("notifyCount");
						cv.put("notifyCount", notifyCount);

						// confirmCount is stored as taskstatus, which the status tabs filter on
						// and bindView uses as the task background level.
						int tasktype = confirmCount;//任务状态更改
						cv.put("taskstatus", tasktype);

						/*根据获取信息更改数据库部分*/
						//当前通知信息
						int msgId = object.optInt("messageNo");
						// Existing rows are updated without read_state, so a local read mark
						// survives the sync.
						if(idSet.contains(msgId)){
							NotiTaskDB.updateMsg(context, msgId, dbTaskType, cv);
							idSet.remove(msgId);
						}else{
							cv.put("messageNo", msgId);
							cv.put("tasktype",dbTaskType);
							// New rows start unread only on a page other than 0 with confirmCount
							// 0. For example, a task with confirmCount 0 gets read_state 0, and
							// its red dot shows.
							boolean increasing = (dbTaskType != 0 && confirmCount == 0);
							cv.put("read_state", increasing ? MSG_READ_STATU_NO : MSG_READ_STATU_YES);
							cv.put("address", object.optString("address"));
							NotiTaskDB.insertMsg(context, cv);
						}
					}

					if(!idSet.isEmpty()){
						Integer[] ids = idSet.toArray(new Integer[idSet.size()]);
						NotiTaskDB.deleteById(context, task_type, ids);
					}

				} else {
					String message = jsonOjbect.getString("msg").trim();
					errorMsg = message;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A "-1" reply from doPost fails without a toast; other parse errors show their
				// message. Both return "-1".
				if (!"-1".equals(msgListStr)) {
					errorMsg = e.getMessage();
				}
				msgListStr = "-1";
			}
			return msgListStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, so the error toast is shown here.
			if (errorMsg != null) {
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			}
			// After any reply other than "-1", the message notification is removed if PhoneService
			// is ready.
			if (!"-1".equals(result)) {
				PhoneActivity.isInstanciated();
				if (PhoneService.isReady()) {
					PhoneService.instance().removeMessageNotification();
				}
			}
		}
	}

	/**
	 * newView stores one holder in each row's tag, so bindView needs no view lookups.
	 */
	static class ViewHolder {
		ImageView spot;
		TextView listTitle;
		TextView listTime;
		TextView listContent;
		ImageView iv_bg;
	}

	class ReceiveListAdapter extends CursorAdapter {
		private String statusformat = "[%s]";
		private LayoutInflater mInflater;
		private boolean isNoti;

		public ReceiveListAdapter(Context context, Cursor c) {
			super(context, c);
			// Fixed when the adapter is built in initReceiveData, after type_page is settled.
			isNoti = (type_page == 1);
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			View convertView = mInflater.inflate(R.layout.listitem_noti_task,
					parent, false);
			holder.spot = (ImageView) convertView
					.findViewById(R.id.unread_spot);
			holder.listTitle = (TextView) convertView
					.findViewById(R.id.msg_list_title);
			holder.listTime = (TextView) convertView
					.findViewById(R.id.msg_list_time);
			holder.listContent = (TextView) convertView
					.findViewById(R.id.msg_content);
			holder.iv_bg = (ImageView)convertView.findViewById(R.id.iv_bg);


			// The row background is a level drawable; bindView picks its level per row.
			int drawRes = isNoti?R.drawable.notitask_bg_noti_drawable:R.drawable.notitask_bg_task_drawable;
			holder.iv_bg.setImageResource(drawRes);
			convertView.setTag(holder);
			return convertView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) view.getTag();//view.getTag()返回holder
			holder.listTitle.setText(cursor.getString(INDEX_TITLE));
			holder.listTime.setText(DateUtils.formatTimeNoCN(mContext,
					cursor.getLong(INDEX_CREATE_TIME)));
			String content = cursor.getString(INDEX_MESSAGE_CONTENT);
			holder.listContent.setText(content);

			int unreadInt = cursor.getInt(INDEX_READ_STATE);
			// read_state 0 (unread) shows the red dot. Notification rows set the background level
			// from read_state, and task rows from taskstatus; a status of 9 gives level 9.
			int visibility = (unreadInt == 0) ? View.VISIBLE : View.INVISIBLE;
			holder.spot.setVisibility(visibility);//更改左上角红点

			if(isNoti){//通知类
				holder.iv_bg.getDrawable().setLevel(unreadInt);//更改背景图标
			}else{
				int statusInt = cursor.getInt(INDEX_TASK_STATUS);
				holder.iv_bg.getDrawable().setLevel(statusInt);
			}
		}

		/**
		 * Reads messageNo from the row, opens the matching detail screen with request code 1, and
		 * cancels the system notification whose id is that messageNo.
		 */
		public void onItemClick(int position) {
			Cursor cursor = getCursor();
			cursor.moveToPosition(position);
			int messageNo = cursor.getInt(INDEX_MESSAGE_NO);
			Intent intent = new Intent();
			intent.putExtra("messageNo", messageNo);
			intent.putExtra("messageType", type_page);
			if (!isNoti) {
				intent.setClass(mContext, MsgTaskDetailActivity.class);
				startActivityForResult(intent, 1);
			} else {
				intent.setClass(mContext, MsgDetailActivity.class);
				startActivityForResult(intent, 1);
			}
			// 清除点击打开时的消息提醒
			NotificationManager notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(messageNo);
		}
	}

	/**
	 * The type stored here is read back in onCreateView and overrides the value from onAttach.
	 */
	public static VoipMessageFragment produce(int type) {
		Bundle bundle = new Bundle(1);
		bundle.putInt(EXTRA_TYPE, type);
		VoipMessageFragment f = new VoipMessageFragment();
		f.setArguments(bundle);
		return f;
	}

	private class MyLoader implements LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The selection is built only from ints (the loader id and a status), joined as text.
			String selection = "tasktype" + "=" + id;
			switch (id) {
				// The monitor page without args adds TaskMonitorActivity's clause. With args it
				// filters by status even when that is -1, unlike the default branch.
				case 4:
					if (args == null) {
						selection += " and " + TaskMonitorActivity.SELECTION_TASK_TYPE;
					} else {
						int selStatus = args.getInt(extra_task_status, -1);
						selection += " and " + "taskstatus" + "=" + selStatus;
					}
					return new CursorLoader(mContext, NotiTaskDB.URI, PROJECTION,
							selection, null, "createTime" + " DESC");
				// The notification page ignores args, so it never filters by status.
				case 1:
					return new CursorLoader(mContext, NotiTaskDB.URI, PROJECTION,
							selection, null, "createTime" + " DESC");
				default:
					// A status of -1 from the "all" tab adds no filter. For example, tab "9" on
					// page 2 gives "tasktype=2 and taskstatus=9".
					if (args != null) {
						int selStatus = args.getInt(extra_task_status, -1);
						if (selStatus != -1) {
							selection += " and " + "taskstatus" + "=" + selStatus;
						}
					}
					return new CursorLoader(mContext, NotiTaskDB.URI, PROJECTION,
							selection, null, "createTime" + " DESC");
			}
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

			// The monitor host gets the same cursor for its pie chart before the list does.
			if (type_page == 4) {
				TaskMonitorActivity activity = (TaskMonitorActivity) getActivity();
				activity.refreshPieView(data);
			}
			receiveListAdapter.swapCursor(data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Drops the cursor so the adapter does not keep one the loader is releasing.
			receiveListAdapter.swapCursor(null);
		}
	}

}

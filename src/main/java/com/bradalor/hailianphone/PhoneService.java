package com.bradalor.hailianphone;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.activities.TestMapActivity;
import com.bradalor.hailianphone.business.LocationService;
import com.bradalor.hailianphone.call.CallIncomingActivity;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.compatibility.Compatibility;
import com.bradalor.hailianphone.face.FaceUtils;
import com.bradalor.hailianphone.face.OnAsyncTaskListener;
import com.bradalor.hailianphone.monitorplayer.webrtcPlayerActivity;
import com.bradalor.hailianphone.patrol.PatrolHandle;
import com.bradalor.hailianphone.receivers.BatteryReceiver;
import com.bradalor.hailianphone.receivers.HeadsetReceiver;
import com.bradalor.hailianphone.receivers.MonitorReceiver;
import com.bradalor.hailianphone.receivers.NetworkManager;
import com.bradalor.hailianphone.util.AsyncTaskUtils;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.RtmpUtils;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.TipHelp;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.uvccam.UvcCameraService;
import com.bradalor.hailianphone.video.BgVideoService;
import com.bradalor.hailianphone.video.CheckTypeUtil;
import com.bradalor.hailianphone.video.SIPMessageUtil;
import com.bradalor.hailianphone.video.TakePicUtil;
import com.bradalor.hailianphone.voip.VoipCallGroupFragment;
import com.bradalor.hmcttheme5.HmctAlertDialog;

import hisense.phone.monitor.camera.CameraHolder;
import hisense.phone.monitor.utils.ContextUtil;
import hisense.phone.monitor.utils.FileUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class PhoneService extends Service {

	private static final String TAG = "PhoneService";
	private static final int MESSAGE_NOTIF_ID = 3;
	private static final int INCALL_NOTIF_ID = 2;
	private static final int NOTIF_ID = 1;
	private static final int CUSTOM_NOTIF_ID = 4;
	private static final int MISSED_NOTIF_ID = 5;
	private static final int SAS_NOTIF_ID = 6;
	public static final String START_LINPHONE_LOGS = " ==== Phone information dump ====";
	public static int notifcationsPriority = 1;
	private static final Class<?>[] mSetFgSign = new Class[] {
			boolean.class };
	private static final Class<?>[] mStartFgSign = new Class[] {
			int.class, Notification.class };
	private static final Class<?>[] mStopFgSign = new Class[] {
			boolean.class };

	private static PhoneService instance;
	public static final int IC_LEVEL_ORANGE = 0;

	
	private Class<? extends Activity> incomingReceivedActivity;
	private String incomingReceivedActivityName;
	private String mNotificationTitle;
	private Notification mNotif;
	private Notification mIncallNotif;
	private Notification mMsgNotif;
	private Notification mSasNotif;
	private Notification mCustomNotif;
	private PendingIntent mNotifContentIntent;
	
	private PendingIntent mCloseContentIntent;
	private IncallIconState mCurrentIncallIconState;
	private int mMsgNotifCount;
	private boolean mTestDelayElapsed;
	private boolean mDisableRegistrationStatus = true;
	private String lastMessageType;
	private long lastMessageTime;
	private PowerManager.WakeLock wakeLock;
	protected void onBackgroundMode() {
		Logger.d("PhoneService", "App has entered background mode");
		Logger.d("PhoneService", "PhoneService onBackgroundMode");

	}

	protected void onForegroundMode() {
		Logger.d("PhoneService", "App has left background mode");
		Logger.d("PhoneService", "PhoneService onForegroundMode");
	}

	private NotificationManager mNM;
	private Context mContext;
	private Method mSetForeground;
	private Method mStartForeground;
	private Method mStopForeground;
	private Object[] mSetForegroundArgs;
	private Object[] mStartForegroundArgs;
	private Object[] mStopForegroundArgs;
	public static PhoneService instance() {
		if (PhoneService.isReady()) {
			return instance;
		}
		throw new RuntimeException("PhoneService not instantiated yet");
	}

	public static boolean isReady() {
		return instance != null && instance.mTestDelayElapsed;
	}
	
	
	private BroadcastReceiver monitorReceiver;
	private IntentFilter mMonitorIntentFilter;
	private WindowManager mWindowManager;
	public Handler mHandler  = new Handler();
	private boolean isTaskRemovedRun = false;
	private long monitorTime = 0;
	
	private BroadcastReceiver headsetReceiver;
	private BroadcastReceiver batteryReceiver;
	private IntentFilter mHeadsetIntentFilter;
	
	private Application.ActivityLifecycleCallbacks activityCallbacks;
	
	
	private void setupActivityMonitor() {
		if (activityCallbacks != null)
			return;
		activityCallbacks = new PhoneService.ActivityMonitor();
		getApplication().registerActivityLifecycleCallbacks(activityCallbacks);
	}

	public int getMessageNotifCount() {
		return mMsgNotifCount;
	}

	public void resetMessageNotifCount() {
		mMsgNotifCount = 0;
	}

	public boolean displayServiceNotification() {
		return true;
	}

	public void showServiceNotification() {
		startForegroundCompat(NOTIF_ID, mNotif);
	}

	public void hideServiceNotification() {
		stopForegroundCompat(NOTIF_ID);
	}

	public PhoneService() {
		mTestDelayElapsed = true;
		mCurrentIncallIconState = IncallIconState.IDLE;
		mMsgNotifCount = 0;
		 
		mStartForegroundArgs = new Object[2];
		mSetForegroundArgs = new Object[1];
		mStopForegroundArgs = new Object[1];
		incomingReceivedActivity = PhoneActivity.class;
	}

	private String owenUserId;

	@Override
	public void onCreate() {
		super.onCreate();

		Logger.d(TAG, "PhoneService onCreate");
		mContext = this;
		owenUserId = SPUtils.getFsUserID(mContext);
		
		mMonitorIntentFilter = new IntentFilter();
		mMonitorIntentFilter.addAction("monitor.video.take.cycle.photo");
		mMonitorIntentFilter.addAction("hisense.phone.client.start.monitor.resp");
		mMonitorIntentFilter.addAction("hisense.phone.client.end.monitor.resp");
		
		monitorReceiver = new MonitorReceiver();
		// Its actions come from other apps too; from Android 13 a dynamic receiver says so.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(monitorReceiver, mMonitorIntentFilter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(monitorReceiver, mMonitorIntentFilter);
		}
		
		mHeadsetIntentFilter = new IntentFilter();
		mHeadsetIntentFilter.addAction("android.intent.action.HEADSET_PLUG");
		
		headsetReceiver = new HeadsetReceiver();
		registerReceiver(headsetReceiver, mHeadsetIntentFilter);

		// Battery removal and USB plugging reach BatteryReceiver only through a registered receiver.
		batteryReceiver = new BatteryReceiver();
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		mNetworkReceiver = new NetworkManager();
		mNetworkIntentFilter=new IntentFilter();
		mNetworkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(mNetworkReceiver, mNetworkIntentFilter);
	}
	 public void startNotification(boolean isPhoneAutoStart, boolean isShow)
	 {
		 this.mDisableRegistrationStatus = false;
		 Intent notifIntent = null;
		 Intent closeIntent = null;
		 if(isPhoneAutoStart)
		 {
			 Class startAtivity  = null;
			 try {
				startAtivity = Class.forName("com.bradalor.hailianphone.activities.LauncherActivity");
				notifIntent = new Intent(this, startAtivity);
				closeIntent = new Intent(this, startAtivity);
			} catch (ClassNotFoundException e) {
				Logger.e(TAG, "startNotification e = " + e);
			}
		 }
		 else
		 {
			 notifIntent = new Intent(this, incomingReceivedActivity);
			 closeIntent = new Intent(this, incomingReceivedActivity);
		 }
		notifIntent.putExtra("Notification", true);
		mNotifContentIntent = PendingIntent.getActivity(this, 0, notifIntent, 134217728 | PendingIntent.FLAG_IMMUTABLE);
		
		
		if (isShow) 
		{
			RemoteViews remoteViews = new RemoteViews(getPackageName(),
					R.layout.notification_layout);
			remoteViews.setTextViewText(R.id.noti_title, mNotificationTitle);
			remoteViews.setTextViewText(R.id.noti_message,
					"程序运行中会耗电，点击右侧叉号可退出");
			remoteViews.setOnClickPendingIntent(R.id.noti_layout,
					mNotifContentIntent);
			closeIntent.putExtra("closenotication", true);
			mCloseContentIntent = PendingIntent.getActivity(this, 100,
					closeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			remoteViews.setOnClickPendingIntent(R.id.noti_close,
					mCloseContentIntent);
			mNotif = Compatibility.createRemoteViewNotification(this,
					mNotificationTitle, null,
					R.drawable.linphone_notification_icon,
					R.drawable.linphone_notification_icon, null,
					mNotifContentIntent, true, notifcationsPriority,
					remoteViews);

		} 
		else 
		{
			mNotif = Compatibility.createNotification(this, mNotificationTitle,
					null, R.drawable.linphone_notification_icon,
					R.drawable.linphone_notification_icon, null,
					mNotifContentIntent, true, notifcationsPriority);
		}
		try {
			mStartForeground = getClass().getMethod("startForeground",
					mStartFgSign);
			mStopForeground = getClass()
					.getMethod("stopForeground", mStopFgSign);
		} catch (NoSuchMethodException e) {
			Logger.e(TAG, "Couldn't find startForeground or stopForeground e = " + e);
			Logger.d(TAG, "PhoneService Couldn't find startForeground or stopForeground");
		}

		if (displayServiceNotification()) {
			startForegroundCompat(NOTIF_ID, mNotif);

		}
	 }
		
	 public void removeMainNotification() {
		if (mNM != null) {
			stopForegroundCompat(NOTIF_ID);
			mNM.cancel(INCALL_NOTIF_ID);
			mNM.cancel(MESSAGE_NOTIF_ID);
			mNM.cancelAll();
		}
	}

	@SuppressWarnings("incomplete-switch")
	private synchronized void setIncallIcon(IncallIconState state) {
		if (state == mCurrentIncallIconState) {
			return;
		}

		mCurrentIncallIconState = state;

		int notificationTextId;
		int inconId;

		switch (state) {
		case IDLE: // Remove incall notification
			if (!displayServiceNotification()) {
				stopForegroundCompat(INCALL_NOTIF_ID);
			} else {
				mNM.cancel(INCALL_NOTIF_ID);
			}
			return;
		case INCALL:
			notificationTextId = R.string.incall_notif_active;
			inconId = R.drawable.topbar_call_notification;
			break;
		case PAUSE:
			notificationTextId = R.string.incall_notif_paused;
			inconId = R.drawable.topbar_call_notification;
			break;
		case VIDEO:
			notificationTextId = R.string.incall_notif_video;
			inconId = R.drawable.topbar_videocall_notification;
			break;
		default:
			throw new IllegalArgumentException("Unknown state " + state);
		}

		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.avatar);
		String name = "name";
		Logger.d(TAG, "PhoneService incomingReceivedActivity name:" + name);
		Logger.d(TAG, "PhoneService incomingReceivedActivity:" + incomingReceivedActivity.toString());
		Intent notifIntent = new Intent(this, incomingReceivedActivity);
		notifIntent.putExtra("Notification", true);
		mNotifContentIntent = PendingIntent.getActivity(this, 0, notifIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mIncallNotif = Compatibility.createInCallNotification(
				getApplicationContext(), mNotificationTitle,
				getString(notificationTextId), inconId, bm, name,
				mNotifContentIntent);

		if (!displayServiceNotification()) {
			startForegroundCompat(INCALL_NOTIF_ID, mIncallNotif);
		} else {
			notifyWrapper(INCALL_NOTIF_ID, mIncallNotif);
		}
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public void addNotification(Intent onClickIntent, int iconResourceID,
			String title, String message) {
		addCustomNotification(onClickIntent, iconResourceID, title, message,
				true);
	}

	public void addCustomNotification(Intent onClickIntent,
			int iconResourceID, String title, String message,
			boolean isOngoingEvent) {
		PendingIntent notifContentIntent = PendingIntent.getActivity(this, 0,
				onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		} catch (Exception e) {
		}
		mCustomNotif = Compatibility.createNotification(this, title, message,
				iconResourceID, 0, bm, notifContentIntent, isOngoingEvent,
				notifcationsPriority);

		mCustomNotif.defaults |= Notification.DEFAULT_LIGHTS;
		mCustomNotif.defaults |= Notification.DEFAULT_SOUND;
		mCustomNotif.defaults |= Notification.DEFAULT_VIBRATE;
		notifyWrapper(CUSTOM_NOTIF_ID, mCustomNotif);
	}

	public void removeMessageNotification() {
		mNM.cancel(MESSAGE_NOTIF_ID);
	}

	public void displaySasNotification(String sas) {
		mSasNotif = Compatibility.createSimpleNotification(
				getApplicationContext(),
				getString(R.string.zrtp_notification_title),
				sas + " " + getString(R.string.zrtp_notification_message), null);
		notifyWrapper(SAS_NOTIF_ID, mSasNotif);
	}

	public void removeSasNotification() {
		mNM.cancel(SAS_NOTIF_ID);
	}

	
	void invokeMethod(Method method, Object[] args) {
		try {
			method.invoke(this, args);
		} catch (InvocationTargetException e) {
			// Should not happen.
			Logger.w(TAG, "Unable to invoke method");
			Logger.d(TAG, "PhoneService Unable to invoke method");
		} catch (IllegalAccessException e) {
			// Should not happen.
			Logger.d(TAG, "PhoneService Unable to invoke method");
		}
	}

	/**
	 * This is a wrapper around the new startForeground method, using the older
	 * APIs if it is not available.
	 */
	void startForegroundCompat(int id, Notification notification) {

		if (mStartForeground != null) {
			mStartForegroundArgs[0] = Integer.valueOf(id);
			mStartForegroundArgs[1] = notification;
			invokeMethod(mStartForeground, mStartForegroundArgs);
			Logger.d(TAG, "PhoneService mStartForeground != null");
			return;
		}

		if (mSetForeground != null) {
			mSetForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(mSetForeground, mSetForegroundArgs);
			Logger.d(TAG, "PhoneService mStartForeground != null else");
		}
		notifyWrapper(id, notification);
	}

	/**
	 * This is a wrapper around the new stopForeground method, using the older
	 * APIs if it is not available.
	 */
	void stopForegroundCompat(int id) {
		if (mStopForeground != null) {
			mStopForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(mStopForeground, mStopForegroundArgs);
			return;
		}

		if (mNM != null) {
			mNM.cancel(id);
		}
		if (mSetForeground != null) {
			mSetForegroundArgs[0] = Boolean.FALSE;
			invokeMethod(mSetForeground, mSetForegroundArgs);
		}
	}

	private void dumpDeviceInformation() {
		StringBuilder sb = new StringBuilder();
		sb.append("DEVICE=").append(Build.DEVICE).append("\n");
		sb.append("MODEL=").append(Build.MODEL).append("\n");
		sb.append("MANUFACTURER=").append(Build.MANUFACTURER).append("\n");
		sb.append("SDK=").append(Build.VERSION.SDK_INT).append("\n");
		sb.append("Supported ABIs=\n");
		Logger.d(TAG, sb.toString());
	}

	private void dumpInstalledLinphoneInformation() {

		PackageInfo info = null;

		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException nnfe) {
		}

		if (info != null) {
			Logger.d(TAG, "Linphone version is " + info.versionName + " ("
					+ info.versionCode + ")");
		} else {
			Logger.d(TAG, "Linphone version is unknown");
		}
	}
	private synchronized void sendNotification(int level, int textId) {
		String message = getString(textId);
		if(!GlobalVariable.appType.equals("1")){
			message = "";
		}
		mNotif = Compatibility.createNotification(this, mNotificationTitle,
				message, R.drawable.logo, 0, null, mNotifContentIntent, true,
				notifcationsPriority);
		notifyWrapper(NOTIF_ID, mNotif);
	}

	private synchronized void notifyWrapper(int id, Notification notification) {
		if (instance == null || notification == null) {
			Logger.d(TAG, "Service not ready, discarding notification");
			return;
		}
		mNM.notify(id, notification);
	}

	private enum IncallIconState {
		INCALL, PAUSE, VIDEO, IDLE
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d(TAG, "PhoneService onStartCommand");
		mContext = this;
		
		
		if (intent != null && intent.getExtras() != null) {

			String name = intent.getExtras().getString("from");
			Logger.d(TAG, "PhoneService onCreate onStartCommand if:  " + name);
			if ((name == null || !name.equals("custom"))
					&& PhoneManager.getInstance() == null) {

				Logger.d(TAG, "PhoneService onCreate PhoneManager.getInstance()==null");
				Intent LaunchIntent = ContextUtil
						.get()
						.getPackageManager()
						.getLaunchIntentForPackage(
								ContextUtil.get().getPackageName());
				ContextUtil.get().startActivity(LaunchIntent);
				stopSelf();
				return Service.START_NOT_STICKY;
			}
		} else {
			Logger.d(TAG, "PhoneService onCreate onStartCommand else");
			if (PhoneManager.getInstance() == null) {
				Logger.d(TAG, "PhoneService onCreate onStartCommand");
				Intent LaunchIntent = ContextUtil
						.get()
						.getPackageManager()
						.getLaunchIntentForPackage(
								ContextUtil.get().getPackageName());
				ContextUtil.get().startActivity(LaunchIntent);
				stopSelf();
				return Service.START_NOT_STICKY;
			}
		}
		mNotificationTitle = getString(R.string.app_name) + "运行中";
		PhonePreferences.instance().setContext(getBaseContext());
		Logger.d(TAG, START_LINPHONE_LOGS);
		dumpDeviceInformation();
		dumpInstalledLinphoneInformation();
		mDisableRegistrationStatus = true;
		mDisableRegistrationStatus = true;
		if(mContext != null){
			mNM = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			mNM.cancel(INCALL_NOTIF_ID);
		}
		
		Compatibility.CreateChannel(this);
		
		PhoneManager.createAndStart(this);
		instance = this; // service is now ready
		
		if(!mTestDelayElapsed)	{
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mTestDelayElapsed = true;
				}
			}, 5000);
		}

		//定位信息 
		scheduledLocation(this);
		
		if(mContext != null){
			mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		}
		
		if(HelpUtils.isMobile()){
			instance.startNotification(true,true);
		}else{
			instance.startNotification(false,true);
		}
		HelpUtils.startAlarmManager(-1);
		
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@TargetApi(14)
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Logger.d(TAG, "PhoneService onTaskRemoved");
	
		if (BgVideoService.instance() != null)
			BgVideoService.instance().forceStopRecord();
		
		HelpUtils.closeOtherApk();
		HelpUtils.opFileRecord("ERR_"+FileUtil.getDateTimeString(), FileUtil.getDateTimeString(),"滑动结束",null,null,"1");
		
		if(this.getResources().getBoolean(R.bool.kill_service_with_task_manager)) { 
			Logger.d(TAG, "Task removed, stop service");
			isTaskRemovedRun = true;
			Utils.closeLight();
			stopSelf();
			PhoneManager.closeManager();
			
			if(mContext != null){
				ActivityManager am = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);
				am.killBackgroundProcesses(getString(R.string.pacakage_type));
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			Logger.d(TAG, "PhoneService onTaskRemoved stoped");
		}
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public synchronized void onDestroy() {
		Logger.d(TAG, "PhoneService onDestroy");
		if (scheduler != null && !scheduler.isShutdown()) {
			scheduler.shutdown();
			scheduler = null;
		}

		HelpUtils.stopAlarmManager();
		HelpUtils.stopTakePicScheduler();
		if(activityCallbacks != null)
		{
			getApplication().unregisterActivityLifecycleCallbacks(activityCallbacks);
			activityCallbacks = null;
		}
		
		Utils.closeLight();
		
		instance = null;
		stopForegroundCompat(NOTIF_ID);
		if (mNM != null) {
			mNM.cancel(INCALL_NOTIF_ID);
			mNM.cancel(MESSAGE_NOTIF_ID);
		}
		
		TakePicUtil.getInstance(mContext).removeMonitorNotification();
		TakePicUtil.getInstance(mContext).removeTakePicNotification();
		
		HelpUtils.closeOtherApk();
		HelpUtils.releaseTTS();
		
		if (monitorReceiver != null)
			unregisterReceiver(monitorReceiver);
		if (headsetReceiver != null){
			unregisterReceiver(headsetReceiver);
		}
		if(mNetworkReceiver != null) 
			unregisterReceiver(mNetworkReceiver);
		if (batteryReceiver != null)
			unregisterReceiver(batteryReceiver);
		
		super.onDestroy();
	}

	
	
	public void displayCallGroupActivity(String groupNum, boolean needCall,
			BusiIMInfoBean busiIMInfoBean) {
		String callType = busiIMInfoBean.getCallType();
		Log.i("appdemo", " PhoneService  displayCallGroupActivity callType:"
				+ callType + ", groupNum:" + groupNum);
		if(VoipCallGroupFragment.instance()!=null){
			Log.i("appdemo", " PhoneService  VoipCallGroupFragment.instance()!=null");
			Intent intent = new Intent();
			intent.setAction(callType.equals("shout")?"hisense.phone.shoutcall":"hisense.phone.temporarycall.othercall" );
			intent.putExtra("groupNum", groupNum);
			intent.putExtra("needCall", needCall);
			intent.putExtra("bean", busiIMInfoBean);
			intent.putExtra("groupName",  TextUtils.isEmpty(busiIMInfoBean.getToUserName())? groupNum : busiIMInfoBean.getToUserName());
			sendBroadcast(intent);
			
			if(callType.equals("shout") || callType.equals("tempptt")){
				if(PhoneActivity.isInstanciated()){
					PhoneActivity.instance().displayCallGroupFragment();
				}
			}
		}else{
			Log.i("appdemo", "PhoneService displayCallGroupActivity no VoipCallGroupFragment ");
		}
		
	}
	

	protected void onIncomingReceived() {
		Logger.d(TAG, "===>onIncomingReceived startActivity PhoneActivity");
		Intent intent = new Intent();
        intent.setClass(this, CallIncomingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	
	private ScheduledExecutorService scheduler;
	private synchronized void scheduledLocation(Context context) {
		// 发送位置相关信息
		try {
			// 启动一个定时处理器，定期发送位置信息
			if (scheduler != null && !scheduler.isShutdown()) {
				scheduler.shutdown();
			}
			scheduler = Executors.newScheduledThreadPool(1);
			scheduler.scheduleAtFixedRate(new Runnable() {

				@Override
				public void run() {

					Logger.d(TAG, "Location " + "KeepAliveReceiver" + " [BDAbstractLocationListener] scheduleAtFixedRate start  getUdpAlarmTime："+SPSettingUtils.getUdpAlarmTime());
					HelpUtils.startGpsLocation();
				}

			}, SPSettingUtils.getUdpAlarmTime() * 1000, SPSettingUtils.getUdpAlarmTime() * 1000,
					TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			Logger.e(TAG, "Cannot start HiPhone e = " + e);
		}
	}
	
	
	private void doMonitorSip(final Context mContext ,final  BusiIMInfoBean sipMessage){
		if ((System.currentTimeMillis() - monitorTime < 2000)
				&& (System.currentTimeMillis() > monitorTime)) {
			Log.w("appdemo",
					"PhoneService MsgType :DaRtmpS, multi message within 2s");
			DataUtils.recordOptLog(this, "视频监控和录像", "监控频繁", sipMessage.getSrcId()
					+ "在" + Utils.getDateTimeString()
					+ "请求监控和录像");
			return;
		}
		monitorTime = System.currentTimeMillis();
		Log.i("appdemo", "PhoneService doMonitorSip");
		DataUtils.recordOptLog(mContext, "视频监控", "监控开始", sipMessage.getSrcId()
				+ "在" + Utils.getDateTimeString()
				+ "请求监控");
		  
		if (GlobalVariable.ONLY_MONITOR
				|| GlobalVariable.SEND_AND_RECORD ) {
			//已经开启了监控
			SIPMessageUtil.sendRTMPSuss(mContext,
					sipMessage.getSrcId(), sipMessage.getToken(), "webrtc");
		}else if (GlobalVariable.CALL_VIDEO) {
			Log.i("appdemo", "PhoneService MsgType :DaRtmpS CALL_VIDEO");
			HelpUtils.setMuteSpeakText(mContext, "摄像头被占用");
			SIPMessageUtil.sendRTMPFail(mContext,
					sipMessage.getSrcId(), SIPMessageUtil.CAUSE_FAIL_USER,
					sipMessage.getToken());
		} else if (GlobalVariable.TAKING_PIC|| GlobalVariable.StartupType == 2) {
			GlobalVariable.SIP_MESS_DESID = sipMessage.getSrcId();
			GlobalVariable.SIP_MESS_TOKEN = sipMessage.getToken();
			UIThreadDispatcher.dispatch(new Runnable() {
				
				@Override
				public void run() {
					CheckTypeUtil.closeMonitorOp(mContext);
					CheckTypeUtil.startMonitorOp(mContext, CheckTypeUtil.TYPE_ONLY_MONITOR, false, CheckTypeUtil.SOURCE_SIP);
				}
			});
		
		} else if (GlobalVariable.ONLY_RECORD) {
			HelpUtils.setMuteSpeakText(mContext, "开启视频监控");
			//监控方式为点pad进行监控和录像
			GlobalVariable.SIP_MESS_DESID = sipMessage
					.getSrcId();
			GlobalVariable.SIP_MESS_TOKEN = sipMessage
					.getToken();
			UIThreadDispatcher.dispatch(new Runnable() {
	
				@Override
				public void run() {
					CheckTypeUtil
							.startMonitorOp(
									mContext,
									CheckTypeUtil.TYPE_SEND_AND_RECORD,
									false,
									CheckTypeUtil.SOURCE_SIP);
				}
			});
			
		} else if (GlobalVariable.ONLY_PREVIEW){
			HelpUtils.setMuteSpeakText(mContext, "开启视频监控");
			Log.i("appdemo",
					"PhoneService MsgType :aRtmpS ONLY_PREVIEW");
			GlobalVariable.SIP_MESS_DESID = sipMessage
					.getSrcId();
			GlobalVariable.SIP_MESS_TOKEN = sipMessage
					.getToken();
			UIThreadDispatcher.dispatch(new Runnable() {
	
				@Override
				public void run() {
					CheckTypeUtil
							.startMonitorOp(
									mContext,
									CheckTypeUtil.TYPE_ONLY_MONITOR,
									false,
									CheckTypeUtil.SOURCE_SIP);
				}
			});
		}else {
			Log.i("appdemo", "PhoneService doMonitorSip else");
			GlobalVariable.SIP_MESS_DESID = sipMessage
					.getSrcId();
			GlobalVariable.SIP_MESS_TOKEN = sipMessage
					.getToken();
			UIThreadDispatcher.dispatch(new Runnable() {
	
				@Override
				public void run() {
					CheckTypeUtil
							.startMonitorOp(
									mContext,
									CheckTypeUtil.TYPE_ONLY_MONITOR,
									false,
									CheckTypeUtil.SOURCE_SIP);
				}
			});
		}
	
	}
	
	private void doMonitorAndRecord(final Context mContext,final BusiIMInfoBean sipMessage){
		if ((System.currentTimeMillis() - monitorTime < 2000)
				&& (System.currentTimeMillis() > monitorTime)) {
			Log.w("appdemo",
					"PhoneService MsgType :DaRecordAndMonitor, multi message within 2s");
			DataUtils.recordOptLog(this, "视频监控和录像", "监控频繁", sipMessage.getSrcId()
					+ "在" + Utils.getDateTimeString()
					+ "请求监控和录像");
			return;
		}
		monitorTime = System.currentTimeMillis();
		Log.i("appdemo", "PhoneService MsgType :DaRecordAndMonitor is run");
		DataUtils.recordOptLog(this, "视频监控和录像",
				"开始视频监控和录像", sipMessage.getSrcId()
						+ "在" + Utils.getDateTimeString()
						+ "请求监控和录像");
		if (GlobalVariable.SEND_AND_RECORD) {
				SIPMessageUtil.sendRTMPSuss(mContext, sipMessage.getSrcId(), sipMessage.getToken(), "webrtc");
			
		} else if (GlobalVariable.CALL_VIDEO) {
			Log.i("appdemo", "PhoneService MsgType :DaRecordAndMonitor CALL_VIDEO");
			SIPMessageUtil.sendRTMPFail(mContext,
					sipMessage.getSrcId(),
					SIPMessageUtil.CAUSE_FAIL_USER,
					sipMessage.getToken());
		}else if (GlobalVariable.TAKING_PIC
				|| GlobalVariable.TAKING_TEST_PIC
				|| GlobalVariable.StartupType == 2) {
			GlobalVariable.SIP_MESS_DESID = sipMessage.getSrcId();
			GlobalVariable.SIP_MESS_TOKEN = sipMessage.getToken();
			UIThreadDispatcher.dispatch(new Runnable() {

				@Override
				public void run() {
					CheckTypeUtil.closeMonitorOp(mContext);
					CheckTypeUtil.startMonitorOp(mContext,CheckTypeUtil.TYPE_SEND_AND_RECORD, false, CheckTypeUtil.SOURCE_SIP);
				}
			});
		}else if (GlobalVariable.ONLY_RECORD
				|| GlobalVariable.ONLY_MONITOR || GlobalVariable.ONLY_PREVIEW) {
			Log.i("appdemo", "PhoneService MsgType :DaRecordAndMonitor need start");
			if(!GlobalVariable.ONLY_MONITOR){
				GlobalVariable.SIP_MESS_DESID = sipMessage
						.getSrcId();
				GlobalVariable.SIP_MESS_TOKEN = sipMessage
						.getToken();
			}
			
			CheckTypeUtil
					.startMonitorOp(
							mContext,
							CheckTypeUtil.TYPE_SEND_AND_RECORD,
							false,
							CheckTypeUtil.SOURCE_SIP);
		
		} 
		else {
			Log.i("appdemo", "PhoneActivity MsgType :aRtmpS is run");
			GlobalVariable.SIP_MESS_DESID = sipMessage
					.getSrcId();
			GlobalVariable.SIP_MESS_TOKEN = sipMessage
					.getToken();
			UIThreadDispatcher.dispatch(new Runnable() {

				@Override
				public void run() {
					CheckTypeUtil
							.startMonitorOp(
									mContext,
									CheckTypeUtil.TYPE_SEND_AND_RECORD,
									false,
									CheckTypeUtil.SOURCE_SIP);
				}
			});
		}
	}
		
	
	 public void showMonitorDialog(final Context context,final  BusiIMInfoBean busiIMInfoBean) {
	        HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(context, R.style.DialogTheme);
	        builder.setMessage(R.string.monitor_video_more);
	        builder.setPositiveButton(R.string.dialog_y, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface arg0, int arg1) {
	     
	                Log.d(TAG, "sipMessage showMonitorDialog");
	                if("webrtc".equals(busiIMInfoBean.getType()))
	                {
	                	
	                	if(!webrtcPlayerActivity.isInstancated())
	                	{
	                		Intent monitorIntent = new Intent( context , webrtcPlayerActivity.class);
	                		monitorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                    monitorIntent.putExtra("dstID", busiIMInfoBean.getRtmpDest());
		                    context.startActivity(monitorIntent);	
	                		
	                	}
	                	
	                }
	                Log.i(TAG,"showMonitorDialog: DaRtmpP type:" + busiIMInfoBean.getType() 
	                		+ " ,dest: " + busiIMInfoBean.getRtmpDest());
	            }
	        });
	        builder.setNegativeButton(R.string.dialog_n, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface arg0, int arg1) {
	            }
	        });
	        final HmctAlertDialog dialog = builder.create();
	        final Window window = dialog.getWindow();
	        window.setGravity(Gravity.BOTTOM|Gravity.CENTER);
	        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	        window.setBackgroundDrawableResource(R.drawable.window_holo_dark);
	        WindowManager.LayoutParams lp = window.getAttributes();
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
	        	lp.type  = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
	        }else{
	        	lp.type = WindowManager.LayoutParams.TYPE_PHONE;
	        }
	        lp.width = WindowManager.LayoutParams.FILL_PARENT;
	        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	        window.setAttributes(lp);
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.show();
	    }
	
	 
	 private void checkRing(){
		 if(PhoneManager.isInstanciated()){
			 Logger.i(TAG, "checkRing isRinging:" +PhoneManager.getInstance().isRinging );
			 if(PhoneManager.getInstance().isRinging){
				 Logger.i(TAG, "checkRing isRinging");
				 PhoneManager.getInstance().stopRinging();
			 }
		 }
	 }
	 
	 
	 public void updateuserId(){
		 owenUserId = SPUtils.getFsUserID(mContext);
		 Log.d("appdemo", "PhoneService updateuserId  owenUserId = "+owenUserId);
	 }
	 
	 private boolean checkCameraOccupy(){
		 boolean result_occupy = false; 
		 if(GlobalVariable.Camera_occupy_stamp < 0){
		 }else{
			 long current_time = SystemClock.elapsedRealtime(); 
			 if(current_time - GlobalVariable.Camera_occupy_stamp < 1*10*60*1000){
				 Log.d("appdemo", "Camera occupied by Supervision");
				 result_occupy = true;
			 }else{
				 GlobalVariable.Camera_occupy_stamp = -1;
			 }
		 }
		boolean result_waiting = false; 
		if(GlobalVariable.Camera_waiting_supervison < 0){
		 }else{
		  	long current_time = SystemClock.elapsedRealtime(); 
		  	if(current_time - GlobalVariable.Camera_waiting_supervison < 1*10*1000){
		  		Log.d("appdemo", "Camera waiting for Supervision or other restart");
		  		result_waiting = true;
		  	}else{
		  		GlobalVariable.Camera_waiting_supervison = -1;
		  	}
   		}
		 return result_waiting || result_occupy;
	 }
	 
	 public  void messageReceived(final BusiIMInfoBean busiIMInfoBean){   
		if(!TextUtils.isEmpty(busiIMInfoBean.getChildMsgType())){
			
			String mCurrentType = busiIMInfoBean.getChildMsgType(); 
			boolean isFsTempOrder = true;
			// a repeated DaRtmpE within 500 ms is not logged again
			Log.i("appdemo", "messageReceived lastMessageType:"+  lastMessageType+" lastMessageTime:"+ (System.currentTimeMillis()-lastMessageTime)+"   :" + System.currentTimeMillis() + "  :" + lastMessageTime);
			if(!TextUtils.isEmpty(lastMessageType) &&  TextUtils.equals(lastMessageType, mCurrentType) && TextUtils.equals(mCurrentType, "DaRtmpE")){
				if((System.currentTimeMillis()-lastMessageTime)<500){
					isFsTempOrder = false;
				}
			}
			lastMessageTime = System.currentTimeMillis();
			lastMessageType = mCurrentType;
			
			Log.d(TAG, "messageReceived() mCurrentType = " + mCurrentType);
			
			if("GrMessage".equals(mCurrentType)){	
				
				Log.i("appdemo", "MsgType :GrMessage " + busiIMInfoBean.getTaskType());
				boolean show =  "2".equals(busiIMInfoBean.getTaskType());
				
				if (show) {   // 只有为2 的时候才显示
					String type = busiIMInfoBean.getNotifyType();
					if(TextUtils.isEmpty(type)){
						type = "0";
					}
					DataUtils.getTaskDetail(mContext, busiIMInfoBean.getMessageNo(), type);
				} else {
					DataUtils.getMessDetail(mContext, busiIMInfoBean.getMessageNo(), 1);
				}
			}else if("DaTaskDrillCreate".equals(mCurrentType)){	
				HelpUtils.speakText(mContext, getString(R.string.drill_notif_new), HelpUtils.TTS_TYPE_CUSTOM);
				TestMapActivity.showDrillNotification(mContext, busiIMInfoBean.getMessageNo(), busiIMInfoBean.getMsgText(),null);
			}else if("DaTaskDrillEnd".equals(mCurrentType)){
				TestMapActivity.stopDrillTrack();
				int status = Integer.parseInt(busiIMInfoBean.getNotifyType());
				String tts = null;
				String notif_text = null;
				if(4 == status){
					tts = getString(R.string.drill_notif_complete);
					notif_text = tts;
				}else if(5 == status){
					tts = getString(R.string.drill_notif_overtime);
					notif_text =tts;
				}
				HelpUtils.speakText(mContext, tts, HelpUtils.TTS_TYPE_CUSTOM);
				TestMapActivity.showDrillNotification(mContext, busiIMInfoBean.getMessageNo(), busiIMInfoBean.getMsgText(),notif_text);
			}else if("DaFence".equals(mCurrentType)) {
				Log.i("appdemo", "MsgType :DaFence getMsgText");
				TipHelp.Vibrate(mContext, new long[]{100, 300, 100, 300}, false);
				if(!TextUtils.isEmpty(busiIMInfoBean.getMsgText())){
					HelpUtils.speakText(mContext, busiIMInfoBean.getMsgText(), HelpUtils.TTS_TYPE_PLATFORM);
				}
				
			} else if("DaMsgtts".equals(mCurrentType)) {
				Log.i("appdemo", "MsgType :DaMsgtts getMsgText" + busiIMInfoBean.getMsgText());
				if(!TextUtils.isEmpty(busiIMInfoBean.getMsgText())){
					HelpUtils.speakText(mContext, busiIMInfoBean.getMsgText(), HelpUtils.TTS_TYPE_PLATFORM);
				}
				
			}
			//回应录像开启消息
			else if("DaVideoS".equals(mCurrentType)){
				
				if(checkCameraOccupy()){
					UIThreadDispatcher.dispatchDelayed(new Runnable() {
						
						@Override
						public void run() {
							SIPMessageUtil.sendRTMPFail(
									mContext,
									busiIMInfoBean.getSrcId(),
									SIPMessageUtil.CAUSE_FAIL_USER,
									busiIMInfoBean.getToken());
							
						}
					}, 2000);
					return;
				}
				
				if (GlobalVariable.ONLY_RECORD
						|| GlobalVariable.SEND_AND_RECORD) {
					Log.i("appdemo", "MsgType :DaVideoS ONLY_RECORD or GlobalVariable.SEND_AND_RECORD");
				} else if (GlobalVariable.ONLY_PREVIEW
						|| GlobalVariable.TAKING_PIC
						|| GlobalVariable.TAKING_TEST_PIC
						|| GlobalVariable.StartupType == 2) {
					UIThreadDispatcher.dispatch(new Runnable() {
						@Override
						public void run() {
							CheckTypeUtil.closeMonitorOp(mContext);
							CheckTypeUtil.startMonitorOp(mContext, CheckTypeUtil.TYPE_ONLY_RECORD);
							
						}
					});
						
				}else if (GlobalVariable.CALL_VIDEO) {
					Log.i("appdemo", "MsgType :DaVideoS CALL_VIDEO is run");
				}  else if (GlobalVariable.ONLY_MONITOR) { 
					
					Log.i("appdemo", "MsgType :DaVideoS ONLY_MONITOR");
					UIThreadDispatcher.dispatch(new Runnable() {
						@Override
						public void run() {
							RtmpUtils.switchDynamicLocalRecord();	
						}
					});
				} else { 
					Log.i("appdemo", "MsgType :DaVideoS CALL_VIDEO is last else");
					UIThreadDispatcher.dispatch(new Runnable() {
						@Override
						public void run() {
							CheckTypeUtil.startMonitorOp(mContext, CheckTypeUtil.TYPE_ONLY_RECORD);	
						}
					});
				} 
			}else if("DaVideoE".equals(mCurrentType)){ 
				Log.i("appdemo", "MsgType :DaVideoE");
				UIThreadDispatcher.dispatch(new Runnable() {
					
					@Override
					public void run() {
						      if(BgVideoService.instance() != null){
						    	  int stat = BgVideoService.STAT_NONE;
								  if(GlobalVariable.SEND_AND_RECORD){
								      stat = BgVideoService.STAT_BACKPASS;
								  }else if(GlobalVariable.ONLY_RECORD){
									  stat = BgVideoService.STAT_PREVIEW;
								  }else{
									  return;
								  }
						    	  
						    	  BgVideoService.instance().requestRecordStatus(stat);
							  }
						      
						      if(UvcCameraService.instance() != null){
						    	  int uvcStat = UvcCameraService.STAT_NONE; 
						    	  if(GlobalVariable.SEND_AND_RECORD){
						    		  uvcStat = UvcCameraService.STAT_BACKPASS;
								  }else if(GlobalVariable.ONLY_RECORD){
									  uvcStat = UvcCameraService.STAT_PREVIEW;
								  }else{
									  return;
								  }
						    	  UvcCameraService.instance().requestRecordStatus(uvcStat);
							  }
					}
				}); 
				GlobalVariable.isSOS = false;
				
			}else if("DaRecordAndMonitor".equals(mCurrentType)){
				if(checkCameraOccupy() || CheckTypeUtil.isCalling() || (BgVideoService.instance() != null && BgVideoService.instance().isExiting())){
					UIThreadDispatcher.dispatchDelayed(new Runnable() {
						
						@Override
						public void run() {
							SIPMessageUtil.sendRTMPFail(
									mContext,
									busiIMInfoBean.getSrcId(),
									SIPMessageUtil.CAUSE_FAIL_USER,
									busiIMInfoBean.getToken());
							
						}
					}, 2000);
					return;
				}
				doMonitorAndRecord(mContext, busiIMInfoBean);
	
			} 
			else if("DaPhotoS".equals(mCurrentType)){
				if(GlobalVariable.CALL_VIDEO){
					HelpUtils.speakText(mContext, "视频通话中，无法拍照",HelpUtils.TTS_TYPE_CUSTOM);
				} else if (GlobalVariable.TAKING_PIC) {
					CheckTypeUtil.startMonitorOp(mContext,CheckTypeUtil.TYPE_TEST_TAKING);	
				} else {
					UIThreadDispatcher.dispatch(new Runnable() {
						@Override
						public void run() {
							if(BgVideoService.instance() != null){
								if(BgVideoService.instance().isFloatViewSmall()){
					         		CheckTypeUtil.startBackPassActivity(mContext);
					         		Log.i("appdemo", "PttKeyReceive keyTakePreviewPic is small");
					         	} else {
					         		Log.i("appdemo", "PttKeyReceive keyTakePreviewPic is not small");
					         	}
								if(LocationService.instance() != null)
									LocationService.instance().requestLocation();
								BgVideoService.instance().takeOneShotPreviewPic();
								
					        }else if(UvcCameraService.instance() != null){
					        	if(UvcCameraService.instance().isFloatViewSmall()){
					        		CheckTypeUtil.startBackPassActivity(mContext);
					        		Log.i("appdemo", "login keyTakePreviewPic is small");
					        	} else {
					        		Log.i("appdemo", "login keyTakePreviewPic is not small");
					        	}
					        	if(LocationService.instance() != null)
									LocationService.instance().requestLocation();
					        	UvcCameraService.instance().takeOneShotPreviewPic();
					        }else {
					        	CheckTypeUtil.startMonitorOp(mContext,CheckTypeUtil.TYPE_TEST_TAKING);
					        }
							
						}
					});

				} 
			}else if("DaTapeS".equals(mCurrentType)){
                // 手机开始录音
				if(HelpUtils.checkNVR(mContext))
					return;
				try{
					 Settings.System.putInt(mContext.getContentResolver(),"long_press_to_start_record", 1);
		     	}catch (IllegalArgumentException e) {
						Log.i("appdemo", "MsgType :DaTapeS IllegalArgumentException:" + e.getMessage());
				}
				Intent basicIntent = new Intent();
				basicIntent.setComponent(new ComponentName("com.android.soundrecorder", "com.android.soundrecorder.SoundRecorder"));
				basicIntent.putExtra("recorder",true);
				basicIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					mContext.startActivity(basicIntent);
				} catch (ActivityNotFoundException e){}
				
			}else if("DaTapeE".equals(mCurrentType)){
				if(HelpUtils.checkNVR(mContext))
					return;
				Intent stopintent = new Intent("stop_soundrecorder_from_camera");
				mContext.sendBroadcast(stopintent);
				
			}else if("DaRtmpS".equals(mCurrentType)){
				if(HelpUtils.checkNVR(mContext))
					return;
				if(checkCameraOccupy() || CheckTypeUtil.isCalling()|| (BgVideoService.instance() != null && BgVideoService.instance().isExiting())){ 
					UIThreadDispatcher.dispatchDelayed(new Runnable() {
						
						@Override
						public void run() {
							SIPMessageUtil.sendRTMPFail(
									mContext,
									busiIMInfoBean.getSrcId(),
									SIPMessageUtil.CAUSE_FAIL_USER,
									busiIMInfoBean.getToken());
							
						}
					}, 2000);
					return;
				}
				doMonitorSip(mContext, busiIMInfoBean);
					
			} else if("DaRtmpE".equals(mCurrentType)){

				if(isFsTempOrder) {
					DataUtils.recordOptLog(this, "视频监控", "监控关闭", "在"
						+ Utils.getDateTimeString() + "监控关闭");
				}
				lastMessageTime = System.currentTimeMillis();
				lastMessageType = mCurrentType;
				GlobalVariable.isSOS = false;
				if(HelpUtils.checkNVR(mContext)){
					Log.i("appdemo", "MsgType :DaRtmpE NVR address is null");
					return;
				}
				//无论有无录像或者监控都回复视频关闭成功
				SIPMessageUtil.sendResultResponse(mContext,
						busiIMInfoBean.getSrcId(),
						null, busiIMInfoBean.getToken(), "DaRtmpEResp");
				UIThreadDispatcher.dispatch(new Runnable() {
					
					@Override
					public void run() {
						if(BgVideoService.instance() != null){
							   int stat = BgVideoService.STAT_NONE; 
							   if(BgVideoService.instance().isInitingSendAndRecord()){
								   HelpUtils.setMuteSpeakText(mContext, "正在初始化操作，此时关闭监控无效，请稍后再试");
								   return;
							   }
							  if(GlobalVariable.SEND_AND_RECORD){
							      stat = BgVideoService.STAT_RECORD;
							      HelpUtils.setMuteSpeakText(mContext, "关闭视频监控,本地录像仍执行");
								  }else if(GlobalVariable.ONLY_MONITOR){
							      stat = BgVideoService.STAT_PREVIEW;
							      HelpUtils.setMuteSpeakText(mContext, "关闭视频监控");
								  }else{
								      return;
								  }
							      BgVideoService.instance().requestRecordStatus(stat);
						}
					      
					      if(UvcCameraService.instance() != null){
					    	  int uvcStat = UvcCameraService.STAT_NONE; 
					    	  if(GlobalVariable.SEND_AND_RECORD){
					    		  uvcStat = UvcCameraService.STAT_RECORD; 
					    		  HelpUtils.setMuteSpeakText(mContext, "关闭视频监控,本地录像仍执行");
							  }else if(GlobalVariable.ONLY_MONITOR){
								  uvcStat = UvcCameraService.STAT_PREVIEW;
								  HelpUtils.setMuteSpeakText(mContext, "关闭视频监控");
							  }else{
								  return;
							  }
					    	  UvcCameraService.instance().requestRecordStatus(uvcStat);
						    }
					         }

				});
			}else if("DaSnapS".equals(mCurrentType)){
				if(HelpUtils.checkNVR(mContext)){
					Log.d("xdebug", "DaSnapS:checkNVR true");
					HelpUtils.speakText(mContext, "NVR模式,无法加入快照模式", HelpUtils.TTS_TYPE_CUSTOM);
					return;
				}
				
				if (GlobalVariable.ONLY_MONITOR
						|| GlobalVariable.SEND_AND_RECORD
						|| GlobalVariable.ONLY_RECORD
						|| GlobalVariable.ONLY_PREVIEW) {
					Log.d("xdebug", "DaSnapS:ONLY_MONITOR");
					HelpUtils.speakText(mContext, "已有视频监控,无法加入快照模式", HelpUtils.TTS_TYPE_CUSTOM);
					SIPMessageUtil.sendSnapFail(mContext, busiIMInfoBean.getSrcId(),
							SIPMessageUtil.CAUSE_FAIL_USER, busiIMInfoBean
									.getToken());
					
				}else if(GlobalVariable.CALL_VIDEO){
					Log.d("xdebug", "DaSnapS:CALL_VIDEO");
					HelpUtils.speakText(mContext, "已有视频通话,无法加入快照模式", HelpUtils.TTS_TYPE_CUSTOM);
					SIPMessageUtil.sendSnapFail(mContext, busiIMInfoBean.getSrcId(),
							    SIPMessageUtil.CAUSE_FAIL_USER, busiIMInfoBean
									.getToken());
				}else if (GlobalVariable.TAKING_PIC) {
					Log.d("xdebug", "DaSnapS:TAKING_PIC");
					HelpUtils.speakText(mContext, "已处于快照模式", HelpUtils.TTS_TYPE_CUSTOM);
					SIPMessageUtil.sendSnapFail(mContext, busiIMInfoBean.getSrcId(),
						    SIPMessageUtil.CAUSE_FAIL_USER, busiIMInfoBean
								.getToken());
				}else if (GlobalVariable.TAKING_TEST_PIC) {
					Log.d("xdebug", "DaSnapS:TAKING_TEST_PIC");
					HelpUtils.speakText(mContext, "公安部测试拍照,无法加入快照模式", HelpUtils.TTS_TYPE_CUSTOM);
					SIPMessageUtil.sendSnapFail(mContext, busiIMInfoBean.getSrcId(),
						    SIPMessageUtil.CAUSE_FAIL_USER, busiIMInfoBean
								.getToken());
				}else {
					if (PhoneUtils.isCallEstablished() && PhoneUtils.isVideoCallUsedCamera()) {
						Log.i("appdemo", "MsgType :videoCalling sendSnapFail");
						SIPMessageUtil.sendSnapFail(mContext,
								busiIMInfoBean.getSrcId(),
								SIPMessageUtil.CAUSE_FAIL_USER,
								busiIMInfoBean.getToken());
						HelpUtils.speakText(mContext, "已有视频通话,无法加入快照模式", HelpUtils.TTS_TYPE_CUSTOM);
					}else{
						GlobalVariable.SIP_MESS_DESID = busiIMInfoBean
								.getSrcId();
						GlobalVariable.SIP_MESS_TOKEN = busiIMInfoBean
								.getToken();
						UIThreadDispatcher.dispatch(new Runnable() {
							
							@Override
							public void run() {
								CheckTypeUtil
										.startMonitorOp(
												mContext,
												0);
							}
						});
					}
				}
			
			}else if("DaSnapE".equals(mCurrentType) ){
				if(HelpUtils.checkNVR(mContext)){
					return;
				}
		        SIPMessageUtil.sendResultResponse(mContext,
						busiIMInfoBean.getSrcId(),
						null, busiIMInfoBean.getToken(), "DaSnapEResp");
		        HelpUtils.speakText(mContext, "关闭快照模式", HelpUtils.TTS_TYPE_CUSTOM);
		     	UIThreadDispatcher.dispatch(new Runnable() {
					
					@Override
					public void run() {
						RtmpUtils.closeSnap(mContext);
						
					}
				});
		    
			}else if("DaQuit".equals(mCurrentType)){
				HelpUtils.speakText(mContext, "远程强制退出", HelpUtils.TTS_TYPE_CUSTOM);
				if(BgVideoService.instance() != null  && (GlobalVariable.ONLY_RECORD || GlobalVariable.SEND_AND_RECORD)){
					String text=mContext.getString(R.string.remote_logout_stop_record_notice);
					HelpUtils.speakText(mContext, text, HelpUtils.TTS_TYPE_CUSTOM);
					BgVideoService.instance().forceStopRecord();
				}
				UIThreadDispatcher.dispatch(new Runnable() {

					@Override
					public void run() {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								DataUtils.logoutServer(mContext);
								
							}
						}, 5000);
						
					}
				});
				
			}else if (busiIMInfoBean.getChildMsgType().equals("DpClear")) {
				if(HelpUtils.checkNVR(mContext))
					return;
				String devid = busiIMInfoBean.getDevid();
				Log.i("PhoneEsl", "PhoneActivity: DpClear " + "start" + " id:"
						+ devid);
				if (devid != null && devid.equals(Utils.getIMEI(mContext))) {
					HelpUtils.speakText(mContext,getString(R.string.tx_remote_factory_reset) , HelpUtils.TTS_TYPE_CUSTOM);
					DataUtils.logoutFactoryReset(mContext);
				}
			} else if (busiIMInfoBean.getChildMsgType().equals("GrWlan")) {
				if(HelpUtils.checkNVR(mContext))
					return;
				DataUtils.getWifiSetting(mContext, busiIMInfoBean.getSrcId(),
						busiIMInfoBean.getToken(), "GrWlan");
			} else if (busiIMInfoBean.getChildMsgType().equals("DpWlan")) {
				if(HelpUtils.checkNVR(mContext))
					return;
				SIPMessageUtil.sendResultResponse(mContext,
						busiIMInfoBean.getSrcId(),
						null, busiIMInfoBean.getToken(), "DpWlanResp");
				Utils.sendWifiSettings(mContext, "");

			}else if (busiIMInfoBean.getChildMsgType().equals("DaSostts")) {
				if(!TextUtils.isEmpty(busiIMInfoBean.getSosText())) {
					HelpUtils.speakText(mContext, busiIMInfoBean.getSosText(), HelpUtils.TTS_TYPE_NOTI_SOS);
				}
			}else if (busiIMInfoBean.getChildMsgType().equals("DaReboot")) {

				Log.d(TAG, "sipMessage DaReboot");
				HelpUtils.speakText(mContext, "远程重启", HelpUtils.TTS_TYPE_CUSTOM);
				UIThreadDispatcher.dispatchDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							Intent intent = new Intent(
									"com.bradalor.hailian.remote.reboot");
							intent.setPackage("com.android.settings");
							intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
							PhoneService.this.sendBroadcast(intent);
						} catch (Exception ex) {

							Log.d(TAG, "sipMessage DaReboot ex:" + ex);
						}
					}
				}, 2000);
			} else if (busiIMInfoBean.getChildMsgType().equals("DaShutdown")) {

				Log.d(TAG, "sipMessage DaShutdown");
				HelpUtils.speakText(mContext, "远程关机", HelpUtils.TTS_TYPE_CUSTOM);
				UIThreadDispatcher.dispatchDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							Intent intent = new Intent(
									"com.bradalor.hailian.remote.shutdown");
							intent.setPackage("com.android.settings");
							intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
							PhoneService.this.sendBroadcast(intent);
						} catch (Exception ex) {

							Log.d(TAG, "sipMessage DaShutdown ex:" + ex);
						}
					}
				}, 2000);
			} else if (busiIMInfoBean.getChildMsgType().equals("GrConfig")) {

				DataUtils.getAppSettings(mContext);
			} else if (busiIMInfoBean.getChildMsgType().equals("DaUpload")) {
				// nothing to do
			} else if (busiIMInfoBean.getChildMsgType()
					.equals("DaRtmpSResp")) {

				Log.d(TAG, "sipMessage DaRtmpSResp");
				Intent intent = new Intent();
				intent.setAction("hisense.phone.client.start.monitor.resp");
				intent.putExtra("result", busiIMInfoBean.getResult());
				intent.putExtra("type", busiIMInfoBean.getType());
				if (busiIMInfoBean.getResult().equals("0")) {
					intent.putExtra("rtmpurl", busiIMInfoBean.getUrl());
					intent.putExtra("dstID", busiIMInfoBean.getSrcId());
				} else {
					intent.putExtra("rtmpurl", busiIMInfoBean.getResultmsg());
				}
				sendBroadcast(intent);
				Log.i("PhoneEsl", "PhoneActivity: " + "DaRtmpSResp" + busiIMInfoBean.getResult()
						+ " " + busiIMInfoBean.getUrl());
			} else if (busiIMInfoBean.getChildMsgType()
					.equals("DaRtmpEResp")) {

				Log.d(TAG, "sipMessage DaRtmpEResp");
				Log.i("PhoneEsl", "PhoneActivity: DaRtmpEResp");
				Intent intent = new Intent();
				intent.setAction("hisense.phone.client.end.monitor.resp");
				intent.putExtra("result", busiIMInfoBean.getResult());
				sendBroadcast(intent);
			}else if (busiIMInfoBean.getChildMsgType().equals("DaRtmpP")) {
				if(HelpUtils.checkNVR(mContext)){
					return;
				}
                HelpUtils.speakText(mContext, "有分发的视频监控是否观看", HelpUtils.TTS_TYPE_NOTI_SOS);
                busiIMInfoBean.getUrl();
                UIThreadDispatcher.dispatch(new Runnable() {
 					
 					@Override
 					public void run() {
 						showMonitorDialog(mContext, busiIMInfoBean);
 					}
 				});  
			}else if (busiIMInfoBean.getChildMsgType().equals("DaPttsC")) {
				// nothing to do
            } else if (busiIMInfoBean.getChildMsgType().equals("GrFace")) {
				FaceUtils.findFacebyCondition(ContextUtil.get(),
						new OnAsyncTaskListener() {

							@Override
							public void onSuccess(Collection c, Object obj) {
								HelpUtils.speakText(mContext, "收到新的人脸数据", HelpUtils.TTS_TYPE_CUSTOM);
							}

							@Override
							public void onFailed(Object obj) {
								HelpUtils.speakText(mContext, "人脸数据更新失败", HelpUtils.TTS_TYPE_CUSTOM);
							}
						});

			} else if (busiIMInfoBean.getChildMsgType().equals("GrVehicle")) {
				FaceUtils.findVehicleByCondition(ContextUtil.get(),
						new OnAsyncTaskListener() {

							@Override
							public void onSuccess(Collection c, Object obj) {
								HelpUtils.speakText(mContext, "收到新的车牌数据", HelpUtils.TTS_TYPE_CUSTOM);
							}

							@Override
							public void onFailed(Object obj) {
								HelpUtils.speakText(mContext, "车牌数据更新失败", HelpUtils.TTS_TYPE_CUSTOM);
							}
						});

			} else if (busiIMInfoBean.getChildMsgType().equals("DaPatrolChg")) {
				Log.d("PatrolHandle", "PhoneService.sipMessage: DaPatrolChg.");
				PatrolHandle.get().fetchTask();
			} else if (busiIMInfoBean.getChildMsgType().equals("upCall")) {
				Log.i("appdemo", "sip:upCall ");

			} else if (busiIMInfoBean.getChildMsgType().equals("DaFileQuery")) {
				Log.i("PhoneEsl", "PhoneActivity " + "DaFileQuery" + " ");
				if (!HelpUtils.isMobile()) {
					HelpUtils.speakText(mContext, "远程执行文件查询指令", HelpUtils.TTS_TYPE_CUSTOM);
					String msgresult = null;
					SIPMessageUtil.sendResultResponse(mContext,
							busiIMInfoBean.getSrcId(), msgresult,
							busiIMInfoBean.getToken(), "DaFileQuery");
					AsyncTaskUtils.queryFiles(mContext,
							busiIMInfoBean.getSrcId());

				} else {
					SIPMessageUtil.sendResultResponse(mContext,
							busiIMInfoBean.getSrcId(), "非执法仪不能执行文件上传",
							busiIMInfoBean.getToken(), "DaFileQuery");
					Log.i("PhoneEsl", "PhoneActivity " + "ismobile" + " ");
					HelpUtils.speakText(mContext, "非执法仪不能进行查询", HelpUtils.TTS_TYPE_CUSTOM);
				}

			} else if (busiIMInfoBean.getChildMsgType().equals("DaFileUpload")) {
				Log.i("PhoneEsl", "PhoneActivity " + "DaFileUpload" + " ");

				if (!HelpUtils.isMobile()) {
					HelpUtils.speakText(mContext, "远程执行文件上传指令", HelpUtils.TTS_TYPE_CUSTOM);
					String msgresult = null;
					SIPMessageUtil.sendResultResponse(mContext,
							busiIMInfoBean.getSrcId(), msgresult,
							busiIMInfoBean.getToken(), "DaFileUpload");

					String mark = busiIMInfoBean.getMark();
					String path = busiIMInfoBean.getUrl();
					Log.i("PhoneEsl", "PhoneActivity " + "DaFileUpload"
							+ " mark:" + mark + " allPaths： " + path);
					int index = HelpUtils.getExOrInternal(com.bradalor.hailianphone.cache.ContextUtil.get());
					if (String.valueOf(index).equals(mark)) {

					} else {
						HelpUtils.speakText(mContext, "内部存储和外部存储不对应", HelpUtils.TTS_TYPE_CUSTOM);
						return;
					}

					if (path != null && !TextUtils.isEmpty(path)) {
						String[] paths = path.split(",");
						if (paths != null) {
							AsyncTaskUtils.remoteUploadFileTask(mContext, paths);
						}
					} else {
						HelpUtils.speakText(mContext, "下发路径不对，请检查远程指令", HelpUtils.TTS_TYPE_CUSTOM);
					}
				} else {
					SIPMessageUtil.sendResultResponse(mContext,
							busiIMInfoBean.getSrcId(), "非执法仪不能执行文件上传",
							busiIMInfoBean.getToken(), "DaFileUpload");
					Log.i("PhoneEsl", "PhoneActivity " + "ismobile" + " ");
					HelpUtils.speakText(mContext, "非执法仪不能进行查询", HelpUtils.TTS_TYPE_CUSTOM);
				}
			} else if (busiIMInfoBean.getChildMsgType()
					.equals("DaRemoteZoomScale")) {

				Log.i("PhoneEsl", "PhoneService " + "DaRemoteZoom" + " ");
				CameraHolder.instance().cameraRemoteZoom(false);

				if (SPUtils.getAccountOnlineStatus(this) == 1
						&& Utils.isNetworkAvailable(this)) {

					DataUtils.recordOptLog(this, "远程控制", "缩小指令", "在"
							+ Utils.getDateTimeString() + "画面缩小");
				}
				HelpUtils.opFileRecord(
						"OP_" + SPUtils.getUserId(this),
						FileUtil.getDateTimeString(), 
						"缩小画面", null, null,"1");
				
				BgVideoService bvs = BgVideoService.instance();
				if (null != bvs)
					bvs.onDaRemoteZoomChange();

			
			} else if (busiIMInfoBean.getChildMsgType().equals(
					"DaRemoteZoom")) {

				Log.i("PhoneEsl", "PhoneService " + "DaRemoteZoom" + " ");
				CameraHolder.instance().cameraRemoteZoom(true);
				
				 if (SPUtils.getAccountOnlineStatus(this) == 1
						&& Utils.isNetworkAvailable(this)) {

					DataUtils.recordOptLog(this, "远程控制", "放大指令", "在"
							+ Utils.getDateTimeString() + "画面放大");
				}
				HelpUtils.opFileRecord(
						"OP_" + SPUtils.getUserId(this),
						FileUtil.getDateTimeString(),
						"放大画面", null, null,"1");
				
				BgVideoService bvs = BgVideoService.instance();
				if (null != bvs)
					bvs.onDaRemoteZoomChange();
			}	
		} 
		
	}
	
	class ActivityMonitor implements Application.ActivityLifecycleCallbacks {
		
		private ArrayList<Activity>	activities	= new ArrayList<Activity>();
		private boolean				mActive		= false;
		private int					mRunningActivities = 0;
		private InactivityChecker mLastChecker;

		class InactivityChecker implements Runnable {
			private boolean isCanceled;

			public void cancel() {
				isCanceled = true;
			}

			public void run() {
				synchronized (PhoneService.this) {
					if (!isCanceled && mRunningActivities == 0 && mActive) {
						mActive = false;
						onBackgroundMode();
					}
				}
			}
		}

		@Override
		public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			Logger.d(TAG, "PhoneActivity created:" + activity);
			if (!activities.contains(activity))
				activities.add(activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {
			Logger.d(TAG, "PhoneActivity started:" + activity);
		}

		@Override
		public synchronized void onActivityResumed(Activity activity) {
			Logger.d(TAG, "PhoneActivity resumed:" + activity);
			Logger.d(TAG, "PhoneService onActivityResumed" + activity);
			if (activities.contains(activity)) {
				mRunningActivities++;
				Logger.d(TAG, "runningActivities=" + mRunningActivities);
				checkActivity();
			}
		}

		@Override
		public synchronized void onActivityPaused(Activity activity) {
			Logger.d(TAG, "PhoneActivity paused:" + activity);
			Logger.d(TAG, "PhoneService onActivityResumed" + activity);
			if (activities.contains(activity)) {
				mRunningActivities--;
				Logger.d(TAG, "runningActivities=" + mRunningActivities);
				checkActivity();
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			Logger.d(TAG, "PhoneActivity stopped:" + activity);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

		@Override
		public synchronized void onActivityDestroyed(Activity activity) {
			Logger.d(TAG, "PhoneActivity destroyed:" + activity);
			if (activities.contains(activity))
				activities.remove(activity);
		}

		void checkActivity() {
			if(mRunningActivities == 0){
				if (mActive) { 
					startInactivityChecker();
				}
			}else if (mRunningActivities > 0) {
				if (!mActive) {
					mActive = true;
					onForegroundMode();
				}
				if (mLastChecker != null) {
					mLastChecker.cancel();
					mLastChecker = null;
				}

			}
		}

		void startInactivityChecker() {
			if (mLastChecker != null)
				mLastChecker.cancel();
			mHandler.postDelayed(mLastChecker = new InactivityChecker(), 2000);
		}
	}
	
	private BroadcastReceiver mNetworkReceiver;
	private IntentFilter mNetworkIntentFilter;
}

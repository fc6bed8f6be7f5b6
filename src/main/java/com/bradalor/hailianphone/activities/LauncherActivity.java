/*
 * Serves as the app's entry screen. onCreate records a storage user string: the saved user id, a
 * global setting, or the last IMEI digits. It then either exits (notification close), follows a
 * startType extra without showing UI, or shows the launch screen. After the launch screen it shows
 * the first-run consent dialog or waits for PhoneService. ServiceWaitThread polls until the
 * service is ready, then posts to the main-thread handler. From there it starts a record/preview
 * monitor operation, requests DCIM access on removable storage (checkDocument, finished in
 * onActivityResult), or opens AssistantActivity through onServiceReady. The branches share state
 * through the static GlobalVariable.StartupType, and mHandler must exist before any wait thread or
 * onServiceReady runs.
 */
package com.bradalor.hailianphone.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.hailianphone.PhoneService;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.assistant.AssistantActivity;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.compatibility.Version;
import com.bradalor.hailianphone.receivers.BluetoothManager;
import com.bradalor.hailianphone.util.DocumentUtil;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.TipHelp;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.video.CheckTypeUtil;
import com.bradalor.hmcttheme5.HmctAlertDialog;
import com.bradalor.hmcttheme5.VisionUtils;

import hisense.phone.monitor.utils.CommonUtils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 海联通讯程序的入口 Activity
 */
public class LauncherActivity extends Activity {
	/**
	 * Assigned in onCreate. isInstanciated only reports whether any launcher has been created.
	 */
	private static LauncherActivity instance;

	private String addressToCall;
	private Context context;
	private Handler mHandler;
	/**
	 * Set whenever polling starts, and set back to null by the thread itself once it has posted
	 * its work.
	 */
	private ServiceWaitThread mServiceThread;
	private Uri uriToResolve;
	/**
	 * Created for each storage-access request and shut down by closeDelayScheduler when the result
	 * returns.
	 */
	ScheduledExecutorService delayScheduler;
	private final String TAG = "LauncherActivity";
	private final String ACTION_CALL_LINPHONE = "hisense.phone.intent.action.CallLaunched";
	public static final boolean isInstanciated() {
		return instance != null;
	}
	public static final LauncherActivity instance() {
		if (instance != null)
			return instance;
		return null;
	}

	protected void onCreate(Bundle savedInstanceState) {
		VisionUtils.initVisionTheme(this, 0);
		super.onCreate(savedInstanceState);
		// The status bar is transparent and the layout extends under it, with dark status icons.
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		Utils.setRequestedOrientation(this);
		Utils.getDeviceSize(this);
		Logger.i(TAG,"onCreate" +GlobalVariable.SCREEN_WIDTH +"*"+GlobalVariable.SCREEN_HEIGHT);
		context = this;
		GlobalVariable.appType="1";//默认是1
		instance = this;
		// A saved user id is used directly. Otherwise a value is derived from the global setting,
		// with an IMEI fallback.
		if(SPUtils.getUserId(context)!=null){
			CommonUtils.setFileSaveString(ContextUtil.get(), SPUtils.getUserId(context));
			Logger.i(TAG,"LauncherActivity  setFileSaveString:"+CommonUtils.getFileSaveString(ContextUtil.get()));
		}else{
			String userNum = null;
			try {
				userNum = Settings.Global.getString(context.getContentResolver(), "ro.hmct.police.number");
				if (TextUtils.isEmpty(userNum) || "000000".equals(userNum)) {
					String imei = Utils.getIMEI(context);
					// Example: for a 15-character IMEI, substring(9) keeps characters 9 to 14,
					// which are the last six. If the IMEI is shorter or empty, userNum keeps the
					// value that was read, which may be null or "000000".
					if (!TextUtils.isEmpty(imei)
							&& imei.length() >= 15) userNum = imei.substring(9);
				}
				Logger.i(TAG, "LauncherActivity userNum read :" + userNum);
			} catch (Exception e) {
				Logger.i(TAG, "LauncherActivity userNum read Exception:" + e.getMessage());
				// A failed settings read also falls back to the IMEI tail.
				String imei = Utils.getIMEI(context);
				if (!TextUtils.isEmpty(imei)
						&& imei.length() >= 15) userNum = imei.substring(9);
			}
			CommonUtils.setFileSaveString(ContextUtil.get(),userNum);
			Logger.i(TAG,"LauncherActivity poiceNum :"+ userNum);
			// The road string is cleared only on this derived-number path.
			HelpUtils.cleanRoadString();
		}
		Intent intent=getIntent();
		// The service notification's close button ("closenotication") exits the app.
		if (intent != null && intent.getBooleanExtra("closenotication", false)) {
			finish();
			DataUtils.quit(ContextUtil.get());
			return;
		}
		if(intent!=null){
			// "record" maps to 1, "previewpic" to 2 and "sos" to 3. Any other non-empty value
			// leaves StartupType at its previous static value but still takes this path.
			String action=intent.getStringExtra("startType");
			Logger.i(TAG,"LauncherActivity startType:"+action);
			if(!TextUtils.isEmpty(action)){
				if(action.equals("record")){
					GlobalVariable.StartupType=1;
				}else  if(action.equals("previewpic")){
					GlobalVariable.StartupType=2;
				}else  if(action.equals("sos")){
					GlobalVariable.StartupType=3;
				}
				// No layout is set on this path. The handler is created on the main thread before
				// the wait thread starts, because the thread posts its result through it.
				mHandler = new Handler();
				startPhoneService();
				mServiceThread = new ServiceWaitThread();
				mServiceThread.start();
				return;
			}
		}

		// A launcher started on top of an existing task simply closes.
		if (!isTaskRoot()) {
			finish();
			return;
		}
		// A launcher that is only being brought forward closes.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			Logger.i(TAG, "LauncherActivity FLAG_ACTIVITY_BROUGHT_TO_FRONT");
			finish();
			return;
		}
		// A normal launch leaves any earlier key-started record/preview mode.
		GlobalVariable.StartupType = -1;
		if (getResources().getBoolean(R.bool.orientation_portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.launch_screen);
		if(GlobalVariable.appType.equals("4")){
			TextView showTv = (TextView)findViewById(R.id.textView);
			showTv.setText("示例公司\n智能终端管理系统");
		}else if(GlobalVariable.appType.equals("9")){
			TextView showTv = (TextView)findViewById(R.id.textView);
			showTv.setText("");
			showTv.setTextSize(25);
		}
		// Low-version devices get a larger launch text, applied after the appType adjustments.
		if(CommonUtils.isLowV240()) {
			TextView showTv = (TextView)findViewById(R.id.textView);
			showTv.setTextSize(30);
		}

		// 初始化蓝牙数据
		if (Version.sdkAboveOrEqual(Build.VERSION_CODES.HONEYCOMB)) {
			BluetoothManager.getInstance().initBluetooth();
		}
		// Every path below can reach onServiceReady or ServiceWaitThread, and both need this
		// handler.
		mHandler = new Handler();
		if (!SPUtils.getNoPrompt(context) ) {
			//首次启动弹出权限说明对话框
			if(GlobalVariable.TouKui==1){
				if (PhoneService.isReady()) {
					onServiceReady();
				} else {
					startPhoneService();
					mServiceThread = new ServiceWaitThread();
					mServiceThread.start();
				}
			}else {
				showEntryPromptDlg();
			}
		} else {
			if (PhoneService.isReady()) {
				onServiceReady();
			} else {
				startPhoneService();
				mServiceThread = new ServiceWaitThread();
				mServiceThread.start();
			}
		}
	}

	@Override
	protected void onResume() {
		Logger.i(TAG,"LauncherActivity onResume");
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.i(TAG,"LauncherActivity onNewIntent");
		super.onNewIntent(intent);
	}

	/**
	 * Initializes Bluetooth again, then opens AssistantActivity and finishes the launcher after a
	 * one-second delay posted on mHandler.
	 */
	protected void onServiceReady() {
		Class<? extends Activity> classToStart;
		classToStart = AssistantActivity.class;
		// 初始化蓝牙信息
		if (Version.sdkAboveOrEqual(Build.VERSION_CODES.HONEYCOMB)) {
			BluetoothManager.getInstance().initBluetooth();
		}

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(LauncherActivity.this, classToStart);
				startActivity(intent);
				finish();
			}
		}, 1000);
	}
	/**
	 * Requires API 24 or higher. It walks the storage volumes and picks the first one whose text
	 * does not contain 内部 and that returns an access intent. For that volume it requests DCIM
	 * access and starts a five-second reminder. Returning after the first request means only one
	 * volume is ever asked for. If no volume qualifies, it only logs.
	 */
	public void checkDocument() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				StorageManager mStorageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
				List<StorageVolume> storageVolumes = mStorageManager.getStorageVolumes();
				if (storageVolumes != null) {
					for (int i = 0; i < storageVolumes.size(); i++) {
						Logger.i(TAG,"DocumentUtil checkDocument:" + storageVolumes.get(i));
						if (!storageVolumes.get(i).toString().contains("内部")) {
							Intent intent = storageVolumes.get(i).createAccessIntent(Environment.DIRECTORY_DCIM);
							// API 29+ returns no access intent.
							if (intent == null) {
								continue;
							}
							startActivityForResult(intent, REQUEST_CODE_DOCUMENT);
							Logger.i(TAG, "LauncherActivity DocumentUtil createAccessIntent");
							// 5秒后仍未授权则振动并提示
							delayScheduler = Executors.newScheduledThreadPool(1);
							delayScheduler.schedule(new Runnable() {
								@Override
								public void run() {
									UIThreadDispatcher.dispatch(new Runnable() {
										@Override
										public void run() {
											TipHelp.Vibrate(hisense.phone.monitor.utils.ContextUtil.get(),
													new long[]{500, 2000, 800, 1000, 500, 2000}, false);
											Toast.makeText(ContextUtil.get(), "需要授权才能进行外部存储",
													Toast.LENGTH_SHORT).show();
										}
									});
								}
							}, 5, TimeUnit.SECONDS);
							return;
						}
					}
					Logger.i(TAG, "LauncherActivity DocumentUtil checkDocument is null or no external card");
				}
		}
	}
/**
 * This is the request code checkDocument uses and onActivityResult matches.
 */
private static final  int REQUEST_CODE_DOCUMENT=208;
	//权限结果处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_DOCUMENT) {
			// The pending reminder is cancelled whatever the user chose.
			closeDelayScheduler();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				if (resultCode == Activity.RESULT_CANCELED) {
					Logger.i(TAG, "LauncherActivity DocumentUtil user not allow to write external");
					 // Refusing access closes the launcher.
					 finish();
				} else if (resultCode == Activity.RESULT_OK) {
					Logger.i(TAG, "LauncherActivity DocumentUtil:" + data.getData().toString() + " data.getFlags():" + data.getFlags());
					grantUriPermission(getPackageName(), data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					// Only the read and write bits actually present in the result are persisted.
					// Example: if data's flags carry only the read grant, takeFlags is read-only.
					final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					getContentResolver().takePersistableUriPermission(data.getData(), takeFlags);
					// The grant is kept both in the globals and in DocumentUtil/CommonUtils
					// storage for later writes.
					GlobalVariable.DOC_takeFlags = takeFlags;
					GlobalVariable.DOC_URI = data.getData();
					Logger.i(TAG, "DocumentUtil LauncherActivity takeFlags:" + takeFlags);
					DocumentUtil.saveTreeUri(ContextUtil.get(), HelpUtils.getSavePath(ContextUtil.get()), data.getData());
					CommonUtils.setDocRootPath(ContextUtil.get(), HelpUtils.getSavePath(ContextUtil.get()));
					CommonUtils.setDocSavePath(ContextUtil.get(), data.getData().toString());
					Logger.i(TAG, "LauncherActivity DocumentUtil ServiceWaitThread onActivityResult");
					// Only record (1) and preview (2) startups continue from here, and only if
					// Utils.checkPermission passes.
					if(GlobalVariable.StartupType==1&&Utils.checkPermission(ContextUtil.get())){
						CheckTypeUtil.startMonitorOp(getApplicationContext(), CheckTypeUtil.TYPE_ONLY_RECORD);
						finish();
					}else if(GlobalVariable.StartupType==2&&Utils.checkPermission(ContextUtil.get())){
						CheckTypeUtil.startMonitorOp(getApplicationContext(), CheckTypeUtil.TYPE_ONLY_PREVIEW);
						finish();
					}
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Safe to call repeatedly because the field is cleared after shutdown.
	 */
	public void closeDelayScheduler() {
		if (delayScheduler != null) {
			delayScheduler.shutdownNow();
			delayScheduler = null;
		}
	}

	/**
	 * The dialog cannot be cancelled, so a choice is forced. Agree stores NoPrompt as true and
	 * continues startup. Exit stores false and finishes, so the dialog returns on the next launch.
	 */
	private void showEntryPromptDlg() {
		Logger.d(TAG, "[showEntryPromptDlg]");
		HmctAlertDialog.Builder dialog = new HmctAlertDialog.Builder(context, R.style.DialogTheme);
		dialog.setTitle(R.string.hs_statement_dialog_title);
		dialog.setMessage(R.string.required_permission_msg);
		dialog.setCancelable(false);

		dialog.setPositiveButton(R.string.entry_prompt_agree, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {

				SPUtils.setNoPrompt(context, true);
				if (PhoneService.isReady()) {
					onServiceReady();
				} else {
					startPhoneService();
					mServiceThread = new ServiceWaitThread();
					mServiceThread.start();
				}
			}
		});

		dialog.setNegativeButton(R.string.entry_prompt_exit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				SPUtils.setNoPrompt(context, false);
				finish();
			}
		});
		HmctAlertDialog alertDialog = dialog.create();
		// The window is adjusted after create and before show, to sit at the bottom at full width.
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		alertDialog.show();
	}

	/**
	 * Polls PhoneService.isReady every 30 ms off the main thread, then posts the routing decision
	 * to mHandler.
	 */
	private class ServiceWaitThread extends Thread {
		public void run() {
			while (!PhoneService.isReady()) {
				try {
					sleep(30);
				} catch (InterruptedException e) {
					// An interrupt while waiting ends the thread with a RuntimeException instead
					// of continuing to poll.
					throw new RuntimeException("waiting thread sleep() has been interrupted");
				}
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// A check_type of 0 or 2 starts the monitor immediately, and 2 also records
					// the doc root path first. Any other value goes through checkDocument, and the
					// monitor is then started from onActivityResult.
					int check_type= HelpUtils.getExOrInternal(ContextUtil.get());
					if(check_type==2){
						CommonUtils.setDocRootPath(ContextUtil.get(), HelpUtils.getSavePath(ContextUtil.get()));
						Logger.i(TAG,"LauncherActivity getDocRootPath:"+CommonUtils.getDocRootPath(ContextUtil.get()));
					}
					Logger.i(TAG,"LauncherActivity DocumentUtil checkDocument index:"+check_type);
					// If checkPermission fails for a record or preview startup, control falls to
					// the last branch and the assistant opens instead.
					if(GlobalVariable.StartupType==1&&Utils.checkPermission(LauncherActivity.this)){
						if(check_type==0){
							finish();
							CheckTypeUtil.startMonitorOp(getApplicationContext(), CheckTypeUtil.TYPE_ONLY_RECORD);
						}else if(check_type==2){
							finish();
							CheckTypeUtil.startMonitorOp(getApplicationContext(), CheckTypeUtil.TYPE_ONLY_RECORD);
						}else{
							checkDocument();
						}
						Logger.i(TAG, "LauncherActivity DocumentUtil ServiceWaitThread GlobalVariable.StartupType==1");
					}else if(GlobalVariable.StartupType==2&&Utils.checkPermission(LauncherActivity.this)){
						if(check_type==0){
							finish();
							CheckTypeUtil.startMonitorOp(getApplicationContext(), CheckTypeUtil.TYPE_ONLY_PREVIEW);
						}else if(check_type==2){
							finish();
							CheckTypeUtil.startMonitorOp(getApplicationContext(), CheckTypeUtil.TYPE_ONLY_PREVIEW);
						}else{
							checkDocument();
						}
						Logger.i(TAG, "LauncherActivity DocumentUtil ServiceWaitThread GlobalVariable.StartupType==2");
					}else{
						// An sos startup announces a spoken prompt and then opens the assistant
						// like a normal launch.
						if(GlobalVariable.StartupType==3){
							HelpUtils.directSpeakText("请先登录海联,或者长按录像键进行录像");
							onServiceReady();
							Logger.i(TAG, "LauncherActivity DocumentUtil ServiceWaitThread GlobalVariable.StartupType==3");
							return;
						}
						Logger.i(TAG, "LauncherActivity DocumentUtil ServiceWaitThread GlobalVariable.StartupType==4");
						onServiceReady();
					}

				}
			});

			// Cleared on the worker thread right after posting, before the posted work runs.
			mServiceThread = null;
		}
	}

	private void startPhoneService() {
		//启动通信模块
		Intent action = new Intent(Intent.ACTION_MAIN);
		action.setClass(context, PhoneService.class);
		// Marks the start request with from=custom on an ACTION_MAIN intent aimed at PhoneService.
		action.putExtra("from","custom");
		startService(action);
	}
}

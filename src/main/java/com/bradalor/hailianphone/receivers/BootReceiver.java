/*
 * Reacts to device power broadcasts. On shutdown it records the event, stops any background
 * recording, reports the monitor and call flags as "0" while a phone activity instance exists, and
 * logs out of the business server. Reboot is only logged, while boot completion or the app's own
 * start action records a start event and measures the screen. The context is kept in a field so
 * the nested waiting thread can poll the network and launch the main activity.
 */
package com.bradalor.hailianphone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.PhonePreferences;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.video.BgVideoService;

import hisense.phone.monitor.utils.FileUtil;

public class BootReceiver extends BroadcastReceiver {

	private final String TAG = "BootReceiver";
	ServiceWaitThread mServiceThread;
	Handler mHandler;
	Context context;

	@Override
	public void onReceive(final Context context, Intent intent) {

		this.context = context;
		// Preferences receive the context before any branch runs.
		PhonePreferences.instance().setContext(context);
		// Every delivered intent must carry an action, since getAction() is dereferenced without a
		// check.
		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SHUTDOWN)) {
			Logger.d(TAG, "Device is shutting down, destroying LinphoneCore to unregister");
		    HelpUtils.opFileRecord("SHUTDOWN_"+SPUtils.getUserId(context), FileUtil.getDateTimeString(), "设备关机", null, null, "1");
			// The null check lets shutdown continue when the recording service was never created.
			if (BgVideoService.instance()!=null) {
				BgVideoService.instance().forceStopRecord();
			}
			PhonePreferences.instance();
			// Upload is reported unchanged; only the other three flags are reset.
			if (PhoneActivity.instance() !=null) { 
				DataUtils.Monitor = "0";
				DataUtils.AudioCall = "0";
				DataUtils.VideoCall = "0";
				DataUtils.reportStatus(ContextUtil.get(), DataUtils.Monitor, DataUtils.AudioCall, DataUtils.VideoCall, DataUtils.Upload);
			} 
			
			if (PhoneManager.getInstance() !=null) {

				Logger.i(TAG, "PhoneManager.getInstance()!=null ");
				PhoneManager.getInstance().logoutBusinessServer(ContextUtil.get());

			}

		} else if (intent.getAction().equalsIgnoreCase("android.intent.action.REBOOT")) {
			Logger.d(TAG, "Device is reboot");
		
		} else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)||
				intent.getAction().equalsIgnoreCase("com.hailian.start.from.other")) {
				HelpUtils.opFileRecord("START_"+SPUtils.getUserId(context), FileUtil.getDateTimeString(), "设备启动", null, null, "1");
			Utils.getDeviceSize(context);
			Logger.d(TAG, "intent.getAction():"+ intent.getAction()+" "+GlobalVariable.SCREEN_HEIGHT);
			// A mobile device returns here unless XinZhengJianYu is set or LinYiZhengFa equals 1.
			if (HelpUtils.isMobile() && !GlobalVariable.XinZhengJianYu && (GlobalVariable.LinYiZhengFa != 1)) {
			return;
			}
		}
	}		
	// Waits until the network is available, then launches the app's main activity.
	private class ServiceWaitThread extends Thread {
		public void run() {
			// Polls every 200 ms; an interrupt ends the thread with a RuntimeException.
			while (!Utils.isNetworkAvailable(context)) {
				try {
					sleep(200);
				} catch (InterruptedException e) {
					throw new RuntimeException("waiting thread sleep() has been interrupted");
				}
			}
			// mHandler must be assigned before this thread runs, because the launch is posted
			// through it one second after the network appears.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					Logger.i(TAG, "BootReceiver Device is device start ");
					Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	        		context.startActivity(intent);
				}
			}, 1000 );
			mServiceThread = null;
		}
	};
}

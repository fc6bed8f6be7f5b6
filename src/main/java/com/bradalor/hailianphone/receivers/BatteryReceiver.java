/*
 * Reacts to system and custom broadcasts that threaten an ongoing capture session in
 * BgVideoService: low battery, battery removal, USB plug-in, another app taking the camera or
 * microphone, low storage and a power-button reboot. A single onReceive branches on the intent
 * action; each branch checks whether the service instance exists, then saves temporary data or
 * stops the service. It announces the event by speech, toast or vibration, and writes an operation
 * log when the account online status is 1. The shared GlobalVariable flags select which message is
 * spoken and, in the battery branch, remember whether the battery was already seen as removed.
 */
package com.bradalor.hailianphone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.TipHelp;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.video.BgVideoService;

import hisense.phone.monitor.utils.FileUtil;

public class BatteryReceiver extends BroadcastReceiver {
	private final String TAG = "BatteryReceiver";
	@Override
	public void onReceive(final Context context, Intent intent) {
		// Temporary data is saved before any alert, so it is kept even if the device shuts down
		// soon after. The alarm is sent only when the account is online and a network is
		// available.
		if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
			Logger.i(TAG, "BatteryReceiver ACTION_BATTERY_LOW");
			if (BgVideoService.instance() != null) {
				BgVideoService.instance().dealTempSave();
			}
			if (SPUtils.getAccountOnlineStatus(ContextUtil.get()) == 1) {
				 if (Utils.isNetworkAvailable(ContextUtil.get())) {
					 DataUtils.stayAlarm(context, "3");
				 }
			}
			TipHelp.Vibrate(hisense.phone.monitor.utils.ContextUtil.get(), 
					new long[] { 500, 2000, 800, 1000, 500, 2000 }, false);
			HelpUtils.speakText("已处于低电量", 4);
		} else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			Logger.i(TAG, "BatteryReceiver ACTION_BATTERY_CHANGED");
			// A missing extra defaults to true, so an intent without it never counts as a removal.
			boolean present = intent.getBooleanExtra("present", true);
			Logger.i(TAG, "BatteryReceiver ACTION_BATTERY_CHANGED EXTRA_PRESENT present:" + present);
			//电池被取走
			if (!present && GlobalVariable.isPresentBattery) {
				GlobalVariable.isPresentBattery = false;  
				Logger.i(TAG, "BatteryReceiver ACTION_BATTERY_CHANGED EXTRA_PRESENT");
				if (BgVideoService.instance() != null) {
				    BgVideoService.instance().dealTempSave(); 
                    if (SPUtils.getAccountOnlineStatus(context) == 1) {
                        DataUtils.recordOptLog(ContextUtil.get(), "异常处理", "电池被取下", "在" + Utils.getDateTimeString() + "电池被取下");
                    }
				    // The return happens only when the service exists. Without the service,
				    // control falls through to the plug check below.
				    return;
				}
			}
			// Re-arms the removal detector, so a later removal is reported again.
			if (present) {
				GlobalVariable.isPresentBattery = true;
			}
			Logger.i(TAG, "BatteryReceiver ACTION_BATTERY_CHANGED EXTRA_PRESENT isPresentBattery:" + GlobalVariable.isPresentBattery);
			
			// The default of 0 matches no plug type, so a missing extra never triggers the USB
			// branch.
			int plug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);  
            boolean isUsbEnable= SPSettingUtils.getUSbEnable(context);
            Logger.i(TAG, "BatteryReceiver ACTION_BATTERY_CHANGED EXTRA_PLUGGED plug:" + plug + "  isUsbEnable:" + isUsbEnable);
            //USB 连接时退出相关程序
            if(plug==BatteryManager.BATTERY_PLUGGED_USB&&isUsbEnable){    
            	if (BgVideoService.instance() != null) {
            		BgVideoService.instance().stopBgVideoService();
            		
            		// The if/else-if order makes SEND_AND_RECORD win when several mode flags are
            		// set. When no flag is set, nothing is spoken but the toast still shows.
            		if (GlobalVariable.SEND_AND_RECORD) {
            			HelpUtils.speakText("监控和录像退出", 2);
            		} else if (GlobalVariable.ONLY_RECORD) {
            			HelpUtils.speakText("录像保存退出", 2);
            		} else if (GlobalVariable.ONLY_MONITOR) {
            			HelpUtils.speakText("结束监控", 2);
            		} 
            		
            		Toast.makeText(context, "数据连接,相关程序退出", Toast.LENGTH_LONG).show();
            		// The online log is deferred by 2000 ms and rechecks online status and network
            		// when it runs, not when the broadcast arrived.
            		UIThreadDispatcher.dispatchDelayed(new Runnable() {
            		    @Override
            		    public void run() {
            	            if (SPUtils.getAccountOnlineStatus(ContextUtil.get()) == 1
            	                    && Utils.isNetworkAvailable(ContextUtil.get())) {
            	                DataUtils.recordOptLog(ContextUtil.get(), "异常处理", "插入USB", "在" + Utils.getDateTimeString() + "插入USB");
            	            }
            		    }
            		}, 2000);
            		// The local file record is written immediately, whatever the online state,
            		// unlike the remote log above.
            		HelpUtils.opFileRecord("OP_" + SPUtils.getUserId(ContextUtil.get()), FileUtil.getDateTimeString(),
            				"插入USB", null, null, "1");
            	}
            }
		}  else if ("android.intent.action.EVENT_GRAB_CAMERA".equals(intent.getAction())) {
			Logger.i(TAG, "BatteryReceiver ACTION_BATTERY_CHANGED Egrab_camera");
			if (BgVideoService.instance() != null) {
				if (GlobalVariable.SEND_AND_RECORD) {
					HelpUtils.speakText("摄像头被占用，监控和录像退出", 2);
				} else if (GlobalVariable.ONLY_RECORD) {
					HelpUtils.speakText("摄像头被占用，录像保存退出", 2);
				} else if (GlobalVariable.ONLY_MONITOR) {
					HelpUtils.speakText("摄像头被占用，结束监控", 2);
				} else {
					HelpUtils.speakText("摄像头被占用，结束预览", 2);
				}

				Toast.makeText(context, "摄像头被占用", Toast.LENGTH_SHORT).show();
				BgVideoService.instance().stopBgVideoService();

				if (SPUtils.getAccountOnlineStatus(context) == 1) {
					DataUtils.recordOptLog(ContextUtil.get(), "异常处理", "摄像头被占用", "在" + Utils.getDateTimeString() + "摄像头被占用");
				}

			}
		} else if ("android.intent.action.EVENT_GRAB_AUDIO".equals(intent.getAction())) {
			Logger.i(TAG, "BatteryReceiver ACTION_BATTERY_CHANGED grab_audio");
			if (BgVideoService.instance() != null) {

				String pkg = intent.getStringExtra("package");
				int source = intent.getIntExtra("audiosouce", -1);
				Logger.i(TAG, "BatteryReceiver ACTION_BATTERY_CHANGED grab_audio :" + pkg + " source:" + source);
				// A grab reported with an empty package, or by this app's own package, is ignored.
				// That keeps the app's own audio use from stopping itself.
				if (!TextUtils.isEmpty(pkg) && !pkg.equals("com.bradalor.hailianphone")) {
					if (GlobalVariable.SEND_AND_RECORD) {
						HelpUtils.speakText("麦克风被占用，监控和录像退出", 2);
					} else if (GlobalVariable.ONLY_RECORD) {
						HelpUtils.speakText("麦克风被占用，录像保存退出", 2);
					} else if (GlobalVariable.ONLY_MONITOR) {
						HelpUtils.speakText("麦克风被占用，结束监控", 2);
					} else {
						HelpUtils.speakText("麦克风被占用，结束预览", 2);
					}

					Toast.makeText(context, "麦克风被占用", Toast.LENGTH_SHORT).show();
					BgVideoService.instance().stopBgVideoService();

					if (SPUtils.getAccountOnlineStatus(context) == 1) {
						DataUtils.recordOptLog(ContextUtil.get(), "异常处理", "麦克风被占用", "在" + Utils.getDateTimeString() + "麦克风被占用");
					}

				}
			}
		}
		else if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(intent.getAction())) {
		    Logger.i(TAG, "BatteryReceiver ACTION_DEVICE_STORAGE_LOW");
		    // Cover-delete takes priority. When it is enabled, files are deleted and none of the
		    // stop logic runs.
		    boolean enable = SPSettingUtils.getCoverDeleteEnable(ContextUtil.get());
            if(enable){
                Logger.i(TAG, "BatteryReceiver ACTION_DEVICE_STORAGE_LOW start coverdelete");
                HelpUtils.coverDeleteFile();
                return;
            }
            int index=HelpUtils.getExOrInternal(ContextUtil.get());
            // Values 1 and 2 from getExOrInternal end handling here with only a log line.
            if(index==1||index==2){
                Logger.i(TAG, "BatteryReceiver ACTION_DEVICE_STORAGE_LOW index==1");
                return;
            }
			if (BgVideoService.instance() != null) {
				// Speech, stop and toast run on the UI thread via the dispatcher. The log and file
				// record below run synchronously, possibly before that runnable executes.
				UIThreadDispatcher.dispatch(new Runnable() {
					@Override
					public void run() {  
						// Only the two recording modes stop the service. In monitor-only mode the
						// service keeps running, but the toast still appears.
						if (GlobalVariable.SEND_AND_RECORD) {
							HelpUtils.speakText("存储容量不足，监控和录像退出", 2);
							BgVideoService.instance().stopBgVideoService();
						} else if (GlobalVariable.ONLY_RECORD) {
							HelpUtils.speakText("存储容量不足，录像保存退出", 2);
							BgVideoService.instance().stopBgVideoService();
						}
						
						Toast.makeText(ContextUtil.get(), "存储容量不足", Toast.LENGTH_SHORT).show();
					}
				});
				if (SPUtils.getAccountOnlineStatus(context) == 1) {
					DataUtils.recordOptLog(ContextUtil.get(), "异常处理", "存储容量不足", "在" + Utils.getDateTimeString() + "存储容量不足");
				}
				// Recorded whenever the service exists, even when neither recording mode applied
				// and nothing was stopped.
				HelpUtils.opFileRecord("LOW_STORAGE", FileUtil.getDateTimeString(), "低存储退出", null, null, "1");
			}
		}  else if ("android.intent.action.CUSTOM_STORAGE_LOW".equals(intent.getAction())) {
            Logger.i(TAG, "BatteryReceiver STORAGE_LOW");
            boolean enable = SPSettingUtils.getCoverDeleteEnable(ContextUtil.get());
            if(enable){
                Logger.i(TAG, "BatteryReceiver STORAGE_LOW start coverdelete");
                HelpUtils.coverDeleteFile();
                return;
            }
            if (BgVideoService.instance() != null) {
                UIThreadDispatcher.dispatch(new Runnable() {
                    @Override
                    public void run() {  
                        TipHelp.Vibrate(ContextUtil.get(), new long[]{100, 300, 100, 300}, true);
                        if (GlobalVariable.SEND_AND_RECORD) {
                            HelpUtils.speakText("存储容量不足，监控和录像退出", 2);
                            BgVideoService.instance().stopBgVideoService();
                        } else if (GlobalVariable.ONLY_RECORD) {
                            HelpUtils.speakText("存储容量不足，录像保存退出", 2);
                            BgVideoService.instance().stopBgVideoService();
                        } 
                        
                        Toast.makeText(ContextUtil.get(), "存储容量不足", Toast.LENGTH_SHORT).show();
                        if (SPUtils.getAccountOnlineStatus(ContextUtil.get()) == 1) {
                            DataUtils.recordOptLog(ContextUtil.get(), "异常处理", "存储容量不足", "在" + Utils.getDateTimeString() + "存储容量不足");
                        }
                        HelpUtils.opFileRecord("LOW_STORAGE", FileUtil.getDateTimeString(), "低存储退出", null, null, "1");
                    }
                });
            }
        } else if ("android.intent.action.ACTION_REBOOT".equals(intent.getAction())) {
			// Saves temporary data before the reboot. The log here requires only online status,
			// not a network check.
			Logger.i(TAG, "BatteryReceiver Const.longpress_reboot");
			if (BgVideoService.instance() != null) {
				BgVideoService.instance().dealTempSave();
			}
			if (SPUtils.getAccountOnlineStatus(context) == 1) {
				DataUtils.recordOptLog(ContextUtil.get(), "异常处理", "电源长按", "在" + Utils.getDateTimeString() + "电源长按8秒");
			}
		}
	}
}

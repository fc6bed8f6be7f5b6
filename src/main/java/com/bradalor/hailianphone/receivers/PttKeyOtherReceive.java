/*
 * Turns hardware key broadcasts from many device models into app actions: push-to-talk press and
 * release, SOS, remote monitoring, local video recording and photo capture. onReceive picks a
 * branch by a substring of Build.MODEL and then by the intent action, sometimes also by extras,
 * and calls one of the private helpers. The helpers read and write shared static state in
 * GlobalVariable, Utils, VoipCallGroupFragment and the service singletons (PhoneService,
 * PhoneManager, BgVideoService, UvcCameraService). Where the app is not logged in or its services
 * are not running, most helpers launch the app's launch activity instead of acting. Many branches
 * first check SPSettingUtils.getPTTKeyEnable and drop the event when it is off.
 */
package com.bradalor.hailianphone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.PhoneService;
import com.bradalor.hailianphone.PhoneUtils;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.assistant.AssistantActivity;
import com.bradalor.hailianphone.business.LocationService;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.SoundPlayUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.uvccam.UvcCameraService;
import com.bradalor.hailianphone.video.BgVideoService;
import com.bradalor.hailianphone.video.CheckTypeUtil;
import com.bradalor.hailianphone.video.TakePicUtil;
import com.bradalor.hailianphone.voip.VoipCallGroupFragment;

import hisense.phone.monitor.utils.CommonUtils;
import hisense.phone.monitor.utils.ContextUtil;

public class PttKeyOtherReceive extends BroadcastReceiver {
	private final String TAG = "PttKeyOtherReceive";
	/**
	 * Both are reloaded by keyPTTDown and keyPTTUp on every call, so they only hold the values
	 * read during the latest key event.
	 */
	private String choiceGroupNum;
	private String userNum;
	/**
	 * Set at the start of every onReceive and used by all helpers, including the delayed
	 * runnables, so those helpers depend on onReceive having run first.
	 */
	private Context mContext;
	private String model;

	/**
	 * Dispatch runs in order and stops at the first match. The first model group is tested before
	 * anything else. Otherwise the generic custom and floating-button actions are tried for any
	 * model, then the model-specific branches, and last the separate-PTT and in-app actions. A
	 * device whose model matches a specific branch never reaches those last actions.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		model = Build.MODEL;
		Logger.i(TAG, "PttKeyOtherReceive curCallNum: model " + model);
		// The first substring is compared case-sensitively against the raw model, while the other
		// two are compared after lowercasing both sides.
		if (model.contains("DATANG") || model.toLowerCase().contains("ctyon")||model.toLowerCase().contains("VT-V10".toLowerCase())) {
			Logger.i(TAG, "PttKeyOtherReceive DATANG curCallNum: model " + model);
			if (intent.getAction().equalsIgnoreCase("android.intent.action.PTT.down")
					|| intent.getAction().equalsIgnoreCase("com.android.ctyon.PTT.KEY_DOWN")) {
				Logger.i(TAG, "PttKeyOtherReceive DATANG 3 party long press ");
				keyPTTDown();
			} else if (intent.getAction().equalsIgnoreCase("android.intent.action.PTT.up")
					|| intent.getAction().equalsIgnoreCase("com.android.ctyon.PTT.KEY_UP")) {
				Logger.i(TAG, "PttKeyOtherReceive DATANG 3 party up ");
				keyPTTUp();
			} else if (intent.getAction().equalsIgnoreCase("com.android.ctyon.SOS.KEY_DOWN")) {
				Logger.i(TAG, "PttKeyOtherReceive press Ctyon_SosDown");
				if (PhoneService.isReady() && PhoneActivity.isInstanciated()) {
					DataUtils.getSOSRecord(context);
					HelpUtils.speakText(context, "已发送紧急告警已发送", HelpUtils.TTS_TYPE_LOCAL_SOS);
				} else {
					Intent intentPhone = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
					context.startActivity(intentPhone);
				}
			} else if (intent.getAction().equalsIgnoreCase("android.intent.action.SOS.up")
					|| intent.getAction().equalsIgnoreCase("android.intent.action.SOS_CALL_RESULT")) {
				Logger.i(TAG, "PttKeyOtherReceive press DaTang_SOS");
				keySos(context);
			} else if (intent.getAction().equalsIgnoreCase("android.intent.action.CAMERA.down")) {
				Logger.i(TAG, "PttKeyOtherReceive press DaTang_SOS");
				dealLocalRecord(0);
			}
		} else {
			// These generic actions are checked before any model test, so they behave the same on
			// every model outside the first group. They are not gated by the PTT-enable setting.
			if (intent.getAction().equalsIgnoreCase("android.intent.action.CUSTOM.PTT.DOWN")) {
				Logger.i(TAG, "PttKeyOtherReceive press Custom_Down");
				keyPTTDown();
			} else if (intent.getAction().equalsIgnoreCase("android.intent.action.CUSTOM.PTT.UP")) {
				Logger.i(TAG, "PttKeyOtherReceive press Custom_Up");
				keyPTTUp();
			}else if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_FLOAT_PTTKEY_DOWN")) {
				Logger.i(TAG, "PttKeyOtherReceive press PTT_FLOAT_DOWN");
				keyPTTDown();
			} else if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_FLOAT_PTTKEY_UP")) {
				Logger.i(TAG, "PttKeyOtherReceive press PTT_FLOAT_UP");
				keyPTTUp();
			} else if (intent.getAction().equalsIgnoreCase("android.intent.action.CUSTOM.SOS")) {
				Logger.i(TAG, "PttKeyOtherReceive press Custom_SOS");
				keySos(context);
			} else if (model.toLowerCase().contains("q908")) {
               if (intent.getAction().equalsIgnoreCase("intent.action.GOSO_QUICK_ACCESS_APP")) {
	            Logger.i(TAG, "PttKeyOtherReceive :intent.action.GOSO_QUICK_ACCESS_APP");
				
				// A missing extra yields -1, which matches neither handled type, so the event is
				// ignored.
				int keyType = intent.getIntExtra("extra_quick_access_type", -1);
				Logger.i(TAG,"PttKeyOtherReceive EXTRA_QUICK_ACCESS_TYPE: keyType" + keyType);
				// For this type the PTT-enable setting is checked first. An action value of 1
				// presses, 0 releases, and any other value does nothing.
				if (keyType == 3) {
					int state;
					if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
						return;
					}
					state = intent.getIntExtra("extra_quick_button_action", -1);
					Logger.i(TAG,"PttKeyOtherReceive EXTRA_QUICK_BUTTON_ACTION: state"+ state);

					if (state == 0) {
						keyPTTUp();
					} else if (state == 1) {
						keyPTTDown();
					}
				} else if(keyType == 0) {
					// The SOS only fires on action value 1, so a second broadcast with another
					// value does not trigger it twice.
					int state = intent.getIntExtra("extra_quick_button_action", -1);
					Logger.i(TAG,"PttKeyOtherReceive press SOS state："+ state );
					
					if (state == 1) {
						keySos(context);
					}
				}
               }
			} else if (model.toLowerCase().contains("q603") || model.toLowerCase().contains("q606")) {
				if (intent.getAction().equalsIgnoreCase("com.android.action.ptt")) {
					Logger.i(TAG, "PttKeyOtherReceive ACTION_Q603_PTT");
					int keyType = intent.getIntExtra("ptt_action", -1);
					Logger.i(TAG, "PttKeyOtherReceive EXTRA_QUICK_ACCESS_TYPE: keyType" + keyType);
					if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
						return;
					}
					// Here the values are the reverse of the branch above: 0 presses and 1
					// releases, with -1 when the extra is missing.
					if (keyType == 0) {
						keyPTTDown();
					} else if (keyType == 1) {
						keyPTTUp();
					}
				} else if (intent.getAction().equalsIgnoreCase("android.com.sos")) {
					Logger.i(TAG, "PttKeyOtherReceive press ACTION_Q603_SOS");
					keySos(context);
				}
			} else if (model.toLowerCase().contains("l401")) {
				// Each PTT action checks the enable setting on its own. The SOS action is not
				// gated.
				if (intent.getAction().equalsIgnoreCase("com.dfl.s02.pttDown")) {
					Logger.i(TAG, "PttKeyOtherReceive ACTION_L401_PTT_DOWN");
					if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
						return;
					}
					keyPTTDown();
				} else if (intent.getAction().equalsIgnoreCase("com.dfl.s02.pttup")) {
					Logger.i(TAG, "PttKeyOtherReceive ACTION_L401_PTT_DOWN");
					if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
						return;
					}
					keyPTTUp();
				} else if (intent.getAction().equalsIgnoreCase("android.intent.action.SOS.down")) {
					Logger.i(TAG, "PttKeyOtherReceive press ACTION_L401_SOS");
					keySos(context);
				}
			} else if (model.toLowerCase().contains("msm8953")) {
				// Same two PTT actions as the branch above, with no SOS action.
				if (intent.getAction().equalsIgnoreCase("com.dfl.s02.pttDown")) {
					Logger.i(TAG, "PttKeyOtherReceive ACTION_L401_PTT_DOWN");
					if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
						return;
					}
					keyPTTDown();
				} else if (intent.getAction().equalsIgnoreCase("com.dfl.s02.pttup")) {
					Logger.i(TAG, "PttKeyOtherReceive ACTION_L401_PTT_DOWN");
					if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
						return;
					}
					keyPTTUp();
				}
			} else if (model.toLowerCase().contains("z2_helmet")) {
				if (intent.getAction().equalsIgnoreCase("com.nitc.keyevent_sos")) {
					Logger.i(TAG, "PttKeyOtherReceive press ACTION_HELMET_SOS_DOWN");
					// Only isDown == 1 raises the SOS. A missing extra gives -1 and is ignored.
					int keyType = intent.getIntExtra("isDown", -1);
					if (keyType == 1) {
						keySos(context);
					}
				} else if (intent.getAction().equalsIgnoreCase("com.nitc.keyevent_longpress")) {
					// A long press starts or surfaces video through keyLocalVideo, and a short
					// press toggles local recording.
					Logger.i(TAG, "PttKeyOtherReceive press ACTION_HELMET_RECORD_DOWN:");
					keyLocalVideo(mContext);
				} else if (intent.getAction().equalsIgnoreCase("com.nitc.keyevent_shortpress")) {
					Logger.i(TAG, "PttKeyOtherReceive press ACTION_HELMET_RECORD_END:");
					dealLocalRecord(0);
				}
			} else if (model.toLowerCase().contains("YL-T5".toLowerCase())||model.toLowerCase().contains("ZXAN9".toLowerCase())) {
				Logger.i(TAG, "PttKeyOtherReceive YL-T5:" + intent.getAction());
				if (intent.getAction().equalsIgnoreCase("zzx_action_record")) {
					Logger.i(TAG, "PttKeyOtherReceive ACTION_YLT5_RECORD");
					// true means start or surface video; false, which is also the default when the
					// extra is missing, toggles local recording. The enable setting gates both.
					boolean keyType = intent.getBooleanExtra("zzx_state", false);
					Logger.i(TAG, "PttKeyOtherReceive N9S: keyType" + keyType);
					if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
						return;
					}
					if (keyType) {
						keyLocalVideo(mContext);
					} else {
						dealLocalRecord(0);
					}
				} else if (intent.getAction().equalsIgnoreCase("com.yl.ptt.keydown")) {
					keyPTTDown();
					Logger.i(TAG, "PttKeyOtherReceive N9S PTT_N9S_ACTION_DOWN:");
				} else if (intent.getAction().equalsIgnoreCase("com.yl.ptt.keyup")) {
					Logger.i(TAG, "PttKeyOtherReceive N9S PTT_N9S_ACTION_UP");
					keyPTTUp();
				} else if (intent.getAction().equalsIgnoreCase("zzx_action_capture")) {
					// 0 starts a preview and then takes a photo, 2 takes a photo from an already
					// running camera, and any other value, including a missing extra, is ignored.
					int keyType = intent.getIntExtra("zzx_state", -1);
					Logger.i(TAG, "PttKeyOtherReceive N9S CAPTURE_N9S_ACTION:" + keyType);
					if (keyType == 0) {
						startTakePreviewPic(mContext);
					}else if(keyType == 2){
						onlySnapPic(mContext);
					}
				}
			} else if (model.toLowerCase().contains("N9S".toLowerCase())) {
				Logger.i(TAG, "PttKeyOtherReceive ACTION_YLT5_RECORD:" + intent.getAction());
				// Same handling as the branch above, including the enable check that only covers
				// the record action.
				if (intent.getAction().equalsIgnoreCase("zzx_action_record")) {
					Logger.i(TAG, "PttKeyOtherReceive ACTION_YLT5_RECORD");
					boolean keyType = intent.getBooleanExtra("zzx_state", false);
					Logger.i(TAG, "PttKeyOtherReceive N9S: keyType" + keyType);
					if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
						return;
					}
					if (keyType) {
						keyLocalVideo(mContext);
						Logger.i(TAG, "PttKeyOtherReceive keyLocalVideo");
					} else {
						Logger.i(TAG, "PttKeyOtherReceive dealLocalRecord");
						dealLocalRecord(0);
					}
				} else if (intent.getAction().equalsIgnoreCase("com.yl.ptt.keydown")) {
					keyPTTDown();
					Logger.i(TAG, "PttKeyOtherReceive N9S PTT_N9S_ACTION_DOWN:");
				} else if (intent.getAction().equalsIgnoreCase("com.yl.ptt.keyup")) {
					Logger.i(TAG, "PttKeyOtherReceive N9S PTT_N9S_ACTION_UP");
					keyPTTUp();
				} else if (intent.getAction().equalsIgnoreCase("zzx_action_capture")) {
					int keyType = intent.getIntExtra("zzx_state", -1);
					Logger.i(TAG, "PttKeyOtherReceive N9S CAPTURE_N9S_ACTION:" + keyType);
                    if (keyType == 0) {
                        startTakePreviewPic(mContext);
                    }else if(keyType == 2){
                        onlySnapPic(mContext);
                    }
				}
			} else if (model.toLowerCase().contains("DM6e".toLowerCase())) {
				Logger.i(TAG, "PttKeyOtherReceive DM6e:" + intent.getAction());
				// This model's PTT actions are not gated by the enable setting.
				if (intent.getAction().equalsIgnoreCase("com.android.common.PTT.down")) {
					Logger.i(TAG, "PttKeyOtherReceive DM6e DaTang_Down");
					keyPTTDown();
				} else if (intent.getAction().equalsIgnoreCase("com.android.common.PTT.up")) {
					Logger.i(TAG, "PttKeyOtherReceive DM6e 3 party up ");
					keyPTTUp();
				}
			}else if (model.toLowerCase().contains("XLT801".toLowerCase())) {
                Logger.i(TAG, "PttKeyOtherReceive XLT801:" + intent.getAction());
                if (intent.getAction().equalsIgnoreCase("com.android.intent.ptt.down")) {
                    Logger.i(TAG, "PttKeyOtherReceive XLT801 DaTang_Down");
                    keyPTTDown();
                } else if (intent.getAction().equalsIgnoreCase("com.android.intent.ptt.up")) {
                    Logger.i(TAG, "PttKeyOtherReceive XLT801 3 party up ");
                    keyPTTUp();
                }
            }else if (model.toLowerCase().contains("sq42t")) {
				Logger.i(TAG, "PttKeyOtherReceive SQ42T");
				// This branch and the ones after it check the enable setting before both press and
				// release.
				if (intent.getAction().equalsIgnoreCase("android.intent.action.PTT_KEYDOWN")) {
					Logger.i(TAG, "PttKeyOtherReceive PTT_YBX_DOWN");
					if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
						return;
					}
					keyPTTDown();
				} else if (intent.getAction().equalsIgnoreCase("android.intent.action.PTT_KEYUP")) {
					Logger.i(TAG, "PttKeyOtherReceive PTT_YBX_UP");
					if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
						return;
					}
					keyPTTUp();
				}
			} else if (model.toLowerCase().contains("miw5136")) {
				// Each camera button broadcast toggles local recording.
				if (intent.getAction().equalsIgnoreCase("android.intent.action.CAMERA_BUTTON")) {
					Logger.i(TAG, "PttKeyOtherReceive press CAMERA_HYW_BUTTON:");
					dealLocalRecord(0);
				}
			} else if (model.toLowerCase().contains("cl310a")) {
				if (intent.getAction().equalsIgnoreCase("android.intent.action.SIDE_KEY_INTENT")) {
					// Bundle.getInt returns 0 for a missing key, so a missing key behaves like 0
					// in the comparisons below.
					Bundle bundle = intent.getExtras();
					int key_code = bundle.getInt("key_code");
					int key_event = bundle.getInt("key_event");
					int key_status = bundle.getInt("key_status");
					Logger.i(TAG, "PttKeyOtherReceive press CAMERA_TIANLONG: key_event" + key_event + " key_code:"
							+ key_code + " key_status:" + key_status);
					// The three values together choose the action. For example, event 1, code 285
					// with status 0 presses PTT and status 1 releases it, while event 0, code 27,
					// status 0 takes a single photo.
					if (key_event == 0 && key_code == 27 && key_status == 0) {
						onlySnapPic(mContext);
					} else if (key_event == 1 && key_code == 285 && key_status == 0) {
						if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
							return;
						}
						keyPTTDown();
					} else if (key_event == 1 && key_code == 285 && key_status == 1) {
						if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
							return;
						}
						keyPTTUp();
					} else if (key_event == 1 && key_code == 135 && key_status == 1) {
						Logger.i(TAG, "PttKeyOtherReceive press CAMERA_TIANLONG: keyLocalVideo");
					} else if (key_event == 0 && key_code == 135 && key_status == 0) {
						Logger.i(TAG, "PttKeyOtherReceive press CAMERA_TIANLONG: dealLocalRecord");
						dealLocalRecord(0);
					} else if (key_event == 1 && key_code == 284 && key_status == 1) {
						Logger.i(TAG, "PttKeyOtherReceive press CAMERA_TIANLONG: sos");
					} else if (key_event == 0 && key_code == 284 && key_status == 1) {
						Logger.i(TAG, "PttKeyOtherReceive press CAMERA_TIANLONG: sos");
						// The file-mark flag is only set while a recording mode is active.
						// Otherwise this combination does nothing beyond the log line.
						if(GlobalVariable.ONLY_RECORD || GlobalVariable.SEND_AND_RECORD){
							CommonUtils.setImpMark(ContextUtil.get(), true);
							HelpUtils.speakText(context, "重点文件标记", HelpUtils.TTS_TYPE_CUSTOM);
						}
					}
				}
			} else if (model.toLowerCase().contains("gr37")) {
				Logger.i(TAG, "PttKeyOtherReceive gr37 ");
				if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_PTTKEY_DOWN")) {
					Logger.i(TAG, "PttKeyOtherReceive PTT_GR37_DOWN");
					if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
						return;
					}
					keyPTTDown();
				} else if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_PTTKEY_UP")) {
					Logger.i(TAG, "PttKeyOtherReceive PTT_GR37_UP");
					if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
						return;
					}
					keyPTTUp();
				}
			} else if (model.toLowerCase().contains("gr39")) {
				Logger.i(TAG, "PttKeyOtherReceive gr39 ");
				// These action strings also appear in the first model group, but here they are
				// gated by the enable setting.
				if (intent.getAction().equalsIgnoreCase("android.intent.action.PTT.down")) {
					Logger.i(TAG, "PttKeyOtherReceive PTT_GR39_DOWN");
					if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
						return;
					}
					keyPTTDown();
				} else if (intent.getAction().equalsIgnoreCase("android.intent.action.PTT.up")) {
					Logger.i(TAG, "PttKeyOtherReceive PTT_GR39_UP");
					if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
						return;
					}
					keyPTTUp();
				}
			} else if (model.toLowerCase().contains("shuguo s1")) {
				Logger.i(TAG, "PttKeyOtherReceive model: " + model);
				if (intent.getAction().equalsIgnoreCase("com.android.action.OPEN_THIRDPARTY_PTT_APPLICATION")) {
					Logger.i(TAG, "PttKeyOtherReceive PTT_SHUGUO");
					if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
						return;
					}
					// A missing extra reads as false, so the event is treated as a release.
					boolean keyType = intent.getBooleanExtra("fromPttDown", false);
					Logger.i(TAG, "PttKeyOtherReceive PTT_SHUGUO keyType:" + keyType);
					if (keyType) {
						keyPTTDown();
					} else {
						keyPTTUp();
					}
				} else if (intent.getAction().equalsIgnoreCase("android.intent.action.SOS.down_long")) {
					Logger.i(TAG, "PttKeyOtherReceive SOS_SHUGUO");
					keySos(context);
				} else if (intent.getAction().equalsIgnoreCase("com.android.zello.key.camera_long")) {
					Logger.i(TAG, "PttKeyOtherReceive MONITOR_SHUGUO");
					keyMonitor(context);
				}
			} else if (model.toLowerCase().contains("WaterproofE81".toLowerCase())) {
				Logger.i(TAG, "PttKeyOtherReceive WaterproofE81 ");
				// Press and release are both gated by the enable setting.
				if (intent.getAction().equalsIgnoreCase("com.runbo.poc.key.down")) {
					Logger.i(TAG, "PttKeyOtherReceive PTT_Runbo_DOWN");
					if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
						return;
					}
					keyPTTDown();
				} else if (intent.getAction().equalsIgnoreCase("com.runbo.poc.key.up")) {
					Logger.i(TAG, "PttKeyOtherReceive PTT_GR39_UP");
					if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
						return;
					}
					keyPTTUp();
				}
			} else if (intent.getAction().equalsIgnoreCase("android.intent.action.separate.ptt")) {
				Logger.i(TAG, "PttKeyOtherReceiveandroid.intent.action.separate.ptt");
				// No toggling happens while a GSM call is on, so the press count and timestamp
				// stay unchanged.
				if (PhoneManager.getInstance() != null) {
					boolean isGSM = PhoneManager.getInstance().getCallGsmON();
					Logger.i(TAG, "PttKeyOtherReceive PTT_SEPATATE isGSM: " + isGSM);
					if (isGSM) {
						return;
					}
				}
				// presses within 3000ms of the last accepted one are ignored; accepted presses toggle down/up
				if ((System.currentTimeMillis() - GlobalVariable.pttTime) >= 3000) {
					// For example, with pttCount 0 the first accepted press makes it 1, which is
					// odd, and presses. A press 1500 ms later is ignored. One 3500 ms later makes
					// it 2, which resets it to 0 and releases. pttTime is updated before the
					// enable check, so a disabled key still consumes a toggle.
					GlobalVariable.pttCount++;
					Logger.i(TAG, "PttKeyOtherReceive pttCount:" + GlobalVariable.pttCount);
					GlobalVariable.pttTime = System.currentTimeMillis();
					if (GlobalVariable.pttCount % 2 == 1) {
						if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
							return;
						}
						keyPTTDown();
					} else if (GlobalVariable.pttCount % 2 == 0) {
						GlobalVariable.pttCount = 0;
						if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
							return;
						}
						keyPTTUp();
					}
				} else {
					Logger.i(TAG, "PttKeyOtherReceive time not receive");
				}
			}else if("com.bradalor.hailianphone.ptt_volumn_down".equals(intent.getAction())){
				keyPTTDown();
			}else if("com.bradalor.hailianphone.ptt_volumn_up".equals(intent.getAction())){
				keyPTTUp();
			}else if("com.bradalor.hailianphone.SEND_SOS".equals(intent.getAction())){
				Logger.d(TAG, "PttKeyOtherReceive SEND SOS");
				keySos(mContext);
			}
		}
	}

	/**
	 * Raises an SOS: stores the SOS record, speaks a prompt, then makes sure video is being sent
	 * and recorded. If the phone service or activity is missing, it only launches the app.
	 */
	private void keySos(Context context) {
		if (PhoneService.isReady() && PhoneActivity.isInstanciated()) {
			DataUtils.getSOSRecord(context);
			HelpUtils.speakText(context, "已开启实时录像取证", HelpUtils.TTS_TYPE_LOCAL_SOS);
			// With no background video service, send-and-record monitoring is started from
			// scratch.
			if (BgVideoService.instance() == null) {
				CheckTypeUtil.checkAnddDirectMonitor(mContext, CheckTypeUtil.TYPE_SEND_AND_RECORD);
			} else {
				// When the camera is reported as taken for the RTMP stream, nothing more is
				// started. In record-only mode the existing service just starts its RTMP
				// connection; otherwise send-and-record monitoring is requested.
				if (!CheckTypeUtil.checkRtmpCamTakeUp()) {
					if (GlobalVariable.ONLY_RECORD) {
						BgVideoService.instance().startRtmpConnect();
					} else {
						Logger.i(TAG, "PttKeyOtherReceive press ACTION_SOS_LONG_PRESS else");
						CheckTypeUtil.checkAnddDirectMonitor(mContext, CheckTypeUtil.TYPE_SEND_AND_RECORD);
					}
				}
			}
		} else {
			// Launches the app's own launch activity so the user can log in first.
			Intent intentPhone = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			context.startActivity(intentPhone);
		}
	}

	/**
	 * Same readiness rule as keySos, but it requests monitor-only mode and records no SOS.
	 */
	private void keyMonitor(Context context) {
		if (PhoneService.isReady() && PhoneActivity.isInstanciated()) {
			if (BgVideoService.instance() == null) {
				CheckTypeUtil.startRemoteMonitorOp(mContext, CheckTypeUtil.TYPE_ONLY_MONITOR);
			} else {
				if (!CheckTypeUtil.checkRtmpCamTakeUp()) {
					Logger.i(TAG, "PttKeyOtherReceive press ACTION_SOS_LONG_PRESS else");
					CheckTypeUtil.startRemoteMonitorOp(mContext, CheckTypeUtil.TYPE_ONLY_MONITOR);
				}
			}
		} else {
			Intent intentPhone = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			context.startActivity(intentPhone);
		}
	}

	/**
	 * Starts talking in the selected PTT group.
	 */
	private void keyPTTDown() {
		// The touch-up flag is cleared before any early return, so it reflects the key state even
		// when the press is rejected.
		VoipCallGroupFragment.isTouchUp = false;
		choiceGroupNum = Utils.pttGroupNum;
		userNum = SPUtils.getFsUserID(mContext);
		SoundPlayUtils.init(mContext);
		// A missing group number either shows a toast, when the app is running, or launches the
		// app. A missing user id with a known group number returns silently.
		if (userNum == null || choiceGroupNum == null) {
			if (Utils.pttGroupNum == null) {
				if (PhoneService.isReady() && PhoneActivity.isInstanciated()) {
					Toast.makeText(mContext, mContext.getString(R.string.voip_toast_para), Toast.LENGTH_SHORT).show();
				} else {
					Intent intentPhone = mContext.getPackageManager()
							.getLaunchIntentForPackage(mContext.getPackageName());
					mContext.startActivity(intentPhone);
				}
			}
			return;
		}

		// no PTT while the phone manager is missing or a GSM call is active
		if (!PhoneManager.isInstanciated()) {
			return;
		}
		if (PhoneManager.getInstance() != null) {
			boolean isGSM = PhoneManager.getInstance().getCallGsmON();
			Logger.i(TAG, "PttKeyOtherReceive PTT_SEPATATE isGSM: " + isGSM);
			if (isGSM) {
				return;
			}
		}

		Logger.i(TAG, "PttKeyOtherReceive  curCallNum: " + choiceGroupNum);
		// Only group numbers starting with "88" or "77" take the floor. For example, "8801" grabs
		// it, while any number with another prefix does nothing after the checks.
		if (choiceGroupNum.startsWith("88") || choiceGroupNum.startsWith("77")) {
			Logger.i(TAG, "PttKeyOtherReceive press DATANG talkImageView play");
			Intent downIntent = new Intent();
			downIntent.setAction("hisense.phone.press.down");
			mContext.sendBroadcast(downIntent);
			// The press-down broadcast and sound play before PhoneUtils.grabPTT is called.
			SoundPlayUtils.play(4);
			PhoneUtils.grabPTT();
		}
	}

	private void keyPTTUp() {
		// Set before the checks so the release is recorded even when the method returns early.
		VoipCallGroupFragment.isTouchUp = true;
		choiceGroupNum = Utils.pttGroupNum;
		userNum = SPUtils.getFsUserID(mContext);
		SoundPlayUtils.init(mContext);
		if (!PhoneManager.isInstanciated()) {
			return;
		}
		if (PhoneManager.getInstance() != null) {
			boolean isGSM = PhoneManager.getInstance().getCallGsmON();
			Logger.i(TAG, "PttKeyOtherReceive isGSM: " + isGSM);
			if (isGSM) {
				return;
			}
		}
		// The release does not test the group prefix that keyPTTDown uses, so it frees PTT for any
		// non-null group number.
		if (mContext != null && userNum != null && choiceGroupNum != null) {
			Intent upIntent = new Intent();
			upIntent.setAction("hisense.phone.press.up");
			mContext.sendBroadcast(upIntent);
			Logger.i(TAG, "PttKeyOtherReceive press  ACTION_PTTKEY_UP");
			SoundPlayUtils.play(5);
			PhoneUtils.freePTT();
		}
	}

	/**
	 * Starts local recording or brings the running camera view forward. Nothing happens while
	 * GlobalVariable.SCREEN_LOCK is 1.
	 */
	private void keyLocalVideo(final Context context) {
		if (GlobalVariable.SCREEN_LOCK == 1)
			return;
		// With StartupType 2 the current monitor is closed first. The checks below run 1000 ms
		// later and see the service state after that call.
		if (GlobalVariable.StartupType == 2) {
			CheckTypeUtil.closeMonitorOp(context);
		}
		HelpUtils.handlerDelay(new Runnable() {
			@Override
			public void run() {
				// Four cases: not logged in or logged in, each with or without a camera service.
				// Whenever a service exists, it is brought forward if its float view is small, and
				// a prompt is spoken that depends on LocalIsRun.
				if (!PhoneActivity.isInstanciated()) {
					Logger.i(TAG, "PttKeyOtherReceive BgVideoService.instance():" + BgVideoService.instance());
					if (BgVideoService.instance() == null) {
						if (UvcCameraService.instance() != null) {
							if (UvcCameraService.instance().isFloatViewSmall()) {
								CheckTypeUtil.startBackPassActivity(context);
								Logger.i(TAG, "UvcCameraService no login keyLocalVideo is small 1");
							} else {
								Logger.i(TAG, "UvcCameraService no login keyLocalVideo is not small 2");
							}
							if(GlobalVariable.LocalIsRun == 1){
								HelpUtils.speakText(mContext, "本地录像已运行", HelpUtils.TTS_TYPE_CUSTOM);
							}else{
								HelpUtils.speakText(mContext, "预览中，请短按操作", HelpUtils.TTS_TYPE_CUSTOM);
							}
							return;
						} else {
							// Not logged in and no camera service: the app's activities and phone
							// service are torn down, then the app is relaunched with startType
							// "record".
							Logger.i(TAG, "PttKeyOtherReceive BgVideoService restart -1");
							killApp();
							Logger.i(TAG, "PttKeyOtherReceive BgVideoService restart 0");
							Intent intentPhone = ContextUtil.get().getPackageManager()
									.getLaunchIntentForPackage(ContextUtil.get().getPackageName());
							// CLEAR_TOP plus the startType extra let the launch activity know to
							// begin recording after start-up.
							intentPhone.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intentPhone.putExtra("startType", "record");
							ContextUtil.get().startActivity(intentPhone);
							Logger.i(TAG, "PttKeyOtherReceive BgVideoService restart");
						}
					} else {
						if (BgVideoService.instance().isFloatViewSmall()) {
							CheckTypeUtil.startBackPassActivity(context);
							Logger.i(TAG,
									"PttKeyOtherReceive BgVideoService else no login keyLocalVideo is small 3");
						} else {
							Logger.i(TAG,
									"PttKeyOtherReceive BgVideoService else no login keyLocalVideo is not small 4");
						}
						if(GlobalVariable.LocalIsRun == 1){
							HelpUtils.speakText(mContext, "本地录像已运行", HelpUtils.TTS_TYPE_CUSTOM);
						}else{
							HelpUtils.speakText(mContext, "预览中，请短按操作", HelpUtils.TTS_TYPE_CUSTOM);
						}
					}
				} else {
					if (BgVideoService.instance() == null) {
						if (UvcCameraService.instance() != null) {
							if (UvcCameraService.instance().isFloatViewSmall()) {
								CheckTypeUtil.startBackPassActivity(context);
								Logger.i(TAG, "PttKeyOtherReceive login keyLocalVideo is small 5");
							} else {
								Logger.i(TAG, "PttKeyOtherReceive login keyLocalVideo is not small 6");
							}
							if(GlobalVariable.LocalIsRun == 1){
								HelpUtils.speakText(mContext, "本地录像已运行", HelpUtils.TTS_TYPE_CUSTOM);
							}else{
								HelpUtils.speakText(mContext, "预览中，请短按操作", HelpUtils.TTS_TYPE_CUSTOM);
							}
							return;
						} else {
							// Logged in with no camera service: a record-only monitor session is
							// started.
							CheckTypeUtil.startMonitorOp(mContext, CheckTypeUtil.TYPE_ONLY_RECORD);
						}
					} else {
						if (BgVideoService.instance().isFloatViewSmall()) {
							CheckTypeUtil.startBackPassActivity(context);
							Logger.i(TAG, "PttKeyOtherReceive login keyLocalVideo is small 7 ");
						} else {
							Logger.i(TAG, "PttKeyOtherReceive login keyLocalVideo is not small 8");
						}
						if(GlobalVariable.LocalIsRun == 1){
							HelpUtils.speakText(mContext, "本地录像已运行", HelpUtils.TTS_TYPE_CUSTOM);
						}else{
							HelpUtils.speakText(mContext, "预览中，请短按操作", HelpUtils.TTS_TYPE_CUSTOM);
						}
					}
				}
			}
		}, 1000);
	}

	/**
	 * Toggles local recording on whichever camera service exists, using GlobalVariable.LocalIsRun
	 * (1 running, 0 stopped) and the mode flags. Nothing happens while the screen-lock flag is 1.
	 */
	private void dealLocalRecord(int type) {
		if (GlobalVariable.SCREEN_LOCK == 1) {
			return;
		}
		if (BgVideoService.instance() != null) {
			if (GlobalVariable.LocalIsRun == 1) {
				Logger.i(TAG, "PttKeyOtherReceive dealLocalRecord LocalIsRun==1");
				// Stopping from send-and-record leaves monitoring running and switches the mode to
				// ONLY_MONITOR. Stopping from record-only drops back to ONLY_PREVIEW.
				GlobalVariable.LocalIsRun = 0;
				if (GlobalVariable.SEND_AND_RECORD) {
					GlobalVariable.SEND_AND_RECORD = false;
					TakePicUtil.getInstance(mContext).removeMonitorNotification();
					HelpUtils.speakText(mContext, "结束本地录像,监控运行中", HelpUtils.TTS_TYPE_CUSTOM);
					GlobalVariable.ONLY_MONITOR = true;
					if (BgVideoService.instance() != null)
						BgVideoService.instance().stopLocalRecord();
				} else if (GlobalVariable.ONLY_RECORD) {
					GlobalVariable.ONLY_RECORD = false;
					GlobalVariable.ONLY_PREVIEW = true;
					HelpUtils.speakText(mContext, "结束本地录像,预览中", HelpUtils.TTS_TYPE_CUSTOM);
					if (BgVideoService.instance() != null)
						BgVideoService.instance().stopLocalRecord();
				} else if (GlobalVariable.ONLY_MONITOR) {
				} else if (GlobalVariable.ONLY_PREVIEW) {
				}
			} else if (GlobalVariable.LocalIsRun == 0) {
				Logger.i(TAG, "PttKeyOtherReceive dealLocalRecord LocalIsRun==0");
				// Starting from preview switches the mode to ONLY_RECORD. Starting from monitor
				// adds a dynamic local record alongside it.
				GlobalVariable.LocalIsRun = 1;
				if (GlobalVariable.SEND_AND_RECORD) {
				} else if (GlobalVariable.ONLY_RECORD) {
				} else if (GlobalVariable.ONLY_MONITOR) {
					HelpUtils.speakText(mContext, "开启本地录像,监控录像运行中", HelpUtils.TTS_TYPE_CUSTOM);
					CheckTypeUtil.startDynamicLocalRecord();
					Logger.i(TAG, "PttKeyOtherReceive dealLocalRecord GlobalVariable.ONLY_MONITOR");
				} else if (GlobalVariable.ONLY_PREVIEW) {
					Logger.i(TAG, "PttKeyOtherReceive dealLocalRecord GlobalVariable.ONLY_PREVIEW");
					HelpUtils.speakText(mContext, "开启本地录像", HelpUtils.TTS_TYPE_CUSTOM);
					GlobalVariable.ONLY_PREVIEW = false;
					GlobalVariable.ONLY_RECORD = true;
					BgVideoService.instance().startMp4FlvDynamicLocalRecord();
				}
			}
		}
		// Both blocks run when both services exist, and this one reads LocalIsRun as the first
		// block left it.
		if (UvcCameraService.instance() != null) {
			if (GlobalVariable.LocalIsRun == 1) {
				GlobalVariable.LocalIsRun = 0;
				if (GlobalVariable.SEND_AND_RECORD) {
					TakePicUtil.getInstance(mContext).removeMonitorNotification();
					HelpUtils.speakText(mContext, "结束本地录像,监控运行中", HelpUtils.TTS_TYPE_CUSTOM);
					if (UvcCameraService.instance() != null) {
						UvcCameraService.instance().switchMonitorAndRecord(4);
					}
				} else if (GlobalVariable.ONLY_RECORD) {
					HelpUtils.speakText(mContext, "结束本地录像,预览中", HelpUtils.TTS_TYPE_CUSTOM);
					UvcCameraService.instance().pttStopLocalRecord();
				} else if (GlobalVariable.ONLY_MONITOR) {
				} else if (GlobalVariable.ONLY_PREVIEW) {
				}
			} else if (GlobalVariable.LocalIsRun == 0) {
				GlobalVariable.LocalIsRun = 1;
				if (GlobalVariable.SEND_AND_RECORD) {
				} else if (GlobalVariable.ONLY_RECORD) {
				} else if (GlobalVariable.ONLY_MONITOR) {
					HelpUtils.speakText(mContext, "开启本地录像,监控录像运行中", HelpUtils.TTS_TYPE_CUSTOM);
					UvcCameraService.instance().switchMonitorAndRecord(2);
				} else if (GlobalVariable.ONLY_PREVIEW) {
					HelpUtils.speakText(mContext, "开启本地录像", HelpUtils.TTS_TYPE_CUSTOM);
					UvcCameraService.instance().switchMonitorAndRecord(2);
				}
			}
		}
	}

	/**
	 * Takes a single preview photo on each camera service that exists, after bringing its small
	 * float view forward and asking for a fresh location fix. Nothing happens while the screen is
	 * locked.
	 */
	private void onlySnapPic(Context context) {
		if (GlobalVariable.SCREEN_LOCK == 1) {
			return;
		}
		if (BgVideoService.instance() != null) {
			if (BgVideoService.instance().isFloatViewSmall()) {
				CheckTypeUtil.startBackPassActivity(context);
				Logger.i(TAG, "PttKeyOtherReceive keyTakePreviewPic is small");
			} else {
				Logger.i(TAG, "PttKeyOtherReceive keyTakePreviewPic is not small");
			}
			// A location fix is requested before the shot on each service, when a location service
			// exists.
			if (LocationService.instance() != null) {
				LocationService.instance().requestLocation();
			}
			BgVideoService.instance().takeOneShotPreviewPic();
		}
		if (UvcCameraService.instance() != null) {

			if (UvcCameraService.instance().isFloatViewSmall()) {
				CheckTypeUtil.startBackPassActivity(context);
				Logger.i(TAG, "login keyTakePreviewPic is small");
			} else {
				Logger.i(TAG, "login keyTakePreviewPic is not small");
			}
			if (LocationService.instance() != null) {
				LocationService.instance().requestLocation();
			}
			UvcCameraService.instance().takeOneShotPreviewPic();
		}
	}

	/**
	 * Takes a photo, starting a preview first when no camera service is running.
	 */
	private void startTakePreviewPic(Context context) {
		if (GlobalVariable.SCREEN_LOCK == 1) {
			return;
		}
		if (!PhoneActivity.isInstanciated()) {
			// Not logged in: the app is relaunched with startType "previewpic", and no photo is
			// taken here.
			if (BgVideoService.instance() == null && UvcCameraService.instance() == null) {
				killApp();
				Intent taskIntent = context.getPackageManager()
						.getLaunchIntentForPackage(context.getPackageName());
				taskIntent.putExtra("startType", "previewpic");
				context.startActivity(taskIntent);
			}
			Logger.i(TAG, "PttKeyOtherReceive startTakePreviewPic not login");
		} else {
			// Logged in: a preview-only session is started when needed, then delayTakePic waits
			// for a camera service.
			if (BgVideoService.instance() == null && UvcCameraService.instance() == null) {
				CheckTypeUtil.startMonitorOp(mContext, CheckTypeUtil.TYPE_ONLY_PREVIEW);
				HelpUtils.directSpeakText("启动拍照");
			}
			delayTakePic();
			Logger.i(TAG, "PttKeyOtherReceive startTakePreviewPic login");
		}
	}

	/**
	 * Polls on a background thread, then takes the photo on the UI thread 800 ms after a camera
	 * service appears. It prefers BgVideoService when both exist.
	 */
	private void delayTakePic() {
		new Thread(new Runnable() {
			public void run() {
				// wait until a camera service is up, then take the picture on the UI thread
				while (BgVideoService.instance() == null && UvcCameraService.instance() == null) {
					// The loop has no timeout and checks every 100 ms. An interrupt is only logged
					// and polling continues.
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Logger.i(TAG,
								"PttKeyOtherReceive keyTakePreviewPic waiting thread sleep() has been interrupted");
					}
				}
				// The delayed photo must run on the UI thread, so the background thread hands it
				// to UIThreadDispatcher.
				UIThreadDispatcher.dispatch(new Runnable() {
					@Override
					public void run() {
						HelpUtils.handlerDelay(new Runnable() {
							@Override
							public void run() {
								if (BgVideoService.instance() != null) {
									Logger.i(TAG, "PttKeyOtherReceive startTakePreviewPic takeOneShotPreviewPic");
									BgVideoService.instance().takeOneShotPreviewPic();
								} else if (UvcCameraService.instance() != null) {
									UvcCameraService.instance().takeOneShotPreviewPic();
								}
							}
						}, 800);
					}
				});
			}
		}).start();
	}

	/**
	 * Finishes the assistant activity, closes the phone manager and stops PhoneService, so callers
	 * can relaunch the app from a clean state.
	 */
	private void killApp() {
		// When no assistant activity instance exists, nothing is torn down and callers still
		// relaunch the app.
		if (AssistantActivity.isInstanciated()) {
			AssistantActivity.instance().finish();
			PhoneManager.closeManager();
			Logger.i(TAG, "PttKeyOtherReceive killApp");
			ContextUtil.get().stopService(new Intent("android.intent.action.MAIN").setClass(ContextUtil.get(), PhoneService.class));
		}
	}
}

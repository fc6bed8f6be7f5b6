/*
 * Shows one device's details and offers actions on it: a map, a voice call, live monitoring and
 * alarm history. onCreate reads the device from the "devicebean" intent extra and wires the title
 * bar. It then calls initUserView, which fills the text fields, picks on or off icons, and decides
 * which action rows show from the online flag, protocol, device type and call number. Monitoring
 * takes one of two network paths: rtmp devices get a remote command via startClientRTMP, and other
 * devices request a play stream over HTTP and open the player with the returned URL. Voice calls
 * need RECORD_AUDIO; when it is missing, it is requested and onRequestPermissionsResult places the
 * call after a grant.
 */
package com.bradalor.hailianphone.devicestream;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.bradalor.hailianphone.PhonePreferences;
import com.bradalor.hailianphone.PhoneUtils;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.business.MapDeviceDetailActivity;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.monitorplayer.daniu.SmartPlayerActivity;
import com.bradalor.hailianphone.net.DeviceMemberBean;
import com.bradalor.hailianphone.net.HttpManager;
import com.bradalor.hailianphone.net.RequestGBPlayResult;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;
import com.maning.mndialoglibrary.MProgressDialog;

import hiretrofit2.Response;
import hiretrofit2.Retrofit;

import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestManager;
import hisense.phone.net.RequestResult;

import java.util.HashMap;
import java.util.Map;

public class DeviceDetailActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

	private static final String TAG = DeviceDetailActivity.class.getSimpleName();
	private static int USER_STATU_ON = 1;
	View.OnClickListener audioCallClickListener;
	RelativeLayout relayout_alarm, relayout_audio, relayout_monitor;
	/**
	 * The device shown here, read from the "devicebean" extra in onCreate; initUserView and every
	 * click handler read it, and the map button forwards it to the map screen.
	 */
	DeviceMemberBean deviceMemberBean;
	/**
	 * This activity, kept so anonymous listeners and network callbacks can use it for toasts and
	 * intents.
	 */
	Context mContext;
	private ImageView backIv;
	private ImageView rightIv;
	private TextView titleTv;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "DeviceDetailActivity onDestroy()");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "DeviceDetailActivity onCreate ++ ");
		super.onCreate(savedInstanceState);
		Utils.setRequestedOrientation(this);
		mContext = this;
		setContentView(R.layout.device_activity_item_detail);

		Intent mIntent = getIntent();
		// initUserView reads deviceMemberBean without a null check, so this screen relies on
		// callers always putting a DeviceMemberBean under "devicebean".
		if(mIntent != null){
			deviceMemberBean = (DeviceMemberBean) getIntent().getSerializableExtra("devicebean");
		}

		StatusBarUtils.setWindowStatusBarColor(this, R.color.actionbar_background_color);
		backIv = (ImageView) findViewById(R.id.back_menu);
		titleTv = (TextView) findViewById(R.id.title_contact);
		titleTv.setText("设备详情");
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		rightIv = (ImageView) findViewById(R.id.icon_right);
		rightIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map opens only when both coordinates are non-empty strings; otherwise a
				// toast says the current coordinates could not be obtained.
				if(deviceMemberBean != null && !TextUtils.isEmpty(deviceMemberBean.getLongitude()) && !TextUtils.isEmpty(deviceMemberBean.getLatitude())) {
					Logger.i(TAG, "DeviceDetailActivity longitude:" + deviceMemberBean.getLongitude() +  "latitude:" + deviceMemberBean.getLatitude());
					Intent singleOnlineMapIntent = new Intent(mContext, MapDeviceDetailActivity.class);
					singleOnlineMapIntent.putExtra("devicebean",deviceMemberBean);
					startActivity(singleOnlineMapIntent);
				} else {
					Toast.makeText(mContext, "不能获取当前用户坐标", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Must run after rightIv is looked up, because initUserView sets its visibility for
		// offline devices and for some online ones.
		initUserView();
	}


	/**
	 * Fills the detail fields from deviceMemberBean and decides which action rows show. Which rows
	 * appear depends only on protocol, device type and whether a call number exists. The online
	 * flag changes icons, colours, enablement and the map button. Example: an online "rtmp" device
	 * of type "3" with a call number shows only the audio row, while type "5" shows alarm and
	 * audio even without a number.
	 */
	private void initUserView() {
		Logger.d(TAG, "initUserView ++ ");
		ImageView iv = (ImageView) findViewById(R.id.device_detail_icon);

		TextView tv_name = (TextView) findViewById(R.id.device_detail_name);
		TextView tv_onLine = (TextView) findViewById(R.id.device_detail_status);
		tv_name.setText(deviceMemberBean.getName());
		// Online means the string "1"; null or any other value counts as offline.
		if ("1".equals(deviceMemberBean.getOnline())) {
			tv_onLine.setText("在线");
			tv_onLine.setTextColor(getResources().getColor(R.color.onLine));
		} else {
			tv_onLine.setText("离线");
			tv_onLine.setTextColor(getResources().getColor(R.color.notOnLine));
		}

		TextView tv_companyStr = (TextView) findViewById(R.id.device_number);
		tv_companyStr.setText(deviceMemberBean.getId());

		TextView tv_deviceType= (TextView) findViewById(R.id.device_devicetype);
		tv_deviceType.setText(deviceMemberBean.getDeviceTypeName());

		TextView tv_companyName = (TextView) findViewById(R.id.device_detail_company);
		tv_companyName.setText(deviceMemberBean.getCompanyName());

		relayout_alarm = (RelativeLayout) findViewById(R.id.relayout_alarm);
		relayout_audio = (RelativeLayout) findViewById(R.id.relayout_audio);
		relayout_monitor = (RelativeLayout) findViewById(R.id.relayout_monitor);
		// Alarm and audio start hidden and only the branches below reveal them; the monitor row
		// keeps whatever visibility the layout gives it.
		relayout_alarm.setVisibility(View.GONE);
		relayout_audio.setVisibility(View.GONE);

		ImageView iv_contact_alarm = (ImageView) findViewById(R.id.iv_alarm);
		ImageView iv_contact_audio = (ImageView) findViewById(R.id.iv_audio);
		ImageView iv_contact_monitor = (ImageView) findViewById(R.id.iv_monitor);

		TextView tv_audio = (TextView) findViewById(R.id.tv_audio);
		TextView tv_alarm = (TextView) findViewById(R.id.tv_alarm);
		TextView tv_monitor = (TextView) findViewById(R.id.tv_monitor);

		if ("1".equals(deviceMemberBean.getOnline())) {
			iv_contact_audio.setImageResource(R.drawable.contact_audio_on);
			iv_contact_monitor.setImageResource(R.drawable.contact_video_monit_on);
			iv_contact_alarm.setImageResource(R.drawable.contact_video_call_n);
			tv_audio.setTextColor(getResources().getColor(R.color.actionbar_background_color));
			tv_monitor.setTextColor(getResources().getColor(R.color.actionbar_background_color));
			tv_alarm.setTextColor(getResources().getColor(R.color.actionbar_background_color));

			// The isEmpty check keeps a null protocol away from equals; the comparison with "rtmp"
			// is case-sensitive.
			if(!TextUtils.isEmpty(deviceMemberBean.getProtocol()) && deviceMemberBean.getProtocol().equals("rtmp")) {
				if (!TextUtils.isEmpty(deviceMemberBean.getDevicetype())) {
					if ("5".equals(deviceMemberBean.getDevicetype())) {
						relayout_alarm.setVisibility(View.VISIBLE);
						relayout_audio.setVisibility(View.VISIBLE);
					} else if ("0".equals(deviceMemberBean.getDevicetype())) {
						// Type "0" gets the audio row only when it has a call number to dial, and
						// in that case the map button is hidden as well.
						if(!TextUtils.isEmpty(deviceMemberBean.getUserCallNo())) {
							relayout_audio.setVisibility(View.VISIBLE);
							rightIv.setVisibility(View.INVISIBLE);
						}
					} else if ("3".equals(deviceMemberBean.getDevicetype())) {
						if(!TextUtils.isEmpty(deviceMemberBean.getUserCallNo()))
						relayout_audio.setVisibility(View.VISIBLE);
					} else if ("2".equals(deviceMemberBean.getDevicetype())) {
						if(!TextUtils.isEmpty(deviceMemberBean.getUserCallNo()))
							relayout_audio.setVisibility(View.VISIBLE);
					}
				}
			} else if (!TextUtils.isEmpty(deviceMemberBean.getProtocol()) && deviceMemberBean.getProtocol().equals("28181")){
				// For protocol "28181", only type "0" with a call number gets the audio row; alarm
				// stays hidden.
				if("0".equals(deviceMemberBean.getDevicetype())) {
					if(!TextUtils.isEmpty(deviceMemberBean.getUserCallNo()))
						relayout_audio.setVisibility(View.VISIBLE);
				}
			}
		} else {
			iv_contact_audio.setImageResource(R.drawable.contact_audio_off);
			iv_contact_alarm.setImageResource(R.drawable.contact_video_call_off);
			iv_contact_monitor.setImageResource(R.drawable.contact_video_monit_off);
			tv_audio.setTextColor(getResources().getColor(R.color.contact_color_text_small));
			tv_monitor.setTextColor(getResources().getColor(R.color.contact_color_text_small));
			tv_alarm.setTextColor(getResources().getColor(R.color.contact_color_text_small));

			// Offline rows are disabled so taps do nothing, yet the visibility rules below repeat
			// the online ones, so the same rows appear, only disabled and with off icons.
			relayout_alarm.setEnabled(false);
			relayout_audio.setEnabled(false);
			relayout_monitor.setEnabled(false);
            // The map button is hidden for every offline device.
            rightIv.setVisibility(View.INVISIBLE);

            if(!TextUtils.isEmpty(deviceMemberBean.getProtocol()) && deviceMemberBean.getProtocol().equals("rtmp")) {
                if (!TextUtils.isEmpty(deviceMemberBean.getDevicetype())) {
                    if ("5".equals(deviceMemberBean.getDevicetype())) {
                        relayout_alarm.setVisibility(View.VISIBLE);
                        relayout_audio.setVisibility(View.VISIBLE);
                    } else if ("0".equals(deviceMemberBean.getDevicetype())) {
                        if(!TextUtils.isEmpty(deviceMemberBean.getUserCallNo()))
                            relayout_audio.setVisibility(View.VISIBLE);
                    } else if ("3".equals(deviceMemberBean.getDevicetype())) {
                        if(!TextUtils.isEmpty(deviceMemberBean.getUserCallNo()))
                            relayout_audio.setVisibility(View.VISIBLE);
                    } else if ("2".equals(deviceMemberBean.getDevicetype())) {
						if(!TextUtils.isEmpty(deviceMemberBean.getUserCallNo()))
                            relayout_audio.setVisibility(View.VISIBLE);
                    }
                }
            } else if (!TextUtils.isEmpty(deviceMemberBean.getProtocol()) && deviceMemberBean.getProtocol().equals("28181")){
                if("0".equals(deviceMemberBean.getDevicetype())) {
                    if(!TextUtils.isEmpty(deviceMemberBean.getUserCallNo()))
                        relayout_audio.setVisibility(View.VISIBLE);
                }
            }
		}

		relayout_audio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks RECORD_AUDIO at tap time. When it is granted, the call is marked as
				// voice-only through SPUtils and the device's call number is dialled, passed as
				// both number arguments. Otherwise it asks for the permission, and
				// onRequestPermissionsResult places the call after a grant.
				if(deviceMemberBean != null) {
					int permissionCheck = getPackageManager().checkPermission(
							Manifest.permission.RECORD_AUDIO, getPackageName());
					if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
						PhonePreferences.instance();
						SPUtils.setCallInitiateVideo(mContext, false);
						PhoneUtils.choiceCloseCalls(mContext, deviceMemberBean.getUserCallNo(), deviceMemberBean.getUserCallNo(), true);
					} else {
						checkAndRequestPermission(Manifest.permission.RECORD_AUDIO, PERMISSIONS_RECORD_AUDIO);
					}
				}
			}
		});

		relayout_monitor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(deviceMemberBean != null) {
					// Two paths by protocol: "rtmp" sends a remote command and waits for the
					// device; every other protocol, including a null one, asks the GB server from
					// SPSettingUtils for a play stream over HTTP.
					if(!TextUtils.isEmpty(deviceMemberBean.getProtocol()) && deviceMemberBean.getProtocol().equals("rtmp")) {
						// When checkNVR returns true, the tap ends here, before any toast or
						// message.
						if (HelpUtils.checkNVR(mContext, v)) {
							return;
						}
						Toast.makeText(mContext, "正在发送远程指令，请等待", Toast.LENGTH_SHORT).show();
						Logger.i(TAG, "ContactDetailActivity userEntry.getId():" + deviceMemberBean.getLoginUserId());
						// The destination ID is the company ID with the device's login user ID
						// appended as text, e.g. company "C7" and login user "1001" give "C71001".
						startClientRTMP(mContext,
								SPUtils.getCompanyId(mContext) +
										deviceMemberBean.getLoginUserId());
					} else {
						// Both callbacks dismiss this progress dialog first, so it closes on every
						// outcome.
						MProgressDialog.showProgress(ContextUtil.get(), "正在执行请求...");
						Map<String, String> mapParams = new HashMap<>();
						mapParams.put("deviceId", deviceMemberBean.getId());
						mapParams.put("transport", "TCP");
						mapParams.put("grpId", SPUtils.getCompanyId(ContextUtil.get()));
						// The Retrofit instance is built on each tap from the GB address and port
						// stored in settings.
						Retrofit retrofit = HttpManager.getRetrofit(SPSettingUtils.getGBIp(ContextUtil.get()),
								SPSettingUtils.getGBPort(ContextUtil.get()), 10);
						HttpManager.gbPlay(retrofit, mapParams, new ReqCallBack<RequestGBPlayResult>() {
							@Override
							public void onReqSuccess(Response<RequestGBPlayResult> response) {
								if (MProgressDialog.isShowing()) {
									MProgressDialog.dismissProgress();
								}
								// Success needs HTTP 200, a body, and body code "000"; with "000"
								// but no data, nothing happens and no message appears.
								if (response.code() == 200 && response.body() != null) {
									if ("000".equals(response.body().getCode())) {
										if (response.body().getData() != null) {
											Intent it = new Intent(
													ContextUtil.get(),
													SmartPlayerActivity.class);
											// The player is started through ContextUtil.get()
											// rather than this activity, and NEW_TASK lets that
											// launch work from a non-Activity context.
											it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											it.putExtra("rtmpurl", response.body().getData().getRtmpUrl());
											it.putExtra("ssrc", response.body().getData().getSsrc());
											it.putExtra("type", "1");
											it.putExtra("deviceId", deviceMemberBean.getId());
											ContextUtil.get().startActivity(it);
										}
									} else {
										// Server-side errors show as message and code, e.g.
										// "busy(101)"; the HTTP branch below uses the status text
										// and code the same way, e.g. "Not Found(404)".
										Toast.makeText(mContext,
												response.body().getMsg() + "("
														+ response.body().getCode() + ")", Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(mContext,
											response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onReqFailed(String errorMsg) {
								if (MProgressDialog.isShowing()) {
									MProgressDialog.dismissProgress();
								}
								// Transport failures show the callback's text in a long toast.
								Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}
		});

		relayout_alarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent carries no extras, so this screen hands no device ID to the alarm
				// history screen.
				Intent it = new Intent(
						ContextUtil.get(),
						DeviceHistoryAlarmActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ContextUtil.get().startActivity(it);
			}
		});
	}

	// camera/record permission check
	private static final int PERMISSIONS_REQUEST_CAMERA = 202;
	private static final int PERMISSIONS_ENABLED_CAMERA = 203;
	private static final int PERMISSIONS_ENABLED_MIC = 204;
	/**
	 * The only code this class passes to checkAndRequestPermission; its branch in
	 * onRequestPermissionsResult places the voice call.
	 */
	private static final int PERMISSIONS_RECORD_AUDIO = 205;
	/**
	 * Logs the current state of one permission. If it is not granted, it requests it under the
	 * given code, and the answer arrives in onRequestPermissionsResult.
	 */
	public void checkAndRequestPermission(String permission, int requestCode) {
		// When the permission is already granted, nothing is requested and no result callback
		// follows, so callers must handle the granted case themselves, as the audio row does.
		int permissionState = getPackageManager().checkPermission(
				permission, getPackageName());
		Logger.i(TAG, "[Permission] " + permission + " is " +
				(permissionState == PackageManager.PERMISSION_GRANTED?"granted":"denied"));
		if (permissionState != PackageManager.PERMISSION_GRANTED) {
			Logger.i(TAG, "[Permission] Asking for " + permission);
			final String[] permissions = new String[1];
			permissions[0] = permission;
			ActivityCompat.requestPermissions(this, permissions, requestCode);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Logs each permission with its matching result; Android delivers the two arrays
		// index-aligned.
		for (int i = 0; i < permissions.length; i++) {
			Logger.i(TAG, "[Permission] " + permissions[i] + " is " +
					(grantResults[i] == PackageManager.PERMISSION_GRANTED?"granted":"denied"));
		}

		// Each branch posts a Runnable through UIThreadDispatcher; the record-audio branch repeats
		// the dial that the audio row could not make without the permission.
		switch (requestCode) {
			case PERMISSIONS_REQUEST_CAMERA :
					UIThreadDispatcher.dispatch(new Runnable() {
						@Override
						public void run() {
						}
					});
				break;
			case PERMISSIONS_ENABLED_CAMERA:
				UIThreadDispatcher.dispatch(new Runnable() {
					@Override
					public void run() {
					}
				});
				break;
			case PERMISSIONS_ENABLED_MIC:
				UIThreadDispatcher.dispatch(new Runnable() {
					@Override
					public void run() {
					}
				});
				break;
			case PERMISSIONS_RECORD_AUDIO:
				UIThreadDispatcher.dispatch(new Runnable() {
					@Override
					public void run() {
						// grantResults can be empty when the request is interrupted, so the length
						// is checked before index 0 is read.
						if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
							PhoneUtils.choiceCloseCalls(mContext, deviceMemberBean.getUserCallNo(), deviceMemberBean.getUserCallNo(), true);
						}
					}
				});
				break;
		}
	}

	/**
	 * Sends a message of type "DaRtmpS" to destID through RequestManager. The ID from
	 * SPUtils.getFsUserID is the sender both inside the JSON content and in callerFrom. The method
	 * is static and takes a context, so it needs no activity state; context is final so the
	 * callbacks can show toasts with it.
	 */
	public static void startClientRTMP(final Context context, String destID) {
		BusiIMInfoBean imInfoBean = new BusiIMInfoBean();
		imInfoBean.setSrcId(SPUtils.getFsUserID(context));
		imInfoBean.setMsgType("DaRtmpS");
		imInfoBean.setDestId(destID);
		imInfoBean.setUserName(SPUtils.getUserName(context));
		// The bean is serialized to a JSON string and sent as the content parameter, next to the
		// token and the from and to IDs.
		String content = Utils.jsonToString(imInfoBean);
		String from = SPUtils.getFsUserID(context);
		String to = destID;
		Map<String, String> mapParams = new HashMap<>();
		mapParams.put("token", SPUtils.getToken(context));
		mapParams.put("callerFrom", from);
		mapParams.put("callerTo", to);
		mapParams.put("content", content);
		RequestManager.getInstance(context).sendSipMessage(mapParams, new ReqCallBack<RequestResult>() {
			@Override
			public void onReqSuccess(Response<RequestResult> response) {
				// A reply with result "000" is silent; any other result shows the server's msg,
				// and the "" prefix turns a null msg into the text null.
				if (response.code() == 200 && response.body() != null) {
					if (!"000".equals(response.body().getResult())) {
						Toast.makeText(context, "" + response.body().getMsg(), Toast.LENGTH_SHORT).show();
					}
				} else {
					// HTTP failures join code and status text with no separator, e.g. 500 and
					// "Server Error" give "500Server Error".
					Toast.makeText(context, "" + response.code() + response.message(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onReqFailed(String errorMsg) {
				Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}
}

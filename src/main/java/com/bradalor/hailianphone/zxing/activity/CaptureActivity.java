/*
 * Scans QR codes from the camera preview and passes recognised login codes back to the calling
 * activity. onResume or surfaceCreated opens the camera through CameraManager and builds a
 * CaptureActivityHandler. handleDecode receives each decoded Result, beeps and vibrates, and then
 * either returns the text with a type through setResult and finishes, or restarts the camera in
 * dealMisScan when the text fits neither format. The lifecycle callbacks and dealMisScan share the
 * hasSurface flag and the handler field, so the camera opens once per surface and a fresh handler
 * is built after each pause. A separate path parses the same two code formats, logs in through
 * NetManager and saves the returned server settings in procLoginSucess.
 */
package com.bradalor.hailianphone.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.PhonePreferences;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.assistant.AssistantActivity;
import com.bradalor.hailianphone.assistant.EchoCancellerCalibrationFragment;
import com.bradalor.hailianphone.common.AccountConst;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestLoginResult;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.MemUtils;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.zxing.camera.CameraManager;
import com.bradalor.hailianphone.zxing.decoding.CaptureActivityHandler;
import com.bradalor.hailianphone.zxing.decoding.InactivityTimer;
import com.bradalor.hailianphone.zxing.view.ViewfinderView;

import hiretrofit2.Response;

import hisense.phone.monitor.utils.CommonUtils;
import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Tag for the permission log lines near the end of the class.
	 */
	private final String TAG = "CaptureActivity";
	
	/**
	 * Non-null only while the camera is open. onPause and dealMisScan set it to null so that the
	 * next initCamera builds a new one.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed. It decides whether the camera can open at
	 * once or must wait for the surface callback.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;
	private ImageView mGobackView;
	private static final int REQUEST_CODE_SCAN_GALLERY = 100;
	private String photo_path;
	private Bitmap scanBitmap;
	private ProgressDialog progress;
	private Camera camera; 
	private Camera.Parameters parameter; 
	Context mCtx;
	
	/**
	 * Login credentials taken from a scanned code by loginBusinessServer and saved by
	 * procLoginSucess.
	 */
	String mUserId = "";
	String mEncryptPwd = "";
	String mCompanyID = "";
	String mImei = "";
	/**
	 * Filled from a successful login response in onReqSuccess and then written to preferences by
	 * procLoginSucess.
	 */
	private String mToken = "";
	private String mLoginName = "";
	private String mWsServerIp = "";
	private String mJsrId = "";
	private String mJsrPassword = "";
	private String mMtsIpAddr = "";
	private String mIMinfoIP = "";
	private String locationTime = "";
	private String mRtmpAddress = "";
	private String mUPLOADSYS = "";
	private String mVFS_SERVER_ADDR = "";
	private String mDepartmentID;
	private String mXINTONG1_SERVER = "";
	private String mXINTONG1_PORT = "";
	private String mVFS_DIR_APP_AUDIO;
	private String mVFS_DIR_APP_PIC;
	private String mVFS_DIR_APP_VIDEO;
	private boolean accountCreated = false;
	private boolean newAccount = false;
	private LinearLayout mTurnLightingView;
	private ImageView mTurnImageView;
	private TextView mTurnTextView;
	/**
	 * Torch state as last applied without error. It selects the icon and label in
	 * updateTurnLightingView.
	 */
	private boolean isOpen;
	private String mFACE_SERVER_IP;
	private String mFACE_SERVER_PORT;
	private PhonePreferences mPrefs;
	private String mAudioOnly = "0";//云网通过该值控制视频/音频通信
	/**
	 * Starts at "10", the same default procLoginSucess stores when the response carries no value.
	 */
	private String mUserAuthNo = "10";
	private String mUserAuthName;
	private String mCompanyName;
	private String mUserColor;
	private String mEMQ_IP_ADDR;//消息IP 通道接收信息
	private String mEMQ_TCP_PORT;//消息TCP 通道接收信息
	private String mCAM_IP_ADDR;//设备接入IP 国标
	private String mCAM_IP_PORT;//设备接入端口 国标

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setRequestedOrientation(this);
		if (AssistantActivity.instance() != null)
			AssistantActivity.instance().stopBatteryExit();
		setContentView(R.layout.activity_scanner);
		mCtx = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Utils.makeStatusBarTransparent(CaptureActivity.this);
		// Must run before any CameraManager.get() call, which onResume, onPause and initCamera
		// make.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_content);
		mImei = Utils.getIMEI(mCtx);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		mPrefs = PhonePreferences.instance();

		mGobackView = (ImageView) findViewById(R.id.goback_view);
		mTurnLightingView = (LinearLayout) findViewById(R.id.turnon_lighting_layout);
		mGobackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mTurnImageView = (ImageView) findViewById(R.id.turn_icon);
		mTurnTextView = (TextView) findViewById(R.id.turn_tip);
		// isOpen is false at this point, so the button first offers to turn the light on.
		updateTurnLightingView();
		mTurnLightingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The label is refreshed after the toggle, so it shows the state that was actually
				// reached.
				trunLight();
				updateTurnLightingView();
			}
		});
	}

	private void updateTurnLightingView() {
		if (isOpen) {
			mTurnImageView.setImageResource(R.drawable.light_on);
			mTurnTextView.setText(R.string.turnoff_lighting);
		} else {
			mTurnImageView.setImageResource(R.drawable.light_off);
			mTurnTextView.setText(R.string.turnon_lighting);
		}
	}

	/** 开关闪光灯 */
	private void trunLight() {
		try {
			// Uses the camera that CameraManager opened. If none is open, the call or
			// getParameters throws and the catch leaves isOpen unchanged.
			camera = CameraManager.getCamera();
			parameter = camera.getParameters();
			if (!isOpen) {
				parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameter);
				// isOpen flips only after setParameters returns, so a rejected flash mode keeps
				// the old label.
				isOpen = true;
			} else {
				parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameter);
				isOpen = false;
			}
		} catch (Exception ex) {
			Logger.d("capture", "trunLight ex = " + ex);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.scanner_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// No code here gives these a non-null value, so initCamera always passes null for both to
		// CaptureActivityHandler.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The beep is skipped in silent and vibrate ringer modes. Vibration is still enabled
		// because vibrate is set to true regardless.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// The handler is dropped here because the camera closes next; onResume or
			// surfaceCreated then builds a new one through initCamera.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		// The beep player is released only here, so it survives pauses and is reused on each
		// resume.
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * 处理扫描结果
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// Playing the feedback before the text is checked means every decode beeps, even one that
		// is then rejected.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String resultString = result.getText();
        Logger.i("AssistantActivity", "handleDecode");

		if (TextUtils.isEmpty(resultString)) {
			Toast.makeText(mCtx, "扫描失败，数据为空!", Toast.LENGTH_SHORT).show();
		} else if(resultString.indexOf("/user/leader/login")!=-1&&resultString.matches("([^&]*&){3}[^&=]*=qr(&.*)?")){//扫描异地登录二维码
            if (Utils.isNetworkAvailable(mCtx)){
                enterWelcomFragment(resultString,1);
            }else{
                Toast.makeText(mCtx, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                // Splits on a literal pipe. For example, "ip|port|company|user|pwd|qr" gives six
                // parts with "qr" last, which is type 2.
                String[] resArray = resultString.split("\\|");
                // With fewer than six parts, reading index 5 throws at this line, before the
                // length test, and the catch below sends the scan to dealMisScan.
                Logger.i("AssistantActivity", "resultString resArray is String[5]:" + resArray[5]);
                if (resArray == null || resArray.length != 6 || !"qr".equals(resArray[5])){
                    Logger.i("AssistantActivity", "resultString resArray is mistake");
                    dealMisScan();
                }else{
                    if(Utils.isNetworkAvailable(mCtx)){
                        enterWelcomFragment(resultString,2);
                    }else{
                        Toast.makeText(mCtx, R.string.no_network, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                dealMisScan();
            }
        }
	}

    /**
     * Restarts scanning after an unusable code. It stops and drops the handler, closes the camera,
     * and then repeats onResume's reopen steps so that decoding starts again on the same surface.
     */
    private void dealMisScan() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.scanner_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

	/**
	 * On IOException or RuntimeException no handler is created, so the screen stays up but nothing
	 * is decoded until the next resume or restart.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			Logger.d("capture", "initCamera ex = " + ioe);
			Toast.makeText(mCtx, "无法打开相机", Toast.LENGTH_SHORT).show();
			return;
		} catch (RuntimeException e) {
			Logger.d("capture", "initCamera ex = " + e);
			Toast.makeText(mCtx, "无法打开相机", Toast.LENGTH_SHORT).show();
			return;
		}
		// After onPause or dealMisScan the handler is null, so a fresh one is built for each
		// camera opening.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice for one surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume wait for surfaceCreated instead of opening the
		// camera on a surface that is gone.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Null whenever the camera is closed or failed to open.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	/**
	 * Creates the player at most once. On IOException the player is dropped, and
	 * playBeepSoundAndVibrate then skips the sound.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// While this activity is in front, the volume keys adjust the music stream that the
			// beep plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				// The descriptor is closed once the player has taken its data source.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding lets the same prepared player start again on the next scan without another
			// prepare.
			mediaPlayer.seekTo(0);
		}
	};

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * Does not log in itself. It returns the raw scanned text and its format type (1 for the
	 * login-URL form, 2 for the pipe form) to the activity that started this one, and then closes.
	 */
	private void enterWelcomFragment(String resultString, final int type) {
        Logger.i("CaptureActivity", "enterWelcomFragment type:"+type);

        Intent result = new Intent();
        result.putExtra("type", type);
        result.putExtra("resultString", resultString);
        // Result code 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the caller must test
        // for 1.
        setResult(1, result);
        finish();
    }

	/**
	 * Server address taken from the scanned code. Both loginBusinessServer and procLoginSucess
	 * save it.
	 */
	String mServerIp = null;
	String mServerPort = null;

	/**
	 * Splits the scanned text by type and then posts a login with device, location and battery
	 * details. Malformed text throws from these splits before any request is made.
	 */
	private void loginBusinessServer(String resultString, final int type) {
		if(type == 1){
            String param = resultString.split("//")[1];
            String ipAddPort = param.split("/")[0];
            mServerIp = ipAddPort.split(":")[0];
            mServerPort = ipAddPort.split(":")[1];
            String params = resultString.split("[?]")[1];
            String[] paramTemps = params.split("&");
            mUserId = paramTemps[1].split("=")[1];
            mEncryptPwd = paramTemps[2].split("=")[1];
            mCompanyID = paramTemps[0].split("=")[1];

        } else {
            // Pipe form: IP, port, company, user and password sit at indexes 0 to 4, and index 5
            // holds the "qr" marker.
            String[] resArray = resultString.split("\\|");
            mServerIp = resArray[0];
            mServerPort = resArray[1];
            mCompanyID = resArray[2];
            mUserId = resArray[3];
            mEncryptPwd = resArray[4];
        }


        Logger.i("AssistantActivity", "loginBusinessServer type:"+type);

        mImei = Utils.getIMEI(mCtx);
        // The server address is saved before the request and saved again in procLoginSucess after
        // success.
        SPUtils.setServerIp(mCtx, mServerIp);
        SPUtils.setServerPort(mCtx, mServerPort);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", mUserId);
        params.put("password", mEncryptPwd);
        params.put("terminal_imei", mImei);
        params.put("terminal_model", Utils.getMobileModel(mCtx));
        params.put("app_version", Utils.getAppCurrentVersion(mCtx));
        params.put("posInfo_longitude", SPUtils.getLocationLongitude(mCtx));
        params.put("posInfo_latitude", SPUtils.getLocationLatitude(mCtx));
        params.put("posInfo_address", SPUtils.getLocationAddress(mCtx));
        params.put("posInfo_province", SPUtils.getLocationProvince(mCtx));
        params.put("posInfo_city", SPUtils.getLocationCity(mCtx));
        params.put("posInfo_district", SPUtils.getLocationDistrict(mCtx));
        params.put("posInfo_describe", SPUtils.getLocationDescribe(mCtx));

        // Battery level is sent as a decimal string.
        params.put("dump_energy", Integer.toString(Utils.getBattery(mCtx)));
        params.put("dump_capacity", MemUtils.getMemoryFree(mCtx));
        params.put("groupId", mCompanyID);
        params.put("pdversion", "v3");

        // Each failure path shows a toast and finishes the activity, so the user must scan again.
        NetManager.getInstance(mCtx).login(params, new ReqCallBack<RequestLoginResult>() {

			@Override
			public void onReqSuccess(final Response<RequestLoginResult> response) {
				// An HTTP status other than 200, or an empty body, shows the code joined to the
				// message, for example "500Internal Server Error".
				if (response.code() != 200 || response.body() == null) {
					Toast.makeText(mCtx, response.code() + response.message(), Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				String result = response.body().getResult();
				// "000" is the only success result; any other code shows the server message
				// followed by the code in brackets.
				if ("000".equals(result)) {
					mToken = response.body().getToken();
					mLoginName = response.body().getLoginName();
					mWsServerIp = response.body().getWS_SERVER_IP();
					mJsrId = response.body().getFsUserId();
					mJsrPassword = response.body().getFsPassword();
					mMtsIpAddr = response.body().getFS_IP_ADDR();
					mIMinfoIP = response.body().getFS_IP_LOCAL();
					locationTime = response.body().getTERM_RPT_INTERVAL();
					mRtmpAddress = response.body().getRTMP_ADDRESS();
					mDepartmentID = response.body().getCompanyId();
					mVFS_SERVER_ADDR = response.body().getVFS_SERVER_ADDR();
					mUPLOADSYS = response.body().getUPLOADSYS();
					mXINTONG1_SERVER = response.body().getXINTONG1_SERVER();
					mXINTONG1_PORT = response.body().getXINTONG1_PORT();
					mVFS_DIR_APP_AUDIO = response.body().getVFS_DIR_APP_AUDIO();
					mVFS_DIR_APP_PIC = response.body().getVFS_DIR_APP_PIC();
					mVFS_DIR_APP_VIDEO = response.body().getVFS_DIR_APP_VIDEO();
					String server_sys_time = response.body().getServer_sys_time();
					// Sends the server time out in a broadcast before any of the settings are
					// checked.
					HelpUtils.sendSetTimeBroadcast(mCtx, server_sys_time);
					mFACE_SERVER_IP = response.body().getFACE_SERVER_IP();
					mFACE_SERVER_PORT = response.body().getFACE_SERVER_PORT();
					mAudioOnly = response.body().getAudioOnly();
					mUserAuthNo = response.body().getUserAuthNo();
					mUserAuthName = response.body().getUserAuthName();
					mCompanyName = response.body().getCompanyName();
					mUserColor = response.body().getUserColor();

					mEMQ_IP_ADDR = response.body().getEMQ_IP_ADDR();
					mEMQ_TCP_PORT = response.body().getEMQ_TCP_PORT();
					mCAM_IP_ADDR = response.body().getCAM_IP_ADDR();
					mCAM_IP_PORT = response.body().getCAM_IP_PORT();

					// The FS user id, password and address are required. Without them nothing is
					// saved and the screen closes.
					if (TextUtils.isEmpty(mJsrId) || TextUtils.isEmpty(mJsrPassword)
							|| TextUtils.isEmpty(mMtsIpAddr)) {
						Toast.makeText(mCtx, getString(R.string.jsr_param_null), Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
					// Settings are saved first. The service address is then set from the same FS
					// address.
					procLoginSucess();
				
					PhoneManager.isInstanciated();
					RequestManager.setServiceAddress(mCtx, mMtsIpAddr);
				} else {
					Toast.makeText(mCtx, response.body().getMsg() + "(" + response.body().getResult() + ")",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			@Override
			public void onReqFailed(String errorMsg) {
				Toast.makeText(mCtx, errorMsg, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	/**
	 * Writes every value from the login into preferences, Settings.System and static account
	 * fields. A NullPointerException or NumberFormatException stops the remaining writes without
	 * any message, because the catches at the end are empty.
	 */
	public void procLoginSucess() {
		try {
			// These read the stored ids before the new ones are written below, so AccountConst
			// keeps the previous account's user and company.
			AccountConst.ACCOUNT_USEID = SPUtils.getUserId(mCtx);
			AccountConst.ACCOUNT_COMPANYID = SPUtils.getCompanyId(mCtx);
			SPUtils.setUserId(mCtx, mUserId);
			SPUtils.setMD5Pwd(mCtx, mEncryptPwd);
			// Only the hashed password is kept; the plain password entry is set to null.
			SPUtils.setUserPwd(mCtx, null);
			SPUtils.setCompanyId(mCtx, mCompanyID);
			SPUtils.setServerIp(mCtx, mServerIp);
			SPUtils.setServerPort(mCtx, mServerPort);
			SPUtils.setToken(mCtx, mToken);
			SPUtils.setUserName(mCtx, mLoginName);
			SPUtils.setWsServerIp(mCtx, mWsServerIp);
			SPUtils.setFsUserID(mCtx, mJsrId);
			SPUtils.setIMInfoServerIp(mCtx, mIMinfoIP);
			SPUtils.setSerLocationTime(mCtx, locationTime);
			SPUtils.setDepartmentID(mCtx, mDepartmentID);

			if (!TextUtils.isEmpty(mFACE_SERVER_IP)) {
				SPSettingUtils.setFaceUrl(mCtx, mFACE_SERVER_IP);
				// A non-numeric port throws NumberFormatException here, which skips every later
				// write in this method.
				SPSettingUtils.setFacePort(mCtx, Integer.parseInt(mFACE_SERVER_PORT));
			}

			// Only an exact "host:port" value is saved. A value with no colon, or with more than
			// one, leaves the old NVR settings in place.
			String[] rtmpurl = mRtmpAddress.split(":");
			if (rtmpurl.length == 2) {
				SPSettingUtils.setNVRUrl(mCtx, rtmpurl[0]);
				SPSettingUtils.setNVRPort(mCtx, rtmpurl[1]);
			}

			if (mVFS_SERVER_ADDR != null && mVFS_SERVER_ADDR.contains(":")) {
				String[] vfsurl = mVFS_SERVER_ADDR.split(":");
				if (vfsurl.length == 2) {
					SPSettingUtils.setVFSUrl(mCtx, vfsurl[0]);
					SPSettingUtils.setVFSPort(mCtx, vfsurl[1]);
				}
			}

			SPSettingUtils.setMDSUrl(mCtx, mMtsIpAddr);
			// The media server port is fixed at 8090; only its address comes from the login
			// response.
			SPSettingUtils.setMDSPort(mCtx, "8090");
			// With a writable card, uploads use local DCIM and SoundRecorder paths. Otherwise they
			// use the directories returned by the server.
			if (HelpUtils.isWriteCard()) {
				String videoAddress = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
						+ "/Camera/Video";
				SPSettingUtils.setUploadVideoAddress(mCtx, videoAddress);

				String imgAddress = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
						+ "/Camera/Image";
				SPSettingUtils.setUploadImgAddress(mCtx, imgAddress);

				String recordAddress = Environment.getExternalStorageDirectory() + "/SoundRecorder";
				SPSettingUtils.setUploadRecordAddress(mCtx, recordAddress);
			} else {
				SPSettingUtils.setUploadVideoAddress(mCtx, mVFS_DIR_APP_VIDEO);
				SPSettingUtils.setUploadImgAddress(mCtx, mVFS_DIR_APP_PIC);
				SPSettingUtils.setUploadRecordAddress(mCtx, mVFS_DIR_APP_AUDIO);
			}
			SPUtils.setRememberPwd(mCtx, true);
			SPUtils.setAccountOnlineStatus(mCtx, 1);
			CommonUtils.setFileSaveString(mCtx, SPUtils.getUserId(mCtx));

			// Writing system settings needs a permission this app may lack.
			// IllegalArgumentException is ignored so the remaining preferences are still saved.
			try {
				Settings.System.putString(mCtx.getContentResolver(), "GROUP_ID", mCompanyID);
				Settings.System.putString(mCtx.getContentResolver(), "USER_ID", mUserId);
				Settings.System.putString(mCtx.getContentResolver(), "NFC_SERVER", mXINTONG1_SERVER);
				Settings.System.putString(mCtx.getContentResolver(), "NFC_PORT", mXINTONG1_PORT);
				Settings.System.putString(mCtx.getContentResolver(), "LOGIN_SERVER", mServerIp);
				Settings.System.putString(mCtx.getContentResolver(), "LOGIN_PORT", mServerPort);
			} catch (IllegalArgumentException e) {
			}
			// The NVR is enabled when the server sends "0" or nothing, and disabled for any other
			// value.
			if("0".equals(mAudioOnly) ||TextUtils.isEmpty(mAudioOnly)){
				SPSettingUtils.setNVREnable(mCtx, true);
			}else{
				SPSettingUtils.setNVREnable(mCtx, false);
			}
			// An empty authority number falls back to "10".
			if(TextUtils.isEmpty(mUserAuthNo)){
				SPUtils.setUserAuthNo(mCtx, "10");
			}else{
				SPUtils.setUserAuthNo(mCtx, mUserAuthNo);
			}
			if(TextUtils.isEmpty(mUserAuthName)){
				SPUtils.setUserAuthName(mCtx, mUserAuthName);
			}else{
				SPUtils.setUserAuthName(mCtx, mUserAuthName);
			}
			SPUtils.setCompanyName(mCtx, mCompanyName);
			SPUtils.setUserColor(mCtx, mUserColor);

			// The MQTT and GB values are overwritten only when the server supplies them, so
			// earlier values survive an empty field.
			if(!TextUtils.isEmpty(mEMQ_IP_ADDR)){
				SPSettingUtils.setMQTTUrl(mCtx, mEMQ_IP_ADDR);
			}
			if(!TextUtils.isEmpty(mEMQ_TCP_PORT)) {
				SPSettingUtils.setMQTTPort(mCtx, mEMQ_TCP_PORT);
			}
			if(!TextUtils.isEmpty(mCAM_IP_ADDR)) {
				SPSettingUtils.setGBIp(mCtx, mCAM_IP_ADDR);
			}
			if(!TextUtils.isEmpty(mCAM_IP_PORT)) {
				SPSettingUtils.setGBPort(mCtx, mCAM_IP_PORT);
			}

		} catch (NullPointerException e) {
		} catch (NumberFormatException e) {
		}
	}

	/**
	 * Chains through launchDownloadCodec to goToLinphoneActivity.
	 */
	public void success() {
		launchDownloadCodec();
	}

	private void launchDownloadCodec() {
		goToLinphoneActivity();
	}

	/**
	 * Opens PhoneActivity flagged as a new proxy configuration, then closes the assistant screen
	 * and this one so that back navigation does not return to them.
	 */
	private void goToLinphoneActivity() {
		startActivity(
				new Intent().setClass(this, PhoneActivity.class).putExtra("isNewProxyConfig", true));
		AssistantActivity.instance().finish();
		finish();
	}

	/**
	 * Creates the calibration fragment only when audio recording is granted. Otherwise it requests
	 * the permission with request code 0.
	 */
	private void launchEchoCancellerCalibration(boolean sendEcCalibrationResult) {
		int recordAudio = getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName());
		Logger.i(TAG, "[Permission] Record audio permission is "
				+ (recordAudio == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
		if (recordAudio == PackageManager.PERMISSION_GRANTED) {
			EchoCancellerCalibrationFragment fragment = new EchoCancellerCalibrationFragment();
			fragment.enableEcCalibrationResultSending(sendEcCalibrationResult);

		} else {
			checkAndRequestAudioPermission();

		}
	}

	public void checkAndRequestAudioPermission() {
		checkAndRequestPermission(Manifest.permission.RECORD_AUDIO, 0);
	}

	/**
	 * The request is made whenever the permission is missing. The rationale check only adds a log
	 * line and shows no explanation.
	 */
	public void checkAndRequestPermission(String permission, int requestCode) {
		int permissionGranted = getPackageManager().checkPermission(permission, getPackageName());
		Logger.i(TAG, "[Permission] " + permission + " is "
				+ (permissionGranted == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
		if (permissionGranted != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				Logger.i(TAG, "[Permission] Rationale needed for " + permission);
			}
			Logger.i(TAG, "[Permission] Asking for " + permission);
			ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
		}
	}
}

/*
 * Collects compile-time constants shared across the app: action-style names, extra keys, component
 * names, a server address and ports, and an audio sample rate. Each is public static final, so the
 * compiler copies the value into every class that reads it. A change here only reaches classes
 * that are recompiled with this one. The class has no state and no methods, and the ports are kept
 * as strings, so numeric use needs parsing.
 */
package com.bradalor.hailianphone.common;

public class Const {
	/**
	 * As a final false constant, any if (ISSHOWCOMMON) block is dropped at compile time, and
	 * flipping it only takes effect after recompiling the classes that read it.
	 */
	public static final boolean ISSHOWCOMMON = false;

	// start camera
	public static final String HCamera_start = "com.hailian.start.camera";
	public static final String HCamera_stop = "com.hailian.close.camera";
	public static final String HCamera_small = "com.hailian.small.camera";
	public static final String HCamera_big = "com.hailian.big.camera";
	public static final String HCamera_takepic = "com.hailian.other.takepic";
	
	/**
	 * These values are matched as exact, case-sensitive text wherever they are compared, so a
	 * single changed character makes them stop matching.
	 */
	public static final String soon_shutdown = "android.intent.action.soon_shutdown";
	public static final String real_upload = "android.intent.action.ACTION_REAL_TIME_MONITOR";
	public static final String face_check = "android.intent.action.ACTION_FACE_DETECTION";
	public static final String face_compare = "android.intent.action.ACTION_FACE_RECOGNITION";
	public static final String longpress_reboot = "android.intent.action.ACTION_REBOOT";
	public static final String custom_low = "android.intent.action.CUSTOM_STORAGE_LOW";
	public static final String grab_camera = "android.intent.action.EVENT_GRAB_CAMERA";
	public static final String grab_audio = "android.intent.action.EVENT_GRAB_AUDIO";
	public static final String monitor_alarm = "com.monitor.alarm.play";
	public static final String record_rate = "hailian.intent.action.record.bitrate";
	public static final String watermark_enable = "hailian.intent.action.watermark.enable";
	public static final String ptt_switch = "android.intent.action.ACTION_SWITCH_PTT_CHANNEL";
	public static final String car_compare = "android.intent.action.ACTION_PLATE_RECOGNITION";

	public static final String tts_enable = "hailian.intent.action.tts.enable";
	
	public static final String ACTION_CAM_APP_STATUS_CHANE = "com.ext.intent.action.CAMERA_START";
	public static final String ACTION_ESL_START = "com.terminal.esl.start";

	public static final String STUN_PING = "hisense.hiphone.stunping.wakelock";

	/**
	 * At 16000 samples per second, a 20 ms frame holds 320 samples, since 16000 × 0.02 = 320.
	 */
	public static final int AUDIO_FREQUENCY = 16000; // 内部设置的声音采样率

	/**
	 * The address and both FreeSwitch ports are strings, so numeric use must parse them; for
	 * example, Integer.parseInt(FREESWITCH_PORT) gives 8090.
	 */
	public static final String LuoYang_Server_Ip = "203.0.113.2";
	public static final String FREESWITCH_PORT = "8090";
	public static final String FREESWITCH_PORT_LOCAL = "55555";

	public static final String MONITOR_START_RESPONSE = "hisense.phone.client.start.monitor.resp";
	public static final String MONITOR_END_RESPONSE = "hisense.phone.client.end.monitor.resp";
	public static final String NotiRecord = "com.android.notification.recorder";
	/**
	 * Anything that uses TAG gets the text Location, not this class's name.
	 */
	public static final String TAG = "Location";

	public static final String FS_RECEIVE_EVENT = "hisense.phone.fs.receive.event";

	public static final String WIFI_INFO_UPDATE = "android.intent.action.WIFI.INFO";
	// 地图定位
	public static final String MapLocation = "com.android.map.location.receive";
	/**
	 * MapLocationError begins with the full MapLocation value, so a startsWith check for
	 * MapLocation also matches the error string, and only equals tells them apart.
	 */
	public static final String MapLocationError = "com.android.map.location.receive.error";

	/**
	 * Both action values are their own constant names, with no package-style prefix.
	 */
	public static final String REPLY_TASK_ACTION = "REPLY_TASK_ACTION";
	public static final String INCIDENT_REPORT_ACTION = "INCIDENT_REPORT_ACTION";

	public static final String ACTION_LINE_MEMBERID_KEY = "memberID";
	/**
	 * ACTION_LINE_STATUS_KEY and EXTRA_STATUS hold the same text, status, so either name refers to
	 * the same key.
	 */
	public static final String ACTION_LINE_STATUS_KEY = "status";
	public static final String ACTION_USER_LINE_STATUS = "com.bradalor.dispatchleader.ACTION_USER_LINE_STATUS";
	public static final String ACTION_USER_LOC_CHANGE = "com.bradalor.dispatchleader.ACTION_USER_LOC_CHANGE";

	public static final String EXTRA_STATUS = "status";

	public static final String Z_CAMERA_PKG_NAME = "com.android.tachograph";
	/**
	 * The class name is the package name plus .TachographActivity, which gives the fully qualified
	 * name paired with Z_CAMERA_PKG_NAME; the recorder pair below follows the same pattern.
	 */
	public static final String Z_CAMERA_CLS_NAME = "com.android.tachograph.TachographActivity";

	public static final String Z_RECORDER_PKG_NAME = "com.android.soundrecorder";
	public static final String Z_RECORDER_CLS_NAME = "com.android.soundrecorder.SoundRecorder";
	public static final String FACTORY_LOCK_ACTION = "android.intent.action.MASTER_LOCK";
	/**
	 * FACTORY_RESET_ACTION2 is FACTORY_RESET_ACTION with .P1 appended, so a startsWith check on
	 * the shorter value matches both.
	 */
	public static final String FACTORY_RESET_ACTION2 = "android.intent.action.MASTER_CLEAR.P1";
	public static final String FACTORY_RESET_ACTION = "android.intent.action.MASTER_CLEAR";
	public static final String ACTION_REFRESH_CONTACT_LIST = "com.bradalor.hailianphone.ACTION_REFRESH_CONTACT_LIST";
	/**
	 * APK_DELETE and APK_QUERY differ only in their delete and query segments.
	 */
	public static final String APK_DELETE = "com.install.delete.result.apk";
	public static final String APK_QUERY = "com.install.query.result.apk";

	public static final String xinda_conn = "com.xdja.safeclient.GATEWAY_CONNECTED";
	public static final String xinda_disconn = "com.xdja.safeclient.GATEWAY_DISCONNECTED";
}

/*
 * Holds process-wide mutable state as public static fields that any class can read and overwrite
 * directly, with no getters, locking or volatile. Nothing synchronizes them, so a write on one
 * thread is not guaranteed to be visible on another. Each field starts from its initializer, or
 * from null for DOC_URI and recordSceneBean. It keeps its last assignment until the process ends,
 * and none of it persists beyond that.
 */
package com.bradalor.hailianphone.common;

import android.hardware.usb.UsbDevice;
import android.net.Uri;

import com.bradalor.hailianphone.net.RecordSceneBean;

public class GlobalVariable {

	public static String ACTIVITY_ALIAS = "backpass";
	public static boolean SEND_AND_RECORD = false;
	public static boolean TAKING_PIC = false;
	public static boolean TAKING_TEST_PIC = false;
	public static boolean ONLY_MONITOR = false;
	public static boolean CALL_VIDEO = false;
	public static boolean WAITING_FOR_CALL_VIDEO = false;
	public static boolean CAMERA_APP_RUNNING = false;
	public static boolean TAKING_SEND_MESSAGE = false;
	public static boolean ONLY_RECORD = false;
	public static boolean ONLY_PREVIEW = false;
	public static boolean REMOTE_MONITOR_MUTE = false;
	public static String SIP_MESS_DESID = null;
	public static String SIP_MESS_TOKEN = null;

	public static boolean callIncoming = false;// 来电到手机的时候
	public static boolean calloutGoing = false;// 拨打电话的时候
	
	//设置屏幕的宽高
	public static int SCREEN_WIDTH = 0;
	/**
	 * Both stay 0 until assigned, so integer division by either before then throws
	 * ArithmeticException.
	 */
	public static int SCREEN_HEIGHT = 0;

	public static boolean USBCAMPLUG = false;
	/**
	 * Starts null, and nothing here ties it to USBCAMPLUG, so readers should null-check it even
	 * when that flag is true.
	 */
	public static UsbDevice device = null;

	public static boolean isSOS = false;
	/**
	 * Holds -1 until something assigns it.
	 */
	public static int StartupType = -1;
	/**
	 * Has no initializer, so it is null until assigned.
	 */
	public static Uri DOC_URI;
	public static boolean TimeOP = false;
	public static String appType = "1";
	
	public static boolean isImNewInfo = false;

	public static int LocalIsRun = 0;

	public static int DOC_takeFlags = 3;
	public static boolean isLocationUpload = false;

	public static boolean isPlayVoice = true;

	public static int UPLocation = 5;
	public static int SCREEN_LOCK = 0;
	public static int AUTO_CALL = 0;
	public static int ShowPage = 1;
	
	public static int DianLi = 0;
	public static int TouKui = 0;
	public static int TieLu = 0;

	/**
	 * Both start as empty strings rather than null, so calling a method on them before assignment
	 * does not throw NullPointerException.
	 */
	public static String NAME_FROM_CONTACT_DETAIL_ACTIVITY = "";
	public static String NUM_FROM_CONTACT_DETAIL_ACTIVITY = "";

	// 通用APK支持的项目
	public static int HAS_GENERIC_LOGIN = 0;
	public static int TEST_BATTERY = 0;
	public static int Record_Dianli = 0;
	public static int Last_saveForamt = 1;
	// 选择小图尺寸
	public static int Record_Small = 0;
	public static boolean killInterupted = true;
	// 相机接口选择，默认为1
	public static int CAMERA_API_LEVEL = 1;
	public static int Takepic_Dianli = 0;
	public static int LinYiZhengFa = 0;
	public static boolean AUTO_BOOT = false;
	public static boolean XinZhengJianYu = false;
	public static int XinDa = 0;
	public static boolean isPresentBattery = true;
	public static boolean isFisrtRecordScene = true;
	/**
	 * Null until assigned, while isFisrtRecordScene starts true.
	 */
	public static RecordSceneBean recordSceneBean;

	public static int SiChuanHeNeng = 0;
	public static int pttCount = 0;

	/**
	 * Under the Java memory model, writes to a non-volatile long are not guaranteed atomic across
	 * threads, unlike writes to an int.
	 */
	public static long pttTime = 0;

	/**
	 * Camera_occupy_stamp and Camera_waiting_supervison both start at -1 rather than 0.
	 */
	public static long Camera_occupy_stamp = -1;

	public static int lock_group = 0;

	public static long Camera_waiting_supervison = -1;

	public static boolean SHOW_MINTOR = false;

	public static String MENU_APPLY_URL = "";

	public static boolean AUTO_LOGIN_CONFIG = true;
	public static boolean isPttSpeaking = false;

	public static boolean NEED_SPEAK_ENTER_PTT_GROUP_TEXT = false;
	public static boolean LOGIN_SUCCESS_SPEAK = false;
	public static boolean LOCAL_CAMERA_COMPACT = false;

}

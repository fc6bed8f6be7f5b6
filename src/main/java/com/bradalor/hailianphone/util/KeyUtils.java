/*
 * Holds public string constants in the form of Android intent action names, plus two extra-key
 * names. Most come as down and up pairs for push-to-talk, SOS, snapshot and recording keys, named
 * after devices, and three actions sit under the app's own package. No code runs here. Every
 * member is a compile-time constant, so Java inlines it into the classes that use it, and a
 * changed value only takes effect in classes recompiled against it.
 */
package com.bradalor.hailianphone.util;

public class KeyUtils {

    /**
     * A key press and its release are separate actions rather than one action with a state; most
     * pairs below follow this down/up pattern.
     */
    public static final String PTT_Runbo_DOWN = "com.runbo.poc.key.down";
    public static final String PTT_Runbo_UP = "com.runbo.poc.key.up";
    /**
     * Take, quit, pause and end are each their own action string, not one action with a parameter.
     */
    public static final String SNAP_TAKE = "android.intent.action.ACTION_TAKE_SNAP_PIC";
    public static final String SNAP_QUIT = "android.intent.action.ACTION_QUIT_SNAP_PIC";
    public static final String PTT_SEPATATE = "android.intent.action.separate.ptt";
    public static final String RECORD_PAUSE = "android.intent.action.ACTION_PAUSE_VIDEO_RECORD";
    public static final String RECORD_QUIT = "android.intent.action.ACTION_QUIT_VIDEO_RECORD";
    public static final String RECORD_END = "android.intent.action.ACTION_VIDEO_DOWN";
    public static final String LOCAL_SNAP_PIC = "android.intent.action.ACTION_LOCAL_SNAP_PIC";
    public static final String LOCAL_RECORD_VIDEO = "android.intent.action.ACTION_LOCAL_VIDEO_RECORD";
    public static final String imp_file = "android.intent.action.ACTION_FILE_IMP";
    public static final String CAMERA_HYW_BUTTON = "android.intent.action.CAMERA_BUTTON";
    public static final String Custom_Down = "android.intent.action.CUSTOM.PTT.DOWN";
    public static final String Custom_Up = "android.intent.action.CUSTOM.PTT.UP";
    public static final String DaTang_Down = "android.intent.action.PTT.down";
    public static final String DaTang_Up = "android.intent.action.PTT.up";
    /**
     * This value ends in ".up", while ACTION_L401_SOS ends in ".down" and SOS_SHUGUO in
     * ".down_long", so all three are distinct actions despite the shared SOS prefix.
     */
    public static final String DaTang_SOS2 = "android.intent.action.SOS.up";
    public static final String DaTang_SOS = "android.intent.action.SOS_CALL_RESULT";
    public static final String DaTang_Record_down = "android.intent.action.CAMERA.down";
    public static final String PTT_FLOAT_DOWN = "android.intent.action.ACTION_FLOAT_PTTKEY_DOWN";
    public static final String PTT_FLOAT_UP = "android.intent.action.ACTION_FLOAT_PTTKEY_UP";
    /**
     * These two are extra-key names, not actions, and sit beside the actions only by grouping.
     */
    public static final String EXTRA_QUICK_ACCESS_TYPE = "extra_quick_access_type";
    public static final String EXTRA_QUICK_BUTTON_ACTION = "extra_quick_button_action";
    public static final String ACTION_QUICK_ACCESS_APP = "intent.action.GOSO_QUICK_ACCESS_APP";
    /**
     * These three actions use the app's own package prefix rather than a device or platform
     * prefix.
     */
    public static final String ACTION_PTT_VOLUMN_UP = "com.bradalor.hailianphone.ptt_volumn_up";
    public static final String ACTION_PTT_VOLUMN_DOWN = "com.bradalor.hailianphone.ptt_volumn_down";
    public static final String ACTION_SEND_SOS = "com.bradalor.hailianphone.SEND_SOS";
    /**
     * Same string as DaTang_Down, and PTT_GR39_UP equals DaTang_Up, so a string comparison cannot
     * tell the two names apart.
     */
    public static final String PTT_GR39_DOWN = "android.intent.action.PTT.down";
    public static final String PTT_GR39_UP = "android.intent.action.PTT.up";
    public static final String Ctyon_Down = "com.android.ctyon.PTT.KEY_DOWN";
    public static final String Ctyon_Up = "com.android.ctyon.PTT.KEY_UP";
    public static final String TIANLONG_BC = "android.intent.action.SIDE_KEY_INTENT";
    public static final String ACTION_L401_PTT_DOWN = "com.dfl.s02.pttDown";
    public static final String ACTION_L401_PTT_UP = "com.dfl.s02.pttup";
    public static final String ACTION_L401_SOS = "android.intent.action.SOS.down";
    public static final String PTT_XLT801_DOWN = "com.android.intent.ptt.down";
    public static final String PTT_XLT801_UP = "com.android.intent.ptt.up";
    /**
     * This pair has a long-press value in place of a down value.
     */
    public static final String BEIFENG_PTT_LONG = "unipro.hotkey.ptt.long";
    public static final String BEIFENG_PTT_UP = "unipro.hotkey.ptt.up";
    public static final String PTT_DM6E_DOWN = "com.android.common.PTT.down";
    public static final String PTT_DM6E_UP = "com.android.common.PTT.up";
    public static final String PTT_N9S_ACTION_DOWN = "com.yl.ptt.keydown";
    public static final String PTT_N9S_ACTION_UP = "com.yl.ptt.keyup";
    /**
     * CAPTURE_N9S_ACTION, ACTION_Q603_SOS and ACTION_Q603_PTT each stand alone, with no matching
     * up or down value.
     */
    public static final String CAPTURE_N9S_ACTION = "zzx_action_capture";
    public static final String ACTION_Q603_SOS = "android.com.sos";
    public static final String ACTION_Q603_PTT = "com.android.action.ptt";
    /**
     * Recording is split by press length: the long-press action is named as the record start and
     * the short-press action as the record end.
     */
    public static final String ACTION_HELMET_SOS_DOWN = "com.nitc.keyevent_sos";
    public static final String ACTION_HELMET_RECORD_DOWN = "com.nitc.keyevent_longpress";
    public static final String ACTION_HELMET_RECORD_END = "com.nitc.keyevent_shortpress";
    public static final String SOS_SHUGUO = "android.intent.action.SOS.down_long";
    public static final String PTT_SHUGUO = "com.android.action.OPEN_THIRDPARTY_PTT_APPLICATION";
    public static final String PTT_YBX_DOWN = "android.intent.action.PTT_KEYDOWN";
    public static final String PTT_YBX_UP = "android.intent.action.PTT_KEYUP";
    public static final String PTT_GR37_DOWN = "android.intent.action.ACTION_PTTKEY_DOWN";
    public static final String PTT_GR37_UP = "android.intent.action.ACTION_PTTKEY_UP";
    public static final String Ctyon_SosDown = "com.android.ctyon.SOS.KEY_DOWN";
    public static final String Ctyon_SosUp = "com.android.ctyon.SOS.KEY_UP";
    public static final String Custom_SOS = "android.intent.action.CUSTOM.SOS";
    public static final String ACTION_YLT5_RECORD = "zzx_action_record";
    public static final String MONITOR_SHUGUO = "com.android.zello.key.camera_long";
}

/*
 * Stores and reads the app's device settings as typed values in named SharedPreferences files. The
 * settings cover location, media resolution, bitrate and encoders, cameras, upload servers, TTS,
 * face recognition, PTT keys and temperature state. Most setters open a file by an SP_ name, write
 * one VALUE_ or literal key and commit. The matching getter opens the same file and supplies a
 * fixed default when the key is absent. Many settings share one file, so a setter and its getter
 * must use the same file and key, or the getter only ever sees its default. Some getters derive
 * their result from temperature flags, SDK level, camera count or GlobalVariable.TouKui, and
 * methods without a Context go through ContextUtil.get().
 */
package com.bradalor.hailianphone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.common.GlobalVariable;

import hisense.phone.monitor.utils.CommonUtils;

public class SPSettingUtils {
    /**
     * Tag given to Logger in setMonitorRelotion and setMonitorVideoEncoder. The temperature
     * getters log through android.util.Log under the literal tag "appdemo" instead, so filtering
     * logs on this tag does not show their output.
     */
    private static final String TAG = "SPSettingUtils";

    /**
     * SP_ constants name SharedPreferences files passed to getSharedPreferences, while VALUE_ and
     * KEY_ constants name keys inside one file. SP_AUTO_ANSWER is a single file holding both the
     * audio and the video auto-answer booleans, and each of them reads false until set.
     */
    public static final String SP_AUTO_ANSWER = "sp_auto_answer";
    public final static String VALUE_AUDIO_AUTO_ANSWER = "value_audio_auto_answer";
    public final static String VALUE_VIDEO_AUTO_ANSWER = "value_video_auto_answer";

    public static final String SP_CALL_NUM_PATTERN = "sp_cll_number_pattern";
    public static final String VALUE_CALL_NUM_PATTERN = "value_cll_number_pattern";

    public static final String SP_CALLVIDEO_RESOLUTION = "sp_videocall_resolution";
    public static final String VALUE_CALLVIDEO_RESOLUTION = "value_videocall_resolution";

    public static final String SP_CALL_BIT_RATE = "sp_call_bit_rate";
    public static final String VALUE_CALL_RATE = "value_call_bit_rate";

    public static final String SP_CALL_VIDEO_ENCODER = "sp_call_video_encoder";
    public static final String VALUE_CALL_MONITOR_VIDEO_ENCODER = "value_call_video_encoder";

    public static final String SP_CALL_AUDIO_ENCODER = "sp_call_audio_encoder";
    public static final String VALUE_CALL_AUDIO_ENCODER = "value_call_audio_encoder";

    /**
     * The SP_CHUNK_SIZE file holds VALUE_CHUNK_SIZE and also VALUE_RECORD_NOTIFY and
     * VALUE_RECORD_AUTOEND. Removing or clearing this file therefore resets all three to their
     * getter defaults of 128, 0 and 0.
     */
    public static final String SP_CHUNK_SIZE = "sp_chunk_size";
    public static final String VALUE_CHUNK_SIZE = "value_chunk_size";
    /**
     * VALUE_DEFAULT_LOC_MULTIPLIER is the fallback getLocMultiplier returns when the
     * SP_HIGH_TEMPERRATURE file holds no multiplier, so a fresh install reads 1.
     */
    public static final int VALUE_DEFAULT_LOC_MULTIPLIER = 1;
    public static final int VALUE_MIN_LOC_MULTIPLIER = 0;
    public static final int VALUE_MAX_LOC_MULTIPLIER = 10;

    /**
     * The SP_INFRARED_LIGHT file is shared by the infrared, distortion, anti-shake, take-picture,
     * external-camera, local-format, UDP-alarm and SIP-sync keys. VALUE_EXIT_CALL_PTT_GROUP is
     * declared here but lives in the SP_EXIT_CALL_PTT_GROUP file. Reading a key from a different
     * file than the one it was written to returns the getter's default.
     */
    public static final String SP_INFRARED_LIGHT = "sp_infrared";
    public static final String VALUE_INFRARED_LIGHT = "value_infrared";
    public static final String VALUE_DISTORTION_SETTING = "value_distortion";
    public static final String VALUE_ANTI_SHAKE_SETTING = "value_anti_shake";
    public static final String VALUE_EXIT_CALL_PTT_GROUP = "value_exit_call_ptt_group";

    public static final String SP_EXIT_CALL_PTT_GROUP = "sp_exit_call_ptt_group";
    public static final String VALUE_TAKE_PIC = "value_take_pic";


    public static final int VALUE_MIN_WARNING_TEMPERRATURE = 55;
    public static final int VALUE_MAX_WARNING_TEMPERRATURE = 65;
    /**
     * This constant is the default of getWarmWarningTemperature. With nothing stored, that getter
     * yields 40 and getSafeTemperatureWarm yields 40 - 5 = 35.
     */
    public static final int VALUE_MAX_WARM_WARNING_TEMPERRATURE = 40;
    public static final int TYPE_TIP = 1;
    public static final int TYPE_ACCEPT = 2;
    public static final int TYPE_REJECT = 3;
    /**
     * SP_HIGH_TEMPERRATURE holds the high-temperature flag, the warning threshold and the location
     * multiplier. SP_LOW_TEMPERRATURE holds only the low flag, and SP_WARM_TEMPERRATURE holds the
     * warm flag and the warm threshold. The high and low flags decide whether getUvcResolution
     * overrides the stored UVC resolution.
     */
    public static final String SP_HIGH_TEMPERRATURE = "sp_high_temperature";
    public static final String SP_LOW_TEMPERRATURE = "sp_low_temperature";
    public static final String SP_WARM_TEMPERRATURE = "sp_warm_temperature";
    public static final String VALUE_HIGH_TEMPERRATURE = "value_high_temperature";
    public static final String VALUE_WARNING_TEMPERRATURE = "value_warning_temperature";
    public static final String VALUE_LOW_TEMPERRATURE = "value_low_temperature";
    public static final String VALUE_WARM_TEMPERRATURE = "value_warm_temperature";
    public static final String VALUE_WARM_WARNING_TEMPERRATURE = "value_warm_warning_temperature";
    public static final String VALUE_LOC_MULTIPLIER = "value_loc_multiplier";



    public static final String SP_AUTO_START_LOCAL_VIDEO = "sp_auto_start_local_video";
    public static final String VALUE_AUTO_START_LOCAL_VIDEO = "value_auto_start_local_video";

    public static final String SP_VIDEOCALL_INFRARED_LIGHT = "sp_videocall_infrared";
    public static final String VALUE_VIDEOCALL_INFRARED_LIGHT = "value_videocall_infrared";
    /**
     * VALUE_VIDEOCALL_FRAME_RATE and its _NEW twin are equal strings, and so are the two SP_ file
     * names. The int accessors and the String accessors for the video-call frame rate therefore
     * address one slot in one file. Whichever type was written last makes the other getter fall
     * into its ClassCastException branch.
     */
    public static final String SP_VIDEOCALL_FRAME_RATE = "sp_videocall_framerate";
    public static final String VALUE_VIDEOCALL_FRAME_RATE = "value_videocall_framerate";
    public static final String VALUE_VIDEOCALL_FRAME_RATE_NEW = "value_videocall_framerate";
    public static final String SP_VIDEOCALL_FRAME_RATE_NEW = "sp_videocall_framerate";

    /**
     * VALUE_VIDEOCALL_AUTOCALL is kept in the SP_VIDEOCALL_INFRARED_LIGHT file.
     * VALUE_VIDEOCALL_VIDEO_AUTOCALL is kept in a file whose name is a literal string equal to the
     * key itself.
     */
    public static final String VALUE_VIDEOCALL_AUTOCALL = "value_videocall_autocall";
    public static final String VALUE_VIDEOCALL_VIDEO_AUTOCALL = "value_videocall_video_autocall";

    public static final String VALUE_RECORD_NOTIFY = "value_record_notify";

    public static final String VALUE_RECORD_AUTOEND = "value_record_autoend";

    public static final String SP_CAMERA_VIDEO_ID = "sp_video_camera_id";
    public static final String VALUE_CAMERA_VIDEO_ID = "value_video_camera_id";

    public static final String SP_CAMERA_VIDEO_ANGEL = "sp_video_camera_angel";
    public static final String VALUE_CAMERA_VIDEO_ANGEL = "value_video_camera_angel";

    public static final String SP_CAMERA_ANGEL = "sp_camera_angel";
    public static final String VALUE_CAMERA_ANGEL = "value_camera_angel";

    public static final String SP_SNAPSHOT_RESOLUTION = "sp_snapshot_resolution";
    public static final String VALUE_SNAPSHOT_RESOLUTION = "value_snapshot_resolution";

    public static final String SP_BACKPASS_SETTING = "sp_backpass_setting";
    public static final String VALUE_BACKPASS_EXTENDED_RECORDING = "value_backpass_extended_recording";

    public static final String SP_SNAPSHOT_FRAME_RATE = "sp_snapshot_framerate";
    public static final String VALUE_SNAPSHOT_FRAME_RATE = "value_snapshot_framerate";

    public static final String SP_SAVE_LOCAL_VIDEOCALL = "sp_save_local_video_call";
    public static final String VALUE_SAVE_LOCAL_VIDEOCALL = "value_save_local_video_call";

    /**
     * The SP_SAVE_LOCAL_MONITOR file collects VALUE_SAVE_LOCAL_MONITOR, VALUE_SAVE_LOCAL_CONFIG,
     * VALUE_SOS_KEY, the two app-monitor keys, VALUE_DATA_AIRBAG, VALUE_USE_HTTPS,
     * VALUE_USE_DOMAIN and VALUE_DEBUG_SCALE. Clearing that file resets all of them at once.
     */
    public static final String VALUE_SAVE_LOCAL_MONITOR = "value_save_local_monitor";
    public static final String VALUE_SAVE_LOCAL_CONFIG = "value_save_local_config";
    public static final String VALUE_SOS_KEY = "value_save_sos_key";
    public static final String VALUE_TTS_SN = "value_task_tts_sn";

    /**
     * VALUE_COVER_DELETE_EDIBLE is stored in the SP_WIFI_UPLOAD_EDIBLE file, while
     * VALUE_DEBUG_SCALE is stored in SP_SAVE_LOCAL_MONITOR.
     */
    public static final String VALUE_COVER_DELETE_EDIBLE = "value_cover_delete_edible";
    public static final String VALUE_DEBUG_SCALE = "value_debug_scale";

    /**
     * VALUE_PTT_KEY, VALUE_CALL_KEY and VALUE_CALL_ALL_CHOICE are keys in the
     * SP_PTTGROUP_AUTOENTER file. VALUE_VOLUMN_PTT_KEY is instead used as a name in
     * Settings.Global, so it is device-wide and not part of any preferences file.
     */
    public static final String VALUE_PTT_KEY = "value_ptt_key";
    public static final String VALUE_VOLUMN_PTT_KEY = "value_volumn_ptt_key";
    public static final String VALUE_CALL_KEY = "value_call_key";
    public static final String VALUE_EX_CAMERA = "value_ex_camera";
    public static final String VALUE_LOCAL_FORMAT = "value_local_format";
    /**
     * VALUE_FORCE_UPLOAD_EDIBLE, VALUE_BREAK_UPLOAD, VALUE_USB_EDIBLE, VALUE_WIFI_UPLOAD_EDIBLE,
     * VALUE_KCP_EDIBLE and VALUE_COVER_DELETE_EDIBLE share the SP_WIFI_UPLOAD_EDIBLE file.
     * VALUE_OTHER_ALARM_TIME sits in SP_SNAPSHOT_RESOLUTION, and VALUE_EX_CAMERA and
     * VALUE_LOCAL_FORMAT sit in SP_INFRARED_LIGHT.
     */
    public static final String VALUE_FORCE_UPLOAD_EDIBLE = "value_force_upload_edible";
    public static final String VALUE_BREAK_UPLOAD = "value_break_upload";
    public static final String VALUE_OTHER_ALARM_TIME = "value_other_alarm_time";
    public static final String VALUE_USB_EDIBLE = "value_usb_edible";
    public static final String VALUE_CUSTOM_UPLOAD_PATH = "value_custom_upload_edible";
    public static final String VALUE_WIFI_UPLOAD_EDIBLE = "value_wifi_upload_edible";
    public static final String VALUE_KCP_EDIBLE = "value_kcp_edible";

    public static final String VALUE_TTS_ABLE_SPEAK = "value_able_tts_speak";
    public static final String VALUE_TTS_ABLE_AUTH = "value_able_tts_speak_auth";
    public static final String VALUE_TTS_LOCAL_SPEAK = "value_local_tts_speak";
    public static final String VALUE_TTS_LOCAL_COUNT = "value_tts_local_count";
    public static final String VALUE_TTS_NOTIFICATION_SPEAK_SPEAK = "value_notification_tts_speak";
    public static final String VALUE_TTS_NOTIFICATION_COUNT = "value_notification_local_count";
    public static final String VALUE_TTS_PLATFORM_SPEAK_SPEAK = "value_platform_tts_speak";
    public static final String VALUE_TTS_PLATFORM_COUNT = "value_platform_local_count";
    /**
     * VALUE_TTS_MUTE_SPEAK, VALUE_TTS_TASK_SPEAK and VALUE_TTS_SN go in the SP_TTS_PLATFORM_SPEAK
     * file, and VALUE_TTS_TASK_COUNT goes in SP_TTS_PLATFORM_COUNT. VALUE_TTS_ABLE_AUTH shares
     * SP_TTS_ABLE_SPEAK with VALUE_TTS_ABLE_SPEAK.
     */
    public static final String VALUE_TTS_MUTE_SPEAK = "value_task_tts_mute_monitor";
    public static final String VALUE_TTS_TASK_SPEAK = "value_task_tts_speak";
    public static final String VALUE_TTS_TASK_COUNT = "value_task_local_count";

    public static final String VALUE_IMG_UPLOAD_ADDRESS = "value_img_upload_address";
    public static final String VALUE_WIFI_UPLOAD_URL = "value_wifi_upload_url";
    public static final String VALUE_WIFI_UPLOAD_PORT = "value_wifi_upload_port";
    public static final String VALUE_MDS_ACCOUNT = "value_mds_account";
    public static final String VALUE_MDS_URL = "value_mds_url";
    public static final String VALUE_MDS_PORT = "value_mds_port";
    public static final String VALUE_VFS_URL = "value_vfs_url";
    public static final String VALUE_VFS_PORT = "value_vfs_port";
    public static final String VALUE_VIDEO_UPLOAD_ADDRESS = "value_video_upload_address";
    public static final String VALUE_RECORD_UPLOAD_ADDRESS = "value_record_upload_address";
    public static final String VALUE_NVR_URL = "value_nvr_url";
    public static final String VALUE_NVR_PORT = "value_nvr_port";
    /**
     * VALUE_FACE_PORT has the same key string as VALUE_NVR_PORT. getFacePort reads it from
     * SP_FACE_PATH as an int, while getNVRPort reads it from SP_NVR_PORT as a String, so the two
     * values are stored apart and never collide.
     */
    public static final String VALUE_FACE_PORT = "value_nvr_port";
    public static final String VALUE_NVR_MARK = "value_nvr_mark";
    /**
     * The IM, MQTT and GB28181 host and port keys are all stored as Strings in the single SP_IM_SP
     * file.
     */
    public static final String VALUE_IM_URL = "value_im_url";
    public static final String VALUE_IM_PORT = "value_im_port";
    public static final String VALUE_MQTT_URL = "value_mqtt_url";
    public static final String VALUE_MQTT_PORT = "value_mqtt_port";
    public static final String VALUE_GB28181_URL = "value_gb_url";
    public static final String VALUE_GB28181_PORT = "value_gb_port";
    public static final String VALUE_SDK_LOG = "value_sdk_log";

    public static final String VALUE_PLAY_SIZE = "value_play_probesize";
    public static final String VALUE_PLAY_DURATION_TIME = "value_play_analyzemaxduration";
    public static final String VALUE_PLAY_FRAMEDROP = "value_play_framedrop";
    public static final String VALUE_VIBRATE_VOLUME = "value_vibrate_volume";

    /**
     * These detection and recognition keys live in SP_FACE_PATH, together with
     * VALUE_VIBRATE_VOLUME and VALUE_SDK_LOG. The exceptions are VALUE_FACE_BIG and the three
     * sedentary keys, which live in SP_WORK_TIME_EDIBLE alongside VALUE_WORK_TIME_EDIBLE.
     */
    public static final String VALUE_BLUR_DETECT_ENABLE = "value_blur_detect_enable";
    public static final String VALUE_FEATURE_EXTRA_TIME_ENABLE = "value_feature_extra_time_enable";
    public static final String VALUE_CHECK_TIME_ENABLE = "value_check_time_enable";
    public static final String VALUE_CHECK_ORIGN_PIC = "value_check_orign_pic";
    public static final String VALUE_CHECK_CAR_PIC = "value_check_car_pic";
    public static final String VALUE_FACE_URL = "value_face_url";
    public static final String VALUE_FACE_PORT1 = "value_face_port1";
    public static final String VALUE_FACE_PORT2 = "value_face_port2";
    public static final String VALUE_FACE_PORT3 = "value_face_port3";
    public static final String VALUE_FACE_BIG = "value_face_big_angel";
    public static final String VALUE_FACE_THRESHOLD = "value_face_threshold";
    public static final String VALUE_SEDENTATY_TIME = "value_sedentary_warn";
    public static final String VALUE_SEDENTATY_DISTANCE = "value_sedentary_distance";
    public static final String VALUE_SEDENTATY_LEVEl = "value_sedentary_level";
    public static final String VALUE_RECOGNIZE_TIME = "value_recogn_time";
    public static final String VALUE_WORK_TIME_EDIBLE = "value_work_time_edible";
    public static final String VALUE_FACE_CHECK = "value_face_check";
    public static final String VALUE_CAR_COMPARE = "value_car_compare";
    public static final String VALUE_FACE_COMPARE = "value_face_compare";
    public static final String VALUE_FACE_COMPARE_VOLUME = "value_face_compare_volume";
    public static final String VALUE_FACE_DETECT_VOLUME = "value_face_detect_volume";
    public static final String VALUE_RECOGNITION_MODE = "value_Recognition_mode";
    /**
     * VALUE_BLUETOOCH_LOCK and VALUE_RAIL_TIME are int keys stored in the
     * SP_VIDEOCALL_INFRARED_LIGHT file, next to the video-call infrared and auto-call values.
     */
    public static final String VALUE_BLUETOOCH_LOCK = "value_bluetooth_lock";
    public static final String VALUE_RAIL_TIME = "value_rail_time";
    public static final String VALUE_CALL_ALL_CHOICE = "value_call_call_choice";

    public static final String VALUE_APP_MONITOR_AUTH = "value_app_monitor_auth";
    public static final String VALUE_APP_MONITOR_ALERT = "value_app_monitor_alert";
    public static final String VALUE_DATA_AIRBAG = "value_data_airbag";
    /**
     * VALUE_SIP_TIME_SYNC and VALUE_UDP_ALARM are stored in SP_INFRARED_LIGHT through
     * ContextUtil.get(). The other keys in this group go in SP_SAVE_LOCAL_MONITOR.
     */
    public static final String VALUE_SIP_TIME_SYNC = "value_sip_time_sync";
    public static final String VALUE_UDP_ALARM = "value_udp_alarm";
    public static final String VALUE_USE_HTTPS = "value_use_https";
    public static final String VALUE_USE_DOMAIN = "value_use_domain";

    public static final String SP_WIFI_UPLOAD_EDIBLE = "sp_wifi_upload_edible";

    public static final String SP_IM_SP = "sp_im_sp";
    public static final String SP_CUSTOM_UPLOAD_PATH = "sp_custom_upload_edible";
    public static final String SP_IMG_UPLOAD_ADDRESS = "sp_img_upload_address";
    public static final String SP_WIFI_UPLOAD_URL = "sp_wifi_upload_url";
    public static final String SP_WIFI_UPLOAD_PORT = "sp_wifi_upload_port";
    public static final String SP_MDS_ACCOUNT = "sp_mds_account";
    public static final String SP_MDS_URL = "sp_mds_url";
    public static final String SP_MDS_PORT = "sp_mds_port";
    public static final String SP_VFS_URL = "sp_vfs_url";
    public static final String SP_VFS_PORT = "sp_vfs_port";
    public static final String SP_VIDEO_UPLOAD_ADDRESS = "sp_video_upload_address";
    public static final String SP_RECORD_UPLOAD_ADDRESS = "sp_record_upload_address";
    public static final String SP_NVR_URL = "sp_nvr_url";
    public static final String SP_NVR_PORT = "sp_nvr_port";
    public static final String SP_PLAY_SIZE = "sp_play_probesize";
    public static final String SP_PLAY_DURATION_TIME = "sp_play_analyzemaxduration";
    public static final String SP_PLAY_FRAMEDROP = "sp_play_framedrop";
    public static final String SP_FACE_PATH = "sp_face_path";
    public static final String SP_WORK_TIME_EDIBLE = "sp_work_time_edible";
    public static final String SP_BATTERY_SAVING = "sp_battery_saving";
    /**
     * SP_TTS_CUSTOM holds the custom TTS source and notices. The KEY_TTS_CUSTOM_ constants equal
     * the literal key strings used by the TTS custom accessors at the end of the class. Changing
     * one without the other would split a setting across two keys.
     */
    public static final String SP_TTS_CUSTOM = "sp_tts_custom";
    public static final String KEY_TTS_CUSTOM_SOURCE = "tts_custom_source";
    public static final String KEY_TTS_CUSTOM_LOGIN = "tts_custom_login";
    public static final String KEY_TTS_CUSTOM_ONLY_RECORD = "tts_custom_only_record";
    public static final String KEY_TTS_CUSTOM_RECORD_MONITOR = "tts_custom_record_monitor";


    public static final String SP_TTS_ABLE_SPEAK = "sp_able_tts_speak";
    public static final String SP_TTS_LOCAL_SPEAK = "sp_local_tts_speak";
    public static final String SP_TTS_LOCAL_COUNT = "sp_tts_local_count";
    public static final String SP_TTS_NOTIFICATION_SPEAK = "sp_notification_tts_speak";
    public static final String SP_TTS_NOTIFICATION_COUNT = "sp_notification_local_count";
    public static final String SP_TTS_PLATFORM_SPEAK = "sp_platform_tts_speak";
    public static final String SP_TTS_PLATFORM_COUNT = "sp_platform_local_count";


    /**
     * Unlike the other file names, SP_UPDATE_URL has no sp_ prefix. Renaming it would make
     * getUpdateURL open a new, empty file and return null instead of the URL already saved.
     */
    public static final String SP_UPDATE_URL = "update_url";
    public static final String VALUE_UPDATE_URL = "value_update_url";

    public static final String SP_LOCATION_SWITCH = "sp_location_switch";
    public static final String SP_LOCATION_TYPE = "sp_location_type";
    public static final String SP_ACCURACY_RATE = "sp_location_accuracy";
    public static final String SP_DISTANCE_RATE = "sp_location_distance";
    public static final String VALUE_LOCATION_SWITCH = "value_location_switch";
    public static final String VALUE_LOCATION_TYPE = "value_location_type";
    public static final String VALUE_ACCURACY_RATE = "value_location_accuracy";
    public static final String VALUE_DISTANCE_RATE = "value_location_distance";

    public static final String SP_POWR_SAVE = "sp_power_save_mode";
    public static final String VALUE_POWER_SAVE = "value_power_save_mode";

    public static final String SP_PTT_CALL_SETTING = "pttCall";
    public static final String VALUE_PTT_HIGH_LEVEL = "pttHighLevel";
    public static final String VALUE_PTT_LOW_LEVEL = "pttLowLevel";
    public static final String VALUE_PTT_NOMAL_LEVEL = "pttNomalLevel";
    public static final String VALUE_PTT_RESTORE_GROUP = "pttRestoreGroup";
    public static final String VALUE_VIDEO_ENCODE_RATE = "videoEncodeRate";
    public static final String VALUE_VOICE_MUTECHECK = "voiceMuteCheck";
    public static final String VALUE_VOICE_AEC_SWITCH = "voiceAECSwitchs";
    public static final String VALUE_VOICE_AMRRATE = "voiceAmrRate";
    public static final String VALUE_VOICE_PTIME = "voicePTIME";
    public static final String VALUE_COLOR_CORRECT = "colorCorrect";
    public static final String VALUE_SCREEN_TYPE = "screenType";
    public static final String VALUE_PACKET_LOSS = "packetLoss";
    public static final String VALUE_VIDEO_RESOLUTION = "resolutionStr";
    public static final String VALUE_REGISTER_TIME = "registerTime";
    public static final String VALUE_CAMERA_DIRECTION = "cameraFacedFront";
    public static final String SP_PTTGROUP_AUTOENTER = "sp_ptt_autoenter";
    public static final String VALUE_PTTGROUP_AUTOENTER = "value_ptt_autoenter";

    public static final String SP_WATER_MARK = "sp_time_water_mark";
    public static final String VALUE_WATER_MARK = "value_time_water_mark";

    public static final String SP_AUTO_SYN = "sp_auto_syn";
    public static final String VALUE_AUTO_SYN = "value_auto_syn";

    /**
     * Key for the battery-saving flag, written into the SP_BATTERY_SAVING file by
     * setNeedBatterySaving.
     */
    public static final String VALUE_BATTERY_SAVING_CONFIG = "pref_key_battery_saving";

    public static final String SP_VOICE_SETTING = "voiceSetting";
    public static final String SP_REGISTER_INTERVAL = "registerInterval";

    /**
     * SP_RESOLUTION holds three resolution strings under separate keys: monitor, recording and
     * UVC. Each has its own default and its own mapping rule in its getter.
     */
    public static final String SP_RESOLUTION = "sp_resolution";
    public static final String VALUE_RESOLUTION = "value_resolution";
    public static final String VALUE_REC_RESOLUTION = "value_rec_resolution";
    public static final String VALUE_UVC_RESOLUTION = "value_uvc_resolution";

    public static final String SP_FRAME_RATE = "sp_framerate";
    public static final String VALUE_FRAME_RATE = "value_framerate";

    public static final String SP_MONITOR_BIT_RATE = "sp_monitor_bit_rate";
    public static final String VALUE_MONITOR_RATE = "value_monitor_bit_rate";

    public static final String SP_RECORD_BIT_RATE = "sp_record_bit_rate";
    public static final String VALUE_RECORD_RATE = "value_record_bit_rate";

    public static final String SP_RECORD_EXTERNAL_CAMERA = "sp_record_external_camera";
    public static final String VALUE_RECORD_EXTERNAL_CAMERA = "value_record_external_camera";

    /**
     * VALUE_MONITOR_VIDEO_ENCODER and VALUE_CALL_MONITOR_VIDEO_ENCODER are different keys in
     * different files, so the monitor and call video encoder settings are independent of each
     * other.
     */
    public static final String SP_MONITOR_VIDEO_ENCODER = "sp_monitor_video_encoder";
    public static final String VALUE_MONITOR_VIDEO_ENCODER = "value_video_encoder";

    public static final String SP_MONITOR_AUDIO_ENCODER = "sp_monitor_audio_encoder";
    public static final String VALUE_MONITOR_AUDIO_ENCODER = "value_audio_encoder";

    public static final String SP_SAVE_LOCAL_MONITOR = "sp_save_local_monitor";

    /**
     * Writes the location on/off flag with commit(). commit() writes to disk synchronously before
     * returning, so each setter in this class blocks its caller for the duration of the file
     * write.
     */
    public static void setLocationSwitch(Context ctx, boolean isChecked) {
        // With Context.MODE_MULTI_PROCESS, getSharedPreferences checks the file on
        // each call and reloads it when another process has modified it. Every access in this
        // class uses the same mode.
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_LOCATION_SWITCH, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_LOCATION_SWITCH, isChecked).commit();
    }

    /**
     * Returns true when the key is absent, so location stays on until setLocationSwitch explicitly
     * stores false.
     */
    public static boolean getLocationSwitch(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_LOCATION_SWITCH, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_LOCATION_SWITCH, true);
    }

    public static void setLocationType(Context ctx, String type) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_LOCATION_TYPE,
                Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_LOCATION_TYPE, type).commit();
    }

    /**
     * Returns the stored type string, or "GRID" when none has been written. The value is whatever
     * string setLocationType received, since nothing here checks it.
     */
    public static String getLocationType(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_LOCATION_TYPE,
                Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_LOCATION_TYPE, "GRID");
    }

    public static void setLocationAccuracy(Context ctx, int accuracy) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_ACCURACY_RATE,
                Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_ACCURACY_RATE, accuracy).commit();
    }

    /**
     * Reads the accuracy as an int. Unlike getMonitorFrameRate, this getter catches no exception,
     * so a non-int stored under this key reaches the caller as a ClassCastException.
     */
    public static int getLocationAccuracy(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_ACCURACY_RATE,
                Context.MODE_MULTI_PROCESS);
        // The default accuracy is 500.
        return settings.getInt(VALUE_ACCURACY_RATE, 500);
    }

    public static void setLocationDistance(Context ctx, int distance) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_DISTANCE_RATE, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_DISTANCE_RATE, distance).commit();
    }

    /**
     * Returns the stored distance, or 3 when unset. Accuracy and distance are kept in separate
     * files, SP_ACCURACY_RATE and SP_DISTANCE_RATE, so clearing one does not reset the other.
     */
    public static int getLocationDistance(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_DISTANCE_RATE, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_DISTANCE_RATE, 3);
    }

    /**
     * SharedPreferences.Editor.putString with a null value removes the key, so passing null here
     * brings getUpdateURL back to returning null.
     */
    public static void setUpdateURL(Context ctx, String rul) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_UPDATE_URL, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_UPDATE_URL, rul).commit();
    }

    /**
     * Returns null when no update URL was saved, so callers must handle null before using the
     * result.
     */
    public static String getUpdateURL(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_UPDATE_URL, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_UPDATE_URL, null);
    }

    public static void setPTTGroupAutoEnter(Context ctx, boolean isEnter) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_PTTGROUP_AUTOENTER, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_PTTGROUP_AUTOENTER, isEnter).commit();
    }

    /**
     * Auto-entering the PTT group defaults to true. The same SP_PTTGROUP_AUTOENTER file also holds
     * the PTT key, call key and call-all-choice flags.
     */
    public static boolean getPTTGroupAutoEnter(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_PTTGROUP_AUTOENTER, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_PTTGROUP_AUTOENTER, true);
    }

    public static void setWaterEnable(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WATER_MARK, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_WATER_MARK, enable).commit();
    }

    /**
     * The watermark flag reads true until setWaterEnable stores false.
     */
    public static boolean getWaterEnable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WATER_MARK, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_WATER_MARK, true);
    }

    public static void setAutoSynEnable(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_AUTO_SYN, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_AUTO_SYN, enable).commit();
    }

    /**
     * The auto-sync flag reads true until set otherwise.
     */
    public static boolean getAutoSynEnable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_AUTO_SYN, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_AUTO_SYN, true);
    }

    public static void setPowerSaveEnable(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_POWR_SAVE, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_POWER_SAVE, enable).commit();
    }

    /**
     * The power-save flag reads true until set otherwise.
     */
    public static boolean getPowerSaveEnable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_POWR_SAVE, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_POWER_SAVE, true);
    }

    public static void setMonitorSaveLocal(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_SAVE_LOCAL_MONITOR, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_SAVE_LOCAL_MONITOR, enable).commit();
    }

    /**
     * Saving the monitor locally is off unless enabled. The flag shares its file with the other
     * SP_SAVE_LOCAL_MONITOR keys.
     */
    public static boolean getMonitorSaveLocal(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_SAVE_LOCAL_MONITOR, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_SAVE_LOCAL_MONITOR, false);
    }

    public static void setMonitorAppAlert(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_SAVE_LOCAL_MONITOR, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_APP_MONITOR_ALERT, enable).commit();
    }

    /**
     * The app-monitor alert flag defaults to false, while the app-monitor auth flag read below
     * defaults to true. Both sit in SP_SAVE_LOCAL_MONITOR.
     */
    public static boolean getMonitorAppAlert(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_SAVE_LOCAL_MONITOR, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_APP_MONITOR_ALERT, false);
    }

    public static void setMonitorAuthEnable(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_SAVE_LOCAL_MONITOR, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_APP_MONITOR_AUTH, enable).commit();
    }

    public static boolean getMonitorAuthEnable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_SAVE_LOCAL_MONITOR, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_APP_MONITOR_AUTH, true);
    }

    /**
     * Commits the monitor resolution, then logs it through Logger.d under TAG. The log call
     * happens after the write.
     */
    public static void setMonitorRelotion(Context ctx, String resolution) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_RESOLUTION, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_RESOLUTION, resolution).commit();
        Logger.d(TAG, "setMonintorReloution resolution = " + resolution);
    }

    /**
     * Returns the stored monitor resolution, or "720P" when unset. Unlike the record and UVC
     * getters, a stored "QVGA" is returned here unchanged.
     */
    public static String getMonitorRelotion(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_RESOLUTION, Context.MODE_MULTI_PROCESS);
        String relotion = settings.getString(VALUE_RESOLUTION, "720P");
        return relotion;
    }

    public static void setRecordRelotion(Context ctx, String resolution) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_RESOLUTION, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_REC_RESOLUTION, resolution).commit();
    }

    /**
     * A stored "QVGA" is mapped to "VGA", so this getter never yields "QVGA". For example, stored
     * "QVGA" returns "VGA", stored "720P" returns "720P", and nothing stored returns "1080P".
     */
    public static String getRecordRelotion(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_RESOLUTION, Context.MODE_MULTI_PROCESS);
        String relotion = settings.getString(VALUE_REC_RESOLUTION, "1080P");
        if (relotion.equals("QVGA"))
            relotion = "VGA";
        return relotion;
    }

    public static void setUvcResolution(Context ctx, String resolution) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_RESOLUTION, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_UVC_RESOLUTION, resolution).commit();
    }

    /**
     * If either the high or the low temperature flag is set, the method returns "QVGA" without
     * reading the stored value. Otherwise a stored "QVGA" is mapped to "VGA". A "QVGA" result
     * therefore comes only from the temperature override. For example, with the high flag true,
     * the result is "QVGA" even if "1080P" is stored.
     */
    public static String getUvcResolution(Context ctx) {
        if (SPSettingUtils.getHighTemperatureSate(ctx) || SPSettingUtils.getLowTemperatureSate(ctx)) {
            return "QVGA";
        }
        SharedPreferences settings = ctx.getSharedPreferences(SP_RESOLUTION, Context.MODE_MULTI_PROCESS);
        String relotion = settings.getString(VALUE_UVC_RESOLUTION, "1080P");
        if (relotion.equals("QVGA"))
            relotion = "VGA";
        return relotion;
    }

    public static void setMonitorFrameRate(Context ctx, int frameRate) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FRAME_RATE, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_FRAME_RATE, frameRate).commit();
    }

    /**
     * getInt throws ClassCastException when the stored value under this key is not an int. The
     * catch prints the trace and falls back to 30, the same value as the missing-key default.
     */
    public static int getMonitorFrameRate(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FRAME_RATE, Context.MODE_MULTI_PROCESS);
        try {
            return settings.getInt(VALUE_FRAME_RATE, 30);
        } catch (Exception e) {
            e.printStackTrace();
            return 30;
        }
    }

    public static void setMonitorBitRate(Context ctx, int bitRate) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_MONITOR_BIT_RATE, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_MONITOR_RATE, bitRate).commit();
    }

    /**
     * Monitor bitrate defaults to 1024, which is twice the video-call bitrate default of 512 in
     * getVideoCallBitRate.
     */
    public static int getMonitorBitRate(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_MONITOR_BIT_RATE, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_MONITOR_RATE, 1024);
    }

    public static void setRecordBitRate(Context ctx, int bitRate) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_RECORD_BIT_RATE, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_RECORD_RATE, bitRate).commit();
    }

    /**
     * Only the default depends on the platform, and a stored value always wins. With nothing
     * stored, API level 23 or lower gives 2000, and higher levels give 5000. For example, a device
     * on API 28 with no saved value reads 5000.
     */
    public static int getRecordBitRate(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_RECORD_BIT_RATE, Context.MODE_MULTI_PROCESS);
        if (Build.VERSION.SDK_INT <= 23)
            return settings.getInt(VALUE_RECORD_RATE, 2000);
        else
            return settings.getInt(VALUE_RECORD_RATE, 5000);
    }

    public static void setRecordExternalCamra(Context ctx, String camera) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_RECORD_EXTERNAL_CAMERA, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_RECORD_EXTERNAL_CAMERA, camera)
                .commit();
    }

    /**
     * Returns the external-camera string, or "MJPEG" when unset. The setter for this value is
     * named setRecordExternalCamra.
     */
    public static String getValueRecordExternalCamera(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_RECORD_EXTERNAL_CAMERA, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_RECORD_EXTERNAL_CAMERA, "MJPEG");
    }

    public static void setMonitorChunkSize(Context ctx, int chunkSize) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_CHUNK_SIZE, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_CHUNK_SIZE, chunkSize).commit();
    }

    /**
     * Chunk size defaults to 128. It shares the SP_CHUNK_SIZE file with the record notify and
     * auto-end values.
     */
    public static int getMonitorChunkSize(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_CHUNK_SIZE, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_CHUNK_SIZE, 128);
    }

    /**
     * This setter takes a Context, but getRecordNotify reads through ContextUtil.get(). Both
     * resolve the same SP_CHUNK_SIZE file only if they refer to the same application.
     */
    public static void setRecordNotify(Context context, int time) {
        SharedPreferences settings = context.getSharedPreferences(SP_CHUNK_SIZE, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_RECORD_NOTIFY, time).commit();
    }

    /**
     * Reads without a Context parameter, so ContextUtil.get() must already return a usable context
     * when this is called. Returns 0 when nothing has been stored.
     */
    public static int getRecordNotify() {
        SharedPreferences settings = ContextUtil.get().getSharedPreferences(SP_CHUNK_SIZE, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_RECORD_NOTIFY, 0);
    }

    public static void setRecordAutoEnd(Context context, int time) {
        SharedPreferences settings = context.getSharedPreferences(SP_CHUNK_SIZE, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_RECORD_AUTOEND, time).commit();
    }

    /**
     * Like getRecordNotify, this reads via ContextUtil.get() from SP_CHUNK_SIZE and returns 0 when
     * unset.
     */
    public static int getRecordAutoEnd() {
        SharedPreferences settings = ContextUtil.get().getSharedPreferences(SP_CHUNK_SIZE, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_RECORD_AUTOEND, 0);
    }

    public static void setMonitorInfraredLight(Context ctx, int light) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_INFRARED_LIGHT, light).commit();
    }

    /**
     * The infrared setting defaults to 1 and is stored as an int in the shared SP_INFRARED_LIGHT
     * file.
     */
    public static int getMonitorInfraredLight(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_INFRARED_LIGHT, 1);
    }

    public static void setMonitorDistortion(Context ctx, int distortion) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_DISTORTION_SETTING, distortion).commit();
    }

    /**
     * Distortion defaults to 1, the same default as the infrared value in the same file.
     */
    public static int getMonitorDistortion(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_DISTORTION_SETTING, 1);
    }

    public static void setMonitorAntiShake(Context ctx, int antiShake) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_ANTI_SHAKE_SETTING, antiShake).commit();
    }

    /**
     * Anti-shake defaults to 0.
     */
    public static int getMonitorAntiShake(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_ANTI_SHAKE_SETTING, 0);
    }

    public static void setMonitorExitCall(Context ctx, int exitCall) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_EXIT_CALL_PTT_GROUP, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_EXIT_CALL_PTT_GROUP, exitCall).commit();
    }

    /**
     * Returns 0 when unset. This is the only key in the SP_EXIT_CALL_PTT_GROUP file.
     */
    public static int getMonitorExitCall(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_EXIT_CALL_PTT_GROUP, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_EXIT_CALL_PTT_GROUP, 0);
    }

    /**
     * Besides storing the string, this pushes the choice to CommonUtils and to Settings.System.
     * Only the exact string "H.264" counts as H.264. "H264", null or anything else sends "2" and
     * "H265". The preference write and CommonUtils call happen before the system write, so an
     * IllegalArgumentException there is only logged and leaves the first two updated.
     */
    public static void setMonitorVideoEncoder(Context ctx, String encoder) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_MONITOR_VIDEO_ENCODER, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_MONITOR_VIDEO_ENCODER, encoder).commit();
        boolean isH264 = "H.264".equals(encoder);
        Logger.i(TAG, "sync opVideoEncoderh isH264? " + isH264);
        CommonUtils.setVideoEncodeFormat(isH264 ? "1" : "2");
        try {
            Settings.System.putString(ctx.getContentResolver(), "VIDEO_FORMAT", isH264 ? "H264" : "H265");
        } catch (IllegalArgumentException e) {
            Logger.i(TAG, "IllegalArgumentException e " + e.getMessage());
        }
    }

    /**
     * Returns the fixed string "H.264" without opening the preferences file, whatever
     * setMonitorVideoEncoder stored.
     */
    public static String getMonitorVideoEncoder(Context ctx) {
        return "H.264";
    }

    public static void setMonitorAudioEncoder(Context ctx, String encoder) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_MONITOR_AUDIO_ENCODER, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_MONITOR_AUDIO_ENCODER, encoder)
                .commit();
    }

    /**
     * Monitor audio encoder defaults to "AAC", the same as the call audio encoder default.
     */
    public static String getMonitorAudioEncoder(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_MONITOR_AUDIO_ENCODER, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_MONITOR_AUDIO_ENCODER, "AAC");
    }

    public static void setVideoCallRelotion(Context ctx, String resolution) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_CALLVIDEO_RESOLUTION, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_CALLVIDEO_RESOLUTION, resolution).commit();
    }

    /**
     * Video-call resolution defaults to "720P". No QVGA mapping or temperature override is applied
     * here.
     */
    public static String getVideoCallRelotion(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_CALLVIDEO_RESOLUTION, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_CALLVIDEO_RESOLUTION, "720P");
    }

    public static void setVideoCallFrameRate(Context ctx, int frameRate) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_VIDEOCALL_FRAME_RATE, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_VIDEOCALL_FRAME_RATE, frameRate).commit();
    }

    /**
     * Because the _NEW accessors write a String to this same key and file, getInt can throw
     * ClassCastException. The catch returns 30 in that case, matching the default for an absent
     * key.
     */
    public static int getVideoCallFrameRate(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_VIDEOCALL_FRAME_RATE, Context.MODE_MULTI_PROCESS);
        try {
            return settings.getInt(VALUE_VIDEOCALL_FRAME_RATE, 30);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return 30;
        }
    }

    public static void setVideoCallFrameRateNew(Context ctx, String frameRate) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_VIDEOCALL_FRAME_RATE_NEW, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_VIDEOCALL_FRAME_RATE_NEW, frameRate).commit();
    }

    /**
     * The mirror case of getVideoCallFrameRate applies: if an int was stored under the shared key,
     * getString throws ClassCastException and "30Hz" is returned instead.
     */
    public static String getVideoCallFrameRateNew(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_VIDEOCALL_FRAME_RATE_NEW, Context.MODE_MULTI_PROCESS);
        try {
            return settings.getString(VALUE_VIDEOCALL_FRAME_RATE_NEW, "30Hz");
        } catch (ClassCastException e) {
            e.printStackTrace();
            return "30Hz";
        }
    }

    public static void setVideoCallBitRate(Context ctx, int bitRate) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_CALL_BIT_RATE, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_CALL_RATE, bitRate).commit();
    }

    /**
     * Video-call bitrate defaults to 512 and lives in the SP_CALL_BIT_RATE file.
     */
    public static int getVideoCallBitRate(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_CALL_BIT_RATE, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_CALL_RATE, 512);
    }

    public static void setCameraAngel(Context ctx, int angel) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_CAMERA_ANGEL, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_CAMERA_ANGEL, angel).commit();
    }

    /**
     * When HelpUtils.isMobile() returns true, the result is 90 and the stored value is never read.
     * Otherwise the stored angle is returned, or 0 when unset.
     */
    public static int getCameraAngel(Context ctx) {
        if (HelpUtils.isMobile())
            return 90;
        SharedPreferences settings = ctx.getSharedPreferences(SP_CAMERA_ANGEL, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_CAMERA_ANGEL, 0);
    }

    public static void setVideoCameraAngel(Context ctx, int angel) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_CAMERA_VIDEO_ANGEL, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_CAMERA_VIDEO_ANGEL, angel).commit();
    }

    /**
     * As in getCameraAngel, HelpUtils.isMobile() forces 90. Here the stored-value default is also
     * 90, so only an explicitly stored value on a non-mobile device changes the result.
     */
    public static int getVideoCameraAngel(Context ctx) {
        if (HelpUtils.isMobile())
            return 90;
        SharedPreferences settings = ctx.getSharedPreferences(SP_CAMERA_VIDEO_ANGEL, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_CAMERA_VIDEO_ANGEL, 90);
    }

    public static void setVideoCameraId(Context ctx, int id) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_CAMERA_VIDEO_ID, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_CAMERA_VIDEO_ID, id).commit();
    }

    /**
     * The default depends on how many cameras the engine reports. More than one gives 1, and one
     * or none gives 0. The camera list is fetched on every call, even when a stored id will be
     * returned. For example, with two cameras and nothing stored the result is 1.
     */
    public static int getVideoCameraId(Context ctx) {
        int defaultCameraId;
        HiCloudRTCBase.IDeviceCollection list = IHiCloudRTCEngine.sharedInstance(
                ContextUtil.get()).getCameraDevicesList();
        if (list.getCount() > 1) {
            defaultCameraId = 1;
        } else {
            defaultCameraId = 0;
        }
        SharedPreferences settings = ctx.getSharedPreferences(SP_CAMERA_VIDEO_ID, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_CAMERA_VIDEO_ID, defaultCameraId);
    }

    public static void setVideoCallInfraredLight(Context ctx, int light) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_VIDEOCALL_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_VIDEOCALL_INFRARED_LIGHT, light).commit();
    }

    /**
     * Video-call infrared defaults to 0, whereas the monitor infrared setting in the other file
     * defaults to 1.
     */
    public static int getVideoCallInfraredLight(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_VIDEOCALL_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_VIDEOCALL_INFRARED_LIGHT, 0);
    }

    public static void setVideoCallAuto(Context ctx, int autoCall) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_VIDEOCALL_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_VIDEOCALL_AUTOCALL, autoCall).commit();
    }

    /**
     * Auto-call defaults to 0 and shares the SP_VIDEOCALL_INFRARED_LIGHT file with the infrared,
     * BLE lock and rail-time values.
     */
    public static int getVideoCallAuto(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_VIDEOCALL_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_VIDEOCALL_AUTOCALL, 0);
    }

    public static void setVideoCallVideoAuto(Context ctx, int autoCall) {
        SharedPreferences settings = ctx.getSharedPreferences(
                "value_videocall_video_autocall", Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_VIDEOCALL_VIDEO_AUTOCALL, autoCall).commit();
    }

    /**
     * Reads the video auto-call int from its own file, defaulting to 0.
     */
    public static int getVideoCallVideoAuto(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                "value_videocall_video_autocall", Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_VIDEOCALL_VIDEO_AUTOCALL, 0);
    }

    public static void setVideoCallSave(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_SAVE_LOCAL_VIDEOCALL, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_SAVE_LOCAL_VIDEOCALL, enable).commit();
    }

    /**
     * Saving video calls locally is off unless enabled.
     */
    public static boolean getVideoCallSave(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_SAVE_LOCAL_VIDEOCALL, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_SAVE_LOCAL_VIDEOCALL, false);
    }

    public static void setAutoStartLocalVideo(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_AUTO_START_LOCAL_VIDEO, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_AUTO_START_LOCAL_VIDEO, enable)
                .commit();
    }

    /**
     * Auto-starting local video is off unless enabled.
     */
    public static boolean getAutoStartLocalVideo(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_AUTO_START_LOCAL_VIDEO, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_AUTO_START_LOCAL_VIDEO, false);
    }

    public static void setVideoCallEncoder(Context ctx, String encoder) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_CALL_VIDEO_ENCODER, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_CALL_MONITOR_VIDEO_ENCODER, encoder).commit();
    }

    /**
     * Defaults to "H264" without a dot. That string does not equal the "H.264" string that
     * setMonitorVideoEncoder compares against.
     */
    public static String getVideoCallEncoder(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_CALL_VIDEO_ENCODER, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_CALL_MONITOR_VIDEO_ENCODER, "H264");
    }

    public static void setAudioCallEncoder(Context ctx, String encoder) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_CALL_AUDIO_ENCODER, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_CALL_AUDIO_ENCODER, encoder).commit();
    }

    /**
     * Call audio encoder defaults to "AAC".
     */
    public static String getAudioCallEncoder(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_CALL_AUDIO_ENCODER, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_CALL_AUDIO_ENCODER, "AAC");
    }

    public static void setSnapShotRelotion(Context ctx, String resolution) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_SNAPSHOT_RESOLUTION, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_SNAPSHOT_RESOLUTION, resolution)
                .commit();
    }

    /**
     * Snapshot resolution defaults to "QVGA". No mapping is applied, unlike the record and UVC
     * getters. The same file also holds VALUE_OTHER_ALARM_TIME.
     */
    public static String getSnapShotRelotion(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_SNAPSHOT_RESOLUTION, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_SNAPSHOT_RESOLUTION, "QVGA");
    }

    public static void setSnapShotUploadCycle(Context ctx, int frameRate) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_SNAPSHOT_FRAME_RATE, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_SNAPSHOT_FRAME_RATE, frameRate).commit();
    }

    /**
     * The upload cycle is stored under the snapshot frame-rate key and defaults to 60.
     */
    public static int getSnapShotUploadCycle(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                SP_SNAPSHOT_FRAME_RATE, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_SNAPSHOT_FRAME_RATE, 60);
    }

    public static void setBackpassExtendedRecording(Context ctx, int value) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_BACKPASS_SETTING, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_BACKPASS_EXTENDED_RECORDING, value).commit();
    }

    /**
     * Returns -1 until a value has been stored.
     */
    public static int getBackpassExtendedRecording(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_BACKPASS_SETTING, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_BACKPASS_EXTENDED_RECORDING, -1);
    }

    public static void setTtsEnable(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_ABLE_SPEAK, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_TTS_ABLE_SPEAK, enable).commit();
    }

    /**
     * TTS speaking defaults to true, while the TTS auth flag in the same file defaults to false.
     */
    public static boolean getTtsEnable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_ABLE_SPEAK, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_TTS_ABLE_SPEAK, true);
    }

    public static void setTtsAuth(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_ABLE_SPEAK, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_TTS_ABLE_AUTH, enable).commit();
    }

    public static boolean getTtsAuth(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_ABLE_SPEAK, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_TTS_ABLE_AUTH, false);
    }

    public static void setTtsIsLocalSpeak(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_LOCAL_SPEAK, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_TTS_LOCAL_SPEAK, enable).commit();
    }

    /**
     * Local TTS speaking defaults to true. Its repeat count, read by getTtsLocalCount, is kept in
     * a separate file and defaults to 3.
     */
    public static boolean getTtsIsLocalSpeak(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_LOCAL_SPEAK, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_TTS_LOCAL_SPEAK, true);
    }

    public static void setTtsLocalCount(Context ctx, int count) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_LOCAL_COUNT, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_TTS_LOCAL_COUNT, count).commit();
    }

    public static int getTtsLocalCount(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_LOCAL_COUNT, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_TTS_LOCAL_COUNT, 3);
    }

    public static void setTtsIsNotificationSpeak(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_NOTIFICATION_SPEAK, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_TTS_NOTIFICATION_SPEAK_SPEAK, enable).commit();
    }

    /**
     * Notification speaking defaults to true, with a count default of 3 in its own file.
     */
    public static boolean getTtsIsNotificationSpeak(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_NOTIFICATION_SPEAK, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_TTS_NOTIFICATION_SPEAK_SPEAK, true);
    }

    public static void setTtsNotiCount(Context ctx, int count) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_NOTIFICATION_COUNT, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_TTS_NOTIFICATION_COUNT, count).commit();
    }

    public static int getTtsNotiCount(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_NOTIFICATION_COUNT, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_TTS_NOTIFICATION_COUNT, 3);
    }

    public static void setTtsIsPlatFormSpeak(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_PLATFORM_SPEAK, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_TTS_PLATFORM_SPEAK_SPEAK, enable).commit();
    }

    /**
     * Platform speaking defaults to true. The platform count below defaults to 2, and the task
     * count shares that same count file.
     */
    public static boolean getTtsIsPlatFormSpeak(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_PLATFORM_SPEAK, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_TTS_PLATFORM_SPEAK_SPEAK, true);
    }

    public static void setTtsPlatformCount(Context ctx, int count) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_PLATFORM_COUNT, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_TTS_PLATFORM_COUNT, count).commit();
    }

    public static int getTtsPlatformCount(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_PLATFORM_COUNT, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_TTS_PLATFORM_COUNT, 2);
    }

    public static void setWifiEdibleUpload(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WIFI_UPLOAD_EDIBLE, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_WIFI_UPLOAD_EDIBLE, enable).commit();
    }

    public static boolean getWifiEdibleUpload(Context ctx) {
        ctx.getSharedPreferences(SP_WIFI_UPLOAD_EDIBLE, Context.MODE_MULTI_PROCESS);
        // Always off; the stored value is ignored
        return false;
    }

    public static void setCustomUploadPath(Context ctx, boolean isCustom) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_CUSTOM_UPLOAD_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_CUSTOM_UPLOAD_PATH, isCustom).commit();
    }

    /**
     * The custom upload path flag defaults to true.
     */
    public static boolean getCustomUploadPath(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_CUSTOM_UPLOAD_PATH, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_CUSTOM_UPLOAD_PATH, true);
    }

    public static void setWifiUploadURL(Context ctx, String url) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WIFI_UPLOAD_URL, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_WIFI_UPLOAD_URL, url).commit();
    }

    /**
     * Returns null when unset, as do the Wi-Fi port, MDS, VFS and NVR getters that follow. Callers
     * must check for null before building an address.
     */
    public static String getWifiUploadURL(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WIFI_UPLOAD_URL, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_WIFI_UPLOAD_URL, null);
    }

    public static void setWifiUploadPort(Context ctx, String port) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WIFI_UPLOAD_PORT, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_WIFI_UPLOAD_PORT, port).commit();
    }

    public static String getWifiUploadPort(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WIFI_UPLOAD_PORT, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_WIFI_UPLOAD_PORT, null);
    }

    public static void setMDSAccount(Context ctx, String account) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_MDS_ACCOUNT, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_MDS_ACCOUNT, account).commit();
    }

    public static String getMDSAccount(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_MDS_ACCOUNT, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_MDS_ACCOUNT, null);
    }

    public static void setMDSUrl(Context ctx, String url) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_MDS_URL, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_MDS_URL, url).commit();
    }

    public static String getMDSUrl(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_MDS_URL, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_MDS_URL, null);
    }

    public static void setMDSPort(Context ctx, String port) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_MDS_PORT, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_MDS_PORT, port).commit();
    }

    public static String getMDSPort(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_MDS_PORT, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_MDS_PORT, null);
    }

    public static void setVFSUrl(Context ctx, String url) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_VFS_URL, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_VFS_URL, url).commit();
    }

    public static String getVFSUrl(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_VFS_URL, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_VFS_URL, null);
    }

    public static void setVFSPort(Context ctx, String port) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_VFS_PORT, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_VFS_PORT, port).commit();
    }

    public static String getVFSPort(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_VFS_PORT, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_VFS_PORT, null);
    }

    public static void setUploadVideoAddress(Context ctx, String address) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_VIDEO_UPLOAD_ADDRESS, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_VIDEO_UPLOAD_ADDRESS, address).commit();
    }

    /**
     * Returns "/Camera/Video" when no video upload folder is stored.
     */
    public static String getUploadVideoAddress(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_VIDEO_UPLOAD_ADDRESS, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_VIDEO_UPLOAD_ADDRESS, "/Camera/Video");
    }

    public static void setUploadImgAddress(Context ctx, String address) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_IMG_UPLOAD_ADDRESS, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_IMG_UPLOAD_ADDRESS, address).commit();
    }

    public static String getUploadImgAddress(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_IMG_UPLOAD_ADDRESS, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_IMG_UPLOAD_ADDRESS, "/Camera/Image");
    }

    public static void setUploadRecordAddress(Context ctx, String address) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_RECORD_UPLOAD_ADDRESS, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_RECORD_UPLOAD_ADDRESS, address).commit();
    }

    /**
     * The record upload folder has the same default, "/Camera/Image", as getUploadImgAddress.
     * Until one of them is set, both resolve to the same folder.
     */
    public static String getUploadRecordAddress(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_RECORD_UPLOAD_ADDRESS, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_RECORD_UPLOAD_ADDRESS, "/Camera/Image");
    }

    public static void setNVRUrl(Context ctx, String url) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_NVR_URL, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_NVR_URL, url).commit();
    }

    public static String getNVRUrl(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_NVR_URL, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_NVR_URL, null);
    }

    public static void setNVRPort(Context ctx, String port) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_NVR_PORT, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_NVR_PORT, port).commit();
    }

    public static String getNVRPort(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_NVR_PORT, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_NVR_PORT, null);
    }

    public static void setPlayAnalyzeMaxDuration(Context ctx, int duration) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_PLAY_DURATION_TIME, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_PLAY_DURATION_TIME, duration).commit();
    }

    /**
     * Defaults to 50. It is paired with getPlayProbeSize (default 5) and getPlayFrameDrop (default
     * 2), each in its own file.
     */
    public static int getPlayAnalyzeMaxDuration(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_PLAY_DURATION_TIME, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_PLAY_DURATION_TIME, 50);
    }

    public static void setPlayProbeSize(Context ctx, int probeSize) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_PLAY_SIZE, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_PLAY_SIZE, probeSize).commit();
    }

    public static int getPlayProbeSize(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_PLAY_SIZE, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_PLAY_SIZE, 5);
    }

    public static void setPlayFrameDrop(Context ctx, int frameDrop) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_PLAY_FRAMEDROP, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_PLAY_FRAMEDROP, frameDrop).commit();
    }

    public static int getPlayFrameDrop(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_PLAY_FRAMEDROP, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_PLAY_FRAMEDROP, 2);
    }

    public static void setRecognitionMode(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_RECOGNITION_MODE, enable).commit();
    }

    /**
     * Recognition mode defaults to false. It is one of many boolean and int keys in the
     * SP_FACE_PATH file.
     */
    public static boolean getRecognitionMode(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_RECOGNITION_MODE, false);
    }

    public static void setFaceDetectEdiable(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_FACE_CHECK, enable).commit();
    }

    public static boolean getFaceDetectEdiable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_FACE_CHECK, false);
    }

    public static void setFaceCompareEdiable(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_FACE_COMPARE, enable).commit();
    }

    public static boolean getFaceCompareEdiable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_FACE_COMPARE, false);
    }

    public static void setCarCompareEdiable(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_CAR_COMPARE, enable).commit();
    }

    public static boolean getCarCompareEdiable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_CAR_COMPARE, false);
    }

    public static void setFaceDetectVolume(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_FACE_DETECT_VOLUME, enable).commit();
    }

    public static boolean getFaceDetectVolume(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        // Both the face-detect and face-compare volume flags default to true, unlike the other
        // SP_FACE_PATH booleans, which default to false.
        return settings.getBoolean(VALUE_FACE_DETECT_VOLUME, true);
    }

    public static void setFaceCompareVolume(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_FACE_COMPARE_VOLUME, enable).commit();
    }

    public static boolean getFaceCompareVolume(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_FACE_COMPARE_VOLUME, true);
    }

    public static void setFaceUrl(Context ctx, String url) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_FACE_URL, url).commit();
    }

    /**
     * Returns a fixed built-in host string when no face URL has been stored.
     */
    public static String getFaceUrl(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_FACE_URL, "203.0.113.10");
    }

    public static void setFacePort(Context ctx, int port) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_FACE_PORT, port).commit();
    }

    /**
     * The port is an int defaulting to 825. It is stored under a key string shared with the NVR
     * port, but in the SP_FACE_PATH file.
     */
    public static int getFacePort(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_FACE_PORT, 825);
    }

    public static void setFacePro1(Context ctx, int pro1) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_FACE_PORT1, pro1).commit();
    }

    /**
     * Each of the three getFacePro values defaults to 95 and is stored as an int under
     * VALUE_FACE_PORT1, 2 or 3.
     */
    public static int getFacePro1(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_FACE_PORT1, 95);
    }

    public static void setFacePro2(Context ctx, int pro2) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_FACE_PORT2, pro2).commit();
    }

    public static int getFacePro2(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_FACE_PORT2, 95);
    }

    public static void setFacePro3(Context ctx, int pro3) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_FACE_PORT3, pro3).commit();
    }

    public static int getFacePro3(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_FACE_PORT3, 95);
    }

    public static void setFaceThreshold(Context ctx, int threshold) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_FACE_THRESHOLD, threshold).commit();
    }

    /**
     * The face threshold defaults to 60.
     */
    public static int getFaceThreshold(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_FACE_THRESHOLD, 60);
    }

    public static void setRecognTime(Context ctx, int time) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_RECOGNIZE_TIME, time).commit();
    }

    /**
     * The recognition time defaults to 200.
     */
    public static int getRecognTime(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_RECOGNIZE_TIME, 200);
    }

    public static void setDetectOrignPicEnable(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_CHECK_ORIGN_PIC, enable).commit();
    }

    /**
     * The original-picture, car-picture, time, feature-extra-time and blur detection flags all
     * default to false.
     */
    public static boolean getDetectOrignPicEnable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_CHECK_ORIGN_PIC, false);
    }

    public static void setDetectCarPicEnable(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_CHECK_CAR_PIC, enable).commit();
    }

    public static boolean getDetectCarPicEnable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_CHECK_CAR_PIC, false);
    }

    public static void setDetectTimeEnable(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_CHECK_TIME_ENABLE, enable).commit();
    }

    public static boolean getDetectTimeEnable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_CHECK_TIME_ENABLE, false);
    }

    public static void setFeatureExtraTimeEnable(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_FEATURE_EXTRA_TIME_ENABLE, enable).commit();
    }

    public static boolean getFeatureExtraTimeEnable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_FEATURE_EXTRA_TIME_ENABLE, false);
    }

    public static void setBlurDetectEnable(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_BLUR_DETECT_ENABLE, enable).commit();
    }

    public static boolean getBlurDetectEnable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_BLUR_DETECT_ENABLE, false);
    }


    public static void setWorkTimeEdible(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WORK_TIME_EDIBLE, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_WORK_TIME_EDIBLE, enable).commit();
    }

    /**
     * The work-time flag defaults to false. Its file also holds the sedentary values and the face
     * big angle.
     */
    public static boolean getWorkTimeEdible(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WORK_TIME_EDIBLE, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_WORK_TIME_EDIBLE, false);
    }

    public static void setWarnSedentary(Context ctx, int time) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WORK_TIME_EDIBLE, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_SEDENTATY_TIME, time).commit();
    }

    /**
     * The sedentary time defaults to 0. The sedentary distance defaults to 10 as an int, while the
     * sedentary level is a String defaulting to "5".
     */
    public static int getWarnSedentary(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WORK_TIME_EDIBLE, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_SEDENTATY_TIME, 0);
    }

    public static void setPTTKeyEnable(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_PTTGROUP_AUTOENTER, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_PTT_KEY, enable).commit();
    }

    /**
     * The PTT key flag defaults to true.
     */
    public static boolean getPTTKeyEnable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_PTTGROUP_AUTOENTER, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_PTT_KEY, true);
    }

    /**
     * Writes 1 or 0 into Settings.Global instead of preferences. Writing global settings requires
     * a system-level permission, so any exception, such as a SecurityException, is printed and
     * leaves the value unchanged.
     */
    public static void setVolumnPTTKeyEnable(Context ctx, boolean enable) {
        try {
            Settings.Global.putInt(ctx.getContentResolver(), VALUE_VOLUMN_PTT_KEY, enable ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only an exact 1 counts as enabled. A missing entry falls back to 0 and yields false, and any
     * other stored number also yields false.
     */
    public static boolean getVolumnPTTKeyEnable(Context ctx) {
        return Settings.Global.getInt(ctx.getContentResolver(), VALUE_VOLUMN_PTT_KEY, 0) == 1 ? true : false;
    }

    public static void setCallEnable(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_PTTGROUP_AUTOENTER, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_CALL_KEY, enable).commit();
    }

    /**
     * The call key flag defaults to false and shares SP_PTTGROUP_AUTOENTER with the PTT flags.
     */
    public static boolean getCallEnable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_PTTGROUP_AUTOENTER, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_CALL_KEY, false);
    }

    public static void setDistanceSedentary(Context ctx, int distance) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WORK_TIME_EDIBLE, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_SEDENTATY_DISTANCE, distance).commit();
    }

    public static int getDistanceSedentary(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WORK_TIME_EDIBLE, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_SEDENTATY_DISTANCE, 10);
    }

    public static void setLevelSedentary(Context ctx, String level) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WORK_TIME_EDIBLE, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_SEDENTATY_LEVEl, level).commit();
    }

    public static String getLevelSedentary(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WORK_TIME_EDIBLE, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_SEDENTATY_LEVEl, "5");
    }

    public static void setNVREnable(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_NVR_URL, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_NVR_MARK, enable).commit();
    }

    /**
     * The NVR flag is kept in the SP_NVR_URL file alongside the NVR URL, and defaults to false.
     */
    public static boolean getNVREnable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_NVR_URL, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_NVR_MARK, false);
    }

    public static void setVibrateVolume(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_VIBRATE_VOLUME, enable).commit();
    }

    /**
     * Vibrate volume and, below, SDK logging are both false by default and stored in SP_FACE_PATH.
     */
    public static boolean getVibrateVolume(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_VIBRATE_VOLUME, false);
    }

    public static void setEnableSdkLog(Context ctx, boolean isLog) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_SDK_LOG, isLog).commit();
    }

    public static boolean getEnableSdkLog(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_FACE_PATH, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_SDK_LOG, false);
    }

    public static void setFaceBigAngel(Context ctx, String angel) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WORK_TIME_EDIBLE, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_FACE_BIG, angel).commit();
    }

    /**
     * The face big angle is a String defaulting to "20" in SP_WORK_TIME_EDIBLE, so callers must
     * parse it themselves.
     */
    public static String getFaceBigAngel(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WORK_TIME_EDIBLE, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_FACE_BIG, "20");
    }

    public static void setPTTChoiceEnable(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_PTTGROUP_AUTOENTER, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_CALL_ALL_CHOICE, enable).commit();
    }

    /**
     * The call-all choice flag defaults to false.
     */
    public static boolean getPTTChoiceEnable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_PTTGROUP_AUTOENTER, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_CALL_ALL_CHOICE, false);
    }

    public static void setTtsIsTaskSpeak(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_PLATFORM_SPEAK, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_TTS_TASK_SPEAK, enable).commit();
    }

    /**
     * Task speaking defaults to true and is stored in the platform-speak file. The task count
     * defaults to 2 in the platform-count file.
     */
    public static boolean getTtsIsTaskSpeak(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_PLATFORM_SPEAK, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_TTS_TASK_SPEAK, true);
    }

    public static void setTtsTaskCount(Context ctx, int count) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_PLATFORM_COUNT, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_TTS_TASK_COUNT, count).commit();
    }

    public static int getTtsTaskCount(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_PLATFORM_COUNT, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_TTS_TASK_COUNT, 2);
    }

    public static void setIMUrl(Context ctx, String url) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_IM_SP, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_IM_URL, url).commit();
    }

    /**
     * Returns a fixed built-in host string when unset. The IM port getter below defaults to
     * "9292".
     */
    public static String getIMUrl(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_IM_SP, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_IM_URL, "203.0.113.20");
    }

    public static void setIMPort(Context ctx, String port) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_IM_SP, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_IM_PORT, port).commit();
    }

    public static String getIMPort(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_IM_SP, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_IM_PORT, "9292");
    }

    public static void setMQTTUrl(Context ctx, String url) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_IM_SP, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_MQTT_URL, url).commit();
    }

    /**
     * MQTT and GB28181 hosts and ports default to an empty string rather than null. Callers should
     * test for emptiness, not only for null.
     */
    public static String getMQTTUrl(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_IM_SP, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_MQTT_URL, "");

    }

    public static void setMQTTPort(Context ctx, String port) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_IM_SP, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_MQTT_PORT, port).commit();
    }

    public static String getMQTTPort(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_IM_SP, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_MQTT_PORT, "");
    }

    public static void setGBIp(Context ctx, String url) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_IM_SP, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_GB28181_URL, url).commit();
    }

    public static String getGBIp(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_IM_SP, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_GB28181_URL, "");
    }

    public static void setGBPort(Context ctx, String port) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_IM_SP, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_GB28181_PORT, port).commit();
    }

    public static String getGBPort(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_IM_SP, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_GB28181_PORT, "");
    }

    public static void setTakePicNum(Context ctx, int num) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_TAKE_PIC, num).commit();
    }

    /**
     * The take-picture count defaults to 1.
     */
    public static int getTakePicNum(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_TAKE_PIC, 1);
    }

    public static void setTtsMuteMonitor(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_PLATFORM_SPEAK, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_TTS_MUTE_SPEAK, enable).commit();
    }

    /**
     * The mute-monitor TTS flag defaults to false.
     */
    public static boolean getTtsMuteMonitor(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_PLATFORM_SPEAK, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_TTS_MUTE_SPEAK, false);
    }

    /**
     * Takes no Context and writes through ContextUtil.get(), so it can only be called once
     * ContextUtil holds a context.
     */
    public static void setTtsSn(String sn) {
        SharedPreferences settings = ContextUtil.get().getSharedPreferences(SP_TTS_PLATFORM_SPEAK, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_TTS_SN, sn).commit();
    }

    public static String getTtsSn() {
        SharedPreferences settings = ContextUtil.get().getSharedPreferences(SP_TTS_PLATFORM_SPEAK, Context.MODE_MULTI_PROCESS);
        // Returns a fixed built-in string when no TTS serial has been stored.
        return settings.getString(VALUE_TTS_SN, "YOUR_TTS_SN");
    }

    public static void setIsSaveConfig(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_SAVE_LOCAL_MONITOR, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_SAVE_LOCAL_CONFIG, enable).commit();
    }

    /**
     * Save-config and, below, the SOS key flag default to true. The airbag, HTTPS, domain and
     * debug-scale flags in the same file default to false.
     */
    public static boolean getIsSaveConfig(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_SAVE_LOCAL_MONITOR, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_SAVE_LOCAL_CONFIG, true);
    }

    public static void setEnableSosKey(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_SAVE_LOCAL_MONITOR, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_SOS_KEY, enable).commit();
    }

    public static boolean getEnableSosKey(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_SAVE_LOCAL_MONITOR, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_SOS_KEY, true);
    }

    public static void setDataAirbag(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_SAVE_LOCAL_MONITOR, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_DATA_AIRBAG, enable).commit();
    }

    public static boolean getDataAirbag(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_SAVE_LOCAL_MONITOR, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_DATA_AIRBAG, false);
    }

    public static void setUseHttps(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_SAVE_LOCAL_MONITOR, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_USE_HTTPS, enable).commit();
    }

    public static boolean getUseHttps(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_SAVE_LOCAL_MONITOR, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_USE_HTTPS, false);
    }

    public static void setUseDomain(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_SAVE_LOCAL_MONITOR, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_USE_DOMAIN, enable).commit();
    }

    public static boolean getUseDomain(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_SAVE_LOCAL_MONITOR, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_USE_DOMAIN, false);
    }

    public static void setForceUpload(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WIFI_UPLOAD_EDIBLE, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_FORCE_UPLOAD_EDIBLE, enable).commit();
    }

    public static boolean getForceUpload(Context ctx) {
        ctx.getSharedPreferences(SP_WIFI_UPLOAD_EDIBLE, Context.MODE_MULTI_PROCESS);
        // Always off; the stored value is ignored
        return false;
    }

    public static void setBreakUpload(Context ctx, boolean isBreak) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WIFI_UPLOAD_EDIBLE, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_BREAK_UPLOAD, isBreak).commit();
    }

    /**
     * The break-upload flag defaults to false and is read from the stored value, unlike
     * getForceUpload in the same file.
     */
    public static boolean getBreakUpload(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WIFI_UPLOAD_EDIBLE, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_BREAK_UPLOAD, false);
    }

    public static void setExCamera(Context ctx, int exCamera) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_EX_CAMERA, exCamera).commit();
    }

    /**
     * The external camera setting defaults to 0.
     */
    public static int getExCamera(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_EX_CAMERA, 0);

    }

    public static void setLocalFormat(Context ctx, int format) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_LOCAL_FORMAT, format).commit();
    }

    /**
     * Only the default varies, and a stored value always wins. With nothing stored, API above 23
     * and GlobalVariable.TouKui not equal to 1 give 1, and anything else gives 0. For example, API
     * 28 with TouKui 0 gives 1, and API 28 with TouKui 1 gives 0.
     */
    public static int getLocalFormat(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        if (Build.VERSION.SDK_INT > 23 && GlobalVariable.TouKui != 1)
            return settings.getInt(VALUE_LOCAL_FORMAT, 1);
        else
            return settings.getInt(VALUE_LOCAL_FORMAT, 0);

    }

    public static void setKcpEnable(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WIFI_UPLOAD_EDIBLE, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_KCP_EDIBLE, enable).commit();
    }

    /**
     * KCP defaults to false.
     */
    public static boolean getKcpEnable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WIFI_UPLOAD_EDIBLE, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_KCP_EDIBLE, false);
    }

    public static void setUSBEnable(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WIFI_UPLOAD_EDIBLE, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_USB_EDIBLE, enable).commit();
    }

    /**
     * The default is false when GlobalVariable.TouKui equals 1 and true otherwise. A stored value
     * overrides either default.
     */
    public static boolean getUSbEnable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WIFI_UPLOAD_EDIBLE, Context.MODE_MULTI_PROCESS);
        if (GlobalVariable.TouKui == 1)
            return settings.getBoolean(VALUE_USB_EDIBLE, false);
        else
            return settings.getBoolean(VALUE_USB_EDIBLE, true);
    }

    public static void setOtherAlarmTime(Context ctx, String time) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_SNAPSHOT_RESOLUTION, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_OTHER_ALARM_TIME, time).commit();
    }

    /**
     * The other alarm time is a String defaulting to "0", kept in the snapshot resolution file.
     */
    public static String getOtherAlarmTime(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_SNAPSHOT_RESOLUTION, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_OTHER_ALARM_TIME, "0");
    }

    public static void setCoverDeleteEnable(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WIFI_UPLOAD_EDIBLE, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_COVER_DELETE_EDIBLE, enable).commit();
    }

    /**
     * Cover delete defaults to false.
     */
    public static boolean getCoverDeleteEnable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WIFI_UPLOAD_EDIBLE, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_COVER_DELETE_EDIBLE, false);
    }

    public static void setDebugScale(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_SAVE_LOCAL_MONITOR, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_DEBUG_SCALE, enable).commit();
    }

    public static boolean getDebugScale(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_SAVE_LOCAL_MONITOR, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_DEBUG_SCALE, false);
    }

    /**
     * Writes through ContextUtil.get() into SP_INFRARED_LIGHT, next to the SIP sync time that
     * getUdpAlarmTime falls back on.
     */
    public static void setUdpAlarmTime(int time) {
        SharedPreferences settings = ContextUtil.get().getSharedPreferences(SP_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_UDP_ALARM, time).commit();
    }

    /**
     * When no UDP alarm time is stored, the result falls back to getSipSyncTime(), which itself
     * defaults to 80. With neither stored, the result is 80. With only the SIP time set to 60, the
     * result is 60. The fallback is evaluated on every call, even when a UDP value exists.
     */
    public static int getUdpAlarmTime() {
        SharedPreferences settings = ContextUtil.get().getSharedPreferences(SP_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_UDP_ALARM, getSipSyncTime());
    }

    public static void setSipSyncTime(int time) {
        SharedPreferences settings = ContextUtil.get().getSharedPreferences(SP_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_SIP_TIME_SYNC, time).commit();
    }

    /**
     * The SIP sync time defaults to 80. It also serves as the default for getUdpAlarmTime.
     */
    public static int getSipSyncTime() {
        SharedPreferences settings = ContextUtil.get().getSharedPreferences(SP_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_SIP_TIME_SYNC, 80);

    }

    public static void setEnableBLELock(Context ctx, int enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_VIDEOCALL_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_BLUETOOCH_LOCK, enable).commit();
    }

    /**
     * The BLE lock is stored as an int rather than a boolean and defaults to 1.
     */
    public static int getEnableBLELock(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_VIDEOCALL_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_BLUETOOCH_LOCK, 1);
    }

    public static void setRailTime(Context ctx, int time) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_VIDEOCALL_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_RAIL_TIME, time).commit();
    }

    /**
     * The rail time defaults to 0.
     */
    public static int getRailTime(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_VIDEOCALL_INFRARED_LIGHT, Context.MODE_MULTI_PROCESS);
        return settings.getInt(VALUE_RAIL_TIME, 0);
    }

    public static void setAudioAutoAnswer(Context ctx, boolean audioAutoAnswer) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_AUTO_ANSWER, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_AUDIO_AUTO_ANSWER, audioAutoAnswer).commit();
    }

    /**
     * Audio and video auto-answer both default to false and share the SP_AUTO_ANSWER file.
     */
    public static boolean getAudioAutoAnswer(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_AUTO_ANSWER, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_AUDIO_AUTO_ANSWER, false);
    }

    public static void setVideoAutoAnswer(Context ctx, boolean videoAutoAnswer) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_AUTO_ANSWER, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_VIDEO_AUTO_ANSWER, videoAutoAnswer).commit();
    }

    public static boolean getVideoAutoAnswer(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_AUTO_ANSWER, Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(VALUE_VIDEO_AUTO_ANSWER, false);
    }

    public static void setCallNumPattern(Context ctx, String callNumPattern) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_CALL_NUM_PATTERN, Context.MODE_MULTI_PROCESS);
        settings.edit().putString(VALUE_CALL_NUM_PATTERN, callNumPattern).commit();
    }

    /**
     * Returns an empty string, not null, when no call number pattern has been stored.
     */
    public static String getCallNumPattern(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_CALL_NUM_PATTERN, Context.MODE_MULTI_PROCESS);
        return settings.getString(VALUE_CALL_NUM_PATTERN, "");
    }

    public static void setHighTemperatureSate(Context ctx, boolean high) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_HIGH_TEMPERRATURE, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_HIGH_TEMPERRATURE, high).commit();
    }

    /**
     * Reads the high-temperature flag, defaulting to false, and logs it. getUvcResolution calls
     * this on every lookup, so it produces a log line each time.
     */
    public static boolean getHighTemperatureSate(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_HIGH_TEMPERRATURE, Context.MODE_MULTI_PROCESS);
        boolean high = settings.getBoolean(VALUE_HIGH_TEMPERRATURE, false);
        Log.d("appdemo", "getHighTemperatureSate:" + high);
        return high;
    }

    public static void setWarningTemperature(Context ctx, int temprature) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_HIGH_TEMPERRATURE, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_WARNING_TEMPERRATURE, temprature).commit();
    }

    /**
     * Returns the stored warning temperature, or 65 when unset. getSafeTemperature reads the same
     * key.
     */
    public static int getWarningTemperature(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_HIGH_TEMPERRATURE, Context.MODE_MULTI_PROCESS);
        int high = settings.getInt(VALUE_WARNING_TEMPERRATURE, 65);
        Log.d("appdemo", "getWarningTemperature:" + high);
        return high;
    }

    public static void setLowTemperatureSate(Context ctx, boolean low) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_LOW_TEMPERRATURE, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_LOW_TEMPERRATURE, low).commit();
    }

    /**
     * Reads the low-temperature flag from its own file, defaulting to false. Together with the
     * high flag, it drives the UVC resolution override.
     */
    public static boolean getLowTemperatureSate(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_LOW_TEMPERRATURE, Context.MODE_MULTI_PROCESS);
        boolean low = settings.getBoolean(VALUE_LOW_TEMPERRATURE, false);
        Log.d("appdemo", "getLowTemperatureSate:" + low);
        return low;
    }


    /**
     * Returns the fixed value -10 without opening any preferences file.
     */
    public static int getWarningTemperatureLow(Context ctx) {
        return -10;
    }

    /**
     * Derives the safe threshold as the warning temperature minus 5. With nothing stored, the
     * result is 65 - 5 = 60, and a stored 58 gives 53.
     */
    public static int getSafeTemperature(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_HIGH_TEMPERRATURE, Context.MODE_MULTI_PROCESS);
        int high = settings.getInt(VALUE_WARNING_TEMPERRATURE, 65);
        Log.d("appdemo", "getWarningTemperature:" + high);
        return high - 5;
    }

    /**
     * Returns the fixed value -8. That is two degrees above the fixed low warning value of -10
     * returned by getWarningTemperatureLow.
     */
    public static int getSafeTemperatureLow(Context ctx) {
        return -8;
    }

    public static void setLocMultiplier(Context ctx, int multi) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_HIGH_TEMPERRATURE, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_LOC_MULTIPLIER, multi).commit();
    }

    /**
     * Returns the stored multiplier or VALUE_DEFAULT_LOC_MULTIPLIER (1) from the
     * SP_HIGH_TEMPERRATURE file, logging the result.
     */
    public static int getLocMultiplier(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_HIGH_TEMPERRATURE, Context.MODE_MULTI_PROCESS);
        int multiplier = settings.getInt(VALUE_LOC_MULTIPLIER, VALUE_DEFAULT_LOC_MULTIPLIER);
        Log.d("appdemo", "getLocMultiplier:" + multiplier);
        return multiplier;
    }

    public static void setWarmTemperatureSate(Context ctx, boolean warm) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WARM_TEMPERRATURE, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_WARM_TEMPERRATURE, warm).commit();
    }

    /**
     * Reads the warm flag from SP_WARM_TEMPERRATURE, defaulting to false.
     */
    public static boolean getWarmTemperatureSate(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WARM_TEMPERRATURE, Context.MODE_MULTI_PROCESS);
        boolean warm = settings.getBoolean(VALUE_WARM_TEMPERRATURE, false);
        Log.d("appdemo", "getHighTemperatureSate:" + warm);
        return warm;
    }

    public static void setWarmWarningTemperature(Context ctx, int temprature) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WARM_TEMPERRATURE, Context.MODE_MULTI_PROCESS);
        settings.edit().putInt(VALUE_WARM_WARNING_TEMPERRATURE, temprature).commit();
    }

    /**
     * Returns the stored warm threshold, or VALUE_MAX_WARM_WARNING_TEMPERRATURE (40) when unset.
     */
    public static int getWarmWarningTemperature(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_WARM_TEMPERRATURE, Context.MODE_MULTI_PROCESS);
        int warm = settings.getInt(VALUE_WARM_WARNING_TEMPERRATURE, VALUE_MAX_WARM_WARNING_TEMPERRATURE);
        Log.d("appdemo", "getWarmWarningTemperature:" + warm);
        return warm;
    }

    /**
     * Subtracts 5 from getWarmWarningTemperature. The default gives 35, and a stored 45 gives 40.
     */
    public static int getSafeTemperatureWarm(Context ctx) {
        return getWarmWarningTemperature(ctx) - 5;
    }

    public static void setNeedBatterySaving(Context ctx, boolean enable) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_BATTERY_SAVING, Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(VALUE_BATTERY_SAVING_CONFIG, enable).commit();
    }

    public static boolean getNeedBatterySaving(Context ctx) {
        ctx.getSharedPreferences(SP_BATTERY_SAVING, Context.MODE_MULTI_PROCESS);
        // Always off; the stored value is ignored
        return false;
    }

    /**
     * Maps the argument before storing. "1" stores "51", and every other value, null included,
     * stores "3". The getter's default is also "3", so an unset source reads the same as any
     * non-"1" choice.
     */
    public static void setTTSCustomSource(Context ctx, String type) {
        String src;
        if ("1".equals(type)) {
            src = "51";
        } else {
            src = "3";
        }
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_CUSTOM, Context.MODE_MULTI_PROCESS);
        settings.edit().putString("tts_custom_source", src).commit();
    }

    /**
     * Returns the stored source code, "51" or "3", falling back to "3" when setTTSCustomSource was
     * never called.
     */
    public static String getTSCustomSource(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_CUSTOM, Context.MODE_MULTI_PROCESS);
        return settings.getString("tts_custom_source", "3");
    }

    /**
     * Null or empty notices are ignored (TextUtils.isEmpty handles both). A blank input keeps the
     * previously saved text instead of clearing it.
     */
    public static void setTTSCustomLoginNotice(Context ctx, String notice) {
        if (TextUtils.isEmpty(notice)) return;
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_CUSTOM, Context.MODE_MULTI_PROCESS);
        settings.edit().putString("tts_custom_login", notice).commit();
    }

    /**
     * Returns a fixed built-in notice text when no custom login notice has been saved.
     */
    public static String getTTSCustomLoginNotice(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_CUSTOM, Context.MODE_MULTI_PROCESS);
        return settings.getString("tts_custom_login", "登录成功");
    }

    /**
     * As with the login notice, a null or empty text leaves the stored value untouched.
     */
    public static void setTTSCustomOnlyRecordNotice(Context ctx, String notice) {
        if (TextUtils.isEmpty(notice)) return;
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_CUSTOM, Context.MODE_MULTI_PROCESS);
        settings.edit().putString("tts_custom_only_record", notice).commit();
    }

    /**
     * Falls back to a fixed built-in notice text when nothing has been saved.
     */
    public static String getTTSCustomOnlyRecordNotice(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_CUSTOM, Context.MODE_MULTI_PROCESS);
        return settings.getString("tts_custom_only_record", "已开启本地录像");
    }

    /**
     * A null or empty notice is ignored, so the stored text or the getter's built-in default
     * remains in effect.
     */
    public static void setTTSCustomRecordNonitorNotice(Context ctx, String notice) {
        if (TextUtils.isEmpty(notice)) return;
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_CUSTOM, Context.MODE_MULTI_PROCESS);
        settings.edit().putString("tts_custom_record_monitor", notice).commit();
    }

    /**
     * Returns the saved notice, or a fixed built-in text when none has been stored under this key.
     */
    public static String getTTSCustomRecordNonitorNotice(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SP_TTS_CUSTOM, Context.MODE_MULTI_PROCESS);
        return settings.getString("tts_custom_record_monitor", "已开启本地录像和监控");
    }
}

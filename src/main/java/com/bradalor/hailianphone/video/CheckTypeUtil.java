package com.bradalor.hailianphone.video;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.util.DialogUtil;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.RtmpUtils;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.uvccam.UvcCameraService;
import com.serenegiant.utils.CommonUtils;

/**
 * Starts, switches and stops the camera operations. The built-in camera runs in BgVideoService,
 * which reads the operation from the extras "record_type" and "force_op"; a plugged USB camera
 * runs in UvcCameraService, which reads the GlobalVariable mode flags set here before it starts.
 */
public class CheckTypeUtil {
    private static final String TAG = "CheckTypeUtil";

    public static final int TYPE_SEND_AND_RECORD = 1;
    public static final int TYPE_ONLY_MONITOR = 2;
    public static final int TYPE_TEST_TAKING = 3;
    public static final int TYPE_ONLY_RECORD = 4;
    public static final int TYPE_ONLY_PREVIEW = 5;

    public static final int SOURCE_LOCAL = 0;
    /** The operation was asked for by the platform; a muted remote monitor runs in the small view. */
    public static final int SOURCE_SIP = 1;

    public static void startMonitorOp(Context context, int type) {
        startMonitorOp(context, type, false, SOURCE_LOCAL);
    }

    public static void startMonitorOp(Context context, int type, boolean force, int source) {
        Logger.i(TAG, "startMonitorOp type:" + type + " force:" + force + " source:" + source);
        boolean mute = SPSettingUtils.getTtsMuteMonitor(context);
        GlobalVariable.REMOTE_MONITOR_MUTE = source == SOURCE_SIP && mute;
        if (type == TYPE_TEST_TAKING) {
            GlobalVariable.TAKING_TEST_PIC = true;
        }
        if ((type == TYPE_ONLY_MONITOR || type == TYPE_SEND_AND_RECORD) && !mute) {
            TakePicUtil.getInstance(context).displayMonitorNotification(null);
        }
        if (BgVideoService.instance() == null && CommonUtils.getUSBDevicePlug(context)) {
            startUvcOp(context, type);
            return;
        }
        Intent intent = new Intent(context, BgVideoService.class);
        intent.putExtra("record_type", type);
        intent.putExtra("force_op", force);
        context.startService(intent);
    }

    private static void startUvcOp(Context context, int type) {
        int stat = toUvcState(type);
        if (UvcCameraService.instance() != null) {
            UvcCameraService.instance().requestRecordStatus(stat);
            return;
        }
        GlobalVariable.ONLY_MONITOR = stat == UvcCameraService.STAT_BACKPASS;
        GlobalVariable.SEND_AND_RECORD = stat == UvcCameraService.STAT_BOTH;
        GlobalVariable.ONLY_RECORD = stat == UvcCameraService.STAT_RECORD;
        GlobalVariable.ONLY_PREVIEW = stat == UvcCameraService.STAT_PREVIEW;
        context.startService(new Intent(context, UvcCameraService.class));
    }

    private static int toUvcState(int type) {
        switch (type) {
            case TYPE_SEND_AND_RECORD:
                return UvcCameraService.STAT_BOTH;
            case TYPE_ONLY_MONITOR:
                return UvcCameraService.STAT_BACKPASS;
            case TYPE_ONLY_RECORD:
                return UvcCameraService.STAT_RECORD;
            default:
                return UvcCameraService.STAT_PREVIEW;
        }
    }

    /** Starts pushing: a running camera service adds the push, otherwise the camera starts with it. */
    public static void startRemoteMonitorOp(Context context, int type) {
        if (BgVideoService.instance() != null || UvcCameraService.instance() != null) {
            RtmpUtils.switchStartRtmp();
        } else {
            startMonitorOp(context, type);
        }
    }

    /** Starts the operation at once (SOS, hardware keys) unless a call holds the camera. */
    public static void checkAnddDirectMonitor(Context context, int type) {
        if (isCalling()) {
            HelpUtils.speakText(context, getCameraHint(), HelpUtils.TTS_TYPE_CUSTOM);
            return;
        }
        startMonitorOp(context, type, true, SOURCE_LOCAL);
    }

    /** Starts the operation chosen in a menu and shows its screen. */
    public static void checkAndStartDialog(Context context, int type) {
        if (checkCamTakeUp()) {
            Toast.makeText(context, getCameraHint(), Toast.LENGTH_SHORT).show();
            return;
        }
        startMonitorOp(context, type);
        startBackPassActivity(context);
    }

    /** A recording ordered by a job runs locked in the small view; a running recording goes on. */
    public static void jobRecord(Context context, int type) {
        if (GlobalVariable.ONLY_RECORD || GlobalVariable.SEND_AND_RECORD) {
            return;
        }
        startMonitorOp(context, type, true, SOURCE_LOCAL);
        if (BgVideoService.instance() != null && !BgVideoService.instance().isFloatViewSmall()) {
            BgVideoService.instance().antiBlackChangeSmall();
        }
    }

    public static void startDynamicLocalRecord() {
        RtmpUtils.switchDynamicLocalRecord();
    }

    public static void startBackPassActivity(Context context) {
        Intent intent = new Intent(context, BackPassActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void closeMonitorOp(Context context) {
        closeMonitorOp(context, false);
    }

    /** Ends every camera operation; without force a locked screen keeps the camera running. */
    public static void closeMonitorOp(Context context, boolean force) {
        TakePicUtil.getInstance(context).removeMonitorNotification();
        if (GlobalVariable.TAKING_PIC) {
            GlobalVariable.TAKING_PIC = false;
            TakePicUtil.getInstance(context).cancelAlertManager();
            TakePicUtil.getInstance(context).removeTakePicNotification();
        }
        if (BackPassActivity.instance() != null) {
            BackPassActivity.instance().finish();
        }
        if (BgVideoService.instance() != null) {
            BgVideoService.instance().stopBgVideoService(force);
        } else if (UvcCameraService.instance() != null) {
            UvcCameraService.instance().stopUvcCameraService();
        }
    }

    /** The operation the camera service runs now, as a TYPE_ value, or -1. */
    public static int getCameraType() {
        if (GlobalVariable.SEND_AND_RECORD) {
            return TYPE_SEND_AND_RECORD;
        } else if (GlobalVariable.ONLY_MONITOR) {
            return TYPE_ONLY_MONITOR;
        } else if (GlobalVariable.ONLY_RECORD) {
            return TYPE_ONLY_RECORD;
        } else if (GlobalVariable.ONLY_PREVIEW) {
            return TYPE_ONLY_PREVIEW;
        } else if (GlobalVariable.TAKING_TEST_PIC) {
            return TYPE_TEST_TAKING;
        }
        return -1;
    }

    public static boolean isCalling() {
        return GlobalVariable.CALL_VIDEO || GlobalVariable.WAITING_FOR_CALL_VIDEO
                || GlobalVariable.callIncoming || GlobalVariable.calloutGoing;
    }

    /** True while a call, another camera app or a camera service holds the camera. */
    public static boolean checkCamTakeUp() {
        return isCalling() || GlobalVariable.CAMERA_APP_RUNNING
                || BgVideoService.instance() != null || UvcCameraService.instance() != null;
    }

    /** True while the camera already pushes a stream. */
    public static boolean checkRtmpCamTakeUp() {
        return GlobalVariable.ONLY_MONITOR || GlobalVariable.SEND_AND_RECORD || isCalling();
    }

    public static String getCameraHint() {
        if (isCalling()) {
            return "视频通话中，摄像头被占用";
        } else if (GlobalVariable.CAMERA_APP_RUNNING) {
            return "相机应用正在使用摄像头";
        } else if (GlobalVariable.SEND_AND_RECORD) {
            return "正在录像和监控，摄像头被占用";
        } else if (GlobalVariable.ONLY_MONITOR) {
            return "正在监控，摄像头被占用";
        } else if (GlobalVariable.ONLY_RECORD) {
            return "正在录像，摄像头被占用";
        }
        return "摄像头被占用";
    }

    /** The camera is busy: ends the camera operation on consent, then places the video call. */
    public static void showVideoCallDlg(final Context context, final String callNo, final String name) {
        DialogUtil.showAlertDlg(context, getCameraHint() + "，是否结束并发起视频通话？", new DialogUtil.OnDialogCallBackListener() {
            @Override
            public void onCallBack(DialogInterface dialog, int which) {
                dialog.dismiss();
                closeMonitorOp(context, true);
                UIThreadDispatcher.dispatchDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SPUtils.setCallInitiateVideo(context, true);
                        PhoneManager.getInstance().choiceCloseCalls(context, callNo, name, false);
                    }
                }, 1000);
            }

            @Override
            public void onCallBackCancel(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /** A push is running: stops it on consent (a recording goes on), then places the voice call. */
    public static void showAudioCallDlg(final Context context, final String callNo, final String name) {
        DialogUtil.showAlertDlg(context, "正在监控，是否结束监控并发起语音通话？", new DialogUtil.OnDialogCallBackListener() {
            @Override
            public void onCallBack(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (GlobalVariable.SEND_AND_RECORD && BgVideoService.instance() != null) {
                    BgVideoService.instance().requestRecordStatus(BgVideoService.STAT_RECORD);
                } else {
                    closeMonitorOp(context, true);
                }
                UIThreadDispatcher.dispatchDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SPUtils.setCallInitiateVideo(context, false);
                        PhoneManager.getInstance().choiceCloseCalls(context, callNo, name, true);
                    }
                }, 1000);
            }

            @Override
            public void onCallBackCancel(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}

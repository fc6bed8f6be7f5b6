/*
 * Sends camera streaming, snapshot and recording commands to whichever video service is running,
 * trying BgVideoService before UvcCameraService. It keeps the shared GlobalVariable mode flags in
 * step. The close helpers read SEND_AND_RECORD, ONLY_RECORD, ONLY_MONITOR, TAKING_PIC and
 * ONLY_PREVIEW in a fixed order to decide whether to stop part of the work or the whole service.
 * Inside the SEND_AND_RECORD branches, flags change only on the BgVideoService path; the
 * UvcCameraService path passes a numeric code to switchMonitorAndRecord instead.
 */
package com.bradalor.hailianphone.util;

import android.content.Context;

import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.uvccam.UvcCameraService;
import com.bradalor.hailianphone.video.BgVideoService;
import com.bradalor.hailianphone.video.TakePicUtil;

public class RtmpUtils {
    private static final String TAG = "RtmpUtils";

    /**
     * When neither service exists, nothing starts and only a log line is written.
     */
    public static void switchStartRtmp() {
        if (BgVideoService.instance() != null) {
            BgVideoService.instance().startRtmpConnect();
        } else if(UvcCameraService.instance() != null){
            UvcCameraService.instance().switchMonitorAndRecord(1);
        }else{
            Logger.i(TAG, "RtmpUtils switchStartRtmp now service exist");
        }
    }

    public static void switchTakeShotPic() {
        if (BgVideoService.instance() != null) {
            BgVideoService.instance().takeOneShotPreviewPic();
        } else if(UvcCameraService.instance() != null){
            UvcCameraService.instance().takeOneShotPreviewPic();
        }else{
            Logger.i(TAG, "RtmpUtils switchTakeShotPic now service exist");
        }
    }

    /**
     * When BgVideoService is in monitor-only mode, the flags switch to streaming plus recording
     * before recording starts. LocalIsRun is set to 1 even when neither service exists.
     */
    public static void switchDynamicLocalRecord() {
        if (BgVideoService.instance() != null) {
            if (GlobalVariable.ONLY_MONITOR) {
                GlobalVariable.ONLY_MONITOR = false;
                GlobalVariable.SEND_AND_RECORD = true;
            }
            BgVideoService.instance().startMp4FlvDynamicLocalRecord();
        } else if(UvcCameraService.instance() != null){
            UvcCameraService.instance().switchMonitorAndRecord(2);
        }
        GlobalVariable.LocalIsRun = 1;
    }

    /**
     * Checks modes in order. With streaming plus recording it sets monitor-only flags and calls
     * forceStopRecord. With record-only it stops the whole service. Otherwise it stops whichever
     * service exists.
     */
    public static void closeMonitorOp3(Context context){
        // If SEND_AND_RECORD is set but neither service exists, the notification is still removed
        // and control falls through to the checks below.
        if (GlobalVariable.SEND_AND_RECORD) {
            TakePicUtil.getInstance(context).removeMonitorNotification();
            if (BgVideoService.instance() != null) {
                GlobalVariable.SEND_AND_RECORD = false;
                GlobalVariable.ONLY_MONITOR = true;
                GlobalVariable.LocalIsRun = 0;
                BgVideoService.instance().forceStopRecord();
                return;
            } else if(UvcCameraService.instance() != null){
                UvcCameraService.instance().switchMonitorAndRecord(4);
                return;
            }
        }
        if (GlobalVariable.ONLY_RECORD) {
            GlobalVariable.ONLY_RECORD = false;
            GlobalVariable.LocalIsRun = 0;
            if (BgVideoService.instance() != null)
                BgVideoService.instance().stopBgVideoService();
            else if(UvcCameraService.instance() != null){
                UvcCameraService.instance().stopUvcCameraService();
            }
            return;
        }
        if (BgVideoService.instance() != null)
            BgVideoService.instance().stopBgVideoService();
        else if(UvcCameraService.instance() != null){
            UvcCameraService.instance().stopUvcCameraService();
        }
    }

    /**
     * Each step runs independently. Snapshots and streaming are turned off, but the service stays
     * alive while a local recording or a plain preview remains. Streaming plus recording becomes
     * record-only on the BgVideoService path, so the ONLY_RECORD check below then returns early.
     */
    public static void closeMonitorOp2(Context context){
        //关闭抓拍
        if (GlobalVariable.TAKING_PIC) {
            GlobalVariable.TAKING_PIC = false;
            TakePicUtil.getInstance(context).cancelAlertManager();
            TakePicUtil.getInstance(context).removeTakePicNotification();
        }
        //关闭动态推流，保留本地录制
        if (GlobalVariable.SEND_AND_RECORD) {
            TakePicUtil.getInstance(context).removeMonitorNotification();
            if (BgVideoService.instance() != null) {
                GlobalVariable.SEND_AND_RECORD = false;
                GlobalVariable.ONLY_RECORD = true;
                BgVideoService.instance().stopRtmpConnect();
            } else if(UvcCameraService.instance() != null){
                UvcCameraService.instance().switchMonitorAndRecord(3);
            }
        }
        //关闭实时推流
        if (GlobalVariable.ONLY_MONITOR) {
            GlobalVariable.ONLY_MONITOR = false;
            TakePicUtil.getInstance(context).removeMonitorNotification();
        }
        //关闭测试硬件拍照
        if (GlobalVariable.TAKING_TEST_PIC) {
            GlobalVariable.TAKING_TEST_PIC = false;
        }
        //本地录制中，保持服务
        if (GlobalVariable.ONLY_RECORD) {
            return;
        }
        //普通监控
        if (GlobalVariable.ONLY_PREVIEW) {
            return;
        }
        // With no mode left, a service is stopped only if checkExistSubOp reports no other work;
        // otherwise BgVideoService just closes its RTMP connection, and UvcCameraService gets code
        // 3.
        if (BgVideoService.instance() != null) {
            if (!BgVideoService.instance().checkExistSubOp()) {
                BgVideoService.instance().stopBgVideoService();
            } else {
                if (BgVideoService.instance() != null) {
                    BgVideoService.instance().stopRtmpConnect();
                }
            }
        } else if(UvcCameraService.instance() != null){
            if (!UvcCameraService.instance().checkExistSubOp()) {
                UvcCameraService.instance().stopBgVideoService();
            } else {
                if (UvcCameraService.instance() != null) {
                    UvcCameraService.instance().switchMonitorAndRecord(3);
                }
            }
        }
    }

    /**
     * Same decision order as closeMonitorOp3, except that the streaming-plus-recording path calls
     * stopLocalRecord instead of forceStopRecord.
     */
    public static void closeMonitorOp4(Context context){
        if (GlobalVariable.SEND_AND_RECORD) {
            TakePicUtil.getInstance(context).removeMonitorNotification();
            if (BgVideoService.instance() != null) {
                GlobalVariable.SEND_AND_RECORD = false;
                GlobalVariable.ONLY_MONITOR = true;
                GlobalVariable.LocalIsRun = 0;
                BgVideoService.instance().stopLocalRecord();
                return;
            } else if(UvcCameraService.instance() != null) {
                UvcCameraService.instance().switchMonitorAndRecord(4);
                return;
            }
        }
        if (GlobalVariable.ONLY_RECORD) {
            GlobalVariable.ONLY_RECORD = false;
            GlobalVariable.LocalIsRun = 0;
            if (BgVideoService.instance() != null)
                BgVideoService.instance().stopBgVideoService();
            else if(UvcCameraService.instance() != null) {
                UvcCameraService.instance().stopUvcCameraService();
            }
            return;
        }
        if (BgVideoService.instance() != null)
            BgVideoService.instance().stopBgVideoService();
        else if(UvcCameraService.instance() != null) {
            UvcCameraService.instance().stopUvcCameraService();
        }
    }

    /**
     * 强制关闭Camera服务
     */
    public static void forceCloseHCamera(){
        //移除监控通知
        if (GlobalVariable.SEND_AND_RECORD) {
            TakePicUtil.getInstance(ContextUtil.get()).removeMonitorNotification();
        }
        // Stops the running service regardless of mode and resets no GlobalVariable flags.
        if (BgVideoService.instance() != null)
            BgVideoService.instance().stopBgVideoService();
        else if(UvcCameraService.instance() != null) {
            UvcCameraService.instance().stopUvcCameraService();
        }
    }

    /**
     * Cancels periodic snapshots, then stops the service unless streaming plus recording or
     * record-only is active. For example, with only ONLY_MONITOR set, the service is still
     * stopped.
     */
    public static void closeSnap(Context context){
        //关闭抓拍
        if (GlobalVariable.TAKING_PIC) {
            GlobalVariable.TAKING_PIC = false;
            TakePicUtil.getInstance(context).cancelAlertManager();
            TakePicUtil.getInstance(context).removeTakePicNotification();
        }

        if (GlobalVariable.SEND_AND_RECORD) {
            return;
        }
        if (GlobalVariable.ONLY_RECORD) {
            return;
        }

        if (BgVideoService.instance() != null)
            BgVideoService.instance().stopBgVideoService();
        else if(UvcCameraService.instance() != null) {
            UvcCameraService.instance().stopUvcCameraService();
        }
    }
}

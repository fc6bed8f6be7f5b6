/*
 * Routes four broadcast actions (real-time upload, face detection, face comparison, plate
 * recognition) to the matching feature. Each branch first checks that PhoneService is ready and
 * PhoneActivity exists. If both hold, it speaks a prompt and starts the feature. If either is
 * missing, it opens the app's launcher activity instead, and the request itself is not kept. The
 * upload branch also reads the shared GlobalVariable mode flags to decide how video streaming
 * begins.
 */
package com.bradalor.hailianphone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bradalor.hailianphone.PhoneService;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.video.BgVideoService;
import com.bradalor.hailianphone.video.CheckTypeUtil;

public class CommonReceive extends BroadcastReceiver {

    private final String TAG = "CommonReceive";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i(TAG, TAG + " ");
        //上传录播
        if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_REAL_TIME_MONITOR")) {
            Logger.i(TAG, TAG + " Const.real_upload");
            if (PhoneService.isReady() && PhoneActivity.isInstanciated()) {
                HelpUtils.speakText(context, "启动回传模式", HelpUtils.TTS_TYPE_CUSTOM);
                if (HelpUtils.isVideoServiceExist()) {
                    // Upload starts only when none of the monitor-only, send-and-record or
                    // video-call modes is already active. If none of the three flags below is set
                    // either, nothing more happens.
                    if (!GlobalVariable.ONLY_MONITOR && !GlobalVariable.SEND_AND_RECORD && !GlobalVariable.CALL_VIDEO) {
                        if (GlobalVariable.TAKING_PIC) {
                            // The photo-taking session is closed first, then monitoring restarts
                            // as TYPE_ONLY_MONITOR, so the two modes never run together.
                            CheckTypeUtil.closeMonitorOp(context);
                            CheckTypeUtil.startMonitorOp(context, CheckTypeUtil.TYPE_ONLY_MONITOR);
                        } else if (GlobalVariable.ONLY_RECORD) {
                            // When ONLY_RECORD or ONLY_PREVIEW is set, the existing BgVideoService
                            // instance is reused and only its RTMP connection is opened.
                            BgVideoService.instance().startRtmpConnect();
                        } else if (GlobalVariable.ONLY_PREVIEW) {
                            BgVideoService.instance().startRtmpConnect();
                        }
                    }
                } else {
                    // With no video service present, starting video is left to
                    // HelpUtils.adjustVideoStart.
                    HelpUtils.adjustVideoStart();
                }
            } else {
                // When the app is not ready, only its launcher activity is started, so the
                // broadcast must be sent again once the app is up.
                PackageManager packageManager = context.getPackageManager();
                Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
                context.startActivity(launchIntent);
            }
            //人脸检测
        } else if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_FACE_DETECTION")) {
            Logger.i(TAG, TAG + " Const.face_check");
            if (PhoneService.isReady() && PhoneActivity.isInstanciated()) {
                HelpUtils.speakText(context, "启动人脸检测", HelpUtils.TTS_TYPE_CUSTOM);
                // recogControl codes as used here: 1 for face detection, 2 for face comparison and
                // 3 for plate recognition.
                HelpUtils.recogControl(1);
            } else {
                PackageManager packageManager = context.getPackageManager();
                Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
                context.startActivity(launchIntent);
            }
            //人脸比对
        } else if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_FACE_RECOGNITION")) {
            Logger.i(TAG, TAG + " Const.face_compare");
            if (PhoneService.isReady() && PhoneActivity.isInstanciated()) {
                // Unlike the other branches, recognition starts before the spoken prompt rather
                // than after it.
                HelpUtils.recogControl(2);
                HelpUtils.speakText(context, "启动人脸比对", HelpUtils.TTS_TYPE_CUSTOM);
            } else {
                PackageManager packageManager = context.getPackageManager();
                Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
                context.startActivity(launchIntent);
            }
            //车牌比对
        } else if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_PLATE_RECOGNITION")) {
            Logger.i(TAG, TAG + " Const.car_compare");
            if (PhoneService.isReady() && PhoneActivity.isInstanciated()) {
                HelpUtils.speakText(context, "启动车牌识别", HelpUtils.TTS_TYPE_CUSTOM);
                HelpUtils.recogControl(3);
            } else {
                PackageManager packageManager = context.getPackageManager();
                Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
                context.startActivity(launchIntent);
            }
        }
    }
}

/*
 * Handles broadcast commands from an external workflow that borrow or hand back the camera, move
 * the recording view between foreground and background, run a timed photo task, and change saved
 * settings for TTS, record bitrate and watermark. Actions are matched ignoring case, and most
 * handlers work by writing shared static flags in GlobalVariable and settings through
 * SPSettingUtils, which the recording services read. Start and close form a pair: a start whose
 * type is not "0" saves the current local save format into GlobalVariable.Last_saveForamt and
 * forces format 0, and a close with type "1" writes that saved value back. Each camera,
 * background, foreground and photo command also records an operation log entry through DataUtils.
 */
package com.bradalor.hailianphone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.RtmpUtils;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.uvccam.UvcCameraService;
import com.bradalor.hailianphone.video.BgVideoService;
import com.bradalor.hailianphone.video.CheckTypeUtil;

import hisense.phone.monitor.utils.ContextUtil;

public class UniversallyReceiver extends BroadcastReceiver {
    private final String TAG = "UniversallyReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i(TAG, "UniversallyReceiver action receive :" + intent.getAction());
        // Camera start: an "op" of "1" starts recording, and a null or empty op skips the whole
        // block, so no flags or formats change.
        if (intent.getAction().equalsIgnoreCase("com.hailian.start.camera")) {
            String state = intent.getStringExtra("op");
            String type = intent.getStringExtra("type");
            Logger.i(TAG, "UniversallyReceiver action state :" + state + " type:" + type + " getLocalFormat:" + SPSettingUtils.getLocalFormat(ContextUtil.get()));

            if (!TextUtils.isEmpty(state)) {
                if ("1".equals(state)) {
                    DataUtils.recordOptLog(ContextUtil.get(),"执法作业","录像开始","在"+ Utils.getDateTimeString()+"执法作业要求海联执行录像");
                    // Record_Small is set to 1 on every start and reset to 0 only by the
                    // big-camera action further down.
                    GlobalVariable.Record_Small =1;
                    // Type "0" restores the format saved by an earlier start and clears
                    // Record_Dianli. Example: a start with type "1" while the format is 2 stores 2
                    // and sets 0; a later start with type "0" writes 2 back.
                    if (!TextUtils.isEmpty(type)&&"0".equals(type)) {
                        Logger.i(TAG, "UniversallyReceiver GlobalVariable.Last_saveForamt :" + GlobalVariable.Last_saveForamt);
                        SPSettingUtils.setLocalFormat(ContextUtil.get(), GlobalVariable.Last_saveForamt);
                        GlobalVariable.SCREEN_LOCK = 1;
                        GlobalVariable.Record_Dianli =0;
                        GlobalVariable.LocalIsRun =1;
                        // SCREEN_LOCK and LocalIsRun are already 1 when jobRecord launches the
                        // record-only job; the close action resets both to 0.
                        CheckTypeUtil.jobRecord(ContextUtil.get(), CheckTypeUtil.TYPE_ONLY_RECORD);
                    }else {
                        // Any other type, including a missing one: the current format is
                        // remembered before it is overwritten with 0, and Record_Dianli is set to
                        // 1.
                        Logger.i(TAG, "UniversallyReceiver getLocalFormat else :" + SPSettingUtils.getLocalFormat(ContextUtil.get()));
                        GlobalVariable.Last_saveForamt = SPSettingUtils.getLocalFormat(ContextUtil.get());
                        SPSettingUtils.setLocalFormat(ContextUtil.get(), 0);
                        GlobalVariable.SCREEN_LOCK = 1;
                        GlobalVariable.Record_Dianli =1;
                        GlobalVariable.LocalIsRun =1;
                        CheckTypeUtil.jobRecord(ContextUtil.get(), CheckTypeUtil.TYPE_ONLY_RECORD);
                        Logger.i(TAG, "UniversallyReceiver GlobalVariable.Last_saveForamt else Last_saveForamt:" + GlobalVariable.Last_saveForamt);
                    }
                } else if ("2".equals(state)) {
                } else if ("3".equals(state)) {
                }
            }
        } else if (intent.getAction().equalsIgnoreCase("com.hailian.close.camera")) {
            // Camera close: force-closes the camera, clears SOS, LocalIsRun and SCREEN_LOCK, and
            // only a type of "1" restores the remembered format; any other type keeps the current
            // one, which after a non-"0" start is 0.
            DataUtils.recordOptLog(ContextUtil.get(),"执法作业","录像结束","在"+ Utils.getDateTimeString()+"执法作业占用摄像头结束海联录像");
            RtmpUtils.forceCloseHCamera();
            GlobalVariable.isSOS = false;
            GlobalVariable.LocalIsRun =0;
            GlobalVariable.SCREEN_LOCK = 0;
            String type = intent.getStringExtra("type");
            if (!TextUtils.isEmpty(type)&&"1".equals(type)) {
                Logger.i(TAG, "UniversallyReceiver HCamera_stop Last_saveForamt :" + GlobalVariable.Last_saveForamt);
                SPSettingUtils.setLocalFormat(ContextUtil.get(), GlobalVariable.Last_saveForamt);
            }else {
                Logger.i(TAG, "UniversallyReceiver HCamera_stop else :" + SPSettingUtils.getLocalFormat(ContextUtil.get()));
            }
        } else if (intent.getAction().equalsIgnoreCase("com.hailian.small.camera")) {
            Logger.i(TAG, "UniversallyReceiver HCamera_small");
            // Logs the request, then changeToSmall shrinks whichever recording float view is
            // currently large.
            DataUtils.recordOptLog(ContextUtil.get(),"执法作业","录像后台","在"+ Utils.getDateTimeString()+"执法作业要求录像进入后台");
            changeToSmall(context);
        } else if (intent.getAction().equalsIgnoreCase("com.hailian.big.camera")) {
            Logger.i(TAG, "UniversallyReceiver HCamera_big");
            DataUtils.recordOptLog(ContextUtil.get(),"执法作业","录像前台","在"+ Utils.getDateTimeString()+"执法作业要求录像进入前台");
            // Record_Small is cleared first; the activity is started only when the
            // background-video service's float view is small, or failing that the UVC camera
            // service's, and both branches start the same activity.
            GlobalVariable.Record_Small =0;
            if (BgVideoService.instance() != null && BgVideoService.instance().isFloatViewSmall()) {
                CheckTypeUtil.startBackPassActivity(context);
            } else if (UvcCameraService.instance() != null && UvcCameraService.instance().isFloatViewSmall()) {
                CheckTypeUtil.startBackPassActivity(context);
            }
        } else if (intent.getAction().equalsIgnoreCase("com.hailian.other.takepic")) {
            // The type is read as an int; a missing extra yields -1, which matches neither branch
            // and changes nothing.
            int type = intent.getIntExtra("type", -1);
            Logger.i(TAG, "UniversallyReceiver HCamera_takepic:" + "com.hailian.other.takepic" + " type:" + type);
            // 0 clears Takepic_Dianli and stops the photo scheduler; 1 sets it and starts the
            // scheduler.
            if (type == 0) {
                GlobalVariable.Takepic_Dianli = 0;
                DataUtils.recordOptLog(ContextUtil.get(),"执法作业","拍照取证","在"+ Utils.getDateTimeString()+"执法作业拍照取证结束");
                HelpUtils.stopTakePicScheduler();
            } else if (type == 1) {
                GlobalVariable.Takepic_Dianli = 1;
                DataUtils.recordOptLog(ContextUtil.get(),"执法作业","拍照取证","在"+ Utils.getDateTimeString()+"执法作业拍照取证开始");
                HelpUtils.startTakePicScheduler();
            }

        } else if (intent.getAction().equalsIgnoreCase("hailian.intent.action.tts.enable")) {
            // A broadcast without the extra stores true, enabling TTS; the watermark action below
            // defaults the same way.
            boolean tts = intent.getBooleanExtra("tts", true);
            Logger.i(TAG, "UniversallyReceiver tts:" + tts);
            SPSettingUtils.setTtsEnable(context, tts);
        } else if (intent.getAction().equalsIgnoreCase("hailian.intent.action.record.bitrate")) {
            // A missing bitrate stores 5000; any supplied value is stored as given.
            int bitrate = intent.getIntExtra("bitrate", 5000);
            Logger.i(TAG, "UniversallyReceiver record_rate bitrate:" + bitrate);
            SPSettingUtils.setRecordBitRate(context, bitrate);
        } else if (intent.getAction().equalsIgnoreCase("hailian.intent.action.watermark.enable")) {
            boolean watermark = intent.getBooleanExtra("watermark", true);
            Logger.i(TAG, "UniversallyReceiver watermark_enable watermark" + watermark);
            SPSettingUtils.setWaterEnable(context, watermark);
        }


    }

    /**
     * Shrinks the float view of at most one recording service: the background-video service is
     * tried first, and the UVC camera service only when the first is absent, has no view, or is
     * already small. Either branch toasts and speaks a notice, calls updateFloatView(context, 1,
     * 1), then broadcasts com.bgVideoService.stop; when neither view is large, nothing happens.
     */
    public void changeToSmall(Context context) {
        if (BgVideoService.instance() != null && BgVideoService.instance().isViewExist() &&
                !BgVideoService.instance().isFloatViewSmall()) {
            Toast.makeText(context, "已进入后台", Toast.LENGTH_SHORT).show();
            HelpUtils.speakText(context, "视频已进入后台运行", HelpUtils.TTS_TYPE_CUSTOM);
            BgVideoService.instance().updateFloatView(context, 1, 1);
            Intent mintent = new Intent();
            mintent.setAction("com.bgVideoService.stop");
            context.sendBroadcast(mintent);
        } else if (UvcCameraService.instance() != null && UvcCameraService.instance().isViewExit() &&
                !UvcCameraService.instance().isFloatViewSmall()) {

            Toast.makeText(context, "已进入后台", Toast.LENGTH_SHORT).show();
            HelpUtils.speakText(context, "视频已进入后台运行", HelpUtils.TTS_TYPE_CUSTOM);
            UvcCameraService.instance().updateFloatView(context, 1, 1);
            Intent mintent = new Intent();
            mintent.setAction("com.bgVideoService.stop");
            context.sendBroadcast(mintent);
        }
    }
}

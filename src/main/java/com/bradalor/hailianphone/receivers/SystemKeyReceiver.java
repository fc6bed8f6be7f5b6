/*
 * Shrinks the app's live video to a small floating window when the system closes its dialogs
 * because the home or recent-apps key was pressed. Only these two reasons act, only while
 * GlobalVariable.SCREEN_LOCK is 0, and a missing reason is ignored. changeToSmall checks the
 * background video service first and tries the UVC camera service only when the first does not
 * qualify, so at most one window shrinks per event. The service that shrinks gets a toast, a
 * spoken message and the same stop broadcast.
 */
package com.bradalor.hailianphone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.uvccam.UvcCameraService;
import com.bradalor.hailianphone.video.BgVideoService;

public class SystemKeyReceiver extends BroadcastReceiver {


    /**
     * Extra key under which the platform puts the reason for closing system dialogs; the constants
     * below are reason values compared against it.
     */
    public static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    public static final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
    public static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    public static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    public static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";

    @Override
    public void onReceive(Context context, Intent intent) {


        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (reason != null) {
                if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    if (GlobalVariable.SCREEN_LOCK == 0)
                    changeToSmall(context);
                } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    if (GlobalVariable.SCREEN_LOCK == 0)
                        changeToSmall(context);
                }
            }
        }

    }

    /**
     * Each service needs an instance, an existing view and a view that is not already small. Only
     * with all three is the view resized through updateFloatView(context, 1, 1).
     */
    public void changeToSmall(Context context) {
        if (BgVideoService.instance() != null
                && BgVideoService.instance().isViewExist()
                && !BgVideoService.instance().isFloatViewSmall()) {

            Toast.makeText(context, "已进入后台", Toast.LENGTH_SHORT).show();
            HelpUtils.speakText(context, "视频已进入后台运行", HelpUtils.TTS_TYPE_CUSTOM);
            BgVideoService.instance().updateFloatView(context, 1, 1);

            // The same stop action is broadcast whichever service was shrunk.
            Intent stopIntent = new Intent();
            stopIntent.setAction("com.bgVideoService.stop");
            context.sendBroadcast(stopIntent);
        } else if (UvcCameraService.instance() != null
                && UvcCameraService.instance().isViewExit()
                && !UvcCameraService.instance().isFloatViewSmall()) {
            Toast.makeText(context, "已进入后台", Toast.LENGTH_SHORT).show();
            HelpUtils.speakText(context, "视频已进入后台运行", HelpUtils.TTS_TYPE_CUSTOM);
            UvcCameraService.instance().updateFloatView(context, 1, 1);

            Intent stopIntent = new Intent();
            stopIntent.setAction("com.bgVideoService.stop");
            context.sendBroadcast(stopIntent);
        }
    }
}

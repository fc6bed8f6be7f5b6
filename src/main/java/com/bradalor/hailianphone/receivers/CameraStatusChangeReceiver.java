/*
 * Tracks whether an external camera app is running from a custom broadcast, keeping the answer in
 * a shared global flag and closing this app's monitoring when the camera reports status 1.
 */
package com.bradalor.hailianphone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.video.CheckTypeUtil;

public class CameraStatusChangeReceiver extends BroadcastReceiver {

    private final String TAG = "CameraStatusChange";

    @Override
    public void onReceive(Context context, Intent intent) {
        if("com.ext.intent.action.CAMERA_START".equals(intent.getAction())) {
            int status = intent.getIntExtra("status", 0);
            Logger.i(TAG, "onchange to " + status);
            // A missing status extra reads as 0 and clears the flag; any nonzero value sets it,
            // but only exactly 1 also stops monitoring.
            GlobalVariable.CAMERA_APP_RUNNING = status != 0;
            if(status == 1) {
                CheckTypeUtil.closeMonitorOp(context);
            }
        }
    }
}

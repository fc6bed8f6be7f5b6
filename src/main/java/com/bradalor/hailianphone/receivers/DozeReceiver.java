/*
 * When PhoneService is ready and the device runs API 26 or later, reads whether the device is in
 * Doze idle mode. On leaving idle mode, it tells PhoneManager that Doze mode is off.
 */
package com.bradalor.hailianphone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.PhoneService;
import com.bradalor.hailianphone.util.Logger;

public class DozeReceiver extends BroadcastReceiver {
    private final String TAG = "DozeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PhoneService.isReady()) return;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            boolean dozeM = pm.isDeviceIdleMode();
            Logger.i(TAG, "[DozeReceiver] Idle Mode: " + dozeM);
            // Only the exit from idle reaches PhoneManager; entering idle is only logged, and
            // below API 26 nothing happens.
            if (!dozeM) {
                PhoneManager.getInstance().setDozeModeEnabled(dozeM);
            }
        }
    }
}

package com.bradalor.hailianphone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;

/**
 * ACTION_HEADSET_PLUG (registered by PhoneService): a wired headset was plugged in or out, so the
 * audio goes again to the headset, the Bluetooth headset or the speaker.
 */
public class HeadsetReceiver extends BroadcastReceiver {
    private static final String TAG = "HeadsetReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) || isInitialStickyBroadcast()) {
            return;
        }
        Logger.i(TAG, "headset state=" + intent.getIntExtra("state", 0));
        HelpUtils.opHeadsetWithTime(context);
    }
}

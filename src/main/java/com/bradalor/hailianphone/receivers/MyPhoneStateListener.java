package com.bradalor.hailianphone.receivers;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.bradalor.hailianphone.util.Logger;

/** Logs the strength of the mobile signal (HelpUtils.checkStrength). */
public class MyPhoneStateListener extends PhoneStateListener {
    private static final String TAG = "MyPhoneStateListener";
    private int level = -1;

    public MyPhoneStateListener(Context context) {
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        if (signalStrength.getLevel() != level) {
            level = signalStrength.getLevel();
            Logger.i(TAG, "signal level " + level + " of 4");
        }
    }
}

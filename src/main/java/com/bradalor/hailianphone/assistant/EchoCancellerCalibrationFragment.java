package com.bradalor.hailianphone.assistant;

import android.app.Fragment;

/**
 * Echo-canceller calibration step of the assistant; it only remembers whether the calibration
 * result is to be sent.
 */
public class EchoCancellerCalibrationFragment extends Fragment {
    private boolean mSendEcCalibrationResult = false;

    public void enableEcCalibrationResultSending(boolean enabled) {
        mSendEcCalibrationResult = enabled;
    }
}

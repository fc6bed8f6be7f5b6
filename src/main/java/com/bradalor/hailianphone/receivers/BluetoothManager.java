package com.bradalor.hailianphone.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.bradalor.hailianphone.util.Logger;

import hisense.phone.monitor.utils.ContextUtil;

/**
 * The Bluetooth headset of calls and PTT: watches the headset profile and routes the call audio
 * to the headset over SCO, or takes it back.
 */
public class BluetoothManager implements BluetoothProfile.ServiceListener {
    private static final String TAG = "BluetoothManager";
    private static final int SCO_RETRIES = 5;
    private static final long SCO_RETRY_DELAY_MS = 500;

    private static BluetoothManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter adapter;
    private BluetoothHeadset headset;
    private int scoTries;

    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    private BluetoothManager() {
    }

    /** Connects to the headset profile of the default adapter (once). */
    public void initBluetooth() {
        if (adapter != null) {
            return;
        }
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Logger.i(TAG, "initBluetooth no Bluetooth adapter");
            return;
        }
        try {
            adapter.getProfileProxy(context(), this, BluetoothProfile.HEADSET);
        } catch (SecurityException e) {
            Logger.w(TAG, "initBluetooth no Bluetooth permission");
        }
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.HEADSET) {
            headset = (BluetoothHeadset) proxy;
            Logger.d(TAG, "[Bluetooth] headset profile connected");
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            headset = null;
            Logger.d(TAG, "[Bluetooth] headset profile disconnected");
        }
    }

    /** True when a Bluetooth headset is connected and the system can carry call audio to it over SCO. */
    public boolean isBluetoothHeadsetAvailable() {
        if (adapter == null || headset == null || !audio().isBluetoothScoAvailableOffCall()) {
            return false;
        }
        try {
            return adapter.isEnabled() && !headset.getConnectedDevices().isEmpty();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** Routes the call audio to the headset, trying again a few times until SCO is on. */
    public void routeAudioToBluetooth() {
        scoTries = 0;
        startSco(true);
    }

    /** Routes the call audio to the headset with one try. */
    public void routeAudioToBluetoothWithNoRetry() {
        startSco(false);
    }

    private void startSco(final boolean retry) {
        if (!isBluetoothHeadsetAvailable()) {
            return;
        }
        AudioManager am = audio();
        am.setSpeakerphoneOn(false);
        am.startBluetoothSco();
        am.setBluetoothScoOn(true);
        if (retry && !am.isBluetoothScoOn() && ++scoTries < SCO_RETRIES) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startSco(true);
                }
            }, SCO_RETRY_DELAY_MS);
        }
    }

    /** Takes the call audio back from the headset, also stopping a pending retry. */
    public void disableBluetoothSCO() {
        handler.removeCallbacksAndMessages(null);
        disableBluetoothSCOWithNoRetry();
    }

    public void disableBluetoothSCOWithNoRetry() {
        AudioManager am = audio();
        if (am.isBluetoothScoOn()) {
            am.setBluetoothScoOn(false);
            am.stopBluetoothSco();
        }
    }

    private static Context context() {
        return ContextUtil.get();
    }

    private static AudioManager audio() {
        return (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
    }
}

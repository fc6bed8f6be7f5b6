package com.zalmevik.hirtc.android.kit.engine.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.HiCloudThreadHelper;
import com.zalmevik.hirtc.android.kit.SharedRuntime;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of connected Bluetooth headsets and routes call audio to one of them over SCO.
 * Every change of the list or of the SCO link is reported with the headset that carries audio
 * (null when none does). State is kept on the given thread.
 */
public class HiCloudBluetoothManager {
    private static final String TAG = "HiCloudBluetoothManager";

    public interface BluetoothEvents {
        void onBluetoothDevice(HiCloudBluetoothDevice selectedDevice, List<HiCloudBluetoothDevice> availableDevices);

        void beforeBluetoothInit();
    }

    @NonNull
    private final BluetoothEvents events;
    @NonNull
    private final HiCloudThreadHelper thread;
    private final List<HiCloudBluetoothDevice> devices = new ArrayList<>();
    private final BroadcastReceiver receiver = new BluetoothReceiver();
    private final BluetoothProfile.ServiceListener serviceListener = new ServiceListener();
    @Nullable
    private final AudioManager audioManager;
    @Nullable
    private BluetoothAdapter adapter;
    @Nullable
    private BluetoothHeadset headset;
    private boolean started;

    private HiCloudBluetoothManager(@NonNull BluetoothEvents events, @NonNull HiCloudThreadHelper thread) {
        this.events = events;
        this.thread = thread;
        this.audioManager = (AudioManager) SharedRuntime.sharedInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    public static HiCloudBluetoothManager create(@NonNull BluetoothEvents events, @NonNull HiCloudThreadHelper thread) {
        return new HiCloudBluetoothManager(events, thread);
    }

    /**
     * Starting again while started does nothing. Without an adapter or with SCO unusable off call
     * nothing is watched.
     */
    public void start() {
        if (started) {
            return;
        }
        events.beforeBluetoothInit();
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || audioManager == null || !audioManager.isBluetoothScoAvailableOffCall()) {
            HiCloudLog.w(TAG, "Bluetooth SCO audio is not available");
            return;
        }
        Context context = SharedRuntime.sharedInstance().getAppContext();
        try {
            if (!adapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET)) {
                HiCloudLog.e(TAG, "BluetoothAdapter.getProfileProxy(HEADSET) failed");
                return;
            }
        } catch (SecurityException e) {
            HiCloudLog.e(TAG, "no Bluetooth permission: " + e);
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        SharedRuntime.sharedInstance().registerReceiver(receiver, filter);
        started = true;
        HiCloudLog.d(TAG, "started");
    }

    public void stop() {
        if (!started) {
            return;
        }
        stopScoAudio();
        SharedRuntime.sharedInstance().unregisterReceiver(receiver);
        if (adapter != null && headset != null) {
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
        }
        headset = null;
        devices.clear();
        started = false;
        HiCloudLog.d(TAG, "stopped");
    }

    /**
     * Routes audio to the given headset, or to the first connected one when null.
     */
    public void startScoAudio(@Nullable HiCloudBluetoothDevice device) {
        if (audioManager == null) {
            return;
        }
        HiCloudBluetoothDevice target = device;
        if (target == null && !devices.isEmpty()) {
            target = devices.get(0);
        }
        if (target == null || target.isScoConnected() || target.isScoConnecting()) {
            return;
        }
        HiCloudLog.d(TAG, "startScoAudio:" + target.getDevice());
        target.startScoConnecting();
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
    }

    public void stopScoAudio() {
        if (audioManager == null) {
            return;
        }
        boolean active = false;
        for (HiCloudBluetoothDevice device : devices) {
            if (device.isScoConnected() || device.isScoConnecting()) {
                device.stopScoConnecting();
                active = true;
            }
        }
        if (active) {
            HiCloudLog.d(TAG, "stopScoAudio");
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
        }
    }

    private void report() {
        HiCloudBluetoothDevice selected = null;
        for (HiCloudBluetoothDevice device : devices) {
            if (device.isScoConnected()) {
                selected = device;
                break;
            }
        }
        events.onBluetoothDevice(selected, new ArrayList<>(devices));
    }

    @Nullable
    private HiCloudBluetoothDevice find(BluetoothDevice device) {
        for (HiCloudBluetoothDevice d : devices) {
            if (d.getDevice().equals(device)) {
                return d;
            }
        }
        return null;
    }

    private void onHeadsetConnected(BluetoothDevice device) {
        if (find(device) == null) {
            devices.add(new HiCloudBluetoothDevice(device));
        }
        report();
        startScoAudio(null);
    }

    private void onHeadsetDisconnected(BluetoothDevice device) {
        HiCloudBluetoothDevice d = find(device);
        if (d != null) {
            if (d.isScoConnected() || d.isScoConnecting()) {
                stopScoAudio();
            }
            devices.remove(d);
            report();
        }
    }

    private void onScoStateChanged(int state) {
        for (HiCloudBluetoothDevice device : devices) {
            if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED && device.isScoConnecting()) {
                device.setScoConnected();
            } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED
                    && (device.isScoConnected() || device.getState() == HiCloudBluetoothDevice.State.SCO_DISCONNECTING)) {
                device.setDeviceAvailable();
            }
        }
        report();
    }

    private class ServiceListener implements BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile != BluetoothProfile.HEADSET) {
                return;
            }
            thread.postRunnable(() -> {
                if (!started) {
                    if (adapter != null) {
                        adapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                    }
                    return;
                }
                headset = (BluetoothHeadset) proxy;
                List<BluetoothDevice> connected;
                try {
                    connected = headset.getConnectedDevices();
                } catch (SecurityException e) {
                    HiCloudLog.e(TAG, "no Bluetooth permission: " + e);
                    return;
                }
                HiCloudLog.d(TAG, "headset proxy connected, devices:" + connected);
                for (BluetoothDevice device : connected) {
                    onHeadsetConnected(device);
                }
            });
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile != BluetoothProfile.HEADSET) {
                return;
            }
            thread.postRunnable(() -> {
                HiCloudLog.d(TAG, "headset proxy disconnected");
                stopScoAudio();
                headset = null;
                devices.clear();
                report();
            });
        }
    }

    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                thread.postRunnable(() -> {
                    if (state == BluetoothHeadset.STATE_CONNECTED) {
                        onHeadsetConnected(device);
                    } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                        onHeadsetDisconnected(device);
                    }
                });
            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                thread.postRunnable(() -> onScoStateChanged(state));
            }
        }
    }
}

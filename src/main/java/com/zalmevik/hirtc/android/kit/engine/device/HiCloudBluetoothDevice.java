/*
 * Wraps an Android BluetoothDevice with an SCO state that callers move through explicit setters,
 * each logging the old and new state. No transition is checked, so any setter may be called from
 * any state. Equality and hash code come only from the wrapped device. Two wrappers holding an
 * equal BluetoothDevice therefore match in hash-based collections whatever their states are.
 */
package com.zalmevik.hirtc.android.kit.engine.device;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import com.zalmevik.hirtc.android.kit.HiCloudLog;

public class HiCloudBluetoothDevice {
    private static final String TAG = "HiCloudBluetoothDevice";

    enum State {
        HEADSET_AVAILABLE,
        SCO_DISCONNECTING,
        SCO_CONNECTING,
        SCO_CONNECTED
    }

    @NonNull
    private final BluetoothDevice device;
    /**
     * Every new wrapper starts as HEADSET_AVAILABLE, and setDeviceAvailable returns it to this
     * state.
     */
    private State bluetoothState = State.HEADSET_AVAILABLE;

    /**
     * dv is stored as given and must not be null, because equals and hashCode dereference it.
     */
    protected HiCloudBluetoothDevice(BluetoothDevice dv) {
        HiCloudLog.d(TAG, "ctor");
        this.device = dv;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void startScoConnecting() {
        HiCloudLog.d(TAG, "startScoConnecting state:" + bluetoothState + " -> " + State.SCO_CONNECTING);
        bluetoothState = State.SCO_CONNECTING;
    }

    public void stopScoConnecting() {
        HiCloudLog.d(TAG, "stopScoConnecting state:" + bluetoothState + " -> " + State.SCO_DISCONNECTING);
        bluetoothState = State.SCO_DISCONNECTING;
    }

    public void setScoConnected() {
        HiCloudLog.d(TAG, "setScoConnected state:" + bluetoothState + " -> " + State.SCO_CONNECTED);
        bluetoothState = State.SCO_CONNECTED;
    }

    public void setDeviceAvailable() {
        HiCloudLog.d(TAG, "setDeviceAvailable state:" + bluetoothState + " -> " + State.HEADSET_AVAILABLE);
        bluetoothState = State.HEADSET_AVAILABLE;
    }

    /**
     * Both isScoConnecting and isScoConnected return false in SCO_DISCONNECTING and in
     * HEADSET_AVAILABLE.
     */
    public boolean isScoConnecting() {
        return bluetoothState == State.SCO_CONNECTING;
    }

    public boolean isScoConnected() {
        return bluetoothState == State.SCO_CONNECTED;
    }

    public State getState() {
        return bluetoothState;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof HiCloudBluetoothDevice) {
            ret = device.equals(((HiCloudBluetoothDevice) o).getDevice());
        }
        return ret;
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }
}

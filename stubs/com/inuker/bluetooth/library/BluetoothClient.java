/*
 * BluetoothKit stand-in (com.inuker.bluetooth.library is not served by any package registry): the
 * client the lock SDK and the lock screen call: search, connect, notify, write, disconnect and the
 * status listeners, done on android.bluetooth (BluetoothAdapter, BluetoothGatt). Results are
 * delivered on the main thread; request codes are 0 (success) and -1 (failure).
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.search.BluetoothSearcher;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothClient {
    /** getConnectStatus values. */
    static final int STATUS_DEVICE_DISCONNECTED = 0;
    static final int STATUS_DEVICE_CONNECTING = 1;
    static final int STATUS_DEVICE_CONNECTED = 2;
    /** BleConnectStatusListener values. */
    static final int STATUS_CONNECTED = 0x10;
    static final int STATUS_DISCONNECTED = 0x20;

    private final Map<String, BleConnection> connections = new HashMap<>();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private final Map<BluetoothStateListener, BroadcastReceiver> stateReceivers = new HashMap<>();
    private BluetoothSearcher searcher;

    public void search(SearchRequest request, SearchResponse response) {
        stopSearch();
        searcher = new BluetoothSearcher(request, response);
        searcher.start();
    }

    public void stopSearch() {
        if (searcher != null) {
            searcher.cancel();
            searcher = null;
        }
    }

    /**
     * Connects and discovers the services; a device already connected answers at once.
     */
    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        BleConnection connection = connections.get(mac);
        if (connection == null) {
            connection = new BleConnection(this, mac);
            connections.put(mac, connection);
        }
        connection.connect(options, response);
    }

    public void disconnect(String mac) {
        BleConnection connection = connections.get(mac);
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * @return 2 connected, 1 connecting, 0 otherwise
     */
    public int getConnectStatus(String mac) {
        BleConnection connection = mac == null ? null : connections.get(mac);
        return connection == null ? STATUS_DEVICE_DISCONNECTED : connection.status;
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        BleConnection connection = connections.get(mac);
        if (connection == null) {
            BleConnection.fail(response);
        } else {
            connection.write(service, character, value, response);
        }
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        BleConnection connection = connections.get(mac);
        if (connection == null) {
            BleConnection.fail(response);
        } else {
            connection.notify(service, character, response);
        }
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> listeners = statusListeners.get(mac);
        if (listeners == null) {
            listeners = new ArrayList<>();
            statusListeners.put(mac, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> listeners = statusListeners.get(mac);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public boolean isBluetoothOpened() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean openBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.enable();
    }

    public void registerBluetoothStateListener(final BluetoothStateListener listener) {
        if (stateReceivers.containsKey(listener)) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    listener.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                }
            }
        };
        stateReceivers.put(listener, receiver);
        BluetoothContext.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        BroadcastReceiver receiver = stateReceivers.remove(listener);
        if (receiver != null) {
            BluetoothContext.get().unregisterReceiver(receiver);
        }
    }

    /**
     * Called on the main thread by a connection that became usable (16).
     */
    void onConnectStatus(String mac, int status) {
        List<BleConnectStatusListener> listeners = statusListeners.get(mac);
        if (listeners != null) {
            // A listener may unregister itself while it is told.
            for (BleConnectStatusListener listener : new ArrayList<>(listeners)) {
                listener.onConnectStatusChanged(mac, status);
            }
        }
    }

    /**
     * Called on the main thread by a connection that closed; a lost link is reported as 32.
     */
    void onClosed(String mac, boolean wasConnected) {
        connections.remove(mac);
        if (wasConnected) {
            onConnectStatus(mac, STATUS_DISCONNECTED);
        }
    }
}

/*
 * BluetoothKit stand-in (com.inuker.bluetooth.library is not served by any package registry): one
 * device's GATT link: connecting with retries and timeouts, service discovery, and a queue that
 * runs one write or notify switch at a time. GATT callbacks arrive on a binder thread and are
 * handled on the main thread.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class BleConnection extends BluetoothGattCallback {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int REQUEST_TIMEOUT = 10000;
    private static final int WAITING = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothClient client;
    private final String mac;
    int status = BluetoothClient.STATUS_DEVICE_DISCONNECTED;
    private BluetoothGatt gatt;
    private BleConnectOptions options;
    private BleConnectResponse connectResponse;
    private int connectRetries;
    private int discoverRetries;
    private final ArrayDeque<Request> requests = new ArrayDeque<>();
    private Request current;
    private final Map<String, BleNotifyResponse> notifyResponses = new HashMap<>();

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            linkFailed();
        }
    };
    private final Runnable discoverTimeout = new Runnable() {
        @Override
        public void run() {
            discoverFailed();
        }
    };
    private final Runnable requestTimeout = new Runnable() {
        @Override
        public void run() {
            if (current != null) {
                finish(-1);
            }
        }
    };

    BleConnection(BluetoothClient client, String mac) {
        this.client = client;
        this.mac = mac;
    }

    private static final class Request {
        final UUID service;
        final UUID character;
        /** The bytes to write, or null to switch notifications on. */
        final byte[] value;
        final BleResponse response;

        Request(UUID service, UUID character, byte[] value, BleResponse response) {
            this.service = service;
            this.character = character;
            this.value = value;
            this.response = response;
        }
    }

    static void fail(final BleResponse response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(-1);
            }
        });
    }

    void connect(BleConnectOptions options, final BleConnectResponse response) {
        if (status == BluetoothClient.STATUS_DEVICE_CONNECTED) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    response.onResponse(0, new BleGattProfile(gatt.getServices()));
                }
            });
            return;
        }
        this.options = options;
        connectResponse = response;
        if (status == BluetoothClient.STATUS_DEVICE_DISCONNECTED) {
            connectRetries = options.getConnectRetry();
            discoverRetries = options.getServiceDiscoverRetry();
            openGatt();
        }
    }

    private void openGatt() {
        status = BluetoothClient.STATUS_DEVICE_CONNECTING;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Context context = BluetoothContext.get();
        if (adapter == null || context == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            close();
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        gatt = Build.VERSION.SDK_INT >= 23
                ? device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE)
                : device.connectGatt(context, false, this);
        handler.postDelayed(connectTimeout, options.getConnectTimeout());
    }

    void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
        close();
    }

    /**
     * A connection attempt failed (tried again while retries last) or a live link was lost.
     */
    private void linkFailed() {
        handler.removeCallbacks(connectTimeout);
        handler.removeCallbacks(discoverTimeout);
        if (status == BluetoothClient.STATUS_DEVICE_CONNECTING && connectRetries-- > 0) {
            closeGatt();
            openGatt();
        } else {
            close();
        }
    }

    private void discover() {
        handler.postDelayed(discoverTimeout, options.getServiceDiscoverTimeout());
        if (!gatt.discoverServices()) {
            discoverFailed();
        }
    }

    private void discoverFailed() {
        handler.removeCallbacks(discoverTimeout);
        if (discoverRetries-- > 0) {
            discover();
        } else {
            linkFailed();
        }
    }

    private void close() {
        boolean wasConnected = status == BluetoothClient.STATUS_DEVICE_CONNECTED;
        status = BluetoothClient.STATUS_DEVICE_DISCONNECTED;
        handler.removeCallbacks(connectTimeout);
        handler.removeCallbacks(discoverTimeout);
        handler.removeCallbacks(requestTimeout);
        closeGatt();
        if (current != null) {
            requests.addFirst(current);
            current = null;
        }
        for (Request request : requests) {
            fail(request.response);
        }
        requests.clear();
        notifyResponses.clear();
        if (connectResponse != null) {
            final BleConnectResponse response = connectResponse;
            connectResponse = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    response.onResponse(-1, null);
                }
            });
        }
        client.onClosed(mac, wasConnected);
    }

    private void closeGatt() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    void write(UUID service, UUID character, byte[] value, BleResponse response) {
        enqueue(new Request(service, character, value, response));
    }

    void notify(UUID service, UUID character, BleNotifyResponse response) {
        enqueue(new Request(service, character, null, response));
    }

    private void enqueue(Request request) {
        if (status != BluetoothClient.STATUS_DEVICE_CONNECTED) {
            fail(request.response);
            return;
        }
        requests.add(request);
        next();
    }

    private void next() {
        if (current != null || requests.isEmpty()) {
            return;
        }
        current = requests.poll();
        BluetoothGattService service = gatt.getService(current.service);
        BluetoothGattCharacteristic character = service == null ? null : service.getCharacteristic(current.character);
        int result = character == null ? -1 : start(character, current);
        if (result == WAITING) {
            handler.postDelayed(requestTimeout, REQUEST_TIMEOUT);
        } else {
            finish(result);
        }
    }

    /**
     * @return WAITING for the GATT callback, else the result code
     */
    private int start(BluetoothGattCharacteristic character, Request request) {
        if (request.value != null) {
            character.setValue(request.value);
            return gatt.writeCharacteristic(character) ? WAITING : -1;
        }
        notifyResponses.put(key(request.service, request.character), (BleNotifyResponse) request.response);
        if (!gatt.setCharacteristicNotification(character, true)) {
            return -1;
        }
        BluetoothGattDescriptor descriptor = character.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            return 0;
        }
        descriptor.setValue((character.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        return gatt.writeDescriptor(descriptor) ? WAITING : -1;
    }

    private void finish(int code) {
        handler.removeCallbacks(requestTimeout);
        Request request = current;
        current = null;
        if (code != 0 && request.value == null) {
            notifyResponses.remove(key(request.service, request.character));
        }
        request.response.onResponse(code);
        next();
    }

    private static String key(UUID service, UUID character) {
        return service + "/" + character;
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt g, final int gattStatus, final int newState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (g != gatt) {
                    return;
                }
                if (gattStatus == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    handler.removeCallbacks(connectTimeout);
                    discover();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    linkFailed();
                }
            }
        });
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt g, final int gattStatus) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (g != gatt || status != BluetoothClient.STATUS_DEVICE_CONNECTING) {
                    return;
                }
                if (gattStatus != BluetoothGatt.GATT_SUCCESS) {
                    discoverFailed();
                    return;
                }
                handler.removeCallbacks(discoverTimeout);
                status = BluetoothClient.STATUS_DEVICE_CONNECTED;
                BleConnectResponse response = connectResponse;
                connectResponse = null;
                if (response != null) {
                    response.onResponse(0, new BleGattProfile(gatt.getServices()));
                }
                client.onConnectStatus(mac, BluetoothClient.STATUS_CONNECTED);
            }
        });
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic character, int gattStatus) {
        requestDone(g, gattStatus);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int gattStatus) {
        requestDone(g, gattStatus);
    }

    private void requestDone(final BluetoothGatt g, final int gattStatus) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (g == gatt && current != null) {
                    finish(gattStatus == BluetoothGatt.GATT_SUCCESS ? 0 : -1);
                }
            }
        });
    }

    @Override
    public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic character) {
        final UUID service = character.getService().getUuid();
        final UUID uuid = character.getUuid();
        final byte[] value = character.getValue() == null ? new byte[0] : character.getValue().clone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                BleNotifyResponse response = g == gatt ? notifyResponses.get(key(service, uuid)) : null;
                if (response != null) {
                    response.onNotify(service, uuid, value);
                }
            }
        });
    }
}

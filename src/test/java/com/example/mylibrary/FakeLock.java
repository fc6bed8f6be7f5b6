package com.example.mylibrary;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A lock on Robolectric's Bluetooth shadows: a named device whose GATT server has one service
 * with a write and a notify characteristic. It records every value written and notifies replies.
 */
final class FakeLock {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    final List<byte[]> written = new ArrayList<>();
    final BluetoothDevice device;
    private final BluetoothGattCharacteristic notifier;
    private BluetoothGatt gatt;

    FakeLock(String mac, String name, UUID service, UUID write, UUID notify) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        final BluetoothGattService gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(write, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                written.add(value.clone());
                return super.setValue(value);
            }
        });
        notifier = new BluetoothGattCharacteristic(notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notifier.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(notifier);
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            shadowOf(g).addDiscoverableService(gattService);
            shadowOf(g).allowCharacteristicNotification(notifier);
        });
    }

    /** The lock answers the connection attempt. */
    void accept() {
        shadowOf(gatt).notifyConnection(device.getAddress());
        idle();
    }

    /** The lock notifies the packets in order. */
    void reply(byte[]... packets) {
        for (byte[] packet : packets) {
            notifier.setValue(packet);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifier);
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

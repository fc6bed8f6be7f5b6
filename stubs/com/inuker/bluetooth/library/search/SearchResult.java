/*
 * BluetoothKit stand-in (com.inuker.bluetooth.library is not served by any package registry): a
 * device found by a search, with its signal strength and (BLE only) its advertising record. Two
 * results of the same address are equal.
 */
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

public class SearchResult {
    public BluetoothDevice device;
    public int rssi;
    public byte[] scanRecord;

    public SearchResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    /**
     * @return the device's name, else the name it advertises, else ""
     */
    public String getName() {
        String name = device.getName();
        if (name == null && scanRecord != null) {
            ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
            name = record == null ? null : record.getDeviceName();
        }
        return name == null ? "" : name;
    }

    public String getAddress() {
        return device.getAddress();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SearchResult && getAddress().equals(((SearchResult) o).getAddress());
    }

    @Override
    public int hashCode() {
        return getAddress().hashCode();
    }
}

/*
 * BluetoothKit stand-in (com.inuker.bluetooth.library is not served by any package registry): the
 * advertising record of a BLE device split into its data items (length, type, data).
 */
package com.inuker.bluetooth.library.beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Beacon {
    private final List<byte[]> items = new ArrayList<>();

    /**
     * @param scanRecord the raw record, or null for a device found by classic discovery
     */
    public Beacon(byte[] scanRecord) {
        int i = 0;
        while (scanRecord != null && i < scanRecord.length && scanRecord[i] != 0) {
            int length = scanRecord[i] & 0xFF;
            int end = Math.min(scanRecord.length, i + 1 + length);
            items.add(Arrays.copyOfRange(scanRecord, i + 1, end));
            i = end;
        }
    }

    /**
     * @return one line per item: its type and its data in hex
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (byte[] item : items) {
            sb.append(String.format("type 0x%02X:", item.length > 0 ? item[0] & 0xFF : 0));
            for (int i = 1; i < item.length; i++) {
                sb.append(String.format(" %02X", item[i] & 0xFF));
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}

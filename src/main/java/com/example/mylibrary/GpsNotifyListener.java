/*
 * Reassembles notification packets from a GPS lock into frames, decrypts each one and reports the
 * result to BleGpsManager's listeners. Packets are appended to buffer until one shorter than 20
 * bytes arrives; the payload is then decrypted, and byte 5 of the raw frame selects an IMEI reply,
 * an open/close result or a status update. gpsState links these steps: it is "open" while an open
 * is pending, becomes "opened" on success and is cleared by a matching status frame.
 */
package com.example.mylibrary;

import android.text.TextUtils;

import com.example.mylibrary.util.GPRS_AESUtil;
import com.example.mylibrary.util.StringUitl;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;

import java.util.UUID;

final class GpsNotifyListener implements BleNotifyResponse {
    private BleGpsManager manager;
    /**
     * Bytes of the frame being assembled; emptied after each completed or rejected frame.
     */
    private byte[] buffer;

    GpsNotifyListener(BleGpsManager bleGpsManager) {
        this.manager = bleGpsManager;
        this.buffer = new byte[0];
    }

    @Override
    public final void onNotify(UUID service, UUID character, byte[] value) {
        new StringBuilder("BleGpsManager onBleGpsNotify：").append(StringUitl.byte2hex(value));
        this.buffer = StringUitl.addBytes(this.buffer, value);
        // A packet shorter than 20 bytes completes the frame
        if (value.length < 20) {
            // Too short for the 8 leading and 3 trailing bytes; the frame is dropped.
            if (this.buffer.length < 11) {
                this.buffer = new byte[0];
                return;
            }
            int length;
            // Payload is the bytes from offset 8 minus 3 trailing bytes, zero-padded for
            // decryption: 30 buffered bytes give 19, 19 % 16 = 3, so 13 zeros follow for 32; 21
            // buffered bytes give 10, padded by 6 to 16.
            if (this.buffer.length - 11 <= 16) {
                length = this.buffer.length - 11;
            } else {
                length = (this.buffer.length - 11) % 16;
            }
            length = 16 - length;
            byte[] content = new byte[((this.buffer.length - 11) + length)];
            System.arraycopy(this.buffer, 8, content, 0, this.buffer.length - 11);
            new StringBuilder("BleGpsManager contentValuestr=").append(StringUitl.byte2hex(content));
            byte[] decrypted = GPRS_AESUtil.Decrypt_gprs(content);
            // A failed or short decryption drops the frame; the checks below read up to index 14,
            // and the IMEI branch also checks for 21 bytes.
            if (decrypted == null || decrypted.length < 16) {
                this.buffer = new byte[0];
                return;
            }
            if (this.buffer[5] == (byte) 18) {
                // IMEI reply: decrypted byte 12 equal to 1 means success, and bytes 15-20 are
                // reported as hex.
                if (decrypted.length >= 21 && 1 == decrypted[12]) {
                    byte[] imeiBytes = new byte[6];
                    System.arraycopy(decrypted, 15, imeiBytes, 0, 6);
                    String imei = StringUitl.byte2hex(imeiBytes).replace(" ", "");
                    this.manager.gpsImeiListener.onSuccess(0, imei);
                } else {
                    this.manager.gpsImeiListener.onFail(1, "获取IMEI失败");
                }
            } else if (this.buffer[5] == (byte) 0) {
                // Open/close result: gpsState "open" routes it to the open listener, any other
                // state to the close listener.
                if (1 == decrypted[12]) {
                    if (TextUtils.equals("open", this.manager.gpsState)) {
                        this.manager.gpsState = "opened";
                        this.manager.openLockListener.onSuccess(0);
                    } else {
                        this.manager.closeLockListener.onSuccess(0);
                    }
                } else if (TextUtils.equals("open", this.manager.gpsState)) {
                    this.manager.openLockListener.onFail(1, "开锁失败");
                } else {
                    this.manager.closeLockListener.onFail(1, "关锁失败");
                }
            } else if (this.buffer[5] == (byte) 7 && TextUtils.equals("opened", this.manager.gpsState) && decrypted[13] == (byte) 49 && decrypted[14] == (byte) 49) {
                this.manager.gpsState = "";
            }
            this.buffer = new byte[0];
        }
    }

    /**
     * Registration result is ignored.
     */
    @Override
    public final void onResponse(int code) {
    }
}

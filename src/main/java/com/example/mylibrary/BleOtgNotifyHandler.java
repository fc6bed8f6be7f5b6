/*
 * Handles Bluetooth notifications from the lock by AES-decrypting the first 16 bytes of each
 * notification, rendering them as hex text and matching its prefix to route the result to a
 * listener or callback on the shared BleOtgManager. A "06 02" reply stores four token bytes in the
 * manager's buffer, which the IMEI request passes back. IMEI replies arrive in two parts,
 * assembled into a 15-byte field kept between calls. onResponse posts a message to the manager's
 * main handler when the response code is 0.
 */
package com.example.mylibrary;

import android.os.Message;

import com.example.mylibrary.util.AES;
import com.example.mylibrary.util.StringUitl;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;

import java.util.UUID;

final class BleOtgNotifyHandler implements BleNotifyResponse {
    private byte[] imeiBuffer;
    private BleOtgManager otgManager;

    BleOtgNotifyHandler(BleOtgManager bleOtgManager) {
        otgManager = bleOtgManager;
    }

    @Override
    public final void onNotify(UUID service, UUID character, byte[] value) {
        new StringBuilder("BleOtgManager onBleOtgNotify：").append(StringUitl.byte2hex(value));
        // Notifications shorter than one 16-byte block are dropped with no callback. Any bytes
        // after the 16th are ignored.
        if (value.length < 16)
            return;
        byte[] bytes = new byte[16];
        System.arraycopy(value, 0, bytes, 0, 16);
        byte[] decrypt = AES.Decrypt(bytes);
        String byteStr = StringUitl.byte2hex(decrypt);
        if (byteStr.startsWith("06 02")) {
            // Decrypted bytes 3..6 become the four-byte token in the shared buffer, which is later
            // passed to getBleImei below.
            System.arraycopy(decrypt, 3, otgManager.buffer, 0, 4);
            StringUitl.byte2hex(otgManager.buffer);
            return;
        }

        if (byteStr.startsWith("05 02 01")) {
            // Byte 3 carries the result: 0 reports success, and any other value reports failure
            // code 1.
            if (decrypt[3] == 0x00) {
                otgManager.openLockListener.onSuccess(0);
            } else {
                otgManager.openLockListener.onFail(1, "开锁失败");
            }
            return;
        }

        // Close replies are dropped if no closeLockListener is set.
        if (byteStr.startsWith("05 0D 01")) {
            if (decrypt[3] == 0x00) {
                if (otgManager.closeLockListener != null)
                    otgManager.closeLockListener.onSuccess(0);
            } else {
                if (otgManager.closeLockListener != null)
                    otgManager.closeLockListener.onFail(1, "关锁失败");
            }
            return;
        }

        if (byteStr.startsWith("05 08 01")) {
            if (decrypt[3] == 0x00) {
                otgManager.notifyNbCloseSuccess();
            } else {
                otgManager.notifyNbCloseFail();
            }
            return;
        }

        if (byteStr.startsWith("02 02 01")) {
            // Byte 3 is the battery level. Java bytes are signed, so only 1..100 counts as
            // success, and raw values above 0x7F read as negative and fail. For example, 0x55
            // reports 85.
            if (decrypt[3] > 0x00 && decrypt[3] <= 100) {
                otgManager.electricityListener.onSuccess(0, decrypt[3]);
            } else {
                otgManager.electricityListener.onFail(1, "电量获取失败");
            }
            return;
        }

        if (byteStr.startsWith("05 0F 01") || byteStr.startsWith("05 0F 02")) {
            if (otgManager.statusListener == null)
                return;
            // Only lock states 0 and 1 reach onSuccess, and any other byte-3 value is a failure.
            if (decrypt[3] != 0x00 && 0x01 != decrypt[3]) {
                otgManager.statusListener.onFail(1, "查询锁状态失败");
            } else {
                otgManager.statusListener.onSuccess(decrypt[3]);
            }
            return;
        }

        // In a "0E 0A 0D" reply, 12 bytes from offset 4 fill imeiBuffer[0..11], and then the rest
        // is requested with otype 0x02. In a "0E 0A 04" reply, 3 bytes fill imeiBuffer[12..14],
        // and the 15 bytes are turned into hex text and decoded back into the IMEI string. The
        // buffer is reused across queries and is not cleared.
        if (byteStr.startsWith("0E 0A")) {
            if(imeiBuffer == null)
                imeiBuffer = new byte[15];
            if (byteStr.startsWith("0E 0A 0D")) {
                System.arraycopy(decrypt, 4, imeiBuffer, 0, 12);
                otgManager.otgPresent.getBleImei(otgManager.mac, otgManager.buffer, (byte) 0x02);
            } else if (byteStr.startsWith("0E 0A 04")) {
                System.arraycopy(decrypt, 4, imeiBuffer, 12, 3);
                String imei = StringUitl.toStringHex(StringUitl.byte2hex(imeiBuffer).replace(" ", "").trim());
                otgManager.imeiListener.onSuccess(0, imei);
            } else {
                otgManager.imeiListener.onFail(1, "获取IMEI失败");
            }
        }
    }

    @Override
    public final void onResponse(int code) {
        // Codes other than 0 are ignored and post nothing.
        if (code == 0) {
            Message message = Message.obtain();
            message.what = 256;
            otgManager.mainHandler.sendMessage(message);
        }
    }
}

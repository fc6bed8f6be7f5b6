/*
 * Turns notification packets from a lock into messages for BleManager.mainHandler2, where
 * BleMessageHandler acts on them. Every packet is appended as hex to hexLog. A short reply is
 * recognised by its command bytes 9 and 10 and sent at once with result byte 11; a longer frame is
 * sent only when its last packet arrives, after the hex log is turned back into bytes and passed
 * through receiveConversionList.
 */
package com.example.mylibrary;

import android.os.Message;

import com.example.mylibrary.util.StringUitl;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;

import java.util.UUID;

final class LockNotifyListener implements BleNotifyResponse {
    private BleManager manager;
    /**
     * Hex of every packet since the last start packet; null until the first one, so earlier
     * packets are dropped. It is not cleared when a frame completes, only when the next start
     * packet arrives.
     */
    private StringBuffer hexLog;

    LockNotifyListener(BleManager bleManager) {
        this.manager = bleManager;
    }

    @Override
    public final void onNotify(UUID service, UUID character, byte[] value) {
        if (value == null || value.length == 0) {
            return;
        }
        new StringBuilder("BleManager onBleNotify：").append(StringUitl.byte2hex(value));
        // Obtained up front and sent only when a branch below matches.
        Message message = Message.obtain();
        // A packet starting with 0x7E 0x00 begins a new frame
        if (value.length > 1 && value[0] == (byte) 126 && value[1] == (byte) 0) {
            this.hexLog = new StringBuffer();
        }
        if (this.hexLog == null) {
            return;
        }
        this.hexLog.append(StringUitl.byte2hex(value));
        // Short replies: 0x7E, command bytes 9-10, result at 11; e.g. bytes 9-11 of 00 85 00 give
        // message 261 with result 0.
        if (value.length > 11 && ((byte) 126) == value[0] && ((byte) 0) == value[9] && ((byte) -123) == value[10]) {
            message.what = 261;
            message.obj = Byte.valueOf(value[11]);
            this.manager.mainHandler2.sendMessage(message);
        } else if (value.length > 11 && ((byte) 126) == value[0] && 1 == value[9] && ((byte) -123) == value[10]) {
            message.what = 262;
            message.obj = Byte.valueOf(value[11]);
            this.manager.mainHandler2.sendMessage(message);
        } else if (value.length > 11 && ((byte) 126) == value[0] && 17 == value[9] && 7 == value[10] && this.manager.mDevice.getName().startsWith("JGLOCKNB")) {
            message.what = 264;
            message.obj = Byte.valueOf(value[11]);
            this.manager.mainHandler2.sendMessage(message);
        } else if (value.length > 11 && ((byte) 126) == value[0] && 17 == value[9] && 7 == value[10] && this.manager.operationMode == 0) {
            message.what = 257;
            message.obj = Byte.valueOf(value[11]);
            this.manager.mainHandler2.sendMessage(message);
        } else if (value.length > 11 && ((byte) 126) == value[0] && 17 == value[9] && 7 == value[10] && 1 == this.manager.operationMode) {
            message.what = 258;
            message.obj = Byte.valueOf(value[11]);
            this.manager.mainHandler2.sendMessage(message);
        } else if (value.length > 11 && ((byte) 126) == value[0] && 19 == value[9] && 7 == value[10]) {
            message.what = 259;
            message.obj = Byte.valueOf(value[11]);
            this.manager.mainHandler2.sendMessage(message);
        } else if (value.length > 11 && ((byte) 126) == value[0] && 1 == value[9] && 7 == value[10]) {
            message.what = 260;
            message.obj = Byte.valueOf(value[11]);
            this.manager.mainHandler2.sendMessage(message);
        } else if (value.length > 11 && ((byte) 126) == value[0] && 4 == value[9] && 5 == value[10]) {
            message.what = 265;
            message.obj = Byte.valueOf(value[11]);
            this.manager.mainHandler2.sendMessage(message);
        } else if (value.length > 11 && ((byte) 126) == value[0] && 32 == value[9] && 5 == value[10]) {
            message.what = 16;
            message.obj = Byte.valueOf(value[11]);
            this.manager.mainHandler2.sendMessage(message);
        } else if (value.length > 11 && ((byte) 126) == value[0] && 33 == value[9] && 5 == value[10]) {
            message.what = 17;
            message.obj = Byte.valueOf(value[11]);
            this.manager.mainHandler2.sendMessage(message);
        } else if (value[value.length - 1] == (byte) 126 && value.length < 20) {
            byte[] frame = StringUitl.receiveConversionList(StringUitl.hex2byte(this.hexLog.toString().replace(" ", "")));
            if (frame == null || frame.length < 11) {
                return;
            }
            // 0x10 0x07 becomes 263, the frame BleMessageHandler reads the lock id and session
            // from; 0x31 0x05 becomes an offline log record (18); 0x30 0x05 is only logged.
            if (16 == frame[9] && 7 == frame[10]) {
                message.obj = frame;
                message.what = 263;
                this.manager.mainHandler2.sendMessage(message);
            } else if (48 == frame[9] && 5 == frame[10]) {
                new StringBuilder("st_log1=").append(StringUitl.byte2hex(frame));
            } else if (49 == frame[9] && 5 == frame[10]) {
                new StringBuilder("st_log2=").append(StringUitl.byte2hex(frame));
                message.obj = frame;
                message.what = 18;
                this.manager.mainHandler2.sendMessage(message);
            }
        }
    }

    /**
     * Registration result is ignored.
     */
    @Override
    public final void onResponse(int code) {
    }
}

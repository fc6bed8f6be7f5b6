/*
 * Performs one blocking bulk read from the OTG device's IN endpoint, decrypts the packet and
 * dispatches it by hex prefix, as the Bluetooth handler does. "06 02" stores the token in the
 * shared buffer, and open or close replies go to the listeners on UsbManagerUtils. Each run reads
 * only one packet.
 */
package com.example.mylibrary;

import com.example.mylibrary.util.AES;
import com.example.mylibrary.util.StringUitl;

final class UsbReadTask implements Runnable {

    private UsbManagerUtils utils;

    UsbReadTask(UsbManagerUtils utils) {
        this.utils = utils;
    }

    @Override
    public final void run() {
        // The buffer is sized to the endpoint's maximum packet size, and the whole buffer is
        // decrypted even if fewer bytes arrived.
        byte[] buffer = new byte[utils.bulkInEndpoint.getMaxPacketSize()];
        // The read waits up to 5000 ms. A result of -1 ends the run without any callback.
        if (utils.deviceConnection.bulkTransfer(utils.bulkInEndpoint, buffer, buffer.length, 5000) != -1) {
            onMessageControl(buffer);
        }
    }

    /**
     * Decrypts one packet read from the device and hands it on by its hex prefix; UsbManagerUtils'
     * poll task calls it with each read.
     */
    final void onMessageControl(byte[] buffer) {
        new StringBuilder("receiverByteStr=").append(StringUitl.byte2hex(buffer));
        byte[] receiverBytes = AES.Decrypt(buffer);
        String receiverByteStr = StringUitl.byte2hex(receiverBytes);
        if (receiverByteStr.startsWith("06 02")) {
            System.arraycopy(receiverBytes, 3, utils.buffer, 0, 4);
            StringUitl.byte2hex(utils.buffer);
        } else if (receiverByteStr.startsWith("05 02 01")) {
            // Byte 3 is the status: 0 reports success, and anything else reports failure code
            // 1.
            if (receiverBytes[3] == 0x00) {
                utils.openLockListener.onSuccess(0);
            } else {
                utils.openLockListener.onFail(1, "OTG开锁失败");
            }
        } else if (receiverByteStr.startsWith("05 0D 01")) {
            if (receiverBytes[3] == 0x00) {
                utils.closeLockListener.onSuccess(0);
            } else {
                utils.closeLockListener.onFail(1, "OTG关锁失败");
            }
        } else if (receiverByteStr.startsWith("09 02")) {
            // 09 02 的回复不做处理
        }
    }
}

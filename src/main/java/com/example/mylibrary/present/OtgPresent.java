/*
 * Builds short command payloads, mostly around caller-supplied time bytes, encrypts them with AES
 * and sends them either to a USB bulk endpoint or to a BLE characteristic through ClientManager.
 * The USB methods (door commands and getOtgToken) wait up to 5000 ms per transfer and report
 * failure with a Toast on the stored activity. The BLE methods give each command its own callback
 * object for the write. Apart from activity, the methods share no state.
 */
package com.example.mylibrary.present;

import android.app.Activity;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.widget.Toast;

import com.example.mylibrary.contract.OtgContract;
import com.example.mylibrary.util.AES;
import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.example.mylibrary.util.StringUitl;

/**
 * activity is set only by the one-argument constructor; with the no-argument constructor it stays
 * null.
 */
public class OtgPresent extends OtgContract.Presenter {

    private Activity activity;
    public OtgPresent(){

    }
    public OtgPresent(Activity activity){
        this.activity = activity;
    }
    @Override
    public void openOtgDoor(UsbDeviceConnection mdiviceConnection, UsbEndpoint ENDPOINT, byte[] time) {
        // A missing connection is reported with a Toast, and nothing is sent.
        if (mdiviceConnection == null) {
            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
        } else {
            byte[] h = new byte[]{};

            byte[] tail = "".getBytes();
            byte[] data = StringUitl.addBytes(StringUitl.addBytes(h,time), tail);
            // Only the first 16 bytes of ciphertext, one AES block, are sent; Encrypt must return
            // at least 16 bytes for the copy to succeed.
            byte[] jm = AES.Encrypt(data);
            byte[] message = new byte[16];
            System.arraycopy(jm, 0, message, 0, message.length);
            // bulkTransfer blocks for up to 5000 ms; only a result of exactly -1 triggers the
            // failure Toast.
            int num = mdiviceConnection.bulkTransfer(ENDPOINT, message, message.length, 5000);
            if (num == -1) {
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void closeOtgDoor(UsbDeviceConnection mdiviceConnection, UsbEndpoint ENDPOINT,byte[] time) {
        // Takes the same steps as openOtgDoor: a Toast on a null connection, otherwise encrypt the
        // time-based frame and send its first 16 bytes.
        if (mdiviceConnection == null) {
            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
        } else {
            byte[] h = new byte[]{};

            byte[] tail = "".getBytes();
            byte[] data = StringUitl.addBytes(StringUitl.addBytes(h,time), tail);
            byte[] jm = AES.Encrypt(data);
            byte[] message = new byte[16];
            System.arraycopy(jm, 0, message, 0, message.length);
            int num = mdiviceConnection.bulkTransfer(ENDPOINT, message, message.length, 5000);
            if (num == -1) {
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void getOtgToken(UsbDeviceConnection mdiviceConnection, UsbEndpoint ENDPOINT) {
        // A fixed 16-byte plaintext, 06 01 01 01 followed by twelve zeros, fills exactly one AES
        // block.
        byte[] message = new byte[]{0x06, 0x01, 0x01, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] mm = AES.Encrypt(message);
        byte[] messages = new byte[16];
        System.arraycopy(mm, 0, messages, 0, messages.length);

        // Encryption has already run by this point; a null connection returns silently, without
        // the Toast the door methods show.
        if (mdiviceConnection == null) {
            return;
        }
        int num = mdiviceConnection.bulkTransfer(ENDPOINT, messages, messages.length, 5000);
        if (num == -1) {
            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void getBleImei(String ble, byte[] time, byte strs) {
        // Four header bytes, the last supplied by the caller as strs, come before the time bytes.
        byte[] message = new byte[]{(byte) 0x0E, 0x09, 0x01, strs};
        byte[] h = new byte[]{};
        byte[] data = StringUitl.addBytes(StringUitl.addBytes(message, time), h);

        String s = StringUitl.byte2hex(data);
        //加密
        byte[] jiami = AES.Encrypt(data);
        // The whole ciphertext is written, without the 16-byte trim used for the token;
        // OtgQuietAck is the callback for this write.
        ClientManager.getClient().write(ble, Constants.serviceUUID,Constants.characterUUID, jiami,new OtgQuietAck(this));

    }

    @Override
    public void getBleLockStatus(String bles,byte[] time) {
        byte[] body = new byte[]{};
        byte[] h = new byte[]{};
        // getBleLockStatus, searchLocPort, searchLocIP and searchLocGSMID build the same plaintext
        // from time and differ only in the callback passed to write.
        byte[] data = StringUitl.addBytes(StringUitl.addBytes(body, time), h);

        String s = StringUitl.byte2hex(data);
        //加密
        byte[] jiami = AES.Encrypt(data);
        ClientManager.getClient().write(bles, Constants.serviceUUID, Constants.characterUUID,jiami,new OtgSilentAck(this));
    }

    public void searchLocPort(String bles,byte[] time){
        byte[] body = new byte[]{};
        byte[] h = new byte[]{};
        byte[] data = StringUitl.addBytes(StringUitl.addBytes(body, time), h);

        String s = StringUitl.byte2hex(data);
        //加密
        byte[] jiami = AES.Encrypt(data);
        ClientManager.getClient().write(bles, Constants.serviceUUID, Constants.characterUUID,jiami,new OtgPortAck(this));
    }
    public void searchLocIP(String bles,byte[] time){
        byte[] body = new byte[]{};
        byte[] h = new byte[]{};
        byte[] data = StringUitl.addBytes(StringUitl.addBytes(body, time), h);

        String s = StringUitl.byte2hex(data);
        //加密
        byte[] jiami = AES.Encrypt(data);
        ClientManager.getClient().write(bles, Constants.serviceUUID, Constants.characterUUID,jiami,new OtgIpAck(this));
    }
    public void searchLocGSMID(String bles,byte[] time){
        byte[] body = new byte[]{};
        byte[] h = new byte[]{};
        byte[] data = StringUitl.addBytes(StringUitl.addBytes(body, time), h);

        String s = StringUitl.byte2hex(data);
        //加密
        byte[] jiami = AES.Encrypt(data);
        ClientManager.getClient().write(bles, Constants.serviceUUID, Constants.characterUUID,jiami,new OtgGsmIdAck(this));
    }


    @Override
    public void getBlueToken(String bleName) {

        // Uses the same token plaintext as getOtgToken, but sends it over BLE with OtgLogAck
        // instead of over USB.
        byte[] message = new byte[]{0x06, 0x01, 0x01, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        //加密
        byte[] messages = AES.Encrypt(message);
        byte[] mm = new byte[16];
        // The ciphertext is trimmed to its first 16 bytes before writing.
        System.arraycopy(messages, 0, mm, 0, mm.length);
        ClientManager.getClient().write(bleName, Constants.serviceUUID, Constants.characterUUID,mm,new OtgLogAck(this));
    }

    @Override
    public void openBlueToothLock(String ble, byte[] time) {
        byte[] body = new byte[]{};
        byte[] h = new byte[]{};
        // Concatenation order here is h, body, time, then h3, unlike the body, time, h order used
        // by the status and search methods.
        byte[] data = StringUitl.addBytes(StringUitl.addBytes(h, body), time);
        byte[] h3 = new byte[]{};
        data = StringUitl.addBytes(data, h3);
        String s = StringUitl.byte2hex(data);
        //加密
        byte[] jiami = AES.Encrypt(data);
        ClientManager.getClient().write(ble, Constants.serviceUUID, Constants.characterUUID,jiami,new OtgOpenLockAck(this));
    }

    @Override
    public void colseBlueToothLock(String ble, byte[] time) {
        // Builds the same frame as openBlueToothLock; only the callback, OtgCloseLockAck, differs.
        byte[] body = new byte[]{};
        byte[] h = new byte[]{};
        byte[] data = StringUitl.addBytes(StringUitl.addBytes(h, body), time);
        byte[] h3 = new byte[]{};
        data = StringUitl.addBytes(data, h3);
        StringUitl.byte2hex(data);
        //加密
        byte[] jiami = AES.Encrypt(data);
        ClientManager.getClient().write(ble, Constants.serviceUUID, Constants.characterUUID,jiami,new OtgCloseLockAck(this));
    }

    @Override
    public void getBleElectricity(String blecl, byte[] time) {
        // Built the same way as the lock commands, but sent with OtgIdleAck.
        byte[] body = new byte[]{};
        byte[] h = new byte[]{};
        byte[] data = StringUitl.addBytes(StringUitl.addBytes(h, body), time);
        byte[] h3 = new byte[]{};
        data = StringUitl.addBytes(data, h3);
        StringUitl.byte2hex(data);
        //加密
        byte[] jiami = AES.Encrypt(data);
        ClientManager.getClient().write(blecl, Constants.serviceUUID, Constants.characterUUID, jiami,new OtgIdleAck(this));
    }

    /**
     * Does nothing; messages passed here are dropped.
     */
    @Override
    public void showMessage(String message) {

    }
}

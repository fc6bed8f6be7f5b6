/*
 * Presenter contract for locks driven over USB OTG or over Bluetooth by MAC. On each transport a
 * token is fetched first, and every later command (open, close, battery, status, IMEI) passes that
 * token back as the code to encrypt with. Bluetooth replies are routed by BleOtgNotifyHandler and
 * USB replies by UsbReadTask.
 */
package com.example.mylibrary.contract;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.example.mylibrary.base.BasePresenter;
import com.example.mylibrary.base.IView;

public interface OtgContract {

    abstract class Presenter extends BasePresenter implements IView {

        public Presenter() {
            super();
        }

        /**
         * 获取otg设备的token
         * @param usbDeviceConnection 需要先打开连接获取token
         * @param usbEndpoint
         */
        public abstract void getOtgToken(UsbDeviceConnection usbDeviceConnection,UsbEndpoint usbEndpoint);

        /**
         * 开otg设备的锁
         * @param usbDeviceConnection
         * @param usbEndpoint
         * @param code 使用getOtgToken（）返回的数据去加密
         */
        public abstract void openOtgDoor(UsbDeviceConnection usbDeviceConnection, UsbEndpoint usbEndpoint, byte[] code);


        /**
         * 关otg设备的锁
         * @param usbDeviceConnection
         * @param usbEndpoint
         * @param code 使用getOtgToken（）返回的数据去加密
         */
        public abstract void closeOtgDoor(UsbDeviceConnection usbDeviceConnection, UsbEndpoint usbEndpoint, byte[] code);



        /**
         * The code this returns is the one the Bluetooth calls below encrypt with.
         */
        public abstract void getBlueToken(String mac);

        /**
         * @param mac
         * @param code 需要使用getBlueToken（）返回的code加密
         */
        public abstract void openBlueToothLock(String mac,byte[] code);

        /**
         * 关闭蓝牙设备的锁
         * @param mac
         * @param code 需要使用getBlueToken（）返回的code加密
         */
        public abstract void colseBlueToothLock(String mac,byte[] code);


        /**
         * 获取电量
         * @param mac
         * @param code 需要使用getBlueToken（）返回的code加密
         */
        public abstract void getBleElectricity(String mac, byte[] code);

        /**
         *  获取蓝牙锁状态
         * @param mac
         * @param code 需要使用getBlueToken（）返回的code加密
         */
        public abstract void getBleLockStatus(String mac ,byte[] code);


        /**
         *  获取蓝牙锁IMEI
         * @param mac
         * @param code 需要使用getBlueToken（）返回的code加密
         * @param otype  0x01 imei 前12位  0x02 imei后3位
         */
        public abstract void getBleImei(String mac ,byte[] code,byte otype);
    }


    interface View extends IView {

    }
}

/*
 * Adds commands for OTG-style locks between BleGpsManager and BleManager. Each command stores its
 * listeners in fields and sends a request for the current mac through OtgPresent. onBleOtgNotify
 * subscribes BleOtgNotifyHandler to the OTG characteristic. notifyNbCloseSuccess and
 * notifyNbCloseFail report to the listener set by setNbCloseListener.
 */
package com.example.mylibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.mylibrary.present.OtgPresent;
import com.example.mylibrary.response.onBleCloseLockLister;
import com.example.mylibrary.response.onBleOpenLockLister;
import com.example.mylibrary.response.onBleOtgElectricityLister;
import com.example.mylibrary.response.onBleOtgImeiLister;
import com.example.mylibrary.response.onBleOtgStatusLister;
import com.example.mylibrary.response.onNbCloseLockLister;
import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;

public abstract class BleOtgManager extends BleGpsManager {
    /**
     * The same 4-byte array is passed to every OtgPresent call made here.
     */
    byte[] buffer = new byte[4];
    /**
     * Hides the same-named fields of BleGpsManager, so open and close on this path set these
     * fields rather than the GPS ones.
     */
    onBleOpenLockLister openLockListener;
    onBleCloseLockLister closeLockListener;
    onBleOtgElectricityLister electricityListener;
    onBleOtgStatusLister statusListener;
    Handler mainHandler = new OtgMessageHandler(this, Looper.getMainLooper());
    private onNbCloseLockLister nbCloseListener;
    OtgPresent otgPresent;
    onBleOtgImeiLister imeiListener;

    public BleOtgManager(Context mContext) {
        super(mContext);
        otgPresent = new OtgPresent();
    }

    /**
     * otg设备的开锁操作
     */
    final void openOtgLock(onBleOpenLockLister openLockListener, onBleOtgStatusLister statusListener) {
        this.openLockListener = openLockListener;
        // Open and close also replace statusListener, and a later queryOtgLockStatus replaces it
        // in turn.
        this.statusListener = statusListener;
        otgPresent.openBlueToothLock(mac, buffer);
    }


    /**
     * otg设备的关锁操作
     */
    final void closeOtgLock(onBleCloseLockLister closeLockListener, onBleOtgStatusLister statusListener) {
        this.closeLockListener = closeLockListener;
        this.statusListener = statusListener;
        otgPresent.colseBlueToothLock(mac, buffer);
    }

    /**
     * otg获取电量
     */
    final void queryOtgElectricity(onBleOtgElectricityLister electricityListener) {
        this.electricityListener = electricityListener;
        otgPresent.getBleElectricity(mac, buffer);
    }

    /**
     * otg读取imei
     */
    final void readOtgImei(onBleOtgImeiLister imeiListener) {
        this.imeiListener = imeiListener;
        // Unlike the other OTG requests, this one passes an extra byte value of 1.
        otgPresent.getBleImei(mac, buffer, (byte) 1);
    }


    /**
     * otg查询锁状态
     */
    final void queryOtgLockStatus(onBleOtgStatusLister statusListener) {
        this.statusListener = statusListener;
        otgPresent.getBleLockStatus(mac, buffer);
    }

    @Override
    protected void onBleOtgNotify() {
        ClientManager.getClient().notify(mac, Constants.serviceUUID, Constants.UUID_NOKER, new BleOtgNotifyHandler(this));
    }

    final void setNbCloseListener(onNbCloseLockLister listener) {
        nbCloseListener = listener;
    }

    final void notifyNbCloseSuccess() {
        if (null != nbCloseListener) {
            // Success reports code 0 and failure reports code 1 with a fixed message; both do
            // nothing when no listener is set.
            nbCloseListener.onSuccess(0);
        }
    }

    final void notifyNbCloseFail() {
        if (null != nbCloseListener) {
            nbCloseListener.onFail(1, "关锁失败");
        }
    }
}

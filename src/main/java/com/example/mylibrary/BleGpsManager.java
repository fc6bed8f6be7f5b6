/*
 * Adds GPS-lock commands on top of BaseBleSearch. Each command stores its listener and sends a
 * request for the current mac through GpsPresent. onBleGpsNotify subscribes GpsNotifyListener to
 * the GPS characteristic. gpsState records whether the last lock command was an open or a shut.
 */
package com.example.mylibrary;

import android.content.Context;

import com.example.mylibrary.present.GpsPresent;
import com.example.mylibrary.response.onBleCloseLockLister;
import com.example.mylibrary.response.onBleGpsImeiLister;
import com.example.mylibrary.response.onBleOpenLockLister;
import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;

public abstract class BleGpsManager extends BaseBleSearch {
    //gps的开关状态
    String gpsState = "";
    private GpsPresent gpsPresent;

    /**
     * BleOtgManager declares fields with these same names, which hide these two in its code and in
     * its subclasses.
     */
    onBleOpenLockLister openLockListener;
    onBleCloseLockLister closeLockListener;
    onBleGpsImeiLister gpsImeiListener;
    private Context gpsContext;

    public BleGpsManager(Context mContext) {
        super(mContext);
        gpsContext = mContext;
        gpsPresent = new GpsPresent();
    }

    /**
     * gps设备的关锁操作
     */
    final void closeGpsLock(onBleCloseLockLister closeLockListener) {
        this.closeLockListener = closeLockListener;
        gpsState = "shut";
        // Closing uses the same presenter call as opening, with "shut" in place of "open".
        gpsPresent.openGpsLock(mac, "shut", 1);
    }

    /**
     * 获取GPS设备的imei
     */
    final void readGpsImei(onBleGpsImeiLister gpsImeiListener) {
        this.gpsImeiListener = gpsImeiListener;
        gpsPresent.readGpsInfo(mac);
    }

    /**
     * gps设备的开锁操作
     */
    final void openGpsLock(onBleOpenLockLister openLockListener) {
        this.openLockListener = openLockListener;
        gpsState = "open";
        gpsPresent.openGpsLock(mac, "open", 1);
    }

    @Override
    protected void onBleGpsNotify() {
        ClientManager.getClient().notify(mac, Constants.UUID_GS, Constants.UUID_GR, new GpsNotifyListener(this));
    }
}

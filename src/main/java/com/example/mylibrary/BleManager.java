/*
 * Completes the lock manager chain with the plain BLE device commands. Open, close, clear-code and
 * read-code all send the same security-info request through VersionTwoPresent. They differ only in
 * the listener they store and the operationMode they set first. The other commands store a
 * listener and send their own request. onBleNotify subscribes LockNotifyListener to the lock
 * characteristic. The class itself implements onBleConnectLockLister, so connection events are
 * forwarded to whichever listener was registered.
 */
package com.example.mylibrary;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.example.mylibrary.present.VersionTwoPresent;
import com.example.mylibrary.response.onBleClearCodeLockLiter;
import com.example.mylibrary.response.onBleCloseLockLister;
import com.example.mylibrary.response.onBleConnectLockLister;
import com.example.mylibrary.response.onBleElectricityLister;
import com.example.mylibrary.response.onBleEncodeLockLister;
import com.example.mylibrary.response.onBleOfflineDataLister;
import com.example.mylibrary.response.onBleOfflineLockLister;
import com.example.mylibrary.response.onBleOpenLockLister;
import com.example.mylibrary.response.onBleWriteCodeLockLister;
import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.example.mylibrary.util.ExceptionUtils;

public class BleManager extends BleOtgManager implements onBleConnectLockLister {
    //操作类型， 默认开关锁， 1 清除密码， 2 读取密码信息
    int operationMode = 0;
    onBleWriteCodeLockLister writeCodeListener;
    onBleEncodeLockLister encodeListener;
    onBleOfflineDataLister offlineDataListener;
    onBleElectricityLister electricityListener2;
    onBleOpenLockLister openLockListener2;
    onBleCloseLockLister closeLockListener2;
    onBleClearCodeLockLiter clearCodeListener;
    onBleOfflineLockLister offlineLockListener;
    VersionTwoPresent versionTwoPresent;
    ExceptionUtils exceptionUtils = new ExceptionUtils();
    private onBleConnectLockLister connectListener;
    /**
     * Bound to the main looper, so its messages are handled on the UI thread.
     */
    Handler mainHandler2 = new BleMessageHandler(this, Looper.getMainLooper());
    MediaPlayer soundPlayer;
    Context bleContext;

    public BleManager(Context mContext) {
        super(mContext);
        bleContext = mContext;
        versionTwoPresent = new VersionTwoPresent();
    }

    @Override
    protected void onBleNotify() {
        ClientManager.getClient().notify(mac, Constants.UUID_STS, Constants.UUID_STR, new LockNotifyListener(this));
    }

    /**
     * 下发关锁密码
     */
    final void closeLock(onBleCloseLockLister closeLockListener2) {
        // Reset to 0 so a mode of 1 or 2 left by an earlier clear or read does not carry over to
        // this request.
        operationMode = 0;
        this.closeLockListener2 = closeLockListener2;
        versionTwoPresent.getSecurityInfo(mac);
    }

    /**
     * 设置设备的类型为清除密码模式
     *
     * @param clear 是否是清除密码的操作
     */
    final void setClearCodeMode(boolean clear) {
        this.operationMode = clear ? 1 : 0;
    }

    /**
     * 下发写入空密码的指令
     */
    final void writeEmptyCode(onBleWriteCodeLockLister writeCodeListener) {
        this.writeCodeListener = writeCodeListener;
        versionTwoPresent.writeEmptyCode(mac);
    }

    /**
     * 获取蓝牙的离线数据包
     */
    final void queryOfflineData(onBleOfflineDataLister offlineDataListener) {
        this.offlineDataListener = offlineDataListener;
        versionTwoPresent.getKeyOffline(mac);
    }

    /**
     * 获取电量信息
     */
    final void queryElectricity(onBleElectricityLister electricityListener2) {
        this.electricityListener2 = electricityListener2;
        versionTwoPresent.queryElectricity(mac);
    }

    /**
     * 读取蓝牙的密码信息
     */
    final void requestEncodeInfo(onBleEncodeLockLister encodeListener) {
        this.encodeListener = encodeListener;
        operationMode = 2;
        versionTwoPresent.getSecurityInfo(mac);
    }

    /**
     * 设置离线access参数
     */
    final void queryOfflineBill(int accessStart, int accessType, String accessValue, String accessChoose, String dayCount, String hourCount, onBleOfflineLockLister offlineLockListener) {
        this.offlineLockListener = offlineLockListener;
        // The arguments are passed on to offlineBillInfo in the same order.
        versionTwoPresent.offlineBillInfo(mac, accessStart, accessType, accessValue, accessChoose, dayCount, hourCount);
    }

    final void requestClearCode(onBleClearCodeLockLiter clearCodeListener) {
        this.clearCodeListener = clearCodeListener;
        operationMode = 1;
        versionTwoPresent.getSecurityInfo(mac);
    }

    final void setConnectListener(onBleConnectLockLister connectListener) {
        this.connectListener = connectListener;
    }

    final boolean isClearCodeMode() {
        return operationMode == 1;
    }

    /**
     * 下发打开锁密码
     */
    final void openLock(onBleOpenLockLister openLockListener2) {
        operationMode = 0;
        this.openLockListener2 = openLockListener2;
        versionTwoPresent.getSecurityInfo(mac);
    }

    @Override
    public void onConnectSuccess(int storeMin) {
        // Events that arrive before setConnectListener is called are dropped silently.
        if (null != connectListener) {
            connectListener.onConnectSuccess(storeMin);
        }
    }

    @Override
    public void onDisConnect(int code) {
        if (null != connectListener) {
            connectListener.onDisConnect(code);
        }
    }

    @Override
    public void onFail(int code, String desc) {
        if (null != connectListener) {
            connectListener.onFail(code, desc);
        }
    }
}

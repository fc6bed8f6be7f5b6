/*
 * Public entry point for apps: nearly every method forwards to a package-private method of
 * BleManager, BleOtgManager, BleGpsManager or BaseBleSearch. A typical session runs
 * mSearchBlueTooth, then setDevice with the chosen result, then setDeviceType, which registers the
 * notify for that type. The open and close calls then route by that stored type. The name tests
 * classify a device by substrings of its advertised name. closeBleConnect ends the whole session,
 * while disConnect only drops the link.
 */
package com.example.mylibrary;

import android.content.Context;
import android.text.TextUtils;

import com.example.mylibrary.response.onBleClearCodeLockLiter;
import com.example.mylibrary.response.onBleCloseLockLister;
import com.example.mylibrary.response.onBleConnectLockLister;
import com.example.mylibrary.response.onBleElectricityLister;
import com.example.mylibrary.response.onBleEncodeLockLister;
import com.example.mylibrary.response.onBleGpsImeiLister;
import com.example.mylibrary.response.onBleOfflineDataLister;
import com.example.mylibrary.response.onBleOfflineLockLister;
import com.example.mylibrary.response.onBleOpenLockLister;
import com.example.mylibrary.response.onBleOtgElectricityLister;
import com.example.mylibrary.response.onBleOtgImeiLister;
import com.example.mylibrary.response.onBleOtgStatusLister;
import com.example.mylibrary.response.onBleWriteCodeLockLister;
import com.example.mylibrary.response.onNbCloseLockLister;
import com.inuker.bluetooth.library.beacon.Beacon;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.utils.BluetoothLog;

public class BleManagerUtils extends BleManager {
    private String className = getClass().getSimpleName();
    /**
     * These three strings are the values that dispatchNotify and the open and close routing
     * compare against.
     */
    public String bleType = "ble";
    public String bleOtgType = "ble_otg";
    public String bleGpsType = "ble_gps";
    private Context managerContext;

    public BleManagerUtils(Context mContext) {
        super(mContext);
        managerContext = mContext;
    }

    /**
     * 跟车锁或者蓝牙钥匙连接的时候的声音播放
     *
     * @param soundId int
     */
    public void playLockSound(int soundId) {
        playLockConnectSound(soundId);
    }

    /**
     * 播放钥匙配对成功的声音
     *
     * @param soundId int
     */
    public void playKeySound(int soundId) {
        playKeyConnectSound(soundId);
    }


    /**
     * 播放蓝牙连接失败的声音
     */
    public void playConnectFail(int soundId) {
        playConnectFailSound(soundId);
    }

    /**
     * 播放蓝牙断开的声音
     */
    public void playDisconnect(int soundId) {
        // soundId is not passed on; playBluetoothFailSound has no id parameter and always plays
        // its bundled sound.
        playBluetoothFailSound();
    }

    /**
     * 读取密码信息
     */
    public void bleEnCode(onBleEncodeLockLister listener) {
        // Sets operationMode to 2 before sending the security-info request.
        requestEncodeInfo(listener);
    }

    /**
     * 获取蓝牙离线数据
     *
     * @param listener onBleOfflineDataLister
     */
    public void getBleOfflineData(onBleOfflineDataLister listener) {
        queryOfflineData(listener);
    }

    /**
     * 获取电量信息
     *
     * @param listener onBleElectricityLister
     */
    public void queryBleElectricity(onBleElectricityLister listener) {
        queryElectricity(listener);
    }

    /**
     * 设置是否为清除密码模式
     *
     * @param clear boolean
     */
    public void setBleClearCode(boolean clear) {
        setClearCodeMode(clear);
    }

    /**
     * 执行清除密码操作
     *
     * @param listener onBleClearCodeLockLiter
     */
    public void bleClearCode(onBleClearCodeLockLiter listener) {
        requestClearCode(listener);
    }

    /**
     * 是否为清除密码模式
     *
     * @return boolean
     */
    public boolean getBleClearCode() {
        return isClearCodeMode();
    }

    /**
     * 写入空密码
     *
     * @param listener onBleWriteCodeLockLister
     */
    public void writeBleEmptyCode(onBleWriteCodeLockLister listener) {
        writeEmptyCode(listener);
    }

    /**
     * 获取otg设备的imei
     *
     * @param listener onBleOtgImeiLister
     */
    public void getBleImei(onBleOtgImeiLister listener) {
        readOtgImei(listener);
    }

    /**
     * 获取otg电量
     *
     * @param listener onBleOtgElectricityLister
     */
    public void getBleElectricity(onBleOtgElectricityLister listener) {
        queryOtgElectricity(listener);
    }

    /**
     * 获取otg的锁状态
     *
     * @param listener onBleOtgStatusLister
     */
    public void getBleLockStatus(onBleOtgStatusLister listener) {
        queryOtgLockStatus(listener);
    }

    /**
     * 设置离线access参数
     *
     * @param listener  onBleOfflineLockLister
     */
    public void setBleOffline(int setFlag, int mode, String stopTime, String mainValue, String subValue, String vehicleId, onBleOfflineLockLister listener) {
        // The arguments map by position: setFlag to accessStart, mode to accessType, stopTime to
        // accessValue, mainValue to accessChoose, subValue to dayCount and vehicleId to hourCount.
        queryOfflineBill(setFlag, mode, stopTime, mainValue, subValue, vehicleId, listener);
    }

    /**
     * 关锁操作，按设备类型分发
     *
     * @param closeLockListener2 onBleCloseLockLister
     * @param statusListener     onBleOtgStatusLister
     */
    public void closeBleLock(onBleCloseLockLister closeLockListener2, onBleOtgStatusLister statusListener) {
        // The type comes from the last setDeviceType call. An empty or unmatched type sends
        // nothing and calls neither listener. The GPS path uses only the lock listener and ignores
        // statusListener.
        if (TextUtils.equals("ble", getDeviceType())) {
            //关锁操作
            closeLock(closeLockListener2);
        } else if (TextUtils.equals("ble_otg", getDeviceType())) {
            closeOtgLock(closeLockListener2, statusListener);
        } else if (TextUtils.equals("ble_gps", getDeviceType())) {
            closeGpsLock(closeLockListener2);
        }
    }

    /**
     * 开锁操作，按设备类型分发
     *
     * @param openLockListener2 onBleOpenLockLister
     * @param statusListener    onBleOtgStatusLister
     */
    public void openBleLock(onBleOpenLockLister openLockListener2, onBleOtgStatusLister statusListener) {
        // Same routing as closeBleLock; for example, after setDeviceType with "ble_otg" this
        // reaches openOtgLock with both listeners.
        if (TextUtils.equals("ble", getDeviceType())) {
            //开锁操作
            openLock(openLockListener2);
        } else if (TextUtils.equals("ble_otg", getDeviceType())) {
            openOtgLock(openLockListener2, statusListener);
        } else if (TextUtils.equals("ble_gps", getDeviceType())) {
            openGpsLock(openLockListener2);
        }
    }

    /**
     * 获取gps设备的imei
     *
     * @param gpsImeiLister onBleGpsImeiLister
     */
    public void getGpsImei(onBleGpsImeiLister gpsImeiLister) {
        readGpsImei(gpsImeiLister);
    }

    /**
     * 停止搜索、释放播放器并断开连接
     */
    public void closeBleConnect() {
        resetSearch();
    }

    /**
     * 主动断开蓝牙连接
     */
    public void disConnect() {
        disconnectDevice();
    }

    /**
     * 设置连接状态回调
     *
     * @param lockListener onBleConnectLockLister
     */
    public void setOnConnectLister(onBleConnectLockLister lockListener) {
        // A null listener is ignored, so this method cannot clear a listener set earlier.
        if (null != lockListener) {
            setConnectListener(lockListener);
        }
    }

    /**
     * 设置nb设备关锁回调
     */
    public void setOnNBCloseLister(onNbCloseLockLister listener) {
        if (null != listener) {
            setNbCloseListener(listener);
        }
    }

    /**
     * 搜索蓝牙设备
     */
    public void mSearchBlueTooth() {
        // Uses the context given to the constructor. startSearch casts it to FragmentActivity to
        // show the dialog, so it must be one.
        startSearch(managerContext);
    }

    /**
     * 通过名称筛选本公司的蓝牙设备
     */
    public boolean isJgDevice(String deviceName) {
        // A name that contains either marker passes, but a name exactly equal to the excluded one
        // fails even though it contains the first marker.
        return (deviceName.contains("JG") || deviceName.contains("XY")) && deviceName.equals("JGGSM-01") == false;
    }

    /**
     * 是不是蓝牙钥匙
     */
    public boolean isJgKey(String deviceName) {
        return deviceName.contains("JGKEY");
    }

    /**
     * 是不是BLE设备
     */
    public boolean isBle(String deviceName) {
        // These tests overlap: a name with the key fragment listed here passes both isJgKey and
        // isBle, and a name with the second marker passes both isJgDevice and isBleOtg.
        return deviceName.contains("JGKEY-03") || deviceName.contains("JGLOCK03") || deviceName.contains("JGLOCKNB");
    }

    /**
     * 是不是BLE otg设备
     */
    public boolean isBleOtg(String deviceName) {
        // Only the hyphenated name must match exactly; the other fragments may appear anywhere in
        // the name.
        return deviceName.contains("JGGSS") || deviceName.equals("JG-GS03C") || deviceName.contains("XY") || deviceName.contains("JGNBGS4A");
    }

    /**
     * 是不是BLE gps设备
     */
    public boolean isBleGps(String deviceName) {
        return deviceName.contains("JGGPS");
    }

    /**
     * 设置设备及其mac
     *
     * @param device SearchResult
     */
    public void setDevice(SearchResult device) {
        mDevice = device;
        // The notify registration and every command read mac, so this must run before
        // setDeviceType and the lock commands.
        mac = mDevice.getAddress();
        new StringBuilder("蓝牙mac ").append(mac);
    }

    /**
     * 设置设备类型
     */
    public void setDeviceType(String type) {
        // Records the type and registers the matching notify; setDevice has to run first.
        dispatchNotify(type);
    }

    /**
     * 打印扫描到的设备的beacon信息
     *
     * @param device SearchResult
     */
    public void logDevice(SearchResult device) {
        Beacon beacon = new Beacon(device.scanRecord);
        BluetoothLog.v(String.format("beacon for %s\n%s", device.getAddress(), beacon.toString()));
    }
}

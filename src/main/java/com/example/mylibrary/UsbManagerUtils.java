/*
 * Talks to one USB lock device over a bulk connection. The constructor calls initUsb, which
 * registers usbReceiver and scans attached devices for one vendor and product id pair. It then
 * either requests permission, whose result comes back to usbReceiver, or opens the device at once.
 * openDeviceConnection claims the data interface, starts pollTask on a single-thread scheduler and
 * asks OtgPresent for a token. The poll reads replies and hands them to UsbReadTask. The door
 * commands write through the same connection. onRelease must be called to unregister the receiver,
 * stop polling and close the connection.
 */
package com.example.mylibrary;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.example.mylibrary.present.OtgPresent;
import com.example.mylibrary.response.onOtgCloseLockLister;
import com.example.mylibrary.response.onOtgOpenLockLister;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UsbManagerUtils {
    private PendingIntent permissionIntent;
    String className = getClass().getSimpleName();
    UsbManager usbManager;
    UsbDeviceConnection deviceConnection;

    UsbEndpoint bulkInEndpoint;
    private Map deviceMap;
    byte[] buffer = new byte[4];

    private UsbInterface controlInterface;
    private UsbInterface dataInterface;
    onOtgOpenLockLister openLockListener;
    onOtgCloseLockLister closeLockListener;
    private UsbEndpoint bulkOutEndpoint;
    private UsbEndpoint controlEndpoint;
    private UsbEndpoint interruptOutEndpoint;
    private UsbEndpoint interruptInEndpoint;
    private Context usbContext;
    private OtgPresent otgPresent;

    public UsbManagerUtils(Context mContext) {
        usbContext = mContext;
        // mContext must be an Activity; otherwise the cast throws ClassCastException.
        otgPresent = new OtgPresent((Activity) mContext);
        // The device scan runs during construction, so a device whose permission is already
        // granted is opened before the constructor returns.
        initUsb();
    }


    final UsbDeviceConnection openDeviceConnection(UsbDevice usbDevice) {
        if (usbDevice != null) {
            // Any earlier connection is released first, so only one claimed interface is held.
            closeConnection();
            // Only the first two interfaces are used: index 0 becomes controlInterface and index 1
            // becomes dataInterface, and any further ones are ignored.
            for (int index = 0; index < usbDevice.getInterfaceCount(); index++) {
                UsbInterface usbInterface = usbDevice.getInterface(index);

                //默认id 0是操作指令接口
                if (index == 0) {
                    controlInterface = usbInterface;
                    new StringBuilder("成功获得设备接口:").append(controlInterface.getId());
                }
                //默认id 1数据接口
                if (index == 1) {
                    dataInterface = usbInterface;
                    new StringBuilder("成功获得设备接口:").append(dataInterface.getId());
                }

            }

            //成功获取数据接口 配置端点
            for (int i = 0; i < dataInterface.getEndpointCount(); i++) {
                // Endpoints are sorted by type and direction. A later endpoint of the same kind
                // replaces an earlier one, and any bulk endpoint that is not OUT counts as IN.
                UsbEndpoint usbEndpoint = dataInterface.getEndpoint(i);
                if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        bulkOutEndpoint = usbEndpoint;
                    } else {
                        bulkInEndpoint = usbEndpoint;
                    }
                }

                if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_CONTROL) {
                    controlEndpoint = usbEndpoint;
                }

                if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                    if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        interruptOutEndpoint = usbEndpoint;
                    }

                    if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        interruptInEndpoint = usbEndpoint;
                    }
                }

            }
            // 判断端点接口是否为空
            if (bulkOutEndpoint == null && bulkInEndpoint == null && controlEndpoint == null && interruptOutEndpoint == null && interruptInEndpoint == null) {
                // Thrown only when none of the five endpoint kinds was found.
                throw new IllegalArgumentException("not endpoint is founded!");
            }

            //成功拿到端点接口后
            if (dataInterface != null) {
                UsbDeviceConnection connection = usbManager.openDevice(usbDevice);
                if (connection == null) {
                    return null;
                }
                //拿到device的连接
                if (connection.claimInterface(dataInterface, true)) {
                    // The true argument to claimInterface forces the kernel driver off the
                    // interface. If the claim fails, the connection is closed and deviceConnection
                    // stays null.
                    deviceConnection = connection;
                    // Polling starts before the token request, so the reply to that request can be
                    // read.
                    StartThread();
                    //获取token
                    otgPresent.getOtgToken(deviceConnection, bulkOutEndpoint);
                } else {
                    connection.close();
                }

            }
        }

        return null;
    }


    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //接受广播
            String action = intent.getAction();
            // Only the permission action is handled; the attach and detach broadcasts registered
            // in initUsb reach this method but match no branch.
            if ("com.jagonzn.jganzhiyun.security_activity.USB_PERMISSION".equals(action)) {
                //usb权限请求的结果
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        // Permission is checked again with hasPermission before opening.
                        if (device != null && usbManager.hasPermission(device)) {
                            openDeviceConnection(device);
                        }
                    }
                }
            }
        }
    };

    //读取设备返回的数据并交给otgPresent处理
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (null != deviceConnection) {
                // A fresh 1024-byte buffer is used for each run, and the read waits up to 1500 ms.
                byte[] bytes = new byte[1024];
                int ret = deviceConnection.bulkTransfer(bulkInEndpoint, bytes, bytes.length, 1500);
                // A negative result means nothing was read and the run ends. Otherwise the buffer
                // is trimmed, so a 7-byte reply becomes a 7-byte array before parsing.
                if (ret >= 0) {
                    bytes = Arrays.copyOfRange(bytes, 0, ret);
                    new UsbReadTask(UsbManagerUtils.this).onMessageControl(bytes);
                }
            }
        }
    };
    private ScheduledExecutorService pollExecutor;

    /**
     * 开启数据读取线程
     */
    public void StartThread() {
        if (null != pollExecutor) {
            pollExecutor.shutdown();
        }
        pollExecutor = Executors.newScheduledThreadPool(1);
        // The first run comes after 100 ms, then one every 100 ms. With one thread, runs never
        // overlap, so a read that blocks for its full 1500 ms only delays the next run.
        pollExecutor.scheduleAtFixedRate(pollTask, 100, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * 开门操作
     *
     * @param openLockListener onOtgOpenLockLister
     */
    public void openOtgDoor(onOtgOpenLockLister openLockListener) {
        this.openLockListener = openLockListener;
        // Relies on openDeviceConnection having set deviceConnection and bulkOutEndpoint;
        // closeOtgDoor has the same requirement.
        otgPresent.openOtgDoor(deviceConnection, bulkOutEndpoint, buffer);
    }

    /**
     * 关门操作
     *
     * @param closeLockListener onOtgCloseLockLister
     */
    public void closeOtgDoor(onOtgCloseLockLister closeLockListener) {
        this.closeLockListener = closeLockListener;
        otgPresent.closeOtgDoor(deviceConnection, bulkOutEndpoint, buffer);
    }

    /**
     * 注册USB广播并查找目标设备
     */
    public void initUsb() {
        usbManager = (UsbManager) usbContext.getSystemService(Context.USB_SERVICE);
        deviceMap = usbManager.getDeviceList();
        // The same action string is used for this filter and for the permission PendingIntent,
        // which is how the permission result reaches usbReceiver.
        IntentFilter filter = new IntentFilter("com.jagonzn.jganzhiyun.security_activity.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbContext.registerReceiver(usbReceiver, filter);
        //请求权限的原生代码
        permissionIntent = PendingIntent.getBroadcast(usbContext, 0, new Intent("com.jagonzn.jganzhiyun.security_activity.USB_PERMISSION"), 0);
        UsbDevice device;
        Iterator iterator = deviceMap.values().iterator();
        while (iterator.hasNext()) {
            device = (UsbDevice) iterator.next();
            new StringBuilder("devicevid:").append(device.getVendorId()).append("   pid:").append(device.getProductId())
                    .append("   ").append(device.getDeviceName());
            //如果查询到目标USB设备的ID
            if ((10473 == device.getVendorId()) && (394 == device.getProductId())) {
                // For the matching device, permission is requested when it is missing, and the
                // connection is opened at once otherwise; other devices are only looked at.
                if (!usbManager.hasPermission(device)) {
                    //直接检查权限
                    usbManager.requestPermission(device, permissionIntent);
                } else {
                    openDeviceConnection(device);
                }
            }
        }

    }


    /**
     * 注销广播并停止数据读取线程
     */
    public void onRelease() {
        if (null != usbReceiver) {
            usbContext.unregisterReceiver(usbReceiver);
        }
        if (null != pollExecutor) {
            // shutdown lets a run already in progress finish but starts no new ones.
            pollExecutor.shutdown();
        }
        closeConnection();
    }

    private void closeConnection() {
        if (null != deviceConnection) {
            // The data interface is released before closing, undoing the claim made in
            // openDeviceConnection.
            deviceConnection.releaseInterface(dataInterface);
            deviceConnection.close();
            deviceConnection = null;
        }
    }
}

package com.example.mylibrary.response;

/**
 * Connection events of a BLE lock.
 */
public interface onBleConnectLockLister {
    void onConnectSuccess(int code);

    void onDisConnect(int code);

    void onFail(int code, String message);
}

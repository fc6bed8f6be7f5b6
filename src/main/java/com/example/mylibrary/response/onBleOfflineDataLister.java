package com.example.mylibrary.response;

/**
 * Offline log of a BLE key, one entry at a time until onFinish.
 */
public interface onBleOfflineDataLister {
    void onSuccess(int code, byte value, String data, String lockId);

    void onFinish();

    void onFail(int code, String message);
}

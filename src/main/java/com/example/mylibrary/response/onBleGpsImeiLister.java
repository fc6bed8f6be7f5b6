package com.example.mylibrary.response;

/**
 * IMEI of a GPS lock, or the failure.
 */
public interface onBleGpsImeiLister {
    void onSuccess(int code, String imei);

    void onFail(int code, String message);
}

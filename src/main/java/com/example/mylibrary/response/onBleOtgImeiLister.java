package com.example.mylibrary.response;

/**
 * IMEI of an OTG lock, or the failure.
 */
public interface onBleOtgImeiLister {
    void onSuccess(int code, String imei);

    void onFail(int code, String message);
}

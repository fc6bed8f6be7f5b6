package com.example.mylibrary.response;

/**
 * Battery level (1-100) of an OTG lock, or the failure.
 */
public interface onBleOtgElectricityLister {
    void onSuccess(int code, int electricity);

    void onFail(int code, String message);
}

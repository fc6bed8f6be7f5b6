package com.example.mylibrary.response;

/**
 * Battery reading of a BLE (NB) lock, or the failure.
 */
public interface onBleElectricityLister {
    void onSuccess(int code, int electricity);

    void onFail(int code, String message);
}

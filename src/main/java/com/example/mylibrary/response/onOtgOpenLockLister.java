package com.example.mylibrary.response;

/**
 * Result of opening a USB (OTG) door lock: code 0 on success.
 */
public interface onOtgOpenLockLister {
    void onSuccess(int code);

    void onFail(int code, String message);
}

package com.example.mylibrary.response;

/**
 * Result of closing a USB (OTG) door lock: code 0 on success.
 */
public interface onOtgCloseLockLister {
    void onSuccess(int code);

    void onFail(int code, String message);
}

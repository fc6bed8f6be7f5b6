package com.example.mylibrary.response;

/**
 * Result of opening a lock: code 0 on success.
 */
public interface onBleOpenLockLister {
    void onSuccess(int code);

    void onFail(int code, String message);
}

package com.example.mylibrary.response;

/**
 * Result of closing a lock: code 0 on success.
 */
public interface onBleCloseLockLister {
    void onSuccess(int code);

    void onFail(int code, String message);
}

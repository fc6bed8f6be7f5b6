package com.example.mylibrary.response;

/**
 * Result of writing a code into a lock: code 0 on success.
 */
public interface onBleEncodeLockLister {
    void onSuccess(int code);

    void onFail(int code, String message);
}

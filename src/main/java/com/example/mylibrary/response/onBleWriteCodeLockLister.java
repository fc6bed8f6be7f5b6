package com.example.mylibrary.response;

/**
 * Result of writing an empty code (formatting a key): code 0 on success.
 */
public interface onBleWriteCodeLockLister {
    void onSuccess(int code);

    void onFail(int code, String message);
}

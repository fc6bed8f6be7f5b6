package com.example.mylibrary.response;

/**
 * Result of setting a key's offline access: code 0 on success.
 */
public interface onBleOfflineLockLister {
    void onSuccess(int code);

    void onFail(int code, String message);
}

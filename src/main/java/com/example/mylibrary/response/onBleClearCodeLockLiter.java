package com.example.mylibrary.response;

/**
 * Result of clearing a lock's code: code 0 on success.
 */
public interface onBleClearCodeLockLiter {
    void onSuccess(int code);

    void onFail(int code, String message);
}

package com.example.mylibrary.response;

/**
 * Close reported by an NB lock: code 0 on success.
 */
public interface onNbCloseLockLister {
    void onSuccess(int code);

    void onFail(int code, String message);
}

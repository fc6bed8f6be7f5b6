package com.example.mylibrary.response;

/**
 * Lock state of an OTG lock (0 or 1 as the lock reports it), or the failure.
 */
public interface onBleOtgStatusLister {
    void onSuccess(int state);

    void onFail(int code, String message);
}

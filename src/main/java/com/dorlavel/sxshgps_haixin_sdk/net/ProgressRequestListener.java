package com.dorlavel.sxshgps_haixin_sdk.net;

public interface ProgressRequestListener {
    /**
     * 回调进度信息
     *
     * @param bytesRead
     * @param contentLength
     * @param done
     */
    void onRequestProgress(long bytesRead, long contentLength, boolean done);
}

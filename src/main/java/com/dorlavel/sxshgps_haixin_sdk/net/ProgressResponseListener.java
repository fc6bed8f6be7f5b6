/*
 * Receives response download progress: the cumulative bytes read, the total length, and whether
 * the end of the body was reached.
 */
package com.dorlavel.sxshgps_haixin_sdk.net;

public interface ProgressResponseListener {
    public void onResponseProgress(long bytesRead, long contentLength, boolean done);
}

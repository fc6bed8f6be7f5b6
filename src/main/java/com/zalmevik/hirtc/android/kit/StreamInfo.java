/*
 * Plain mutable holder for a video stream's width, height and rotation, all public and set by the
 * constructor.
 */
package com.zalmevik.hirtc.android.kit;

public class StreamInfo {
    public int videoWidth;
    public int videoHeight;
    public int videoRotation;

    public StreamInfo(int videoWidth, int videoHeigt, int videoRotation) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeigt;
        this.videoRotation = videoRotation;
    }
}

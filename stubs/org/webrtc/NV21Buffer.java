/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

import java.nio.ByteBuffer;

/** An NV21 frame (Y plane, then interleaved VU) in a byte array; converts to I420 in Java. */
public class NV21Buffer implements VideoFrame.Buffer {
    private final byte[] data;
    private final int width;
    private final int height;
    private final RefCountDelegate refCountDelegate;

    public NV21Buffer(byte[] data, int width, int height, Runnable releaseCallback) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.refCountDelegate = new RefCountDelegate(releaseCallback);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        return (VideoFrame.I420Buffer) cropAndScale(0, 0, width, height, width, height);
    }

    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
        JavaI420Buffer full = JavaI420Buffer.allocate(width, height);
        ByteBuffer src = ByteBuffer.wrap(data);
        YuvHelper.copyPlane(src, width, full.getDataY(), full.getStrideY(), width, height);
        YuvHelper.splitChroma(src, width * height, width, full.getDataU(), full.getStrideU(), full.getDataV(),
                full.getStrideV(), (width + 1) / 2, (height + 1) / 2, true);
        if (cropX == 0 && cropY == 0 && cropWidth == width && cropHeight == height && scaleWidth == width
                && scaleHeight == height) {
            return full;
        }
        JavaI420Buffer out = JavaI420Buffer.cropAndScaleI420(full, cropX, cropY, cropWidth, cropHeight, scaleWidth, scaleHeight);
        full.release();
        return out;
    }

    @Override
    public void retain() {
        refCountDelegate.retain();
    }

    @Override
    public void release() {
        refCountDelegate.release();
    }
}

/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

import java.nio.ByteBuffer;

/** An NV12 frame (Y plane, then interleaved UV) in one byte buffer; converts to I420 in Java. */
public class NV12Buffer implements VideoFrame.Buffer {
    private final int width;
    private final int height;
    private final int stride;
    private final int sliceHeight;
    private final ByteBuffer buffer;
    private final int vrType;
    private final RefCountDelegate refCountDelegate;

    public NV12Buffer(int width, int height, int stride, int sliceHeight, ByteBuffer buffer, Runnable releaseCallback) {
        this(width, height, stride, sliceHeight, buffer, releaseCallback, 0);
    }

    /** The customised build's variant that tags the frame with a VR type. */
    public NV12Buffer(int width, int height, int stride, int sliceHeight, ByteBuffer buffer, Runnable releaseCallback,
                      int vrType) {
        this.width = width;
        this.height = height;
        this.stride = stride;
        this.sliceHeight = sliceHeight;
        this.buffer = buffer;
        this.vrType = vrType;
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
    public int getVrType() {
        return vrType;
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        JavaI420Buffer out = JavaI420Buffer.allocate(width, height, vrType);
        YuvHelper.copyPlane(buffer, stride, out.getDataY(), out.getStrideY(), width, height);
        YuvHelper.splitChroma(buffer, stride * sliceHeight, stride, out.getDataU(), out.getStrideU(),
                out.getDataV(), out.getStrideV(), (width + 1) / 2, (height + 1) / 2, false);
        return out;
    }

    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
        VideoFrame.I420Buffer i420 = toI420();
        VideoFrame.Buffer out = i420.cropAndScale(cropX, cropY, cropWidth, cropHeight, scaleWidth, scaleHeight);
        i420.release();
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

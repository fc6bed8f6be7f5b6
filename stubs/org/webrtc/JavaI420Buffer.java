/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

import java.nio.ByteBuffer;

/** An I420 frame held in Java byte buffers. */
public class JavaI420Buffer implements VideoFrame.I420Buffer {
    private final int width;
    private final int height;
    private final ByteBuffer dataY;
    private final ByteBuffer dataU;
    private final ByteBuffer dataV;
    private final int strideY;
    private final int strideU;
    private final int strideV;
    private final int vrType;
    private final RefCountDelegate refCountDelegate;

    private JavaI420Buffer(int width, int height, ByteBuffer dataY, int strideY, ByteBuffer dataU, int strideU,
                           ByteBuffer dataV, int strideV, Runnable releaseCallback, int vrType) {
        this.width = width;
        this.height = height;
        this.dataY = dataY;
        this.dataU = dataU;
        this.dataV = dataV;
        this.strideY = strideY;
        this.strideU = strideU;
        this.strideV = strideV;
        this.vrType = vrType;
        this.refCountDelegate = new RefCountDelegate(releaseCallback);
    }

    public static JavaI420Buffer wrap(int width, int height, ByteBuffer dataY, int strideY, ByteBuffer dataU, int strideU,
                                      ByteBuffer dataV, int strideV, Runnable releaseCallback) {
        if (dataY == null || dataU == null || dataV == null) {
            throw new IllegalArgumentException("Data buffers cannot be null.");
        }
        return new JavaI420Buffer(width, height, dataY.slice(), strideY, dataU.slice(), strideU, dataV.slice(), strideV,
                releaseCallback, 0);
    }

    public static JavaI420Buffer allocate(int width, int height) {
        return allocate(width, height, 0);
    }

    /** The customised build's variant that tags the frame with a VR type. */
    public static JavaI420Buffer allocate(int width, int height, int vrType) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        int sizeY = width * height;
        int sizeC = chromaWidth * chromaHeight;
        ByteBuffer buffer = ByteBuffer.allocateDirect(sizeY + 2 * sizeC);
        buffer.position(0).limit(sizeY);
        ByteBuffer dataY = buffer.slice();
        buffer.position(sizeY).limit(sizeY + sizeC);
        ByteBuffer dataU = buffer.slice();
        buffer.position(sizeY + sizeC).limit(sizeY + 2 * sizeC);
        ByteBuffer dataV = buffer.slice();
        return new JavaI420Buffer(width, height, dataY, width, dataU, chromaWidth, dataV, chromaWidth, null, vrType);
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
    public ByteBuffer getDataY() {
        return dataY.slice();
    }

    @Override
    public ByteBuffer getDataU() {
        return dataU.slice();
    }

    @Override
    public ByteBuffer getDataV() {
        return dataV.slice();
    }

    @Override
    public int getStrideY() {
        return strideY;
    }

    @Override
    public int getStrideU() {
        return strideU;
    }

    @Override
    public int getStrideV() {
        return strideV;
    }

    @Override
    public int getVrType() {
        return vrType;
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        retain();
        return this;
    }

    @Override
    public void retain() {
        refCountDelegate.retain();
    }

    @Override
    public void release() {
        refCountDelegate.release();
    }

    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
        return cropAndScaleI420(this, cropX, cropY, cropWidth, cropHeight, scaleWidth, scaleHeight);
    }

    static JavaI420Buffer cropAndScaleI420(VideoFrame.I420Buffer buffer, int cropX, int cropY, int cropWidth,
                                           int cropHeight, int scaleWidth, int scaleHeight) {
        JavaI420Buffer out = allocate(scaleWidth, scaleHeight, buffer.getVrType());
        YuvHelper.scalePlane(buffer.getDataY(), buffer.getStrideY(), cropX, cropY, cropWidth, cropHeight,
                out.dataY, out.strideY, scaleWidth, scaleHeight);
        int cw = (scaleWidth + 1) / 2;
        int ch = (scaleHeight + 1) / 2;
        YuvHelper.scalePlane(buffer.getDataU(), buffer.getStrideU(), cropX / 2, cropY / 2, (cropWidth + 1) / 2,
                (cropHeight + 1) / 2, out.dataU, out.strideU, cw, ch);
        YuvHelper.scalePlane(buffer.getDataV(), buffer.getStrideV(), cropX / 2, cropY / 2, (cropWidth + 1) / 2,
                (cropHeight + 1) / 2, out.dataV, out.strideV, cw, ch);
        return out;
    }
}

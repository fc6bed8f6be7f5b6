/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

import android.graphics.Matrix;
import android.os.Handler;

/** A GL texture frame; toI420 goes through the YuvConverter. */
public class TextureBufferImpl implements VideoFrame.TextureBuffer {
    private final int width;
    private final int height;
    private final Type type;
    private final int id;
    private final Matrix transformMatrix;
    private final Handler toI420Handler;
    private final YuvConverter yuvConverter;
    private final int vrType;
    private final RefCountDelegate refCountDelegate;

    public TextureBufferImpl(int width, int height, Type type, int id, Matrix transformMatrix, Handler toI420Handler,
                             YuvConverter yuvConverter, Runnable releaseCallback) {
        this(width, height, type, id, transformMatrix, toI420Handler, yuvConverter, releaseCallback, 0);
    }

    /** The customised build's variant that tags the frame with a VR type. */
    public TextureBufferImpl(int width, int height, Type type, int id, Matrix transformMatrix, Handler toI420Handler,
                             YuvConverter yuvConverter, Runnable releaseCallback, int vrType) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.id = id;
        this.transformMatrix = transformMatrix;
        this.toI420Handler = toI420Handler;
        this.yuvConverter = yuvConverter;
        this.vrType = vrType;
        this.refCountDelegate = new RefCountDelegate(releaseCallback);
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public int getTextureId() {
        return id;
    }

    @Override
    public Matrix getTransformMatrix() {
        return transformMatrix;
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
        return yuvConverter.convert(this);
    }

    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
        Matrix matrix = new Matrix(transformMatrix);
        matrix.preTranslate(cropX / (float) width, cropY / (float) height);
        matrix.preScale(cropWidth / (float) width, cropHeight / (float) height);
        retain();
        return new TextureBufferImpl(scaleWidth, scaleHeight, type, id, matrix, toI420Handler, yuvConverter,
                this::release, vrType);
    }

    /** The same texture seen through one more transform, at the given size. */
    public TextureBufferImpl applyTransformMatrix(Matrix transformMatrix, int newWidth, int newHeight) {
        Matrix matrix = new Matrix(this.transformMatrix);
        matrix.preConcat(transformMatrix);
        retain();
        return new TextureBufferImpl(newWidth, newHeight, type, id, matrix, toI420Handler, yuvConverter,
                this::release, vrType);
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

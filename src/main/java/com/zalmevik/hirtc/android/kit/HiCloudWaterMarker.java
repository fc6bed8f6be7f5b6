/*
 * Blends a bitmap watermark into each video frame's I420 planes, at a position given as fractions
 * of the frame size. setWaterMark and processFrame share the instance monitor, so the bitmap
 * cannot be swapped or recycled while a frame is being marked. A frame is passed through unchanged
 * when no watermark is set or when the watermark is larger than the frame.
 */
package com.zalmevik.hirtc.android.kit;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.zalmevik.hirtc.android.kit.engine.ImageProcessor;

import java.nio.ByteBuffer;

import org.webrtc.VideoFrame;

public class HiCloudWaterMarker extends PipedVideoProcessor {
    private final String TAG = "HiCloudWaterMarker";
    private Bitmap waterMark = null;
    private double waterMarkXOffset = 0;
    private double waterMarkYOffset = 0;

    public HiCloudWaterMarker() {
        super(false);
    }

    /**
     * Takes ownership of img and recycles the previous bitmap, so a caller must not keep using a
     * bitmap it has replaced.
     */
    public synchronized void setWaterMark(Bitmap img, double xOffset, double yOffset) {
        HiCloudLog.d(TAG, "setWaterMark:" + waterMark + "->" + img + ":" + xOffset + "," + yOffset);
        if (waterMark != null) {
            waterMark.recycle();
        }
        waterMark = img;
        waterMarkXOffset = xOffset;
        waterMarkYOffset = yOffset;
    }

    public synchronized double[] getWaterMarkPosition() {
        return new double[]{waterMarkXOffset, waterMarkYOffset};
    }

    public synchronized Bitmap getWaterMark() {
        return waterMark;
    }

    @Override
    public void processStart() {
        HiCloudLog.d(TAG, "processStart");
    }

    @Override
    public void processStop() {
        HiCloudLog.d(TAG, "processStop");
    }

    @Override
    public synchronized VideoFrame processFrame(final VideoFrame videoFrame) {

        Bitmap waterMark = getWaterMark();
        if (waterMark == null) {
            return videoFrame;
        }
        int w = waterMark.getWidth();
        int h = waterMark.getHeight();
        int srcBuffWidth = videoFrame.getBuffer().getWidth();
        int srcBufferHeight = videoFrame.getBuffer().getHeight();
        if (w > srcBuffWidth || h > srcBufferHeight) {
            return videoFrame;
        }
        VideoFrame.I420Buffer i420Buffer = videoFrame.getBuffer().toI420();
        ByteBuffer bufferY = i420Buffer.getDataY();
        ByteBuffer bufferU = i420Buffer.getDataU();
        ByteBuffer bufferV = i420Buffer.getDataV();
        int strideY = i420Buffer.getStrideY();
        int strideU = i420Buffer.getStrideU();
        int strideV = i420Buffer.getStrideV();

        double[] xy = getWaterMarkPosition();
        // Offsets are fractions, so 0.25 of a 640-wide frame gives x = 160.
        int x = (int) (xy[0] * srcBuffWidth);
        int y = (int) (xy[1] * srcBufferHeight);
        // For 90 or 270 degrees the bitmap is counter-rotated, which swaps w and h. x is then
        // measured from the right edge: 640 − 64 − 100 = 476, and is 0 where that is negative.
        if ((videoFrame.getRotation() % 180) != 0) {
            Matrix matrix = new Matrix();

            matrix.postRotate(-videoFrame.getRotation());
            waterMark = Bitmap.createBitmap(waterMark, 0, 0, w, h, matrix, false);
            w = waterMark.getWidth();
            h = waterMark.getHeight();
            x = Math.max(0, srcBuffWidth - x - w);
        }
        // Only the part that fits in the frame from (x, y) is blended: 100 wide at x = 576 of 640
        // blends 64 columns.
        w = Math.min(w, srcBuffWidth - x);
        h = Math.min(h, srcBufferHeight - y);

        // Chroma planes are half size in both directions, so a watermark at (101, 51) starts at
        // U/V column 50, row 25.
        int indexY = x + (y * strideY);
        int indexU = (x >> 1) + (y >> 1) * strideU;
        int indexV = (x >> 1) + (y >> 1) * strideV;
        // getPixels with stride w copies the top-left w by h region of the bitmap, which is the
        // part that fits. The ARGB row stride passed on is w * 4 bytes.
        int[] argb = new int[w * h];
        waterMark.getPixels(argb, 0, w, 0, 0, w, h);
        ImageProcessor.blendARGBToI420(argb,
                w * 4,
                bufferY,
                strideY,
                bufferU,
                strideU,
                bufferV,
                strideV,
                w, h,
                indexY,
                indexU,
                indexV);
        VideoFrame markedFrame = new VideoFrame(i420Buffer,
                videoFrame.getRotation(), videoFrame.getTimestampNs());

        // Only the temporary rotated copy is recycled here; the stored watermark is kept for later
        // frames.
        if (waterMark != getWaterMark()) {
            waterMark.recycle();
        }
        return markedFrame;
    }

    /**
     * The head processor removes a piped processor by this value, so it acts as the processor's
     * key in the chain.
     */
    @Override
    public int getSequence() {
        return 2;
    }
}

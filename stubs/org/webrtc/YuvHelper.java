/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

import java.nio.ByteBuffer;

/** Plane copies done in Java (the engine does them natively). */
public class YuvHelper {
    public static void copyPlane(ByteBuffer src, int srcStride, ByteBuffer dst, int dstStride, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                dst.put(y * dstStride + x, src.get(y * srcStride + x));
            }
        }
    }

    /** Splits an interleaved chroma plane (UVUV..., or VUVU... with swap) into U and V planes. */
    static void splitChroma(ByteBuffer src, int srcOffset, int srcStride, ByteBuffer dstU, int strideU,
                            ByteBuffer dstV, int strideV, int chromaWidth, int chromaHeight, boolean swap) {
        for (int y = 0; y < chromaHeight; y++) {
            for (int x = 0; x < chromaWidth; x++) {
                int i = srcOffset + y * srcStride + 2 * x;
                byte first = src.get(i);
                byte second = src.get(i + 1);
                dstU.put(y * strideU + x, swap ? second : first);
                dstV.put(y * strideV + x, swap ? first : second);
            }
        }
    }

    /** Nearest-neighbour crop and scale of one plane. */
    static void scalePlane(ByteBuffer src, int srcStride, int cropX, int cropY, int cropWidth, int cropHeight,
                           ByteBuffer dst, int dstStride, int dstWidth, int dstHeight) {
        for (int y = 0; y < dstHeight; y++) {
            int sy = cropY + (int) ((long) y * cropHeight / dstHeight);
            for (int x = 0; x < dstWidth; x++) {
                int sx = cropX + (int) ((long) x * cropWidth / dstWidth);
                dst.put(y * dstStride + x, src.get(sy * srcStride + sx));
            }
        }
    }
}

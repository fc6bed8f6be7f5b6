/*
 * Converts decoder output into WebRTC I420 buffers, each allocated with the caller's vrType. A
 * media Image is copied plane by plane over its crop rectangle, with a packed path and a per-pixel
 * path chosen by pixel stride. Raw NV12 data is converted through NV12Buffer, and raw I420 data is
 * split into its three planes by stride and slice height. The plane layout is logged only on the
 * first Image conversion after construction or after resetPrint.
 */
package com.zalmevik.hirtc.android.kit;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

import org.webrtc.JavaI420Buffer;
import org.webrtc.NV12Buffer;
import org.webrtc.VideoFrame;
import org.webrtc.YuvHelper;

public class AndroidDecoderOutput {
    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Becomes true at the end of the first getDataFromImage call and mutes the layout logs there.
     * resetPrint is the only thing that clears it again.
     */
    private boolean printInfo = false;

    protected void resetPrint() {
        printInfo = false;
    }

    /**
     * 将解码后的Image数据按裁剪区域拷贝到新分配的I420缓冲区
     *
     * @param image HiCloudDecoder解码后的Image格式数据
     * @return HiCloudDecoder解码后的I420格式数据
     */
    @TargetApi(21)
    protected VideoFrame.I420Buffer getDataFromImage(@NonNull Image image, int vrType) {
        // The copied region and the output size both come from the crop rectangle, not from the
        // full image size.
        final Rect crop = image.getCropRect();
        final int imageFormat = image.getFormat();
        // Any format other than YUV_420_888 or NV21 is logged and yields null, and no buffer is
        // allocated.
        if (imageFormat != ImageFormat.YUV_420_888 && imageFormat != ImageFormat.NV21) {
            HiCloudLog.w(TAG, "unknown ImageFormat:" + imageFormat);
            return null;
        }
        final int width = crop.width();
        final int height = crop.height();
        final Image.Plane[] planes = image.getPlanes();
        final VideoFrame.I420Buffer frameBuffer = allocateI420Buffer(width, height, vrType);

        // Scratch space for one source row in the interleaved path, sized from plane 0's row
        // stride.
        final byte[] bytes = new byte[planes[0].getRowStride()];
        if (!printInfo) {
            HiCloudLog.d(TAG, "get data from " + planes.length + " planes in Color:" + imageFormat + ",crop:" + crop);
        }
        for (int i = 0; i < planes.length; i++) {
            final ByteBuffer outputData;
            final int outputStride;
            // Plane 0 takes the default branch into Y; 1 and 2 go to U and V.
            switch (i) {
                default:
                    outputData = frameBuffer.getDataY();
                    outputStride = frameBuffer.getStrideY();
                    break;
                case 1:
                    outputData = frameBuffer.getDataU();
                    outputStride = frameBuffer.getStrideU();
                    break;
                case 2:
                    outputData = frameBuffer.getDataV();
                    outputStride = frameBuffer.getStrideV();
                    break;
            }

            final ByteBuffer inputData = planes[i].getBuffer();
            final int inputStride = planes[i].getRowStride();
            final int pixelStride = planes[i].getPixelStride();
            if (!printInfo) {
                HiCloudLog.d(TAG, "plane" + i + ":pixelStride " + pixelStride + ",rowStride " + inputStride + ",buffer size " + inputData.remaining());
            }

            // U、V平面的宽高与裁剪偏移均为Y平面的一半
            final int widthDivider = (i == 0 ? 1 : 2);
            // For a 1280x720 crop at (0,0), chroma planes are 640x360. For an odd crop width such
            // as 641, integer division gives 320.
            final int planeWidth = width / widthDivider;
            final int planeHeight = height / widthDivider;
            final int cropTop = crop.top / widthDivider;
            final int cropLeft = crop.left / widthDivider;
            // With pixel stride 1, source bytes are contiguous in each row. The buffer is
            // positioned at the crop's first row and column and sliced, and copyPlane then walks
            // both strides.
            if (pixelStride == 1) {
                inputData.position(inputStride * cropTop + pixelStride * cropLeft);
                copyPlane(inputData.slice(), inputStride, outputData, outputStride, planeWidth, planeHeight);
            } else {
                // 像素间有间隔时逐行读取，再逐像素取出
                for (int row = cropTop; row < cropTop + planeHeight; ++row) {
                    // At most inputStride-1 bytes are read, and never more than remain, so a final
                    // row shorter than a full stride still reads without underflow.
                    inputData.position(inputStride * row);
                    inputData.get(bytes, 0, Math.min(inputStride - 1, inputData.remaining()));
                    for (int col = cropLeft; col < cropLeft + planeWidth; col++) {
                        // Append only the bytes we need.
                        outputData.put(bytes[col * pixelStride]);
                    }
                }
            }
        }
        // Set after the first conversion so later frames skip the layout logs.
        printInfo = true;
        return frameBuffer;
    }

    /**
     * 接收到NV12编码的视频数据
     *
     * @param dataBuffer output byte buffer with data
     * @param stride     每行数据所占的内存
     * @param sliceSize  Y共占用多少行, 也用于偏移U、V
     * @param width      视频宽度
     * @param height     视频高度
     * @param vrType     VR视频格式
     * @return VideoCodec的I420帧格式
     */
    protected VideoFrame.Buffer copyNV12ToI420Buffer(ByteBuffer dataBuffer, int stride, int sliceSize, int width, int height, int vrType) {
        // sliceSize gives the number of rows before the UV plane. The wrapped data has no release
        // callback and is converted with toI420.
        return new NV12Buffer(width, height, stride, sliceSize, dataBuffer, null, vrType).toI420();
    }

    /**
     * 接收到I420编码的视频数据
     *
     * @param dataBuffer output byte buffer with data
     * @param stride     每行数据所占的内存
     * @param sliceSize  Y共占用多少行, 也用于偏移U、V
     * @param width      视频宽度
     * @param height     视频高度
     * @param vrType     VR视频格式
     * @return VideoCodec的I420帧格式
     */
    protected VideoFrame.Buffer copyI420Buffer(ByteBuffer dataBuffer, int stride, int sliceSize, int width, int height, int vrType) {
        // Chroma stride is taken as half the luma stride, so an odd stride is rejected with an
        // AssertionError.
        if (stride % 2 != 0) {
            throw new AssertionError("Stride is not divisible by two: " + stride);
        }

        int chromaStride = stride / 2;
        int chromaWidth = (width + 1) / 2;
        // With an even sliceSize this rounds up, so height 481 gives 241 rows; with an odd
        // sliceSize it rounds down to 240.
        int chromaHeight = sliceSize % 2 == 0 ? (height + 1) / 2 : height / 2;

        int yPos = 0;
        int yEnd = yPos + stride * height;
        // U starts after sliceSize full rows and V after sliceSize/2 chroma rows. For 640x480 with
        // stride 640 and sliceSize 480: yEnd=307200, uPos=307200, uEnd=384000, vPos=384000,
        // vEnd=460800.
        int uPos = yPos + stride * sliceSize;
        int uEnd = uPos + chromaStride * chromaHeight;
        int vPos = uPos + chromaStride * sliceSize / 2;
        int vEnd = vPos + chromaStride * chromaHeight;
        final VideoFrame.I420Buffer frameBuffer = allocateI420Buffer(width, height, vrType);

        // Limit is set before position so the slice covers exactly one plane. The limits rise Y,
        // U, V, so each new position stays within its limit.
        dataBuffer.limit(yEnd);
        dataBuffer.position(yPos);
        copyPlane(dataBuffer.slice(), stride, frameBuffer.getDataY(), frameBuffer.getStrideY(), width, height);

        dataBuffer.limit(uEnd);
        dataBuffer.position(uPos);
        copyPlane(dataBuffer.slice(), chromaStride, frameBuffer.getDataU(), frameBuffer.getStrideU(), chromaWidth, chromaHeight);
        // sliceHeight为奇数时补拷最后一行
        if (sliceSize % 2 != 0) {
            // With an odd sliceSize, source row chromaHeight-1 is copied again into destination
            // row chromaHeight. The put copies up to uEnd, which is one chromaStride row; for
            // example, row 239 of 320 bytes is written as row 240.
            dataBuffer.position(uPos + (chromaHeight - 1) * chromaStride);
            ByteBuffer dataU = frameBuffer.getDataU();
            dataU.position(frameBuffer.getStrideU() * chromaHeight);
            dataU.put(dataBuffer);
        }

        dataBuffer.limit(vEnd);
        dataBuffer.position(vPos);
        copyPlane(dataBuffer.slice(), chromaStride, frameBuffer.getDataV(), frameBuffer.getStrideV(), chromaWidth, chromaHeight);
        if (sliceSize % 2 != 0) {
            // Same extra row for V, bounded by vEnd.
            dataBuffer.position(vPos + (chromaHeight - 1) * chromaStride);
            ByteBuffer dataV = frameBuffer.getDataV();
            dataV.position(frameBuffer.getStrideV() * chromaHeight);
            dataV.put(dataBuffer);
        }
        return frameBuffer;
    }

    private VideoFrame.I420Buffer allocateI420Buffer(int width, int height, int vrType) {
        // The single allocation point, so every buffer from this class carries the caller's
        // vrType.
        return JavaI420Buffer.allocate(width, height, vrType);
    }


    /**
     * Copy plane data.
     */
    private void copyPlane(ByteBuffer src, int srcStride, ByteBuffer dst, int dstStride, int width, int height) {
        // Copies width bytes from each of height rows, honouring the source and destination
        // strides separately.
        YuvHelper.copyPlane(src, srcStride, dst, dstStride, width, height);
    }
}

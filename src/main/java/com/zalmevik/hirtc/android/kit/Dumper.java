/*
 * Writes video data to a file in external storage for offline inspection, and only when enabled at
 * construction. openDump creates a new, randomly named .yuv file and opens a buffered append
 * stream on it. The dump methods write bytes only while that stream is open, and closeDump closes
 * it and resets the frame counter. Raw frames contribute only their Y plane, while encoded images
 * and ByteBuffers contribute their full capacity.
 */
package com.zalmevik.hirtc.android.kit;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.webrtc.EncodedImage;
import org.webrtc.VideoFrame;

public class Dumper {
    private final String TAG = Dumper.class.getSimpleName();
    private final boolean enable;
    private BufferedOutputStream out;
    /**
     * Running count of writes since the stream was opened, used only in log lines and reset to 0
     * by closeDump.
     */
    private long frames = 0;

    public Dumper(boolean enable) {
        this.enable = enable;
    }

    public void closeDump() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                HiCloudLog.e(TAG, "close dumpfile exception:" + e);
            } finally {
                // Cleared in finally so that even a failed close lets a later openDump create a
                // fresh file.
                out = null;
                frames = 0;
            }
        }
    }

    public void openDump(Context context) {
        // A second open while a stream exists is ignored, so each open/close cycle produces one
        // file.
        if (out != null || !enable) {
            return;
        }

        File directory;
        if (context != null) {
            directory = context.getExternalFilesDir(null);
        } else {
            directory = Environment.getExternalStorageDirectory();
        }
        // Math.random() in the name gives each open its own file instead of appending to an
        // earlier dump.
        final File dumpFile = new File(directory, "dump" + Math.random() + ".yuv");

        // If the file already exists, out stays null and every dump call does nothing.
        if (!dumpFile.exists()) {
            try {
                dumpFile.createNewFile();
                out = new BufferedOutputStream(new FileOutputStream(dumpFile, true));
            } catch (IOException e) {
                HiCloudLog.d(TAG, "create output exception:" + e);
            }
        }
    }

    public void dumpVideoEncodedData(EncodedImage encodedImage) {
        if (out != null && encodedImage != null) {
            dumpData(encodedImage.buffer);
        }
    }

    public void dumpVideoRawData(VideoFrame videoFrame) {
        if (out != null) {
            VideoFrame.I420Buffer buffer = videoFrame.getBuffer().toI420();
            ByteBuffer planeY = buffer.getDataY();

            int width = buffer.getWidth();
            int height = buffer.getHeight();
            HiCloudLog.d(TAG, "dump output:" + (++frames) + ",resolution:" + width + "x" + height);

            // Only the Y plane is written
            byte[] data = new byte[width * height];
            planeY.get(data);
            buffer.release();
            try {
                out.write(data);
            } catch (IOException e) {
                HiCloudLog.e(TAG, "dump output exception:" + e);
            }
        }
    }

    public void dumpData(ByteBuffer byteBuffer) {
        if (out != null) {
            HiCloudLog.d(TAG, "dump output:" + (++frames) + ",capacity:" + byteBuffer.capacity());
            // Reads capacity bytes starting at the current position, and rewind then sets the
            // position back to 0 so the caller can read the buffer again.
            byte[] planeY = new byte[byteBuffer.capacity()];
            byteBuffer.get(planeY);
            byteBuffer.rewind();
            try {
                out.write(planeY);
            } catch (IOException e) {
                HiCloudLog.e(TAG, "dump output exception:" + e);
            }
        }
    }

    public void dumpData(byte[] byteData) {
        if (out != null) {
            HiCloudLog.d(TAG, "dump output:" + (++frames) + ",length:" + byteData.length);
            try {
                out.write(byteData);
            } catch (IOException e) {
                HiCloudLog.e(TAG, "dump output exception:" + e);
            }
        }
    }

}

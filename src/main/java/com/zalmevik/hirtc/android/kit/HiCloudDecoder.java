/*
 * Runs an Android MediaCodec video decoder on two worker threads. startDecoder spawns a codec
 * thread that creates, configures and starts the codec, then starts an output thread that drains
 * decoded frames while the codec thread itself feeds input pulled from the callback. The volatile
 * capture field is the shared stop signal: both loops run only while it is RUNNING, and
 * stopDecoder sets QUITTING and joins the codec thread. With a Surface, frames are rendered to it;
 * without one, decoded pixels are copied into VideoFrame buffers and handed to onOutputData. The
 * codec thread joins the output thread before it releases the codec and the surface.
 */
package com.zalmevik.hirtc.android.kit;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.view.Surface;

import java.nio.ByteBuffer;

import org.webrtc.VideoFrame;

public class HiCloudDecoder extends AndroidDecoderOutput {

    private final String TAG = "HiCloudDecoder";
    private MediaCodec mediaCodec = null;
    private Thread mediaThread = null;
    /**
     * Read by the caller, codec and output threads; RUNNING keeps both loops alive, QUITTING
     * blocks the codec thread from switching to RUNNING, and UNINITIALIZED ends both loops at
     * their next check.
     */
    private volatile STATE capture = STATE.UNINITIALIZED;
    /**
     * When true, the output thread sleeps between frames so that releases follow the gaps between
     * presentation timestamps.
     */
    private final boolean frameRateControl;

    /**
     * Output geometry set by setFormat, first from the input format and again on each output
     * format change; the pre-Lollipop copy path reads it on the output thread.
     */
    private int outputWidth;
    private int outputHeight;
    private int outputColor;
    private int outputStride;
    private int outputSliceHeight;

    private enum STATE {
        UNINITIALIZED, QUITTING, RUNNING
    }

    public HiCloudDecoder(boolean frameRateControl) {
        this.frameRateControl = frameRateControl;
    }

    /**
     * True from startDecoder until stopDecoder clears mediaThread, even if the codec thread has
     * already exited after an error or end of stream.
     */
    public boolean isStarted() {
        return (mediaThread != null);
    }

    /**
     * Returns at once and does nothing if already started or if format or callback is null; codec
     * creation happens on the new thread. A null surface selects the copy-out path, and a non-null
     * surface is released by the codec thread when it exits.
     */
    public void startDecoder(final MediaFormat format, final Surface surface, final DecoderCallback callback) {
        if (isStarted()) {
            HiCloudLog.i(TAG, "capture thread started");
            return;
        }

        if ((format == null) || (callback == null)) {
            HiCloudLog.i(TAG, "invalid parameters, format:" + format + ",callback:" + callback);
            return;
        }

        HiCloudLog.i(TAG, "startDecoder:" + format);
        Runnable r = () -> {
            //init
            HiCloudLog.i(TAG, "media codec thread start");
            try {
                // setFormat throws if the format has no width or height, which lands in the catch
                // below; the geometry is known before any output arrives.
                setFormat(format, surface);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null) {
                    mediaCodec = MediaCodec.createDecoderByType(mime);
                    mediaCodec.configure(format, surface, null, 0);
                    mediaCodec.start();
                    // Locked together with stopDecoder's write, so a stop requested while the
                    // codec is starting is not overwritten by RUNNING; the thread then skips both
                    // loops and goes straight to cleanup.
                    synchronized (HiCloudDecoder.this) {
                        if(capture != STATE.QUITTING) {
                            capture = STATE.RUNNING;
                        }
                    }
                }
            } catch (Exception e) {
                // On failure onCodecError runs on this thread and capture stays non-RUNNING, so no
                // loops start, but cleanup below still runs and releases the surface. A null MIME
                // type creates no codec and also skips the loops, without an error callback.
                HiCloudLog.e(TAG, "create decoder failed for:" + format.getString(MediaFormat.KEY_MIME) + " e:" + e);
                releaseDecoder();
                capture = STATE.UNINITIALIZED;
                callback.onCodecError();
            }
            HiCloudLog.i(TAG, "mediaCodec started");

            Thread outThread = null;
            // Single-element array so the output lambda can set a flag that this thread reads
            // after joining it.
            final boolean[] outputFailed = {false};
            if (capture == STATE.RUNNING) {
                Runnable output = () -> {
                    // ptsDiff holds the previous frame's presentation time in microseconds and
                    // timeElapsed the uptime in ms when it was released; -1 marks that no frame
                    // has been seen yet.
                    long ptsDiff     = -1;
                    long timeElapsed = -1;
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    while (capture == STATE.RUNNING && mediaCodec != null) {
                        try {
                            // The 10 ms timeout lets the loop recheck capture regularly; other
                            // negative results, such as a timeout, simply loop again.
                            int outIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 10000L);
                            if (outIndex < 0) {
                                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                    MediaFormat newFormat = mediaCodec.getOutputFormat();
                                    setFormat(newFormat, surface);
                                    callback.onFormatChanged(outputWidth, outputHeight);
                                }
                                continue;
                            }

                            if (frameRateControl) {
                                if (ptsDiff == -1) {
                                    ptsDiff = bufferInfo.presentationTimeUs;
                                } else {
                                    // Example: previous PTS 1,000,000 us and current 1,033,366 us
                                    // give ptsWait 33 ms; if the previous release was 20 ms ago,
                                    // the thread sleeps 13 ms.
                                    long ptsWait = (bufferInfo.presentationTimeUs - ptsDiff) / 1000;
                                    long elapsed = (SystemClock.uptimeMillis() - timeElapsed);
                                    ptsDiff = bufferInfo.presentationTimeUs;
                                    if (elapsed < ptsWait) {
                                        try {
                                            Thread.sleep(ptsWait - elapsed);
                                        } catch (InterruptedException e) {
                                            // An interrupt during the pacing sleep comes from the
                                            // codec thread shutting down, so the loop ends without
                                            // releasing this buffer.
                                            break;
                                        }
                                    }
                                }
                            }

                            if (surface == null) {
                                VideoFrame.Buffer buffer = null;
                                // From Lollipop the Image API describes the plane layout itself;
                                // closing the Image returns it to the codec before the index is
                                // released below.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    Image out = mediaCodec.getOutputImage(outIndex);
                                    if (out != null) {
                                        buffer = getDataFromImage(out, 0);
                                        out.close();
                                    }
                                } else {
                                    ByteBuffer out = mediaCodec.getOutputBuffers()[outIndex];
                                    // Pre-Lollipop: planar YUV420 is copied as I420, and any other
                                    // color format is treated as NV12 and converted, using the
                                    // stride and slice height from setFormat.
                                    if (outputColor == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                                        buffer = copyI420Buffer(out, outputStride, outputSliceHeight, outputWidth, outputHeight, 0);
                                    } else {
                                        buffer = copyNV12ToI420Buffer(out, outputStride, outputSliceHeight, outputWidth, outputHeight, 0);
                                    }
                                }

                                //deliver
                                callback.onOutputData(buffer, bufferInfo.presentationTimeUs * 1000);
                            }
                            // With render set, the frame is drawn to the configured surface; in
                            // both paths the index must be returned here or the codec runs out of
                            // output buffers.
                            mediaCodec.releaseOutputBuffer(outIndex, true);
                            // Taken after the release, so the next pacing wait is measured from
                            // this frame's delivery.
                            timeElapsed = SystemClock.uptimeMillis();
                        } catch (Exception e) {
                            HiCloudLog.d(TAG, "output Exception:" + e);
                            // Only a failure while still RUNNING is reported; exceptions caused by
                            // a stop already in progress end the loop silently.
                            if (capture == STATE.RUNNING) {
                                outputFailed[0] = true;
                                capture = STATE.UNINITIALIZED;
                            }
                            break;
                        }
                    }
                };

                outThread = new Thread(output);
                outThread.setName("HiCloudOutput");
                outThread.start();
            }

            HiCloudLog.i(TAG, "decoder thread started");
            MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
            while (capture == STATE.RUNNING) {
                try {
                    // The input array is fetched on every pass and indexed by the dequeued slot.
                    ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
                    int decIndex = mediaCodec.dequeueInputBuffer(10000L);
                    if (decIndex >= 0) {
                        //get data from demux
                        callback.onInputData(inputBuffers[decIndex], videoInfo);
                        // An empty read: if onDecodeDone returns true, an empty buffer with no
                        // flags is queued and feeding continues; if false, end of stream is queued
                        // and capture goes to UNINITIALIZED, which also stops the output loop at
                        // its next check.
                        if (videoInfo.size <= 0) {
                            if (callback.onDecodeDone()) {
                                mediaCodec.queueInputBuffer(decIndex, 0, 0, 0,0);
                            } else {
                                mediaCodec.queueInputBuffer(decIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                capture = STATE.UNINITIALIZED;
                            }
                            continue;
                        }
                        mediaCodec.queueInputBuffer(decIndex, 0, videoInfo.size, videoInfo.presentationTimeUs, 0);
                    }
                } catch (Exception e) {
                    // An input exception ends only this loop, and no error callback comes from
                    // this path.
                    HiCloudLog.w(TAG, "exception happened:" + e);
                    break;
                }
            }

            // The interrupt wakes the output thread if it is in its pacing sleep; the join repeats
            // until that thread has exited, so the codec is not stopped while it is still in use.
            if (outThread != null && outThread.isAlive()) {
                outThread.interrupt();
                while (outThread.isAlive()) {
                    try {
                        outThread.join();
                    } catch (InterruptedException e) {
                    }
                }
            }
            releaseDecoder();
            // Called only after the codec is released, so the callback may start a new decoder.
            if (outputFailed[0]) {
                callback.onCodecError();
            }
            if (surface != null) {
                surface.release();
            }
            HiCloudLog.i(TAG, "capture thread quit");
        };

        mediaThread = new Thread(r);
        mediaThread.setName("HiCloudDecoder");
        mediaThread.start();
    }

    /**
     * Blocks until the codec thread has exited; the locked write pairs with the check in
     * startDecoder. The interrupt wakes the codec thread's own join on the output thread, which
     * retries. Even if this join is interrupted, mediaThread is cleared so isStarted becomes
     * false.
     */
    public void stopDecoder() {
        HiCloudLog.d(TAG, "stopDecoder:" + capture);
        synchronized (this) {
            capture = STATE.QUITTING;
        }

        try {
            if (mediaThread != null && mediaThread.isAlive()) {
                mediaThread.interrupt();
                mediaThread.join();
            }
        } catch (InterruptedException e) {
        } finally {
            mediaThread = null;
            capture = STATE.UNINITIALIZED;
        }

		resetPrint();

        HiCloudLog.d(TAG, "stopDecoder done");
    }

    /**
     * Example: on API 23+ a 1280x720 format without stride or slice-height gives stride 1280 and
     * slice height 720; before M these always equal width and height. Without color-format the
     * value is COLOR_FormatSurface when a surface is used, otherwise YUV420SemiPlanar.
     */
    private void setFormat(MediaFormat format, Surface surface) {
        outputWidth  = format.getInteger(MediaFormat.KEY_WIDTH);
        outputHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        if(format.containsKey("color-format")) {
            outputColor = format.getInteger("color-format");
        } else {
            if(surface != null) {
                outputColor =  MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
            } else {
                outputColor =  MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            }
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (format.containsKey(MediaFormat.KEY_STRIDE)) {
                outputStride = format.getInteger(MediaFormat.KEY_STRIDE);
            } else {
                outputStride = outputWidth;
            }
            if (format.containsKey("slice-height")) {
                outputSliceHeight = format.getInteger("slice-height");
            } else {
                outputSliceHeight = outputHeight;
            }
        } else {
            outputStride      = outputWidth;
            outputSliceHeight = outputHeight;
        }

        HiCloudLog.i(TAG, "resolution:" + outputWidth + "x" + outputHeight + ",outputColor:" + outputColor + ",outputStride:" + outputStride + "x" + outputSliceHeight);
    }
    /**
     * Stops and then releases the codec, logging any exception; mediaCodec is always cleared
     * afterwards, so repeated calls do nothing and the output loop's null check ends it.
     */
    private void releaseDecoder() {
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
                mediaCodec.release();
            } catch (Exception e) {
                HiCloudLog.w(TAG, "releaseDecoder exception:" + e);
            } finally {
                mediaCodec = null;
            }
        }
    }

    /**
     * onInputData, onDecodeDone and onCodecError are called on the codec thread; onFormatChanged
     * and onOutputData are called on the output thread.
     */
    public interface DecoderCallback {
        void onInputData(ByteBuffer in, MediaCodec.BufferInfo params);
        void onFormatChanged(int width, int height);
        void onOutputData(VideoFrame.Buffer buffer, long ts);
        void onCodecError();
        boolean onDecodeDone();
    }
}

/*
 * Feeds video from local media files into the capture pipeline. Files found under a path, searched
 * recursively, are kept in a list and played one at a time: the first video track is read with
 * MediaExtractor and decoded through HiCloudDecoder, which calls back here for input samples,
 * decoded frames and end of stream. startInternal opens the next file and starts the decoder, and
 * stopInternal tears both down and resets the loop state. When a file ends, a one-file list
 * replays from the start with shifted timestamps, while a longer list restarts capture so the next
 * file is opened. When testDump is set, opened files are also dumped to a .264 file until
 * onDecodeDone finds every listed file handed out.
 */
package com.zalmevik.hirtc.android.kit;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.zalmevik.hirtc.android.kit.engine.vdec.SimulcastVideoEncoder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.webrtc.VideoFrame;

public class MediaFileCapture extends HiCloudCapture implements HiCloudDecoder.DecoderCallback {
    private final boolean surfaceMode;
    private MediaExtractor mediaExtractor;
    /**
     * Track duration in microseconds, taken from MediaFormat.KEY_DURATION. It stays 0 when the
     * format has no duration, and then replays get no timestamp offset.
     */
    private long totalDuration;
    /**
     * Number of times the current file has restarted from the beginning. Both this and
     * totalDuration are reset by stopFileCapture.
     */
    private long loopTimes;
    private final HiCloudDecoder decoder;
    /**
     * Absolute paths in traversal order. currentPosition is the index of the next path
     * onFileRequest hands out.
     */
    private final List<String> captureFiles;
    private int currentPosition;
    private boolean testDump;

    public MediaFileCapture(String fileName, boolean testDump) {
        this.surfaceMode = true;
        this.mediaExtractor = null;
        this.loopTimes = 0;
        this.totalDuration = 0;
        this.decoder = new HiCloudDecoder(true);
        this.currentPosition = 0;
        this.captureFiles = new ArrayList<>();
        this.testDump = testDump;
        // A path that does not exist leaves the list empty, so a later start finds no file and
        // startInternal only logs a warning.
        File file = new File(fileName);
        if (file.exists()) {
            transverseFiles(file);
        }
        HiCloudLog.d(TAG, "MediaFileCapture:" + fileName + ",dump:" + testDump);
    }

    private boolean startFileCapture() {
        boolean ret = false;
        List<MediaFormat> mediaFormats = splitFile();
        if (mediaFormats != null && mediaFormats.size() > 0) {
            MediaFormat format = null;
            for (MediaFormat tempFormat : mediaFormats) {
                String mime = tempFormat.getString(MediaFormat.KEY_MIME);
                HiCloudLog.i(TAG, "mime:" + mime);
                // Picks the first track whose MIME type contains "video", for example "video/avc",
                // and skips audio tracks. With no video track, nothing starts and false is
                // returned.
                if (!TextUtils.isEmpty(mime) && mime.contains("video")) {
                    format = tempFormat;
                    break;
                }
            }
            if (format != null) {
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    totalDuration = format.getLong(MediaFormat.KEY_DURATION);
                }
                int width = format.getInteger(MediaFormat.KEY_WIDTH);
                int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                HiCloudLog.i(TAG, "resolution:" + width + "x" + height + ",totalDuration:" + totalDuration);
                // Selecting the track limits readSampleData and advance in onInputData to this
                // track's samples.
                mediaExtractor.selectTrack(mediaFormats.indexOf(format));
                Surface surface = null;
                SurfaceTexture surfaceTexture = getSurfaceTexture();
                // Without a SurfaceTexture, the decoder is started with a null surface and no
                // frame listener is registered.
                if (surfaceTexture != null) {
                    surface = new Surface(surfaceTexture);
                    startListen(this::captureFrame);
                }
                decoder.startDecoder(format, surface, this);
                ret = true;
            }
        }
        return ret;
    }

    private List<MediaFormat> splitFile() {
        List<MediaFormat> mediaFormats = new ArrayList<>();
        String file = onFileRequest();
        // onFileRequest has already advanced currentPosition at this point. An extractor that is
        // still open makes the method return an empty list, so startFileCapture reports failure.
        if (!TextUtils.isEmpty(file) && mediaExtractor == null) {
            HiCloudLog.d(TAG, "startCapture:" + file);
            try {
                mediaExtractor = new MediaExtractor();
                mediaExtractor.setDataSource(file);
                HiCloudLog.i(TAG, "track count:" + mediaExtractor.getTrackCount());
                for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                    MediaFormat format = mediaExtractor.getTrackFormat(i);
                    if (format != null) {
                        mediaFormats.add(format);
                    }
                }
                // For example, "/data/clip.mp4" dumps to "/data/clip.264". A path with no dot, or
                // with its only dot at index 0, is not dumped.
                int index = file.lastIndexOf(".");
                if (testDump && index > 0) {
                    String dumpFile = file.substring(0, index) + ".264";
                    HiCloudLog.d(TAG, "start dump:" + dumpFile);
                    SimulcastVideoEncoder.nativeSetDumpFile(dumpFile);
                }
            } catch (IOException exception) {
                HiCloudLog.e(TAG, "can not open file:" + file + ",exception:" + exception);
            }
        } else {
            HiCloudLog.w(TAG, "no available file or wrong state");
        }
        return mediaFormats;
    }

    /**
     * The decoder is stopped before the extractor is released because onInputData and onDecodeDone
     * read the extractor. Nulling the extractor is what lets splitFile open the next file.
     */
    private void stopFileCapture() {
        stopListen();
        decoder.stopDecoder();
        loopTimes = 0;
        totalDuration = 0;
        if (mediaExtractor != null) {
            mediaExtractor.release();
            mediaExtractor = null;
        }
    }

    @Override
    protected void startInternal() {
        // A running decoder means a file is already open, so a second start is refused rather than
        // opening another extractor.
        if (!decoder.isStarted()) {
            if (!startFileCapture()) {
                HiCloudLog.w(TAG, "startInternal failed");
            }
        } else {
            HiCloudLog.w(TAG, "startCapture already started");
        }

    }

    @Override
    protected void stopInternal() {
        HiCloudLog.d(TAG, "stopInternal");
        stopFileCapture();
        HiCloudLog.d(TAG, "stopInternal done");
    }

    @Override
    protected void disposeInternal() {
        // do nothing
    }

    @Override
    public void changeCaptureFormat(final int width, final int height, final int frameRate) {
        // Stop, helper re-creation and start run in this order as one task on the caller thread.
        executeOnCallerThread(() -> {
            stopCapture();
            createSurfaceTextureHelper();
            startCapture(width, height, frameRate);
        }, false);
    }

    @Override
    public boolean isScreenCast() {
        return false;
    }

    @Override
    public void onInputData(ByteBuffer inputBuffer, MediaCodec.BufferInfo info) {
        if (inputBuffer != null && info != null) {
            // Timestamps keep rising across replays. With totalDuration 10,000,000 µs and
            // loopTimes 1, a sample at 2,000,000 µs is stamped 12,000,000 µs.
            info.presentationTimeUs = mediaExtractor.getSampleTime() + loopTimes * totalDuration;
            // readSampleData returns -1 once the track is exhausted, and that value is what
            // info.size carries.
            info.size = mediaExtractor.readSampleData(inputBuffer, 0);
            mediaExtractor.advance();
            inputFrame();
        } else {
            HiCloudLog.e(TAG, "onInputData bad parameters, inputBuffer:" + inputBuffer + ",info:" + info);
        }
    }

    @Override
    public void onOutputData(VideoFrame.Buffer buffer, long timestamp) {
        executeOnCaptureThread(() -> {
            // Decoded buffers are wrapped with rotation 0, and the wrapper is released after
            // captureFrame has consumed it.
            VideoFrame videoFrame = new VideoFrame(buffer, 0, timestamp);
            captureFrame(videoFrame);
            videoFrame.release();
        });
    }

    @Override
    public void onFormatChanged(int width, int height) {
        setTextureSize(width, height);
    }

    @Override
    public boolean onDecodeDone() {
        // With more than one file, onFileSwitch restarts capture on the next file, so there is no
        // replay. With a single file, the same file loops.
        boolean loop = !onFileSwitch();
        // Once the last listed file has been handed out, dumping is switched off for the rest of
        // the session.
        if (onFileRepeated()) {
            testDump = false;
            SimulcastVideoEncoder.nativeSetDumpFile("");
            HiCloudLog.d(TAG, "need not dump any more");
        }
        if (loop) {
            loopTimes++;
            HiCloudLog.d(TAG, "onDecodeDone to loop:" + loopTimes);
            // loopTimes is incremented before seeking back to the first sync frame, so the
            // replayed samples get the next duration offset.
            mediaExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
        return loop;
    }

    @Override
    public void onCodecError() {
        stopFileCapture();
    }

    public void addCapturedFile(String file) {
        File targetFile = new File(file);
        if (targetFile.exists()) {
            transverseFiles(targetFile);
        }
    }

    public void removeCapturedFile() {
        captureFiles.clear();
        currentPosition = 0;
    }

    /**
     * Depth-first walk: directories are expanded and files appended. File.listFiles gives no
     * ordering guarantee, and empty or unreadable directories add nothing.
     */
    private void transverseFiles(@NonNull File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File tempFile : files) {
                    transverseFiles(tempFile);
                }
            }
        } else {
            captureFiles.add(file.getAbsolutePath());
            HiCloudLog.d(TAG, "transverseFiles added:" + file.getAbsolutePath());
        }
    }

    public String onFileRequest() {
        // Wraps around. With 3 files and currentPosition 3, the position resets to 0, the first
        // path is returned and the position becomes 1. An empty list returns null.
        if (captureFiles.size() <= currentPosition) {
            currentPosition = 0;
        }
        String file = null;
        if (captureFiles.size() > currentPosition) {
            file = captureFiles.get(currentPosition++);
        }
        return file;
    }

    public boolean onFileSwitch() {
        boolean next = false;
        if (captureFiles.size() > 1) {
            // Asks for a capture restart with the current width, height and fps. Returning true
            // tells onDecodeDone not to seek back and loop.
            changeCaptureFormat(width, height, fps);
            next = true;
        }
        return next;
    }

    public boolean onFileRepeated() {
        // True right after the last path was handed out, for example with 3 files and
        // currentPosition 3.
        return captureFiles.size() == currentPosition;
    }
}

/*
 * Buffers encoded audio and video frames and writes them into a series of MP4 files through
 * MediaMuxerEngine, keeping a rolling pre-record window while only previewing. A three-state
 * machine drives it: startPreview creates and starts both encoders, startRecord and stopRecord
 * switch between preview and record, and stopPreview returns to idle. Frames enter two bounded
 * queues through addVideoFrames and addAudioFrames. Meanwhile execute loops on its own thread,
 * trimming stale frames in preview and draining the queues in record. In record it starts a new
 * file at the first key frame past each segment boundary.
 */
package com.example.mediarecordengine;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class MediaRecord extends MediaRecordThread
{
    private static final String TAG = "MediaRecord";

    /**
     * Values held in codecState: startPreview leaves idle, startRecord and stopRecord move between
     * preview and record, and stopPreview returns to idle.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_START_PREVIEW = 1;
    private static final int STATE_START_RECORD = 2;

    /**
     * One second in microseconds; the cache window is the pre-record value plus this.
     */
    private static final int EXPANDED_TIME_US = 1000000;
    /**
     * Each queue holds at most this many frames; ArrayBlockingQueue.offer returns false when full,
     * so the add methods drop the new frame instead of blocking.
     */
    private static final int QUEUE_CAPACITY = 2000;

    private MediaMuxerEngine mediaMuxerEngine = null;
    private MediaFormat audioFormat = null;
    private MediaFormat videoFormat = null;

    /**
     * Track indices returned by addTrack in startMuxer; -1 until the first file is opened.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;

    /**
     * Presentation time of the oldest retained frame of each kind; 0 means unset, so the add
     * methods record the first frame's time and discardFrame advances them.
     */
    private long videoPTS = 0;
    private long audioPTS = 0;

    /**
     * cachedFramesDurationUs is the age limit, compared against getSystemTimeUs, beyond which
     * discardFrame drops cached frames.
     */
    private long prerecordDuration = 0;
    private long cachedFramesDurationUs = 0;

    private long segmentDurationUs = 0;
    private int bitRate = 0;
    private int videoMimeType = MediaRecordEngine.FORMAT_H264;

    /**
     * Volatile because it is written by the control methods and startMuxer and read by execute's
     * loop and the frame entry points.
     */
    private volatile int codecState;

    /**
     * End time of the current file; startMuxer sets it to now plus segmentDurationUs, and
     * muxerData moves it to the key frame that closes the file.
     */
    private long segmentNowDurationUs = 0;
    private boolean isMuxerStarted; // muxer已启动标志位

    /**
     * Filled at the tail by addVideoFrames and addAudioFrames and drained from the head by
     * discardFrame and muxerData.
     */
    private Queue<CacheAVFrame> videoFrames = new ArrayBlockingQueue<CacheAVFrame>(QUEUE_CAPACITY);
    private Queue<CacheAVFrame> audioFrames = new ArrayBlockingQueue<CacheAVFrame>(QUEUE_CAPACITY);
    private List<CacheAVFrame> frameList = new ArrayList<>();

    private MediaAudioEncoder mediaAudioEncoder = null;
    private MediaVideoEncoder mediaVideoEncoder = null;

    private String recordedFilePath = null;
    private MediaRecordCallback mediaRecordCallback = null;

    /**
     * Per-track flags meaning the current file still accepts samples of that track; muxerData
     * clears them at the segment boundary and startMuxer sets both again.
     */
    private boolean isAudioAdded;
    private boolean isVideoAdded;


    public void setMediaRecordCallback(MediaRecordCallback mediaRecordCallback) {
        this.mediaRecordCallback = mediaRecordCallback;
    }


    public void initiate()
    {
        Log.d(TAG, "init start");

        // startPreview only proceeds from idle, so the state is set before the worker thread
        // starts.
        codecState = STATE_IDLE;
        startThread();

        Log.d(TAG, "init end");
    }

    public void unInitiate()
    {
        Log.d(TAG, "uninit start");

        stopThread();

        Log.d(TAG, "uninit end");
    }

    public void setPreRecordDuration(long millis)
    {
        // The argument is stored unchanged and added to EXPANDED_TIME_US; for example 5,000,000
        // gives a 6,000,000 window, which discardFrame subtracts from getSystemTimeUs.
        prerecordDuration = millis;
        cachedFramesDurationUs = prerecordDuration + EXPANDED_TIME_US;
    }

    public void setSegmentDuration(long millis)
    {
        // Stored unchanged; startMuxer adds it to getSystemTimeUs to set each file's end time.
        segmentDurationUs = millis;
    }

    public void setBitRate(int bitRate)
    {
        this.bitRate = bitRate;
    }

    public void setVideoMimeType(int videoMimeType)
    {
        this.videoMimeType = videoMimeType;
    }

    public void startPreview(int video_width, int video_height)
    {
        // Only runs from idle; the PTS bases are reset so the first frames of this session become
        // the oldest cached times.
        if (codecState != STATE_IDLE)
        {
            Log.d(TAG, "startPreview BAD STATE: " + codecState);
            return ;
        }

        Log.i(TAG, "startPreview begin");

        videoPTS = 0;
        audioPTS = 0;

        // The state leaves idle before startRunnable, because execute's loop ends as soon as it
        // reads idle.
        codecState = STATE_START_PREVIEW;

        mediaAudioEncoder = new MediaAudioEncoder(MediaRecord.this);
        mediaVideoEncoder = new MediaVideoEncoder(MediaRecord.this, video_width, video_height, bitRate, videoMimeType);

        mediaAudioEncoder.prepare();
        mediaVideoEncoder.prepare();

        mediaVideoEncoder.start();
        mediaAudioEncoder.start();

        startRunnable();

        Log.i(TAG, "startPreview end");
    }

    public void stopPreview()
    {
        Log.i(TAG, "stopPreview start");

        // Setting idle first stops the frame entry points from forwarding to the encoders and
        // makes execute's loop exit and release the muxer. The encoders must exist from
        // startPreview, as they are used without null checks.
        codecState = STATE_IDLE;

        mediaAudioEncoder.stop();
        mediaAudioEncoder.unInit();
        mediaAudioEncoder = null;

        mediaVideoEncoder.stop();
        mediaVideoEncoder.unInit();
        mediaVideoEncoder = null;

        Log.i(TAG, "stopPreview end");
    }

    public void startRecord()
    {

        // Accepted only in preview and only once both encoders have reported a format, because
        // startMuxer adds a track from each; the file itself is opened later by execute.
        if (codecState != STATE_START_PREVIEW || videoFormat == null || audioFormat == null)
        {
            Log.d(TAG, "startRecord BAD STATE:" + codecState);
            return ;
        }

        Log.d(TAG, "startRecord  ----  " + codecState);

        codecState = STATE_START_RECORD;
    }

    public void stopRecord()
    {
        if (codecState != STATE_START_RECORD)
        {
            Log.d(TAG, "stopRecord BAD STATE: " + codecState);
            return ;
        }

        // Back in preview, execute releases the muxer, which finalises the file and reports it
        // through onFinishMediaRecord, then resumes trimming.
        codecState = STATE_START_PREVIEW;

        Log.d(TAG, "startRecord  ----  " + codecState);
    }

    /**
     * 编码器回调的audio编码格式
     * @param format
     */
    public void setAudioFormat(MediaFormat format)
    {
        // The formats are never cleared, so once both are set each later call of either setter
        // fires onFinishStartPreview again.
        audioFormat = format;

        callFinishStartPreview();
    }


    /**
     * 编码器回调的video编码格式
     * @param format
     */
    public void setVideoFormat(MediaFormat format)
    {
        videoFormat = format;

        callFinishStartPreview();
    }


    public boolean hasVideoFormat()
    {
        return videoFormat != null;
    }


    public boolean hasAudioFormat()
    {
        return audioFormat != null;
    }


    // 将相机预览帧送入视频编码器
    public void processPreviewFrame(YUVFrame yuvFrame)
    {
        Log.d(TAG, "processPreviewFrame : " + yuvFrame.timestampUs);

        // While idle no encoder exists, so frames are dropped.
        if (codecState ==  STATE_START_PREVIEW || codecState == STATE_START_RECORD)
        {
            mediaVideoEncoder.processPreviewFrame(yuvFrame);
        }
    }


    public void processAudioFrame(PCMFrame pcmFrame)
    {
        if (codecState ==  STATE_START_PREVIEW || codecState == STATE_START_RECORD)
        {
            mediaAudioEncoder.addAudioFrames(pcmFrame);
        }
    }


    public void addVideoFrames(CacheAVFrame frame)
    {
        Log.d(TAG, "addVideoFrames pts: " + frame.getBufferInfo().presentationTimeUs);
        videoFrames.offer(frame);
        Log.d(TAG, "==================================");

        // Zero only before the first frame or after startPreview resets it, so it marks the oldest
        // cached frame until discardFrame moves it on.
        if (videoPTS == 0)
        {
            videoPTS = frame.getBufferInfo().presentationTimeUs;
        }
    }


    public void addAudioFrames(CacheAVFrame frame)
    {
        // The same lock is taken by muxerData when it peeks at the audio head.
        synchronized(audioFrames)
        {
            Log.d(TAG, "addAudioFrames");
            audioFrames.offer(frame);

            if (audioPTS == 0)
            {
                audioPTS = frame.getBufferInfo().presentationTimeUs;
            }
        }
    }

    @Override
    protected void execute()
    {
        // Preview passes drop the muxer and trim the cache; record passes open a file on first
        // entry and write queued frames; the helpers sleep 30 or 40 ms per pass. When stopPreview
        // sets idle the loop ends and any open file is released.
        while (codecState != STATE_IDLE)
        {
            switch (codecState)
            {
            case STATE_IDLE:
                break;

            case STATE_START_PREVIEW:
                // Leaving record lands here, so the file is closed, and clearing isMuxerStarted
                // makes the next record pass open a fresh one.
                releaseMuxer();
                isMuxerStarted = false;
                discardFrame();

                break;

            case STATE_START_RECORD:
                if (!isMuxerStarted)
                {
                    // isMuxerStarted is set even when startMuxer fails; startMuxer has then
                    // already switched the state back to preview, so the next pass takes the
                    // preview branch.
                    restartMuxer();
                    isMuxerStarted = true;
                }

                // Null when the MediaMuxerEngine constructor threw.
                if (mediaMuxerEngine != null)
                {
                    muxerData();
                }

                break;
            }
        }

        releaseMuxer();
        isMuxerStarted = false;
    }


    // 丢弃过期帧
    private void discardFrame()
    {
        long currentTimeUs = getSystemTimeUs();
        // With now at 10,000,000 and a 1,005,000 window the limit is 8,995,000; trimming runs only
        // when the oldest video frame is older than that.
        long minCacheFramePTS = currentTimeUs - cachedFramesDurationUs;

        if (videoPTS < minCacheFramePTS)
        {
            //过滤掉过期的视频帧
            while (!videoFrames.isEmpty())
            {
                CacheAVFrame frame = videoFrames.element();

                // Video is dropped up to, not including, the first key frame newer than the limit,
                // so the retained video starts at a key frame and videoPTS becomes its time; flags
                // are compared for equality with BUFFER_FLAG_KEY_FRAME.
                if (frame.getBufferInfo().flags == MediaCodec.BUFFER_FLAG_KEY_FRAME
                    && frame.getBufferInfo().presentationTimeUs > minCacheFramePTS)
                {
                    videoPTS = frame.getBufferInfo().presentationTimeUs;
                    break;
                }

                Log.d(TAG, "removeVideoFrames");

                frame.reset(); //清空frame
                videoFrames.remove(); //移除首帧
            }

            //过滤掉过期的音频帧
            while (!audioFrames.isEmpty())
            {
                // Audio at or before the first retained video time is dropped, and audioPTS
                // follows the head; if the video queue emptied, videoPTS keeps its old value.
                CacheAVFrame frame = audioFrames.element();

                audioPTS = frame.getBufferInfo().presentationTimeUs;

                if (audioPTS > videoPTS)
                {
                    break;
                }

                Log.d(TAG, "removeaudioFrames");

                frame.reset(); //清空frame
                audioFrames.remove(); //移除首帧
            }
        }

        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    // 开启muxer后开始拼装mp4
    private void muxerData()
    {
        // 写视频帧
        while (isVideoAdded && !videoFrames.isEmpty())
        {
            // Video is written in order until the head is a key frame past segmentNowDurationUs;
            // that frame stays queued to open the next file.
            CacheAVFrame frame;
            synchronized(videoFrames)
            {
                Log.d(TAG, "videoFrames size = " + videoFrames.size());

                frame = videoFrames.element();

            }

            //判断文件时间长度是否达到设定值
            if (frame.getBufferInfo().flags == MediaCodec.BUFFER_FLAG_KEY_FRAME
                && frame.getBufferInfo().presentationTimeUs > segmentNowDurationUs)
            {
                Log.d(TAG, "   pts = " + frame.getBufferInfo().presentationTimeUs + "   segmentNowDurationUs " + segmentNowDurationUs);

                // For example a file opened at 20,000,000 with segmentDurationUs 60,000,000 has
                // boundary 80,000,000; a key frame at 80,033,000 stops the video and becomes the
                // exact boundary for audio.
                segmentNowDurationUs = frame.getBufferInfo().presentationTimeUs;
                isVideoAdded = false;
                break;
            }
            Log.d(TAG, "writeSampleData :  keyframe = " + (frame.getBufferInfo().flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) + "   pts = " + frame.getBufferInfo().presentationTimeUs);

            mediaMuxerEngine.writeSampleData(videoTrackIndex, frame.getByteBuffer(), frame.getBufferInfo());
            frame.reset(); //清空frame
            videoFrames.remove(); //移除首帧
        }

        // 音频帧追视频帧
        while (isAudioAdded && !audioFrames.isEmpty())
        {
            // Audio up to the boundary goes into this file; the first later sample stays queued,
            // and once video has finished this file the audio is marked finished too.
            CacheAVFrame frame;
            synchronized(audioFrames)
            {
                frame = audioFrames.element();
            }

            if (frame.getBufferInfo().presentationTimeUs <= segmentNowDurationUs)
            {
                mediaMuxerEngine.writeSampleData(audioTrackIndex, frame.getByteBuffer(), frame.getBufferInfo());
                frame.reset();
                audioFrames.remove();
            }
            else
            {
                if (!isVideoAdded)
                {
                    isAudioAdded = false;
                }
                break;
            }
        }

        // Only when both tracks reached the boundary is the file closed and the next one opened;
        // the frames left at the queue heads go into the new file.
        if (!isAudioAdded && !isVideoAdded)
        {
            restartMuxer();
        }

        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    private void restartMuxer()
    {
        Log.i(TAG, "restartMuxer");

        releaseMuxer();
        startMuxer();
    }


    private synchronized void startMuxer()
    {
        Log.i(TAG, "startMuxer start");

        // mediaRecordCallback is used without a null check, so a callback must be set before
        // recording starts.
        recordedFilePath = mediaRecordCallback.onGetMediaFileName();
        segmentNowDurationUs = getSystemTimeUs() + segmentDurationUs;

        try
        {
            // On failure mediaMuxerEngine stays null, since restartMuxer released it first, and
            // the state falls back to preview so execute stops retrying.
            mediaMuxerEngine = new MediaMuxerEngine(recordedFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            if (codecState == STATE_START_RECORD)
            {
                codecState = STATE_START_PREVIEW;
            }
            return;
        }

        // Tracks are added before the muxer starts; video always, audio only when its format is
        // known.
        videoTrackIndex = mediaMuxerEngine.addTrack(videoFormat);

        if (audioFormat != null)
        {
            audioTrackIndex = mediaMuxerEngine.addTrack(audioFormat);
        }

        mediaMuxerEngine.startMuxer();

        isVideoAdded = true;
        isAudioAdded = true;

        Log.i(TAG, "startMuxer end");
    }


    private synchronized void releaseMuxer()
    {
        // A null engine makes this a no-op; otherwise the file is finalised and its path handed to
        // onFinishMediaRecord. It locks the same monitor as startMuxer.
        if (mediaMuxerEngine != null)
        {
            Log.i(TAG, "releaseMuxer start");

            mediaMuxerEngine.stop();
            mediaMuxerEngine.release();
            mediaMuxerEngine = null;

            if(mediaRecordCallback != null)
            {
                mediaRecordCallback.onFinishMediaRecord(recordedFilePath);
            }

            Log.i(TAG, "releaseMuxer end");
        }
    }


    private void callFinishStartPreview()
    {
        // Fires only once both formats have arrived, the same requirement startRecord checks.
        if (hasAudioFormat() && hasVideoFormat())
        {
            if (mediaRecordCallback != null)
            {
                mediaRecordCallback.onFinishStartPreview();
            }
        }
    }


    public long getSystemTimeUs()
    {
        // Monotonic System.nanoTime in microseconds; discardFrame and startMuxer compare it
        // directly against frame presentation times.
        return System.nanoTime()/1000;
    }
}

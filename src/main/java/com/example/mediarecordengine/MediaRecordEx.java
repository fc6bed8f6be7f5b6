/*
 * Buffers encoded audio and video frames handed in from other threads and, on a background handler
 * thread, writes them into MP4 files through MediaMuxerEngine. The caller drives a three-state
 * machine: init starts the thread, startPreview posts the execute loop, startRecord and stopRecord
 * switch between preview and recording, and stopPreview ends the loop. In preview the loop trims
 * the queues so only the pre-record window, starting at a key frame, stays buffered. In recording
 * it drains the queues into the current file and rolls to a new file at the first key frame past
 * each fragment end, reporting names, completions and failures through MediaRecordCallback.
 */
package com.example.mediarecordengine;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 视频录制类
 * 目前只录制音视频
 */
public class MediaRecordEx extends MediaRecordThread {
    private static final String TAG = "MediaRecordEx";
    // 录制的视频封装对象
    private MediaMuxerEngine mediaMuxerEngine = null;
    // 音频编码格式
    private MediaFormat audioFormat = null;
    // 视频编码格式
    private MediaFormat videoFormat = null;

    /**
     * Muxer index of the audio track, assigned in startMuxer for each new file; -1 until the first
     * file is opened.
     */
    private int audiotrack = -1;

    /**
     * Same for video; both tracks are added again to every fragment file.
     */
    private int videotrack = -1;

    // 视频当前的时间戳
    private long videoPresentationTime = 0;

    // 音频当前的时间戳
    private long audioPresentationTime = 0;

    // 预录制视频的持续时间
    private long preDuration = 0;

    // 预录制视频丢弃的时长
    private long preTimePlug = 0;

    // 分片的时长
    private long fragmentDuration = 0;

    // 当前分片结束的时间
    private long currentFilePresentTime = 0;

    // 文件数量
    private int fileCount = 0;

    // 视频通道开始写入
    private boolean videoStart = false;

    /**
     * True while the current file still accepts audio; cleared once audio passes
     * currentFilePresentTime after video has finished, and both flags false trigger the next file.
     */
    private boolean audioStart = false;

    // 存放视频帧对象的缓冲队列
    private Queue videoBuffers = new ArrayBlockingQueue(2000);

    //存放音频帧对象的缓冲队列
    private Queue audioBuffers = new ArrayBlockingQueue(2000);

    /**
     * Path of the current output file from the callback; when it is null the file is opened from
     * mediaFileInfo's descriptor instead.
     */
    private String fileName = null;

    private MediaFileInfo mediaFileInfo = null;


    // 初始状态
    static final int STATE_IDLE = 0;
    // 预览状态
    static final int STATE_PREVIEW = 1;
    // 录制状态
    static final int STATE_RECORDING = 2;

    // 当前状态，默认为初始状态
    private volatile int mStat = STATE_IDLE;

    private MediaRecordCallback mediaRecordCallback = null;

    /**
     * True once a file has been opened for the current recording run; preview and idle clear it so
     * the next startRecord opens a fresh file.
     */
    private boolean isRecording = false;

    public MediaRecordEx() {

    }

    public final void setCallback(MediaRecordCallback callback) {
        this.mediaRecordCallback = callback;
    }

    public final void init() {
        mStat = STATE_IDLE;
        // init must run before startPreview, because startRunnable posts to the handler that
        // startThread creates.
        startThread();
    }

    /**
     * 设置预录制视频的时长
     *
     * @param duration 微秒
     */
    public final void setPreRecordDuration(long duration) {
        preDuration = duration;
        // The trim threshold is the pre-record duration plus one extra second; for example
        // 5_000_000 us gives preTimePlug 6_000_000, so preview keeps frames newer than now minus 6
        // s.
        preTimePlug = preDuration + 1000 * 1000;
    }

    /**
     * 设置分片视频的时长
     *
     * @param duration 微秒
     */
    public final void setFragmentDuration(long duration) {
        // Each file ends at the first video key frame later than its opening time plus this value;
        // zero rolls at the first key frame stamped after the file opened.
        fragmentDuration = duration;
    }

    /**
     * 视频Format设置进来了吗
     */
    public final boolean isVideoFormatExist() {
        return videoFormat != null;
    }

    /**
     * 音频Format设置进来了吗
     */
    public final boolean isAudioFormatExist() {
        return audioFormat != null;
    }

    /**
     * 设置音频Format
     */
    public final void setAudioFormat(MediaFormat audioFormat) {
        this.audioFormat = audioFormat;
        // The callback fires once both formats are set, whichever arrives last, and again on any
        // later format update.
        finishStartPreview();
    }

    /**
     * 设置视频Format
     */
    public final void setVideoFormat(MediaFormat videoFormat) {
        this.videoFormat = videoFormat;
        finishStartPreview();
    }

    public final void startPreview() {
        Log.d(TAG, "startPreview BAD STATE: " + mStat);
        // Only an idle recorder can enter preview, so repeated calls do not post a second execute
        // loop.
        if (mStat != STATE_IDLE) {
            Log.e(TAG, "startPreview BAD STATE: " + mStat);
            return;
        }
        // Zeroing lets setVideoData and setAudioData capture the next incoming frame's timestamp
        // as the new starting point.
        videoPresentationTime = 0;
        audioPresentationTime = 0;
        mStat = STATE_PREVIEW;
        // execute then runs on the handler thread until mStat returns to STATE_IDLE.
        startRunnable();
    }

    private void finishStartPreview() {
        if (isAudioFormatExist() && isVideoFormatExist()) {
            if (mediaRecordCallback != null) {
                mediaRecordCallback.onFinishStartPreview();
            }
        }
    }

    public final void stopPreview() {
        // mStat is volatile; the worker sees this change on its next loop pass, finalizes any open
        // file and returns.
        mStat = STATE_IDLE;
    }

    public final void startRecord() {
        Log.d(TAG, "startRecord BAD STATE: " + mStat);
        // Recording needs both formats because every file adds an audio and a video track before
        // its muxer starts.
        if (mStat != STATE_PREVIEW || videoFormat == null || audioFormat == null) {
            Log.e(TAG, "startRecord BAD STATE:" + mStat);
            return;
        }
        // fileCount counts files opened since this call; the worker opens the first file on its
        // next pass because isRecording is still false.
        fileCount = 0;
        mStat = STATE_RECORDING;
    }

    public final void stopRecord() {
        Log.d(TAG, "stopRecord BAD STATE: " + mStat);
        if (mStat != STATE_RECORDING) {
            Log.e(TAG, "stopRecord BAD STATE: " + mStat);
            return;
        }
        // Going back to preview makes the worker finalize the open file through resetMuxer and
        // resume trimming.
        mStat = STATE_PREVIEW;
    }

    /**
     * 视频帧数据接口
     */
    public final void setVideoData(MutexBean buf) {
        // Locks on the queue; offer drops the frame without error when 2000 frames are already
        // queued.
        synchronized (videoBuffers) {
            videoBuffers.offer(buf);
            // Zero means no start time yet, so only the first frame after startPreview sets it;
            // preview trimming later overwrites it.
            if (videoPresentationTime == 0) {
                videoPresentationTime = buf.getBufferInfo().presentationTimeUs;
            }
        }
    }

    public final void setAudioData(MutexBean buf) {
        synchronized (audioBuffers) {
            audioBuffers.offer(buf);
            if (audioPresentationTime == 0) {
                audioPresentationTime = buf.getBufferInfo().presentationTimeUs;
            }
        }

    }

    /**
     * Runs on the handler thread as one long task; each pass dispatches on mStat, and the return
     * in STATE_IDLE is the only exit.
     */
    @Override
    protected void execute() {
        Log.d(TAG, "start execute");

        while (true) {
            Log.d(TAG, "start execute mStat is Recording" + mStat + isRecording);
            switch (mStat) {
                case STATE_IDLE:
                    // 闲置状态，结束录制
                    resetMuxer();
                    isRecording = false;
                    return;
                case STATE_PREVIEW:
                    // Finalizes a file left open after stopRecord or a failed start before
                    // trimming resumes.
                    resetMuxer();
                    isRecording = false;
                    // 这里做抛弃预录制时长之外的帧的逻辑
                    long origin = System.nanoTime() / 1000 - preTimePlug;
                    // origin is the oldest timestamp, in microseconds on the System.nanoTime base,
                    // that preview keeps; this comparison presumes frame timestamps use the same
                    // clock.
                    Log.d(TAG, "backgroundRun STATE_PREVIEW remove video bean: " + origin + " " + videoPresentationTime);
                    // Until the first buffered video frame is older than origin nothing needs
                    // trimming, so the loop naps 30 ms and checks again.
                    if (videoPresentationTime >= origin) {
                        // 缓存的帧还未超出预录制时长，无需丢弃
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    while (!videoBuffers.isEmpty()) {
                        // 不是I帧，或者frame对应的时间戳比预录制时间还要早，那么就丢弃掉
                        MediaCodec.BufferInfo frame = ((MutexBean) videoBuffers.element()).getBufferInfo();
                        // A frame is kept only if its flags equal exactly BUFFER_FLAG_KEY_FRAME
                        // and it is newer than origin, so the kept video begins with a key frame;
                        // with origin 10_000_000, a key frame at 9_800_000 is dropped and one at
                        // 10_400_000 becomes the new start.
                        if (!(frame.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME && frame.presentationTimeUs > origin)) {
                            Log.d(TAG, "backgroundRun STATE_PREVIEW remove video bean: " + frame.presentationTimeUs);
                            videoBuffers.remove();
                        } else {
                            // 找到满足条件的I帧了，那么更新这帧的时间戳
                            videoPresentationTime = frame.presentationTimeUs;
                            Log.d(TAG, "backgroundRun STATE_PREVIEW mVideoFirstPst: " + videoPresentationTime);
                            break;
                        }
                    }

                    // Audio at or before the new video start is dropped so both tracks begin
                    // together; audioPresentationTime ends as the first kept audio timestamp, or
                    // the last dropped one if the queue empties.
                    while (!audioBuffers.isEmpty()) {
                        MutexBean audioFrame = (MutexBean) audioBuffers.element();
                        audioPresentationTime = audioFrame.getBufferInfo().presentationTimeUs;
                        if (audioPresentationTime <= videoPresentationTime) {
                            // 在videoPST之前的音频都不要了
                            Log.d(TAG, "backgroundRun STATE_PREVIEW remove audio bean: " + audioPresentationTime);
                            audioBuffers.remove();
                        } else {
                            Log.d(TAG, "backgroundRun STATE_PREVIEW audio bean: " + audioPresentationTime);
                            break;
                        }
                    }

                    break;
                case STATE_RECORDING:
                    // isRecording stays true for the whole run; later files are opened from
                    // recording() when a fragment ends.
                    if (!isRecording) {
                        int result = initFile();
                        if (result == 0) {
                            isRecording = true;
                        } else {
                            // 这个文件没有开始录制成功，停止录制
                            startRecordFailed();
                            break;
                        }
                    }
                    recording();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A file that could not be opened stops recording; the callback gets whichever target was
     * tried.
     */
    private void startRecordFailed() {
        Log.e(TAG, "start Recording fail");
        // Switching back to preview makes the worker's next pass trim buffers instead of retrying
        // the open.
        stopRecord();
        if (fileName != null) {
            mediaRecordCallback.onStartMediaRecordFailed(fileName);
        } else {
            mediaRecordCallback.onStartMediaRecordFailed(mediaFileInfo);
        }
        fileName = null;
        mediaFileInfo = null;
    }

    /**
     * One pass of the recording loop: writes queued frames to the current file, opens the next
     * file when both tracks have reached the fragment end, then naps 40 ms.
     */
    private void recording() {
        // 把视频帧写入muxer
        Log.d(TAG, "start Recording videoStart" + videoStart + audioStart);
        // Video is written in queue order until a key frame later than currentFilePresentTime;
        // that frame stays queued as the first frame of the next file.
        while (videoStart && !videoBuffers.isEmpty()) {
            MutexBean videoFrame = null;
            synchronized (videoBuffers) {
                videoFrame = (MutexBean) videoBuffers.element();
            }
            // 已经到新的i帧,创建新的文件,收到文件名称之后生成分片文件
            if (videoFrame.getBufferInfo().flags == MediaCodec.BUFFER_FLAG_KEY_FRAME
                    && videoFrame.getBufferInfo().presentationTimeUs > currentFilePresentTime) {
                // 现有muxer结束,新建的muxer开始写视频数据
                currentFilePresentTime = videoFrame.getBufferInfo().presentationTimeUs;
                // currentFilePresentTime now holds the split key frame's timestamp, so the audio
                // loop below stops where the next file's video begins.
                Log.d(TAG, "start Recording currentFilePresentTime " + currentFilePresentTime);
                videoStart = false;
                break;
            } else {
                Log.d(TAG, "backgroundRun write video timestamp: " + videoFrame.getBufferInfo().presentationTimeUs);
                mediaMuxerEngine.writeSampleData(videotrack, videoFrame.getByteBuffer(), videoFrame.getBufferInfo());
                videoBuffers.remove();
            }
        }

        // Audio is written while at or before currentFilePresentTime: the fragment end while video
        // is still running, or the split key frame time once video has stopped.
        while (audioStart && !audioBuffers.isEmpty()) {
            MutexBean mutexBean = null;
            synchronized (audioBuffers) {
                mutexBean = (MutexBean) audioBuffers.element();
            }
            Log.d(TAG, "start Recording Audio presentationTimeUs " + mutexBean.getBufferInfo().presentationTimeUs);
            if (mutexBean.getBufferInfo().presentationTimeUs <= currentFilePresentTime) {
                Log.d(TAG, "backgroundRun write audio timestamp: " + mutexBean.getBufferInfo().presentationTimeUs);
                mediaMuxerEngine.writeSampleData(audiotrack, mutexBean.getByteBuffer(), mutexBean.getBufferInfo());
                audioBuffers.remove();
            } else {
                // Audio finishes this file only after video has, since until then the cut point
                // can still move forward to a later key frame.
                if (!videoStart) {
                    audioStart = false;
                }
                break;
            }
        }

        // With both tracks done, initFile closes this file, reporting it finished, and opens the
        // next; a 60 s fragment opened at 100 s rolls at the first key frame after 160 s.
        if (!videoStart && !audioStart) {
            // 当前muxer已经写完数据，开始新的muxer
            if (initFile() != 0) {
                // A failed open for a later fragment is reported the same way as a failed first
                // file.
                startRecordFailed();
            }
        }

        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Close-then-open order means each finished callback is delivered before the next file name is
     * requested.
     */
    private int initFile() {
        resetMuxer();
        return startMuxer();
    }

    /**
     * Synchronized on this, as is resetMuxer, since both read and clear fileName and
     * mediaFileInfo.
     */
    private synchronized int startMuxer() {
        Log.d(TAG, "startMuxer mediaRecordCallback" + mediaRecordCallback);
        // 通知上层获取文件名
        fileName = mediaRecordCallback.onGetMediaFileName();
        // A path takes priority; onGetMediaFileInfo is asked only when no path is given.
        if (fileName == null) {
            mediaFileInfo = mediaRecordCallback.onGetMediaFileInfo();
        }
        Log.d(TAG, "startMuxer fileName mediaFileInfo" + fileName + " --" + mediaFileInfo);
        fileCount++;
        // 计算当前分片的结束时间
        currentFilePresentTime = System.nanoTime() / 1000 + fragmentDuration;

        // The fragment end is measured from the monotonic clock when the file opens, not from the
        // first frame written.
        Log.d(TAG, "startMuxer currentFilePresentTime" + currentFilePresentTime);

        try {
            // 新建muxer对象
            if (fileName != null) {
                mediaMuxerEngine = new MediaMuxerEngine(fileName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } else {
                mediaMuxerEngine = new MediaMuxerEngine(mediaFileInfo.mFd, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }
        } catch (IOException e) {
            e.printStackTrace();
            mediaMuxerEngine = null;
            // Any nonzero result is treated as failure by callers; the start flags are left as
            // they were.
            return 1;
        }

        // 添加音频Format、视频Format

        audiotrack = mediaMuxerEngine.addTrack(audioFormat);
        // Both tracks are added before the muxer is started.
        videotrack = mediaMuxerEngine.addTrack(videoFormat);

        // 开启muxer
        mediaMuxerEngine.startMuxer();

        // With both flags set, recording() writes to this file from its next pass.
        videoStart = true;
        audioStart = true;
        return 0;
    }

    /**
     * Does nothing when no file is open, so the preview and idle branches can call it on every
     * pass.
     */
    private synchronized void resetMuxer() {
        Log.d(TAG, "reset Muxer mediaRecordCallback" + mediaRecordCallback);
        if (mediaMuxerEngine != null) {
            // 停止mediamuxer
            mediaMuxerEngine.stop();
            mediaMuxerEngine.release();
            mediaMuxerEngine = null;
            // The finished callback reports whichever target the file was opened with; the targets
            // are cleared only when a callback is set.
            if (mediaRecordCallback != null) {
                Log.d(TAG, "reset Muxer fileName" + fileName);
                if (fileName != null) {
                    Log.d(TAG, "reset Muxer finish fileName" + fileName);
                    mediaRecordCallback.onFinishMediaRecord(fileName);
                } else {
                    Log.d(TAG, "reset Muxer finish mediaFileInfo" + mediaFileInfo);
                    mediaRecordCallback.onFinishMediaRecord(mediaFileInfo);
                }
                fileName = null;
                mediaFileInfo = null;
            }
        }
    }
}

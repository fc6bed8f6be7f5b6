/*
 * Runs control and media input for a MediaRecordEx on one background HandlerThread. The start and
 * stop calls and onVideoData/onAudioData post messages that RecordHandlerCallback sends to the
 * processMsg methods, which forward to MediaRecordEx in the order they arrive. The format,
 * duration and callback setters instead call MediaRecordEx directly on the caller's thread. The
 * posting methods do nothing while the handler is null, which is before init and after uninit.
 */
package com.example.mediarecordengine;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.nio.ByteBuffer;

public class MediaPrerecordEx {
    private static final String TAG = "MediaPrerecordEx";
    private static final int MSG_START_PREVIEW = 0;
    private static final int MSG_STOP_PREVIEW = 1;
    private static final int MSG_START_RECORD = 2;
    private static final int MSG_STOP_RECORD = 3;
    private static final int MSG_VIDEO_FORMAT = 4;
    private static final int MSG_AUDIO_FORMAT = 5;
    private static final int MSG_VIDEO_DATA = 6;
    private static final int MSG_AUDIO_DATA = 7;

    private HandlerThread mBackgroundThread = null;
    private Handler.Callback mCallback = null;
    private Handler mBackgroundHandler = null;
    /**
     * Created with this object; init initialises it before the background thread starts.
     */
    private MediaRecordEx mMediaRecordEx = new MediaRecordEx();
    private int mWidth = 0;
    private int mHeight = 0;
    private long mPrerecordDuration = 0L;
    private long mFragmentDuration = 0L;

    public void init(int width, int height) {
        mWidth = width;
        mHeight = height;
        mMediaRecordEx.init();

        startBackgroundThread();
    }

    public void uninit() {
        stopBackgroundThread();
    }

    public void setMediaRecordCallback(MediaRecordCallback callback) {
        mMediaRecordEx.setCallback(callback);
    }

    public void setPrerecordDuration(long duration){
        mPrerecordDuration = duration;
        mMediaRecordEx.setPreRecordDuration(mPrerecordDuration);
    }

    public void setFragmentDuration(long duration) {
        mFragmentDuration = duration;
        mMediaRecordEx.setFragmentDuration(mFragmentDuration);
    }

    public boolean isVideoFormatExist() {
        return mMediaRecordEx.isVideoFormatExist();
    }

    public boolean isAudioFormatExist() {
        return mMediaRecordEx.isAudioFormatExist();
    }

    public void setVideoFormat(MediaFormat format) {
        mMediaRecordEx.setVideoFormat(format);
    }

    public void setAudioFormat(MediaFormat format) {
        mMediaRecordEx.setAudioFormat(format);
    }


    /**
     * Only posts a request, so it returns before MediaRecordEx has started the preview.
     */
    public void startPreview() {
        if(mBackgroundHandler != null)
        {
            mBackgroundHandler.sendEmptyMessage(MSG_START_PREVIEW);
        }
    }

    public void stopPreview() {
        if(mBackgroundHandler != null)
        {
            mBackgroundHandler.sendEmptyMessage(MSG_STOP_PREVIEW);
        }
    }

    public void startRecord() {
        if(mBackgroundHandler != null)
        {
            mBackgroundHandler.sendEmptyMessage(MSG_START_RECORD);
        }
    }

    public void stopRecord() {
        if(mBackgroundHandler != null)
        {
            mBackgroundHandler.sendEmptyMessage(MSG_STOP_RECORD);
        }
    }

    /**
     * The handler is read once into a local so that an uninit clearing the field after the null
     * check cannot cause a NullPointerException. The buffer and info are passed to MutexBean
     * without a copy here; true marks video, matching false in onAudioData.
     */
    public void onVideoData(ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
        Handler handler = mBackgroundHandler;
        if (handler != null) {
            Message reqMsg = Message.obtain();
            reqMsg.what = MSG_VIDEO_DATA;
            reqMsg.obj = new MutexBean(true, data, bufferInfo);
            handler.sendMessage(reqMsg);
        }
    }

    public void onAudioData(ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
        Handler handler = mBackgroundHandler;
        if (handler != null) {
            Message reqMsg = Message.obtain();
            reqMsg.what = MSG_AUDIO_DATA;
            reqMsg.obj = new MutexBean(false, data, bufferInfo);
            handler.sendMessage(reqMsg);
        }
    }


    /**
     * The thread must be started before getLooper, which waits until the looper exists.
     */
    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("Background");
        mCallback = new RecordHandlerCallback(this);
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper(), mCallback);
    }

    /**
     * quitSafely lets messages already due be handled before the looper stops, and join waits for
     * that to finish. The fields are cleared only after the join, and stay set if the join is
     * interrupted.
     */
    private void stopBackgroundThread() {
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each processMsg method locks this instance, so they never interleave with other synchronized
     * methods of this object.
     */
    private synchronized void processMsgStartPreview() {
        mMediaRecordEx.startPreview();
    }

    private synchronized void processMsgStopPreview() {
        mMediaRecordEx.stopPreview();
    }

    private synchronized void processMsgStartRecord() {
        mMediaRecordEx.startRecord();
    }

    private synchronized void processMsgStopRecord() {
        mMediaRecordEx.stopRecord();
    }

    private synchronized void processMsgVideoFormat(Message msgReq){
        MediaFormat mediaFormat = (MediaFormat)msgReq.obj;
        mMediaRecordEx.setVideoFormat(mediaFormat);
    }

    private synchronized void processMsgAudioFormat(Message msgReq){
        MediaFormat mediaFormat = (MediaFormat)msgReq.obj;
        mMediaRecordEx.setAudioFormat(mediaFormat);
    }

    private synchronized void processMsgVideoData(Message msgReq) {
        MutexBean mutexBean = (MutexBean)msgReq.obj;
        mMediaRecordEx.setVideoData(mutexBean);
    }

    private synchronized void processMsgAudioData(Message msgReq){
        MutexBean mutexBean = (MutexBean)msgReq.obj;
        mMediaRecordEx.setAudioData(mutexBean);
    }

    /**
     * Inner class, so it calls the outer instance's processMsg methods directly.
     */
    public class RecordHandlerCallback implements Handler.Callback{

        public RecordHandlerCallback(MediaPrerecordEx engine){

        }

        @Override
        public final boolean handleMessage(Message msg){
            // A message code not listed here is ignored.
            switch (msg.what){
                case MSG_START_PREVIEW:{
                    processMsgStartPreview();
                }
                break;
                case MSG_STOP_PREVIEW:{
                    processMsgStopPreview();
                }
                break;
                case MSG_START_RECORD:{
                    processMsgStartRecord();
                }
                break;
                case MSG_STOP_RECORD:{
                    processMsgStopRecord();
                }
                break;
                case MSG_VIDEO_FORMAT:{
                    processMsgVideoFormat(msg);
                }
                break;
                case MSG_AUDIO_FORMAT:{
                    processMsgAudioFormat(msg);
                }
                break;
                case MSG_VIDEO_DATA:{
                    processMsgVideoData(msg);
                }
                break;
                case MSG_AUDIO_DATA:{
                    processMsgAudioData(msg);
                }
                break;
            }
            // Returning false lets Handler also call its own handleMessage, which does nothing for
            // a plain Handler.
            return false;
        }
    }
}

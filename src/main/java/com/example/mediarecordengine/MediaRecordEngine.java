/*
 * Wraps MediaRecord and AudioRecordEngine behind one HandlerThread. Control calls, camera frames
 * and audio frames are all posted as messages, and RecordHandlerCallback replays them in arrival
 * order on that thread through synchronized processMsg methods that forward to MediaRecord. init
 * must run first because it creates the thread, the handler and both recorders that the other
 * methods dereference. uninit stops the recorders and then the thread. Messages handled after
 * uninit clears mediaRecord are ignored by the null checks.
 */
package com.example.mediarecordengine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

public class MediaRecordEngine implements AudioRecordEngine.IAudioFrame
{

    /**
     * Codec selectors passed through setVideoFormat to MediaRecord and on to MediaVideoEncoder.
     */
    public static final int FORMAT_H264 = 1;
    public static final int FORMAT_H265 = 2;

    public Queue mDataQueue = new LinkedList();

    private static final String TAG = "MediaRecordEngine";
    /**
     * One code per entry point, dispatched by RecordHandlerCallback.
     */
    private static final int MSG_START_PREVIEW = 0;
    private static final int MSG_STOP_PREVIEW = 1;
    private static final int MSG_START_RECORD = 2;
    private static final int MSG_STOP_RECORD = 3;
    private static final int MSG_PREVIEW_FRAME = 4;
    private static final int MSG_AUDIO_FRAME = 5;

  private int width = 0;
    private int height = 0;
    private long prerecordDuration = 0;
    private long segmentDuration = 0;
  private int bitRate = 0;
  private int videoMimeType = FORMAT_H264;

    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private Handler.Callback recordHandlerCallback;

    private MediaRecord mediaRecord;
    private AudioRecordEngine audioRecord;


    public void init(int width, int height)
    {
        Log.d(TAG, "init: width = " + width + "  height = " + height);
        // The handler exists before audioRecord starts, since onAudioFrame posts to it.
        startBackgroundThread();

      this.width = width;
      this.height = height;

        mediaRecord = new MediaRecord();
        audioRecord = new AudioRecordEngine();

        Log.d(TAG, "mediaRecord.initiate()");
        mediaRecord.initiate();
        audioRecord.initiate();
        audioRecord.setOnAudioFrame(this);
        audioRecord.start();
    }

    public void uninit()
    {
        Log.d(TAG, "uninit");
        if (mediaRecord != null)
        {
            mediaRecord.unInitiate();
            // Clearing under the same lock as the synchronized processMsg methods waits out any
            // message being handled, and later messages skip the null reference.
            synchronized (this)
            {
                mediaRecord = null;
            }
        }

        if (audioRecord != null)
        {
            audioRecord.stop();
            audioRecord.unInitiate();
            audioRecord = null;
        }

        // The thread stops last, after both recorders.
        stopBackgroundThread();
    }

    /**
     * This and the setters below require init, as mediaRecord is used without a null check.
     */
    public void setMediaRecordCallback(MediaRecordCallback mediaRecordCallback) {
        mediaRecord.setMediaRecordCallback(mediaRecordCallback);
    }

    public void setPrerecordDuration(long millis)
    {
        prerecordDuration = millis;
        // The pre-record window changes at once in MediaRecord's trimming; bit rate and codec only
        // reach the encoder at the next startPreview.
        mediaRecord.setPreRecordDuration(millis);
    }

    public void setSegmentDuration(long millis)
    {
        segmentDuration = millis;
        mediaRecord.setSegmentDuration(millis);
    }

    public void setBitRate(int bitRate)
    {
        this.bitRate = bitRate;
        mediaRecord.setBitRate(bitRate);
    }

    public void setVideoFormat(int videoMimeType)
    {
        this.videoMimeType = videoMimeType;
        mediaRecord.setVideoMimeType(videoMimeType);
    }


    public void startPreview()
    {
        Log.d(TAG, "startPreview");
        // Posting keeps state changes on the handler thread, in order with queued frames; unlike
        // stopPreview this requires init.
        backgroundHandler.sendEmptyMessage(MSG_START_PREVIEW);
    }

    public void stopPreview()
    {
        Log.d(TAG, "stopPreview");
        if (backgroundHandler != null)
        {
            backgroundHandler.sendEmptyMessage(MSG_STOP_PREVIEW);
        }

    }

    public void startRecord()
    {
        Log.d(TAG, "startRecord");
        backgroundHandler.sendEmptyMessage(MSG_START_RECORD);
    }

    public void stopRecord()
    {
        Log.d(TAG, "stopRecord");
        backgroundHandler.sendEmptyMessage(MSG_STOP_RECORD);
    }


    public void onPreviewFrame(YUVFrame yuvFrame)
    {
        // The frame object itself is handed to the handler thread and processed after any messages
        // already queued; Message.obtain reuses pooled messages.
        Message msg = Message.obtain();
        msg.what = MSG_PREVIEW_FRAME;
        msg.obj = yuvFrame;

        backgroundHandler.sendMessage(msg);
    }


    private void startBackgroundThread()
    {
        backgroundThread = new HandlerThread("Background");
        backgroundThread.start();

        recordHandlerCallback = new RecordHandlerCallback(this);
        backgroundHandler = new Handler(backgroundThread.getLooper(), recordHandlerCallback);

        Log.d(TAG, "startBackgroundThread end");
    }


    private void stopBackgroundThread()
    {
        if (backgroundThread != null)
        {
            // quitSafely lets messages already due run first and join waits for the thread to end;
            // if join is interrupted the thread reference is kept but the handler is still
            // cleared.
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        backgroundHandler = null;
    }


    /**
     * Runs on the handler thread and locks this engine, so uninit cannot clear mediaRecord
     * mid-call; the other processMsg methods follow the same pattern.
     */
    private synchronized void processMsgStartPreview()
	{
        Log.d(TAG, "processMsgStartPreview");
        if (mediaRecord != null)
        {
            mediaRecord.startPreview(width, height);
        }
    }


    private synchronized void processMsgStopPreview()
    {
        Log.d(TAG, "processMsgStopPreview");
        if (mediaRecord != null)
        {
            mediaRecord.stopPreview();
        }
    }


    private synchronized void processMsgStartRecord()
    {
        Log.d(TAG, "processMsgStartRecord");
        if (mediaRecord != null)
        {
            mediaRecord.startRecord();
        }
    }


    private synchronized void processMsgStopRecord()
    {
        Log.d(TAG, "processMsgStopRecord");
        if (mediaRecord != null)
        {
            mediaRecord.stopRecord();
        }
    }


    private synchronized void processMsgPreviewFrame(Message msg)
    {
        YUVFrame yuvFrame = (YUVFrame) msg.obj;

        if (mediaRecord != null)
        {
            mediaRecord.processPreviewFrame(yuvFrame);
        }
    }


    private synchronized void processMsgAudioFrame(Message msg)
    {
        PCMFrame pcmFrame = (PCMFrame) msg.obj;

        if (mediaRecord != null)
        {
            mediaRecord.processAudioFrame(pcmFrame);
        }
    }


    public class RecordHandlerCallback implements Handler.Callback
    {
        /**
         * The argument is unused; as an inner class the callback reaches the engine's methods
         * through its enclosing instance.
         */
        public RecordHandlerCallback(MediaRecordEngine mediaRecordEngine)
        {
        }

        @Override
        public final boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_START_PREVIEW:
                    processMsgStartPreview();
                    break;

                case MSG_STOP_PREVIEW:
                    processMsgStopPreview();
                    break;

                case MSG_START_RECORD:
                    processMsgStartRecord();
                    break;

                case MSG_STOP_RECORD:
                    processMsgStopRecord();
                    break;

                case MSG_PREVIEW_FRAME:
                    processMsgPreviewFrame(msg);

                    break;

                case MSG_AUDIO_FRAME:
                    processMsgAudioFrame(msg);

                    break;

                default:
                    break;
            }

            // Returning false lets the Handler's own handleMessage run afterwards, which does
            // nothing for the plain Handler built in startBackgroundThread.
            return false;
        }
    }


    @Override
    public void onAudioFrame(PCMFrame pcmFrame)
    {
        // Audio is posted like video so MediaRecord receives both on the handler thread.
        Message msg = Message.obtain();
        msg.what = MSG_AUDIO_FRAME;
        msg.obj = pcmFrame;

        backgroundHandler.sendMessage(msg);
    }

}

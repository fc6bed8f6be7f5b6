/*
 * Runs a subclass's execute on a dedicated HandlerThread: startThread creates the thread and its
 * handler, startRunnable posts one execute call to it, and stopThread quits after queued work and
 * waits for the thread to end. startThread must come first, because the handler only exists after
 * it.
 */
package com.example.mediarecordengine;

import android.os.Handler;
import android.os.HandlerThread;

public abstract class MediaRecordThread {
    private static final String TAG = "MediaRecordThread";

    private Handler mMediaRecordHandler;
    private HandlerThread mMediaRecordThread;
    private Runnable mMediaRecordRunnable;

    public MediaRecordThread() {
        mMediaRecordRunnable = new MediaRecordRunnable();
    }

    protected abstract void execute();

    final class MediaRecordRunnable implements Runnable {

        @Override
        public void run() {
            execute();
        }
    }

    protected void startRunnable() {
        // Each post queues another execute; a long-running execute holds back later posts until it
        // returns.
        mMediaRecordHandler.post(mMediaRecordRunnable);
    }

    protected void startThread() {
        mMediaRecordThread = new HandlerThread(TAG);
        mMediaRecordThread.start();
        mMediaRecordHandler = new Handler(mMediaRecordThread.getLooper());
    }

    protected void stopThread() {
        if (mMediaRecordThread == null) {
            return;
        }
        mMediaRecordThread.quitSafely();
        try {
            mMediaRecordThread.join();
            mMediaRecordThread = null;
            mMediaRecordHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}

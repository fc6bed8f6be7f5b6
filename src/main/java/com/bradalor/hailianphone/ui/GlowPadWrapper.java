/*
 * Wraps the GlowPadView answer pad, repeating its ping animation and forwarding answer and decline
 * gestures to an AnswerListener. The ping repeats through a handler message every
 * PING_REPEAT_DELAY_MS; each message calls triggerPing, which pings and posts the next one, until
 * stopPing clears the flag and the pending message. Grabbing the handle stops the ping, and
 * releasing it restarts the ping unless a target was just triggered. The wrapper registers itself
 * as its own trigger listener in onFinishInflate, and setAnswerListener must be called before any
 * answer or decline target can be triggered.
 */
package com.bradalor.hailianphone.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.Logger;

import java.lang.ref.WeakReference;

public class GlowPadWrapper extends GlowPadView implements GlowPadView.OnTriggerListener {
    private static final String TAG = "GlowPadWrapper";
    private static final boolean ENABLE_PING_AUTO_REPEAT = true;
    private static final int PING_MESSAGE_WHAT = 101;
    private static final long PING_REPEAT_DELAY_MS = 1200;

    private AnswerListener mAnswerListener;

    /**
     * Created with the wrapper, so it posts to the looper of the thread that constructs the view.
     */
    private final GlowPadWrapperHanlder mPingHandler = new GlowPadWrapperHanlder(this);

    private boolean mPingEnabled = true;

    /**
     * Set when a target fires so that the following release does not restart the ping.
     */
    private boolean mTargetTriggered = false;

    public GlowPadWrapper(Context context) {
        super(context);
        Logger.d(TAG, "class created " + this + " ");
    }

    public GlowPadWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);

        Logger.d(TAG, "class created " + this);

        if (ENABLE_PING_AUTO_REPEAT) {
            // Only the attribute-set constructor starts pinging; a view built from code alone
            // waits for startPing.
            triggerPing();
        }
    }

    @Override
    protected void onFinishInflate() {
        Logger.d(TAG, "onFinishInflate()");
        super.onFinishInflate();
        setOnTriggerListener(this);
    }

    public void startPing() {
        Logger.d(TAG, "startPing");
        mPingEnabled = true;
        triggerPing();
    }

    public void stopPing() {
        Logger.d(TAG, "stopPing");
        mPingEnabled = false;
        // Removing the queued message ends the repeat loop right away instead of after one more
        // ping.
        mPingHandler.removeMessages(PING_MESSAGE_WHAT);
    }

    /**
     * Triggers the GlowPadView to ping if it is not already pinging and
     * schedules the next ping for after PING_REPEAT_DELAY_MS.
     */
    private void triggerPing() {
        // The hasMessages check keeps repeated calls from queueing parallel ping loops; the
        // message being handled has already left the queue, so the loop can post its successor.
        if (mPingEnabled && !mPingHandler.hasMessages(PING_MESSAGE_WHAT)) {
            ping();
            mPingHandler.sendEmptyMessageDelayed(PING_MESSAGE_WHAT,
                    PING_REPEAT_DELAY_MS);
        }
    }

    @Override
    public void onGrabbed(View v, int handle) {
        Logger.d(TAG, "onGrabbed()");
        stopPing();
    }

    @Override
    public void onReleased(View v, int handle) {
        Logger.d(TAG, "onReleased()");
        if (mTargetTriggered) {
            // The flag is consumed here, so a later grab and release pings again.
            mTargetTriggered = false;
        } else {
            startPing();
        }
    }

    @Override
    public void onTrigger(View v, int target) {
        Logger.d(TAG, "onTrigger() view=" + v + " target=" + target);
        // Targets are told apart by their drawable resource id, not their index.
        final int resId = getResourceIdForTarget(target);
        switch (resId) {
            case R.drawable.call_answer:
                // Only onAnswer and onDecline of the listener are called from this class.
                mAnswerListener.onAnswer(0, getContext());
                mTargetTriggered = true;
                break;

            case R.drawable.call_decline:
                mAnswerListener.onDecline(getContext());
                mTargetTriggered = true;
                break;

            default:
                Logger.e(TAG, "Trigger detected on unhandled resource. Skipping.");
        }
    }

    @Override
    public void onGrabbedStateChange(View v, int handle) {
        /* no-op */
    }

    @Override
    public void onFinishFinalAnimation() {
        /* no-op */
    }

    /**
     * Handler that repeats the ping while holding only a weak reference to the
     * wrapper, so a pending message does not keep the view alive.
     */
    static class GlowPadWrapperHanlder extends Handler {

        WeakReference<GlowPadWrapper> reference = null;

        public GlowPadWrapperHanlder(GlowPadWrapper outer) {
            reference = new WeakReference<GlowPadWrapper>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            GlowPadWrapper outer = reference.get();
            if (outer != null) {
                switch (msg.what) {
                    case PING_MESSAGE_WHAT:
                        outer.triggerPing();
                        break;
                }
            }
        }
    }

    public static interface AnswerListener {
        public void onAnswer(int videoState, Context context);

        public void onDecline(Context context);

        public void onText();

        public void onDeflect(Context context);

        public void onAnswerAndEndActive(int videoState, Context context);

        public void onDeclineUpgradeRequest(Context context);
    }

    public void setAnswerListener(AnswerListener al) {
        mAnswerListener = al;
    }

    public void setVideoState(int videoState) {
    }

}

package com.bradalor.hailianphone.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bradalor.hailianphone.R;

/**
 * A round pad with a handle in the middle and targets around it (the drawables of
 * R.array.glowpad_targets, evenly spread clockwise from the right). The handle is grabbed,
 * dragged onto a target and let go: the listener hears grab, trigger (target index) and release.
 * ping() sends a ring out from the handle to invite a grab.
 */
public class GlowPadView extends View {

    public interface OnTriggerListener {
        int NO_HANDLE = 0;
        int CENTER_HANDLE = 1;

        void onGrabbed(View v, int handle);

        void onReleased(View v, int handle);

        void onTrigger(View v, int target);

        void onGrabbedStateChange(View v, int handle);

        void onFinishFinalAnimation();
    }

    private static final long PING_DURATION_MS = 1000;

    private final int[] mTargetResIds;
    private final Drawable[] mTargets;
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTriggerListener mListener;
    private boolean mGrabbed;
    private float mHandleX;
    private float mHandleY;
    private float mPingFraction = -1;
    private ValueAnimator mPingAnimator;

    public GlowPadView(Context context) {
        this(context, null);
    }

    public GlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = getResources().obtainTypedArray(R.array.glowpad_targets);
        mTargetResIds = new int[array.length()];
        mTargets = new Drawable[array.length()];
        for (int i = 0; i < mTargetResIds.length; i++) {
            mTargetResIds[i] = array.getResourceId(i, 0);
            mTargets[i] = context.getDrawable(mTargetResIds[i]);
        }
        array.recycle();
        mHandlePaint.setColor(0xffffffff);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mRingPaint.setColor(0xffffffff);
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        mListener = listener;
    }

    /** The drawable resource of target index, 0 if there is none. */
    public int getResourceIdForTarget(int index) {
        return index >= 0 && index < mTargetResIds.length ? mTargetResIds[index] : 0;
    }

    /** One ring going out from the handle. */
    public void ping() {
        if (mGrabbed) {
            return;
        }
        if (mPingAnimator != null) {
            mPingAnimator.cancel();
        }
        mPingAnimator = ValueAnimator.ofFloat(0f, 1f);
        mPingAnimator.setDuration(PING_DURATION_MS);
        mPingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPingFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mPingAnimator.start();
    }

    private float centerX() {
        return getWidth() / 2f;
    }

    private float centerY() {
        return getHeight() / 2f;
    }

    private float outerRadius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.8f;
    }

    private float handleRadius() {
        return outerRadius() * 0.25f;
    }

    private float targetX(int i) {
        return centerX() + outerRadius() * (float) Math.cos(2 * Math.PI * i / mTargets.length);
    }

    private float targetY(int i) {
        return centerY() + outerRadius() * (float) Math.sin(2 * Math.PI * i / mTargets.length);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = centerX();
        float cy = centerY();
        if (mPingFraction >= 0 && mPingFraction < 1 && !mGrabbed) {
            mRingPaint.setAlpha((int) (255 * (1 - mPingFraction)));
            canvas.drawCircle(cx, cy, handleRadius() + (outerRadius() - handleRadius()) * mPingFraction, mRingPaint);
        }
        if (mGrabbed) {
            mRingPaint.setAlpha(120);
            canvas.drawCircle(cx, cy, outerRadius(), mRingPaint);
            int half = (int) handleRadius();
            for (int i = 0; i < mTargets.length; i++) {
                if (mTargets[i] != null) {
                    int x = (int) targetX(i);
                    int y = (int) targetY(i);
                    mTargets[i].setBounds(x - half, y - half, x + half, y + half);
                    mTargets[i].draw(canvas);
                }
            }
            canvas.drawCircle(mHandleX, mHandleY, handleRadius(), mHandlePaint);
        } else {
            canvas.drawCircle(cx, cy, handleRadius(), mHandlePaint);
        }
    }

    private int targetAt(float x, float y) {
        float hit = handleRadius() * 1.5f;
        for (int i = 0; i < mTargets.length; i++) {
            if (Math.hypot(x - targetX(i), y - targetY(i)) <= hit) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (Math.hypot(x - centerX(), y - centerY()) <= handleRadius() * 1.5f) {
                    mGrabbed = true;
                    mHandleX = x;
                    mHandleY = y;
                    if (mListener != null) {
                        mListener.onGrabbed(this, OnTriggerListener.CENTER_HANDLE);
                        mListener.onGrabbedStateChange(this, OnTriggerListener.CENTER_HANDLE);
                    }
                    invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mGrabbed) {
                    mHandleX = x;
                    mHandleY = y;
                    invalidate();
                }
                return mGrabbed;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mGrabbed) {
                    return false;
                }
                mGrabbed = false;
                int target = event.getActionMasked() == MotionEvent.ACTION_UP ? targetAt(x, y) : -1;
                if (mListener != null) {
                    if (target >= 0) {
                        mListener.onTrigger(this, target);
                    }
                    mListener.onReleased(this, OnTriggerListener.CENTER_HANDLE);
                    mListener.onGrabbedStateChange(this, OnTriggerListener.NO_HANDLE);
                    mListener.onFinishFinalAnimation();
                }
                invalidate();
                return true;
            default:
                return mGrabbed;
        }
    }
}

package com.bradalor.hailianphone.compatibility;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detector that reports to a {@link CompatibilityScaleGestureListener}.
 */
public class CompatibilityScaleGestureDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private final ScaleGestureDetector detector;
    private CompatibilityScaleGestureListener listener;

    public CompatibilityScaleGestureDetector(Context context) {
        detector = new ScaleGestureDetector(context, this);
    }

    public void setOnScaleListener(CompatibilityScaleGestureListener newListener) {
        listener = newListener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public float getScaleFactor() {
        return detector.getScaleFactor();
    }

    @Override
    public boolean onScale(ScaleGestureDetector d) {
        return listener != null && listener.onScale(this);
    }
}

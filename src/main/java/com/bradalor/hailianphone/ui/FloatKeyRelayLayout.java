package com.bradalor.hailianphone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/** The root of a floating window: hands its key events (e.g. back) to a listener first. */
public class FloatKeyRelayLayout extends RelativeLayout {

    public interface DispatchKeyEventListener {
        boolean dispatchKeyEvent(KeyEvent event);
    }

    private DispatchKeyEventListener mListener;

    public FloatKeyRelayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDispatchKeyEventListener(DispatchKeyEventListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mListener != null && mListener.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}

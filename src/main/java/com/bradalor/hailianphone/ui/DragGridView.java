package com.bradalor.hailianphone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid whose items are moved by long-pressing one and dragging it over another. Each step of
 * the drag reports (from, to) to the OnChanageListener, which reorders the data; the scroll
 * listener hears when a drag starts and ends.
 */
public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener {

    public interface OnChanageListener {
        void onChange(int from, int to);
    }

    public interface OnGridScrollListener {
        void onGridScroll();

        void onGridStill();
    }

    private OnChanageListener mChangeListener;
    private OnGridScrollListener mScrollListener;
    private int mDragPosition = INVALID_POSITION;
    private View mDragView;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(this);
    }

    public void setOnChangeListener(OnChanageListener listener) {
        mChangeListener = listener;
    }

    public void setOnGridScrollListener(OnGridScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        mDragPosition = position;
        mDragView = view;
        view.setAlpha(0.5f);
        getParent().requestDisallowInterceptTouchEvent(true);
        if (mScrollListener != null) {
            mScrollListener.onGridScroll();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (to != INVALID_POSITION && to != mDragPosition) {
                    int from = mDragPosition;
                    mDragPosition = to;
                    if (mChangeListener != null) {
                        mChangeListener.onChange(from, to);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                return true;
            default:
                return true;
        }
    }

    private void stopDrag() {
        if (mDragView != null) {
            mDragView.setAlpha(1f);
            mDragView = null;
        }
        mDragPosition = INVALID_POSITION;
        getParent().requestDisallowInterceptTouchEvent(false);
        if (mScrollListener != null) {
            mScrollListener.onGridStill();
        }
        invalidateViews();
    }
}

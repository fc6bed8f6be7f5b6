package com.bradalor.hailianphone.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.hailianphone.R;

/**
 * A view (the refreshable view) with a header that is pulled down to refresh and a footer that
 * shows a load of more rows. Pulling past the header's height and letting go calls
 * onPullDownToRefresh; subclasses call startLoading() to call onPullUpToRefresh. The owner calls
 * onRefreshComplete() when the data is in.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Pulling moves the header by the finger's way divided by this. */
    private static final float FRICTION = 2.0f;

    private final LoadingLayout mHeader;
    private final LoadingLayout mFooter;
    private final T mRefreshableView;
    private final int mTouchSlop;
    private OnRefreshListener<T> mListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;
    private boolean mPulling;
    private float mLastY = -1;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new LoadingLayout(context, R.string.pull_to_refresh_pull_label);
        mFooter = new LoadingLayout(context, R.string.pull_to_refresh_load_label);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first row at the top. */
    protected abstract boolean isReadyForPullDown();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        mScrollLoadEnabled = enabled;
    }

    private boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled || mPullLoadEnabled;
    }

    /** Ends a refresh or load: header and footer go back to rest. */
    public void onRefreshComplete() {
        mHeader.setState(ILoadingLayout.State.RESET);
        mFooter.setState(ILoadingLayout.State.RESET);
        setHeight(mHeader, 0);
        setHeight(mFooter, 0);
    }

    /** Shows the footer and asks the listener for more rows, unless a refresh or load runs. */
    protected void startLoading() {
        if (isBusy() || !isScrollLoadEnabled()) {
            return;
        }
        mFooter.setState(ILoadingLayout.State.REFRESHING);
        setHeight(mFooter, mFooter.getContentSize());
        if (mListener != null) {
            mListener.onPullUpToRefresh(this);
        }
    }

    private boolean isBusy() {
        return mHeader.getState() == ILoadingLayout.State.REFRESHING
                || mFooter.getState() == ILoadingLayout.State.REFRESHING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mPullRefreshEnabled || isBusy()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                if (dy > mTouchSlop && isReadyForPullDown()) {
                    mLastY = ev.getY();
                    mPulling = true;
                }
                break;
            default:
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - mLastY) / FRICTION;
                int height = Math.max(0, (int) dy);
                setHeight(mHeader, height);
                mHeader.onPull(height / (float) mHeader.getContentSize());
                mHeader.setState(height >= mHeader.getContentSize()
                        ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                if (mHeader.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
                    mHeader.setState(ILoadingLayout.State.REFRESHING);
                    setHeight(mHeader, mHeader.getContentSize());
                    if (mListener != null) {
                        mListener.onPullDownToRefresh(this);
                    }
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }

    private static void setHeight(View view, int height) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    /** The header or footer: one line of text that follows the state. */
    static class LoadingLayout extends FrameLayout implements ILoadingLayout {
        private final TextView mText;
        private final int mIdleText;
        private final int mContentSize;
        private State mState = State.NONE;

        LoadingLayout(Context context, int idleText) {
            super(context);
            mIdleText = idleText;
            mContentSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                    getResources().getDisplayMetrics());
            mText = new TextView(context);
            mText.setGravity(Gravity.CENTER);
            mText.setText(idleText);
            addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, mContentSize, Gravity.BOTTOM));
        }

        @Override
        public int getContentSize() {
            return mContentSize;
        }

        @Override
        public void setState(State state) {
            mState = state;
            switch (state) {
                case RELEASE_TO_REFRESH:
                    mText.setText(R.string.pull_to_refresh_release_label);
                    break;
                case REFRESHING:
                case LOADING:
                    mText.setText(R.string.pull_to_refresh_refreshing_label);
                    break;
                case NO_MORE_DATA:
                    mText.setText(R.string.pull_to_refresh_no_more_data);
                    break;
                default:
                    mText.setText(mIdleText);
                    break;
            }
        }

        @Override
        public State getState() {
            return mState;
        }

        @Override
        public void onPull(float scale) {
            mText.setAlpha(Math.min(1f, scale));
        }
    }
}

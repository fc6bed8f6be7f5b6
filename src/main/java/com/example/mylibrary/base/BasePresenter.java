/*
 * Holds an optional view and calls onStart from both constructors. A subclass override of onStart
 * therefore runs before that subclass's own field initializers. onDestroy drops the view
 * reference.
 */
package com.example.mylibrary.base;

public abstract class BasePresenter implements IPresenter {

    public String TAG = getClass().getSimpleName() + "TAG";

    protected IView mRootView;

    public BasePresenter() {
        this.onStart();
    }

    public BasePresenter(IView mRootView) {
        this.mRootView = mRootView;
        this.onStart();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onDestroy() {
        mRootView = null;
    }
}

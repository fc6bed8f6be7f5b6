/*
 * Adapts novate's upload callback to abstract hooks. Errors go to onFailure after the parent's
 * handling and a stack trace, and cancels go to onCancelUpload. Each result goes to onSuccess with
 * the success and backUrl fields, and progress goes to a tag-free onProgress. Where an override
 * calls the parent, it does so first, so the library's own handling runs before the subclass hook.
 */
package com.dorlavel.sxshgps_haixin_sdk.http.callback;

import com.tamic.novate.download.UpLoadCallback;

import okhttp3.Call;

public abstract class OnResultFileBack<T> extends UpLoadCallback {
    /**
     * success and backUrl are never assigned in this class, so onSuccess receives whatever a
     * subclass stores in them, or false and null by default.
     */
    protected boolean success;
    protected String backUrl;

    @Override
    public void onError(Object tag, com.tamic.novate.Throwable e) {
        super.onError(tag, e);
        e.printStackTrace();
        onFailure(tag, e);
    }

    @Override
    public void onCancel(Object tag, com.tamic.novate.Throwable e) {
        super.onCancel(tag, e);
        onCancelUpload( tag, e);
    }

    public abstract void onCancelUpload(Object tag, com.tamic.novate.Throwable e) ;


    /**
     * 请求失败
     *
     * @param tag
     * @param e
     */
    public abstract void onFailure(Object tag, Exception e);


    @Override
    public void onNext(Object tag, Call call, Object data) {
        super.onNext(tag, call, data);
        // The cast to T is unchecked under erasure, so data reaches onSuccess as whatever object
        // the library passed.
        onSuccess(success, tag, (T) data, backUrl);
    }


    /**
     * 成功后回调
     *
     * @param success
     * @param Tag
     * @param Data
     */
    public abstract void onSuccess(boolean success, Object Tag, T Data, String backUrl);


    @Override
    public void onProgress(Object tag, int progress, long total, boolean done) {
        onProgress(progress, total, done);
    }

    public abstract void onProgress(int progress, long total, boolean done);
}

// Stand-in for Novate's upload callback (the Novate HTTP library is not served on Maven Central):
// a small working replacement written from the SDK's subclass http/callback/OnResultFileBack.
package com.tamic.novate.download;

import com.tamic.novate.Throwable;
import com.tamic.novate.callback.ResponseCallback;

import okhttp3.Call;
import okhttp3.ResponseBody;

/** Hands on the server's answer as text; Novate reports the bytes sent through onProgress. */
public abstract class UpLoadCallback extends ResponseCallback<Object, ResponseBody> {

    @Override
    public Object onHandleResponse(ResponseBody response) throws Exception {
        return response.string();
    }

    @Override
    public void onNext(Object tag, Call call, Object data) {
    }

    @Override
    public void onError(Object tag, Throwable e) {
    }

    @Override
    public void onCancel(Object tag, Throwable e) {
    }

    /** progress is the percentage of total bytes written so far. */
    public abstract void onProgress(Object tag, int progress, long total, boolean done);
}

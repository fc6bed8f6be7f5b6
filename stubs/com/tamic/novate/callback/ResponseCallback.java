// Stand-in for Novate's response callback (the Novate HTTP library is not served on Maven Central):
// a small working replacement written from the SDK's callers; Novate (beside it) runs the request on
// okhttp and calls these methods on the main thread.
package com.tamic.novate.callback;

import com.tamic.novate.Throwable;

import java.io.IOException;

import okhttp3.Call;

/**
 * T is what onHandleResponse makes of the response body E. Order of calls on success:
 * onHandleResponse (on okhttp's thread), then onNext and onCompleted (on the main thread).
 */
public abstract class ResponseCallback<T, E> {
    protected Object tag;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public abstract T onHandleResponse(E response) throws Exception;

    public abstract void onNext(Object tag, Call call, T response);

    public abstract void onError(Object tag, Throwable e);

    public void onCancel(Object tag, Throwable e) {
    }

    public void onCompleted(Object tag) {
    }

    /** The request failed before a response arrived (no connection, timeout). */
    public void onFailure(Call call, IOException e) {
        onError(tag, new Throwable(e.toString(), e));
    }
}

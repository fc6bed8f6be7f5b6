// Stand-in for Novate's generic callback (the Novate HTTP library is not served on Maven Central):
// a small working replacement written from the SDK's subclasses (http/callback/OnResult*CallBack).
package com.tamic.novate.callback;

import okhttp3.Call;

/**
 * Subclasses read the body in onHandleResponse, usually through transform, and fill code, msg,
 * dataStr and dataResponse; onNext then hands them the result with that code and message.
 */
public abstract class RxGenericsCallback<T, E> extends ResponseCallback<T, E> {
    protected int code;
    protected String msg;
    protected String dataStr;
    protected T dataResponse;

    public abstract T transform(String response, Class clazz) throws Exception;

    public abstract void onNext(Object tag, int code, String msg, T data);

    @Override
    public void onNext(Object tag, Call call, T response) {
        onNext(tag, code, msg, response);
    }
}

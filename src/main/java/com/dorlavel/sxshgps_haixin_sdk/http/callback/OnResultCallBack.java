/*
 * Adapts the novate library's generic Rx callback into three abstract hooks. Library errors and
 * OkHttp IO failures both go to onFailure(Object, Exception), completion goes to a no-argument
 * onCompleted, and each delivered result goes to onSuccess. Cancellation is ignored. The success
 * and backUrl fields are read in onNext as they stand, so they carry whatever a subclass stored
 * while parsing the response.
 */
package com.dorlavel.sxshgps_haixin_sdk.http.callback;

import com.tamic.novate.callback.RxGenericsCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.ResponseBody;

public abstract class OnResultCallBack<T> extends RxGenericsCallback<T, ResponseBody> {
    protected boolean success;
    protected String backUrl;

    @Override
    public void onError(Object tag, com.tamic.novate.Throwable e) {
        e.printStackTrace();
        onFailure(tag, e);
    }

    /**
     * 请求失败
     *
     * @param tag
     * @param e
     */
    public abstract void onFailure(Object tag, Exception e);

    @Override
    public void onCancel(Object tag, com.tamic.novate.Throwable e) {
    }

    @Override
    public void onCompleted(Object tag) {
        super.onCompleted(tag);
        onCompleted();
    }

    public abstract void onCompleted();

    @Override
    public void onNext(Object tag, int code, String msg, T data) {
        // The msg parameter is not used here; the inherited msg field is passed instead, while
        // code comes from the parameter.
        onSuccess(success, code, this.msg, tag, data, backUrl);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // OkHttp's failure signal carries only the Call, so the inherited tag field supplies the
        // tag for onFailure.
        onFailure(this.tag, e);
    }


    /**
     * 成功后回调
     *
     * @param success
     * @param Code
     * @param Msg
     * @param Tag
     * @param Data
     */
    public abstract void onSuccess(boolean success, int Code, String Msg, Object Tag, T Data, String backUrl);
}

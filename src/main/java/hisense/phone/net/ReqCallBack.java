/*
 * Callback pair for a request: a typed response on success, a message string on failure.
 */
package hisense.phone.net;

import hiretrofit2.Response;

public interface ReqCallBack<T> {
    public void onReqSuccess(Response<T> result);

    public void onReqFailed(String errorMsg);
}

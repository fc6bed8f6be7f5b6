package com.bradalor.hailianphone.net;
import com.bradalor.hailianphone.patrol.RequestJobDetailResult;
import com.bradalor.hailianphone.patrol.RequestNfcInfoResult;
import com.bradalor.hailianphone.patrol.RequestOneRuleResult;
import com.bradalor.hailianphone.patrol.RequestPatchRuleResult;
import com.bradalor.hailianphone.patrol.RequestPatrolRuleResult;
import com.bradalor.hailianphone.util.Logger;

import hiretrofit2.Call;
import hiretrofit2.Callback;
import hiretrofit2.Retrofit;
import hiretrofit2.http.GET;
import hiretrofit2.http.QueryMap;
import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestResult;
import java.util.Map;

/**
 * Wraps the patrol and scene HTTP endpoints. Each method enqueues one asynchronous GET and reports
 * back through the caller's ReqCallBack, using onReqSuccess or onReqFailed.
 */
public class NetManager {

    private static final String TAG = NetManager.class.getSimpleName();
    /**
     * This is shared by all instances and read by every request method, so it must be assigned
     * before the first request. The paths in the interfaces below are resolved against its base
     * URL.
     */
    private static Retrofit retrofit;

    /**
     * Any HTTP response goes to onReqSuccess, including error status codes, so callers have to
     * check the status and body themselves. onReqFailed is reached only through Retrofit's
     * onFailure, meaning no usable response was produced.
     */
    public void recordJobBatch(Map<String, String> params, final ReqCallBack<RequestPatchRuleResult> reqCallBack) {
        IRecordJobBatch service = retrofit.create(IRecordJobBatch.class);
        Call<RequestPatchRuleResult> call = service.recordJobBatch(params);
        call.enqueue(new Callback<RequestPatchRuleResult>() {
            @Override
            public void onResponse(Call<RequestPatchRuleResult> call, hiretrofit2.Response<RequestPatchRuleResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestPatchRuleResult> call, Throwable t) {
                // This is the full URL, query string included. It is used only in the branch where
                // the failure has no cause.
                String loginUrl = call.request().url().toString();
                // A failure that wraps a cause is classified by the text of that cause. A failure
                // without a cause reports the full URL and t.getMessage(), and the message prints
                // as "null" when it is null.
                if (null != t.getCause()) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // The checks run in order and the first substring hit wins. String.contains is
                    // case sensitive, so each pattern matches only exception text spelled exactly
                    // as written here.
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        // An unrecognised cause has its toString placed directly into the message.
                        // Unlike the branches above, this one has no line break before the
                        // location.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    reqCallBack.onReqFailed("错误地址:" + loginUrl + " 原因:" + t.getMessage());
                }
            }
        });

    }

    /**
     * Response and failure handling is the same as in recordJobBatch; only the endpoint and the
     * result type differ.
     */
    public void getRuleDetail(Map<String, String> params, final ReqCallBack<RequestOneRuleResult> reqCallBack) {
        IGetRuleDetail service = retrofit.create(IGetRuleDetail.class);
        Call<RequestOneRuleResult> call = service.getRuleDetail(params);
        call.enqueue(new Callback<RequestOneRuleResult>() {
            @Override
            public void onResponse(Call<RequestOneRuleResult> call, hiretrofit2.Response<RequestOneRuleResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            // This is the same cause-text mapping as in recordJobBatch, so a change to the wording
            // or patterns has to be repeated in every method.
            @Override
            public void onFailure(Call<RequestOneRuleResult> call, Throwable t) {
                String loginUrl = call.request().url().toString();
                if (null != t.getCause()) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    reqCallBack.onReqFailed("错误地址:" + loginUrl + " 原因:" + t.getMessage());
                }
            }
        });

    }

    /**
     * Response and failure handling is the same as in recordJobBatch, with the result parsed as
     * RequestJobDetailResult.
     */
    public void getJobDetail(Map<String, String> params, final ReqCallBack<RequestJobDetailResult> reqCallBack) {
        IGetJobDetail service = retrofit.create(IGetJobDetail.class);
        Call<RequestJobDetailResult> call = service.getJobDetail(params);
        call.enqueue(new Callback<RequestJobDetailResult>() {
            @Override
            public void onResponse(Call<RequestJobDetailResult> call, hiretrofit2.Response<RequestJobDetailResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            // This is the same cause-text mapping as in recordJobBatch; edit all copies together.
            @Override
            public void onFailure(Call<RequestJobDetailResult> call, Throwable t) {
                String loginUrl = call.request().url().toString();
                if (null != t.getCause()) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    reqCallBack.onReqFailed("错误地址:" + loginUrl + " 原因:" + t.getMessage());
                }
            }
        });

    }

    /**
     * Response and failure handling is the same as in recordJobBatch, with the result parsed as
     * RequestPatrolRuleResult.
     */
    public void findPatrolRuleList(Map<String, String> params, final ReqCallBack<RequestPatrolRuleResult> reqCallBack) {
        IFindPatrolRuleList service = retrofit.create(IFindPatrolRuleList.class);
        Call<RequestPatrolRuleResult> call = service.findPatrolRuleList(params);
        call.enqueue(new Callback<RequestPatrolRuleResult>() {
            @Override
            public void onResponse(Call<RequestPatrolRuleResult> call, hiretrofit2.Response<RequestPatrolRuleResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            // This is the same cause-text mapping as in recordJobBatch; edit all copies together.
            @Override
            public void onFailure(Call<RequestPatrolRuleResult> call, Throwable t) {
                String loginUrl = call.request().url().toString();
                if (null != t.getCause()) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    reqCallBack.onReqFailed("错误地址:" + loginUrl + " 原因:" + t.getMessage());
                }
            }
        });

    }

    /**
     * Response and failure handling is the same as in recordJobBatch, with the result parsed as
     * RequestNfcInfoResult.
     */
    public void getNfcInfo(Map<String, String> params, final ReqCallBack<RequestNfcInfoResult> reqCallBack) {
        IGetNfcInfo service = retrofit.create(IGetNfcInfo.class);
        Call<RequestNfcInfoResult> call = service.getNfcInfo(params);
        call.enqueue(new Callback<RequestNfcInfoResult>() {
            @Override
            public void onResponse(Call<RequestNfcInfoResult> call, hiretrofit2.Response<RequestNfcInfoResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            // This is the same cause-text mapping as in recordJobBatch; edit all copies together.
            @Override
            public void onFailure(Call<RequestNfcInfoResult> call, Throwable t) {
                String loginUrl = call.request().url().toString();
                if (null != t.getCause()) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    reqCallBack.onReqFailed("错误地址:" + loginUrl + " 原因:" + t.getMessage());
                }
            }
        });

    }

    /**
     * Response and failure handling is the same as in recordJobBatch, but the result uses the
     * generic RequestResult type.
     */
    public void recordJob(Map<String, String> params, final ReqCallBack<RequestResult> reqCallBack) {
        IRecordJob service = retrofit.create(IRecordJob.class);
        Call<RequestResult> call = service.recordJob(params);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                reqCallBack.onReqSuccess(response);

            }

            // This is the same cause-text mapping as in recordJobBatch; edit all copies together.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                String loginUrl = call.request().url().toString();
                if (null != t.getCause()) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    reqCallBack.onReqFailed("错误地址:" + loginUrl + " 原因:" + t.getMessage());
                }

            }
        });

    }

    /**
     * Response and failure handling is the same as in recordJobBatch. The endpoint sits outside
     * the /patrol/app group.
     */
    public void getSceneList(Map<String, String> params, final ReqCallBack<RequestReocrdSceneResult> reqCallBack) {
        IGetSceneList service = retrofit.create(IGetSceneList.class);
        Call<RequestReocrdSceneResult> call = service.getSceneList(params);
        call.enqueue(new Callback<RequestReocrdSceneResult>() {
            @Override
            public void onResponse(Call<RequestReocrdSceneResult> call, hiretrofit2.Response<RequestReocrdSceneResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            // This is the same cause-text mapping as in recordJobBatch; edit all copies together.
            @Override
            public void onFailure(Call<RequestReocrdSceneResult> call, Throwable t) {
                String loginUrl = call.request().url().toString();
                if (null != t.getCause()) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    reqCallBack.onReqFailed("错误地址:" + loginUrl + " 原因:" + t.getMessage());
                }
            }
        });
    }

    private interface IRecordJobBatch {
        @GET("/patrol/app/recordJobBatch")
        Call<RequestPatchRuleResult> recordJobBatch(
                @QueryMap Map<String, String> options);
    }

    /**
     * This is a root-relative path like the others, so it ignores any path in the base URL.
     */
    private interface IGetRuleDetail {
        @GET("/patrol/app/getRuleDetail")
        Call<RequestOneRuleResult> getRuleDetail(@QueryMap Map<String, String> options);
    }

    private interface IGetJobDetail {
        @GET("/patrol/app/getJobDetail")
        Call<RequestJobDetailResult> getJobDetail(@QueryMap Map<String, String> options);
    }

    private interface IFindPatrolRuleList {
        @GET("/patrol/app/findPatrolRuleList")
        Call<RequestPatrolRuleResult> findPatrolRuleList(@QueryMap Map<String, String> options);
    }

    private interface IGetNfcInfo {
        @GET("/patrol/app/getNfcInfo")
        Call<RequestNfcInfoResult> getNfcInfo(@QueryMap Map<String, String> options);
    }

    private interface IRecordJob {
        @GET("/patrol/app/recordJob")
        Call<RequestResult> recordJob(@QueryMap Map<String, String> options);
    }

    private interface IGetSceneList {
        /**
         * This endpoint is under /common/leader rather than /patrol/app. It is still
         * root-relative, so both groups must be served from the same host as the base URL.
         */
        @GET("/common/leader/getSceneList")
        Call<RequestReocrdSceneResult> getSceneList(@QueryMap Map<String, String> options);
    }
}

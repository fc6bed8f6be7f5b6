package com.bradalor.hailianphone.net;
import com.bradalor.hailianphone.util.Logger;

import hiretrofit2.Call;
import hiretrofit2.Callback;
import hiretrofit2.Retrofit;
import hiretrofit2.http.GET;
import hiretrofit2.http.POST;
import hiretrofit2.http.QueryMap;
import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestResult;
import java.util.Map;

/**
 * Wraps the task, log and update endpoints as asynchronous Retrofit calls. Every result or failure
 * is passed to a ReqCallBack, and failures are turned into user-facing text naming the reason and
 * the request path.
 */
public class NetManager {
    /**
     * Tag for Logger output, taken from the simple class name.
     */
    private static final String TAG = NetManager.class.getSimpleName();

    /**
     * Shared by all instances, since it is static. Every method except sendTask builds its service
     * from it directly.
     */
    private static Retrofit retrofit;

    /**
     * Sends a task with the given parameters. The reply is delivered as a ResultBean response, or
     * failure text via onReqFailed.
     */
    public void sendTask(Map<String, String> params, final
    ReqCallBack<ResultBean> reqCallBack) {
        ISendTask service;
        // getRetrofit() is called twice, and its result is used when non-null. The static field is
        // the fallback only for sendTask.
        if (getRetrofit() != null)
            service = getRetrofit().create(ISendTask.class);
        else
            service = retrofit.create(ISendTask.class);
        // With @QueryMap, each map entry becomes a URL query parameter even on POST, so nothing is
        // sent in the body. Keys and values are URL-encoded by Retrofit.
        Call<ResultBean> call = service.sendTask(params);
        // enqueue returns at once. For each call, exactly one of onResponse or onFailure later
        // runs on Retrofit's callback executor.
        call.enqueue(new Callback<ResultBean>() {

            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                // Retrofit calls onResponse for every HTTP reply, including 4xx and 5xx. The raw
                // Response is forwarded unchecked, so the receiver must test isSuccessful() and
                // handle a null body().
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                // Transport failures usually wrap the socket exception as the cause. Only that
                // branch logs, and it reports just the encoded path. With no cause, the full URL
                // (host and query) and the throwable's own message are reported instead, with
                // nothing logged.
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " " +
                            "encodedPath:" + call
                            .request()
                            .url()
                            .encodedPath());
                    // The cause's toString() is matched by case-sensitive substring, and the first
                    // match wins. Reordering the checks or changing their case changes which
                    // message the user sees. "connection abort" is lower case and will not match
                    // "Connection abort". Unmatched causes fall through to the last else with the
                    // cause text verbatim.
                    if (t.getCause().toString().contains("Connection refused"))
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection reset"))
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection timed out"))
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("connection abort"))
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause()
                            .toString()
                            .contains("Network is unreachable"))
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                    else
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                } else
                    reqCallBack.onReqFailed("错误地址:" + call.request()
                            .url() + " 原因:" + t.getMessage());
            }
        });
    }

    /**
     * Requests the list of task types. The parameters go in the query string of a POST to an
     * absolute path.
     */
    public void getTaskTypeList(Map<String, String> params, final
    ReqCallBack<RequestTaskTypeList> reqCallBack) {
        IGetTaskTypeList service = retrofit.create(IGetTaskTypeList.class);
        Call<RequestTaskTypeList> call = service.getTaskTypeList
                (params);
        call.enqueue(new Callback<RequestTaskTypeList>() {

            @Override
            public void onResponse(Call<RequestTaskTypeList> call, hiretrofit2.Response<RequestTaskTypeList> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestTaskTypeList> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " " +
                            "encodedPath:" + call
                            .request()
                            .url()
                            .encodedPath());
                    if (t.getCause().toString().contains("Connection refused"))
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection reset"))
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection timed out"))
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("connection abort"))
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause()
                            .toString()
                            .contains("Network is unreachable"))
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                    else
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                } else
                    reqCallBack.onReqFailed("错误地址:" + call.request()
                            .url() + " 原因:" + t.getMessage());
            }
        });
    }

    /**
     * Requests one task's detail. Failure handling is identical to sendTask.
     */
    public void getTaskDetail(Map<String, String> params, final
    ReqCallBack<RequestTaskDetailResult> reqCallBack) {
        IGetTaskDetail service = retrofit.create(IGetTaskDetail.class);
        Call<RequestTaskDetailResult> call = service.getTaskDetail(params);
        call.enqueue(new Callback<RequestTaskDetailResult>() {

            @Override
            public void onResponse(Call<RequestTaskDetailResult> call, hiretrofit2.Response<RequestTaskDetailResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestTaskDetailResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " " +
                            "encodedPath:" + call
                            .request()
                            .url()
                            .encodedPath());
                    if (t.getCause().toString().contains("Connection refused"))
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection reset"))
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection timed out"))
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("connection abort"))
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause()
                            .toString()
                            .contains("Network is unreachable"))
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                    else
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                } else
                    reqCallBack.onReqFailed("错误地址:" + call.request()
                            .url() + " 原因:" + t.getMessage());
            }
        });
    }

    /**
     * Submits processing of a task. Like sendTask, its path is relative to the base URL's path.
     */
    public void processTask(Map<String, String> params, final
    ReqCallBack<ResultBean> reqCallBack) {
        IProcessTask service = retrofit.create(IProcessTask.class);
        Call<ResultBean> call = service.processTask(params);
        call.enqueue(new Callback<ResultBean>() {

            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " " +
                            "encodedPath:" + call
                            .request()
                            .url()
                            .encodedPath());
                    if (t.getCause().toString().contains("Connection refused"))
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection reset"))
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection timed out"))
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("connection abort"))
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause()
                            .toString()
                            .contains("Network is unreachable"))
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                    else
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                } else
                    reqCallBack.onReqFailed("错误地址:" + call.request()
                            .url() + " 原因:" + t.getMessage());
            }
        });
    }

    /**
     * Dispatches a task. The path is absolute from the host.
     */
    public void dispachTask(Map<String, String> params, final
    ReqCallBack<ResultBean> reqCallBack) {
        IDispachTask service = retrofit.create(IDispachTask.class);
        Call<ResultBean> call = service.dispachTask(params);
        call.enqueue(new Callback<ResultBean>() {

            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " " +
                            "encodedPath:" + call
                            .request()
                            .url()
                            .encodedPath());
                    if (t.getCause().toString().contains("Connection refused"))
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection reset"))
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection timed out"))
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("connection abort"))
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause()
                            .toString()
                            .contains("Network is unreachable"))
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                    else
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                } else
                    reqCallBack.onReqFailed("错误地址:" + call.request()
                            .url() + " 原因:" + t.getMessage());
            }
        });
    }

    /**
     * Records an operation log entry with a GET whose parameters all travel in the URL. The reply
     * type is the shared RequestResult.
     */
    public void recordOptLog(Map<String, String> params, final
    ReqCallBack<RequestResult> reqCallBack) {
        IRecordOptLog service = retrofit.create(IRecordOptLog.class);
        Call<RequestResult> call = service.recordOptLog(params);
        call.enqueue(new Callback<RequestResult>() {

            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " " +
                            "encodedPath:" + call
                            .request()
                            .url()
                            .encodedPath());
                    if (t.getCause().toString().contains("Connection refused"))
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection reset"))
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection timed out"))
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("connection abort"))
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause()
                            .toString()
                            .contains("Network is unreachable"))
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                    else
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                } else
                    reqCallBack.onReqFailed("错误地址:" + call.request()
                            .url() + " 原因:" + t.getMessage());
            }
        });
    }

    /**
     * Asks for the latest third-party APK list. The reply is a RequestApkListResult.
     */
    public void getThirdLatest(Map<String, String> params, final
    ReqCallBack<RequestApkListResult> reqCallBack) {
        IGetThirdLatest service = retrofit.create(IGetThirdLatest.class);
        Call<RequestApkListResult> call = service.getThirdLatest(params);
        call.enqueue(new Callback<RequestApkListResult>() {

            @Override
            public void onResponse(Call<RequestApkListResult> call, hiretrofit2.Response<RequestApkListResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestApkListResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " " +
                            "encodedPath:" + call
                            .request()
                            .url()
                            .encodedPath());
                    if (t.getCause().toString().contains("Connection refused"))
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection reset"))
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection timed out"))
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("connection abort"))
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause()
                            .toString()
                            .contains("Network is unreachable"))
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                    else
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                } else
                    reqCallBack.onReqFailed("错误地址:" + call.request()
                            .url() + " 原因:" + t.getMessage());
            }
        });
    }

    private interface ISendTask {

        @POST("msg/app/sendTask")
        Call<ResultBean> sendTask(@QueryMap Map<String, String> options);
    }

    private interface IGetTaskTypeList {

        @POST("/msg/app/getTaskTypeList")
        Call<RequestTaskTypeList> getTaskTypeList(@QueryMap Map<String, String> options);
    }

    private interface IGetTaskDetail {

        @POST("/msg/app/getTaskDetail")
        Call<RequestTaskDetailResult> getTaskDetail(@QueryMap Map<String, String> params);
    }

    private interface IProcessTask {

        /**
         * Relative path, as with sendTask. Moving the base URL to a sub-path affects this endpoint
         * but not the absolute ones.
         */
        @POST("msg/app/processTask")
        Call<ResultBean> processTask(@QueryMap Map<String, String> options);
    }

    private interface IDispachTask {

        @POST("/msg/app/dispachTask")
        Call<ResultBean> dispachTask(@QueryMap Map<String, String> params);
    }

    private interface IRecordOptLog {

        @GET("/user/leader/recordOptLog")
        Call<RequestResult> recordOptLog(@QueryMap Map<String, String> params);
    }

    private interface IGetThirdLatest {

        /**
         * Absolute path, so any base URL path segment is ignored here too.
         */
        @GET("/update/leader/getThirdLatest")
        Call<RequestApkListResult> getThirdLatest(@QueryMap Map<String, String> params);
    }

}

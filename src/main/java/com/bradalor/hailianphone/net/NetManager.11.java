package com.bradalor.hailianphone.net;
import android.util.Log;
import com.bradalor.hailianphone.upload.RequestFileListResult;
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
 * Thin wrapper over Retrofit. Each public method builds a service proxy from the shared static
 * retrofit and enqueues one asynchronous call. It then reports to the given ReqCallBack exactly
 * once, through onReqSuccess or onReqFailed. The static retrofit must be set before any method
 * here is called.
 */
public class NetManager {
    private final static String TAG = NetManager.class.getSimpleName();
    /**
     * Static, so every NetManager instance shares one base URL and configuration.
     */
    private static Retrofit retrofit;

    private interface IReportStatus
    {
        @POST("/status/leader/report")
        Call<RequestResult> reportStatus(@QueryMap Map<String, String> options);
    }

    /**
     * 上报状态
     */
    public void reportStatus(Map<String, String> params, final ReqCallBack<RequestResult> reqCallBack)
    {
        // A new proxy is built for every request; nothing is cached between calls.
        IReportStatus service = retrofit.create(IReportStatus.class);
        Call<RequestResult> call = service.reportStatus(params);
        // enqueue returns at once; the result arrives later in exactly one of the two callbacks
        // below.
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                // Retrofit calls onResponse for any HTTP reply, including 4xx and 5xx. The
                // receiver must check response.isSuccessful() before using body(), which is null
                // for an unsuccessful reply.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                // Only failures with a cause get a mapped message. The match runs on the cause's
                // toString, which is its class name plus message, not on the outer throwable.
                if (t.getCause() != null){
                    // This method logs through android.util.Log with a fixed tag; the other
                    // methods log through Logger.
                    Log.i("appdemo", "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Checks run in order and the first match wins. contains is case-sensitive, so
                    // each phrase must keep its exact casing, such as the lowercase "connection
                    // abort" below.
                    if(t.getCause().toString().contains("Connection refused")){
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if(t.getCause().toString().contains("Connection reset")){
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if(t.getCause().toString().contains("Connection timed out")){
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if(t.getCause().toString().contains("connection abort")){
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if(t.getCause().toString().contains("Network is unreachable")){
                        reqCallBack.onReqFailed(" 原因:没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        // Unmatched causes are passed through as text, so no failure is reported
                        // without a reason.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                }else{
                    // With no cause, the full URL including its query string is reported. The
                    // branches above report only the encoded path.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    //////////////////////////////////
    // 创建获取用户在线状态interface
    //////////////////////////////////
    private interface IGetUserOnLine {
        /**
         * Same request shape as reportStatus, but as a GET; the params become query parameters.
         */
        @GET("/user/leader/checkOnline")
        Call<ResultOnline> getUserOnLine(@QueryMap Map<String, String> options);
    }

    //////////////////////////////////
    // 获取用户在线状态
    //////////////////////////////////
    public void getUserOnLine(Map<String, String> params, final ReqCallBack<ResultOnline> reqCallBack) {
        IGetUserOnLine service = retrofit.create(IGetUserOnLine.class);
        Call<ResultOnline> call = service.getUserOnLine(params);
        call.enqueue(new Callback<ResultOnline>() {
            @Override
            public void onResponse(Call<ResultOnline> call, hiretrofit2.Response<ResultOnline> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultOnline> call, Throwable t) {
                // The failure mapping matches reportStatus line for line. A change to the phrases
                // or messages has to be repeated in every method of this class.
                if (t.getCause() != null) {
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
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    //////////////////////////////////
    // 创建获取下属列表的interface
    //////////////////////////////////
    private interface IGetSubordinateList {
        /**
         * Params are sent unchanged as query parameters; this class adds none of its own.
         */
        @GET("/video/app/findUserList")
        Call<RequestSubordinateListResult> getSubordinateList(@QueryMap Map<String, String> options);

    }
    //////////////////////////////////
    // 获取下属列表
    //////////////////////////////////
    public void getSubordinateList(Map<String, String> params, final ReqCallBack<RequestSubordinateListResult> reqCallBack) {
        IGetSubordinateList service = retrofit.create(IGetSubordinateList.class);
        Call<RequestSubordinateListResult> call = service.getSubordinateList(params);
        call.enqueue(new Callback<RequestSubordinateListResult>() {
            @Override
            public void onResponse(Call<RequestSubordinateListResult> call, hiretrofit2.Response<RequestSubordinateListResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestSubordinateListResult> call, Throwable t) {
                if (t.getCause() != null) {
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
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }


    //////////////////////////////////
    // 创建历史数据查询interface
    //////////////////////////////////
    private interface IhistoryTraceQuery {
        @POST("/loc/leader/getLocInfoByTime")
        Call<RequestHistoryTraceResult> historyTraceQurey(@QueryMap Map<String, String> options);
    }
    //////////////////////////////////
    // 历史数据轨迹查询
    //////////////////////////////////
    public void historyTraceQurey(Map<String, String> userMap, final ReqCallBack<RequestHistoryTraceResult> reqCallBack) {
        // userMap is passed to the service as is; this method never reads or changes it.
        IhistoryTraceQuery service = retrofit.create(IhistoryTraceQuery.class);
        Call<RequestHistoryTraceResult> call = service.historyTraceQurey(userMap);
        call.enqueue(new Callback<RequestHistoryTraceResult>() {
            @Override
            public void onResponse(Call<RequestHistoryTraceResult> call, hiretrofit2.Response<RequestHistoryTraceResult> response) {
                // Logs the whole Response object before handing it on, whether or not the status
                // is successful.
                Logger.i(TAG, "historyTraceQurey response:" + response);
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestHistoryTraceResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "historyTraceQurey http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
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
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    //////////////////////////////////
    // 创建获取围栏列表的interface
    //////////////////////////////////
    private interface IGetFenceList {
        /**
         * Leading slash, so the path is resolved from the host root like the other endpoints.
         */
        @GET("/fence/leader/list")
        Call<RequestFenceListResult> getFenceList(@QueryMap Map<String, String> options);

    }

    //////////////////////////////////
    // 获取围栏列表
    //////////////////////////////////
    public void getFenceList(Map<String, String> params, final ReqCallBack<RequestFenceListResult> reqCallBack) {
        IGetFenceList service = retrofit.create(IGetFenceList.class);
        Call<RequestFenceListResult> call = service.getFenceList(params);
        call.enqueue(new Callback<RequestFenceListResult>() {
            @Override
            public void onResponse(Call<RequestFenceListResult> call, hiretrofit2.Response<RequestFenceListResult> response) {
                // This literal tag equals TAG, because the simple class name is NetManager.
                Logger.i("NetManager", "getFenceList response:" + response);
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestFenceListResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i("NetManager", "getFenceList http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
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
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    //////////////////////////////////
    // 创建获取围栏告警记录列表的interface
    //////////////////////////////////
    private interface IGetFenceWarnList {
        /**
         * The method name repeats the one in IGetFenceList, but this is a separate interface, so
         * calls go to recordList.
         */
        @GET("/fence/leader/recordList")
        Call<RequestFenceWarnListResult> getFenceList(@QueryMap Map<String, String> options);

    }

    //////////////////////////////////
    // 获取围栏告警记录列表
    //////////////////////////////////
    public void getFenceWarnList(Map<String, String> params, final ReqCallBack<RequestFenceWarnListResult> reqCallBack) {
        IGetFenceWarnList service = retrofit.create(IGetFenceWarnList.class);
        // Despite the name getFenceList, this call targets the warning record endpoint declared in
        // IGetFenceWarnList.
        Call<RequestFenceWarnListResult> call = service.getFenceList(params);
        call.enqueue(new Callback<RequestFenceWarnListResult>() {
            @Override
            public void onResponse(Call<RequestFenceWarnListResult> call, hiretrofit2.Response<RequestFenceWarnListResult> response) {
                Logger.i("NetManager", "getFenceWarnList response:" + response);
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestFenceWarnListResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i("NetManager", "getFenceWarnList http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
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
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }




    //////////////////////////////////
    // 创建获取下属视频文件列表interface
    //////////////////////////////////
    private interface IGetMemberFileList {
        /**
         * The result type comes from the upload package, unlike the other result types here.
         */
        @GET("/video/app/getevirecord")
        Call<RequestFileListResult> getMemberFileList(@QueryMap Map<String, String> options);
    }


    //////////////////////////////////
    // 获取下属视频文件列表
    //////////////////////////////////
    public void getMemberFileList(Map<String, String> params, final ReqCallBack<RequestFileListResult> reqCallBack) {
        // Same flow as the other methods. The ReqCallBack receives either the raw Response or a
        // mapped failure message.
        IGetMemberFileList service = retrofit.create(IGetMemberFileList.class);
        Call<RequestFileListResult> call = service.getMemberFileList(params);
        call.enqueue(new Callback<RequestFileListResult>() {
            @Override
            public void onResponse(Call<RequestFileListResult> call, hiretrofit2.Response<RequestFileListResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestFileListResult> call, Throwable t) {
                if (t.getCause() != null) {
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
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }


}

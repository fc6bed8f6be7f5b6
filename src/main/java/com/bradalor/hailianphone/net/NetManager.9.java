package com.bradalor.hailianphone.net;

import com.bradalor.hailianphone.util.Logger;

import hiretrofit2.Call;
import hiretrofit2.Callback;
import hiretrofit2.Response;
import hiretrofit2.Retrofit;
import hiretrofit2.http.GET;
import hiretrofit2.http.Multipart;
import hiretrofit2.http.POST;
import hiretrofit2.http.PartMap;
import hiretrofit2.http.QueryMap;
import hisense.phone.net.ReqCallBack;
import java.util.Map;
import okhttp3.RequestBody;

/**
 * Each public method sends one request asynchronously and reports the outcome once through the
 * given ReqCallBack, either onReqSuccess or onReqFailed.
 */
public class NetManager {

    /**
     * Must be built before any request method runs, because each method calls create() on it
     * directly.
     */
    private static Retrofit retrofit;
    private static final String TAG = NetManager.class.getSimpleName();

    private interface ISaveGateRecord {
        @POST("/rail/app/saveGateRecord")
        Call<RequestObjResult> saveGateRecord(@QueryMap Map<String, String> map);
    }

    private interface IGetRailWorkData {
        @POST("/rail/app/getRailWorkData")
        Call<RequestBluTaskRequest> getRailWorkData(@QueryMap Map<String, String> map);
    }

    private interface IGateLineList {
        @POST("/rail/app/gateLineList")
        Call<RequestLineResult> gateLineList(@QueryMap Map<String, String> map);
    }

    private interface IAddGateRecord {
        @POST("/rail/app/addGateRecord")
        Call<ResultBean> addGateRecord(@QueryMap Map<String, String> map);
    }

    private interface IAddWorkGate {
        @POST("/rail/app/addWorkGate")
        Call<ResultBean> addWorkGate(@QueryMap Map<String, String> map);
    }

    private interface IQueryFileDirs {
        /**
         * Each map entry becomes one part named by its key, and each RequestBody sets its own
         * content type.
         */
        @Multipart
        @POST("/upload/app/fileDirs")
        Call<ResultBean> queryFileDirs(@PartMap Map<String, RequestBody> params);
    }

    private interface Istatistic {
        /**
         * This is the only GET endpoint here, so the parameters go in the query string as with the
         * POST endpoints above.
         */
        @GET("/msg/leader/statistic")
        Call<RequestStatisticResult> getStatistic(@QueryMap Map<String, String> listParams);
    }

    /**
     * The other request methods follow this same pattern, with the same failure text, for their
     * own endpoints.
     */
    public void getStatistic(Map<String, String> params, final ReqCallBack<RequestStatisticResult> reqCallBack) {
        // A new service proxy is created for every call rather than cached.
        Istatistic service = retrofit.create(Istatistic.class);
        Call<RequestStatisticResult> call = service.getStatistic(params);
        // enqueue returns at once, so a result is only available through reqCallBack.
        call.enqueue(new Callback<RequestStatisticResult>() {
            @Override
            public void onResponse(Call<RequestStatisticResult> call, Response<RequestStatisticResult> response) {
                // Retrofit calls onResponse for any HTTP reply, including 4xx and 5xx, so
                // onReqSuccess also receives error statuses. The caller has to check the status
                // and the body, which may be null.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestStatisticResult> call, Throwable t) {
                // A failure without a cause is reported at once with the full URL and the
                // throwable's own message. The matching below only looks at the cause.
                if (t.getCause() != null) {
                    // A failure with a cause is logged here and then also reported through
                    // reqCallBack below.
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                    return;
                }
                // The checks use the cause's toString() with case-sensitive contains. The first
                // match wins, so the order decides which message is shown. Any cause that matches
                // none of them falls through to the generic message with the raw cause.
                if (t.getCause().toString().contains("Connection refused")) {
                    reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Connection reset")) {
                    reqCallBack.onReqFailed(" 原因:连接重置请稍后再试" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Connection timed out")) {
                    reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("connection abort")) {
                    reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Network is unreachable")) {
                    reqCallBack.onReqFailed(" 原因:没有检测到网络" + "\n" + "位置:" + call.request().url().encodedPath());
                } else {
                    // Only the path is reported here, not the host, so the server address does not
                    // appear in this text.
                    reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                }
            }
        });

    }


    public void queryFileDirs(Map<String, RequestBody> params, final ReqCallBack<ResultBean> reqCallBack) {
        // Uses the same failure mapping as getStatistic.
        IQueryFileDirs service = retrofit.create(IQueryFileDirs.class);
        Call<ResultBean> call = service.queryFileDirs(params);
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                // As in getStatistic, non-2xx HTTP replies also arrive here.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                    return;
                }
                if (t.getCause().toString().contains("Connection refused")) {
                    reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Connection reset")) {
                    reqCallBack.onReqFailed(" 原因:连接重置请稍后再试" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Connection timed out")) {
                    reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("connection abort")) {
                    reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Network is unreachable")) {
                    reqCallBack.onReqFailed(" 原因:没有检测到网络" + "\n" + "位置:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                }
            }
        });
    }

    public void addWorkGate(Map<String, String> params, final ReqCallBack<ResultBean> reqCallBack) {
        // Uses the same failure mapping as getStatistic.
        IAddWorkGate service = retrofit.create(IAddWorkGate.class);
        Call<ResultBean> call = service.addWorkGate(params);
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                // As in getStatistic, non-2xx HTTP replies also arrive here.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                    return;
                }
                if (t.getCause().toString().contains("Connection refused")) {
                    reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Connection reset")) {
                    reqCallBack.onReqFailed(" 原因:连接重置请稍后再试" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Connection timed out")) {
                    reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("connection abort")) {
                    reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Network is unreachable")) {
                    reqCallBack.onReqFailed(" 原因:没有检测到网络" + "\n" + "位置:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                }
            }
        });
    }

    public void addGateRecord(Map<String, String> params, final ReqCallBack<ResultBean> reqCallBack) {
        // Uses the same failure mapping as getStatistic.
        IAddGateRecord service = retrofit.create(IAddGateRecord.class);
        Call<ResultBean> call = service.addGateRecord(params);
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                // As in getStatistic, non-2xx HTTP replies also arrive here.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                    return;
                }
                if (t.getCause().toString().contains("Connection refused")) {
                    reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Connection reset")) {
                    reqCallBack.onReqFailed(" 原因:连接重置请稍后再试" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Connection timed out")) {
                    reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("connection abort")) {
                    reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Network is unreachable")) {
                    reqCallBack.onReqFailed(" 原因:没有检测到网络" + "\n" + "位置:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                }
            }
        });
    }

    public void gateLineList(Map<String, String> params, final ReqCallBack<RequestLineResult> reqCallBack) {
        // Uses the same failure mapping as getStatistic.
        IGateLineList service = retrofit.create(IGateLineList.class);
        Call<RequestLineResult> call = service.gateLineList(params);
        call.enqueue(new Callback<RequestLineResult>() {
            @Override
            public void onResponse(Call<RequestLineResult> call, Response<RequestLineResult> response) {
                // As in getStatistic, non-2xx HTTP replies also arrive here.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestLineResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                    return;
                }
                if (t.getCause().toString().contains("Connection refused")) {
                    reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Connection reset")) {
                    reqCallBack.onReqFailed(" 原因:连接重置请稍后再试" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Connection timed out")) {
                    reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("connection abort")) {
                    reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Network is unreachable")) {
                    reqCallBack.onReqFailed(" 原因:没有检测到网络" + "\n" + "位置:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                }
            }
        });
    }

    public void getRailWorkData(Map<String, String> params, final ReqCallBack<RequestBluTaskRequest> reqCallBack) {
        // Uses the same failure mapping as getStatistic.
        IGetRailWorkData service = retrofit.create(IGetRailWorkData.class);
        Call<RequestBluTaskRequest> call = service.getRailWorkData(params);
        call.enqueue(new Callback<RequestBluTaskRequest>() {
            @Override
            public void onResponse(Call<RequestBluTaskRequest> call, Response<RequestBluTaskRequest> response) {
                // As in getStatistic, non-2xx HTTP replies also arrive here.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestBluTaskRequest> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                    return;
                }
                if (t.getCause().toString().contains("Connection refused")) {
                    reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Connection reset")) {
                    reqCallBack.onReqFailed(" 原因:连接重置请稍后再试" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Connection timed out")) {
                    reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("connection abort")) {
                    reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Network is unreachable")) {
                    reqCallBack.onReqFailed(" 原因:没有检测到网络" + "\n" + "位置:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                }
            }
        });
    }

    public void saveGateRecord(Map<String, String> params, final ReqCallBack<RequestObjResult> reqCallBack) {
        // Uses the same failure mapping as getStatistic.
        ISaveGateRecord service = retrofit.create(ISaveGateRecord.class);
        Call<RequestObjResult> call = service.saveGateRecord(params);
        call.enqueue(new Callback<RequestObjResult>() {
            @Override
            public void onResponse(Call<RequestObjResult> call, Response<RequestObjResult> response) {
                // As in getStatistic, non-2xx HTTP replies also arrive here.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestObjResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                    return;
                }
                if (t.getCause().toString().contains("Connection refused")) {
                    reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Connection reset")) {
                    reqCallBack.onReqFailed(" 原因:连接重置请稍后再试" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Connection timed out")) {
                    reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("connection abort")) {
                    reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试" + "\n" + "位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Network is unreachable")) {
                    reqCallBack.onReqFailed(" 原因:没有检测到网络" + "\n" + "位置:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                }
            }
        });
    }
}

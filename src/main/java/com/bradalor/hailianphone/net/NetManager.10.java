package com.bradalor.hailianphone.net;

import android.util.Log;
import com.bradalor.hailianphone.patrol.RequestGetPatrolTaskResult;
import com.bradalor.hailianphone.patrol.RequestOneRecordResult;
import com.bradalor.hailianphone.patrol.RequestPatrolRecordResult;
import com.bradalor.hailianphone.util.Logger;

import hiretrofit2.Call;
import hiretrofit2.Callback;
import hiretrofit2.Retrofit;
import hiretrofit2.http.Body;
import hiretrofit2.http.FieldMap;
import hiretrofit2.http.FormUrlEncoded;
import hiretrofit2.http.GET;
import hiretrofit2.http.POST;
import hiretrofit2.http.QueryMap;
import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestResult;
import java.util.Map;
import okhttp3.RequestBody;

/**
 * Thin wrapper over Retrofit service interfaces. Each public method builds a fresh service proxy
 * from the shared static retrofit and hands the outcome to a ReqCallBack, except postPatrolReport,
 * which blocks.
 */
public class NetManager {
    private static Retrofit retrofit;

    private static final String TAG = NetManager.class.getSimpleName();


    private interface IGetPatrolRecordDetail {
        /**
         * The leading slash makes Retrofit resolve this path from the host root, dropping any path
         * part of the base URL. The patrol POST paths without a slash are appended to that path
         * instead.
         */
        @GET("/patrol/app/getPatrolDetail")
        Call<RequestOneRecordResult> getPatrolRecordDetail(@QueryMap Map<String, String> param);
    }

    private interface IFindPatrolRecordList {
        @GET("/patrol/app/findPatrolRecordList")
        Call<RequestPatrolRecordResult> findPatrolRecordList(@QueryMap Map<String, String> param);
    }

    private interface IPostPatrolReport {
        /**
         * Form encoding sends every entry of param as a field in the request body, not in the URL.
         */
        @FormUrlEncoded
        @POST("patrol/app/recordJob")
        Call<RequestResult> postPatrolReport(@FieldMap Map<String, String> param);
    }

    private interface IGetPatrolTask {
        @FormUrlEncoded
        @POST("patrol/app/findPatrolRuleList")
        Call<RequestGetPatrolTaskResult> getPatrolTask(@FieldMap Map<String, String> param);
    }

    //首页数据保存
    private interface ISaveHomeMenus {
        /**
         * param goes in the query string, while menus is sent as the raw request body with
         * whatever content type that RequestBody carries.
         */
        @POST("/home/app/menuSave")
        Call<RequestResult> saveHomeMenus(@QueryMap Map<String, String> param, @Body RequestBody menus);
    }

    //首页获取主页菜单
    private interface IGetHomeMenus {
        @GET("/home/app/menus")
        Call<RequestHomeMenusResult> getHomeMenus(@QueryMap Map<String, String> param);
    }

    //删除已完成的计划
    private interface IDeleteCompletedPlan {
        /**
         * param travels in the URL query string, and this POST carries no form body.
         */
        @POST("/rail/app/deleteCompletedPlan")
        Call<RequestObjResult> deleteCompletedPlan(@QueryMap Map<String, String> param);
    }

    //保存开关锁日志
    private interface ISaveLockLog {
        /**
         * param travels in the URL query string, and this POST carries no form body.
         */
        @POST("/rail/app/saveLockLog")
        Call<RequestObjResult> saveLockLog(@QueryMap Map<String, String> param);
    }

    /**
     * Sends a lock log entry asynchronously. Exactly one of onReqSuccess or onReqFailed is called
     * per request.
     */
    public void saveLockLog(Map<String, String> param, final ReqCallBack<RequestObjResult> reqCallBack) {
        // retrofit must be assigned before any request method runs. Every method calls create() on
        // it, so a null field throws NullPointerException here.
        NetManager.ISaveLockLog groupManager = retrofit.create(NetManager.ISaveLockLog.class);
        Call<RequestObjResult> call = groupManager.saveLockLog(param);
        call.enqueue(new Callback<RequestObjResult>() {

            @Override
            public void onResponse(Call<RequestObjResult> call, hiretrofit2.Response<RequestObjResult> response) {
                // Retrofit calls onResponse for every HTTP status, so error codes also reach
                // onReqSuccess. The receiver must check the status, since the body can be null for
                // a non-2xx reply.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestObjResult> call, Throwable t) {
                // Only a wrapped cause is classified. Its toString() (class name plus message) is
                // matched case-sensitively against fixed phrases, and the first match wins, so
                // reordering the branches can change the message shown.
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :"
                            + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                if (t.getCause().toString().contains("Connection refused")) {
                    reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Connection reset")) {
                    reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());

                } else if (t.getCause().toString().contains("Connection timed out")) {
                    reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("connection abort")) {
                    reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());

                } else if (t.getCause().toString().contains("Network is unreachable")) {
                    reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                } else {
                    // Fallback shows the cause's own text followed by the path, with no newline
                    // before 位置, unlike the branches above.
                    reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                }
                }else{
                    // With no cause, the message carries the full URL, including any query
                    // parameters from param, rather than just the path.
                    reqCallBack.onReqFailed("错误地址:"+call.request().url()+" 原因:"+t.getMessage());
                }
            }
        });
    }

    /**
     * Asks the server to delete a completed plan; outcome reporting matches saveLockLog.
     */
    public void deleteCompletedPlan(Map<String, String> param, final ReqCallBack<RequestObjResult> reqCallBack) {
        NetManager.IDeleteCompletedPlan groupManager = retrofit.create(NetManager.IDeleteCompletedPlan.class);
        Call<RequestObjResult> call = groupManager.deleteCompletedPlan(param);
        call.enqueue(new Callback<RequestObjResult>() {

            @Override
            public void onResponse(Call<RequestObjResult> call, hiretrofit2.Response<RequestObjResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestObjResult> call, Throwable t) {
                // Same classification as in saveLockLog; the phrases and messages must stay in
                // step across every copy so users see the same text for the same failure.
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :"
                            + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                if (t.getCause().toString().contains("Connection refused")) {
                    reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Connection reset")) {
                    reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());

                } else if (t.getCause().toString().contains("Connection timed out")) {
                    reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("connection abort")) {
                    reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());

                } else if (t.getCause().toString().contains("Network is unreachable")) {
                    reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                }
                }else{
                    reqCallBack.onReqFailed("错误地址:"+call.request().url()+" 原因:"+t.getMessage());
                }
            }
        });
    }

    //获取首页数据
    public void getHomeMenus(Map<String, String> param, final ReqCallBack<RequestHomeMenusResult> reqCallBack) {
        NetManager.IGetHomeMenus groupManager = retrofit.create(NetManager.IGetHomeMenus.class);
        Call<RequestHomeMenusResult> call = groupManager.getHomeMenus(param);
        call.enqueue(new Callback<RequestHomeMenusResult>() {

            @Override
            public void onResponse(Call<RequestHomeMenusResult> call, hiretrofit2.Response<RequestHomeMenusResult> response) {
                Logger.i("NetManager","getHomeMenus response:"+response);
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestHomeMenusResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i("NetManager", "getHomeMenus http mistake :"
                            + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                if (t.getCause().toString().contains("Connection refused")) {
                    reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Connection reset")) {
                    reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());

                } else if (t.getCause().toString().contains("Connection timed out")) {
                    reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("connection abort")) {
                    reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());

                } else if (t.getCause().toString().contains("Network is unreachable")) {
                    reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                }
                }else{
                    reqCallBack.onReqFailed("错误地址:"+call.request().url()+" 原因:"+t.getMessage());
                }
            }
        });
    }

    //保存首页数据
    public void saveHomeMenus(Map<String, String> userMap, RequestBody menuData, final ReqCallBack<RequestResult> reqCallBack) {
        ISaveHomeMenus saveHomeMenus = retrofit.create(ISaveHomeMenus.class);
        Call<RequestResult> call = saveHomeMenus.saveHomeMenus(userMap,menuData);
        call.enqueue(new Callback<RequestResult>() {

            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                Logger.i(TAG,"saveHomeMenus response:"+response);
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "saveHomeMenus http mistake :"
                            + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                if (t.getCause().toString().contains("Connection refused")) {
                    reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Connection reset")) {
                    reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());

                } else if (t.getCause().toString().contains("Connection timed out")) {
                    reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("connection abort")) {
                    reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());

                } else if (t.getCause().toString().contains("Network is unreachable")) {
                    reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                }
                }else{
                    reqCallBack.onReqFailed("错误地址:"+call.request().url()+" 原因:"+t.getMessage());
                }
            }
        });
    }

    /**
     * Fetches patrol rules through a form-encoded POST, so param is sent in the body.
     */
    public void getPatrolTask(Map<String, String> param, final ReqCallBack<RequestGetPatrolTaskResult> reqCallBack) {
        NetManager.IGetPatrolTask groupManager = retrofit.create(NetManager.IGetPatrolTask.class);
        Call<RequestGetPatrolTaskResult> call = groupManager.getPatrolTask(param);
        call.enqueue(new Callback<RequestGetPatrolTaskResult>() {

            @Override
            public void onResponse(Call<RequestGetPatrolTaskResult> call, hiretrofit2.Response<RequestGetPatrolTaskResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestGetPatrolTaskResult> call, Throwable t) {
                // Unlike the other callbacks, failures here are neither logged nor classified; the
                // raw cause text is passed through, or the message prefixed with "error:".
                if (t.getCause() != null) {
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:"+t.getMessage());
                }
            }
        });
    }


    // 该函数为同步函数，请放到非主线程且串行化调用
    public hiretrofit2.Response<RequestResult> postPatrolReport(Map<String, String> param) {
        // Blocks the calling thread until the server answers or the call fails.
        NetManager.IPostPatrolReport groupManager = retrofit.create(NetManager.IPostPatrolReport.class);
        Call<RequestResult> call = groupManager.postPatrolReport(param);
        try {
            // Any HTTP status, including 4xx and 5xx, comes back as a non-null response, so
            // callers must check the status themselves.
            hiretrofit2.Response<RequestResult> result = call.execute();
            return result;
        } catch (Exception ex) {
            Log.d(TAG, "postPatrolReport net exception: " + ex);
        }
        return null;
    }

    public void findPatrolRecordList(Map<String, String> param, final ReqCallBack<RequestPatrolRecordResult> reqCallBack) {
        NetManager.IFindPatrolRecordList groupManager = retrofit.create(NetManager.IFindPatrolRecordList.class);
        Call<RequestPatrolRecordResult> call = groupManager.findPatrolRecordList(param);
        call.enqueue(new Callback<RequestPatrolRecordResult>() {

            @Override
            public void onResponse(Call<RequestPatrolRecordResult> call, hiretrofit2.Response<RequestPatrolRecordResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestPatrolRecordResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :"
                            + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                if (t.getCause().toString().contains("Connection refused")) {
                    reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Connection reset")) {
                    reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());

                } else if (t.getCause().toString().contains("Connection timed out")) {
                    reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("connection abort")) {
                    reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());

                } else if (t.getCause().toString().contains("Network is unreachable")) {
                    reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                }
                }else{
                    reqCallBack.onReqFailed("错误地址:"+call.request().url()+" 原因:"+t.getMessage());
                }
            }
        });
    }


    public void getPatrolRecordDetail(Map<String, String> param, final ReqCallBack<RequestOneRecordResult> reqCallBack) {
        NetManager.IGetPatrolRecordDetail groupManager = retrofit.create(NetManager.IGetPatrolRecordDetail.class);
        Call<RequestOneRecordResult> call = groupManager.getPatrolRecordDetail(param);
        call.enqueue(new Callback<RequestOneRecordResult>() {

            @Override
            public void onResponse(Call<RequestOneRecordResult> call, hiretrofit2.Response<RequestOneRecordResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestOneRecordResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :"
                        + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                if (t.getCause().toString().contains("Connection refused")) {
                    reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("Connection reset")) {
                    reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());

                } else if (t.getCause().toString().contains("Connection timed out")) {
                    reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                } else if (t.getCause().toString().contains("connection abort")) {
                    reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());

                } else if (t.getCause().toString().contains("Network is unreachable")) {
                    reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                }
                }else{
                    reqCallBack.onReqFailed("错误地址:"+call.request().url()+" 原因:"+t.getMessage());
                }
            }
        });
    }
}

package com.bradalor.hailianphone.net;
import android.util.Log;
import com.bradalor.hailianphone.util.Logger;

import hiretrofit2.Call;
import hiretrofit2.Callback;
import hiretrofit2.Retrofit;
import hiretrofit2.http.GET;
import hiretrofit2.http.Multipart;
import hiretrofit2.http.POST;
import hiretrofit2.http.PartMap;
import hiretrofit2.http.QueryMap;
import hisense.phone.net.ReqCallBack;
import java.util.Map;
import okhttp3.RequestBody;

public class NetManager {
    private static final String TAG = NetManager.class.getSimpleName();
    /**
     * Shared client for the instance methods. addFaceBlack, getAllDevices, getExpAlarmRecords and
     * getExpAlarmDetail use it with no null check, so it must be set before any of them runs.
     */
    private static Retrofit retrofit;
    private interface IGetAllDevices {
        /**
         * Retrofit rejects a null params map or a null value inside it when building the request.
         * An empty map just adds no query.
         */
        @GET("/user/leader/getAllDevices")
        Call<RequestGetAllDevicesResult> getAllDevices(@QueryMap Map<String, String> params);
    }

    /**
     * 注册底图
     */
    private interface IAddFaceBlack {
        /**
         * Only the files map becomes multipart parts, keyed by part name, while params still
         * travel in the query string on this POST. OkHttp will not build a multipart body with no
         * parts, so files needs at least one entry.
         */
        @Multipart
        @POST("/imagelib/app/faceAdd")
        Call<RequestAddFaceResult> addFaceBlack(@QueryMap Map<String, String> params, @PartMap Map<String,RequestBody> files);
    }

    private interface IFaceDetectInfo{
        @Multipart
        @POST("/imagelib/app/faceDetectInfo")
        Call<ResultBean> faceDetectInfo(@QueryMap Map<String, String> params, @PartMap Map<String,RequestBody> files);
    }

    /**
     * 比对
     */
    private interface IFaceRecogInfo {
        @Multipart
        @POST("/imagelib/app/faceRecogInfo")
        Call<ResultBean> faceRecogInfo(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> files);
    }

    private interface IGetPttGroupListByUserNum{
        /**
         * Unlike the other paths, this one has no leading slash, so Retrofit resolves it against
         * the base URL's own path. With a slash it would resolve from the host root and drop any
         * path in the base URL.
         */
        @GET("ptt/app/getPttGroupListByUserNum")
        Call<RequestPttGroupListByUserNum> getPttGroupListByUserNum(@QueryMap Map<String, String> params);
    }
    private interface IGetExpAlarmRecords{
        @GET("/attend/leader/getExpAlarmRecords")
        Call<RequestDeviceAlarmRecordsResult> getExpAlarmRecords(@QueryMap Map<String, String> params);
    }
    private interface IGetExpAlarmDetail{
        @GET("/attend/leader/getExpAlarmDetail")
        Call<RequestDeviceAlarmDetailRecordsResult> getExpAlarmDetail(@QueryMap Map<String, String> params);
    }
    /**
     * Posts params and image parts for comparison and hands reqCallBack either the raw response or
     * a readable failure string. Exactly one of onReqSuccess and onReqFailed runs per call.
     */
    public void faceRecogInfo(Map<String, String> params, Map<String, RequestBody> files, final ReqCallBack<ResultBean> reqCallBack){
        IFaceRecogInfo service;
        // The Retrofit from getRetrofit() is preferred, and the static field is used only when
        // that returns null. getRetrofit() is evaluated again for the create call.
        if (getRetrofit() != null){
            service = getRetrofit().create(IFaceRecogInfo.class);
        }else{
            service = retrofit.create(IFaceRecogInfo.class);
        }
        Call<ResultBean> call = service.faceRecogInfo(params, files);
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                // onResponse receives every HTTP response, error statuses included. The callback
                // must check the status and a possibly null body itself.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    // encodedPath() leaves out the query string, so params values appear neither
                    // in this log line nor in the messages below.
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Each test is a case-sensitive substring match on the cause's toString(),
                    // which holds the exception class name and message. The first match wins, and
                    // "connection abort" is lowercase unlike the others. A cause that matches none
                    // of them is passed through unchanged.
                    if ((t.getCause().toString()).contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:" + "请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if ((t.getCause().toString()).contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if ((t.getCause().toString()).contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:" + "网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if ((t.getCause().toString()).contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:" + "没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        // Unlike the matched cases, this message has no line break before 位置.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    // With no cause, the full URL including the query is reported. A null
                    // t.getMessage() is concatenated as the text "null".
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }
    /**
     * Same flow and failure mapping as faceRecogInfo, sent to faceDetectInfo instead.
     */
    public void faceDetectInfo(Map<String, String> params, Map<String,RequestBody> files, final ReqCallBack<ResultBean> reqCallBack){
        IFaceDetectInfo service;
        if (getRetrofit() != null){
            service = getRetrofit().create(IFaceDetectInfo.class);
        }else{
            service = retrofit.create(IFaceDetectInfo.class);
        }
        Call<ResultBean> call = service.faceDetectInfo(params, files);
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    if ((t.getCause().toString()).contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:" + "请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if ((t.getCause().toString()).contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if ((t.getCause().toString()).contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:" + "网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if ((t.getCause().toString()).contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:" + "没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    public void addFaceBlack(Map<String, String> params, Map<String,RequestBody> files, final ReqCallBack<RequestAddFaceResult> reqCallBack){
        IAddFaceBlack service = retrofit.create(IAddFaceBlack.class);
        Call<RequestAddFaceResult> call = service.addFaceBlack(params,files);
        call.enqueue(new Callback<RequestAddFaceResult>() {
            @Override
            public void onResponse(Call<RequestAddFaceResult> call, hiretrofit2.Response<RequestAddFaceResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestAddFaceResult> call, Throwable t) {
                // This call maps no cause to friendly text and logs nothing. The failure string
                // always carries the full request URL and either the cause or the message.
                if (t.getCause() != null) {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getCause().toString());
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * Uses the static field directly, so it has no getRetrofit() fallback, unlike the face calls.
     */
    public void getAllDevices(Map<String, String> params, final ReqCallBack<RequestGetAllDevicesResult> reqCallBack){
        IGetAllDevices service = retrofit.create(IGetAllDevices.class);
        Call<RequestGetAllDevicesResult> call = service.getAllDevices(params);
        call.enqueue(new Callback<RequestGetAllDevicesResult>() {
            @Override
            public void onResponse(Call<RequestGetAllDevicesResult> call, hiretrofit2.Response<RequestGetAllDevicesResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestGetAllDevicesResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    if ((t.getCause().toString()).contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:" + "请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if ((t.getCause().toString()).contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if ((t.getCause().toString()).contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:" + "网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if ((t.getCause().toString()).contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:" + "没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * 获取群
     */
    public static void getPttGroupListByUserNum(Retrofit retrofit, Map<String, String> params, final ReqCallBack<RequestPttGroupListByUserNum> reqCallBack){
        // Static and bound to the caller's Retrofit rather than the shared field, so it can run
        // before that field is set and against another base URL.
        IGetPttGroupListByUserNum service = retrofit.create(IGetPttGroupListByUserNum.class);
        Call<RequestPttGroupListByUserNum> call = service.getPttGroupListByUserNum(params);
        call.enqueue(new Callback<RequestPttGroupListByUserNum>() {
            @Override
            public void onResponse(Call<RequestPttGroupListByUserNum> call, hiretrofit2.Response<RequestPttGroupListByUserNum> response) {
                // Logs through Log rather than Logger. String.valueOf prints "null" when the body
                // is absent, as with an error status.
                Log.i(TAG, "getPttGroupListByUserNum response:" + String.valueOf(response.body()));
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestPttGroupListByUserNum> call, Throwable t) {
                if (t.getCause() != null) {
                    Log.i(TAG, "getPttGroupListByUserNum http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    if ((t.getCause().toString()).contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:" + "请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if ((t.getCause().toString()).contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if ((t.getCause().toString()).contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:" + "网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if ((t.getCause().toString()).contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:" + "没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });

    }
    /**
     * Fetches alarm records with the shared client. Failures get the same cause-based messages as
     * the face calls.
     */
    public void getExpAlarmRecords(Map<String, String> params, final ReqCallBack<RequestDeviceAlarmRecordsResult> reqCallBack){
        IGetExpAlarmRecords service = retrofit.create(IGetExpAlarmRecords.class);
        Call<RequestDeviceAlarmRecordsResult> call = service.getExpAlarmRecords(params);
        call.enqueue(new Callback<RequestDeviceAlarmRecordsResult>() {
            @Override
            public void onResponse(Call<RequestDeviceAlarmRecordsResult> call, hiretrofit2.Response<RequestDeviceAlarmRecordsResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestDeviceAlarmRecordsResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    if ((t.getCause().toString()).contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:" + "请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if ((t.getCause().toString()).contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if ((t.getCause().toString()).contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:" + "网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if ((t.getCause().toString()).contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:" + "没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }
    /**
     * Fetches one alarm's detail with the shared client. Failures get the same cause-based
     * messages as the face calls.
     */
    public void getExpAlarmDetail(Map<String, String> params, final ReqCallBack<RequestDeviceAlarmDetailRecordsResult> reqCallBack){
        IGetExpAlarmDetail service = retrofit.create(IGetExpAlarmDetail.class);
        Call<RequestDeviceAlarmDetailRecordsResult> call = service.getExpAlarmDetail(params);
        call.enqueue(new Callback<RequestDeviceAlarmDetailRecordsResult>() {
            @Override
            public void onResponse(Call<RequestDeviceAlarmDetailRecordsResult> call, hiretrofit2.Response<RequestDeviceAlarmDetailRecordsResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestDeviceAlarmDetailRecordsResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    if ((t.getCause().toString()).contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:" + "请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if ((t.getCause().toString()).contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if ((t.getCause().toString()).contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:" + "网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if ((t.getCause().toString()).contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:" + "没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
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

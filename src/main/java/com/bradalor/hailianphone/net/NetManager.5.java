package com.bradalor.hailianphone.net;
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
import hisense.phone.net.RequestResult;
import java.util.Map;
import okhttp3.RequestBody;

/**
 * @Description : 网络请求管理类
 */

public class NetManager {

    /**
     * Shared by every NetManager instance. It must be assigned before any request method except
     * the two vehicle uploads is called.
     */
    private static Retrofit retrofit;
    private static final String TAG = NetManager.class.getSimpleName();


    /**
     * GET request whose params map is appended to the URL as query parameters. The body is parsed
     * as RequestAppSettingResult.
     */
    private interface IGetAppSettings{
        /**
         * The leading slash makes Retrofit resolve this path from the host root, so any path
         * segment in the base URL is dropped.
         */
        @GET("/user/leader/getAppSettings")
        Call<RequestAppSettingResult> getAppSettings(@QueryMap Map<String , String> paramsMap);
    }

    /**
     * Asynchronous. Exactly one of onReqSuccess or onReqFailed is called per request, on the
     * thread that delivers the callback.
     */
    public void getAppSettings(Map<String, String> params, final ReqCallBack<RequestAppSettingResult> reqCallBack){
        // If retrofit is null, create throws a NullPointerException on the caller's thread before
        // anything is enqueued, and reqCallBack is never invoked.
        IGetAppSettings service = retrofit.create(IGetAppSettings.class);
        Call<RequestAppSettingResult> call = service.getAppSettings(params);
        call.enqueue(new Callback<RequestAppSettingResult>() {
            @Override
            public void onResponse(Call<RequestAppSettingResult> call, hiretrofit2.Response<RequestAppSettingResult> response) {
                // Every response handed to onResponse is forwarded unchanged, so the callback must
                // check the HTTP status and a possibly null body itself.
                reqCallBack.onReqSuccess(response);
            }
            @Override
            public void onFailure(Call<RequestAppSettingResult> call, Throwable t) {
                // Only the cause's text is classified. The throwable's own message is used only
                // when there is no cause, and then the reply has a different format.
                if (t.getCause() != null) {
                    // Logs only the encoded path, so query parameter values stay out of this log
                    // line.
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Case-sensitive substring tests on the cause's toString, checked in order, so
                    // the first phrase found decides the message. "connection abort" is
                    // lower-case, so it does not match text spelled "Connection abort".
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
                        // Unrecognised causes go out with their toString and the encoded path.
                        // Unlike the branches above, there is no line break between the two.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    // With no cause, the full URL is reported, including the query string built
                    // from the params map. t.getMessage() may be null, and it is then appended as
                    // the text "null".
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    private interface IReportRecord{

        @GET("/attend/leader/reportRecord")
        Call<RequestResult> reportRecord(@QueryMap Map<String, String> paramsMap);
    }

    public void reportRecord(Map<String, String> params, final ReqCallBack<RequestResult> reqCallBack){

        IReportRecord service = retrofit.create(IReportRecord.class);
        Call<RequestResult> call = service.reportRecord(params);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                reqCallBack.onReqSuccess(response);
            }
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Same classification as getAppSettings: case-sensitive substring checks on
                    // the cause, with the first match winning.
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
                } else {
                    // No cause: the full URL, including the query parameters, plus a message that
                    // may be "null".
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });

    }

    private interface IStayAlarm {
        @GET("/attend/leader/stayAlarm")
        Call<RequestResult> stayAlarm(@QueryMap Map<String, String> paramsMap);
    }

    public void stayAlarm(Map<String, String> params, final ReqCallBack<RequestResult> reqCallBack) {

        IStayAlarm service = retrofit.create(IStayAlarm.class);
        Call<RequestResult> call = service.stayAlarm(params);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Same first-match, case-sensitive classification of the cause as
                    // getAppSettings.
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
                } else {
                    // No cause: the full URL, including the query parameters, plus a message that
                    // may be "null".
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });

    }

    private interface IFindFacebyCondition{
        @POST("/imagelib/app/findFaceByCondition")
        Call<RequestFindFaceResult> findFacebyCondition(@QueryMap Map<String , String> paramsMap);
    }

    public void findFacebyCondition(Map<String , String> params , final ReqCallBack<RequestFindFaceResult> reqCallBack){
        IFindFacebyCondition service = retrofit.create(IFindFacebyCondition.class);
        Call<RequestFindFaceResult> call = service.findFacebyCondition(params);
        call.enqueue(new Callback<RequestFindFaceResult>() {
            @Override
            public void onResponse(Call<RequestFindFaceResult> call, hiretrofit2.Response<RequestFindFaceResult> response) {
                reqCallBack.onReqSuccess(response);
            }
            @Override
            public void onFailure(Call<RequestFindFaceResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Same first-match, case-sensitive classification of the cause as
                    // getAppSettings.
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
                } else {
                    // No cause: the full URL, including the query parameters, plus a message that
                    // may be "null".
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    private interface IFindVehicleByCondition{
        @GET("/imagelib/app/findVehicleByCondition")
        Call<RequestFindCarResult> findVehicleByCondition(@QueryMap Map<String , String> paramsMap);
    }

    public void findVehicleByCondition(Map<String , String> params , final ReqCallBack<RequestFindCarResult> reqCallBack){

        IFindVehicleByCondition service = retrofit.create(IFindVehicleByCondition.class);
        Call<RequestFindCarResult> call = service.findVehicleByCondition(params);
        call.enqueue(new Callback<RequestFindCarResult>() {
            @Override
            public void onResponse(Call<RequestFindCarResult> call, hiretrofit2.Response<RequestFindCarResult> response) {
                reqCallBack.onReqSuccess(response);
            }
            @Override
            public void onFailure(Call<RequestFindCarResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Same first-match, case-sensitive classification of the cause as
                    // getAppSettings.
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
                } else {
                    // No cause: the full URL, including the query parameters, plus a message that
                    // may be "null".
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });

    }



    private interface IVehicleRecogInfo{
        /**
         * Params still travel in the query string, and each fileMap key becomes a part name.
         * OkHttp refuses to build a multipart body with no parts, so files needs at least one
         * entry.
         */
        @Multipart
        @POST("/imagelib/app/vehicleRecogInfo")
        Call<ResultBean> vehicleRecogInfo(@QueryMap Map<String , String> paramsMap ,
                                          @PartMap Map<String , RequestBody> fileMap);
    }

    public void vehicleRecogInfo(Map<String ,String> params,Map<String , RequestBody> files ,final ReqCallBack<ResultBean> reqCallBack){

        IVehicleRecogInfo service ;
        // The upload methods prefer getRetrofit() and fall back to the static field only when it
        // returns null. The other requests always use the static field.
        if(getRetrofit() != null){
            service = getRetrofit().create(IVehicleRecogInfo.class);
        }else{
            service = retrofit.create(IVehicleRecogInfo.class);
        }

        Call<ResultBean> call = service.vehicleRecogInfo(params,files);
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                reqCallBack.onReqSuccess(response);
            }
            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Same first-match, case-sensitive classification of the cause as
                    // getAppSettings.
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
                } else {
                    // No cause: the full URL, including the query parameters, plus a message that
                    // may be "null".
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });

    }

    private interface IVehicleDetectInfo{
        /**
         * Same layout as IVehicleRecogInfo: query-string params plus one part per fileMap entry,
         * and at least one part is required.
         */
        @Multipart
        @POST("/imagelib/app/vehicleDetectInfo")
        Call<ResultBean> vehicleDetectInfo(@QueryMap Map<String , String> paramsMap ,
                                           @PartMap Map<String , RequestBody> fileMap);
    }

    public void vehicleDetectInfo(Map<String , String> params , Map<String , RequestBody> files , final ReqCallBack<ResultBean> reqCallBack){
        IVehicleDetectInfo service ;
        // Same selection as in vehicleRecogInfo: getRetrofit() when non-null, otherwise the static
        // field.
        if(getRetrofit() != null){
            service = getRetrofit().create(IVehicleDetectInfo.class);
        }else{
            service = retrofit.create(IVehicleDetectInfo.class);
        }
        Call<ResultBean> call = service.vehicleDetectInfo(params,files);
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                reqCallBack.onReqSuccess(response);
            }
            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Same first-match, case-sensitive classification of the cause as
                    // getAppSettings.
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
                } else {
                    // No cause: the full URL, including the query parameters, plus a message that
                    // may be "null".
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }
}

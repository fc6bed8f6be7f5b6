package com.bradalor.hailianphone.net;
import com.bradalor.hailianphone.util.Logger;

import hiretrofit2.Call;
import hiretrofit2.Callback;
import hiretrofit2.Retrofit;
import hiretrofit2.http.FieldMap;
import hiretrofit2.http.FormUrlEncoded;
import hiretrofit2.http.GET;
import hiretrofit2.http.Multipart;
import hiretrofit2.http.POST;
import hiretrofit2.http.PartMap;
import hiretrofit2.http.QueryMap;
import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestResult;
import java.util.Map;
import okhttp3.RequestBody;

// Holds the Retrofit service interfaces for a few server endpoints, and the methods that
// call them and pass success or failure back to a callback. The failure handling maps
// connection errors to readable messages.
public class NetManager {
    /**
     * Shared by every instance; each request method calls create on it, so it must be assigned
     * before the first request, or the call throws NullPointerException.
     */
    private static final String TAG = NetManager.class.getSimpleName();
    private static Retrofit retrofit;

    /**
     * Every path here starts with "/", so Retrofit resolves it from the host root and drops any
     * path segment in the base URL.
     */
    private interface ISOSRecord {
        @GET("/sos/app/SOSRecord")
        Call<RequestSOSRecordResult> getSOSRecord(@QueryMap Map<String, String> params);
    }

    private interface IGetWifiSetting {
        @GET("/wifi/app/getWifiSetting")
        Call<RequestWifiSettingResult> getWifiSetting(@QueryMap Map<String, String> params);
    }

    /**
     * Query params go in the URL; each files entry becomes one multipart part named by its map
     * key.
     */
    private interface IUpLoadSnapShotFile {
        @Multipart
        @POST("/upload/app/snapshotUpload")
        Call<RequestResult> upLoadSnapShotFiledFile(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> files);
    }

    private interface IUpLoadFile {
        @Multipart
        @POST("/user/leader/getUserListRange")
        Call<RequestResult> uploadFile(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> files);
    }

    /**
     * Params are sent form-encoded in the request body, not in the query string.
     */
    private interface IGetAllUserOnline {
        @FormUrlEncoded
        @POST("/user/leader/getAllUserOnline")
        Call<RequestFsUsersResult> getAllUserOnline(@FieldMap Map<String, String> params);
    }

    private interface IgetCameraByCompanyList {
        @GET("/user/app/getCameraByCompany")
        Call<RequestCameraByCompanyResult> getCameraByCompanyList(@QueryMap Map<String, String> params);
    }

    /**
     * Each request method builds a fresh service proxy and enqueues the call asynchronously, so
     * the method returns before reqCallBack runs.
     */
    public void getCameraByCompanyList(Map<String, String> params, final ReqCallBack<RequestCameraByCompanyResult> reqCallBack) {
        IgetCameraByCompanyList service = retrofit.create(IgetCameraByCompanyList.class);
        Call<RequestCameraByCompanyResult> call = service.getCameraByCompanyList(params);
        call.enqueue(new Callback<RequestCameraByCompanyResult>() {
            // Retrofit calls this for any HTTP status, including 4xx and 5xx with a null body, so
            // onReqSuccess also gets those responses.
            @Override
            public void onResponse(Call<RequestCameraByCompanyResult> call, hiretrofit2.Response<RequestCameraByCompanyResult> response) {
                Logger.i("getCameraByCompanyList onResponse ReqResult", "response:" + response);
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestCameraByCompanyResult> call, Throwable t) {
                Logger.i("getCameraByCompanyList onFailure t ", t.toString());
                // Only the cause's toString is matched, not t itself. Matching is case-sensitive
                // and the first hit wins. For example, a cause "java.net.ConnectException:
                // Connection refused" on this call produces the first message, ending in
                // "\n位置:/user/app/getCameraByCompany".
                if (t.getCause() != null) {
                    // encodedPath leaves out the query string, so the request params never appear
                    // in these cause-based messages.
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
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
                        // Unmatched causes keep their full toString. There is no newline before
                        // the path here, unlike the matched branches.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    // Without a cause, the whole URL is reported, query string and param values
                    // included, along with t's own message, which may be null.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * The failure mapping below is the same text and order as in getCameraByCompanyList. A new
     * pattern has to be added in every method to keep messages consistent.
     */
    public void getAllUserOnline(Map<String, String> params, final ReqCallBack<RequestFsUsersResult> reqCallBack) {
        IGetAllUserOnline service = retrofit.create(IGetAllUserOnline.class);
        Call<RequestFsUsersResult> call = service.getAllUserOnline(params);
        call.enqueue(new Callback<RequestFsUsersResult>() {
            @Override
            public void onResponse(Call<RequestFsUsersResult> call, hiretrofit2.Response<RequestFsUsersResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestFsUsersResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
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
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * The Call is returned so the caller can cancel the upload or check its state. The callbacks
     * are already attached by then.
     */
    public Call<RequestResult> uploadFile(Map<String, String> params, Map<String, RequestBody> files,
                                          final ReqCallBack<RequestResult> reqCallBack) {
        IUpLoadFile service = retrofit.create(IUpLoadFile.class);
        Call<RequestResult> call = service.uploadFile(params, files);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG,"http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());
                    }  else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
        return call;
    }

    /**
     * Same as uploadFile, but failure mapping has one extra case that sends nothing back to the
     * caller.
     */
    public Call<RequestResult> upLoadSnapShotFiledFile(Map<String, String> params, Map<String, RequestBody> files, final ReqCallBack<RequestResult> reqCallBack) {
        IUpLoadSnapShotFile service = retrofit.create(IUpLoadSnapShotFile.class);
        Call<RequestResult> call = service.upLoadSnapShotFiledFile(params, files);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG,"http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());
                    }  else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("limit =0")){
                        // this cause is not reported as a failure
                    }else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
        return call;
    }

    /**
     * Query params only; the result type decides how the body is converted.
     */
    public void getWifiSetting(Map<String, String> params, final ReqCallBack<RequestWifiSettingResult> reqCallBack) {
        IGetWifiSetting service = retrofit.create(IGetWifiSetting.class);
        Call<RequestWifiSettingResult> call = service.getWifiSetting(params);
        call.enqueue(new Callback<RequestWifiSettingResult>() {
            @Override
            public void onResponse(Call<RequestWifiSettingResult> call, hiretrofit2.Response<RequestWifiSettingResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestWifiSettingResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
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
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * Same request and failure pattern as getWifiSetting, against the SOS record endpoint.
     */
    public void getSOSRecord(Map<String, String> params, final ReqCallBack<RequestSOSRecordResult> reqCallBack) {
        ISOSRecord service = retrofit.create(ISOSRecord.class);
        Call<RequestSOSRecordResult> call = service.getSOSRecord(params);
        call.enqueue(new Callback<RequestSOSRecordResult>() {
            @Override
            public void onResponse(Call<RequestSOSRecordResult> call, hiretrofit2.Response<RequestSOSRecordResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestSOSRecordResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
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
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

}

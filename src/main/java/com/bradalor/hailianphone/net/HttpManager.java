/*
 * Builds Retrofit clients for a configurable host and port and sends the app's server requests
 * through them. A caller first gets a Retrofit from one of the factory methods, then passes it to
 * a request method. The request method creates a private endpoint interface, enqueues the call
 * asynchronously and returns at once. In every method that takes a ReqCallBack, any HTTP response
 * goes unchanged to onReqSuccess, and transport failures become readable text for onReqFailed, in
 * most cases by matching phrases in the exception's cause. The one download path skips the
 * callback and streams the body to a file in external storage.
 */
package com.bradalor.hailianphone.net;

import android.os.Environment;

import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.download.interceptor.DownloadProgressInterceptor;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;

import hiretrofit2.Call;
import hiretrofit2.Callback;
import hiretrofit2.Response;
import hiretrofit2.Retrofit;
import hiretrofit2.http.Body;
import hiretrofit2.http.FieldMap;
import hiretrofit2.http.FormUrlEncoded;
import hiretrofit2.http.GET;
import hiretrofit2.http.Multipart;
import hiretrofit2.http.POST;
import hiretrofit2.http.PartMap;
import hiretrofit2.http.QueryMap;

import hisense.phone.converter.GsonConverterFactory;
import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Keeps no per-request state: each method works only on the Retrofit passed in. The factories and
 * most request methods are static, but uploadFile, checkServer, eventUploadFile and stopMonitorNVR
 * need an instance.
 */
public class HttpManager {
    /**
     * The log tag comes from NetManager's simple class name. stopMonitorNVR logs under the literal
     * "HttpManager" instead, so its lines carry a different tag.
     */
    private static final String TAG = NetManager.class.getSimpleName();
    private static volatile HttpManager mInstance;

    public static Retrofit getRetrofit(String url, String port, int conTimeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().
                addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS)).
                connectTimeout(conTimeout, TimeUnit.SECONDS).
                readTimeout(7200, TimeUnit.SECONDS).
                writeTimeout(60, TimeUnit.SECONDS).
                retryOnConnectionFailure(false);
        // The HTTPS flag is read from settings each time a client is built. A Retrofit made
        // earlier keeps its scheme and socket factory after the setting changes, so callers must
        // rebuild it to pick up the change.
        boolean USE_HTTPS = SPSettingUtils.getUseHttps(ContextUtil.get());
        String BASE_URL = null;
        if (USE_HTTPS) {
            // The SslContextFactory socket factory is installed only on the HTTPS path, together
            // with the https scheme. Plain HTTP clients never touch it.
            builder.sslSocketFactory(SslContextFactory.getInstance().sslSocketFactory());
            BASE_URL = "https://" + url + ":" + port;

        } else {
            BASE_URL = "http://" + url + ":" + port;
        }
        Logger.i(TAG, "HttpManager RBASE_URL:" + BASE_URL);
        OkHttpClient okHttpClient = builder.build();
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Builds the same base URL as the first getRetrofit, but writes time out after 20 s and
     * DownloadProgressInterceptor is added after the logging interceptor. Application interceptors
     * run in the order they are added, so the logging interceptor sees each request first and
     * wraps the progress interceptor's work.
     */
    public static Retrofit getDownloadRetrofit(String url, String port, int conTimeout) {
        // Each call creates its own executor. It has one worker thread and an unbounded queue, so
        // callbacks run one at a time in completion order. allowCoreThreadTimeOut lets that thread
        // end after 60 s idle, so an unused download Retrofit does not keep a thread alive.
        ThreadPoolExecutor executorService = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executorService.allowCoreThreadTimeOut(true);
        OkHttpClient.Builder builder = new OkHttpClient.Builder().
                addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS))
                .retryOnConnectionFailure(false).connectTimeout(conTimeout, TimeUnit.SECONDS).
                        readTimeout(7200, TimeUnit.SECONDS).
                        writeTimeout(20, TimeUnit.SECONDS).
                addInterceptor(new DownloadProgressInterceptor());
        boolean USE_HTTPS = SPSettingUtils.getUseHttps(ContextUtil.get());
        String BASE_URL = null;
        if (USE_HTTPS) {
            builder.sslSocketFactory(SslContextFactory.getInstance().sslSocketFactory());
            BASE_URL = "https://" + url + ":" + port;

        } else {
            BASE_URL = "http://" + url + ":" + port;
        }
        Logger.i(TAG, "HttpManager RBASE_URL:" + BASE_URL);
        OkHttpClient okHttpClient = builder.build();
        // callbackExecutor sends onResponse and onFailure to the single worker above instead of
        // the library's default callback executor. This keeps blocking work such as
        // writeFileToSDCard off the default callback thread.
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(executorService)
                .build();
    }

    public static Retrofit getRetrofit(String url, String port, String serviceName, int conTimeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().
                addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)).retryOnConnectionFailure(false).
                connectTimeout(conTimeout, TimeUnit.SECONDS).
                writeTimeout(20, TimeUnit.SECONDS).
                readTimeout(1200, TimeUnit.SECONDS);
        boolean USE_HTTPS = SPSettingUtils.getUseHttps(ContextUtil.get());
        String BASE_URL = null;
        if (USE_HTTPS) {
            builder.sslSocketFactory(SslContextFactory.getInstance().sslSocketFactory());
            // The trailing "/" is required. Retrofit rejects a base URL whose path does not end in
            // "/". Without it, relative endpoint paths would also replace the service segment
            // instead of going under it.
            BASE_URL = "https://" + url + ":" + port + "/" + serviceName + "/";

        } else {
            BASE_URL = "http://" + url + ":" + port + "/" + serviceName + "/";
        }
        Logger.i(TAG, "HttpManager RBASE_URL:" + BASE_URL);
        OkHttpClient okHttpClient = builder.build();
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * A multipart POST with a relative path, so it goes under any service segment. QueryMap
     * entries go into the URL query string, not the multipart body. Each PartMap entry becomes one
     * part named by its map key.
     */
    private interface IUpLoadFile {
        @Multipart
        @POST("upload/app/uploadfile")
        Call<RequestResult> uploadFile(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> files);
    }

    /**
     * Creates the endpoint proxy on every call, enqueues the request and returns the Call so the
     * caller can cancel it. onReqSuccess receives every HTTP response, including 4xx and 5xx
     * statuses. Callers must check isSuccessful() and whether the body is null.
     */
    public Call<RequestResult> uploadFile(Retrofit retrofit, Map<String, String> params, Map<String, RequestBody> files, final ReqCallBack<RequestResult> reqCallBack) {
        IUpLoadFile iUpLoadFile = retrofit.create(IUpLoadFile.class);
        Call<RequestResult> call = iUpLoadFile.uploadFile(params, files);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                // No status check is done here. A server error reaches the caller as a Response,
                // not as a failure string.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                // When a cause exists, its toString() is matched against the phrases in the order
                // shown, and the first match wins. contains() is case-sensitive, so "connection
                // abort" matches only lowercase text. Example: a cause whose text includes
                // "Connection refused" takes the first branch. The message is then the reason
                // text, a newline, and the encoded path, such as "/upload/app/uploadfile".
                if (t.getCause() != null) {
                    // The cause and path are logged before classification, so the raw exception
                    // text is kept even when the caller gets only a summary.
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
                        // An unmatched cause is passed on as its own text. Unlike the matched
                        // branches, no newline comes before the location label.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    // Without a cause, the message shows the full request URL, including scheme,
                    // host and query, instead of only the path. If the throwable has no message,
                    // string concatenation inserts the text "null".
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }

            }

        });
        return call;
    }


    /**
     * The leading "/" makes this GET resolve from the host root. A Retrofit built with a service
     * name still sends it to "/upload/app/checkserver".
     */
    private interface IUpLoadFileCheck {
        @GET("/upload/app/checkserver")
        Call<RequestResult> checkServer(@QueryMap Map<String, String> params);
    }

    /**
     * Unlike the other request methods, failures are not classified by phrase. Both branches
     * report the full URL and differ only in whether the cause's text or the throwable's message
     * follows it.
     */
    public Call<RequestResult> checkServer(Retrofit retrofit, Map<String, String> param, final ReqCallBack<RequestResult> reqCallBack) {
        IUpLoadFileCheck iUpLoadFileCheck = retrofit.create(IUpLoadFileCheck.class);
        Call<RequestResult> call = iUpLoadFileCheck.checkServer(param);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                if (t.getCause() != null) {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getCause().toString());
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }


            }

        });
        return call;
    }

    /**
     * The path starts with "/", so it ignores any service segment in the base URL. The params map
     * is sent as URL query parameters on a GET.
     */
    private interface IUpdateLockFlag {
        @GET("/ptt/app/updateLockFlag")
        Call<RequestUpdateLockFlagResult> updateLockFlag(@QueryMap Map<String, String> params);
    }

    /**
     * Static and returns nothing, so callers cannot cancel the request. The response body is
     * converted to RequestUpdateLockFlagResult by the Gson converter. Success and failure are
     * reported with the same phrase classification as uploadFile.
     */
    public static void updateLockFlag(Retrofit retrofit, Map<String, String> params, final ReqCallBack<RequestUpdateLockFlagResult> reqCallBack) {
        IUpdateLockFlag iUpdateLockFlag = retrofit.create(IUpdateLockFlag.class);
        Call<RequestUpdateLockFlagResult> call = iUpdateLockFlag.updateLockFlag(params);
        call.enqueue(new Callback<RequestUpdateLockFlagResult>() {
            @Override
            public void onResponse(Call<RequestUpdateLockFlagResult> call, Response<RequestUpdateLockFlagResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestUpdateLockFlagResult> call, Throwable t) {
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
     * A GET from the host root, because the path begins with "/". The query map carries all
     * request parameters.
     */
    private interface IGetTmpCreater {
        @GET("/user/app/getTmpCreaterbyTmpNum")
        Call<RequestGetTmpCreater> getTmpCreater(@QueryMap Map<String, String> params);
    }

    /**
     * Follows the same enqueue and failure-classification pattern as updateLockFlag. The result
     * type is RequestGetTmpCreater, and the call handle is not returned.
     */
    public static void getTmpCreater(Retrofit retrofit, Map<String, String> params, final ReqCallBack<RequestGetTmpCreater> reqCallBack) {
        IGetTmpCreater iGetTmpCreater = retrofit.create(IGetTmpCreater.class);
        Call<RequestGetTmpCreater> call = iGetTmpCreater.getTmpCreater(params);
        call.enqueue(new Callback<RequestGetTmpCreater>() {
            @Override
            public void onResponse(Call<RequestGetTmpCreater> call, Response<RequestGetTmpCreater> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestGetTmpCreater> call, Throwable t) {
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
     * Unlike the neighbouring endpoints, this path has no leading "/". It therefore resolves under
     * the service segment when the Retrofit was built with a service name.
     */
    private interface IGetPttGroupListByUserNum {
        @GET("ptt/app/getPttGroupListByUserNum")
        Call<RequestPttGroupListByUserNum> getPttGroupListByUserNum(@QueryMap Map<String, String> params);
    }

    /**
     * Enqueues the group-list query and forwards any HTTP response, whatever its status, to
     * onReqSuccess. Transport failures get the same phrase-based messages as uploadFile.
     */
    public static void getPttGroupListByUserNum(Retrofit retrofit, Map<String, String> params, final ReqCallBack<RequestPttGroupListByUserNum> reqCallBack) {
        IGetPttGroupListByUserNum iGetPttGroupListByUserNum = retrofit.create(IGetPttGroupListByUserNum.class);
        Call<RequestPttGroupListByUserNum> call = iGetPttGroupListByUserNum.getPttGroupListByUserNum(params);
        call.enqueue(new Callback<RequestPttGroupListByUserNum>() {
            @Override
            public void onResponse(Call<RequestPttGroupListByUserNum> call, Response<RequestPttGroupListByUserNum> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestPttGroupListByUserNum> call, Throwable t) {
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
     * The RequestBody is sent as the whole POST body. Its content type comes from the body itself,
     * because the Gson converter is not used for RequestBody parameters.
     */
    private interface IUploadFace {
        @POST("api/upload_face")
        Call<RequestUploadFaceResult> uploadface(@Body RequestBody body);
    }

    /**
     * Static and returns nothing. The caller builds the complete body beforehand, and the same
     * failure classification applies.
     */
    public static void uploadface(Retrofit retrofit, RequestBody body, final ReqCallBack<RequestUploadFaceResult> reqCallBack) {
        IUploadFace iUploadFace = retrofit.create(IUploadFace.class);
        Call<RequestUploadFaceResult> call = iUploadFace.uploadface(body);
        call.enqueue(new Callback<RequestUploadFaceResult>() {
            @Override
            public void onResponse(Call<RequestUploadFaceResult> call, Response<RequestUploadFaceResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestUploadFaceResult> call, Throwable t) {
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
     * Posts to the same endpoint as IUpLoadFile with the same query and part layout. Only the
     * response type differs, so the JSON is converted to RequestEventUpResult instead of
     * RequestResult.
     */
    private interface IEventUpLoadFile {
        @Multipart
        @POST("upload/app/uploadfile")
        Call<RequestEventUpResult> eventUploadFile(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> files);
    }

    /**
     * Returns the Call so an upload in progress can be cancelled. Otherwise it behaves like
     * uploadFile.
     */
    public Call<RequestEventUpResult> eventUploadFile(Retrofit retrofit, Map<String, String> params, Map<String, RequestBody> files, final ReqCallBack<RequestEventUpResult> reqCallBack) {
        IEventUpLoadFile iEventUpLoadFile = retrofit.create(IEventUpLoadFile.class);
        Call<RequestEventUpResult> call = iEventUpLoadFile.eventUploadFile(params, files);
        call.enqueue(new Callback<RequestEventUpResult>() {
            @Override
            public void onResponse(Call<RequestEventUpResult> call, Response<RequestEventUpResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestEventUpResult> call, Throwable t) {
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
        return call;
    }

    private interface IBrandTestDownload {
        @GET("/upload/app/brandTestDownload")
        Call<ResponseBody> brandTestDownload(@QueryMap Map<String, String> params);
    }

    /**
     * Takes no callback. A 2xx response is written to a fixed file name in the external storage
     * root, and writeFileToSDCard's result is ignored. Other statuses only log the code. Transport
     * failures go to the empty onFailure, so callers are never told. With the download Retrofit,
     * the file write runs on its single worker thread.
     */
    public static void brandTestDownload(Retrofit retrofit, Map<String, String> params) {
        IBrandTestDownload iBrandTestDownload = retrofit.create(IBrandTestDownload.class);
        Call<ResponseBody> call = iBrandTestDownload.brandTestDownload(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    writeFileToSDCard(response.body(), "aa.flv");
                } else {
                    Logger.d(TAG, "==responseCode==" + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {

            }

        });
    }

    /**
     * A multipart upload to a path from the host root, because of the leading "/". The query and
     * part maps are handled as in IUpLoadFile.
     */
    private interface IBrandTestUpload {
        @Multipart
        @POST("/upload/app/brandTestUpload")
        Call<RequestResult> brandTestUpload(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> files);
    }

    /**
     * Static, but still returns the Call so callers can cancel. Responses and failures are
     * reported as in uploadFile.
     */
    public static Call<RequestResult> brandTestUpload(Retrofit retrofit, Map<String, String> params, Map<String, RequestBody> files, final ReqCallBack<RequestResult> reqCallBack) {
        IBrandTestUpload iBrandTestUpload = retrofit.create(IBrandTestUpload.class);
        Call<RequestResult> call = iBrandTestUpload.brandTestUpload(params, files);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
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
        return call;
    }

    /**
     * Copies the body to external storage in 4096-byte chunks and logs the running total against
     * contentLength(), which is -1 when the length is unknown. Example: a 10000-byte body read in
     * full chunks logs 4096, 8192 and 10000 of 10000. It returns true after flushing and false on
     * any IOException.
     */
    private static boolean writeFileToSDCard(ResponseBody body, String fileName) {
        try {
            // FileOutputStream without append truncates an existing file with this name, so each
            // download replaces the previous one.
            File downloadFile = new File(Environment.getExternalStorageDirectory(), fileName);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] fileReader = new byte[4096];
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(downloadFile);

                while (true) {
                    // read() can return fewer bytes than the buffer holds, so only read bytes are
                    // written and counted. It returns -1 at end of stream.
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Logger.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                Logger.i(TAG, "writeFileToSDCard failed: " + fileName + " " + e);
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A POST carrying only a QueryMap puts every parameter in the URL query. The library sends an
     * empty request body.
     */
    private interface IGB28181Play {
        @POST("/gb28181/api/play")
        Call<RequestGBPlayResult> gbPlay(@QueryMap Map<String, String> params);
    }

    /**
     * Enqueues the play request and hands any HTTP response, as RequestGBPlayResult, to
     * onReqSuccess. Connection failures get the shared phrase-based messages.
     */
    public static void gbPlay(Retrofit retrofit, Map<String, String> params, final ReqCallBack<RequestGBPlayResult> reqCallBack) {
        IGB28181Play gb28181Play = retrofit.create(IGB28181Play.class);
        Call<RequestGBPlayResult> call = gb28181Play.gbPlay(params);
        call.enqueue(new Callback<RequestGBPlayResult>() {
            @Override
            public void onResponse(Call<RequestGBPlayResult> call, Response<RequestGBPlayResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestGBPlayResult> call, Throwable t) {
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
     * Like IGB28181Play, this POST sends its parameters in the query string with an empty body.
     * Its result type is RequestGBResult.
     */
    private interface IGB28181Stop {
        @POST("/gb28181/api/stop")
        Call<RequestGBResult> gbStop(@QueryMap Map<String, String> params);
    }

    /**
     * Static and returns no Call, so a stop request cannot be cancelled once enqueued. Reporting
     * follows the same pattern as gbPlay.
     */
    public static void gbStop(Retrofit retrofit, Map<String, String> params, final ReqCallBack<RequestGBResult> reqCallBack) {
        IGB28181Stop iGB28181Stop = retrofit.create(IGB28181Stop.class);
        Call<RequestGBResult> call = iGB28181Stop.gbStop(params);
        call.enqueue(new Callback<RequestGBResult>() {
            @Override
            public void onResponse(Call<RequestGBResult> call, Response<RequestGBResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestGBResult> call, Throwable t) {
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
     * A multipart POST from the host root. The query map goes into the URL, and each PartMap entry
     * becomes a part named by its key.
     */
    private interface IAddFaceBlack {
        @Multipart
        @POST("/imagelib/app/faceAdd")
        Call<RequestAddFaceResult> addFaceBlack(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> files);
    }

    /**
     * Enqueues the face upload and reports through the same success and failure paths as the other
     * multipart methods. The result converts to RequestAddFaceResult.
     */
    public static void addFaceBlack(Retrofit retrofit, Map<String, String> params, Map<String, RequestBody> files, final ReqCallBack<RequestAddFaceResult> reqCallBack) {
        IAddFaceBlack iAddFaceBlack = retrofit.create(IAddFaceBlack.class);
        Call<RequestAddFaceResult> call = iAddFaceBlack.addFaceBlack(params, files);
        call.enqueue(new Callback<RequestAddFaceResult>() {
            @Override
            public void onResponse(Call<RequestAddFaceResult> call, Response<RequestAddFaceResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestAddFaceResult> call, Throwable t) {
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

    private interface IStopMonitorNVR {
        @FormUrlEncoded
        @POST("/nvr/monitor/stop")
        Call<RequestStopMonitorNVRResult> stopMonitorNVR(@FieldMap Map<String, String> params);
    }

    /**
     * An instance method that logs the whole Response before forwarding it. Its failure log lines
     * carry the method name, but callers receive the same classified messages as uploadFile.
     */
    public void stopMonitorNVR(Retrofit retrofit, Map<String, String> params, final ReqCallBack<RequestStopMonitorNVRResult> reqCallBack) {
        IStopMonitorNVR iStopMonitorNVR = retrofit.create(IStopMonitorNVR.class);
        Call<RequestStopMonitorNVRResult> call = iStopMonitorNVR.stopMonitorNVR(params);
        call.enqueue(new Callback<RequestStopMonitorNVRResult>() {
            @Override
            public void onResponse(Call<RequestStopMonitorNVRResult> call, Response<RequestStopMonitorNVRResult> response) {
                Logger.i("HttpManager", "stopMonitorNVR response:" + response);
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestStopMonitorNVRResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i("HttpManager", "stopMonitorNVR http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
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

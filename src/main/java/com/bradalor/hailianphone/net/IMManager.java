/*
 * Builds Retrofit clients for a message server and sends five kinds of form or multipart POST
 * requests through them, each reported asynchronously to a ReqCallBack. A caller first gets a
 * Retrofit from getRetrofit or getRetrofitHeader, which differ only in how much of each exchange
 * is logged, then passes it with its parameter map to one of the request methods. Each request
 * method creates its private service interface from that Retrofit and enqueues the call. It hands
 * every received response to onReqSuccess and turns transport failures into a readable text for
 * onReqFailed. Whether HTTP or HTTPS is used is read from stored settings each time a Retrofit is
 * built.
 */
package com.bradalor.hailianphone.net;

import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;

import hiretrofit2.Call;
import hiretrofit2.Callback;
import hiretrofit2.Retrofit;
import hiretrofit2.http.FieldMap;
import hiretrofit2.http.FormUrlEncoded;
import hiretrofit2.http.Multipart;
import hiretrofit2.http.POST;
import hiretrofit2.http.PartMap;

import hisense.phone.converter.GsonConverterFactory;
import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestResult;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class IMManager {
    private static final String TAG = NetManager.class.getSimpleName();
    private static volatile IMManager mInstance;

    /**
     * Returns a new Retrofit on its own new OkHttpClient on every call, so nothing is shared
     * between Retrofits built by separate calls. The header interceptor is added before the
     * logging interceptor, so logged requests already carry the Connection: close header. BODY
     * level prints full request and response bodies.
     */
    public static Retrofit getRetrofit(String url, String port,int conTimeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Asks the server to close the connection after each response, so a request does not reuse
        // a kept-alive socket from an earlier one.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Logger.i(TAG, "IMManager okhttp intercept");
                Request request = chain.request().
                        newBuilder().
                        addHeader("Connection", "close").
                        build();

                return chain.proceed(request);
            }
        })
        .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
        .retryOnConnectionFailure(true);
        // conTimeout is in seconds: with conTimeout 10, a server that does not accept within 10
        // seconds fails the call, and the request method reports it through onFailure.
        builder.connectTimeout(conTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);//写操作 超时时间
        // Reads may stall for up to 20*60 = 1200 seconds, that is 20 minutes, before timing out,
        // far longer than the 20 second write limit.
        builder.readTimeout(20*60, TimeUnit.SECONDS);//读操作 超时时间
        String BASE_URL;
        if (SPSettingUtils.getUseHttps(ContextUtil.get())) {
            // Only the HTTPS branch installs the socket factory from SslContextFactory; the HTTP
            // branch keeps OkHttp's default.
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
     * Builds the same client as getRetrofit except that logging stops at HEADERS level, so bodies
     * such as large multipart uploads are not printed.
     */
    public static Retrofit getRetrofitHeader(String url, String port,int conTimeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Logger.i(TAG, "IMManager okhttp intercept");
                        Request request = chain.request().
                                newBuilder()
                                .addHeader("Connection", "close")
                                .build();
                        return chain.proceed(request);
                    }
                })
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS))
                .connectTimeout(conTimeout, TimeUnit.SECONDS)
                .readTimeout(20*60, TimeUnit.SECONDS)//读超时
                .writeTimeout(20, TimeUnit.SECONDS)//写超时
                .retryOnConnectionFailure(true);//自动重连
        // Uses the same scheme and base URL rule as getRetrofit, including the per-build read of
        // the HTTPS setting.
        String BASE_URL;
        if (SPSettingUtils.getUseHttps(ContextUtil.get())) {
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
     * Posts params as form fields to the unread-count endpoint and returns at once; the result
     * arrives later on reqCallBack.
     */
    public static void getUnreadMessageNum(Retrofit retrofit, Map<String, String> params, final ReqCallBack<RequestUnreadMessageResult> reqCallBack) {
        IGetUnreadMessageNum service = retrofit.create(IGetUnreadMessageNum.class);
        Call<RequestUnreadMessageResult> call = service.getUnreadMessageNum(params);
        // Retrofit calls onResponse for any HTTP reply, including error statuses, so the caller's
        // onReqSuccess must check the response status and body itself.
        call.enqueue(new Callback<RequestUnreadMessageResult>() {
            @Override
            public void onResponse(Call<RequestUnreadMessageResult> call, hiretrofit2.Response<RequestUnreadMessageResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestUnreadMessageResult> call, Throwable t) {
                // Only transport errors reach here. When the throwable has a cause, the cause's
                // text is matched against known socket messages in order, and the first match
                // picks the message. For example, a cause reading "java.net.ConnectException:
                // Connection refused" takes the first branch, and the text ends with the encoded
                // path /IM/NVR/getUnreadMessageNum. Matching is case-sensitive, so the fourth
                // branch needs a lowercase "connection abort".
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
                        // A cause that matches none of the known texts is reported with its own
                        // text followed by the path.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }

                } else {
                    // Without a cause, the full request URL and the throwable's own message are
                    // reported instead of just the path.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }
    /**
     * Posts params as form fields to updateReadMessageNo and reports a plain RequestResult. Its
     * failure texts are built the same way as in getUnreadMessageNum.
     */
    public static void updateReadMessageNo(Retrofit retrofit, Map<String, String> params, final ReqCallBack<RequestResult> reqCallBack) {
        IUpdateReadMessageNo service = retrofit.create(IUpdateReadMessageNo.class);
        Call<RequestResult> call = service.updateReadMessageNo(params);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                // Non-2xx replies arrive here too, not in onFailure.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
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
    /**
     * Form-posts params to queryMessageRecord; success and failure take the same path as in the
     * other request methods.
     */
    public static void queryMessageRecord(Retrofit retrofit, Map<String, String> params, final ReqCallBack<RequestQueryMessageResult> reqCallBack) {
        IQueryMessageRecord service = retrofit.create(IQueryMessageRecord.class);
        Call<RequestQueryMessageResult> call = service.queryMessageRecord(params);
        call.enqueue(new Callback<RequestQueryMessageResult>() {
            @Override
            public void onResponse(Call<RequestQueryMessageResult> call, hiretrofit2.Response<RequestQueryMessageResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestQueryMessageResult> call, Throwable t) {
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
    /**
     * Chooses the request body by files. A non-null map, even an empty one, sends a multipart
     * request and ignores params, while null files sends params as form fields. Both requests go
     * to the same sendMessage path.
     */
    public static void sendMessage(Retrofit retrofit, Map<String, String> params, Map<String, RequestBody> files, final ReqCallBack<RequestSendMessageResult> reqCallBack) {
        ISendMessage service = retrofit.create(ISendMessage.class);
        Call<RequestSendMessageResult> call = null;
        if (files != null) {
            call = service.sendMessageFile(files);
        } else {
            call = service.sendMessageText(params);
        }
        // call is assigned on both branches above, so it cannot be null when enqueued.
        call.enqueue(new Callback<RequestSendMessageResult>() {
            @Override
            public void onResponse(Call<RequestSendMessageResult> call, hiretrofit2.Response<RequestSendMessageResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestSendMessageResult> call, Throwable t) {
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
    /**
     * Form-posts params to receiveMessage. Its path has no leading slash, so it resolves relative
     * to the base URL; since that base has only the root path, the request still goes to
     * /IM/NVR/receiveMessage.
     */
    public static void receiveMessage(Retrofit retrofit, Map<String, String> params, final ReqCallBack<RequestReceiveMessageResult> reqCallBack) {
        IReceiveMessage service = retrofit.create(IReceiveMessage.class);
        Call<RequestReceiveMessageResult> call = service.receiveMessage(params);
        call.enqueue(new Callback<RequestReceiveMessageResult>() {
            @Override
            public void onResponse(Call<RequestReceiveMessageResult> call, hiretrofit2.Response<RequestReceiveMessageResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestReceiveMessageResult> call, Throwable t) {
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
    /**
     * Each map entry passed to getUnreadMessageNum becomes one URL-encoded form field of the POST.
     */
    private interface IGetUnreadMessageNum {
        @FormUrlEncoded
        @POST("/IM/NVR/getUnreadMessageNum")
        Call<RequestUnreadMessageResult> getUnreadMessageNum(@FieldMap Map<String, String> params);
    }
    private interface IUpdateReadMessageNo {
        @FormUrlEncoded
        @POST("/IM/NVR/updateReadMessageNo")
        Call<RequestResult> updateReadMessageNo(@FieldMap Map<String, String> params);
    }
    private interface IQueryMessageRecord {
        @FormUrlEncoded
        @POST("/IM/NVR/queryMessageRecord")
        Call<RequestQueryMessageResult> queryMessageRecord(@FieldMap Map<String, String> params);
    }
    /**
     * Both methods target the same path. sendMessageText sends URL-encoded fields, and
     * sendMessageFile sends each map entry as a multipart part named by its key.
     */
    private interface ISendMessage {
        @FormUrlEncoded
        @POST("/IM/NVR/sendMessage")
        Call<RequestSendMessageResult> sendMessageText(@FieldMap Map<String, String> params);
        @Multipart
        @POST("/IM/NVR/sendMessage")
        Call<RequestSendMessageResult> sendMessageFile(@PartMap()  Map<String, RequestBody> params);
    }
    private interface IReceiveMessage {
        @FormUrlEncoded
        @POST("IM/NVR/receiveMessage")
        Call<RequestReceiveMessageResult> receiveMessage(@FieldMap Map<String, String> params);
    }
}

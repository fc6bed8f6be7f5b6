/*
 * Wraps one shared OkHttp client builder with 60-second read and write timeouts. It issues
 * requests carrying a keyword header: an async GET, two async JSON POSTs and one blocking JSON
 * POST. Each plain call adds the pass-through interceptor to the shared builder once and then
 * builds a fresh client from it. The gzip POST copies that client and adds a progress interceptor
 * that wraps the response body. Download progress therefore reaches the given listener while the
 * callback reads the body.
 */
package com.dorlavel.sxshgps_haixin_sdk.net;

import android.content.Context;

import com.dorlavel.sxshgps_haixin_sdk.util.L;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetClient {
    private static final int READ_TIME_OUT=60000;
    private static final int WRITE_TIME_OUT=60000;
    /**
     * This builder is shared and mutable, so interceptors added to it persist in every later
     * client built from it.
     */
    private OkHttpClient.Builder builder;
    private Interceptor netLogger;
    private Context mCtx;
    private NetClient instance;


    public NetClient(Context ctx) {
        this.mCtx=ctx;
        builder= new OkHttpClient.Builder()
                .readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS)//设置读取超时时间
                .writeTimeout(WRITE_TIME_OUT, TimeUnit.MILLISECONDS);//设置写的超时时间
        netLogger = new LoggingInterceptor();
    }
    /**
     * header() replaces any earlier value with the same name rather than appending.
     */
    private  Request request(String url) {
        Request request = new Request.Builder()
                .url(url)
                .header("Accept","application/json; charset=utf-8")
                .header("Accept-Language","zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3")
                .header("User-Agent","okhttp3.0")
                .header("Accept-Charset","UTF-8")
                .header("Connection","keep-alive")
                .header("keyword","SxSh")
                .build();
        return request;
    }
    public  void getAsyn(String url, Callback callback) {
        System.out.println("请求的地址："+url);
        Request request = request(url);
        // The contains check keeps the single interceptor instance from being added again on every
        // call. Without it, each request would stack one more copy on the shared builder.
        if (!builder.interceptors().contains(netLogger)) builder.addInterceptor(netLogger);
        OkHttpClient okHttpClient = builder.build();
        // enqueue runs the call on OkHttp's dispatcher threads, and the callback is invoked there,
        // not on the Android main thread.
        okHttpClient.newCall(request).enqueue(callback);
    }

    public void postAsynGzipWithProgress(String url, String jsonParams, Callback callback, ProgressResponseListener progressResponseListener) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // RequestBody.create with this charset encodes jsonParams as UTF-8.
        RequestBody body = RequestBody.create(JSON, jsonParams);

        // Setting Accept-Encoding explicitly turns off OkHttp's transparent gzip handling. The
        // body the callback reads, and the bytes counted for progress, are therefore the stream as
        // sent.
        Request request = new Request.Builder()
                .header("Accept-Charset", "UTF-8")
                .header("Accept-Encoding", "gzip")//压缩
                .header("keyword", "SxSh")
                .url(url)
                .post(body)
                .build();

        // newBuilder copies the shared configuration, so the progress interceptor is added only to
        // this one client and never to the shared builder.
        OkHttpClient.Builder progressBuilder = builder.build().newBuilder().addInterceptor(new ProgressLoggingIntercept(progressResponseListener,mCtx));
        OkHttpClient okHttpClient = progressBuilder.build();
        okHttpClient.newCall(request).enqueue(callback);
    }

    public  void postAsynWithJson(String url, String jsonParams, Callback callback) {
        // Prints the URL and the full request payload to standard output.
        System.out.println("交互接口地址以及数据传送内容："+url+"  数据传送内容："+jsonParams);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, jsonParams);
        Request request = new Request.Builder()
                .url(url)
                .header("Accept","application/json; charset=utf-8")
                .header("Accept-Language","zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3")
                .header("User-Agent","okhttp3.0")
                .header("Accept-Charset","UTF-8")
                .header("Connection","keep-alive")
                .header("keyword", "SxSh")
                .post(body)
                .build();

        if (!builder.interceptors().contains(netLogger)) builder.addInterceptor(netLogger);
        OkHttpClient okHttpClient = builder.build();
        okHttpClient.newCall(request).enqueue(callback);
    }

    public Response postSynWithJson(String url, String jsonParams)throws IOException {
        L.i("发送",String.format("%s\n%s",url,jsonParams));
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, jsonParams);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("keyword", "SxSh")
                .header("Accept","application/json; charset=utf-8")
                .build();

        if (!builder.interceptors().contains(netLogger)) builder.addInterceptor(netLogger);
        OkHttpClient okHttpClient = builder.build();
        // execute blocks the calling thread until the response headers arrive, so this must not
        // run on the Android main thread. The caller owns the returned Response and must close it.
        return okHttpClient.newCall(request).execute();

    }
}

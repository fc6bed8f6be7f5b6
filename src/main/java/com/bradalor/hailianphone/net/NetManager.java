package com.bradalor.hailianphone.net;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;

import hiretrofit2.Call;
import hiretrofit2.Callback;
import hiretrofit2.Retrofit;
import hiretrofit2.http.FieldMap;
import hiretrofit2.http.FormUrlEncoded;
import hiretrofit2.http.GET;
import hiretrofit2.http.POST;
import hiretrofit2.http.QueryMap;

import hisense.phone.converter.GsonConverterFactory;
import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestResult;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * One shared Retrofit lives in a static field. BASE_URL is static and is rewritten by every
 * constructor and getRetrofit call, so it shows the most recent build, not necessarily the one a
 * given request used.
 */
public class NetManager {

    private static final String TAG = NetManager.class.getSimpleName();

    public static String BASE_URL;

    private static volatile NetManager mInstance;

    private static Retrofit retrofit = null;

    /**
     * QueryMap sends each map entry as a URL query parameter on the GET request.
     */
    private interface IGetUserView {
        @GET("/user/leader/getUserView")
        Call<RequestGetUserViewResult> getUserView(@QueryMap Map<String, String> options);
    }


        /**
         * If either the saved IP or port is null, nothing is built, and both retrofit and BASE_URL
         * keep their previous values.
         */
        public NetManager(final Context ctx){
            String lastIp = SPUtils.getServerIp(ctx);
            String lastPort = SPUtils.getServerPort(ctx);

            if (lastIp != null && lastPort != null) {
                boolean useHttps = SPSettingUtils.getUseHttps(ctx);

                if (useHttps) {
                    BASE_URL = "https://" + lastIp + ":" + lastPort;
                } else {
                    BASE_URL = "http://" + lastIp + ":" + lastPort;
                }

                Logger.i(TAG, "NEW NetManager BASE_URL:" + BASE_URL);

                //设置缓存位置
                File cacheFile = new File(ctx.getCacheDir(), "rxCache");
                int cacheSize = 10 * 1024 * 1024; // 10 MiB
                Cache cache = new Cache(cacheFile, cacheSize);
                //设置拦截器
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Logger.i(TAG,"NetManager okhttp intercept");
                                // The logging interceptor added next records request and response
                                // lines and headers, but not bodies.
                                Request request = chain.request()
                                    .newBuilder()
                                   .addHeader("Connection", "close")
                                    .build();

                                Response response = chain.proceed(request);
                                return response;
                            }
                        })
                        .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS))
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build();
                Logger.i("appdemo","NetManager RBASE_URL:"+BASE_URL);
                Retrofit.Builder builder = new Retrofit.Builder()
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(getGson()));
                try{
                    // A malformed address, such as a non-numeric port, makes baseUrl throw. The
                    // exception is only logged here.
                    builder.baseUrl(BASE_URL);
                }catch (Exception ex){
                    Logger.d(TAG,"NetManager 333 baseUrl ex:"+ex);
                }
                retrofit = builder.build();
                }
            else{
                    Logger.i(TAG,"NEW NetManager lastIp is null:"+lastIp+" "+lastPort);
                 }
        }

        /**
         * Same as the single-argument constructor but with a 10-second connect and 15-second read
         * timeout; the write timeout is left at OkHttp's default.
         */
        public NetManager(final Context ctx,boolean isFresh){
            String lastIp = SPUtils.getServerIp(ctx);
            String lastPort = SPUtils.getServerPort(ctx);

            if (lastIp != null && lastPort != null) {
                boolean useHttps = SPSettingUtils.getUseHttps(ctx);
                if (useHttps) {
                    BASE_URL = "https://" + lastIp + ":" + lastPort;
                } else {
                    BASE_URL = "http://" + lastIp + ":" + lastPort;
                }
                Log.i("appdemo","NetManager lastIp:"+BASE_URL);
                //设置缓存位置
                File cacheFile = new File(ctx.getCacheDir(), "rxCache");
                int cacheSize = 10 * 1024 * 1024; // 10 MiB
                Cache cache = new Cache(cacheFile, cacheSize);
                //设置拦截器
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Log.i("appdemo","NetManager okhttp intercept");
                                Request request = chain.request()
                                        .newBuilder()
                                        .addHeader("Connection", "close")
                                        .build();

                                Response response = chain.proceed(request);
                                return response;
                            }
                        })
                        .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS))
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build();
                Log.i("appdemo","NetManager RBASE_URL:"+BASE_URL);
                Retrofit.Builder builder = new Retrofit.Builder()
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create(getGson()));
                try{
                    builder.baseUrl(BASE_URL);
                }catch (Exception ex){
                    Log.d(TAG,"NetManager 222 baseUrl ex:"+ex);
                }
                retrofit = builder.build();
            }
            else{
                Log.i("appdemo","NetManager lastIp is null:");
            }
         }

    /**
     * 获取Retrofit实例
     */
    private Retrofit getRetrofit () {
        String lastIp = SPUtils.getServerIp(ContextUtil.get());
        String lastPort = SPUtils.getServerPort(ContextUtil.get());
        Retrofit resultRetrofit = null;
        if (lastIp != null && lastPort != null) {
            boolean useHttps = SPSettingUtils.getUseHttps(ContextUtil.get());
            if (useHttps) {
                BASE_URL = "https://" + lastIp + ":" + lastPort;
            } else {
                BASE_URL = "http://" + lastIp + ":" + lastPort;
            }
            Logger.i(TAG,"getRetrofit BASE_URL:"+BASE_URL);
            //设置拦截器
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Logger.i(TAG,"NetManager okhttp intercept");
                            Request request = chain.request()
                                    .newBuilder()
                                    .addHeader("Connection", "close")
                                    .build();

                            Response response = chain.proceed(request);
                            return response;
                        }
                    })
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS))
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            Logger.i("appdemo","NetManager RBASE_URL:"+BASE_URL);
            Retrofit.Builder builder = new Retrofit.Builder()
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(getGson()));
            try{
                builder.baseUrl(BASE_URL);
            }catch (Exception ex){
                Logger.d(TAG,"NetManager 333 baseUrl ex:"+ex);
            }
            resultRetrofit = builder.build();
        }
        else{
            Logger.i(TAG,"getRetrofit lastIp is null:"+lastIp+" "+lastPort);
        }

        return resultRetrofit;
    }


    /**
     * 获取Retrofit实例
     */
    private Retrofit getRetrofit (int timeOutSecond) {
        String lastIp = SPUtils.getServerIp(ContextUtil.get());
        String lastPort = SPUtils.getServerPort(ContextUtil.get());
        Retrofit resultRetrofit = null;
        if (lastIp != null && lastPort != null) {
            boolean useHttps = SPSettingUtils.getUseHttps(ContextUtil.get());
            if (useHttps) {
                BASE_URL = "https://" + lastIp + ":" + lastPort;
            } else {
                BASE_URL = "http://" + lastIp + ":" + lastPort;
            }
            Logger.i("appdemo","NetManager lastIp:"+BASE_URL);
            //设置拦截器
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Logger.i("appdemo","NetManager okhttp intercept");
                            Request request = chain.request()
                                    .newBuilder()
                                    .addHeader("Connection", "close")
                                    .build();

                            Response response = chain.proceed(request);
                            return response;
                        }
                    })
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS))
                    .connectTimeout(timeOutSecond, TimeUnit.SECONDS)
                    .readTimeout(timeOutSecond, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            Logger.i("appdemo","NetManager RBASE_URL:"+BASE_URL);
            Retrofit.Builder builder = new Retrofit.Builder()
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(getGson()));

            try{
                builder.baseUrl(BASE_URL);
            }catch (Exception ex){
                Logger.i(TAG,"getRetrofit baseUrl ex:"+ex);
            }
            resultRetrofit = builder.build();
        }
        else{
            Logger.i("appdemo","NetManager lastIp is null:");
        }


        return resultRetrofit;
    }


    /**
     * 获取Retrofit实例
     */
    public static Retrofit getRetrofit (String ip, String port, int timeOutSecond) {
        String lastIp = ip;
        String lastPort = port;
        Retrofit resultRetrofit = null;
        if (lastIp != null && lastPort != null) {
            BASE_URL = "http://" + lastIp + ":" + lastPort;
            Log.i("appdemo","NetManager lastIp:"+BASE_URL);
            //设置拦截器
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Log.i("appdemo","222 getRetrofit okhttp intercept");
                            Request request = chain.request()
                                    .newBuilder()
                                    .addHeader("Connection", "close")
                                    .build();
                            Log.i("appdemo","222 getRetrofit okhttp intercept request:"+request);
                            Response response = chain.proceed(request);
                            return response;
                        }
                    })
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS))
                    .connectTimeout(timeOutSecond, TimeUnit.SECONDS)
                    .readTimeout(timeOutSecond, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            Log.i("appdemo","NetManager RBASE_URL:"+BASE_URL);
            Retrofit.Builder builder = new Retrofit.Builder()
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(getGson()));

            try{
                builder.baseUrl(BASE_URL);
            }catch (Exception ex){
                Log.d(TAG,"NetManager 333 baseUrl ex:"+ex);
            }
            resultRetrofit = builder.build();
        }
        else{
            Log.i("appdemo","NetManager lastIp is null:");
        }


        return resultRetrofit;
    }

    /**
     * 获取单例对象
     */
        public static NetManager getInstance(final Context context) {
            NetManager inst = null;
            if (null == mInstance) {
                inst = mInstance;

                synchronized (NetManager.class) {
                    // The application context is used so the singleton does not hold an Activity;
                    // each rebuild also replaces the static retrofit that logout and getUserView
                    // use.
                    inst = new NetManager(context.getApplicationContext());
                    mInstance = inst;
                }
            }
            else{
               inst = mInstance;
               //当Retrofit存在但地址已经变化了 需要重新创建
                if(retrofit != null){
                    Logger.i(TAG,"getInstance retrofit.baseUrl():"+retrofit.baseUrl());
                    String lastIp = SPUtils.getServerIp(context);

                    if(lastIp != null){
                        Logger.i(TAG,"getInstance lastIp:"+lastIp);

                        // Only the host is compared, so a changed port or https setting with the
                        // same IP keeps the old instance. OkHttp returns host() in canonical form
                        // (lower-case names, IPv6 without brackets), so an address saved in
                        // another form never matches and forces a rebuild on every call.
                        if(!retrofit.baseUrl().host().equals(lastIp)){
                            inst = new NetManager(context.getApplicationContext());
                            mInstance = inst;
                        }
                    }
                }
            }
        Logger.i(TAG,"getInstance BASE_URL:"+BASE_URL+" inst:"+inst);
            return inst;
        }

    /**
     * 获取GSON转换对象
     */
    private static Gson getGson() {
        Gson gson = new GsonBuilder()
                .serializeNulls() //序列化null值
                .create();
        return gson;
    }
    /**
     * 登录接口
     */
    private interface ILogin {
        /**
         * FieldMap sends the map as a form-encoded body, and Retrofit requires the FormUrlEncoded
         * annotation alongside it.
         */
        @POST("/user/leader/login")
        @FormUrlEncoded
        Call<RequestLoginResult> login(@FieldMap Map<String, String> options);

    }

    /**
     * This only assigns BASE_URL and does not rebuild retrofit. The next constructor or
     * getRetrofit call overwrites it from the saved settings.
     */
    public static void setServiceAddress (Context ctx, String address, String port) {
        if (address != null && port != null) {
                BASE_URL = "http://" + address + ":" + port;
            }
            Logger.i(TAG, "NetManager BASE_URL :" + BASE_URL);
    }

    public void login(Map<String, String> params, final ReqCallBack<RequestLoginResult> reqCallBack) {
            // Login builds its own client with 30-second connect and read timeouts on every call.
            // It reads the saved address at that moment, not the address the shared retrofit was
            // built with.
            Retrofit loginRetrofit = getRetrofit(30);

            ILogin service = loginRetrofit.create(ILogin.class);
            Call<RequestLoginResult> call = service.login(params);
            call.enqueue(new Callback<RequestLoginResult>() {
                @Override
                public void onResponse(Call<RequestLoginResult> call, hiretrofit2.Response<RequestLoginResult> response) {
                // onResponse fires for any HTTP status, including 4xx and 5xx, so callers must
                // check the response before using the body.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestLoginResult> call, Throwable t) {
                // Failures are classified by substrings of the cause's toString(), and the first
                // match wins, so branch order decides the text shown. Only the malformed-JSON
                // check is case-insensitive; the others match exact case.
                if(t.getCause() != null){
                    Logger.i(TAG,"http mistake :"+t.getCause() + " encodedPath:"+call.request().url().encodedPath());

                    if(t.getCause().toString().contains("Connection refused")){
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络"+"\n位置:"+ call.request().url().encodedPath());
                    }
                    else if(t.getCause().toString().contains("d01_loginfo")){
                        reqCallBack.onReqFailed(" 原因:业务数据库已满请联系技术支持"+"\n位置:"+ call.request().url().encodedPath());
                    }
                    else if(t.getCause().toString().contains("Connection reset")){
                        reqCallBack.onReqFailed(" 原因:连接不到服务器请联系技术支持"+"\n位置:"+ call.request().url().encodedPath());
                    }
                    else if(t.getCause().toString().contains("Connection timed out")){
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定"+"\n位置:"+ call.request().url().encodedPath());
                    }
                    else if(t.getCause().toString().contains("connection abort")){
                        reqCallBack.onReqFailed(" 原因:网络不稳或稍后再试"+"\n位置:"+call.request().url().encodedPath());
                    }
                    else if(t.getCause().toString().contains("Network is unreachable")){
                        reqCallBack.onReqFailed(" 原因:没有检测到网络"+"\n位置:"+ call.request().url().encodedPath());
                    }
                    else if(t.getCause().toString().toLowerCase().contains("malformed json")){
                        reqCallBack.onReqFailed(" 原因:可能已经欠费"+"\n位置:"+ call.request().url().encodedPath());
                    }
                    else{
                        reqCallBack.onReqFailed(" 原因:"+t.getCause() +"位置:"+call.request().url().encodedPath());
                    }
                }
                else{
                    // With no cause, only the malformed-JSON case gets its own text. Every other
                    // failure shows the full URL followed by the message.
                    if(t.getMessage().toLowerCase().contains("malformed json")){
                        reqCallBack.onReqFailed("错误地址:"+call.request().url() +" 原因:可能已经欠费");
                    }
                    else{
                        reqCallBack.onReqFailed("错误地址:"+call.request().url() +" 原因:"+t.getMessage());
                    }

                }

            }
        });

    }

    public void logout(Map<String, String> params, final ReqCallBack<RequestResult> reqCallBack) {
        // Uses the shared retrofit from the constructor, so requests go to the address and
        // 60-second timeouts it was built with.
        ILogout service = retrofit.create(ILogout.class);
        Call<RequestResult> call = service.logout(params);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                if(t.getCause() != null){

                    // Unlike login, there is no branch for the malformed-JSON text, so that case
                    // falls through to the generic message.
                    if(t.getCause().toString().contains("Connection refused")){
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络"+"\n位置:"+ call.request().url().encodedPath());
                    }
                    else if(t.getCause().toString().contains("Connection reset")){
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试"+"\n位置:"+ call.request().url().encodedPath());
                    }
                    else if(t.getCause().toString().contains("Connection timed out")){
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定"+"\n位置:"+ call.request().url().encodedPath());
                    }
                    else if(t.getCause().toString().contains("connection abort")){
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试"+"\n位置:"+call.request().url().encodedPath());
                    }
                    else if(t.getCause().toString().contains("Network is unreachable")){
                        reqCallBack.onReqFailed(" 原因:没有检测到网络"+"\n位置:"+ call.request().url().encodedPath());
                    }
                    else{
                        reqCallBack.onReqFailed(" 原因:"+t.getCause() +"位置:"+call.request().url().encodedPath());
                    }
                }
                else{
                    reqCallBack.onReqFailed("错误地址:"+call.request().url() +" 原因:"+t.getMessage());
                }

            }
        });

    }

    /**
     * 退出登录接口
     */
    private interface ILogout {
        @POST("/user/leader/logout")
        @FormUrlEncoded
        Call<RequestResult> logout(@FieldMap Map<String, String> options);

    }

   public void getUserView(Map<String, String> params, final ReqCallBack<RequestGetUserViewResult> reqCallBack){
       IGetUserView service = retrofit.create(IGetUserView.class);
       Call<RequestGetUserViewResult> call = service.getUserView(params);
       call.enqueue(new Callback<RequestGetUserViewResult>() {
           @Override
           public void onResponse(Call<RequestGetUserViewResult> call, hiretrofit2.Response<RequestGetUserViewResult> response) {
               reqCallBack.onReqSuccess(response);
           }

           @Override
           public void onFailure(Call<RequestGetUserViewResult> call, Throwable t) {

               if(t.getCause() != null){
                    Logger.i(TAG,"http mistake :"+t.getCause() + " encodedPath:"+call.request().url().encodedPath());

                   if(t.getCause().toString().contains("Connection refused")){
                       reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络"+"\n位置:"+ call.request().url().encodedPath());
                   }
                   else if(t.getCause().toString().contains("Connection reset")){
                       reqCallBack.onReqFailed(" 原因:连接重置请稍后再试"+"\n位置:"+ call.request().url().encodedPath());
                   }
                   else if(t.getCause().toString().contains("Connection timed out")){
                       reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定"+"\n位置:"+ call.request().url().encodedPath());
                   }
                   else if(t.getCause().toString().contains("connection abort")){
                       reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试"+"\n位置:"+call.request().url().encodedPath());
                   }
                   else if(t.getCause().toString().contains("Network is unreachable")){
                       reqCallBack.onReqFailed(" 原因:没有检测到网络"+"\n位置:"+ call.request().url().encodedPath());
                   }
                   else{
                       reqCallBack.onReqFailed(" 原因:"+t.getCause() +"位置:"+call.request().url().encodedPath());
                   }

               }
               else{
                   reqCallBack.onReqFailed("错误地址:"+call.request().url() +" 原因:"+t.getMessage());
               }
           }
       });
   }
}

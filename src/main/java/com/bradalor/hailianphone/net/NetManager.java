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
import hiretrofit2.http.Multipart;
import hiretrofit2.http.PartMap;
import okhttp3.RequestBody;
import com.bradalor.hailianphone.patrol.RequestJobDetailResult;
import com.bradalor.hailianphone.patrol.RequestNfcInfoResult;
import com.bradalor.hailianphone.patrol.RequestOneRuleResult;
import com.bradalor.hailianphone.patrol.RequestPatchRuleResult;
import com.bradalor.hailianphone.patrol.RequestPatrolRuleResult;
import com.bradalor.hailianphone.patrol.RequestGetPatrolTaskResult;
import com.bradalor.hailianphone.patrol.RequestOneRecordResult;
import com.bradalor.hailianphone.patrol.RequestPatrolRecordResult;
import hiretrofit2.http.Body;
import com.bradalor.hailianphone.upload.RequestFileListResult;

/**
 * Instances hold no fields of their own: the base URL, the singleton and the shared client are all
 * static, so any instance's endpoint methods use the same retrofit.
 */
public class NetManager {

    /**
     * Log tag built from the simple class name; some methods log under literal tags such as
     * appdemo or NetManager instead.
     */
    private static final String TAG = NetManager.class.getSimpleName();

    /**
     * Holds the last base URL formed by a constructor, a getRetrofit builder or setServiceAddress,
     * and each of them overwrites it. It can therefore differ from the base URL of the shared
     * retrofit, for example after getRetrofit() runs, which writes this field but not retrofit. It
     * is public and non-final, so code outside this class can read or replace it.
     */
    public static String BASE_URL;

    /**
     * Singleton slot for getInstance. It is volatile, so a thread that reads a non-null value
     * outside the lock also sees the fields the constructor wrote.
     */
    private static volatile NetManager mInstance;

    /**
     * Client shared by most endpoint methods; only the two constructors assign it. Because the
     * field is static, a rebuild in getInstance also changes the client used by any older
     * NetManager instance still held elsewhere.
     */
    private static Retrofit retrofit = null;

    /**
     * GET to /user/leader/getUserView. Each map entry becomes a URL-encoded query parameter, and
     * the JSON reply is parsed into RequestGetUserViewResult.
     */
    private interface IGetUserView {
        /**
         * The leading slash makes the path absolute from the host root, so any path that a base
         * URL carried would be replaced rather than extended.
         */
        @GET("/user/leader/getUserView")
        Call<RequestGetUserViewResult> getUserView(@QueryMap Map<String, String> options);
    }


        /**
         * Builds the shared retrofit from the saved server settings, with 60-second connect, read
         * and write timeouts. When the IP or the port is missing it only logs, leaving retrofit as
         * it was, which is null if no earlier build succeeded.
         */
        public NetManager(final Context ctx){
            // Both settings come from saved preferences read through the given context. A null for
            // either one skips the whole build below.
            String lastIp = SPUtils.getServerIp(ctx);
            String lastPort = SPUtils.getServerPort(ctx);

            if (lastIp != null && lastPort != null) {
                // The https flag is a separate setting, so the scheme can change while the IP and
                // port stay the same.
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
                                // Rebuilds every outgoing request with a Connection: close header,
                                // which asks for the socket to be closed after the response.
                                // OkHttp then does not put that connection back in its pool, so
                                // the next call opens a new one.
                                Request request = chain.request()
                                    .newBuilder()
                                   .addHeader("Connection", "close")
                                    .build();

                                // proceed hands the rewritten request to the next interceptor. The
                                // logging interceptor was added after this one and so runs later,
                                // which means its header dump already includes Connection: close.
                                return chain.proceed(request);
                            }
                        })
                        .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS))
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build();
                // At this point the client logs request and response headers, waits up to 60
                // seconds to connect, read and write, and may repeat a request after certain
                // connection failures because retryOnConnectionFailure is on.
                Logger.i("appdemo","NetManager RBASE_URL:"+BASE_URL);
                // The Gson converter parses each response body into the result type declared on
                // the interface method. A body that does not fit that type raises an exception,
                // and Retrofit passes it to onFailure instead of onResponse.
                Retrofit.Builder builder = new Retrofit.Builder()
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(getGson()));
                try{
                    // A malformed address, such as a non-numeric port, makes baseUrl throw. The
                    // exception is only logged here, and retrofit keeps its previous value.
                    builder.baseUrl(BASE_URL);
                    retrofit = builder.build();
                }catch (Exception ex){
                    Logger.d(TAG,"NetManager 333 baseUrl ex:"+ex);
                }
                }
            else{
                    // Without both settings no client is built. On a first construction retrofit
                    // stays null, and the endpoint methods that call retrofit.create need it to be
                    // non-null.
                    Logger.i(TAG,"NEW NetManager lastIp is null:"+lastIp+" "+lastPort);
                 }
        }

        /**
         * Applies the same address rules as the one-argument constructor, but with a 10-second
         * connect timeout, a 15-second read timeout and no explicit write timeout, so OkHttp's
         * default write timeout applies. The boolean only selects this overload.
         */
        public NetManager(final Context ctx,boolean isFresh){
            String lastIp = SPUtils.getServerIp(ctx);
            String lastPort = SPUtils.getServerPort(ctx);

            // A null IP or port leaves both BASE_URL and retrofit untouched; only the log line
            // below the else runs.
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
                                // Same Connection: close rewrite as in the other builders, so this
                                // client also opens a new socket for each request.
                                Request request = chain.request()
                                        .newBuilder()
                                        .addHeader("Connection", "close")
                                        .build();

                                return chain.proceed(request);
                            }
                        })
                        .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS))
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build();
                Log.i("appdemo","NetManager RBASE_URL:"+BASE_URL);
                // The converter is created from a new Gson on each build, so clients built at
                // different times share no converter state.
                Retrofit.Builder builder = new Retrofit.Builder()
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create(getGson()));
                try{
                    // Only the baseUrl call is guarded here. build runs after the try, unlike in
                    // the one-argument constructor.
                    builder.baseUrl(BASE_URL);
                }catch (Exception ex){
                    Log.d(TAG,"NetManager 222 baseUrl ex:"+ex);
                }
                // If baseUrl threw, the builder has no base URL and Retrofit's build throws. That
                // exception leaves this constructor uncaught and retrofit keeps its previous
                // value.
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
        // Reads the settings through ContextUtil's shared context rather than a passed one, so any
        // instance method can call it without a Context.
        String lastIp = SPUtils.getServerIp(ContextUtil.get());
        String lastPort = SPUtils.getServerPort(ContextUtil.get());
        // Stays null when either setting is missing. The vehicle, face and sendTask methods test
        // for null and then fall back to the shared retrofit.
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
                            // Each client from this builder applies the same Connection: close
                            // rewrite as the constructors.
                            Request request = chain.request()
                                    .newBuilder()
                                    .addHeader("Connection", "close")
                                    .build();

                            return chain.proceed(request);
                        }
                    })
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS))
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            Logger.i("appdemo","NetManager RBASE_URL:"+BASE_URL);
            // Connect and read are both 60 seconds, but no write timeout is set, so large
            // multipart uploads through this client run under OkHttp's default write timeout.
            Retrofit.Builder builder = new Retrofit.Builder()
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(getGson()));
            try{
                // A rejected address is only logged. The build call that follows then runs without
                // a base URL, and its exception propagates to the caller.
                builder.baseUrl(BASE_URL);
            }catch (Exception ex){
                Logger.d(TAG,"NetManager 333 baseUrl ex:"+ex);
            }
            // Every call creates a new OkHttpClient with its own connection pool and dispatcher,
            // plus a new Retrofit. Nothing is cached and the static retrofit is not changed,
            // although BASE_URL is overwritten.
            resultRetrofit = builder.build();
        }
        else{
            Logger.i(TAG,"getRetrofit lastIp is null:"+lastIp+" "+lastPort);
        }

        // Returns null only when the saved IP or port is missing; otherwise it returns a newly
        // built Retrofit or an exception has already left the method.
        return resultRetrofit;
    }


    /**
     * 获取Retrofit实例
     */
    private Retrofit getRetrofit (int timeOutSecond) {
        // Same as getRetrofit() except that the connect and read timeouts both take timeOutSecond;
        // login passes 30, giving 30-second limits for that call only.
        String lastIp = SPUtils.getServerIp(ContextUtil.get());
        String lastPort = SPUtils.getServerPort(ContextUtil.get());
        // Stays null when a setting is missing. login uses the result without a null check, so a
        // saved IP and port are a precondition there.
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
                            // Same Connection: close rewrite; only the log tag differs from the
                            // no-argument builder.
                            Request request = chain.request()
                                    .newBuilder()
                                    .addHeader("Connection", "close")
                                    .build();

                            return chain.proceed(request);
                        }
                    })
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS))
                    .connectTimeout(timeOutSecond, TimeUnit.SECONDS)
                    .readTimeout(timeOutSecond, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            Logger.i("appdemo","NetManager RBASE_URL:"+BASE_URL);
            // A new converter and Retrofit are built on each call, just as in the no-argument
            // builder.
            Retrofit.Builder builder = new Retrofit.Builder()
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(getGson()));

            try{
                builder.baseUrl(BASE_URL);
            }catch (Exception ex){
                Logger.i(TAG,"getRetrofit baseUrl ex:"+ex);
            }
            // Reached even when baseUrl threw, in which case build throws out of this method
            // instead of returning null.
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
        // Uses the given IP and port instead of the saved settings, and always builds an http URL
        // whatever the saved https flag says. Being static, it needs no NetManager instance, and
        // its result fits the static methods below that take a Retrofit argument.
        String lastIp = ip;
        String lastPort = port;
        Retrofit resultRetrofit = null;
        if (lastIp != null && lastPort != null) {
            // Still writes the shared BASE_URL, so a later log of that field shows this address
            // even though the singleton's client was not changed.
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
                            // This builder also logs each rewritten request; OkHttp's
                            // Request.toString includes the method and the full URL with its query
                            // string.
                            Log.i("appdemo","222 getRetrofit okhttp intercept request:"+request);
                            return chain.proceed(request);
                        }
                    })
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS))
                    .connectTimeout(timeOutSecond, TimeUnit.SECONDS)
                    .readTimeout(timeOutSecond, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            Log.i("appdemo","NetManager RBASE_URL:"+BASE_URL);
            // The timeout chosen by the caller sets both connect and read limits; no write timeout
            // is set, so OkHttp's default applies.
            Retrofit.Builder builder = new Retrofit.Builder()
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(getGson()));

            try{
                builder.baseUrl(BASE_URL);
            }catch (Exception ex){
                Log.d(TAG,"NetManager 333 baseUrl ex:"+ex);
            }
            // Runs even if baseUrl failed, in which case Retrofit's build throws and the exception
            // reaches the static caller.
            resultRetrofit = builder.build();
        }
        else{
            Log.i("appdemo","NetManager lastIp is null:");
        }


        // Null only when ip or port was passed as null.
        return resultRetrofit;
    }

    /**
     * 获取单例对象
     */
        public static NetManager getInstance(final Context context) {
            // inst carries the result of all three paths: first creation, reuse of the cached
            // instance, or a rebuild after the saved address changed.
            NetManager inst = null;
            // Fast path: when the singleton already exists the lock is skipped, and the else
            // branch only checks whether the saved address moved.
            if (null == mInstance) {
                inst = mInstance;

                // The class lock lets a single thread construct the first instance. A second
                // thread waiting here re-reads mInstance after the first releases it and finds it
                // set.
                synchronized (NetManager.class) {
                    inst = mInstance;
                    if (null == inst) {
                        // The application context is used so the constructor reads settings and
                        // the cache directory from the long-lived context. mInstance is set even
                        // if no client could be built, so later calls take the else branch.
                        inst = new NetManager(context.getApplicationContext());
                        mInstance = inst;
                    }
                }
            }
            else{
               inst = mInstance;
               //当Retrofit存在但地址已经变化了 需要重新创建
                if(retrofit != null){
                    Logger.i(TAG,"getInstance retrofit.baseUrl():"+retrofit.baseUrl());
                    // Only the IP is null-checked here; the port is read inside the comparison. A
                    // null port gives a string ending in ":null", which cannot equal host:port and
                    // so leads to a rebuild on each call.
                    String lastIp = SPUtils.getServerIp(context);

                    if(lastIp != null){
                        Logger.i(TAG,"getInstance lastIp:"+lastIp);

                        // Host and port are compared, so a changed https setting alone keeps the
                        // old instance. OkHttp returns host() in canonical form (lower-case names,
                        // IPv6 without brackets), so an address saved in another form never
                        // matches and forces a rebuild on every call.
                        if(!(retrofit.baseUrl().host() + ":" + retrofit.baseUrl().port())
                                .equals(lastIp + ":" + SPUtils.getServerPort(context))){
                            // Example: retrofit was built for ip1:8080 and the settings now hold
                            // ip1:9090. The strings differ, so a new instance is created, and its
                            // constructor replaces the static retrofit for every holder. This path
                            // does not take the class lock.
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
        // Returns a new Gson on each call. serializeNulls makes Gson write null fields as JSON
        // null instead of leaving them out when it serializes an object; parsing responses is not
        // affected.
        return new GsonBuilder()
                .serializeNulls() //序列化null值
                .create();
    }
    /**
     * 登录接口
     */
    private interface ILogin {
        @POST("/user/leader/login")
        @FormUrlEncoded
        Call<RequestLoginResult> login(@FieldMap Map<String, String> options);

    }

    /**
     * Only rewrites the static BASE_URL string, always with http. It neither builds a client nor
     * changes retrofit, so requests keep their old target until a constructor runs with saved
     * settings, and that build overwrites this value again.
     */
    public static void setServiceAddress (Context ctx, String address, String port) {
        // With a null address or port the field keeps its previous value, but the log line below
        // still runs and prints it.
        if (address != null && port != null) {
                BASE_URL = "http://" + address + ":" + port;
            }
            Logger.i(TAG, "NetManager BASE_URL :" + BASE_URL);
    }

    /**
     * Builds a dedicated client through getRetrofit(30) on each call, so login always targets the
     * currently saved address with 30-second connect and read timeouts, independent of the shared
     * retrofit and of getInstance's rebuild check.
     */
    public void login(Map<String, String> params, final ReqCallBack<RequestLoginResult> reqCallBack) {
            // Requires a saved IP and port: getRetrofit returns null without them, and the result
            // is used directly on the next line.
            Retrofit loginRetrofit = getRetrofit(30);

            // create makes a dynamic proxy that turns the annotations on ILogin.login into an HTTP
            // request.
            ILogin service = loginRetrofit.create(ILogin.class);
            Call<RequestLoginResult> call = service.login(params);
            // enqueue returns at once and runs the request on the client's dispatcher; Retrofit
            // later calls exactly one of onResponse and onFailure.
            call.enqueue(new Callback<RequestLoginResult>() {
                @Override
                public void onResponse(Call<RequestLoginResult> call, hiretrofit2.Response<RequestLoginResult> response) {
                // onResponse fires for any HTTP status, so a 401 or 500 also reaches onReqSuccess,
                // and the callback must check the response code and body itself.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestLoginResult> call, Throwable t) {
                // When the throwable wraps a cause, the message is chosen from the cause's
                // toString, which has the form "class name: message", for example
                // "java.net.ConnectException: Connection refused".
                if(t.getCause() != null){
                    Logger.i(TAG,"http mistake :"+t.getCause() + " encodedPath:"+call.request().url().encodedPath());

                    // The checks run in order and the first match wins. Matching is
                    // case-sensitive, so only these exact spellings are recognised.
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
                    // Without a cause, the throwable's own message is used; the message is
                    // lower-cased before the same malformed-JSON test.
                    if(t.getMessage().toLowerCase().contains("malformed json")){
                        reqCallBack.onReqFailed("错误地址:"+call.request().url() +" 原因:可能已经欠费");
                    }
                    else{
                        // Fallback for a failure without a cause. Its message carries the full
                        // request URL; a login's form fields are in the body, so they are not part
                        // of that URL.
                        reqCallBack.onReqFailed("错误地址:"+call.request().url() +" 原因:"+t.getMessage());
                    }

                }

            }
        });

    }

    /**
     * Uses the shared retrofit, so the client and timeouts are whatever the last successful
     * constructor built; retrofit must be non-null before this runs.
     */
    public void logout(Map<String, String> params, final ReqCallBack<RequestResult> reqCallBack) {
        // A new proxy is created on every call; Retrofit caches its parsed method metadata, so
        // repeated creates are cheap.
        ILogout service = retrofit.create(ILogout.class);
        Call<RequestResult> call = service.logout(params);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                // Any HTTP status, 2xx or not, is delivered as success; a rejected logout shows up
                // only in the response code or body.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                // Unlike login, this method logs no failure and has no malformed-JSON case, so an
                // unparseable body falls through to the generic branch with the raw cause.
                if(t.getCause() != null){

                    if(t.getCause().toString().contains("Connection refused")){
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络"+"\n位置:"+ call.request().url().encodedPath());
                    }
                    else if(t.getCause().toString().contains("Connection reset")){
                        // A reset maps to "connection reset, try again later", the wording most
                        // methods below also use.
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试"+"\n位置:"+ call.request().url().encodedPath());
                    }
                    else if(t.getCause().toString().contains("Connection timed out")){
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定"+"\n位置:"+ call.request().url().encodedPath());
                    }
                    else if(t.getCause().toString().contains("connection abort")){
                        // An aborted connection is reported as an unstable network with a retry
                        // hint.
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试"+"\n位置:"+call.request().url().encodedPath());
                    }
                    else if(t.getCause().toString().contains("Network is unreachable")){
                        reqCallBack.onReqFailed(" 原因:没有检测到网络"+"\n位置:"+ call.request().url().encodedPath());
                    }
                    else{
                        // The raw cause text plus the path; for a cause "java.io.EOFException" the
                        // message ends with the logout path.
                        reqCallBack.onReqFailed(" 原因:"+t.getCause() +"位置:"+call.request().url().encodedPath());
                    }
                }
                else{
                    // Uses the full URL; logout is form-encoded, so its fields are not part of
                    // that URL.
                    reqCallBack.onReqFailed("错误地址:"+call.request().url() +" 原因:"+t.getMessage());
                }

            }
        });

    }

    /**
     * 退出登录接口
     */
    private interface ILogout {
        /**
         * Form POST to /user/leader/logout; the map entries become the request body, not query
         * parameters.
         */
        @POST("/user/leader/logout")
        @FormUrlEncoded
        Call<RequestResult> logout(@FieldMap Map<String, String> options);

    }

   /**
    * Sends the GET declared in IGetUserView through the shared retrofit. It follows the common
    * pattern: every HTTP response goes to onReqSuccess and every transport or parse failure goes
    * to onReqFailed as one readable string.
    */
   public void getUserView(Map<String, String> params, final ReqCallBack<RequestGetUserViewResult> reqCallBack){
       IGetUserView service = retrofit.create(IGetUserView.class);
       Call<RequestGetUserViewResult> call = service.getUserView(params);
       call.enqueue(new Callback<RequestGetUserViewResult>() {
           @Override
           public void onResponse(Call<RequestGetUserViewResult> call, hiretrofit2.Response<RequestGetUserViewResult> response) {
               // A non-2xx reply is still passed on here, so the callback must read the status
               // before trusting the body.
               reqCallBack.onReqSuccess(response);
           }

           @Override
           public void onFailure(Call<RequestGetUserViewResult> call, Throwable t) {

               // A failure with a cause is logged along with the request path before it is
               // classified.
               if(t.getCause() != null){
                    Logger.i(TAG,"http mistake :"+t.getCause() + " encodedPath:"+call.request().url().encodedPath());

                   // Example: a cause "java.net.ConnectException: Failed to connect ... Connection
                   // refused" contains the first phrase, so the check-address message is sent and
                   // no later test runs.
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
                       // An unmatched cause, such as a Gson parse error, reaches the callback as
                       // its raw text.
                       reqCallBack.onReqFailed(" 原因:"+t.getCause() +"位置:"+call.request().url().encodedPath());
                   }

               }
               else{
                   // Without a cause the message uses url(), which for this GET includes the query
                   // string built from params.
                   reqCallBack.onReqFailed("错误地址:"+call.request().url() +" 原因:"+t.getMessage());
               }
           }
       });
   }

    /**
     * GET to /user/leader/getAllUsers with the map sent as query parameters. IRefreshAllUsers
     * reaches the same path with a form POST.
     */
    private interface IGetAllUsers {
        @GET("/user/leader/getAllUsers")
        Call<RequestGetAllUsersResult> getAllUsers(@QueryMap Map<String, String> formMap);
    }
    
    /**
     * Fetches all users through the shared retrofit and reports the outcome through the common
     * success and failure translation.
     */
    public void getAllUsers(Map<String, String> formMap, final ReqCallBack<RequestGetAllUsersResult> reqCallBack) {
        IGetAllUsers iGetAllUsers = retrofit.create(IGetAllUsers.class);
        Call<RequestGetAllUsersResult> call = iGetAllUsers.getAllUsers(formMap);
        call.enqueue(new Callback<RequestGetAllUsersResult>() {
            @Override
            public void onResponse(Call<RequestGetAllUsersResult> call, hiretrofit2.Response<RequestGetAllUsersResult> response) {
                // Any HTTP status, 2xx or not, goes to onReqSuccess; for a reply whose body does
                // not fit RequestGetAllUsersResult, Gson's exception goes to onFailure instead.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestGetAllUsersResult> call, Throwable t) {
                if (t.getCause() != null) {
                    // The cause and the path are logged before classification, so the raw cause
                    // stays in the log even when the user sees a translated message.
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:" + "请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        // Example: "java.net.SocketException: Connection reset" skips the refused
                        // test and matches here.
                        reqCallBack.onReqFailed(" 原因:" + "连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:" + "网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:" + "没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        // An unmatched cause, such as an SSL handshake error, is passed on as its
                        // raw text.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    // Without a cause the full URL is used, so the reported address includes every
                    // query parameter from formMap.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * GET to /user/app/addCallCollect; the parameters travel in the query string although the call
     * adds data on the server.
     */
    private interface IAddCallCollect {
        @GET("/user/app/addCallCollect")
        Call<RequestAddCallCollectResult> addCallCollect(@QueryMap Map<String, String> formMap);
    }
    
    /**
     * Adds a call-collect entry with a GET through the shared retrofit; the reply type
     * RequestAddCallCollectResult carries the server's answer.
     */
    public void addCallCollect(Map<String, String> formMap, final ReqCallBack<RequestAddCallCollectResult> reqCallBack) {
        IAddCallCollect iAddCallCollect = retrofit.create(IAddCallCollect.class);
        Call<RequestAddCallCollectResult> call = iAddCallCollect.addCallCollect(formMap);
        call.enqueue(new Callback<RequestAddCallCollectResult>() {
            @Override
            public void onResponse(Call<RequestAddCallCollectResult> call, hiretrofit2.Response<RequestAddCallCollectResult> response) {
                // A server-side rejection arrives here as a normal response, not as a failure.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestAddCallCollectResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Same ordered phrase tests as the other endpoints; the first phrase contained
                    // in the cause decides the message.
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:" + "请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:" + "网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:" + "没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        // Fallback for causes that match none of the five phrases.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    // Without a cause, the message carries the full URL, query string included.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * GET to /user/app/getUserCallCollectList with query parameters; the reply is parsed into
     * RequestGetUserCallCollectList.
     */
    private interface IGetUserCallCollectList {
        @GET("/user/app/getUserCallCollectList")
        Call<RequestGetUserCallCollectList> getUserCallCollectList(@QueryMap Map<String, String> formMap);
    }
    
    /**
     * Lists the user's call-collect entries through the shared retrofit; only the request path and
     * result type differ from the neighbouring endpoints.
     */
    public void getUserCallCollectList(Map<String, String> formMap, final ReqCallBack<RequestGetUserCallCollectList> reqCallBack) {
        IGetUserCallCollectList iGetUserCallCollectList = retrofit.create(IGetUserCallCollectList.class);
        Call<RequestGetUserCallCollectList> call = iGetUserCallCollectList.getUserCallCollectList(formMap);
        call.enqueue(new Callback<RequestGetUserCallCollectList>() {
            @Override
            public void onResponse(Call<RequestGetUserCallCollectList> call, hiretrofit2.Response<RequestGetUserCallCollectList> response) {
                // The raw Retrofit response is passed through unchanged; unwrapping the body is
                // left to the callback.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestGetUserCallCollectList> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // A refused connection usually means the saved address or port has no
                    // listener, hence the hint to check the server address and network.
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:" + "请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:" + "网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:" + "没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    // Reached when onFailure receives a throwable with no cause, such as a
                    // cancelled call.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * GET to /user/app/deleteCallCollect; the delete is expressed through query parameters on a
     * GET.
     */
    private interface IDeleteCallCollect {
        @GET("/user/app/deleteCallCollect")
        Call<RequestDeleteCallCollect> deleteCallCollect(@QueryMap Map<String, String> formMap);
    }

    /**
     * Deletes a call-collect entry through the shared retrofit. Because it is a GET, an identical
     * repeat request may be served or retried like any other GET.
     */
    public void deleteCallCollect(Map<String, String> formMap, final ReqCallBack<RequestDeleteCallCollect> reqCallBack) {
        IDeleteCallCollect iDeleteCallCollect = retrofit.create(IDeleteCallCollect.class);
        Call<RequestDeleteCallCollect> call = iDeleteCallCollect.deleteCallCollect(formMap);
        call.enqueue(new Callback<RequestDeleteCallCollect>() {
            @Override
            public void onResponse(Call<RequestDeleteCallCollect> call, hiretrofit2.Response<RequestDeleteCallCollect> response) {
                // Whether the delete succeeded is only visible in the response body or code.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestDeleteCallCollect> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // The cause's toString is rebuilt for each test; the first one that matches
                    // stops the chain.
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:" + "请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:" + "网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:" + "没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        // Any other cause text, such as a timeout on read rather than connect,
                        // lands here with the path.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * GET to /msg/leader/getDetail with query parameters, parsed into RequestMessDetailResult.
     */
    private interface  IGetMessDetail {
        @GET("/msg/leader/getDetail")
        Call<RequestMessDetailResult> getMessDetail(@QueryMap Map<String, String> formMap);
    }

    /**
     * Loads one message's detail through the shared retrofit, with failures translated in the
     * common way.
     */
    public void getMessDetail(Map<String, String> formMap, final ReqCallBack<RequestMessDetailResult> reqCallBack) {
        IGetMessDetail iGetMessDetail = retrofit.create(IGetMessDetail.class);
        Call<RequestMessDetailResult> call = iGetMessDetail.getMessDetail(formMap);
        call.enqueue(new Callback<RequestMessDetailResult>() {
            @Override
            public void onResponse(Call<RequestMessDetailResult> call, hiretrofit2.Response<RequestMessDetailResult> response) {
                // Delivered on every HTTP reply, whatever its status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestMessDetailResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // The ordered phrase checks run only when a cause exists.
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:" + "请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:" + "网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:" + "没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        // The raw cause text is used for anything unrecognised.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    // Without a cause, the full URL, including the message id sent as a query
                    // parameter, appears in the message.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * Form-encoded POST to the same /user/leader/getAllUsers path that IGetAllUsers reaches with a
     * GET; here the map travels in the body.
     */
    private interface IRefreshAllUsers {
        @FormUrlEncoded
        @POST("/user/leader/getAllUsers")
        Call<RequestGetAllUsersResult> refreshAllUsers(@FieldMap Map<String, String> formMap);
    }

    /**
     * Refreshes the user list using the POST form of getAllUsers; the result type is the same as
     * getAllUsers.
     */
    public void refreshAllUsers(Map<String, String> formMap, final ReqCallBack<RequestGetAllUsersResult> reqCallBack) {
        IRefreshAllUsers iRefreshAllUsers = retrofit.create(IRefreshAllUsers.class);
        Call<RequestGetAllUsersResult> call = iRefreshAllUsers.refreshAllUsers(formMap);
        call.enqueue(new Callback<RequestGetAllUsersResult>() {
            @Override
            public void onResponse(Call<RequestGetAllUsersResult> call, hiretrofit2.Response<RequestGetAllUsersResult> response) {
                // Any HTTP status is handed to onReqSuccess.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestGetAllUsersResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // A refused connection maps to the check-address message with the request
                    // path.
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:" + "请检查填写的服务器地址及网络" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接重置请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:" + "连接服务器超时本地网络或者服务器网络不稳定" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:" + "网络不稳请稍后再试" + "\n位置:" + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:" + "没有检测到网络" + "\n位置:" + call.request().url().encodedPath());
                    } else {
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    // Since the fields are in the body, the URL in this message carries no
                    // parameters.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }
    /**
     * GET to /user/app/getOnLineUser, declared here and used by getOnLineUserList further down.
     */
    private interface IGetOnLineUser {
        //获取在线用户列表
        @GET("/user/app/getOnLineUser")
        Call<RequestOnlineUsersResult> getOnLineUserList(@QueryMap Map<String, String> options);
    }

    /**
     * 获取全部用户列表
     */
    private interface IGetAllUserList {
        /**
         * GET with query parameters; parsed into RequestFsUsersResult, the same type the form POST
         * getAllUserOnline returns.
         */
        @GET("/user/leader/getAllUserList")
        Call<RequestFsUsersResult> getAllUserList(@QueryMap Map<String, String> options);
    }

    /**
     * 获取范围内的用户列表
     */
    private interface IGetUserListRange {
        /**
         * GET to /user/leader/getUserListRange; the parameters are sent as query values and the
         * reply is parsed into RequestMapUsersResult.
         */
        @GET("/user/leader/getUserListRange")
        Call<RequestMapUsersResult> getUserListRange(@QueryMap Map<String, String> options);
    }

    /**
     * 确认消息
     */
    private interface IConfirmMessage {
        /**
         * Confirms a message through a GET with query parameters; the reply uses the generic
         * RequestResult type.
         */
        @GET("/msg/leader/confirmMessage")
        Call<RequestResult> confirmMessage(@QueryMap Map<String, String> options);
    }

    /**
     * 获取用户数量统计
     */
    private interface IGetUserCntSummary {
        /**
         * GET to /user/leader/getUserCntSummary with query parameters, parsed into
         * RequestCntSummaryResult.
         */
        @GET("/user/leader/getUserCntSummary")
        Call<RequestCntSummaryResult> getUserCntSummary(@QueryMap Map<String, String> options);
    }

    /**
     * 搜索用户
     */
    private interface ISearchUsers {
        /**
         * Form-encoded POST, so the search fields go in the body and are not part of the URL.
         */
        @FormUrlEncoded
        @POST("/user/leader/searchUsers")
        Call<RequestSearchUsersResult> searchUsers(@FieldMap Map<String, String> options);
    }

    /**
     * 搜索用户
     */
    public void searchUsers(Map<String, String> options, final ReqCallBack<RequestSearchUsersResult> reqCallBack) {

        // Creates the search proxy from the shared retrofit; it must already be built.
        ISearchUsers iSearchUsers = retrofit.create(ISearchUsers.class);
        Call<RequestSearchUsersResult> call = iSearchUsers.searchUsers(options);
        call.enqueue(new Callback<RequestSearchUsersResult>() {
            @Override
            public void onResponse(Call<RequestSearchUsersResult> call, hiretrofit2.Response<RequestSearchUsersResult> response) {
                // A reply of any status goes to onReqSuccess, including an empty or error result.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestSearchUsersResult> call, Throwable t) {
                if (t.getCause() != null) {
                    // The cause and the path are logged before the user-facing text is chosen.
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath() );

                    if (t.getCause().toString().contains("Connection refused")) {
                        // Message and path are joined with a newline inside the literal, giving
                        // two lines of output.
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:"
                                + call.request().url().encodedPath());
                    } else {
                        // The fallback has no newline, so the raw cause and the location label run
                        // together on one line.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:"
                                + call.request().url().encodedPath());
                    }

                } else {
                    // The search fields are in the form body, so the full URL shown here has no
                    // query parameters.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" +
                            t.getMessage());
                }
            }
        });
    }

    /**
     * 获取用户数量汇总
     */
    public void getUserCntSummary(Map<String, String> options, final ReqCallBack<RequestCntSummaryResult> reqCallBack) {

        // Requests the user count summary through the shared retrofit.
        IGetUserCntSummary iGetUserCntSummary = retrofit.create(IGetUserCntSummary.class);
        Call<RequestCntSummaryResult> call = iGetUserCntSummary.getUserCntSummary(options);
        call.enqueue(new Callback<RequestCntSummaryResult>() {
            @Override
            public void onResponse(Call<RequestCntSummaryResult> call, hiretrofit2.Response<RequestCntSummaryResult> response) {
                // Passed through unchanged; the counts are in the body when the status is 2xx.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestCntSummaryResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath() );

                    // The same five ordered phrases as elsewhere, the first match deciding the
                    // message.
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:"
                                + call.request().url().encodedPath());
                    } else {
                        // Unrecognised causes are reported verbatim.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:"
                                + call.request().url().encodedPath());
                    }

                } else {
                    // Reached without a cause; the message includes the full query URL.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" +
                            t.getMessage());
                }
            }
        });
    }

    /**
     * 确认消息
     */
    public void confirmMessage(Map<String, String> options, final ReqCallBack<RequestResult> reqCallBack) {
        // Confirms a message through the shared retrofit; the reply type RequestResult gives the
        // callback only the server's generic answer.
        IConfirmMessage iConfirmMessage = retrofit.create(IConfirmMessage.class);
        Call<RequestResult> call = iConfirmMessage.confirmMessage(options);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                // A failed confirmation on the server side arrives here as a normal response.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath() );

                    // A refused connection is reported first, before reset or timeout.
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:"
                                + call.request().url().encodedPath());
                    } else {
                        // Raw cause plus path for any other failure.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:"
                                + call.request().url().encodedPath());
                    }

                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" +
                            t.getMessage());
                }
            }
        });
    }

    /**
     * 获取范围内的用户列表
     */
    public void getUserListRange(Map<String, String> options, final ReqCallBack<RequestMapUsersResult> reqCallBack) {
        // Requests the users inside a range through the shared retrofit; how the range is
        // expressed is left to the keys in options.
        IGetUserListRange iGetUserListRange = retrofit.create(IGetUserListRange.class);

        Call<RequestMapUsersResult> call = iGetUserListRange.getUserListRange(options);
        call.enqueue(new Callback<RequestMapUsersResult>() {
            @Override
            public void onResponse(Call<RequestMapUsersResult> call, hiretrofit2.Response<RequestMapUsersResult> response) {
                // A reply of any HTTP status is passed on as success.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestMapUsersResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath() );

                    // Classification of transport causes; parse failures fall to the final else.
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:"
                                + call.request().url().encodedPath());
                    } else {
                        // Example: a Gson JsonSyntaxException cause is reported verbatim with the
                        // getUserListRange path.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:"
                                + call.request().url().encodedPath());
                    }

                } else {
                    // Without a cause the full URL, including the range parameters, is reported.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" +
                            t.getMessage());
                }
            }
        });
    }

    /**
     * 获取全部用户列表
     */
    public void getAllUserList(Map<String, String> options, final ReqCallBack<RequestFsUsersResult> reqCallBack) {

        // Fetches the full user list with a GET through the shared retrofit.
        IGetAllUserList iGetAllUserList = retrofit.create(IGetAllUserList.class);

        Call<RequestFsUsersResult> call = iGetAllUserList.getAllUserList(options);
        call.enqueue(new Callback<RequestFsUsersResult>() {
            @Override
            public void onResponse(Call<RequestFsUsersResult> call, hiretrofit2.Response<RequestFsUsersResult> response) {
                // Any HTTP status, 2xx or not, is delivered here.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestFsUsersResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath() );

                    // The ordered checks start with the refused-connection phrase.
                    if (t.getCause().toString().contains("Connection refused")) {
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:"
                                + call.request().url().encodedPath());
                    } else {
                        // Fallback for causes not covered by the five phrases.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:"
                                + call.request().url().encodedPath());
                    }

                } else {
                    // The message names the full URL when the throwable has no cause.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" +
                            t.getMessage());
                }
            }
        });
    }

    /**
     * 获取在线用户列表
     */
    public void getOnLineUserList(Map<String, String> options, final ReqCallBack<RequestOnlineUsersResult> reqCallBack) {
        // Fetches the online user list through the shared retrofit; both callbacks log more than
        // the neighbouring methods do.
        IGetOnLineUser iGetOnLineUser = retrofit.create(IGetOnLineUser.class);
        Call<RequestOnlineUsersResult> call = iGetOnLineUser.getOnLineUserList(options);
        call.enqueue(new Callback<RequestOnlineUsersResult>() {
            @Override
            public void onResponse(Call<RequestOnlineUsersResult> call, hiretrofit2.Response<RequestOnlineUsersResult> response) {
                // Logs the Retrofit response, whose toString shows protocol, code, message and
                // URL, before handing it on.
                Logger.i("getOnLineUserList onResponse ReqResult", "response:" + response);

                reqCallBack.onReqSuccess(response);
            }
            @Override
            public void onFailure(Call<RequestOnlineUsersResult> call, Throwable t) {
                // Logs the whole throwable first, so even a failure without a cause leaves a
                // trace.
                Logger.i("getOnLineUserList onFailure t ", t.toString());
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath() );

                    if (t.getCause().toString().contains("Connection refused")) {
                        // Connection refused gives the check-address hint and the getOnLineUser
                        // path.
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection reset")) {
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Connection timed out")) {
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("connection abort")) {
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:"
                                + call.request().url().encodedPath());
                    } else if (t.getCause().toString().contains("Network is unreachable")) {
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:"
                                + call.request().url().encodedPath());
                    } else {
                        // The generic fallback keeps the raw cause text.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:"
                                + call.request().url().encodedPath());
                    }

                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" +
                            t.getMessage());
                }
            }
        });
    }

    /**
     * GET to /sos/app/SOSRecord with query parameters, parsed into RequestSOSRecordResult.
     */
    private interface ISOSRecord {
        @GET("/sos/app/SOSRecord")
        Call<RequestSOSRecordResult> getSOSRecord(@QueryMap Map<String, String> params);
    }

    /**
     * GET to /wifi/app/getWifiSetting; the returned settings are parsed into
     * RequestWifiSettingResult.
     */
    private interface IGetWifiSetting {
        @GET("/wifi/app/getWifiSetting")
        Call<RequestWifiSettingResult> getWifiSetting(@QueryMap Map<String, String> params);
    }

    /**
     * Multipart POST: params go in the URL query, and each file map entry becomes one part whose
     * Content-Disposition name is the map key as written.
     */
    private interface IUpLoadSnapShotFile {
        @Multipart
        @POST("/upload/app/snapshotUpload")
        Call<RequestResult> upLoadSnapShotFiledFile(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> files);
    }

    /**
     * Same multipart shape as the snapshot upload but to /upload/app/uploadfile. A part needs a
     * filename folded into its key, because Retrofit only writes the key into the part's name.
     */
    private interface IUpLoadFile {
        @Multipart
        @POST("/upload/app/uploadfile")
        Call<RequestResult> uploadFile(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> files);
    }

    /**
     * Form-encoded POST to /user/leader/getAllUserOnline; the fields go in the body.
     */
    private interface IGetAllUserOnline {
        @FormUrlEncoded
        @POST("/user/leader/getAllUserOnline")
        Call<RequestFsUsersResult> getAllUserOnline(@FieldMap Map<String, String> params);
    }

    /**
     * GET to /user/app/getCameraByCompany, reached through the method named getCameraByCompanyList
     * below.
     */
    private interface IgetCameraByCompanyList {
        @GET("/user/app/getCameraByCompany")
        Call<RequestCameraByCompanyResult> getCameraByCompanyList(@QueryMap Map<String, String> params);
    }

    /**
     * Fetches cameras for a company through the shared retrofit, logging both the response and the
     * throwable.
     */
    public void getCameraByCompanyList(Map<String, String> params, final ReqCallBack<RequestCameraByCompanyResult> reqCallBack) {
        IgetCameraByCompanyList service = retrofit.create(IgetCameraByCompanyList.class);
        Call<RequestCameraByCompanyResult> call = service.getCameraByCompanyList(params);
        call.enqueue(new Callback<RequestCameraByCompanyResult>() {
            @Override
            public void onResponse(Call<RequestCameraByCompanyResult> call, hiretrofit2.Response<RequestCameraByCompanyResult> response) {
                // The response's toString gives code and URL, which is useful when the body parsed
                // but the status was not 2xx.
                Logger.i("getCameraByCompanyList onResponse ReqResult", "response:" + response);
                // Passed on whatever the status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestCameraByCompanyResult> call, Throwable t) {
                // The whole throwable is logged before classification.
                Logger.i("getCameraByCompanyList onFailure t ", t.toString());
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // First matching phrase wins; refused is tested before reset.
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
                        // Raw cause text for any other failure.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    // Full URL, with query parameters, when there is no cause.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * Posts the form for the online user list through the shared retrofit.
     */
    public void getAllUserOnline(Map<String, String> params, final ReqCallBack<RequestFsUsersResult> reqCallBack) {
        IGetAllUserOnline service = retrofit.create(IGetAllUserOnline.class);
        Call<RequestFsUsersResult> call = service.getAllUserOnline(params);
        call.enqueue(new Callback<RequestFsUsersResult>() {
            @Override
            public void onResponse(Call<RequestFsUsersResult> call, hiretrofit2.Response<RequestFsUsersResult> response) {
                // Every HTTP status is treated as success here.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestFsUsersResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Ordered phrase matching on the cause text.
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
                    // The fields are in the form body, so this URL shows only the path.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * Uploads multipart files through the shared retrofit and returns the Call, so the caller can
     * cancel a long upload. That client's write timeout bounds how long a slow upload may stall.
     */
    public Call<RequestResult> uploadFile(Map<String, String> params, Map<String, RequestBody> files,
                                          final ReqCallBack<RequestResult> reqCallBack) {
        // The shared retrofit must exist; this method does not build a client of its own.
        IUpLoadFile service = retrofit.create(IUpLoadFile.class);
        Call<RequestResult> call = service.uploadFile(params, files);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                // Any HTTP reply counts as success, so a rejected upload must be detected from the
                // response.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG,"http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Transport failures during the upload are classified by the cause's text.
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
                        // Any other cause, such as a write timeout, is passed on raw.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    // A cancelled upload usually ends here: OkHttp fails it with an IOException
                    // whose message is "Canceled" and which has no cause.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
        // Returning the enqueued call allows cancel(); after cancellation the failure callback
        // still runs.
        return call;
    }

    /**
     * Uploads snapshot files like uploadFile but to the snapshot path, and stays silent for one
     * cause pattern. It returns the Call for cancellation.
     */
    public Call<RequestResult> upLoadSnapShotFiledFile(Map<String, String> params, Map<String, RequestBody> files, final ReqCallBack<RequestResult> reqCallBack) {
        // Uses the shared retrofit and its timeouts for the multipart upload.
        IUpLoadSnapShotFile service = retrofit.create(IUpLoadSnapShotFile.class);
        Call<RequestResult> call = service.upLoadSnapShotFiledFile(params, files);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                // Passed through unchanged, whatever the status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG,"http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // The ordered phrases are tested before the "limit =0" case, so a cause
                    // containing both hits the earlier branch.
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
                        // Raw cause text for everything not matched above.
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                } else {
                    // Without a cause the URL, with its query parameters, goes into the message.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
        // The call is returned so the caller can cancel the snapshot upload.
        return call;
    }

    /**
     * Fetches Wi-Fi settings with a GET through the shared retrofit.
     */
    public void getWifiSetting(Map<String, String> params, final ReqCallBack<RequestWifiSettingResult> reqCallBack) {
        IGetWifiSetting service = retrofit.create(IGetWifiSetting.class);
        Call<RequestWifiSettingResult> call = service.getWifiSetting(params);
        call.enqueue(new Callback<RequestWifiSettingResult>() {
            @Override
            public void onResponse(Call<RequestWifiSettingResult> call, hiretrofit2.Response<RequestWifiSettingResult> response) {
                // The settings are in the parsed body; the status is not checked here.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestWifiSettingResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Same ordered translation of transport causes as elsewhere.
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
                    // Without a cause the full URL is reported.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * Fetches SOS records through the shared retrofit.
     */
    public void getSOSRecord(Map<String, String> params, final ReqCallBack<RequestSOSRecordResult> reqCallBack) {
        ISOSRecord service = retrofit.create(ISOSRecord.class);
        Call<RequestSOSRecordResult> call = service.getSOSRecord(params);
        call.enqueue(new Callback<RequestSOSRecordResult>() {
            @Override
            public void onResponse(Call<RequestSOSRecordResult> call, hiretrofit2.Response<RequestSOSRecordResult> response) {
                // Delivered for every HTTP status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestSOSRecordResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Refused, reset, timed out, abort and unreachable are tested in that order.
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
                    // The full query URL is reported when there is no cause.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }


    /**
     * GET to /user/leader/getAppSettings with query parameters, parsed into
     * RequestAppSettingResult.
     */
    private interface IGetAppSettings{
        @GET("/user/leader/getAppSettings")
        Call<RequestAppSettingResult> getAppSettings(@QueryMap Map<String , String> paramsMap);
    }

    /**
     * Loads the app settings through the shared retrofit with the common failure translation.
     */
    public void getAppSettings(Map<String, String> params, final ReqCallBack<RequestAppSettingResult> reqCallBack){
        IGetAppSettings service = retrofit.create(IGetAppSettings.class);
        Call<RequestAppSettingResult> call = service.getAppSettings(params);
        call.enqueue(new Callback<RequestAppSettingResult>() {
            @Override
            public void onResponse(Call<RequestAppSettingResult> call, hiretrofit2.Response<RequestAppSettingResult> response) {
                // No status check; the callback decides what a non-2xx reply means.
                reqCallBack.onReqSuccess(response);
            }
            @Override
            public void onFailure(Call<RequestAppSettingResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // The message and location are joined from separate literals with a newline
                    // between them; the result equals the single-literal form used elsewhere.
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
                    // Full URL when the throwable has no cause.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * GET to /attend/leader/reportRecord; the report is sent entirely as query parameters.
     */
    private interface IReportRecord{

        @GET("/attend/leader/reportRecord")
        Call<RequestResult> reportRecord(@QueryMap Map<String, String> paramsMap);
    }

    /**
     * Reports an attendance record through the shared retrofit using a GET.
     */
    public void reportRecord(Map<String, String> params, final ReqCallBack<RequestResult> reqCallBack){

        IReportRecord service = retrofit.create(IReportRecord.class);
        Call<RequestResult> call = service.reportRecord(params);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                // The server's verdict on the report is in the response; any status lands here.
                reqCallBack.onReqSuccess(response);
            }
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Transport causes are matched in the usual order.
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
                    // Query parameters of the report appear in this message, because it uses the
                    // full URL.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });

    }

    /**
     * GET to /attend/leader/stayAlarm with query parameters and a generic reply.
     */
    private interface IStayAlarm {
        @GET("/attend/leader/stayAlarm")
        Call<RequestResult> stayAlarm(@QueryMap Map<String, String> paramsMap);
    }

    /**
     * Sends the stay-alarm request through the shared retrofit.
     */
    public void stayAlarm(Map<String, String> params, final ReqCallBack<RequestResult> reqCallBack) {

        IStayAlarm service = retrofit.create(IStayAlarm.class);
        Call<RequestResult> call = service.stayAlarm(params);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                // Passed on as success for any HTTP status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Ordered matching on the cause text.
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
                    // Full URL in the message when there is no cause.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });

    }

    private interface IFindFacebyCondition{
        @POST("/imagelib/app/findFaceByCondition")
        Call<RequestFindFaceResult> findFacebyCondition(@QueryMap Map<String , String> paramsMap);
    }

    /**
     * Searches faces by condition through the shared retrofit; the conditions travel as URL query
     * values.
     */
    public void findFacebyCondition(Map<String , String> params , final ReqCallBack<RequestFindFaceResult> reqCallBack){
        IFindFacebyCondition service = retrofit.create(IFindFacebyCondition.class);
        Call<RequestFindFaceResult> call = service.findFacebyCondition(params);
        call.enqueue(new Callback<RequestFindFaceResult>() {
            @Override
            public void onResponse(Call<RequestFindFaceResult> call, hiretrofit2.Response<RequestFindFaceResult> response) {
                // Any HTTP status, 2xx or not, is delivered to onReqSuccess.
                reqCallBack.onReqSuccess(response);
            }
            @Override
            public void onFailure(Call<RequestFindFaceResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // The first matching phrase selects the message.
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
                    // The reported URL includes every search condition, because they were sent as
                    // query parameters.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * GET to /imagelib/app/findVehicleByCondition with query parameters.
     */
    private interface IFindVehicleByCondition{
        @GET("/imagelib/app/findVehicleByCondition")
        Call<RequestFindCarResult> findVehicleByCondition(@QueryMap Map<String , String> paramsMap);
    }

    /**
     * Searches vehicles by condition through the shared retrofit.
     */
    public void findVehicleByCondition(Map<String , String> params , final ReqCallBack<RequestFindCarResult> reqCallBack){

        IFindVehicleByCondition service = retrofit.create(IFindVehicleByCondition.class);
        Call<RequestFindCarResult> call = service.findVehicleByCondition(params);
        call.enqueue(new Callback<RequestFindCarResult>() {
            @Override
            public void onResponse(Call<RequestFindCarResult> call, hiretrofit2.Response<RequestFindCarResult> response) {
                // The search result is in the parsed body of any reply.
                reqCallBack.onReqSuccess(response);
            }
            @Override
            public void onFailure(Call<RequestFindCarResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Usual ordered checks on the cause text.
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
                    // Full URL, conditions included, when there is no cause.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });

    }



    /**
     * Multipart POST; the query map goes in the URL and each RequestBody entry becomes a part
     * named by its key.
     */
    private interface IVehicleRecogInfo{
        @Multipart
        @POST("/imagelib/app/vehicleRecogInfo")
        Call<ResultBean> vehicleRecogInfo(@QueryMap Map<String , String> paramsMap ,
                                          @PartMap Map<String , RequestBody> fileMap);
    }

    /**
     * Sends images for vehicle recognition. It prefers a client built from the current settings
     * and uses the shared retrofit only when no IP or port is saved.
     */
    public void vehicleRecogInfo(Map<String ,String> params,Map<String , RequestBody> files ,final ReqCallBack<ResultBean> reqCallBack){

        IVehicleRecogInfo service ;
        // Each call to getRetrofit builds a new client, so this test and the create on the next
        // line build two separate clients; the second is the one used.
        if(getRetrofit() != null){
            service = getRetrofit().create(IVehicleRecogInfo.class);
        }else{
            // Fallback when no address is saved; here the shared retrofit must be non-null.
            service = retrofit.create(IVehicleRecogInfo.class);
        }

        // The proxy comes from whichever client was chosen, so the 60-second connect and read
        // limits apply on the first path.
        Call<ResultBean> call = service.vehicleRecogInfo(params,files);
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                // Any HTTP reply is passed on as success.
                reqCallBack.onReqSuccess(response);
            }
            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Transport causes are translated in the usual order.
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
                    // Full URL with query parameters when there is no cause.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });

    }

    /**
     * Multipart POST to /imagelib/app/vehicleDetectInfo, shaped like the recognition call.
     */
    private interface IVehicleDetectInfo{
        @Multipart
        @POST("/imagelib/app/vehicleDetectInfo")
        Call<ResultBean> vehicleDetectInfo(@QueryMap Map<String , String> paramsMap ,
                                           @PartMap Map<String , RequestBody> fileMap);
    }

    /**
     * Sends images for vehicle detection, with the same choice between a fresh client and the
     * shared retrofit as vehicleRecogInfo.
     */
    public void vehicleDetectInfo(Map<String , String> params , Map<String , RequestBody> files , final ReqCallBack<ResultBean> reqCallBack){
        IVehicleDetectInfo service ;
        // A non-null result means an IP and port are saved; the client used on the next line is a
        // second, separate build.
        if(getRetrofit() != null){
            service = getRetrofit().create(IVehicleDetectInfo.class);
        }else{
            // Shared client, used only when getRetrofit found no saved address.
            service = retrofit.create(IVehicleDetectInfo.class);
        }
        Call<ResultBean> call = service.vehicleDetectInfo(params,files);
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                // The detection result is in the parsed ResultBean of any reply.
                reqCallBack.onReqSuccess(response);
            }
            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Ordered cause matching as elsewhere.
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
                    // Full URL when there is no cause.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }
    /**
     * GET to /user/leader/getAllDevices, parsed into RequestGetAllDevicesResult.
     */
    private interface IGetAllDevices {
        @GET("/user/leader/getAllDevices")
        Call<RequestGetAllDevicesResult> getAllDevices(@QueryMap Map<String, String> params);
    }

    /**
     * 注册底图
     */
    private interface IAddFaceBlack {
        /**
         * Multipart POST to /imagelib/app/faceAdd; the files are the map's RequestBody parts,
         * named by their keys.
         */
        @Multipart
        @POST("/imagelib/app/faceAdd")
        Call<RequestAddFaceResult> addFaceBlack(@QueryMap Map<String, String> params, @PartMap Map<String,RequestBody> files);
    }

    /**
     * Multipart POST for face detection with query parameters and file parts.
     */
    private interface IFaceDetectInfo{
        @Multipart
        @POST("/imagelib/app/faceDetectInfo")
        Call<ResultBean> faceDetectInfo(@QueryMap Map<String, String> params, @PartMap Map<String,RequestBody> files);
    }

    /**
     * 比对
     */
    private interface IFaceRecogInfo {
        /**
         * Multipart POST to /imagelib/app/faceRecogInfo; the reply is a generic ResultBean.
         */
        @Multipart
        @POST("/imagelib/app/faceRecogInfo")
        Call<ResultBean> faceRecogInfo(@QueryMap Map<String, String> params, @PartMap Map<String, RequestBody> files);
    }

    private interface IGetPttGroupListByUserNum{
        @GET("ptt/app/getPttGroupListByUserNum")
        Call<RequestPttGroupListByUserNum> getPttGroupListByUserNum(@QueryMap Map<String, String> params);
    }
    /**
     * GET to /attend/leader/getExpAlarmRecords, parsed into RequestDeviceAlarmRecordsResult.
     */
    private interface IGetExpAlarmRecords{
        @GET("/attend/leader/getExpAlarmRecords")
        Call<RequestDeviceAlarmRecordsResult> getExpAlarmRecords(@QueryMap Map<String, String> params);
    }
    /**
     * GET to /attend/leader/getExpAlarmDetail for one alarm's detail.
     */
    private interface IGetExpAlarmDetail{
        @GET("/attend/leader/getExpAlarmDetail")
        Call<RequestDeviceAlarmDetailRecordsResult> getExpAlarmDetail(@QueryMap Map<String, String> params);
    }
    /**
     * Sends a face image for recognition. It prefers a client built from the current settings and
     * falls back to the shared retrofit when no address is saved.
     */
    public void faceRecogInfo(Map<String, String> params, Map<String, RequestBody> files, final ReqCallBack<ResultBean> reqCallBack){
        IFaceRecogInfo service;
        // getRetrofit runs twice here, once for the test and once for the create; each run builds
        // its own client.
        if (getRetrofit() != null){
            service = getRetrofit().create(IFaceRecogInfo.class);
        }else{
            // Fallback; requires the shared retrofit to have been built.
            service = retrofit.create(IFaceRecogInfo.class);
        }
        Call<ResultBean> call = service.faceRecogInfo(params, files);
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                // Any HTTP reply goes to onReqSuccess.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // The extra parentheses around toString do not change the test; it is the same
                    // ordered matching.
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
                    // Full URL with query parameters when there is no cause.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }
    /**
     * Sends an image for face detection, choosing the client the same way as faceRecogInfo.
     */
    public void faceDetectInfo(Map<String, String> params, Map<String,RequestBody> files, final ReqCallBack<ResultBean> reqCallBack){
        IFaceDetectInfo service;
        // A non-null client means the saved IP and port are present.
        if (getRetrofit() != null){
            service = getRetrofit().create(IFaceDetectInfo.class);
        }else{
            // Shared client when getRetrofit returned null.
            service = retrofit.create(IFaceDetectInfo.class);
        }
        Call<ResultBean> call = service.faceDetectInfo(params, files);
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                // Passed on for every HTTP status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Usual ordered phrase checks.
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
                    // Full URL when there is no cause.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * Registers a face image through the shared retrofit. Its failure handling skips the phrase
     * translation and the log.
     */
    public void addFaceBlack(Map<String, String> params, Map<String,RequestBody> files, final ReqCallBack<RequestAddFaceResult> reqCallBack){
        IAddFaceBlack service = retrofit.create(IAddFaceBlack.class);
        Call<RequestAddFaceResult> call = service.addFaceBlack(params,files);
        call.enqueue(new Callback<RequestAddFaceResult>() {
            @Override
            public void onResponse(Call<RequestAddFaceResult> call, hiretrofit2.Response<RequestAddFaceResult> response) {
                // The registration outcome is in the response body; any status lands here.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestAddFaceResult> call, Throwable t) {
                if (t.getCause() != null) {
                    // The full URL and the raw cause text are reported together, without a
                    // translated message and without logging.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getCause().toString());
                } else {
                    // The same format is used with the throwable's own message when there is no
                    // cause.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * Fetches all devices through the shared retrofit with the common failure translation.
     */
    public void getAllDevices(Map<String, String> params, final ReqCallBack<RequestGetAllDevicesResult> reqCallBack){
        IGetAllDevices service = retrofit.create(IGetAllDevices.class);
        Call<RequestGetAllDevicesResult> call = service.getAllDevices(params);
        call.enqueue(new Callback<RequestGetAllDevicesResult>() {
            @Override
            public void onResponse(Call<RequestGetAllDevicesResult> call, hiretrofit2.Response<RequestGetAllDevicesResult> response) {
                // Any HTTP reply is treated as success.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestGetAllDevicesResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Ordered matching on the cause text.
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
                    // Full URL when there is no cause.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * 获取群
     */
    public static void getPttGroupListByUserNum(Retrofit retrofit, Map<String, String> params, final ReqCallBack<RequestPttGroupListByUserNum> reqCallBack){
        // Uses the Retrofit passed in, not the shared one, so it works without a NetManager
        // instance; the static getRetrofit(ip, port, timeout) produces a suitable client.
        IGetPttGroupListByUserNum service = retrofit.create(IGetPttGroupListByUserNum.class);
        Call<RequestPttGroupListByUserNum> call = service.getPttGroupListByUserNum(params);
        call.enqueue(new Callback<RequestPttGroupListByUserNum>() {
            @Override
            public void onResponse(Call<RequestPttGroupListByUserNum> call, hiretrofit2.Response<RequestPttGroupListByUserNum> response) {
                // Logs the parsed body before passing on the response; String.valueOf prints
                // "null" when the body did not parse or the status was not 2xx.
                Log.i(TAG, "getPttGroupListByUserNum response:" + String.valueOf(response.body()));
                // Delivered for every HTTP status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestPttGroupListByUserNum> call, Throwable t) {
                if (t.getCause() != null) {
                    // Logged with the platform Log instead of Logger, under this class's tag.
                    Log.i(TAG, "getPttGroupListByUserNum http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Ordered phrase checks on the cause text.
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
                    // Full URL when there is no cause.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });

    }
    /**
     * Fetches exception alarm records through the shared retrofit.
     */
    public void getExpAlarmRecords(Map<String, String> params, final ReqCallBack<RequestDeviceAlarmRecordsResult> reqCallBack){
        IGetExpAlarmRecords service = retrofit.create(IGetExpAlarmRecords.class);
        Call<RequestDeviceAlarmRecordsResult> call = service.getExpAlarmRecords(params);
        call.enqueue(new Callback<RequestDeviceAlarmRecordsResult>() {
            @Override
            public void onResponse(Call<RequestDeviceAlarmRecordsResult> call, hiretrofit2.Response<RequestDeviceAlarmRecordsResult> response) {
                // Any HTTP status is passed on.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestDeviceAlarmRecordsResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Usual ordered cause checks.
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
                    // Full URL with the query parameters when there is no cause.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }
    /**
     * Fetches one exception alarm's detail through the shared retrofit.
     */
    public void getExpAlarmDetail(Map<String, String> params, final ReqCallBack<RequestDeviceAlarmDetailRecordsResult> reqCallBack){
        IGetExpAlarmDetail service = retrofit.create(IGetExpAlarmDetail.class);
        Call<RequestDeviceAlarmDetailRecordsResult> call = service.getExpAlarmDetail(params);
        call.enqueue(new Callback<RequestDeviceAlarmDetailRecordsResult>() {
            @Override
            public void onResponse(Call<RequestDeviceAlarmDetailRecordsResult> call, hiretrofit2.Response<RequestDeviceAlarmDetailRecordsResult> response) {
                // Passed on whatever the status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestDeviceAlarmDetailRecordsResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Ordered matching on the cause.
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
                    // Full URL when there is no cause.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * Records a batch of patrol jobs with a GET through the shared retrofit; the batch data
     * travels as query parameters.
     */
    public void recordJobBatch(Map<String, String> params, final ReqCallBack<RequestPatchRuleResult> reqCallBack) {
        IRecordJobBatch service = retrofit.create(IRecordJobBatch.class);
        Call<RequestPatchRuleResult> call = service.recordJobBatch(params);
        call.enqueue(new Callback<RequestPatchRuleResult>() {
            @Override
            public void onResponse(Call<RequestPatchRuleResult> call, hiretrofit2.Response<RequestPatchRuleResult> response) {
                // The batch outcome is in the RequestPatchRuleResult body of any reply.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestPatchRuleResult> call, Throwable t) {
                // The full URL is taken once up front, but only the branch without a cause uses
                // it.
                String requestUrl = call.request().url().toString();
                if (null != t.getCause()) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Ordered phrase matching, as elsewhere.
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
                    // Uses the URL captured at the top of this callback.
                    reqCallBack.onReqFailed("错误地址:" + requestUrl + " 原因:" + t.getMessage());
                }
            }
        });

    }

    /**
     * Fetches one patrol rule's detail through the shared retrofit.
     */
    public void getRuleDetail(Map<String, String> params, final ReqCallBack<RequestOneRuleResult> reqCallBack) {
        IGetRuleDetail service = retrofit.create(IGetRuleDetail.class);
        Call<RequestOneRuleResult> call = service.getRuleDetail(params);
        call.enqueue(new Callback<RequestOneRuleResult>() {
            @Override
            public void onResponse(Call<RequestOneRuleResult> call, hiretrofit2.Response<RequestOneRuleResult> response) {
                // Delivered for every HTTP status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestOneRuleResult> call, Throwable t) {
                // Captured once and used in the branch without a cause.
                String requestUrl = call.request().url().toString();
                if (null != t.getCause()) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Refused is tested first, then reset, timed out, abort and unreachable.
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
                    // Full URL in the message when there is no cause.
                    reqCallBack.onReqFailed("错误地址:" + requestUrl + " 原因:" + t.getMessage());
                }
            }
        });

    }

    /**
     * Fetches one patrol job's detail through the shared retrofit.
     */
    public void getJobDetail(Map<String, String> params, final ReqCallBack<RequestJobDetailResult> reqCallBack) {
        IGetJobDetail service = retrofit.create(IGetJobDetail.class);
        Call<RequestJobDetailResult> call = service.getJobDetail(params);
        call.enqueue(new Callback<RequestJobDetailResult>() {
            @Override
            public void onResponse(Call<RequestJobDetailResult> call, hiretrofit2.Response<RequestJobDetailResult> response) {
                // Any HTTP reply is passed on.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestJobDetailResult> call, Throwable t) {
                // Full URL, used only when there is no cause.
                String requestUrl = call.request().url().toString();
                if (null != t.getCause()) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Ordered checks on the cause text.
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
                    // Reports the captured URL with the throwable's message.
                    reqCallBack.onReqFailed("错误地址:" + requestUrl + " 原因:" + t.getMessage());
                }
            }
        });

    }

    /**
     * Lists patrol rules with a GET. getPatrolTask reaches the same path with a form POST and a
     * different result type.
     */
    public void findPatrolRuleList(Map<String, String> params, final ReqCallBack<RequestPatrolRuleResult> reqCallBack) {
        IFindPatrolRuleList service = retrofit.create(IFindPatrolRuleList.class);
        Call<RequestPatrolRuleResult> call = service.findPatrolRuleList(params);
        call.enqueue(new Callback<RequestPatrolRuleResult>() {
            @Override
            public void onResponse(Call<RequestPatrolRuleResult> call, hiretrofit2.Response<RequestPatrolRuleResult> response) {
                // Passed on for every HTTP status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestPatrolRuleResult> call, Throwable t) {
                // Captured for the branch without a cause.
                String requestUrl = call.request().url().toString();
                if (null != t.getCause()) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Usual ordered phrase checks.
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
                    // Full URL when there is no cause.
                    reqCallBack.onReqFailed("错误地址:" + requestUrl + " 原因:" + t.getMessage());
                }
            }
        });

    }

    /**
     * Fetches NFC tag information through the shared retrofit.
     */
    public void getNfcInfo(Map<String, String> params, final ReqCallBack<RequestNfcInfoResult> reqCallBack) {
        IGetNfcInfo service = retrofit.create(IGetNfcInfo.class);
        Call<RequestNfcInfoResult> call = service.getNfcInfo(params);
        call.enqueue(new Callback<RequestNfcInfoResult>() {
            @Override
            public void onResponse(Call<RequestNfcInfoResult> call, hiretrofit2.Response<RequestNfcInfoResult> response) {
                // Delivered whatever the status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestNfcInfoResult> call, Throwable t) {
                // Full URL, used when there is no cause.
                String requestUrl = call.request().url().toString();
                if (null != t.getCause()) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Ordered cause matching.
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
                    // Captured URL plus the throwable's message.
                    reqCallBack.onReqFailed("错误地址:" + requestUrl + " 原因:" + t.getMessage());
                }
            }
        });

    }

    /**
     * Records one patrol job with a GET. postPatrolReport sends to the same path as a blocking
     * form POST.
     */
    public void recordJob(Map<String, String> params, final ReqCallBack<RequestResult> reqCallBack) {
        IRecordJob service = retrofit.create(IRecordJob.class);
        Call<RequestResult> call = service.recordJob(params);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                // The server's answer is in the generic RequestResult; any status lands here.
                reqCallBack.onReqSuccess(response);

            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                // Captured once for the branch without a cause.
                String requestUrl = call.request().url().toString();
                if (null != t.getCause()) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Ordered phrase checks as elsewhere.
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
                    // The reported URL carries the job fields, because they were sent as query
                    // values.
                    reqCallBack.onReqFailed("错误地址:" + requestUrl + " 原因:" + t.getMessage());
                }

            }
        });

    }

    /**
     * Fetches the scene list through the shared retrofit.
     */
    public void getSceneList(Map<String, String> params, final ReqCallBack<RequestReocrdSceneResult> reqCallBack) {
        IGetSceneList service = retrofit.create(IGetSceneList.class);
        Call<RequestReocrdSceneResult> call = service.getSceneList(params);
        call.enqueue(new Callback<RequestReocrdSceneResult>() {
            @Override
            public void onResponse(Call<RequestReocrdSceneResult> call, hiretrofit2.Response<RequestReocrdSceneResult> response) {
                // Passed on for every HTTP status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestReocrdSceneResult> call, Throwable t) {
                // Full URL for the branch without a cause.
                String requestUrl = call.request().url().toString();
                if (null != t.getCause()) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Usual ordered matching.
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
                    // Captured URL plus message when there is no cause.
                    reqCallBack.onReqFailed("错误地址:" + requestUrl + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * GET to /patrol/app/recordJobBatch; the batch is expressed entirely through query parameters.
     */
    private interface IRecordJobBatch {
        @GET("/patrol/app/recordJobBatch")
        Call<RequestPatchRuleResult> recordJobBatch(
                @QueryMap Map<String, String> options);
    }

    /**
     * GET for one patrol rule's detail.
     */
    private interface IGetRuleDetail {
        @GET("/patrol/app/getRuleDetail")
        Call<RequestOneRuleResult> getRuleDetail(@QueryMap Map<String, String> options);
    }

    /**
     * GET for one patrol job's detail.
     */
    private interface IGetJobDetail {
        @GET("/patrol/app/getJobDetail")
        Call<RequestJobDetailResult> getJobDetail(@QueryMap Map<String, String> options);
    }

    /**
     * GET form of the patrol rule list; IGetPatrolTask posts a form to the same path.
     */
    private interface IFindPatrolRuleList {
        @GET("/patrol/app/findPatrolRuleList")
        Call<RequestPatrolRuleResult> findPatrolRuleList(@QueryMap Map<String, String> options);
    }

    /**
     * GET for NFC tag information.
     */
    private interface IGetNfcInfo {
        @GET("/patrol/app/getNfcInfo")
        Call<RequestNfcInfoResult> getNfcInfo(@QueryMap Map<String, String> options);
    }

    /**
     * GET form of patrol job recording; IPostPatrolReport sends a form POST to the same path.
     */
    private interface IRecordJob {
        @GET("/patrol/app/recordJob")
        Call<RequestResult> recordJob(@QueryMap Map<String, String> options);
    }

    /**
     * GET to /common/leader/getSceneList, parsed into RequestReocrdSceneResult.
     */
    private interface IGetSceneList {
        @GET("/common/leader/getSceneList")
        Call<RequestReocrdSceneResult> getSceneList(@QueryMap Map<String, String> options);
    }

    /**
     * Sends a task, preferring a client built from the current settings and falling back to the
     * shared retrofit. Unlike the other task methods, it may therefore use a fresh client.
     */
    public void sendTask(Map<String, String> params, final
    ReqCallBack<ResultBean> reqCallBack) {
        ISendTask service;
        // getRetrofit is called once for this test and again for the create inside the if, so two
        // clients are built on that path.
        if (getRetrofit() != null)
            service = getRetrofit().create(ISendTask.class);
        else
            service = retrofit.create(ISendTask.class);
        // The parameters go into the query string of a POST with an empty body.
        Call<ResultBean> call = service.sendTask(params);
        call.enqueue(new Callback<ResultBean>() {

            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                // Any HTTP reply is delivered as success.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    // The log statement spans several lines but logs the cause and the request
                    // path, as elsewhere.
                    Logger.i(TAG, "http mistake :" + t.getCause() + " " +
                            "encodedPath:" + call
                            .request()
                            .url()
                            .encodedPath());
                    // The if/else chain without braces still picks exactly one message; the first
                    // matching phrase wins.
                    if (t.getCause().toString().contains("Connection refused"))
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection reset"))
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection timed out"))
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("connection abort"))
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause()
                            .toString()
                            .contains("Network is unreachable"))
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                    else
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                } else
                    reqCallBack.onReqFailed("错误地址:" + call.request()
                            .url() + " 原因:" + t.getMessage());
            }
        });
    }

    public void getTaskTypeList(Map<String, String> params, final
    ReqCallBack<RequestTaskTypeList> reqCallBack) {
        // Fetches task types through the shared retrofit with a POST whose parameters ride in the
        // query string.
        IGetTaskTypeList service = retrofit.create(IGetTaskTypeList.class);
        // The call is split over two lines but is an ordinary interface call with params.
        Call<RequestTaskTypeList> call = service.getTaskTypeList
                (params);
        call.enqueue(new Callback<RequestTaskTypeList>() {

            @Override
            public void onResponse(Call<RequestTaskTypeList> call, hiretrofit2.Response<RequestTaskTypeList> response) {
                // Passed on for every HTTP status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestTaskTypeList> call, Throwable t) {
                if (t.getCause() != null) {
                    // Logs the cause and the path before classification.
                    Logger.i(TAG, "http mistake :" + t.getCause() + " " +
                            "encodedPath:" + call
                            .request()
                            .url()
                            .encodedPath());
                    // Ordered matching without braces; each else binds to the nearest if, so only
                    // one message is sent.
                    if (t.getCause().toString().contains("Connection refused"))
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection reset"))
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection timed out"))
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("connection abort"))
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause()
                            .toString()
                            .contains("Network is unreachable"))
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                    else
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                } else
                    reqCallBack.onReqFailed("错误地址:" + call.request()
                            .url() + " 原因:" + t.getMessage());
            }
        });
    }

    public void getTaskDetail(Map<String, String> params, final
    ReqCallBack<RequestTaskDetailResult> reqCallBack) {
        // Fetches a task's detail with a query-parameter POST through the shared retrofit.
        IGetTaskDetail service = retrofit.create(IGetTaskDetail.class);
        Call<RequestTaskDetailResult> call = service.getTaskDetail(params);
        call.enqueue(new Callback<RequestTaskDetailResult>() {

            @Override
            public void onResponse(Call<RequestTaskDetailResult> call, hiretrofit2.Response<RequestTaskDetailResult> response) {
                // Any HTTP reply is passed on.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestTaskDetailResult> call, Throwable t) {
                if (t.getCause() != null) {
                    // Logged with the request path.
                    Logger.i(TAG, "http mistake :" + t.getCause() + " " +
                            "encodedPath:" + call
                            .request()
                            .url()
                            .encodedPath());
                    // Usual ordered phrase checks.
                    if (t.getCause().toString().contains("Connection refused"))
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection reset"))
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection timed out"))
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("connection abort"))
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause()
                            .toString()
                            .contains("Network is unreachable"))
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                    else
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                } else
                    reqCallBack.onReqFailed("错误地址:" + call.request()
                            .url() + " 原因:" + t.getMessage());
            }
        });
    }

    public void processTask(Map<String, String> params, final
    ReqCallBack<ResultBean> reqCallBack) {
        // Processes a task through the shared retrofit; the interface path is relative, which with
        // this base URL resolves to /msg/app/processTask.
        IProcessTask service = retrofit.create(IProcessTask.class);
        Call<ResultBean> call = service.processTask(params);
        call.enqueue(new Callback<ResultBean>() {

            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                // Delivered for every HTTP status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    // Cause and path are logged first.
                    Logger.i(TAG, "http mistake :" + t.getCause() + " " +
                            "encodedPath:" + call
                            .request()
                            .url()
                            .encodedPath());
                    // Ordered matching selects one message.
                    if (t.getCause().toString().contains("Connection refused"))
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection reset"))
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection timed out"))
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("connection abort"))
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause()
                            .toString()
                            .contains("Network is unreachable"))
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                    else
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                } else
                    reqCallBack.onReqFailed("错误地址:" + call.request()
                            .url() + " 原因:" + t.getMessage());
            }
        });
    }

    public void dispachTask(Map<String, String> params, final
    ReqCallBack<ResultBean> reqCallBack) {
        // Dispatches a task through the shared retrofit using a query-parameter POST.
        IDispachTask service = retrofit.create(IDispachTask.class);
        Call<ResultBean> call = service.dispachTask(params);
        call.enqueue(new Callback<ResultBean>() {

            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                // Any HTTP reply is treated as success.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    // Logs cause and path.
                    Logger.i(TAG, "http mistake :" + t.getCause() + " " +
                            "encodedPath:" + call
                            .request()
                            .url()
                            .encodedPath());
                    // The first phrase contained in the cause text decides the message.
                    if (t.getCause().toString().contains("Connection refused"))
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection reset"))
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection timed out"))
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("connection abort"))
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause()
                            .toString()
                            .contains("Network is unreachable"))
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                    else
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                } else
                    reqCallBack.onReqFailed("错误地址:" + call.request()
                            .url() + " 原因:" + t.getMessage());
            }
        });
    }

    public void recordOptLog(Map<String, String> params, final
    ReqCallBack<RequestResult> reqCallBack) {
        // Records an operation log entry with a GET through the shared retrofit.
        IRecordOptLog service = retrofit.create(IRecordOptLog.class);
        Call<RequestResult> call = service.recordOptLog(params);
        call.enqueue(new Callback<RequestResult>() {

            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                // Passed on whatever the status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                if (t.getCause() != null) {
                    // Cause and path are logged.
                    Logger.i(TAG, "http mistake :" + t.getCause() + " " +
                            "encodedPath:" + call
                            .request()
                            .url()
                            .encodedPath());
                    // Ordered phrase checks.
                    if (t.getCause().toString().contains("Connection refused"))
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection reset"))
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection timed out"))
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("connection abort"))
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause()
                            .toString()
                            .contains("Network is unreachable"))
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                    else
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                } else
                    reqCallBack.onReqFailed("错误地址:" + call.request()
                            .url() + " 原因:" + t.getMessage());
            }
        });
    }

    public void getThirdLatest(Map<String, String> params, final
    ReqCallBack<RequestApkListResult> reqCallBack) {
        // Asks for the latest third-party package list through the shared retrofit.
        IGetThirdLatest service = retrofit.create(IGetThirdLatest.class);
        Call<RequestApkListResult> call = service.getThirdLatest(params);
        call.enqueue(new Callback<RequestApkListResult>() {

            @Override
            public void onResponse(Call<RequestApkListResult> call, hiretrofit2.Response<RequestApkListResult> response) {
                // The list is in the RequestApkListResult body of any reply.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestApkListResult> call, Throwable t) {
                if (t.getCause() != null) {
                    // Logged with the request path.
                    Logger.i(TAG, "http mistake :" + t.getCause() + " " +
                            "encodedPath:" + call
                            .request()
                            .url()
                            .encodedPath());
                    // Ordered matching on the cause text.
                    if (t.getCause().toString().contains("Connection refused"))
                        reqCallBack.onReqFailed(" 原因:请检查填写的服务器地址及网络\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection reset"))
                        reqCallBack.onReqFailed(" 原因:连接重置请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("Connection timed out"))
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause().toString().contains("connection abort"))
                        reqCallBack.onReqFailed(" 原因:网络不稳请稍后再试\n位置:" + call.request().url().encodedPath());
                    else if (t.getCause()
                            .toString()
                            .contains("Network is unreachable"))
                        reqCallBack.onReqFailed(" 原因:没有检测到网络\n位置:" + call.request().url().encodedPath());
                    else
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                } else
                    reqCallBack.onReqFailed("错误地址:" + call.request()
                            .url() + " 原因:" + t.getMessage());
            }
        });
    }

    private interface ISendTask {

        /**
         * No leading slash, so the path is resolved relative to the base URL; with a base whose
         * path is "/" this equals /msg/app/sendTask.
         */
        @POST("msg/app/sendTask")
        Call<ResultBean> sendTask(@QueryMap Map<String, String> options);
    }

    private interface IGetTaskTypeList {

        @POST("/msg/app/getTaskTypeList")
        Call<RequestTaskTypeList> getTaskTypeList(@QueryMap Map<String, String> options);
    }

    private interface IGetTaskDetail {

        /**
         * Query-parameter POST for one task's detail.
         */
        @POST("/msg/app/getTaskDetail")
        Call<RequestTaskDetailResult> getTaskDetail(@QueryMap Map<String, String> params);
    }

    private interface IProcessTask {

        /**
         * Relative path; with the current base URL it resolves to /msg/app/processTask.
         */
        @POST("msg/app/processTask")
        Call<ResultBean> processTask(@QueryMap Map<String, String> options);
    }

    private interface IDispachTask {

        /**
         * Absolute path; the parameters go in the query string of an empty-body POST.
         */
        @POST("/msg/app/dispachTask")
        Call<ResultBean> dispachTask(@QueryMap Map<String, String> params);
    }

    private interface IRecordOptLog {

        /**
         * GET with the operation log fields as query parameters.
         */
        @GET("/user/leader/recordOptLog")
        Call<RequestResult> recordOptLog(@QueryMap Map<String, String> params);
    }

    private interface IGetThirdLatest {

        /**
         * GET to /update/leader/getThirdLatest, parsed into RequestApkListResult.
         */
        @GET("/update/leader/getThirdLatest")
        Call<RequestApkListResult> getThirdLatest(@QueryMap Map<String, String> params);
    }

    private interface ISaveGateRecord {
        /**
         * POST with the record fields in the query string and an empty body.
         */
        @POST("/rail/app/saveGateRecord")
        Call<RequestObjResult> saveGateRecord(@QueryMap Map<String, String> map);
    }

    private interface IGetRailWorkData {
        /**
         * Query-parameter POST, parsed into RequestBluTaskRequest.
         */
        @POST("/rail/app/getRailWorkData")
        Call<RequestBluTaskRequest> getRailWorkData(@QueryMap Map<String, String> map);
    }

    private interface IGateLineList {
        /**
         * Query-parameter POST for the gate line list.
         */
        @POST("/rail/app/gateLineList")
        Call<RequestLineResult> gateLineList(@QueryMap Map<String, String> map);
    }

    private interface IAddGateRecord {
        /**
         * Query-parameter POST, reply parsed as ResultBean.
         */
        @POST("/rail/app/addGateRecord")
        Call<ResultBean> addGateRecord(@QueryMap Map<String, String> map);
    }

    private interface IAddWorkGate {
        /**
         * Query-parameter POST to /rail/app/addWorkGate.
         */
        @POST("/rail/app/addWorkGate")
        Call<ResultBean> addWorkGate(@QueryMap Map<String, String> map);
    }

    private interface IQueryFileDirs {
        /**
         * Multipart POST with only parts: every parameter must already be a RequestBody, and each
         * key becomes a part name.
         */
        @Multipart
        @POST("/upload/app/fileDirs")
        Call<ResultBean> queryFileDirs(@PartMap Map<String, RequestBody> params);
    }

    private interface Istatistic {
        /**
         * GET to /msg/leader/statistic with query parameters.
         */
        @GET("/msg/leader/statistic")
        Call<RequestStatisticResult> getStatistic(@QueryMap Map<String, String> listParams);
    }

    /**
     * Fetches statistics through the shared retrofit. Its failure handler returns early when there
     * is no cause and classifies afterwards, with the same results as the nested form.
     */
    public void getStatistic(Map<String, String> params, final ReqCallBack<RequestStatisticResult> reqCallBack) {
        Istatistic service = retrofit.create(Istatistic.class);
        Call<RequestStatisticResult> call = service.getStatistic(params);
        call.enqueue(new Callback<RequestStatisticResult>() {
            @Override
            public void onResponse(Call<RequestStatisticResult> call, hiretrofit2.Response<RequestStatisticResult> response) {
                // Passed on for every HTTP status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestStatisticResult> call, Throwable t) {
                // Logs the cause and path, then leaves the if, so the classification below also
                // runs for this branch.
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                    // Without this return, the code below would call toString on a null cause.
                    return;
                }
                // Reached only with a cause; the ordered phrase checks follow.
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


    /**
     * Posts multipart parameters to query file directories through the shared retrofit.
     */
    public void queryFileDirs(Map<String, RequestBody> params, final ReqCallBack<ResultBean> reqCallBack) {
        IQueryFileDirs service = retrofit.create(IQueryFileDirs.class);
        Call<ResultBean> call = service.queryFileDirs(params);
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                // Any HTTP reply is passed on.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    // A cause is logged, and classification continues after the if.
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                    // Leaves the callback after reporting a failure that has no cause.
                    return;
                }
                // Ordered phrase matching on the logged cause.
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

    /**
     * Adds a work gate through the shared retrofit using a query-parameter POST.
     */
    public void addWorkGate(Map<String, String> params, final ReqCallBack<ResultBean> reqCallBack) {
        IAddWorkGate service = retrofit.create(IAddWorkGate.class);
        Call<ResultBean> call = service.addWorkGate(params);
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                // Delivered for every HTTP status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    // Logs the cause, then falls through to classification.
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                    // Ends the callback for a failure without a cause.
                    return;
                }
                // The first matching phrase selects the message.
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

    /**
     * Adds a gate record through the shared retrofit.
     */
    public void addGateRecord(Map<String, String> params, final ReqCallBack<ResultBean> reqCallBack) {
        IAddGateRecord service = retrofit.create(IAddGateRecord.class);
        Call<ResultBean> call = service.addGateRecord(params);
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                // Passed on whatever the status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    // Logged, and classification continues below.
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                    // Prevents the classification below from running without a cause.
                    return;
                }
                // Ordered matching on the cause text.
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

    /**
     * Fetches the gate line list through the shared retrofit.
     */
    public void gateLineList(Map<String, String> params, final ReqCallBack<RequestLineResult> reqCallBack) {
        IGateLineList service = retrofit.create(IGateLineList.class);
        Call<RequestLineResult> call = service.gateLineList(params);
        call.enqueue(new Callback<RequestLineResult>() {
            @Override
            public void onResponse(Call<RequestLineResult> call, hiretrofit2.Response<RequestLineResult> response) {
                // Any HTTP reply is passed on.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestLineResult> call, Throwable t) {
                if (t.getCause() != null) {
                    // Logs the cause before classification.
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                    // Returns after the full-URL message when there is no cause.
                    return;
                }
                // Refused, reset, timed out, abort and unreachable are tested in that order.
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

    /**
     * Fetches rail work data through the shared retrofit.
     */
    public void getRailWorkData(Map<String, String> params, final ReqCallBack<RequestBluTaskRequest> reqCallBack) {
        IGetRailWorkData service = retrofit.create(IGetRailWorkData.class);
        Call<RequestBluTaskRequest> call = service.getRailWorkData(params);
        call.enqueue(new Callback<RequestBluTaskRequest>() {
            @Override
            public void onResponse(Call<RequestBluTaskRequest> call, hiretrofit2.Response<RequestBluTaskRequest> response) {
                // Delivered for every HTTP status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestBluTaskRequest> call, Throwable t) {
                if (t.getCause() != null) {
                    // Logged, then classified below.
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                    // Returns early when there is no cause.
                    return;
                }
                // Ordered phrase checks on the cause text.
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

    /**
     * Saves a gate record through the shared retrofit; the reply is parsed into RequestObjResult.
     */
    public void saveGateRecord(Map<String, String> params, final ReqCallBack<RequestObjResult> reqCallBack) {
        ISaveGateRecord service = retrofit.create(ISaveGateRecord.class);
        Call<RequestObjResult> call = service.saveGateRecord(params);
        call.enqueue(new Callback<RequestObjResult>() {
            @Override
            public void onResponse(Call<RequestObjResult> call, hiretrofit2.Response<RequestObjResult> response) {
                // Passed on whatever the status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestObjResult> call, Throwable t) {
                if (t.getCause() != null) {
                    // Logs the cause, then falls through to classification.
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                } else {
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                    // Stops here for a failure without a cause.
                    return;
                }
                // The first matching phrase decides the message.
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


    private interface IGetPatrolRecordDetail {
        /**
         * GET to /patrol/app/getPatrolDetail, used by getPatrolRecordDetail.
         */
        @GET("/patrol/app/getPatrolDetail")
        Call<RequestOneRecordResult> getPatrolRecordDetail(@QueryMap Map<String, String> param);
    }

    private interface IFindPatrolRecordList {
        /**
         * GET for the patrol record list, parsed into RequestPatrolRecordResult.
         */
        @GET("/patrol/app/findPatrolRecordList")
        Call<RequestPatrolRecordResult> findPatrolRecordList(@QueryMap Map<String, String> param);
    }

    private interface IPostPatrolReport {
        /**
         * Form-encoded POST to the relative path patrol/app/recordJob, which resolves to the same
         * path IRecordJob reaches with a GET.
         */
        @FormUrlEncoded
        @POST("patrol/app/recordJob")
        Call<RequestResult> postPatrolReport(@FieldMap Map<String, String> param);
    }

    private interface IGetPatrolTask {
        /**
         * Form-encoded POST to the same path that IFindPatrolRuleList reaches with a GET, but
         * parsed into RequestGetPatrolTaskResult.
         */
        @FormUrlEncoded
        @POST("patrol/app/findPatrolRuleList")
        Call<RequestGetPatrolTaskResult> getPatrolTask(@FieldMap Map<String, String> param);
    }

    //首页数据保存
    private interface ISaveHomeMenus {
        /**
         * The query map goes in the URL, and the menus RequestBody is sent as the body unchanged
         * with its own content type; the Gson converter is not used for it.
         */
        @POST("/home/app/menuSave")
        Call<RequestResult> saveHomeMenus(@QueryMap Map<String, String> param, @Body RequestBody menus);
    }

    //首页获取主页菜单
    private interface IGetHomeMenus {
        /**
         * GET for the home menus, parsed into RequestHomeMenusResult.
         */
        @GET("/home/app/menus")
        Call<RequestHomeMenusResult> getHomeMenus(@QueryMap Map<String, String> param);
    }

    //删除已完成的计划
    private interface IDeleteCompletedPlan {
        /**
         * Query-parameter POST with an empty body.
         */
        @POST("/rail/app/deleteCompletedPlan")
        Call<RequestObjResult> deleteCompletedPlan(@QueryMap Map<String, String> param);
    }

    //保存开关锁日志
    private interface ISaveLockLog {
        /**
         * Query-parameter POST to /rail/app/saveLockLog.
         */
        @POST("/rail/app/saveLockLog")
        Call<RequestObjResult> saveLockLog(@QueryMap Map<String, String> param);
    }

    /**
     * Saves a lock log through the shared retrofit with the common failure translation.
     */
    public void saveLockLog(Map<String, String> param, final ReqCallBack<RequestObjResult> reqCallBack) {
        // The interface is named through the outer class, which is equivalent to using its simple
        // name.
        NetManager.ISaveLockLog service = retrofit.create(NetManager.ISaveLockLog.class);
        Call<RequestObjResult> call = service.saveLockLog(param);
        call.enqueue(new Callback<RequestObjResult>() {

            @Override
            public void onResponse(Call<RequestObjResult> call, hiretrofit2.Response<RequestObjResult> response) {
                // Any HTTP reply is passed on.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestObjResult> call, Throwable t) {
                if (t.getCause() != null) {
                    // The log statement is followed by the classification chain, both inside the
                    // branch where a cause exists.
                    Logger.i(TAG, "http mistake :"
                            + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                // Despite its indentation this chain belongs to the cause-not-null branch; the
                // closing brace before the else ends it.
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
                    // Without a cause, the full URL and the throwable's message are reported.
                    reqCallBack.onReqFailed("错误地址:"+call.request().url()+" 原因:"+t.getMessage());
                }
            }
        });
    }

    /**
     * Deletes a completed plan through the shared retrofit.
     */
    public void deleteCompletedPlan(Map<String, String> param, final ReqCallBack<RequestObjResult> reqCallBack) {
        NetManager.IDeleteCompletedPlan service = retrofit.create(NetManager.IDeleteCompletedPlan.class);
        Call<RequestObjResult> call = service.deleteCompletedPlan(param);
        call.enqueue(new Callback<RequestObjResult>() {

            @Override
            public void onResponse(Call<RequestObjResult> call, hiretrofit2.Response<RequestObjResult> response) {
                // Passed on for every HTTP status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestObjResult> call, Throwable t) {
                if (t.getCause() != null) {
                    // Logged inside the branch where a cause exists.
                    Logger.i(TAG, "http mistake :"
                            + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                // This chain is also inside the cause-not-null branch, whatever its indentation
                // suggests.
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
                    // Full URL when there is no cause.
                    reqCallBack.onReqFailed("错误地址:"+call.request().url()+" 原因:"+t.getMessage());
                }
            }
        });
    }

    //获取首页数据
    public void getHomeMenus(Map<String, String> param, final ReqCallBack<RequestHomeMenusResult> reqCallBack) {
        // Fetches the home menus through the shared retrofit, logging under the literal NetManager
        // tag.
        NetManager.IGetHomeMenus service = retrofit.create(NetManager.IGetHomeMenus.class);
        Call<RequestHomeMenusResult> call = service.getHomeMenus(param);
        call.enqueue(new Callback<RequestHomeMenusResult>() {

            @Override
            public void onResponse(Call<RequestHomeMenusResult> call, hiretrofit2.Response<RequestHomeMenusResult> response) {
                // The response is logged before delivery, whatever its status.
                Logger.i("NetManager","getHomeMenus response:"+response);
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestHomeMenusResult> call, Throwable t) {
                if (t.getCause() != null) {
                    // Logged with the method name so menu failures can be told apart in the log.
                    Logger.i("NetManager", "getHomeMenus http mistake :"
                            + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                // Nested in the cause branch; the usual ordered checks.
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
                    // Full URL when there is no cause.
                    reqCallBack.onReqFailed("错误地址:"+call.request().url()+" 原因:"+t.getMessage());
                }
            }
        });
    }

    //保存首页数据
    public void saveHomeMenus(Map<String, String> userMap, RequestBody menuData, final ReqCallBack<RequestResult> reqCallBack) {
        // Builds the proxy from the shared retrofit; it must already exist.
        ISaveHomeMenus saveHomeMenus = retrofit.create(ISaveHomeMenus.class);
        // The user map goes in the URL and menuData is the raw request body.
        Call<RequestResult> call = saveHomeMenus.saveHomeMenus(userMap,menuData);
        call.enqueue(new Callback<RequestResult>() {

            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                Logger.i(TAG,"saveHomeMenus response:"+response);
                // The response is logged and passed on, whatever its status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                if (t.getCause() != null) {
                    // Logged with the method name.
                    Logger.i(TAG, "saveHomeMenus http mistake :"
                            + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                // Ordered phrase checks inside the cause branch.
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
                    // Full URL when there is no cause.
                    reqCallBack.onReqFailed("错误地址:"+call.request().url()+" 原因:"+t.getMessage());
                }
            }
        });
    }

    /**
     * Posts a form to fetch the patrol task. Failures are reported as raw text with no phrase
     * translation.
     */
    public void getPatrolTask(Map<String, String> param, final ReqCallBack<RequestGetPatrolTaskResult> reqCallBack) {
        NetManager.IGetPatrolTask service = retrofit.create(NetManager.IGetPatrolTask.class);
        Call<RequestGetPatrolTaskResult> call = service.getPatrolTask(param);
        call.enqueue(new Callback<RequestGetPatrolTaskResult>() {

            @Override
            public void onResponse(Call<RequestGetPatrolTaskResult> call, hiretrofit2.Response<RequestGetPatrolTaskResult> response) {
                // Any HTTP reply is passed on.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestGetPatrolTaskResult> call, Throwable t) {
                if (t.getCause() != null) {
                    // Only the cause's toString is reported, without the request path.
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    // The throwable's message prefixed with "error:" when there is no cause.
                    reqCallBack.onReqFailed("error:"+t.getMessage());
                }
            }
        });
    }


    // 该函数为同步函数，请放到非主线程且串行化调用
    public hiretrofit2.Response<RequestResult> postPatrolReport(Map<String, String> param) {
        // Uses the shared retrofit and a form POST; the call below blocks the current thread until
        // the reply or a timeout.
        NetManager.IPostPatrolReport service = retrofit.create(NetManager.IPostPatrolReport.class);
        Call<RequestResult> call = service.postPatrolReport(param);
        try {
            // execute returns any HTTP reply, 2xx or not, so the caller must still check the
            // status and body.
            return call.execute();
        } catch (Exception ex) {
            // Any exception is swallowed after logging. On Android, a network call on the main
            // thread throws NetworkOnMainThreadException, which is caught here.
            Log.d(TAG, "postPatrolReport net exception: " + ex);
        }
        // Null means the request threw; a non-null result means the server replied.
        return null;
    }

    /**
     * Fetches the patrol record list through the shared retrofit.
     */
    public void findPatrolRecordList(Map<String, String> param, final ReqCallBack<RequestPatrolRecordResult> reqCallBack) {
        NetManager.IFindPatrolRecordList service = retrofit.create(NetManager.IFindPatrolRecordList.class);
        Call<RequestPatrolRecordResult> call = service.findPatrolRecordList(param);
        call.enqueue(new Callback<RequestPatrolRecordResult>() {

            @Override
            public void onResponse(Call<RequestPatrolRecordResult> call, hiretrofit2.Response<RequestPatrolRecordResult> response) {
                // Passed on for every HTTP status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestPatrolRecordResult> call, Throwable t) {
                if (t.getCause() != null) {
                    // Logged inside the branch where a cause exists.
                    Logger.i(TAG, "http mistake :"
                            + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                // Nested in the cause branch; the first matching phrase wins.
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
                    // Full URL when there is no cause.
                    reqCallBack.onReqFailed("错误地址:"+call.request().url()+" 原因:"+t.getMessage());
                }
            }
        });
    }


    public void getPatrolRecordDetail(Map<String, String> param, final ReqCallBack<RequestOneRecordResult> reqCallBack) {
        // Fetches one patrol record's detail from /patrol/app/getPatrolDetail through the shared
        // retrofit.
        NetManager.IGetPatrolRecordDetail service = retrofit.create(NetManager.IGetPatrolRecordDetail.class);
        Call<RequestOneRecordResult> call = service.getPatrolRecordDetail(param);
        call.enqueue(new Callback<RequestOneRecordResult>() {

            @Override
            public void onResponse(Call<RequestOneRecordResult> call, hiretrofit2.Response<RequestOneRecordResult> response) {
                // Any HTTP reply is passed on.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestOneRecordResult> call, Throwable t) {
                if (t.getCause() != null) {
                    // Logged inside the cause branch.
                    Logger.i(TAG, "http mistake :"
                        + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                // Ordered checks, nested in the cause branch.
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
                    // Full URL when there is no cause.
                    reqCallBack.onReqFailed("错误地址:"+call.request().url()+" 原因:"+t.getMessage());
                }
            }
        });
    }

    private interface IReportStatus
    {
        /**
         * POST with the status fields in the query string and an empty body.
         */
        @POST("/status/leader/report")
        Call<RequestResult> reportStatus(@QueryMap Map<String, String> options);
    }

    /**
     * 上报状态
     */
    public void reportStatus(Map<String, String> params, final ReqCallBack<RequestResult> reqCallBack)
    {
        // Reports a status through the shared retrofit.
        IReportStatus service = retrofit.create(IReportStatus.class);
        Call<RequestResult> call = service.reportStatus(params);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                // Delivered for every HTTP status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                if (t.getCause() != null){
                    // Logged with the platform Log under the appdemo tag rather than through
                    // Logger.
                    Log.i("appdemo", "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Ordered phrase checks on the cause text.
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
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                    }
                }else{
                    // Full URL with the status fields when there is no cause.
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
         * GET to /user/leader/checkOnline, parsed into ResultOnline.
         */
        @GET("/user/leader/checkOnline")
        Call<ResultOnline> getUserOnLine(@QueryMap Map<String, String> options);
    }

    //////////////////////////////////
    // 获取用户在线状态
    //////////////////////////////////
    public void getUserOnLine(Map<String, String> params, final ReqCallBack<ResultOnline> reqCallBack) {
        // Checks a user's online state through the shared retrofit.
        IGetUserOnLine service = retrofit.create(IGetUserOnLine.class);
        Call<ResultOnline> call = service.getUserOnLine(params);
        call.enqueue(new Callback<ResultOnline>() {
            @Override
            public void onResponse(Call<ResultOnline> call, hiretrofit2.Response<ResultOnline> response) {
                // Passed on whatever the status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultOnline> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Usual ordered matching.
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
                    // Full URL when there is no cause.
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
         * GET to /video/app/findUserList, parsed into RequestSubordinateListResult.
         */
        @GET("/video/app/findUserList")
        Call<RequestSubordinateListResult> getSubordinateList(@QueryMap Map<String, String> options);

    }
    //////////////////////////////////
    // 获取下属列表
    //////////////////////////////////
    public void getSubordinateList(Map<String, String> params, final ReqCallBack<RequestSubordinateListResult> reqCallBack) {
        // Fetches the subordinate list through the shared retrofit.
        IGetSubordinateList service = retrofit.create(IGetSubordinateList.class);
        Call<RequestSubordinateListResult> call = service.getSubordinateList(params);
        call.enqueue(new Callback<RequestSubordinateListResult>() {
            @Override
            public void onResponse(Call<RequestSubordinateListResult> call, hiretrofit2.Response<RequestSubordinateListResult> response) {
                // Any HTTP reply is passed on.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestSubordinateListResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Ordered phrase checks.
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
                    // Full URL when there is no cause.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }


    //////////////////////////////////
    // 创建历史数据查询interface
    //////////////////////////////////
    private interface IhistoryTraceQuery {
        /**
         * POST to /loc/leader/getLocInfoByTime with the time range in the query string and an
         * empty body.
         */
        @POST("/loc/leader/getLocInfoByTime")
        Call<RequestHistoryTraceResult> historyTraceQurey(@QueryMap Map<String, String> options);
    }
    //////////////////////////////////
    // 历史数据轨迹查询
    //////////////////////////////////
    public void historyTraceQurey(Map<String, String> userMap, final ReqCallBack<RequestHistoryTraceResult> reqCallBack) {
        // Queries historical locations through the shared retrofit, logging the response.
        IhistoryTraceQuery service = retrofit.create(IhistoryTraceQuery.class);
        Call<RequestHistoryTraceResult> call = service.historyTraceQurey(userMap);
        call.enqueue(new Callback<RequestHistoryTraceResult>() {
            @Override
            public void onResponse(Call<RequestHistoryTraceResult> call, hiretrofit2.Response<RequestHistoryTraceResult> response) {
                // Logs the response, whose toString shows the code and URL, before delivery.
                Logger.i(TAG, "historyTraceQurey response:" + response);
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestHistoryTraceResult> call, Throwable t) {
                if (t.getCause() != null) {
                    // Logged with the method name and the path.
                    Logger.i(TAG, "historyTraceQurey http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // The first matching phrase selects the message.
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
                    // Full URL, time range included, when there is no cause.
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
         * GET to /fence/leader/list, parsed into RequestFenceListResult.
         */
        @GET("/fence/leader/list")
        Call<RequestFenceListResult> getFenceList(@QueryMap Map<String, String> options);

    }

    //////////////////////////////////
    // 获取围栏列表
    //////////////////////////////////
    public void getFenceList(Map<String, String> params, final ReqCallBack<RequestFenceListResult> reqCallBack) {
        // Fetches the fence list through the shared retrofit, logging under the literal NetManager
        // tag.
        IGetFenceList service = retrofit.create(IGetFenceList.class);
        Call<RequestFenceListResult> call = service.getFenceList(params);
        call.enqueue(new Callback<RequestFenceListResult>() {
            @Override
            public void onResponse(Call<RequestFenceListResult> call, hiretrofit2.Response<RequestFenceListResult> response) {
                // Logged before delivery, whatever the status.
                Logger.i("NetManager", "getFenceList response:" + response);
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestFenceListResult> call, Throwable t) {
                if (t.getCause() != null) {
                    // Logged with the method name and the path.
                    Logger.i("NetManager", "getFenceList http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Ordered phrase checks.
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
                    // Full URL when there is no cause.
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
         * Fetches the warning records from recordList, not the fence list that IGetFenceList
         * fetches.
         */
        @GET("/fence/leader/recordList")
        Call<RequestFenceWarnListResult> getFenceWarnList(@QueryMap Map<String, String> options);

    }

    //////////////////////////////////
    // 获取围栏告警记录列表
    //////////////////////////////////
    public void getFenceWarnList(Map<String, String> params, final ReqCallBack<RequestFenceWarnListResult> reqCallBack) {
        // Builds the warning-record proxy from the shared retrofit, which must already exist.
        IGetFenceWarnList service = retrofit.create(IGetFenceWarnList.class);
        // This call targets the warning record endpoint declared in IGetFenceWarnList.
        Call<RequestFenceWarnListResult> call = service.getFenceWarnList(params);
        call.enqueue(new Callback<RequestFenceWarnListResult>() {
            @Override
            public void onResponse(Call<RequestFenceWarnListResult> call, hiretrofit2.Response<RequestFenceWarnListResult> response) {
                // Logged before delivery, whatever the status.
                Logger.i("NetManager", "getFenceWarnList response:" + response);
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestFenceWarnListResult> call, Throwable t) {
                if (t.getCause() != null) {
                    // Logged with the method name.
                    Logger.i("NetManager", "getFenceWarnList http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Ordered phrase matching on the cause.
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
                    // Full URL when there is no cause.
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
         * GET to /video/app/getevirecord, parsed into RequestFileListResult.
         */
        @GET("/video/app/getevirecord")
        Call<RequestFileListResult> getMemberFileList(@QueryMap Map<String, String> options);
    }


    //////////////////////////////////
    // 获取下属视频文件列表
    //////////////////////////////////
    public void getMemberFileList(Map<String, String> params, final ReqCallBack<RequestFileListResult> reqCallBack) {
        // Fetches a member's video file list through the shared retrofit.
        IGetMemberFileList service = retrofit.create(IGetMemberFileList.class);
        Call<RequestFileListResult> call = service.getMemberFileList(params);
        call.enqueue(new Callback<RequestFileListResult>() {
            @Override
            public void onResponse(Call<RequestFileListResult> call, hiretrofit2.Response<RequestFileListResult> response) {
                // Passed on for every HTTP status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestFileListResult> call, Throwable t) {
                if (t.getCause() != null) {
                    Logger.i(TAG, "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Usual ordered checks.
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
                    // Full URL when there is no cause.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    private interface IColorSave {
        /**
         * POST with the colour fields in the query string and an empty body.
         */
        @POST("/status/leader/colorSave")
        Call<RequestResult> colorSave(@QueryMap Map<String, String> params);
    }

    /**
     * Saves a colour setting through the shared retrofit.
     */
    public void colorSave(Map<String, String> params, final ReqCallBack<RequestResult> reqCallBack) {
        IColorSave service = retrofit.create(IColorSave.class);
        Call<RequestResult> call = service.colorSave(params);
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, hiretrofit2.Response<RequestResult> response) {
                // Any HTTP reply is passed on.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                if (t.getCause() != null) {
                    // Logged with the platform Log under the appdemo tag.
                    Log.i("appdemo", "http mistake :" + t.getCause() + " encodedPath:" + call.request().url().encodedPath());
                    // Ordered phrase matching.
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
                    // Full URL when there is no cause.
                    reqCallBack.onReqFailed("错误地址:" + call.request().url() + " 原因:" + t.getMessage());
                }
            }
        });
    }

    /**
     * Static, and uses the Retrofit passed in rather than the shared one. Failures are reported as
     * raw text without the request path.
     */
    public static void createOrUpdateMonitor(Retrofit retrofit, Map<String, String> memberMap, final ReqCallBack<ResultBean> reqCallBack) {
        // The path in ICreateOrUpdateMonitor has no leading slash, so it resolves under the given
        // client's base URL.
        ICreateOrUpdateMonitor service = retrofit.create(ICreateOrUpdateMonitor.class);
        Call<ResultBean> call = service.createOrUpdateMonitor(memberMap);
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                // Any HTTP reply is passed on as success.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    // Only the cause's text, with no phrase translation.
                    reqCallBack.onReqFailed(t.getCause().toString());
                } else {
                    // The throwable's message prefixed with "error:" when there is no cause.
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    /**
     * Static, shaped like createOrUpdateMonitor but for the default group path.
     */
    public static void createOrUpdateDefGroup(Retrofit retrofit, Map<String, String> memberMap, final ReqCallBack<ResultBean> reqCallBack) {
        // The caller supplies the client, so its base URL and timeouts decide where the request
        // goes.
        ICreateOrUpdateDefGroup service = retrofit.create(ICreateOrUpdateDefGroup.class);
        Call<ResultBean> call = service.createOrUpdateDefGroup(memberMap);
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, hiretrofit2.Response<ResultBean> response) {
                // Delivered for every HTTP status.
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                if (t.getCause() != null) {
                    // Raw cause text, without the path.
                    reqCallBack.onReqFailed(t.getCause().toString());
                } else {
                    // The message with an "error:" prefix when there is no cause.
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    private interface ICreateOrUpdateMonitor {
        /**
         * GET to the relative path ptt/app/updateMonitorFlag; with a base whose path is "/" it
         * becomes /ptt/app/updateMonitorFlag.
         */
        @GET("ptt/app/updateMonitorFlag")
        Call<ResultBean> createOrUpdateMonitor(@QueryMap Map<String, String> params);
    }

    private interface ICreateOrUpdateDefGroup {
        /**
         * Relative GET path; the result is parsed into a generic ResultBean.
         */
        @GET("ptt/app/createOrUpdateDefGroup")
        Call<ResultBean> createOrUpdateDefGroup(@QueryMap Map<String, String> params);
    }
}

/*
 * Builds one shared Retrofit client for a server whose host, port and TLS settings are kept in the
 * "localConfig" shared preferences, and sends GET requests for users, push-to-talk groups,
 * conferences, calls, call records and SIP messages. The setServiceAddress overloads store the
 * address and update static fields but do not rebuild the client. The next getInstance call
 * compares the stored values and TLS settings with those the current Retrofit was built with, and
 * constructs a new instance when they differ. The constructor puts timeouts, logging, a connection
 * pool and optional TLS into an OkHttp client, then builds Retrofit with a Gson converter into a
 * static field that every instance reads. Each request method creates a proxy for a private
 * interface, enqueues the call and passes the raw response, or a failure string, to the caller's
 * ReqCallBack.
 */
package hisense.phone.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import hiretrofit2.Call;
import hiretrofit2.Callback;
import hiretrofit2.Response;
import hiretrofit2.Retrofit;
import hiretrofit2.http.GET;
import hiretrofit2.http.Query;
import hiretrofit2.http.QueryMap;

import hisense.phone.converter.GsonConverterFactory;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * All client state is static, so every RequestManager instance, including older ones a caller
 * still holds, sends through whichever Retrofit was built most recently.
 */
public class RequestManager {

    private static final String TAG = RequestManager.class.getSimpleName();
    /**
     * Volatile so the unsynchronized first read in getInstance sees a fully constructed instance
     * published by another thread.
     */
    private static volatile RequestManager mInstance;
    /**
     * Written only by the constructor and read by every request method, so any request method
     * called before a successful build has no client to use.
     */
    private static Retrofit retrofit;


    /**
     * Public and mutable. The setServiceAddress overloads overwrite it immediately for logging,
     * but the constructor recomputes it from preferences and sslFactory before it is passed to
     * Retrofit.
     */
    public static String BASE_URL= null;
    /**
     * Non-null selects https in the constructor and is installed on the OkHttp client; null means
     * plain http.
     */
    private static  SSLSocketFactory sslFactory = null;

    /**
     * Seconds, as are the read and write timeouts below. Only connectTimeout, readTimeout and
     * retryOnConnection can be changed, through resetInstance; writeTimeout keeps 8 for the life
     * of the process.
     */
    private static int connectTimeout = 15;
    /**
     * 1200 seconds is 20 minutes, so a stalled response body keeps a call pending for up to that
     * long before onFailure runs.
     */
    private static int readTimeout = 1200;
    private static int writeTimeout = 8;
    /**
     * Passed to OkHttp's retryOnConnectionFailure, so by default a failed connection attempt is
     * reported rather than silently retried.
     */
    private static boolean retryOnConnection = false;
    /**
     * When false and a TLS factory is set, the client gets the custom hostname verifier from the
     * bottom of this class. Only the five-argument setServiceAddress changes it.
     */
    private static boolean isPublicCertificate = false;
    /**
     * Snapshot of the TLS settings the current retrofit was built with. getInstance compares these
     * by identity against the live fields to detect that a rebuild is needed.
     */
    private static SSLSocketFactory builtSslFactory = null;
    private static boolean builtPublicCertificate = false;

    /**
     * Public, so a direct call also replaces the shared static retrofit. If no server address is
     * stored, it returns before building anything and leaves retrofit and the snapshot fields as
     * they were.
     */
    public RequestManager(Context context) {

        // Preferences are the source of truth for host and port. The values written to BASE_URL by
        // setServiceAddress are ignored here and recomputed.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("localConfig", Context.MODE_PRIVATE);
        String serverAddress = mSharedPreferences.getString("server_address", null);
        String serverport = mSharedPreferences.getString("server_port", null);

        // With no saved address there is nothing to connect to, so the whole client build is
        // skipped. An instance created on this path still exists but relies on whatever retrofit
        // already holds.
        if (serverAddress != null)
        {
            if (sslFactory != null)
                BASE_URL = "https://" + serverAddress + ":" + serverport + "/";
            else
                BASE_URL = "http://" + serverAddress + ":" + serverport + "/";


        }
        else
        {
            // 没有保存服务器地址时不创建 Retrofit
            return;

        }

        //设置拦截器
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY logging writes full request and response bodies to the log. The pool keeps at most
        // 10 idle connections, each for up to 5 minutes.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(retryOnConnection)
                .connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES));

        // The TLS factory is attached only for https. For http it would never be used, and
        // getInstance still tracks it so that adding or removing one forces a rebuild.
        if (sslFactory != null)
        {
            builder.sslSocketFactory(sslFactory);
            // A public-CA certificate keeps OkHttp's default verifier; otherwise the nested
            // verifier class below is installed.
            if (!isPublicCertificate)
                builder.hostnameVerifier(new TrustAllHostnameVerifier());
        }

        OkHttpClient client = builder.build();
        // The "appdemo" tag is shared by all log lines in this class, so filtering on it shows the
        // full address, instance and rebuild flow.
        Log.i("appdemo", "RequestManager RBASE_URL:" + BASE_URL);
        //创建Retrofit

        retrofit = new Retrofit.Builder ()
                .client(client)
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Recorded only after build() succeeds. If baseUrl rejects BASE_URL with an
        // IllegalArgumentException, both snapshot fields and retrofit keep their earlier values.
        builtSslFactory = sslFactory;
        builtPublicCertificate = isPublicCertificate;
    }

    /**
     * Returns the cached instance, or a new one when none exists or the stored server settings no
     * longer match the built client. The returned instance may still have no usable retrofit if no
     * address has ever been saved.
     */
    public static RequestManager getInstance(Context context) {

        // Reading the volatile field once into a local gives the first-call path a single,
        // consistent value to test and return.
        RequestManager inst = mInstance;

        if (inst == null) {
            // Double-checked locking: the second read inside the lock stops two threads that both
            // saw null from each building a client.
            synchronized (RequestManager.class) {
                inst = mInstance;
                if (inst == null)
                {
                    // The application context is kept rather than an Activity, so preference
                    // access does not depend on a short-lived context.
                    inst = new RequestManager(context.getApplicationContext());
                    mInstance = inst;
                }
            }
        }
        else {
            // On the existing-instance path, preferences are read again on every call. This is how
            // a setServiceAddress call takes effect without its callers touching the instance.
            SharedPreferences mSharedPreferences = context.getSharedPreferences("localConfig", Context.MODE_PRIVATE);
            String Address= mSharedPreferences.getString("server_address", null);
            String port = mSharedPreferences.getString("server_port", null);

            // 还没有 Retrofit，或保存的服务器地址/端口或安全设置与当前 Retrofit 不一致时重新创建实例
            if((Address != null) && (retrofit == null || !(retrofit.baseUrl().host().equals(Address))
                    || !String.valueOf(retrofit.baseUrl().port()).equals(port)
                    || builtSslFactory != sslFactory || builtPublicCertificate != isPublicCertificate))
            {
                // Rebuilds when there is no client yet, the host differs, the port differs, or the
                // TLS factory or certificate flag changed. For example, a stored port "9090"
                // matches a client built on port 9090 because the int port is turned into a string
                // before comparing. A null stored address skips this check and keeps the current
                // instance.
                inst = new RequestManager(context.getApplicationContext());
                mInstance = inst;
            }

        }


        Log.i("appdemo", "getInstance BASE_URL:" + BASE_URL);
        // This can be an instance whose constructor returned early, so the request methods still
        // rely on a client having been built at some point.
        return inst;
    }

    /**
     * 重置
     */
    public static void  resetInstance(int conTimeout, int readTmout, boolean retryConn)
    {
        // Clearing the instance makes the next getInstance take the creation path even when the
        // address is unchanged. For example, resetInstance(10, 30, true) gives a client with a 10
        // s connect timeout, a 30 s read timeout and connection retries, while the write timeout
        // stays at 8 s. Until then, the existing retrofit keeps its old settings.
        mInstance = null;
        connectTimeout = conTimeout;
        readTimeout = readTmout;
        retryOnConnection = retryConn;
    }

    /**
     *
     * @param context
     * @param sipAddress   服务器IP 地址
     */
    public static void  setServiceAddress(Context context, String sipAddress) {

        // A null address writes nothing and leaves BASE_URL as it was, so the log below shows the
        // previous value.
        if (sipAddress != null) {
            SharedPreferences mSharedPreferences = context.getSharedPreferences("localConfig", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("server_address", sipAddress);
            // This overload always stores port "9090" and leaves sslFactory untouched, so a
            // previously set factory still makes the next build use https.
            editor.putString("server_port", "9090");
            // commit() writes synchronously, so a getInstance call right after this sees the new
            // address and port.
            editor.commit();

            // Informational only. The scheme actually used is chosen again in the constructor from
            // sslFactory.
            BASE_URL = "http://" + sipAddress + ":9090/";
        }
        Log.i("appdemo", "serviceAddress:" + BASE_URL);
    }



    /**
     * 设置IP 和 port
     * @param context
     * @param sipAddress  服务器IP 地址
     * @param port  端口
     */
    public static void  setServiceAddress(Context context, String sipAddress, String port) {

        // Same as the two-argument form but with a caller-chosen port. A null port is stored as
        // is, and getInstance then compares it as text.
        if (sipAddress != null) {
            SharedPreferences mSharedPreferences = context.getSharedPreferences("localConfig", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("server_address", sipAddress);
            editor.putString("server_port", port);
            // Synchronous write, so the very next getInstance call detects the change.
            editor.commit();

            // Always http here, whatever TLS factory is set. The next build picks the scheme from
            // sslFactory, so this string can differ from the URL actually used.
            BASE_URL = "http://" + sipAddress + ":" + port + "/";
        }
        Log.i("appdemo", "serviceAddress:" + BASE_URL);
    }

    /**
     * 设置IP 和 port
     * @param context
     * @param sipAddress  服务器IP 地址
     * @param port  端口
     * @param sslSocketFactory 安全套接字, for https
     */
    public static void setServiceAddress(Context context, String sipAddress, String port, SSLSocketFactory sslSocketFactory) {

        // Address and port are stored only when an address is given. The factory is set only
        // inside this branch, so a null address leaves the previous TLS setting as well.
        if (sipAddress != null)
        {
            SharedPreferences mSharedPreferences = context.getSharedPreferences("localConfig", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("server_address", sipAddress);
            editor.putString("server_port", port);
            editor.commit();

            // Setting null here switches later builds back to http. Because getInstance compares
            // factories by identity, passing a different factory object also forces a rebuild.
            sslFactory = sslSocketFactory;
            // Unlike the two- and three-argument overloads, this one makes BASE_URL agree with the
            // scheme the constructor will pick.
            if (sslFactory != null)
                BASE_URL = "https://" + sipAddress + ":" + port + "/";
            else
                BASE_URL = "http://" + sipAddress + ":" + port + "/";

        }

        Log.i("appdemo", "serviceAddress:" + BASE_URL + " sslFactory:" + sslFactory);
    }


    /**
     * 设置IP 和 port
     * @param context
     * @param sipAddress  服务器IP 地址
     * @param port  端口
     * @param sslSocketFactory 安全套接字, for https
     * @param isPubCertificate true: public CA certificate  false: self-signed certificate
     */
    public static void setServiceAddress(Context context, String sipAddress, String port, SSLSocketFactory sslSocketFactory, boolean isPubCertificate) {

        // A null address leaves address, port, factory and certificate flag all unchanged.
        if (sipAddress != null)
        {
            SharedPreferences mSharedPreferences = context.getSharedPreferences("localConfig", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("server_address", sipAddress);
            editor.putString("server_port", port);
            editor.commit();

            // Both TLS settings are replaced together, so getInstance sees a change in either one
            // and rebuilds the client.
            sslFactory = sslSocketFactory;
            // true keeps OkHttp's default hostname check; false makes the constructor install the
            // nested verifier.
            isPublicCertificate = isPubCertificate;
            if (sslFactory != null)
                BASE_URL = "https://" + sipAddress + ":" + port + "/";
            else
                BASE_URL = "http://" + sipAddress + ":" + port + "/";

        }

        Log.i("appdemo", "serviceAddress:" + BASE_URL + " sslFactory:" + sslFactory);
    }


    //获取sslSocketFactory
    public SSLSocketFactory getsslSocketFactory(){
        // Returns the shared static factory, which may already have been changed by a
        // setServiceAddress call since this instance's client was built.
        return  sslFactory;
    }



    //接口1
    public void getAllUser(final ReqCallBack<RequestAllUserResult> reqCallBack) {
        //创建请求接口对象
       IGetGetAllUser service = retrofit.create(IGetGetAllUser.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestAllUserResult> call = service.getAllUser();
        //执行请求
        call.enqueue(new Callback<RequestAllUserResult>() {
            // Requests user/app/getAllUser with no parameters. The Response is forwarded even for
            // non-2xx HTTP statuses, where Retrofit leaves body() null and fills errorBody(), so
            // callers must check isSuccessful() themselves.
            @Override
            public void onResponse(Call<RequestAllUserResult> call, Response<RequestAllUserResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Runs only for transport or conversion failures, never for HTTP error codes.
            @Override
            public void onFailure(Call<RequestAllUserResult> call, Throwable t) {
                // A nested cause is reported as its toString, such as its class name and message.
                // Otherwise the text is "error:" plus the message, which becomes "error:null" when
                // the throwable has no message.
                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口2
    public void getGroupUser(Map<String, String> userMap, final ReqCallBack<RequestAllUserResult> reqCallBack ){

        // The map becomes query parameters on user/app/getGroupUser. For example, {groupNum=100}
        // is sent as ?groupNum=100, and several entries follow the map's own iteration order.
        IGetGroupUser service = retrofit.create(IGetGroupUser.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestAllUserResult> call = service.getGroupUser(userMap);
        //执行请求
        call.enqueue(new Callback<RequestAllUserResult>() {
            @Override
            public void onResponse(Call<RequestAllUserResult> call, Response<RequestAllUserResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Same failure text rule as getAllUser: the cause's text if there is one, else
            // "error:" plus the message.
            @Override
            public void onFailure(Call<RequestAllUserResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }
    //接口3
    public void addUser(Map<String, String> userMap, final ReqCallBack<RequestResult> reqCallBack ){
        // Sends each map entry as a query parameter to user/app/addUser. Although this creates a
        // user, the request is a GET, so all values travel in the URL and appear in the BODY-level
        // log.
        IAddUser service = retrofit.create(IAddUser.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.addUser(userMap);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // A failure here means the server's reply was never received or could not be parsed,
            // so the server may or may not have added the user.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口4
    public void getAllPttGroup(final ReqCallBack<RequestAllPttGroupResult> reqCallBack) {
        //创建请求接口对象
        IGetAllPttGroup service = retrofit.create(IGetAllPttGroup.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestAllPttGroupResult> call = service.getAllPttGroup();
        //执行请求
        call.enqueue(new Callback<RequestAllPttGroupResult>() {
            // Takes no arguments and asks ptt/app/getAllPttGroup for every group; the result type
            // RequestAllPttGroupResult is shared with getGroupListOfUser.
            @Override
            public void onResponse(Call<RequestAllPttGroupResult> call, Response<RequestAllPttGroupResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            @Override
            public void onFailure(Call<RequestAllPttGroupResult> call, Throwable t) {
                // Any nested cause takes priority over the outer message, so the callback gets the
                // underlying I/O error text when one exists.
                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }
    //接口5  groupNum
    public void delPttGroup(String groupNum, final ReqCallBack<RequestResult> reqCallBack){
        // groupNum goes out as the single query parameter "groupNum". Retrofit omits a @Query
        // parameter whose value is null, so a null groupNum sends the request with no group at
        // all.
        IDelPttGroup service = retrofit.create(IDelPttGroup.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.delPttGroup(groupNum);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Failure text follows the same cause-first rule as the other callbacks.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }
    //接口6
    public void createPttGroup(Map<String, String> groupMap, final ReqCallBack<RequestResult> reqCallBack){
        // The caller's map supplies all group fields as query parameters for
        // ptt/app/createPttGroup; this class adds none of its own.
        ICreatePttGroup service = retrofit.create(ICreatePttGroup.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.createPttGroup(groupMap);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // As with the other write endpoints, a failure gives no indication of whether the
            // group was created on the server.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }
    //接口7
    public void createTmpPttGroup(Map<String, String> paramsMap, final ReqCallBack<RequestResult> reqCallBack){
        // Same query-map pattern, sent to ptt/app/createTmpPttGroup.
        ICreateTmpPttGroup service = retrofit.create(ICreateTmpPttGroup.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.createTmpPttGroup(paramsMap);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Reports the cause text when present, otherwise "error:" plus the message.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }


    //接口8  groupNum   群组组内列表
    public void getPttGroupList(String groupNum, final ReqCallBack<RequestGroupMemberResult> reqCallBack){
        // Although named getPttGroupList, this asks ptt/app/getMemberListByGroupNum, so the result
        // lists the members of one group, keyed by the "groupNum" query parameter.
        IGetPttGroupList service = retrofit.create(IGetPttGroupList.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestGroupMemberResult> call = service.getPttGroupList(groupNum);
        //执行请求
        call.enqueue(new Callback<RequestGroupMemberResult>() {
            @Override
            public void onResponse(Call<RequestGroupMemberResult> call, Response<RequestGroupMemberResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }
            // A parsing failure of the member list also lands here, wrapped by the converter, so
            // its cause text is what the caller sees.
            @Override
            public void onFailure(Call<RequestGroupMemberResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口9
    public void addMemberToPttGroup(Map<String, String> memberMap, final ReqCallBack<RequestResult> reqCallBack){
        // The member map is sent as query parameters to ptt/app/addMemberToPttGroup.
        IAddMemberToPttGroup service = retrofit.create(IAddMemberToPttGroup.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.addMemberToPttGroup(memberMap);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Same cause-first failure text as the other callbacks.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }
    //接口10
    public void delMemberToPttGroup(Map<String, String> memberMap, final ReqCallBack<RequestResult> reqCallBack){
        // Removes members through ptt/app/delMemberToPttGroup, with the map sent as query
        // parameters just as for adding.
        IDelMemberToPttGroup service = retrofit.create(IDelMemberToPttGroup.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.delMemberToPttGroup(memberMap);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }
            // Failure text follows the shared cause-first rule.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口11   userNum
    public void getGroupListOfUser(String userNum, final ReqCallBack<RequestAllPttGroupResult> reqCallBack){
        // Groups that one user belongs to, asked for by the "userNum" query parameter at
        // ptt/app/getPttGroupListByUserNum; the reply is parsed into the same type as the
        // all-groups call.
        IGetGroupListOfUser service = retrofit.create(IGetGroupListOfUser.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestAllPttGroupResult> call = service.getGroupListOfUser(userNum);
        //执行请求
        call.enqueue(new Callback<RequestAllPttGroupResult>() {
            @Override
            public void onResponse(Call<RequestAllPttGroupResult> call,
                                   Response<RequestAllPttGroupResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Cause text when present, otherwise "error:" plus the message.
            @Override
            public void onFailure(Call<RequestAllPttGroupResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口12  userNum
    public void getGroupListOfUserV2(String userNum, final ReqCallBack<RequestAllPttGroupAndMonitorResult> reqCallBack){
        // The V2 path takes the same userNum parameter but parses into
        // RequestAllPttGroupAndMonitorResult rather than the plain group list type.
        IGetGroupListOfUserV2 service = retrofit.create(IGetGroupListOfUserV2.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestAllPttGroupAndMonitorResult> call = service.getGroupListOfUserV2(userNum);
        //执行请求
        call.enqueue(new Callback<RequestAllPttGroupAndMonitorResult>() {
            @Override
            public void onResponse(Call<RequestAllPttGroupAndMonitorResult> call,
                                   Response<RequestAllPttGroupAndMonitorResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Same failure handling as the V1 call, so callers can treat both versions alike on
            // error.
            @Override
            public void onFailure(Call<RequestAllPttGroupAndMonitorResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口13  去除自己userNum
    public void getAllUserExceptSelf(String userNum, final ReqCallBack<RequestAllUserResult> reqCallBack) {
        //创建请求接口对象
        IGetAllUserExceptSelf service = retrofit.create(IGetAllUserExceptSelf.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestAllUserResult> call = service.getAllUserExceptSelf(userNum);
        //执行请求
        call.enqueue(new Callback<RequestAllUserResult>() {
            // Sends userNum to user/app/getOtherUser; the reply is parsed into the same type as
            // the full user list.
            @Override
            public void onResponse(Call<RequestAllUserResult> call, Response<RequestAllUserResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Failure text follows the shared cause-first rule.
            @Override
            public void onFailure(Call<RequestAllUserResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }



    //接口14  去除自己
    public void getGroupUserExceptSelf(@QueryMap Map<String, String> params, final ReqCallBack<RequestAllUserResult> reqCallBack) {
        //创建请求接口对象
        IGetGroupUserExceptSelf service = retrofit.create(IGetGroupUserExceptSelf.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestAllUserResult> call = service.getGroupUserExceptSelf(params);
        //执行请求
        call.enqueue(new Callback<RequestAllUserResult>() {
            // The params map becomes the query string of user/app/getGroupOtherUser. The @QueryMap
            // on this method's own parameter has no effect here; the interface method's annotation
            // is what Retrofit reads.
            @Override
            public void onResponse(Call<RequestAllUserResult> call,
                                   Response<RequestAllUserResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }
            // Cause text when present, else "error:" plus the message.
            @Override
            public void onFailure(Call<RequestAllUserResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口15
    public void startAudioConference(Map<String, String> conferenceMap, final ReqCallBack<RequestResult> reqCallBack){
        // The conference map is sent as query parameters to conf/app/startAudioConference, and the
        // reply is only checked for a generic result.
        IStartAudioConference service = retrofit.create(IStartAudioConference.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.startAudioConference(conferenceMap);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }
            // A timeout here can leave the conference started on the server even though the caller
            // is told it failed.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口16
    public void pttSnatch(Map<String, String> paramMap, final ReqCallBack<RequestResult> reqCallBack){
        // Sends the caller's map to ptt/app/pttSnatch. Unlike most methods here, the failure text
        // is built for display and includes the request path.
        IPttSnatch service = retrofit.create(IPttSnatch.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.pttSnatch(paramMap);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                // Only a nested cause gets the detailed message; a top-level failure without a
                // cause falls back to "error:" plus its message.
                if(t.getCause()!=null){

                    // Matches the substring "Connection timed out" in the cause's text and then
                    // reports a fixed network-instability message. Any other cause is shown with
                    // the encoded path, for example "/ptt/app/pttSnatch" for a client built on the
                    // server root.
                    if (t.getCause().toString().contains("Connection timed out"))
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                    else
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }


    //接口17
    public void pttFree(Map<String, String> paramMap, final ReqCallBack<RequestResult> reqCallBack){
        // Releases through ptt/app/pttFree, with the same display-oriented failure messages as
        // pttSnatch.
        IPttFree service = retrofit.create(IPttFree.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.pttFree(paramMap);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                // Checked before the timeout text, so a missing cause never reaches the string
                // match below.
                if(t.getCause()!=null){
                    // The same substring test as in pttSnatch. A timeout that is phrased
                    // differently takes the generic branch that shows the cause and the path.
                    if (t.getCause().toString().contains("Connection timed out"))
                        reqCallBack.onReqFailed(" 原因:连接服务器超时本地网络或者服务器网络不稳定\n位置:" + call.request().url().encodedPath());
                    else
                        reqCallBack.onReqFailed(" 原因:" + t.getCause() + "位置:" + call.request().url().encodedPath());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }
    
    //接口18  userNum
    public void getUserInfo( String userNum, final ReqCallBack<RequestUserInfoResult> reqCallBack) {
        //创建请求接口对象
        IGetUserInfo service = retrofit.create(IGetUserInfo.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestUserInfoResult> call = service.getUserInfo(userNum);
        //执行请求
        call.enqueue(new Callback<RequestUserInfoResult>() {
            // userNum is the single "userNum" query parameter for user/app/getUserInfo; a null
            // value is left off the URL.
            @Override
            public void onResponse(Call<RequestUserInfoResult> call, Response<RequestUserInfoResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }
            // Failure text follows the shared cause-first rule.
            @Override
            public void onFailure(Call<RequestUserInfoResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口19
    public void addMember( Map<String, String> conferenceMap, final ReqCallBack<RequestResult> reqCallBack) {
        //创建请求接口对象
        IAddMember service = retrofit.create(IAddMember.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.addMember(conferenceMap);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            // Adds a conference member: the map goes as query parameters to conf/app/addMember.
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // A failure here does not show whether the member was added on the server.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口20
    public void deleteMember( Map<String,String> conferenceMap, final ReqCallBack<RequestResult> reqCallBack) {
        //创建请求接口对象
        IDeleteMember service = retrofit.create(IDeleteMember.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.deleteMember(conferenceMap);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            // Removes a conference member through conf/app/deleteMember, taking the same kind of
            // map as addMember.
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Cause text when present, else "error:" plus the message.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }


    //接口21
    public void setMemberSpeak( Map<String,String> conferenceMap, final ReqCallBack<RequestResult> reqCallBack) {
        //创建请求接口对象
        ISetMemberSpeak service = retrofit.create(ISetMemberSpeak.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.setMemberSpeak(conferenceMap);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            // The map goes to conf/app/setMemberSpeak as query parameters; this class sets none of
            // the keys itself.
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }
            // Same cause-first failure text.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口22  confNum
    public void destroyConf( String confNum, final ReqCallBack<RequestResult> reqCallBack) {
        //创建请求接口对象
        IDestroyConf service = retrofit.create(IDestroyConf.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.destroyConf(confNum);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            // confNum is sent as the "confNum" query parameter to conf/app/destroyConf.
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }
            // Failure text follows the shared rule.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口23
    public void forceInterposeCall( Map<String,String> map, final ReqCallBack<RequestResult> reqCallBack) {
        //创建请求接口对象
        IForceInterposeCall service = retrofit.create(IForceInterposeCall.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.forceInterposeCall(map);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            // Query-map request to call/app/ForceInterposeCall. The path segment starts with a
            // capital letter, and the server may treat path case as significant.
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Cause text when present, otherwise "error:" plus the message.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口24
    public void forceRemoveCall( Map<String,String> map, final ReqCallBack<RequestResult> reqCallBack) {
        //创建请求接口对象
        IForceRemoveCall service = retrofit.create(IForceRemoveCall.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.forceRemoveCall(map);
        // Enqueued like the others, so the result always arrives through reqCallBack and never as
        // a return value.
        call.enqueue(new Callback<RequestResult>() {
            // Goes to call/app/ForceRemoveCall. The Response is forwarded without checking the
            // HTTP status.
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }
            // Same cause-first failure text.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口25
    public void forceMonitorCall( Map<String,String> map, final ReqCallBack<RequestResult> reqCallBack) {
        //创建请求接口对象
        IForceMonitorCall service = retrofit.create(IForceMonitorCall.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.forceMonitorCall(map);
        // Enqueued asynchronously. Its interface path starts with "/", so it resolves from the
        // host root; see the interface below.
        call.enqueue(new Callback<RequestResult>() {
            // The raw Response goes to the caller, who must check the status and body.
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Failure text follows the shared rule.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口26
    public void holdToggle( Map<String,String> map, final ReqCallBack<RequestResult> reqCallBack) {
        //创建请求接口对象
        IHoldToggle service = retrofit.create(IHoldToggle.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.holdToggle(map);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            // The map is sent to call/app/holdToggle as query parameters.
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Cause text when present, else "error:" plus the message.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口27
    public void hold( Map<String,String> map, final ReqCallBack<RequestResult> reqCallBack) {
        //创建请求接口对象
        IHold service = retrofit.create(IHold.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.hold(map);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            // Same pattern for call/app/hold.
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Same cause-first failure handling.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口28
    public void unHold( Map<String,String> map, final ReqCallBack<RequestResult> reqCallBack) {
        //创建请求接口对象
        IUnHold service = retrofit.create(IUnHold.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.unHold(map);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            // Same pattern for call/app/unHold.
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }
            // Failure text follows the shared rule.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    // 接口29
    public void callHold( Map<String,String> map, final ReqCallBack<RequestResult> reqCallBack) {
        //创建请求接口对象
        ICallHold service = retrofit.create(ICallHold.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.callHold(map);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            // Same pattern for call/app/callHold.
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Cause text when present, otherwise "error:" plus the message.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口30
    public void getAllCdr( final ReqCallBack<RequestCallRecordsResult> reqCallBack) {
        //创建请求接口对象
        IGetAllCdr service = retrofit.create(IGetAllCdr.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestCallRecordsResult> call = service.getAllCdr();
        //执行请求
        call.enqueue(new Callback<RequestCallRecordsResult>() {
            // Fetches every call record from cdr/app/getAllCdr. The reply type is shared with the
            // three filtered call-record queries below.
            @Override
            public void onResponse(Call<RequestCallRecordsResult> call, Response<RequestCallRecordsResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }
            // A conversion error on a large record list also arrives here, with the converter's
            // exception as the cause.
            @Override
            public void onFailure(Call<RequestCallRecordsResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口31 callerNum
    public void getCdrByCallerNum( String callerNum, final ReqCallBack<RequestCallRecordsResult> reqCallBack) {
        //创建请求接口对象
        IGetCdrByCallerNum service = retrofit.create(IGetCdrByCallerNum.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestCallRecordsResult> call = service.getCdrByCallerNum(callerNum);
        //执行请求
        call.enqueue(new Callback<RequestCallRecordsResult>() {
            // Filters call records by the "callerNum" query parameter.
            @Override
            public void onResponse(Call<RequestCallRecordsResult> call, Response<RequestCallRecordsResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Same cause-first failure text.
            @Override
            public void onFailure(Call<RequestCallRecordsResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口32 calleeNum
    public void getCdrByCalleeNum( String calleeNum, final ReqCallBack<RequestCallRecordsResult> reqCallBack) {
        //创建请求接口对象
        IGetCdrByCalleeNum service = retrofit.create(IGetCdrByCalleeNum.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestCallRecordsResult> call = service.getCdrByCalleeNum(calleeNum);
        //执行请求
        call.enqueue(new Callback<RequestCallRecordsResult>() {
            // Filters by the "calleeNum" query parameter, with the same result type as the caller
            // filter.
            @Override
            public void onResponse(Call<RequestCallRecordsResult> call, Response<RequestCallRecordsResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Failure text follows the shared rule.
            @Override
            public void onFailure(Call<RequestCallRecordsResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口33 callType
    public void getCdrByCallType( String callType, final ReqCallBack<RequestCallRecordsResult> reqCallBack) {
        //创建请求接口对象
        IGetCdrByCallType service = retrofit.create(IGetCdrByCallType.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestCallRecordsResult> call = service.getCdrByCallType(callType);
        //执行请求
        call.enqueue(new Callback<RequestCallRecordsResult>() {
            // Filters by the "callType" query parameter; the value is passed through as a string
            // without any check here.
            @Override
            public void onResponse(Call<RequestCallRecordsResult> call, Response<RequestCallRecordsResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Cause text when present, else "error:" plus the message.
            @Override
            public void onFailure(Call<RequestCallRecordsResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口34 recordId
    public void delCdr( String recordId, final ReqCallBack<RequestResult> reqCallBack) {
        //创建请求接口对象
        IDelCdr service = retrofit.create(IDelCdr.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.delCdr(recordId);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            // Deletes one call record, identified by the "recordId" query parameter.
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Same cause-first failure handling.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口35
    public void sendSipMessage( Map<String, String> params, final ReqCallBack<RequestResult> reqCallBack) {
        //创建请求接口对象
        ISendSipMessage service = retrofit.create(ISendSipMessage.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.sendSipMessage(params);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            // Sends the caller's parameters to sip/app/sendSipMessage. Because the request is a
            // GET, the message content is part of the URL.
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Failure text follows the shared rule.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //接口36 confNum
    public void getConferenceMemList( String confNum, final ReqCallBack<RequestConferenceMemResult> reqCallBack) {
        //创建请求接口对象
        IGetConferenceMemList service = retrofit.create(IGetConferenceMemList.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestConferenceMemResult> call = service.getConferenceMemList(confNum);
        //执行请求
        call.enqueue(new Callback<RequestConferenceMemResult>() {
            // Lists a conference's members by the "confNum" query parameter. The same interface is
            // also used by the blocking variant below.
            @Override
            public void onResponse(Call<RequestConferenceMemResult> call, Response<RequestConferenceMemResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Cause text when present, otherwise "error:" plus the message.
            @Override
            public void onFailure(Call<RequestConferenceMemResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }
            }
        });
    }

    //同步执行
    public Response<RequestConferenceMemResult> getSyncConferenceMemList( String confNum) {
        //创建请求接口对象
        IGetConferenceMemList service = retrofit.create(IGetConferenceMemList.class);
        // Builds the same request as getConferenceMemList, but runs it on the calling thread
        // instead of enqueueing it.
        Call<RequestConferenceMemResult> call = service.getConferenceMemList(confNum);

        // execute() blocks for up to the connect and read timeouts, so the read timeout of 1200 s
        // can hold the calling thread for 20 minutes.
        try {
            //执行此行代码的当前线程会被暂停，直到服务器响应返回及响应体被解析

            return call.execute();

        } catch (IOException e) {
            // An I/O failure is only printed. The caller cannot tell a network error from other
            // null cases except by the null return.
            e.printStackTrace();
        }
        // null means the request failed with an IOException. A non-null Response may still carry
        // an HTTP error status.
        return null;

    }


    //接口37
    public void createOrUpdateMonitor( Map<String, String> memberMap, final ReqCallBack<RequestResult> reqCallBack) {
        //创建请求接口对象
        ICreateOrUpdateMonitor service = retrofit.create(ICreateOrUpdateMonitor.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.createOrUpdateMonitor(memberMap);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            // The map goes to ptt/app/updateMonitorFlag, a different name from the method's.
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Same cause-first failure text.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }

            }
        });
    }

    //接口38
    public void createOrUpdateDefGroup( Map<String, String> memberMap, final ReqCallBack<RequestResult> reqCallBack) {
        //创建请求接口对象
        ICreateOrUpdateDefGroup service = retrofit.create(ICreateOrUpdateDefGroup.class);
        //调用接口里面的方法 ---- 返回的是Call<T>
        Call<RequestResult> call = service.createOrUpdateDefGroup(memberMap);
        //执行请求
        call.enqueue(new Callback<RequestResult>() {
            // The map goes to ptt/app/createOrUpdateDefGroup as query parameters.
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                //请求成功 这里拿到OK返回的数据
                reqCallBack.onReqSuccess(response);
            }

            // Failure text follows the shared rule.
            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {

                if(t.getCause()!=null){
                    reqCallBack.onReqFailed(t.getCause().toString());
                }else{
                    reqCallBack.onReqFailed("error:" + t.getMessage());
                }

            }
        });
    }


//--------------------------------------------retrofit 请求接口--------

    //接口1
    private interface IGetGetAllUser {
        @GET("user/app/getAllUser")
        Call<RequestAllUserResult> getAllUser();
    }

    //接口2
    private interface IGetGroupUser {
        /**
         * Every key and value of the map is URL-encoded and appended as a query parameter.
         */
        @GET("user/app/getGroupUser")
        Call<RequestAllUserResult> getGroupUser(@QueryMap Map<String, String> params);
    }

    //接口3
    private interface IAddUser {
        /**
         * Retrofit appends the query-map entries to this path.
         */
        @GET("user/app/addUser?")
        Call<RequestResult> addUser(@QueryMap Map<String, String> params);
    }
    //接口4
    private interface IGetAllPttGroup {
        /**
         * No parameters, so the URL is the path alone.
         */
        @GET("ptt/app/getAllPttGroup")
        Call<RequestAllPttGroupResult> getAllPttGroup();
    }

    //接口5 groupNum
    private interface IDelPttGroup {
        /**
         * One named parameter, for example "?groupNum=100".
         */
        @GET("ptt/app/delPttGroup")
        Call<RequestResult> delPttGroup(@Query("groupNum") String groupNum );
    }

    //接口6
    private interface ICreatePttGroup {
        /**
         * All fields come from the caller's map.
         */
        @GET("ptt/app/createPttGroup")
        Call<RequestResult> createPttGroup( @QueryMap Map<String,String> params);
    }

    //接口7
    private interface ICreateTmpPttGroup {
        /**
         * Same shape as createPttGroup, on a separate path.
         */
        @GET("ptt/app/createTmpPttGroup")
        Call<RequestResult> createTmpPttGroup( @QueryMap Map<String,String> params);
    }

    //接口8 groupNum  组内列表
    private interface IGetPttGroupList {
        /**
         * The path names members by group number, which is what the outer getPttGroupList actually
         * retrieves.
         */
        @GET("ptt/app/getMemberListByGroupNum")
        Call<RequestGroupMemberResult> getPttGroupList(@Query("groupNum") String groupNum);
    }

    //接口9
    private interface IAddMemberToPttGroup{

        /**
         * Map-driven query for adding members.
         */
        @GET("ptt/app/addMemberToPttGroup")
        Call<RequestResult> addMemberToPttGroup ( @QueryMap Map<String,String> params );
    }

    //接口10
    private interface IDelMemberToPttGroup {
        /**
         * Map-driven query for removing members.
         */
        @GET("ptt/app/delMemberToPttGroup")
        Call<RequestResult> delMemberToPttGroup(@QueryMap Map<String, String> params);
    }

    //接口11   userNum
    private interface IGetGroupListOfUser {
        /**
         * One "userNum" parameter.
         */
        @GET("ptt/app/getPttGroupListByUserNum")
        Call<RequestAllPttGroupResult> getGroupListOfUser(@Query("userNum") String userNum);
    }

    //接口12  userNum
    private interface IGetGroupListOfUserV2 {
        /**
         * Same parameter as V1, with a different response type.
         */
        @GET("ptt/app/getPttGroupListByUserNumV2")
        Call<RequestAllPttGroupAndMonitorResult> getGroupListOfUserV2(@Query("userNum") String userNum);
    }

    //接口13  userNum 去除自己
    private interface IGetAllUserExceptSelf {
        /**
         * The user list without the given userNum, according to the path.
         */
        @GET("user/app/getOtherUser")
        Call<RequestAllUserResult> getAllUserExceptSelf(@Query("userNum") String userNum);
    }

    //接口14
    private interface IGetGroupUserExceptSelf {
        /**
         * Group users without the caller, with parameters taken from the map.
         */
        @GET("user/app/getGroupOtherUser")
        Call<RequestAllUserResult> getGroupUserExceptSelf(@QueryMap Map<String, String> params);
    }

    // 接口15
    private interface IStartAudioConference {
        /**
         * Conference start, with parameters from the map.
         */
        @GET("conf/app/startAudioConference")
        Call<RequestResult> startAudioConference(@QueryMap Map<String,String> params);
    }

    //接口16
    private interface IPttSnatch {
        /**
         * Map-driven query, used by the display-oriented failure handling above.
         */
        @GET("ptt/app/pttSnatch")
        Call<RequestResult> pttSnatch(@QueryMap Map<String,String> paramMap);
    }

    //接口17
    private interface IPttFree {
        /**
         * Same shape as pttSnatch.
         */
        @GET("ptt/app/pttFree")
        Call<RequestResult> pttFree(@QueryMap Map<String,String> paramsMap);
    }

    //接口18  userNum
    private interface IGetUserInfo {
        /**
         * One "userNum" parameter.
         */
        @GET("user/app/getUserInfo")
        Call<RequestUserInfoResult> getUserInfo(@Query("userNum") String userNum);
    }

    //接口19
    private interface IAddMember {
        /**
         * Conference member add, with parameters from the map.
         */
        @GET("conf/app/addMember")
        Call<RequestResult> addMember(@QueryMap Map<String,String> conference);
    }

    //接口20
    private interface IDeleteMember {
        /**
         * Conference member delete, with parameters from the map.
         */
        @GET("conf/app/deleteMember")
        Call<RequestResult> deleteMember(@QueryMap Map<String,String> conference);
    }

    //接口21
    private interface ISetMemberSpeak {
        /**
         * Map-driven query.
         */
        @GET("conf/app/setMemberSpeak")
        Call<RequestResult> setMemberSpeak(@QueryMap Map<String, String> conference);
    }

    //接口22 confNum
    private interface IDestroyConf {
        /**
         * One "confNum" parameter.
         */
        @GET("conf/app/destroyConf")
        Call<RequestResult> destroyConf(@Query("confNum") String confNum);
    }

    //接口23
    private interface IForceInterposeCall {
        /**
         * Path with a capitalized final segment.
         */
        @GET("call/app/ForceInterposeCall")
        Call<RequestResult> forceInterposeCall(@QueryMap Map<String,String> conference);
    }

    //接口24
    private interface IForceRemoveCall {
        /**
         * Path with a capitalized final segment.
         */
        @GET("call/app/ForceRemoveCall")
        Call<RequestResult> forceRemoveCall( @QueryMap Map<String,String> conference);
    }

    //接口25
    private interface IForceMonitorCall {
        @GET("/call/app/ForceMonitorCall")
        Call<RequestResult> forceMonitorCall(@QueryMap Map<String,String> conference);
    }

    //接口26
    private interface IHoldToggle {
        /**
         * Map-driven query.
         */
        @GET("call/app/holdToggle")
        Call<RequestResult> holdToggle(@QueryMap Map<String,String> conference);
    }

    //接口27
    private interface IHold {
        /**
         * Map-driven query.
         */
        @GET("call/app/hold")
        Call<RequestResult> hold(@QueryMap Map<String,String> conference);
    }

    //接口28
    private interface IUnHold {
        /**
         * Map-driven query.
         */
        @GET("call/app/unHold")
        Call<RequestResult> unHold(@QueryMap Map<String,String> conference);
    }

    //接口29
    private interface ICallHold {
        /**
         * Map-driven query.
         */
        @GET("call/app/callHold")
        Call<RequestResult> callHold(@QueryMap Map<String,String> conference);
    }

    //接口30
    private interface IGetAllCdr {
        /**
         * No parameters.
         */
        @GET("cdr/app/getAllCdr")
        Call<RequestCallRecordsResult> getAllCdr();
    }

    //接口31 callerNum
    private interface IGetCdrByCallerNum {
        /**
         * One "callerNum" parameter.
         */
        @GET("cdr/app/getCdrByCallerNum")
        Call<RequestCallRecordsResult> getCdrByCallerNum(@Query("callerNum") String callerNum);
    }

    //接口32 calleeNum
    private interface IGetCdrByCalleeNum {
        /**
         * One "calleeNum" parameter.
         */
        @GET("cdr/app/getCdrByCalleeNum")
        Call<RequestCallRecordsResult> getCdrByCalleeNum(@Query("calleeNum") String calleeNum);
    }

    //接口33 callType
    private interface IGetCdrByCallType {
        /**
         * One "callType" parameter.
         */
        @GET("cdr/app/getCdrByCallType")
        Call<RequestCallRecordsResult> getCdrByCallType(@Query("callType") String callType);
    }

    //接口34 recordId
    private interface IDelCdr {
        /**
         * One "recordId" parameter.
         */
        @GET("cdr/app/delCdr")
        Call<RequestResult> delCdr(@Query("recordId") String recordId);
    }

    //接口35
    private interface ISendSipMessage {
        /**
         * The message fields are sent as query parameters.
         */
        @GET("sip/app/sendSipMessage")
        Call<RequestResult> sendSipMessage(@QueryMap Map<String,String> conference);
    }

    //接口36
    private interface IGetConferenceMemList {
        /**
         * Shared by both the asynchronous and the blocking conference member calls.
         */
        @GET("ptt/app/getConferenceMemList")
        Call<RequestConferenceMemResult> getConferenceMemList(@Query("confNum") String confNum);
    }


    //接口37
    private interface ICreateOrUpdateMonitor {
        /**
         * The path ends in updateMonitorFlag.
         */
        @GET("ptt/app/updateMonitorFlag")
        Call<RequestResult> createOrUpdateMonitor(@QueryMap Map<String,String> params);
    }

    //接口38
    private interface ICreateOrUpdateDefGroup {
        /**
         * Map-driven query.
         */
        @GET("ptt/app/createOrUpdateDefGroup")
        Call<RequestResult> createOrUpdateDefGroup(@QueryMap Map<String,String> params);
    }



    /**
     * Installed only for non-public-certificate TLS. Each check is delegated to the platform's
     * default HttpsURLConnection hostname verifier, so a host is accepted exactly when that
     * verifier accepts it. Being an inner class, each instance holds a reference to the
     * RequestManager that created it.
     */
    private class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}

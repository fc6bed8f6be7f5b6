/*
 * Wraps a Novate client so the app can send GET, form POST and JSON requests, upload files and
 * download files through one object. The constructor reads the stored user id and phone number and
 * puts them, with fixed keyword and company values, into headers. It also configures a shared
 * Novate.Builder with no cache, logging and timeouts of 10. Callers set a host with setBaseUrl and
 * then call a request method, which copies the host into the builder, builds a fresh Novate and
 * passes it the path, parameters, optional tag and callback. Results arrive only through that
 * callback.
 */
package com.dorlavel.sxshgps_haixin_sdk.http;

import android.content.Context;
import android.util.Log;

import com.dorlavel.sxshgps_haixin_sdk.util.SharedPreferencesHelper;
import com.tamic.novate.Novate;
import com.tamic.novate.callback.ResponseCallback;
import com.tamic.novate.callback.RxFileCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 基于Novate用于统一调用api接口
 *
 */
public class HttpUtils {
    /**
     * Selectors passed to request to choose the HTTP form; any value other than POST or JSON falls
     * through to GET.
     */
    private static final int REQUEST_GET = 0;
    private static final int REQUEST_POST = 1;
    private static final int REQUEST_JSON = 2;

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Null until setBaseUrl is called; request pushes it into the builder even when null, while
     * the upload and download methods do so only when it is set.
     */
    private String baseUrl;
    /**
     * Holds the headers and options from the constructor; every request calls build() on it, so
     * each call gets a new Novate with the same settings and the latest base URL.
     */
    private Novate.Builder builder;
    private static HttpUtils httpUtils;
    private Context mContext;
    /**
     * Read once at construction, so a user id or phone number saved later is only picked up by a
     * new instance.
     */
    private String userId;
    private String phone;


    public static synchronized HttpUtils getInstance(Context mContext) {
        if (httpUtils == null) {
            httpUtils = new HttpUtils(mContext);
        }
        return new HttpUtils(mContext);
    }

    /**
     * 获取统一的HTTP请求框架
     *
     * @param mContext
     */
    public HttpUtils(Context mContext) {
        this.mContext = mContext;
        // With a null context the preferences are skipped, and userId and phone stay null and go
        // into the header map as null values.
        if (this.mContext != null) {
            userId = (String) new SharedPreferencesHelper(mContext, "SharedPreferences_User").getSharedPreference("userId", "");
            phone = (String) new SharedPreferencesHelper(mContext, "SharedPreferences_Common").getSharedPreference("phone_number", "");
        }
        Map<String, String> headers = new HashMap<>();
        // These four headers are sent with every request built from this builder.
        headers.put("keyword", "SxSh");
        headers.put("Comp", "SXSH");
        headers.put("userId", userId);
        headers.put("phone", phone);
        Log.e("aaaaaaa", "headers-userId:****"+userId);
        Log.e("aaaaaaa", "headers-phone:****"+phone);
        builder = new Novate.Builder(mContext);
        builder.addHeader(headers)
                .addCache(false)
                .connectTimeout(10)
                .readTimeout(10)
                .addLog(true);
    }

    private void checkBaseUrl() {
        // Must run before builder.build() so the built Novate resolves paths against the current
        // host.
        builder.baseUrl(baseUrl);
    }

    /**
     * 设置主机地址
     *
     * @param baseUrl
     * @return
     */
    public HttpUtils setBaseUrl(String baseUrl) {
        // Only stores the host; it takes effect when the next request method calls checkBaseUrl.
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * params must not be null, because its toJson is called for the log line before the switch;
     * GET and POST send params.getParameter(), while JSON sends params.toJson() as the body.
     */
    private void request(int requestType, String url, RequestParam params, String tag, ResponseCallback callback) {
        checkBaseUrl();
        Log.e("aaaaaaa", "接口请求：" + baseUrl + url + params.toJson());

        switch (requestType) {
            case REQUEST_POST:
                builder.build().rxPost(tag, url, params.getParameter(), callback);
                break;
            case REQUEST_JSON:
                Log.e("aaaa", "json请求:" + params.toJson());
                builder.build().rxJson(tag, url, params.toJson(), callback);
                break;
            case REQUEST_GET:
            default:
                builder.build().rxGet(tag, url, params.getParameter(), callback);
                break;
        }
    }

    /**
     * 伪同步请求
     */
    public void synRequeset() {

    }

    /**
     * 请求方法
     *
     * @param url
     * @param params
     * @param callback
     */
    public void getRequest(String url, RequestParam params, ResponseCallback callback) {
        // Overloads without a tag pass null, and overloads without params pass a new empty
        // RequestParam, so such a call sends no parameter values.
        this.request(HttpUtils.REQUEST_GET, url, params, null, callback);
    }


    /**
     * 请求方法
     *
     * @param url
     * @param params
     * @param callback
     */
    public void getRequest(String url, RequestParam params, String tag, ResponseCallback callback) {
        this.request(HttpUtils.REQUEST_GET, url, params, tag, callback);
    }


    public void postRequest(String url, RequestParam params, ResponseCallback callback) {
        this.request(HttpUtils.REQUEST_POST, url, params, null, callback);
    }

    public void postRequest(String url, ResponseCallback callback) {
        this.request(HttpUtils.REQUEST_POST, url, new RequestParam(), null, callback);
    }

    public void postRequest(String url, String tag, ResponseCallback callback) {
        this.request(HttpUtils.REQUEST_POST, url, new RequestParam(), tag, callback);
    }

    public void postRequest(String url, RequestParam params, String tag, ResponseCallback callback) {
        this.request(HttpUtils.REQUEST_POST, url, params, tag, callback);
    }

    public void jsonRequest(String url, RequestParam params, ResponseCallback callback) {
        this.request(HttpUtils.REQUEST_JSON, url, params, null, callback);
    }

    public void jsonRequest(String url, ResponseCallback callback) {
        this.request(HttpUtils.REQUEST_JSON, url, new RequestParam(), null, callback);
    }

    /***json实体请求**/
    public void jsonRequestStrParams(String url, String params,ResponseCallback callback) {
        // Sends params as the JSON body exactly as given, without going through RequestParam, and
        // always with a null tag.
        checkBaseUrl();
        Log.e("aaaa", "接口请求：" + baseUrl + url + params);
        Log.e("aaaa", "json请求:" + params);
        builder.build().rxJson(null, url, params, callback);
    }

    public void jsonRequest(String url, String tag, ResponseCallback callback) {
        this.request(HttpUtils.REQUEST_JSON, url, new RequestParam(), tag, callback);
    }

    public void jsonRequest(String url, RequestParam params, String tag, ResponseCallback callback) {
        this.request(HttpUtils.REQUEST_JSON, url, params, tag, callback);
    }

    /**
     * get 无参数请求
     *
     * @param url
     * @param callback
     */
    public void getRequest(String url, ResponseCallback callback) {
        this.request(HttpUtils.REQUEST_GET, url, new RequestParam(), null, callback);
    }

    /**
     * get 无参数请求(带Tag)
     *
     * @param url      None http the Request url
     * @param tag      Request tag
     * @param callback
     */
    public void getRequest(String url, String tag, ResponseCallback callback) {
        this.request(HttpUtils.REQUEST_GET, url, new RequestParam(), tag, callback);
    }


    /**
     * 单张图片上传
     *
     * @param mContext
     * @param url
     * @param file
     * @param callback
     */
    public void upLoadFile(Context mContext, String url, File file, ResponseCallback callback) {
        // Delegates to the tagged overload with a null tag.
        this.upLoadFile(url, file, null, callback);
    }

    /**
     * 单张图片上传
     *
     * @param url
     * @param file     File to upload
     * @param callback
     */
    public void upLoadFile(String url, File file, String tag, ResponseCallback callback) {
        Log.e("aaaa", url + file.getAbsolutePath());
        // Unlike request, this applies the base URL only when one has been set, so an upload made
        // before setBaseUrl uses whatever URL the builder already holds.
        if (baseUrl != null) checkBaseUrl();
        builder.build().rxUploadWithPart(tag, url, file, callback);
    }

    /**
     * 多张图片以Part方式上传
     *
     * @param url
     * @param files
     * @param callback
     */
    public void upLoadFile(String url, List<File> files, ResponseCallback callback) {
        this.upLoadFile(url, files, null, callback);
    }

    /**
     * 多张图片以Part方式上传
     *
     * @param url
     * @param files
     * @param callback
     */
    public void upLoadFile(String url, List<File> files, String tag, ResponseCallback callback) {
        Log.e("aaaa", url + files.size());
        if (baseUrl != null) checkBaseUrl();
        builder.build().rxUploadWithPartListByFile(tag, url, files, callback);
    }

    /**
     * 以请求body方式上传
     *
     * @param url
     * @param body
     * @param callback
     */
    public void uploadFileWithBody(Object tag, String url, RequestBody body, ResponseCallback callback) {
        Log.e("aaaa", baseUrl + url);
        if (baseUrl != null) checkBaseUrl();
        // The caller builds the RequestBody, so its content type and layout are up to the caller;
        // the tag here is an Object rather than a String.
        builder.build().rxUploadWithBody(tag, url, body, callback);
    }


    /**
     * 文件下载
     *
     * @param url          下载路径
     */
        public void downloadFile(String url, RxFileCallBack back) {
            Log.e("aaaa",url);
            if (baseUrl != null) checkBaseUrl();
            builder.build().rxDownload(url, back);
        }
    public void downloadFile2(String url, RxFileCallBack back) {
        Log.e("aaaa", url);
        RequestParam requestParam=new RequestParam();
        // Fetches url with a plain GET and empty parameters and does not call checkBaseUrl, so it
        // relies on any base URL left in the builder by an earlier call.
        builder.build().rxGet(url, requestParam.getParameter(), back);
    }


}

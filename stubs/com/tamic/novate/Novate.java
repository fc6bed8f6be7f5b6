// Stand-in for Novate, a Retrofit/RxJava HTTP client (not served on Maven Central): a small working
// replacement with only the members com.dorlavel.sxshgps_haixin_sdk calls, doing the requests on
// okhttp and calling back on the main thread.
package com.tamic.novate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tamic.novate.callback.ResponseCallback;
import com.tamic.novate.callback.RxFileCallBack;
import com.tamic.novate.download.UpLoadCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class Novate {
    private static final String TAG = "Novate";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FILE = MediaType.parse("application/octet-stream");
    /** One connection pool and dispatcher for every Novate built. */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final OkHttpClient client;
    private final Map<String, String> headers;
    private final String baseUrl;

    private Novate(OkHttpClient client, Map<String, String> headers, String baseUrl) {
        this.client = client;
        this.headers = headers;
        this.baseUrl = baseUrl;
    }

    public void rxGet(Object tag, String url, Map<String, Object> params, ResponseCallback callback) {
        HttpUrl.Builder query = resolve(url).newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            query.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        enqueue(tag, new Request.Builder().url(query.build()).get(), callback);
    }

    public void rxGet(String url, Map<String, Object> params, ResponseCallback callback) {
        rxGet(url, url, params, callback);
    }

    /** A form post of params. */
    public void rxPost(Object tag, String url, Map<String, Object> params, ResponseCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        enqueue(tag, new Request.Builder().url(resolve(url)).post(form.build()), callback);
    }

    public void rxJson(Object tag, String url, String json, ResponseCallback callback) {
        enqueue(tag, new Request.Builder().url(resolve(url)).post(RequestBody.create(JSON, json)), callback);
    }

    public void rxUploadWithPart(Object tag, String url, File file, ResponseCallback callback) {
        rxUploadWithPartListByFile(tag, url, java.util.Collections.singletonList(file), callback);
    }

    /** A multipart post with one part named "file" per file. */
    public void rxUploadWithPartListByFile(Object tag, String url, List<File> files, ResponseCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (File file : files) {
            body.addFormDataPart("file", file.getName(), RequestBody.create(FILE, file));
        }
        rxUploadWithBody(tag, url, body.build(), callback);
    }

    public void rxUploadWithBody(Object tag, String url, RequestBody body, ResponseCallback callback) {
        if (callback instanceof UpLoadCallback) {
            body = new CountingBody(body, tag, (UpLoadCallback) callback);
        }
        enqueue(tag, new Request.Builder().url(resolve(url)).post(body), callback);
    }

    /** A GET whose body the callback saves to its file. */
    public void rxDownload(String url, RxFileCallBack callback) {
        enqueue(url, new Request.Builder().url(resolve(url)).get(), callback);
    }

    private HttpUrl resolve(String url) {
        HttpUrl resolved = baseUrl == null ? HttpUrl.parse(url) : HttpUrl.get(baseUrl).resolve(url);
        if (resolved == null) {
            throw new IllegalArgumentException("bad url: " + baseUrl + " " + url);
        }
        return resolved;
    }

    private void enqueue(Object tag, Request.Builder request, ResponseCallback callback) {
        callback.setTag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    MAIN.post(() -> callback.onCancel(tag, new Throwable("canceled", e)));
                } else {
                    MAIN.post(() -> callback.onFailure(call, e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    Object data = callback.onHandleResponse(body);
                    MAIN.post(() -> {
                        callback.onNext(tag, call, data);
                        callback.onCompleted(tag);
                    });
                } catch (Exception e) {
                    MAIN.post(() -> callback.onError(tag, new Throwable(e.toString(), e)));
                }
            }
        });
    }

    /** Reports to an UpLoadCallback how much of the body has been written. */
    private static final class CountingBody extends RequestBody {
        private final RequestBody body;
        private final Object tag;
        private final UpLoadCallback callback;

        CountingBody(RequestBody body, Object tag, UpLoadCallback callback) {
            this.body = body;
            this.tag = tag;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    int progress = total > 0 ? (int) (written * 100 / total) : 100;
                    boolean done = written >= total;
                    MAIN.post(() -> callback.onProgress(tag, progress, total, done));
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }

    public static final class Builder {
        private final Context context;
        private final Map<String, String> headers = new HashMap<>();
        private boolean cache;
        private boolean log;
        private int connectTimeout = 10;
        private int readTimeout = 10;
        private String baseUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addHeader(Map<String, String> headers) {
            this.headers.putAll(headers);
            return this;
        }

        /** Keeps responses in an HTTP cache under the app's cache directory. */
        public Builder addCache(boolean cache) {
            this.cache = cache;
            return this;
        }

        /** Seconds. */
        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /** Seconds. */
        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /** Logs each request with its response code. */
        public Builder addLog(boolean log) {
            this.log = log;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Novate build() {
            OkHttpClient.Builder client = BASE_CLIENT.newBuilder()
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS);
            if (cache && context != null) {
                client.cache(new Cache(new File(context.getCacheDir(), "novate"), 10L * 1024 * 1024));
            }
            if (log) {
                client.addInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    Log.d(TAG, chain.request().method() + " " + chain.request().url() + " -> " + response.code());
                    return response;
                });
            }
            return new Novate(client.build(), new HashMap<>(headers), baseUrl);
        }
    }
}

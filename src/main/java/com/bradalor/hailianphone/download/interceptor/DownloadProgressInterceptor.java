package com.bradalor.hailianphone.download.interceptor;

import com.bradalor.hailianphone.util.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps each response body so that reading it logs the download progress in steps of 10 %
 * (or every MB when the length is unknown).
 */
public class DownloadProgressInterceptor implements Interceptor {
    private static final String TAG = "DownloadProgress";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        if (body == null) {
            return response;
        }
        return response.newBuilder()
                .body(new ProgressBody(body, chain.request().url().toString()))
                .build();
    }

    private static class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private final String url;
        private BufferedSource source;

        ProgressBody(ResponseBody body, String url) {
            this.body = body;
            this.url = url;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(counting(body.source()));
            }
            return source;
        }

        private Source counting(Source delegate) {
            return new ForwardingSource(delegate) {
                private long read;
                private long lastStep = -1;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    if (n > 0) {
                        read += n;
                    }
                    long total = contentLength();
                    long step = total > 0 ? read * 10 / total : read / (1024 * 1024);
                    if (step != lastStep || n == -1) {
                        lastStep = step;
                        Logger.d(TAG, url + " " + read + "/" + total + (n == -1 ? " done" : ""));
                    }
                    return n;
                }
            };
        }
    }
}

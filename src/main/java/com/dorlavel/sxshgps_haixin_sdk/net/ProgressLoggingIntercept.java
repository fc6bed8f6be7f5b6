/*
 * Interceptor that times each call, logs the URL, elapsed milliseconds and response headers, and
 * replaces the body with a ProgressResponseBody. The listener then hears of bytes as the consumer
 * reads the body.
 */
package com.dorlavel.sxshgps_haixin_sdk.net;

import android.content.Context;

import com.dorlavel.sxshgps_haixin_sdk.util.L;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ProgressLoggingIntercept implements Interceptor {

    private ProgressResponseListener listener;
    private Context mCtx;

    /**
     * The one-argument form passes a null context.
     */
    ProgressLoggingIntercept(ProgressResponseListener listener) {
        this(listener,null);
    }
    ProgressLoggingIntercept(ProgressResponseListener listener,Context ctx) {
        this.listener = listener;
        this.mCtx=ctx;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // 包装响应体并返回
        long t1 = System.nanoTime();
        Response response = chain.proceed(chain.request());

        long t2 = System.nanoTime();
        // The nanosecond difference is divided by 1e6 to give milliseconds; for example, 2,500,000
        // ns logs as 2.5ms. The timing covers only the time until the response is returned, not
        // the later body read.
        L.d("进度",String.format("Received response for %s in %.1fms%n%s%n", response.request().url(), (t2 - t1) / 1e6d, response.headers()));

        // Progress events happen later, while the body is read, not inside this method.
        Response newResponse = response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();

        return newResponse;

    }
}

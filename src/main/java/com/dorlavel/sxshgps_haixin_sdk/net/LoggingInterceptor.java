/*
 * OkHttp interceptor that passes each request down the chain and returns the response untouched,
 * without logging anything.
 */
package com.dorlavel.sxshgps_haixin_sdk.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        return response;

    }
}

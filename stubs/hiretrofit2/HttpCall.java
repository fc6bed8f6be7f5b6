package hiretrofit2;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Part of the hiretrofit2 stand-in: the {@link Call} of one service method invocation. It builds
 * its OkHttp call on first use, runs it once, and turns the OkHttp response into a
 * {@link Response} (converted body for 2xx, buffered error body otherwise).
 */
final class HttpCall<T> implements Call<T> {
    private final Retrofit retrofit;
    private final ServiceMethod serviceMethod;
    private final Object[] args;
    private okhttp3.Call rawCall;
    private boolean executed;
    private volatile boolean canceled;

    HttpCall(Retrofit retrofit, ServiceMethod serviceMethod, Object[] args) {
        this.retrofit = retrofit;
        this.serviceMethod = serviceMethod;
        this.args = args;
    }

    private synchronized okhttp3.Call rawCall() {
        if (rawCall == null) {
            rawCall = retrofit.client.newCall(serviceMethod.toRequest(args));
        }
        return rawCall;
    }

    private synchronized okhttp3.Call start() {
        if (executed) {
            throw new IllegalStateException("Already executed.");
        }
        executed = true;
        okhttp3.Call call = rawCall();
        if (canceled) {
            call.cancel();
        }
        return call;
    }

    @Override
    public Response<T> execute() throws IOException {
        return parse(start().execute());
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        okhttp3.Call call;
        try {
            call = start();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            deliverFailure(callback, e);
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response rawResponse) {
                final Response<T> response;
                try {
                    response = parse(rawResponse);
                } catch (Throwable t) {
                    deliverFailure(callback, t);
                    return;
                }
                retrofit.callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(HttpCall.this, response);
                    }
                });
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                deliverFailure(callback, e);
            }
        });
    }

    private void deliverFailure(final Callback<T> callback, final Throwable t) {
        retrofit.callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(HttpCall.this, t);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private Response<T> parse(okhttp3.Response rawResponse) throws IOException {
        ResponseBody rawBody = rawResponse.body();
        if (!rawResponse.isSuccessful()) {
            try {
                ResponseBody buffered = ResponseBody.create(rawBody.contentType(), rawBody.bytes());
                return new Response<>(rawResponse, null, buffered);
            } finally {
                rawBody.close();
            }
        }
        int code = rawResponse.code();
        if (code == 204 || code == 205) {
            rawBody.close();
            return new Response<>(rawResponse, null, null);
        }
        if (serviceMethod.converter == null) {
            // a ResponseBody result: handed on open when @Streaming, else read into memory first
            if (serviceMethod.streaming) {
                return new Response<>(rawResponse, (T) rawBody, null);
            }
            try {
                return new Response<>(rawResponse,
                        (T) ResponseBody.create(rawBody.contentType(), rawBody.bytes()), null);
            } finally {
                rawBody.close();
            }
        }
        try {
            return new Response<>(rawResponse, (T) serviceMethod.converter.convert(rawBody), null);
        } finally {
            rawBody.close();
        }
    }

    @Override
    public void cancel() {
        canceled = true;
        okhttp3.Call call;
        synchronized (this) {
            call = rawCall;
        }
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public boolean isCanceled() {
        return canceled || (rawCall != null && rawCall.isCanceled());
    }

    @Override
    public Request request() {
        return rawCall().request();
    }
}

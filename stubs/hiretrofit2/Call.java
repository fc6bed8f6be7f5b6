package hiretrofit2;

import java.io.IOException;

import okhttp3.Request;

/**
 * Part of the hiretrofit2 stand-in (a small REST client on OkHttp): one request of a service
 * method, run once, either on the calling thread ({@link #execute}) or in the background
 * ({@link #enqueue}).
 */
public interface Call<T> {
    Response<T> execute() throws IOException;

    void enqueue(Callback<T> callback);

    void cancel();

    boolean isCanceled();

    Request request();
}

package hiretrofit2;

/**
 * Part of the hiretrofit2 stand-in (a small REST client on OkHttp): receives the outcome of
 * {@link Call#enqueue}. Every HTTP response, error statuses included, goes to onResponse; a
 * request that could not be made, sent or parsed goes to onFailure.
 */
public interface Callback<T> {
    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}

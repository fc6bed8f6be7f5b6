package hiretrofit2;

import okhttp3.Headers;
import okhttp3.ResponseBody;

/**
 * Part of the hiretrofit2 stand-in (a small REST client on OkHttp): an HTTP response with its
 * converted body (2xx) or its buffered error body (any other status).
 */
public final class Response<T> {
    private final okhttp3.Response rawResponse;
    private final T body;
    private final ResponseBody errorBody;

    Response(okhttp3.Response rawResponse, T body, ResponseBody errorBody) {
        this.rawResponse = rawResponse;
        this.body = body;
        this.errorBody = errorBody;
    }

    /** The OkHttp response; its body has already been read into {@link #body} or {@link #errorBody}. */
    public okhttp3.Response raw() {
        return rawResponse;
    }

    public int code() {
        return rawResponse.code();
    }

    public String message() {
        return rawResponse.message();
    }

    public Headers headers() {
        return rawResponse.headers();
    }

    public boolean isSuccessful() {
        return rawResponse.isSuccessful();
    }

    /** The converted body of a successful response; null for an error status or an empty reply. */
    public T body() {
        return body;
    }

    /** The body of an unsuccessful response; null when the response is successful. */
    public ResponseBody errorBody() {
        return errorBody;
    }

    @Override
    public String toString() {
        return rawResponse.toString();
    }
}

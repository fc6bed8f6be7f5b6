package hiretrofit2;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * Part of the hiretrofit2 stand-in (a small REST client on OkHttp): turns a response body into the
 * type a service method declares in its {@code Call<T>}.
 */
public interface Converter<F, T> {
    T convert(F value) throws IOException;

    abstract class Factory {
        /** The converter for type, or null when this factory does not handle it. */
        public abstract Converter<ResponseBody, ?> responseBodyConverter(Type type);
    }
}

package hiretrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import hiretrofit2.http.Body;
import hiretrofit2.http.FieldMap;
import hiretrofit2.http.FormUrlEncoded;
import hiretrofit2.http.GET;
import hiretrofit2.http.Multipart;
import hiretrofit2.http.POST;
import hiretrofit2.http.PartMap;
import hiretrofit2.http.Query;
import hiretrofit2.http.QueryMap;
import hiretrofit2.http.Streaming;
import hiretrofit2.http.Url;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Part of the hiretrofit2 stand-in: what one service method's annotations say (verb, path, body
 * kind, what each argument is), read once, and the OkHttp request built from a call's arguments.
 */
final class ServiceMethod {
    private static final RequestBody EMPTY_BODY = RequestBody.create(null, new byte[0]);

    private final Method method;
    private final HttpUrl baseUrl;
    private final String httpMethod;
    private final String relativeUrl;
    private final boolean formEncoded;
    private final boolean multipart;
    final boolean streaming;
    final Type responseType;
    final Converter<ResponseBody, ?> converter;
    private final Annotation[] parameterKinds;

    ServiceMethod(Method method, HttpUrl baseUrl, List<Converter.Factory> factories) {
        this.method = method;
        this.baseUrl = baseUrl;
        GET get = method.getAnnotation(GET.class);
        POST post = method.getAnnotation(POST.class);
        if ((get == null) == (post == null)) {
            throw error("needs exactly one of @GET or @POST");
        }
        httpMethod = get != null ? "GET" : "POST";
        relativeUrl = get != null ? get.value() : post.value();
        formEncoded = method.isAnnotationPresent(FormUrlEncoded.class);
        multipart = method.isAnnotationPresent(Multipart.class);
        streaming = method.isAnnotationPresent(Streaming.class);

        Type returnType = method.getGenericReturnType();
        if (!(returnType instanceof ParameterizedType)
                || ((ParameterizedType) returnType).getRawType() != Call.class) {
            throw error("must return Call<T>");
        }
        responseType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
        converter = responseType == ResponseBody.class ? null : converterFor(factories);

        Annotation[][] annotations = method.getParameterAnnotations();
        parameterKinds = new Annotation[annotations.length];
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof Query || a instanceof QueryMap || a instanceof FieldMap
                        || a instanceof PartMap || a instanceof Body || a instanceof Url) {
                    parameterKinds[i] = a;
                }
            }
            if (parameterKinds[i] == null) {
                throw error("parameter " + i + " has no hiretrofit2.http annotation");
            }
            if (parameterKinds[i] instanceof FieldMap && !formEncoded) {
                throw error("@FieldMap needs @FormUrlEncoded");
            }
            if (parameterKinds[i] instanceof PartMap && !multipart) {
                throw error("@PartMap needs @Multipart");
            }
        }
    }

    private Converter<ResponseBody, ?> converterFor(List<Converter.Factory> factories) {
        for (Converter.Factory factory : factories) {
            Converter<ResponseBody, ?> c = factory.responseBodyConverter(responseType);
            if (c != null) {
                return c;
            }
        }
        throw error("no converter for " + responseType);
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(method.getDeclaringClass().getSimpleName() + "."
                + method.getName() + ": " + message);
    }

    Request toRequest(Object[] args) {
        String url = relativeUrl;
        FormBody.Builder form = formEncoded ? new FormBody.Builder() : null;
        MultipartBody.Builder parts = multipart ? new MultipartBody.Builder().setType(MultipartBody.FORM) : null;
        RequestBody body = null;
        // the @Url argument (if any) decides the URL before the query parameters are added
        for (int i = 0; i < args.length; i++) {
            if (parameterKinds[i] instanceof Url) {
                url = String.valueOf(args[i]);
            }
        }
        HttpUrl resolved = baseUrl.resolve(url);
        if (resolved == null) {
            throw new IllegalArgumentException("Malformed URL. Base: " + baseUrl + ", Relative: " + url);
        }
        HttpUrl.Builder urlBuilder = resolved.newBuilder();
        for (int i = 0; i < args.length; i++) {
            Annotation kind = parameterKinds[i];
            Object arg = args[i];
            if (kind instanceof Query) {
                if (arg != null) {
                    urlBuilder.addQueryParameter(((Query) kind).value(), String.valueOf(arg));
                }
            } else if (kind instanceof QueryMap) {
                for (Map.Entry<?, ?> e : entries(arg, "Query")) {
                    urlBuilder.addQueryParameter(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            } else if (kind instanceof FieldMap) {
                for (Map.Entry<?, ?> e : entries(arg, "Field")) {
                    form.add(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            } else if (kind instanceof PartMap) {
                for (Map.Entry<?, ?> e : entries(arg, "Part")) {
                    parts.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + e.getKey() + "\"",
                            "Content-Transfer-Encoding", "binary"), (RequestBody) e.getValue());
                }
            } else if (kind instanceof Body) {
                if (arg == null) {
                    throw new IllegalArgumentException("Body parameter value must not be null.");
                }
                body = (RequestBody) arg;
            }
        }
        if (form != null) {
            body = form.build();
        } else if (parts != null) {
            body = parts.build();
        } else if (body == null && "POST".equals(httpMethod)) {
            body = EMPTY_BODY;
        }
        return new Request.Builder().url(urlBuilder.build()).method(httpMethod, body).build();
    }

    private static Iterable<? extends Map.Entry<?, ?>> entries(Object map, String kind) {
        if (map == null) {
            throw new IllegalArgumentException(kind + " map was null.");
        }
        for (Map.Entry<?, ?> e : ((Map<?, ?>) map).entrySet()) {
            if (e.getKey() == null || e.getValue() == null) {
                throw new IllegalArgumentException(kind + " map contained a null key or value for key '"
                        + e.getKey() + "'.");
            }
        }
        return ((Map<?, ?>) map).entrySet();
    }
}

package hiretrofit2;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Stand-in of the renamed REST client the app bundles (not served by any repository): a small
 * working one on OkHttp. {@link #create} makes an implementation of a service interface whose
 * methods carry the {@code hiretrofit2.http} annotations; each call builds the OkHttp request from
 * them, sends it with the given client and converts the body with the first converter factory
 * that takes its type. Callbacks run on the Android main thread unless an executor is given.
 */
public final class Retrofit {
    final OkHttpClient client;
    private final HttpUrl baseUrl;
    private final List<Converter.Factory> converterFactories;
    final Executor callbackExecutor;
    private final Map<Method, ServiceMethod> serviceMethods = new ConcurrentHashMap<>();

    private Retrofit(OkHttpClient client, HttpUrl baseUrl, List<Converter.Factory> converterFactories,
                     Executor callbackExecutor) {
        this.client = client;
        this.baseUrl = baseUrl;
        this.converterFactories = converterFactories;
        this.callbackExecutor = callbackExecutor;
    }

    public HttpUrl baseUrl() {
        return baseUrl;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        return new HttpCall<>(Retrofit.this, serviceMethod(method),
                                args != null ? args : new Object[0]);
                    }
                });
    }

    private ServiceMethod serviceMethod(Method method) {
        ServiceMethod result = serviceMethods.get(method);
        if (result == null) {
            result = new ServiceMethod(method, baseUrl, converterFactories);
            serviceMethods.put(method, result);
        }
        return result;
    }

    public static final class Builder {
        private OkHttpClient client;
        private HttpUrl baseUrl;
        private final List<Converter.Factory> converterFactories = new ArrayList<>();
        private Executor callbackExecutor;

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        /** The base of relative paths; it must end in '/'. An invalid URL throws IllegalArgumentException. */
        public Builder baseUrl(String baseUrl) {
            HttpUrl url = HttpUrl.get(baseUrl);
            List<String> segments = url.pathSegments();
            if (!"".equals(segments.get(segments.size() - 1))) {
                throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
            }
            this.baseUrl = url;
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public Builder callbackExecutor(Executor executor) {
            this.callbackExecutor = executor;
            return this;
        }

        public Retrofit build() {
            if (baseUrl == null) {
                throw new IllegalStateException("Base URL required.");
            }
            Executor executor = callbackExecutor;
            if (executor == null) {
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                executor = new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                };
            }
            return new Retrofit(client != null ? client : new OkHttpClient(), baseUrl,
                    Collections.unmodifiableList(new ArrayList<>(converterFactories)), executor);
        }
    }
}

package hiretrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/** Part of the hiretrofit2 stand-in (a small REST client on OkHttp): each entry of the Map argument is sent as a query parameter. */
@Documented
@Target(PARAMETER)
@Retention(RUNTIME)
public @interface QueryMap {}

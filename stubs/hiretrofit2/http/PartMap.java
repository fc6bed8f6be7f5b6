package hiretrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/** Part of the hiretrofit2 stand-in (a small REST client on OkHttp): each entry of the Map argument (name to RequestBody) is a part of the multipart body (needs @Multipart). */
@Documented
@Target(PARAMETER)
@Retention(RUNTIME)
public @interface PartMap {}

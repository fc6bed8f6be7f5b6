// Stand-in for Novate's error type (the Novate HTTP library is not served on Maven Central): a small
// working replacement written from the SDK's callers in com.dorlavel.sxshgps_haixin_sdk.http.
package com.tamic.novate;

/**
 * The error handed to ResponseCallback.onError/onCancel: an HTTP status that is not 2xx, a
 * response that could not be read, or a request that could not be built.
 */
public class Throwable extends Exception {

    public Throwable(String message, java.lang.Throwable cause) {
        super(message, cause);
    }
}

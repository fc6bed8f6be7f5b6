/*
 * Rejects a hostname check whose hostname or SSL session is null and passes every other check to
 * the platform's default HTTPS hostname verifier.
 */
package com.zalmevik.hirtc.android.kit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HiCloudHostnameVerifier implements HostnameVerifier {
    /**
     * Captured once at class initialization, so a later change to the default verifier is not seen
     * here.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        if (null == hostname || null == sslSession) {
            return false;
        }
        return PLATFORM_VERIFIER.verify(hostname, sslSession);
    }
}

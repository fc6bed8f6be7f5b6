package com.bradalor.hailianphone.net;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS socket factory the HTTPS clients share: a TLS context with the platform's default key
 * and trust managers, made once.
 */
public class SslContextFactory {

    private static volatile SslContextFactory mInstance;

    private final SSLSocketFactory socketFactory;

    private SslContextFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            socketFactory = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("TLS is not available", e);
        }
    }

    public static SslContextFactory getInstance() {
        if (mInstance == null) {
            synchronized (SslContextFactory.class) {
                if (mInstance == null) {
                    mInstance = new SslContextFactory();
                }
            }
        }
        return mInstance;
    }

    public SSLSocketFactory sslSocketFactory() {
        return socketFactory;
    }
}

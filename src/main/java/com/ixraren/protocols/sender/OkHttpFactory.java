/*
 * Holds a single process-wide OkHttpClient and TLS helper types for outgoing HTTP requests.
 * getClient creates the client on first use under a class lock, using a builder from
 * SNInstrumentation with 10-second connect, read and write timeouts. createSSLSocketFactory builds
 * a TLS socket factory whose trust manager forwards every check to the platform default X509 trust
 * manager. NoopHostnameVerifier likewise hands each hostname check to the default
 * HttpsURLConnection verifier.
 */
package com.ixraren.protocols.sender;

import android.annotation.SuppressLint;

import com.suning.statistics.tools.SNInstrumentation;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class OkHttpFactory {
    /**
     * Created eagerly when the class loads; getInstance always returns this object.
     */
    public static OkHttpFactory instance = new OkHttpFactory();

    @SuppressLint("TrulyRandom")
    public static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new TrustAllX509TrustManager()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }

        return ssfFactory;
    }

    public static OkHttpFactory getInstance() {
        return instance;
    }

    public OkHttpClient client = null;

    /**
     * Double-checked creation: the second null test inside the lock stops two racing threads from
     * each building a client.
     */
    public OkHttpClient getClient() {
        if (client == null) {
            synchronized (OkHttpFactory.class) {
                if (client == null) {
                    OkHttpClient.Builder builder = SNInstrumentation
                            .newBuilder3();

                    //设置超时
                    builder.connectTimeout(10L, TimeUnit.SECONDS);
                    builder.readTimeout(10L, TimeUnit.SECONDS);
                    builder.writeTimeout(10L, TimeUnit.SECONDS);
                    client = builder.build();
                }
            }
        }
        return client;
    }


    public static class TrustAllX509TrustManager implements X509TrustManager {

        private final X509TrustManager delegate;

        /**
         * The constructor is private, so only OkHttpFactory code creates instances; construction
         * throws IllegalStateException if no default trust manager exists.
         */
        private TrustAllX509TrustManager() {
            delegate = defaultTrustManager();
        }

        /**
         * A null KeyStore makes the factory load the platform's default trusted certificates; the
         * first X509TrustManager it offers is used.
         */
        private static X509TrustManager defaultTrustManager() {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("No X509TrustManager available");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            // Server chains are accepted or rejected exactly as the platform default trust manager
            // decides.
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }

    }

    public static class NoopHostnameVerifier implements HostnameVerifier {
        private NoopHostnameVerifier() {
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The result is whatever the platform default verifier returns for this hostname and
            // session.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}

/*
 * Builds an SSLContext that trusts a server chain if the platform trust store accepts it and
 * otherwise checks it against a key store read from a raw resource; the context's key managers
 * combine the platform's with the store's. On releases before API 11, the context's socket factory
 * is written by reflection into a static field of android.net.http.HttpsConnection. On later
 * releases, or after the first call, nothing happens. Every failure is logged and swallowed, so
 * callers get no signal beyond the log.
 */
package com.pelvazo.common.http;

import android.content.Context;
import android.os.Build;

import com.pelvazo.common.Log;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Utility for configuring the SSL stack to also accept certificates from a custom key store.
 */
public class SslUtils {

    /**
     * Set before any work starts, so a call that fails part-way is never retried by later calls.
     */
    private static boolean mKeyStoreInjected = false;

    private static final String KEY_ALGORITHM = "X509";
    private static final String SSL_PROTOCOL = "TLS";

    /**
     * Injects our custom key store into the SSLContext
     * 
     * @param appliCtx Application context of the app
     * @param keyStoreResource The resource ID of our key store file. Must be in BKS format
     */
    public static void injectCustomKeyStore(Context appliCtx, int keyStoreResource) {
        // Injects the custom key store into Android's HTTPS stack. This uses reflection on a
        // package-private class to replace the socket factory used to open SSL connections.
        // It is only done on platforms before API 11.
        try {
            if (!mKeyStoreInjected) {
                mKeyStoreInjected = true;
                // The API level is checked only after the flag is set, so on API 11 and later the
                // method simply marks itself done.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

                    // BKS is the Bouncy Castle key store format read by Android's provider; the
                    // resource stream is closed even if loading fails.
                    final KeyStore keyStore = KeyStore.getInstance("BKS");
                    final InputStream in = appliCtx.getResources().openRawResource(keyStoreResource);
                    try {
                        keyStore.load(in, "".toCharArray());
                    } finally {
                        in.close();
                    }

                    // The same store supplies the trusted certificates for the custom trust
                    // manager and the key material for client authentication.
                    TrustManagerFactory kustomTrustManFact = TrustManagerFactory.getInstance(KEY_ALGORITHM);
                    kustomTrustManFact.init(keyStore);
                    X509TrustManager customTrustManager = getX509TrustManager(kustomTrustManFact);

                    KeyManagerFactory kustomKeyManFact = KeyManagerFactory.getInstance(KEY_ALGORITHM);
                    kustomKeyManFact.init(keyStore, "".toCharArray());
                    KeyManager[] kustomKeyMan = kustomKeyManFact.getKeyManagers();

                    TrustManagerFactory platformTrustManFact = TrustManagerFactory.getInstance(KEY_ALGORITHM);
                    // Initialising with a null KeyStore makes the factory use the platform's
                    // default trusted certificates.
                    platformTrustManFact.init((KeyStore) null);
                    X509TrustManager platformTrustMan = getX509TrustManager(platformTrustManFact);

                    // Without a platform trust manager, or without a custom one distinct from it,
                    // no context is built and only a debug line is logged.
                    if (platformTrustMan == null) {
                        Log.d("SslUtils::injectCustomKeyStore: no base trust manager");
                    } else if ((customTrustManager == null) || (customTrustManager == platformTrustMan)) {
                        Log.d("SslUtils::injectCustomKeyStore: no custom trust manager");
                    } else {
                        // combine the platform key managers with the ones from our key store
                        KeyManagerFactory platformKeyManFact = KeyManagerFactory.getInstance(KEY_ALGORITHM);
                        platformKeyManFact.init(null, "".toCharArray());
                        final KeyManager[] platformKeyMan = platformKeyManFact.getKeyManagers();

                        // Platform key managers are copied first and the store's after them; for
                        // example, one platform and one custom manager give an array of two with
                        // the platform one at index 0.
                        final int kustomKeyManKen = kustomKeyMan != null ? kustomKeyMan.length : 0;
                        final int platformKeyManLen = platformKeyMan != null ? platformKeyMan.length : 0;
                        KeyManager[] keyMan = new KeyManager[platformKeyManLen + kustomKeyManKen];
                        int idx = 0;
                        for (int i = 0; i < platformKeyManLen; i++) {
                            keyMan[idx++] = platformKeyMan[i];
                        }
                        for (int i = 0; i < kustomKeyManKen; i++) {
                            keyMan[idx++] = kustomKeyMan[i];
                        }

                        // A single combined trust manager takes the place of both, so every server
                        // chain goes through SmartTrustManager.
                        TrustManager trustMan[] = new TrustManager[] { new SmartTrustManager(platformTrustMan,
                                        customTrustManager) };

                        SSLContext context = SSLContext.getInstance(SSL_PROTOCOL);
                        context.init(keyMan, trustMan, new SecureRandom());

                        // set the private socket factory field of the package-private HttpsConnection class
                        final Class<?> httpsConnectionClass = Class.forName("android.net.http.HttpsConnection");
                        Field socketFactoryField = null;
                        // Scans the declared fields by name rather than calling getDeclaredField,
                        // so a missing field yields null and a debug log instead of an exception.
                        for (Field f : httpsConnectionClass.getDeclaredFields()) {
                            if ("mSslSocketFactory".equals(f.getName())) {
                                socketFactoryField = f;
                                break;
                            }
                        }

                        if (socketFactoryField == null) {
                            Log.d("SslUtils::injectCustomKeyStore: field not found");
                        } else {
                            // force the accessibility flag
                            socketFactoryField.setAccessible(true);

                            // set with a null receiver succeeds only for a static field; if the
                            // field is not static, the exception is caught and logged by the outer
                            // handler.
                            socketFactoryField.set(null, context.getSocketFactory());

                            Log.d("SslUtils::injectCustomKeyStore: succeeded");
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("SslUtils::injectCustomKeyStore: failed", e);
        }
    }

    /**
     * Fetches an X509TrustManager instance from the given TrustManagerFactory
     */
    private static X509TrustManager getX509TrustManager(TrustManagerFactory factory) throws NoSuchAlgorithmException {
        // Returns the first X509TrustManager the factory offers, or null when the factory is null,
        // returns no array or offers none.
        X509TrustManager ret = null;
        if (factory != null) {
            TrustManager[] trustManagers = factory.getTrustManagers();
            if (trustManagers != null) {
                for (TrustManager tm : trustManagers) {
                    if (tm instanceof X509TrustManager) {
                        ret = (X509TrustManager) tm;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Trust manager that delegates the SSL verification in the following order:
     * <ul>
     * <li>check with base (platform) trust manager</li>
     * <li>if check fails, check with custom (our custom key store)</li>
     * <li>if it still fails, bail</li>
     * </ul>
     */
    private static class SmartTrustManager implements X509TrustManager {

        /**
         * Platform trust manager; it is the only one consulted for client chains and for the
         * accepted issuers list.
         */
        private final X509TrustManager mBase;
        private final X509TrustManager mCustom;

        SmartTrustManager(X509TrustManager base, X509TrustManager custom) {
            mBase = base;
            mCustom = custom;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            mBase.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // A server chain the platform rejects gets a second check against the custom store,
            // whose exception then propagates; injectCustomKeyStore constructs this class only
            // after confirming the custom manager is non-null.
            try {
                mBase.checkServerTrusted(chain, authType);
            } catch (CertificateException caught) {
                if (mCustom != null) {
                    mCustom.checkServerTrusted(chain, authType);
                }
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Advertises only the platform's issuers, although chains from the custom store are
            // also accepted by checkServerTrusted.
            return mBase.getAcceptedIssuers();
        }
    }
}

/*
 * Builds an SSLSocketFactory that trusts exactly the supplied X.509 certificates, adding a client
 * key from a BKS store when one is given; the Context overload opens the certificates from raw
 * resources and hands them to the stream overload. The certificate streams are closed whether or
 * not building succeeds, and any failure is logged and turned into null.
 */
package org.velreren.net.toolbox;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.velreren.net.HttpLog;

/**
 * TLS socket factories that trust the given certificates, optionally with a client certificate.
 * A certificate that cannot be read gives null.
 */
public class HttpsTool {

    /**
     * @param certificates X.509 certificates to trust
     * @param bksFile      the client key store (BKS), or null
     * @param password     its password
     */
    public static SSLSocketFactory getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null makes an empty store, so only the certificates added below are
            // trusted.
            trustStore.load(null, null);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            int index = 0;
            for (InputStream certificate : certificates) {
                Certificate cert = certificateFactory.generateCertificate(certificate);
                // Aliases are "0", "1" and so on in array order; they only need to be distinct
                // within this store.
                trustStore.setCertificateEntry(Integer.toString(index++), cert);
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);
            KeyManagerFactory keyManagerFactory = null;
            if (bksFile != null) {
                KeyStore clientStore = KeyStore.getInstance("BKS");
                // password must be non-null here, as it unlocks both the store and its keys.
                clientStore.load(bksFile, password.toCharArray());
                keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(clientStore, password.toCharArray());
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; the null random source
            // leaves the platform default.
            sslContext.init(keyManagerFactory != null ? keyManagerFactory.getKeyManagers() : null,
                    trustManagerFactory.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            HttpLog.e("create ssl socket factory failed: %s", e);
            // Any failure, including a null certificate array or a wrong password, ends here with
            // null.
            return null;
        } finally {
            // Only the certificate streams are closed; bksFile stays the caller's to close.
            if (certificates != null) {
                for (InputStream certificate : certificates) {
                    closeQuietly(certificate);
                }
            }
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * @param rawIds ids of certificates in res/raw
     */
    public static SSLSocketFactory getSslSocketFactory(Context context, int[] rawIds) {
        InputStream[] certificates = new InputStream[rawIds.length];
        for (int i = 0; i < rawIds.length; i++) {
            certificates[i] = context.getResources().openRawResource(rawIds[i]);
        }
        // The opened resource streams are closed by the overload above.
        return getSslSocketFactory(certificates, null, null);
    }
}

/*
 * Builds TLS socket factories that trust only the given X.509 certificates and can also present a
 * PKCS#12 client key. createSslSocketFactory loads the certificates into an in-memory trust store
 * and builds trust and optional key managers from it. On any failure it logs and returns null. The
 * resource variant opens raw resources as streams and hands them to it.
 */
package org.velreren.net.utils;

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

import org.velreren.net.Logger;

/**
 * Socket factories that trust the app's own certificates (and present its client key, when one
 * is given).
 */
public class SslUtils {

    /**
     * @param certificates trusted certificates (X.509)
     * @param clientKey    a PKCS#12 client key store, or null
     * @param password     the key store's password
     */
    public static SSLSocketFactory createSslSocketFactory(InputStream[] certificates, InputStream clientKey,
                                                          String password) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty store, which the loop then fills.
            trustStore.load(null, null);
            int index = 0;
            for (InputStream in : certificates) {
                if (in == null) {
                    continue;
                }
                Certificate certificate = factory.generateCertificate(in);
                // Aliases are counted over non-null streams only, so streams {a, null, b} give
                // cert0 and cert1.
                trustStore.setCertificateEntry("cert" + index++, certificate);
                in.close();
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            KeyManagerFactory kmf = null;
            if (clientKey != null) {
                // A null password becomes an empty char array, which is used both to open the
                // PKCS#12 store and to unlock its key.
                char[] pass = password == null ? new char[0] : password.toCharArray();
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(clientKey, pass);
                kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, pass);
            }
            SSLContext context = SSLContext.getInstance("TLS");
            // With no client key, the null key managers mean no client certificate is offered, and
            // the null SecureRandom selects the default source.
            context.init(kmf == null ? null : kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return context.getSocketFactory();
        } catch (Exception e) {
            Logger.e(e, "createSslSocketFactory failed");
            // Callers must check for null: a bad certificate, a wrong password or a missing
            // algorithm all end here.
            return null;
        } finally {
            // Runs on success and on failure, so streams the loop never reached are closed too.
            closeQuietly(certificates);
        }
    }

    private static void closeQuietly(InputStream[] streams) {
        if (streams == null) {
            return;
        }
        for (InputStream in : streams) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Trusts the certificates stored as the given raw resources.
     */
    public static SSLSocketFactory createSslSocketFactoryFromResources(Context context, int[] rawIds) {
        InputStream[] streams = new InputStream[rawIds.length];
        try {
            for (int i = 0; i < rawIds.length; i++) {
                // openRawResource throws Resources.NotFoundException, a RuntimeException, for an
                // unknown id; any streams opened before it are closed below.
                streams[i] = context.getResources().openRawResource(rawIds[i]);
            }
        } catch (RuntimeException e) {
            Logger.e(e, "certificate resource missing");
            closeQuietly(streams);
            return null;
        }
        // No client key is presented; createSslSocketFactory closes these streams.
        return createSslSocketFactory(streams, null, null);
    }
}

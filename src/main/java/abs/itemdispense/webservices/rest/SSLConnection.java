/*
 * Supplies the TLS socket factory and the X509 trust manager that RetrofitClient hands to OkHttp.
 * Both are built lazily and cached in static fields. getSocketFactory resolves the trust manager
 * first, so both getters return the same manager instance. That manager comes from the platform's
 * default TrustManagerFactory.
 */
package abs.itemdispense.webservices.rest;

import abs.itemdispense.ItemDispenseLog;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLConnection {

    private SSLConnection() {

    }

    private static SSLSocketFactory socketFactory;
    private static X509TrustManager trustManager;

    /**
     * The trust manager is resolved before the context is initialized, so the factory and the
     * manager passed alongside it belong together.
     */
    static SSLSocketFactory getSocketFactory() {
        if (socketFactory == null) {
            if (trustManager == null) {
                trustManager = defaultTrustManager();
            }
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                socketFactory = sslContext.getSocketFactory();
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                ItemDispenseLog.e("allowAllSSL", e);
            }
        }
        return socketFactory;
    }

    static X509TrustManager getTrustManager() {
        if (trustManager == null) {
            trustManager = defaultTrustManager();
        }
        return trustManager;
    }

    // Platform trust manager backed by the system certificate store.
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            factory.init((KeyStore) null);
            // Returns the first X509TrustManager found. It returns null if none exists or setup
            // throws, and the getters then retry on their next call.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            ItemDispenseLog.e("allowAllSSL", e);
        }
        return null;
    }

    // Accepts every certificate without any check.
    public static class FakeX509TrustManager implements X509TrustManager {

        private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[]{};

        public void checkClientTrusted(X509Certificate[] chain, String authType) {

        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {

        }

        public X509Certificate[] getAcceptedIssuers() {
            return _AcceptedIssuers;
        }

    }
}

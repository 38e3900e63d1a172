/*
 * Accepts a TLS server chain only when it passes the platform's default X509 trust managers and
 * the leaf certificate's encoded public key equals one of the PEM keys from PinnedKeys.
 * checkServerTrusted() first rejects null or empty chains and key-exchange types without "RSA",
 * then runs the platform checks, then the key pinning.
 */
package app.auth.support;

import android.util.Base64;

import app.common.errors.CoreException;

import com.cyvevex.dp4mobile.common.managers.PinnedKeys;

import org.bouncycastle.util.Arrays;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * PinnedTrustManager is used to validate the server certificate against the system trust store
 * and a list of pinned public keys.
 */

public final class PinnedTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
        // client certificates are not checked
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        if (chain == null) {
            throw new CertificateException("checkServerTrusted: X509Certificate array is null");
        }

        if (chain.length == 0) {
            throw new CertificateException("checkServerTrusted: X509Certificate is empty");
        }

        // A type containing "RSA" is required. For example, "ECDHE_RSA" passes and "ECDHE_ECDSA"
        // throws.
        if (authType == null || !authType.contains("RSA")) {
            throw new CertificateException("checkServerTrusted: AuthType is not RSA : " + authType);
        }

        // Perform customary SSL/TLS checks
        try {
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            // Initialising with a null KeyStore uses the system's default trust store.
            trustManagerFactory.init((KeyStore) null);

            // Every returned manager must accept the chain. Any exception from them is wrapped
            // into a CertificateException.
            for (final TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
            }
        } catch (Exception e) {
            throw new CertificateException(e);
        }

        // Hardcode comparison with expected public key
        List<String> publicKeys;
        try {
            publicKeys = PinnedKeys.getInstance().getPublicKeys();
        } catch (CoreException e) {
            throw new CertificateException("checkServerTrusted: Not possible to access public cert files.");
        }

        // An empty or missing key list rejects every chain.
        if (publicKeys == null || publicKeys.size() == 0) {
            throw new CertificateException("checkServerTrusted: No public cert available.");
        }

        for (String publicKey : publicKeys) {

            // All whitespace is removed, so "-----BEGIN PUBLIC KEY-----" becomes
            // "-----BEGINPUBLICKEY-----" before the header check. A badly formatted key throws at
            // once, even if a later key in the list would match.
            String pkcs8Pem = publicKey.replaceAll("\\s|\\r|\\n", "");
            if (!(pkcs8Pem.startsWith("-----BEGINPUBLICKEY-----") && pkcs8Pem.endsWith("-----ENDPUBLICKEY-----"))) {
                throw new CertificateException("checkServerTrusted: Hardcoded public key wrong format");
            }

            // Strip the PEM encoding to extract the binary DER encoding
            String base64 = pkcs8Pem.replace("-----BEGINPUBLICKEY-----", "");
            base64 = base64.replace("-----ENDPUBLICKEY-----", "");

            // The Base64 body decodes to DER bytes that are compared with the encoding of
            // chain[0]'s key, which is the server's own certificate.
            byte[] pkcs8EncodedBytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);

            // accept the chain when the server key matches a pinned key
            if (Arrays.areEqual(pkcs8EncodedBytes, ((RSAPublicKey) chain[0].getPublicKey()).getEncoded())) {
                // The first matching pinned key ends the check successfully.
                return;
            }
        }
        // The chain passed the platform checks, but no pinned key matched.
        throw new CertificateException("checkServerTrusted: Expected public key not found");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}

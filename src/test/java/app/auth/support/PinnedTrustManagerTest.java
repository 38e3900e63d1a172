/*
 * Tests PinnedTrustManager.checkServerTrusted against certificate chains built at test time.
 * Before each test a self-signed CA goes into a temporary PKCS12 file. After each test the earlier
 * system properties are restored, the file is deleted and any PinnedKeys override is dropped. Leaf
 * certificates are signed by that CA and carry either the first configured pinned key or a fresh
 * one. Each refusal is identified by its exception message.
 */
package app.auth.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.cyvevex.dp4mobile.common.managers.PinnedKeys;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.*;
import java.security.cert.*;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The platform trust store is the JVM's default one here: the test points it (javax.net.ssl
 * trustStore) at a store holding a CA made at test time, which signs the leaf certificates.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedTrustManagerTest {
    private static final String[] PROPS = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};
    /**
     * Holds each property's earlier value, or null when it was unset, for restore.
     */
    private final String[] saved = new String[PROPS.length];
    private final PinnedTrustManager manager = new PinnedTrustManager();
    private KeyPair ca;
    private X509Certificate caCert;
    private File store;

    @Before
    public void trustTestCa() throws Exception {
        ca = rsa();
        caCert = cert("CN=Test CA", ca.getPublic(), "CN=Test CA", ca.getPrivate());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", caCert);
        store = File.createTempFile("trust", ".p12");
        try (OutputStream out = new FileOutputStream(store)) {
            keyStore.store(out, "secret".toCharArray());
        }
        String[] values = {store.getPath(), "secret", "PKCS12"};
        for (int i = 0; i < PROPS.length; i++) {
            saved[i] = System.getProperty(PROPS[i]);
            System.setProperty(PROPS[i], values[i]);
        }
    }

    @After
    public void restore() {
        for (int i = 0; i < PROPS.length; i++) {
            // System.setProperty rejects a null value, so a property that was unset before is
            // cleared instead.
            if (saved[i] == null) System.clearProperty(PROPS[i]); else System.setProperty(PROPS[i], saved[i]);
        }
        store.delete();
        // Resets the static instance so that an override installed by pins does not carry into the
        // next test.
        PinnedKeys.instance = null;
    }

    @Test
    public void acceptsTrustedChainWithPinnedLeafKey() throws Exception {
        String pin = PinnedKeys.getInstance().getPublicKeys().get(0);
        // The regex strips the PEM header and footer lines and all whitespace, leaving the Base64
        // body of an X.509 SubjectPublicKeyInfo, the form X509EncodedKeySpec expects.
        String base64 = pin.replaceAll("-----[A-Z ]+-----|\\s", "");
        PublicKey pinned = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
        // The test passes when nothing is thrown: the chain reaches the test CA and the leaf
        // carries the pinned key.
        manager.checkServerTrusted(new X509Certificate[] {leaf(pinned), caCert}, "ECDHE_RSA");
    }

    @Test
    public void refusesUntrustedOrUnpinnedChains() throws Exception {
        X509Certificate unpinned = leaf(rsa().getPublic());
        assertEquals("checkServerTrusted: Expected public key not found", refused(new X509Certificate[] {unpinned, caCert}, "RSA"));
        KeyPair other = rsa();
        X509Certificate untrusted = cert("CN=server", other.getPublic(), "CN=server", other.getPrivate());
        // A self-signed chain that the trust store does not know fails in the platform check, and
        // that check's exception is kept as the cause.
        assertNotNull(assertThrows(CertificateException.class, () -> manager.checkServerTrusted(new X509Certificate[] {untrusted}, "RSA")).getCause());
        // This leaf is also unpinned, yet the auth-type message comes, so the auth type is checked
        // before the key; "RSA" itself passes that check, as the first assertion shows.
        assertEquals("checkServerTrusted: AuthType is not RSA : ECDHE_ECDSA", refused(new X509Certificate[] {unpinned, caCert}, "ECDHE_ECDSA"));
        assertEquals("checkServerTrusted: X509Certificate is empty", refused(new X509Certificate[0], "RSA"));
    }

    @Test
    public void refusesEmptyOrMalformedPinList() throws Exception {
        X509Certificate[] chain = {leaf(rsa().getPublic()), caCert};
        // With an empty pin list, even a chain the trust store accepts is refused.
        pins(Collections.<String>emptyList());
        assertEquals("checkServerTrusted: No public cert available.", refused(chain, "RSA"));
        // The body is too short to be a key, so parsing the pin fails with its own message.
        pins(Collections.singletonList("-----BEGIN RSA PUBLIC KEY-----\nAAAA\n-----END RSA PUBLIC KEY-----"));
        assertEquals("checkServerTrusted: Hardcoded public key wrong format", refused(chain, "RSA"));
    }

    private String refused(X509Certificate[] chain, String authType) {
        ThrowingRunnable check = () -> manager.checkServerTrusted(chain, authType);
        // assertThrows fails the test if nothing is thrown; otherwise the exception's message is
        // returned for comparison.
        return assertThrows(CertificateException.class, check).getMessage();
    }

    private static void pins(List<String> keys) {
        // Replacing the static instance makes the manager use exactly these pins until restore
        // resets it.
        PinnedKeys.instance = new PinnedKeys() {
            @Override
            public List<String> getPublicKeys() {
                return keys;
            }
        };
    }

    private X509Certificate leaf(PublicKey key) throws Exception {
        // Leaves name the CA as issuer and are signed with its private key, so they chain to
        // caCert.
        return cert("CN=server", key, "CN=Test CA", ca.getPrivate());
    }

    private static KeyPair rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static X509Certificate cert(String subject, PublicKey key, String issuer, PrivateKey signer) throws Exception {
        // The same algorithm identifier must appear inside the signed part and next to the
        // signature.
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator generator = new V3TBSCertificateGenerator();
        // nanoTime gives distinct serial numbers to the certificates made in one run.
        generator.setSerialNumber(new ASN1Integer(BigInteger.valueOf(System.nanoTime())));
        generator.setIssuer(new X500Name(issuer));
        generator.setSubject(new X500Name(subject));
        // Validity runs from one hour before now to one day after, so the certificates are valid
        // while the test runs.
        generator.setStartDate(new Time(new Date(System.currentTimeMillis() - 3600000L)));
        generator.setEndDate(new Time(new Date(System.currentTimeMillis() + 86400000L)));
        generator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
        generator.setSignature(algorithm);
        TBSCertificate tbs = generator.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(signer);
        signature.update(tbs.getEncoded());
        // The certificate is one DER sequence of the signed part, the algorithm and the signature
        // as a bit string, which CertificateFactory then parses.
        byte[] der = new DERSequence(new ASN1Encodable[] {tbs, algorithm, new DERBitString(signature.sign())}).getEncoded();
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }
}

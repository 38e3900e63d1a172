/*
 * Checks at start that the cipher, key-derivation and MAC algorithms can be created, then supplies
 * random bytes from one shared SecureRandom. init should run first so that a missing algorithm
 * fails early, but randomBytes also creates the generator itself when init has not run.
 */
package lib.mobile.android.client.common.services;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;

/**
 * The app's random source and a check, at start, that the algorithms it uses are present:
 * AES/GCM for the secure storage, AES/CBC for the legacy files, PBKDF2 and HMAC.
 */
public final class CryptoServices {
    private static SecureRandom random;

    private CryptoServices() {
    }

    /**
     * Each getInstance throws a GeneralSecurityException subtype when no provider has the
     * algorithm; the instances are discarded, and random is set only after all four checks pass.
     */
    public static void init() throws GeneralSecurityException {
        Cipher.getInstance("AES/GCM/NoPadding");
        Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        Mac.getInstance("HmacSHA1");
        random = new SecureRandom();
    }

    /** Fresh random bytes of the given length. */
    public static byte[] randomBytes(int length) {
        if (random == null) {
            random = new SecureRandom();
        }
        // A length of 0 returns an empty array; a negative length fails when the array is created.
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }
}

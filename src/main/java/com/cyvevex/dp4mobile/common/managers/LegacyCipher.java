/*
 * Encrypts and decrypts byte arrays with AES-128 in CBC mode and PKCS5 padding, deriving the key
 * from the passphrase and a 16-byte salt with PBKDF2. Decryption reads the salt and IV from the
 * front of the data; encryption draws fresh ones and puts them in front of its output. Both
 * directions share crypt(), and every failure reaches the caller as a CoreException.
 */
package com.cyvevex.dp4mobile.common.managers;

import app.common.errors.CoreException;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import lib.mobile.android.client.common.services.CryptoServices;

/**
 * Crypto helper of the legacy credential files: AES/CBC under a key derived from a passphrase
 * with 320 rounds of PBKDF2, over HMAC-SHA256 in mode 3 (the "VERSION_001" files) and
 * HMAC-SHA1 in mode 2 (the older files). Data is salt (16 bytes) | IV (16 bytes) | cipher text.
 */
public final class LegacyCipher {
    private static final LegacyCipher INSTANCE = new LegacyCipher();

    public static LegacyCipher getInstance() {
        return INSTANCE;
    }

    public byte[] decrypt(byte[] data, String passphrase, byte mode) throws CoreException {
        return crypt(data, passphrase, mode, true);
    }

    /** Decrypts data, or with decrypt false encrypts it under a fresh salt and IV. */
    public byte[] crypt(byte[] data, String passphrase, byte mode, boolean decrypt) throws CoreException {
        // The mode is checked before any work, so an unknown mode gets its own message rather than
        // the generic decode failure.
        if (mode != 2 && mode != 3) {
            throw new CoreException("Unknown crypto mode " + mode);
        }
        try {
            byte[] salt = decrypt ? Arrays.copyOfRange(data, 0, 16) : CryptoServices.randomBytes(16);
            byte[] iv = decrypt ? Arrays.copyOfRange(data, 16, 32) : CryptoServices.randomBytes(16);
            byte[] key = SecretKeyFactory.getInstance(mode == 3 ? "PBKDF2WithHmacSHA256" : "PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(passphrase.toCharArray(), salt, 320, 128)).getEncoded();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            if (decrypt) {
                return cipher.doFinal(data, 32, data.length - 32);
            }
            byte[] sealed = cipher.doFinal(data);
            // Copying the salt into a longer array leaves zeros after it, which the IV and cipher
            // text then fill; e.g. 5 plain bytes pad to 16, giving a 48-byte result.
            byte[] result = Arrays.copyOf(salt, 32 + sealed.length);
            System.arraycopy(iv, 0, result, 16, 16);
            System.arraycopy(sealed, 0, result, 32, sealed.length);
            return result;
        } catch (GeneralSecurityException | RuntimeException ex) {
            throw new CoreException("Unable to decode the data", ex);
        }
    }
}

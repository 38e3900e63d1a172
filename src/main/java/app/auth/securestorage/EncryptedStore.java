/*
 * Holds string and byte-array entries in memory and keeps them as one encrypted file in the app's
 * private storage. open reads and decrypts the whole file into the map. putString, putBytes and
 * remove change only the map. save serialises the whole map and rewrites the file, so changes are
 * lost unless save is called. Both directions go through cipher, which derives the AES key again
 * from the key text and the file's salt on every call, so save and open must use the same
 * iteration count.
 */
package app.auth.securestorage;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import lib.mobile.android.client.common.services.CryptoServices;
import lib.mobile.android.client.common.services.ResourceServices;

/**
 * A key-value file in the app's private files, encrypted with AES/GCM under a key derived from
 * a key text by PBKDF2. File: salt (16 bytes), IV (12 bytes), then the sealed entries: their
 * count, then each a name, a kind (0 text, 1 bytes) and a value.
 */
public final class EncryptedStore {
    /**
     * Only open, putString and putBytes insert values, so each value is a String or a byte[]; save
     * tells the two apart with instanceof.
     */
    private final Map<String, Object> values = new HashMap<>();
    /**
     * Kept so that save can derive the key again under a new salt.
     */
    private final String key;

    private EncryptedStore(String key) {
        this.key = key;
    }

    /** Opens the file, or an empty store when there is none; an unreadable file throws. */
    public static EncryptedStore open(String fileName, String key, int iterations, Context context) {
        EncryptedStore store = new EncryptedStore(key);
        byte[] file;
        try (InputStream in = context.openFileInput(fileName)) {
            file = ResourceServices.readAll(in);
        } catch (FileNotFoundException e) {
            return store;
        } catch (IOException e) {
            throw new EncryptedStoreException("Unable to read " + fileName, e);
        }
        try {
            // Decryption verifies the GCM tag, so a wrong key text, a different iteration count or
            // altered bytes fail here instead of yielding garbage entries.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iterations, file);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(plain));
            // The loop reads exactly the stored count; a count of zero or less reads nothing and
            // leaves the store empty.
            for (int count = in.readInt(); count > 0; count--) {
                String name = in.readUTF();
                // Kind 0 becomes a String; any other kind is kept as raw bytes.
                int kind = in.readByte();
                // Example: a stored length of 3 allocates three bytes, and readFully throws
                // EOFException if fewer remain.
                byte[] value = new byte[in.readInt()];
                in.readFully(value);
                store.values.put(name, kind == 0 ? new String(value, StandardCharsets.UTF_8) : value);
            }
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            throw new EncryptedStoreException("Unable to decrypt " + fileName, e);
        }
        return store;
    }

    public static void delete(String fileName, Context context) {
        // Removes only the file; an open instance keeps its entries, and a later save writes them
        // back.
        context.deleteFile(fileName);
    }

    public void putString(String name, String value) {
        values.put(name, value);
    }

    public void putBytes(String name, byte[] value) {
        // Stores a copy, so later changes to the caller's array do not reach the store.
        values.put(name, value.clone());
    }

    public void remove(String name) {
        values.remove(name);
    }

    public Map<String, Object> getAll() {
        // A shallow copy: adding or removing entries in it leaves the store unchanged, but the
        // byte arrays are the stored ones.
        return new HashMap<>(values);
    }

    /** Writes the entries to the file, sealed under a fresh salt and IV. */
    public void save(String fileName, int iterations, Context context) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(values.size());
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                boolean text = entry.getValue() instanceof String;
                byte[] value = text ? ((String) entry.getValue()).getBytes(StandardCharsets.UTF_8) : (byte[]) entry.getValue();
                // writeUTF writes modified UTF-8 after a two-byte length, the form readUTF in open
                // expects; a name longer than 65535 encoded bytes throws UTFDataFormatException.
                out.writeUTF(entry.getKey());
                out.writeByte(text ? 0 : 1);
                out.writeInt(value.length);
                out.write(value);
            }
            // Each save goes through cipher in encrypt mode, which draws a new salt and IV, so no
            // IV is reused with the same derived key.
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iterations, bytes.toByteArray());
            // MODE_PRIVATE replaces any existing file of that name in full.
            try (OutputStream file = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                file.write(sealed);
            }
        } catch (GeneralSecurityException | IOException e) {
            throw new EncryptedStoreException("Unable to write " + fileName, e);
        }
    }

    /** Encrypts to salt | IV | sealed data, or decrypts that form back. */
    private static byte[] cipher(int mode, String key, int iterations, byte[] data)
            throws GeneralSecurityException {
        boolean encrypt = mode == Cipher.ENCRYPT_MODE;
        // Encrypting draws new random bytes; decrypting takes bytes 0-15 as the salt and bytes
        // 16-27 as the IV.
        byte[] salt = encrypt ? CryptoServices.randomBytes(16) : Arrays.copyOfRange(data, 0, 16);
        byte[] iv = encrypt ? CryptoServices.randomBytes(12) : Arrays.copyOfRange(data, 16, 28);
        // PBKDF2 with HMAC-SHA1 turns the key text into 256 bits over the given iteration count,
        // giving an AES-256 key; the same text, salt and count always give the same key.
        byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(key.toCharArray(), salt, iterations, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The 128-bit tag adds 16 bytes on encryption and is checked and stripped on decryption.
        cipher.init(mode, new SecretKeySpec(derived, "AES"), new GCMParameterSpec(128, iv));
        if (!encrypt) {
            // Decrypts everything after the 28-byte header; for example, a 60-byte file holds 32
            // bytes of ciphertext and tag, which is 16 bytes of plaintext.
            return cipher.doFinal(data, 28, data.length - 28);
        }
        byte[] sealed = cipher.doFinal(data);
        // Example: 4 plaintext bytes seal to 4 + 16 = 20 bytes, so the result is 16 + 12 + 20 = 48
        // bytes.
        byte[] result = new byte[28 + sealed.length];
        System.arraycopy(salt, 0, result, 0, 16);
        System.arraycopy(iv, 0, result, 16, 12);
        System.arraycopy(sealed, 0, result, 28, sealed.length);
        return result;
    }
}

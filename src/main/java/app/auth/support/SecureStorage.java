package app.auth.support;

import android.content.Context;

import app.auth.securestorage.EncryptedStore;
import app.auth.securestorage.EncryptedStoreException;
import app.common.crypto.SecretDecoder;

import com.cyvevex.dp4mobile.common.managers.AppStorage;

import java.util.Hashtable;

// Android implementation of Secure Storage

public final class SecureStorage extends AppStorage {
    private final Context context;
    /**
     * store is null until openFile(fileName, key) opens it, and every other member uses it.
     */
    private EncryptedStore store;

    private SecureStorage(Context context) {
        this.context = context;
    }

    /**
     * Installs this manager instance.
     *
     * @param context Current application context
     */
    public static void install(final Context context) {
        AppStorage.instance = new SecureStorage(context);
    }

    @Override
    protected void writeString(String key, String value) {
        store.putString(key, value);
    }

    @Override
    protected void removeEntry(String key) {
        store.remove(key);
    }

    @Override
    protected void saveFile(String fileName) {
        // The same 320 is passed to open in openFile() and returned by
        // FileCredentialStore.getIterations(); keep them equal.
        store.save(fileName, 320, context);
    }

    @Override
    protected String getKey() {
        return SecretDecoder.decode("D69F1C64D01E1C4C33E9628219C8B1B7", "5C862045FCB0088D40EABCF2E3676ED097FE415CA84DAAF5FA124496CFEC6E136B4FE4FFD329C85E8626ED128F0BCD031B0AF4C059F55EA67FD48A24FC4D96F9");
    }

    @Override
    protected void openFile(String fileName, String key) {
        try {
            // If opening fails, the file is deleted and an empty store opened, so all stored
            // entries are lost. A second failure is not caught here.
            store = EncryptedStore.open(fileName, key, 320, context);
        } catch (EncryptedStoreException ex) {
            EncryptedStore.delete(fileName, context);
            store = EncryptedStore.open(fileName, key, 320, context);
        }
    }

    @Override
    protected Hashtable readAll() throws EncryptedStoreException {
        // Hashtable rejects null keys and values, so a null entry from getAll throws here.
        return new Hashtable<>(store.getAll());
    }

    @Override
    protected void writeBytes(String key, byte[] value) {
        store.putBytes(key, value);
    }

    @Override
    protected void deleteFile(String fileName) {
        EncryptedStore.delete(fileName, context);
    }
}

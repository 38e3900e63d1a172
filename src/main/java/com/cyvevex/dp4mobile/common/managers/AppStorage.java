/*
 * Keeps key-value entries in one encrypted file through abstract hooks a subclass supplies,
 * opening the file lazily on the first read or write and saving it after every change. Every
 * public accessor is synchronized on the instance and opens first, so getKey is asked once per
 * instance. Version writes through the outer putString, so it shares the same file and lock.
 */
package com.cyvevex.dp4mobile.common.managers;

import java.util.Hashtable;

/**
 * The secure storage: the installed Android side (SecureStorage) keeps the encrypted file, and
 * this base gives the engine its operations on top. The file is opened on first use with the
 * key from getKey(); data that an earlier version left in its files is then moved in (LegacyStore).
 */
public abstract class AppStorage {
    /**
     * Public and assigned from outside; getInstance returns null until then.
     */
    public static AppStorage instance;
    /** The storage file in the app's private files. */
    public static final String FILE = "securestorage";
    private final Version version = new Version();
    private boolean open;

    public static AppStorage getInstance() {
        return instance;
    }

    /** The format version of the data moved in from an earlier version's files. */
    public Version getVersion() {
        return version;
    }

    public synchronized String getString(String key) {
        Object value = values().get(key);
        // A missing key and a value of another type both give null.
        return value instanceof String ? (String) value : null;
    }

    public synchronized byte[] getBytes(String key) {
        Object value = values().get(key);
        // Returns a clone, so a caller changing the array does not change the stored value.
        return value instanceof byte[] ? ((byte[]) value).clone() : null;
    }

    /** Saves a text value; null removes it. */
    public synchronized void putString(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        open();
        writeString(key, value);
        // Saves after each single change, so n puts cost n file saves.
        saveFile(FILE);
    }

    /** Saves a binary value; null removes it. */
    public synchronized void putBytes(String key, byte[] value) {
        if (value == null) {
            remove(key);
            return;
        }
        open();
        writeBytes(key, value);
        saveFile(FILE);
    }

    /**
     * Opens and saves even when the key was absent.
     */
    public synchronized void remove(String key) {
        open();
        removeEntry(key);
        saveFile(FILE);
    }

    private Hashtable values() {
        open();
        return readAll();
    }

    private void open() {
        if (!open) {
            openFile(FILE, getKey());
            // Set before migrate runs, so storage calls made during migration pass straight
            // through open without reopening the file or migrating again.
            open = true;
            // Migration runs only when a LegacyStore instance exists, and only at this first open
            // of the instance.
            if (LegacyStore.instance != null) {
                LegacyStore.instance.migrate();
            }
        }
    }

    protected abstract void openFile(String fileName, String key);

    protected abstract void writeBytes(String key, byte[] value);

    protected abstract void deleteFile(String fileName);

    protected abstract void writeString(String key, String value);

    protected abstract void removeEntry(String key);

    protected abstract Hashtable readAll();

    protected abstract void saveFile(String fileName);

    protected abstract String getKey();

    /** Keeps, in the storage, the format version of the migrated legacy data. */
    public final class Version {
        public static final String KEY = "legacy.version";

        public void set(int value) {
            // Stored as decimal text under KEY, so 3 becomes the string 3.
            putString(KEY, String.valueOf(value));
        }
    }
}

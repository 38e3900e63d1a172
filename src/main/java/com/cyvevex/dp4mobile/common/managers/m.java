package com.cyvevex.dp4mobile.common.managers;

import java.util.Hashtable;

/**
 * The secure storage: the installed Android side (SecureStorage) keeps the encrypted file, and
 * this base gives the engine its operations on top. The file is opened on first use with the
 * key from f(); data that an earlier version left in its files is then moved in (n).
 */
public abstract class m {
    public static m a;
    /** The storage file in the app's private files. */
    public static final String FILE = "securestorage";
    private final Version version = new Version();
    private boolean open;

    public static m e() {
        return a;
    }

    /** The format version of the data moved in from an earlier version's files. */
    public Version g() {
        return version;
    }

    public synchronized String getString(String key) {
        Object value = values().get(key);
        return value instanceof String ? (String) value : null;
    }

    public synchronized byte[] getBytes(String key) {
        Object value = values().get(key);
        return value instanceof byte[] ? ((byte[]) value).clone() : null;
    }

    /** Saves a text value; null removes it. */
    public synchronized void putString(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        open();
        b(key, value);
        d(FILE);
    }

    /** Saves a binary value; null removes it. */
    public synchronized void putBytes(String key, byte[] value) {
        if (value == null) {
            remove(key);
            return;
        }
        open();
        a(key, value);
        d(FILE);
    }

    public synchronized void remove(String key) {
        open();
        c(key);
        d(FILE);
    }

    private Hashtable values() {
        open();
        return c();
    }

    private void open() {
        if (!open) {
            a(FILE, f());
            open = true;
            if (n.a != null) {
                n.a.migrate();
            }
        }
    }

    protected abstract void a(String fileName, String key);

    protected abstract void a(String key, byte[] value);

    protected abstract void a(String fileName);

    protected abstract void b(String key, String value);

    protected abstract void c(String key);

    protected abstract Hashtable c();

    protected abstract void d(String fileName);

    protected abstract String f();

    /** Keeps, in the storage, the format version of the migrated legacy data. */
    public final class Version {
        public static final String KEY = "legacy.version";

        public void a(int value) {
            putString(KEY, String.valueOf(value));
        }
    }
}

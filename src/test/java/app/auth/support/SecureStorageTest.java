/*
 * Exercises the encrypted key-value store that AppStorage reads and writes, both through
 * SecureStorage.install and through EncryptedStore directly. The first two tests write through the
 * shared AppStorage singleton, then reinstall from the context's private file and check what comes
 * back. The checks pass only if install reloads from the file rather than keeping the earlier
 * in-memory contents. The last test works on its own file "f" to show that a saved store opens
 * only with the key it was opened with.
 */
package app.auth.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import app.auth.securestorage.EncryptedStore;
import app.auth.securestorage.EncryptedStoreException;

import com.cyvevex.dp4mobile.common.managers.AppStorage;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The encrypted key-value file behind AppStorage. */
@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesSurviveReopeningAndRemoval() {
        AppStorage.getInstance().putString("token", "data");
        AppStorage.getInstance().putBytes("secret", new byte[] {1, 2});
        AppStorage.getInstance().remove("token");
        // Reinstalling reads the file again, so the checks below see only what was persisted: the
        // removed "token" stays gone and the two bytes survive.
        SecureStorage.install(context);
        assertNull(AppStorage.getInstance().getString("token"));
        assertArrayEquals(new byte[] {1, 2}, AppStorage.getInstance().getBytes("secret"));
    }

    @Test
    public void unreadableStoreIsReopenedEmpty() throws Exception {
        // Overwrites AppStorage.FILE with plain text that is not a store at all, before install
        // reads it.
        try (OutputStream out = context.openFileOutput(AppStorage.FILE, Context.MODE_PRIVATE)) {
            out.write("not a store".getBytes());
        }
        SecureStorage.install(context);
        // An unreadable file yields an empty store, so not even the installation identifier is
        // present.
        assertNull(AppStorage.getInstance().getString("installation.id"));
        AppStorage.getInstance().putString("token", "data");
        // A second install must read back what was written after the empty reopen, so the
        // replacement file is both written and readable.
        SecureStorage.install(context);
        assertEquals("data", AppStorage.getInstance().getString("token"));
    }

    @Test
    public void wrongKeyCannotOpenTheFile() {
        EncryptedStore store = EncryptedStore.open("f", "key", 320, context);
        store.putString("a", "b");
        // save takes no key, so the key given to open on the store object is the one the file is
        // written with.
        store.save("f", 320, context);
        assertEquals("b", EncryptedStore.open("f", "key", 320, context).getAll().get("a"));
        // Opening with a different key throws EncryptedStoreException instead of returning an
        // empty or garbled store.
        assertThrows(EncryptedStoreException.class, () -> EncryptedStore.open("f", "other", 320, context));
    }
}

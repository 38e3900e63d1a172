/*
 * Tests LegacyStore.migrate. Each test writes legacy files into the app's private files, runs the
 * migration, then checks what landed in AppStorage and that the files are gone. The file contents
 * are built as hex text with the same LegacyCipher that the migration reads with.
 */
package app.auth.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.cyvevex.digipass.sdk.utils.utilities.ByteUtils;
import com.cyvevex.dp4mobile.common.managers.AppStorage;
import com.cyvevex.dp4mobile.common.managers.LegacyCipher;
import com.cyvevex.dp4mobile.common.managers.LegacyStore;

import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The files "ds" and "dms" of an earlier version, moved into the secure storage. */
@RunWith(RobolectricTestRunner.class)
public class FileCredentialStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void write(String name, String text) throws Exception {
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            // getBytes uses the platform default charset; the texts written here are plain ASCII.
            out.write(text.getBytes());
        }
    }

    /** The file encrypted with the empty passphrase (the real one is a hidden string). */
    private static String seal(String fields, int mode) throws Exception {
        // Encrypts the fields in the given mode and hex-encodes the result, the form migrate reads
        // from the file.
        return ByteUtils.toHexString(LegacyCipher.getInstance().crypt(fields.getBytes(), "", (byte) mode, false));
    }

    @Test
    public void version001FilesAreMovedAndDeleted() throws Exception {
        // Fields are pipe-separated: "0A0B" becomes bytes {10, 11}, and the empty second field
        // leaves secondaryData unset. A file with the "VERSION_001" prefix leads to version "1"
        // being stored.
        write("ds", "VERSION_001" + seal("0A0B||1700000000000|ID1|Token|Desc|true|REF", 3));
        write("dms", "settings");
        LegacyStore.instance.migrate();
        assertArrayEquals(new byte[] {10, 11}, AppStorage.getInstance().getBytes("credential.primaryData"));
        assertNull(AppStorage.getInstance().getBytes("credential.secondaryData"));
        assertEquals("ID1", AppStorage.getInstance().getString("credential.identifier"));
        assertEquals("true", AppStorage.getInstance().getString("credential.enabled"));
        assertEquals("1", AppStorage.getInstance().getString(AppStorage.Version.KEY));
        // The dms file's content is stored unchanged under DMS_KEY.
        assertEquals("settings", AppStorage.getInstance().getString(LegacyStore.DMS_KEY));
        assertFalse(Arrays.asList(context.fileList()).contains("ds"));
        assertFalse(Arrays.asList(context.fileList()).contains("dms"));
    }

    @Test
    public void olderFileWithEncryptedFieldsIsRead() throws Exception {
        // In a file without the prefix, the data fields are themselves encrypted hex, here holding
        // the single byte 7, and version "0" is recorded.
        String field = ByteUtils.toHexString(LegacyCipher.getInstance().crypt(new byte[] {7}, "", (byte) 2, false));
        write("ds", seal(field + "|" + field + "|1|ID2|L|D|no|R||||||2", 2));
        LegacyStore.instance.migrate();
        assertArrayEquals(new byte[] {7}, AppStorage.getInstance().getBytes("credential.secondaryData"));
        // The enabled value "no" is stored as "false".
        assertEquals("false", AppStorage.getInstance().getString("credential.enabled"));
        assertEquals("0", AppStorage.getInstance().getString(AppStorage.Version.KEY));
    }

    @Test
    public void missingFilesMoveNothing() {
        // With no files present, migrate stores nothing and does not throw.
        LegacyStore.instance.migrate();
        assertNull(AppStorage.getInstance().getString("credential.identifier"));
        assertNull(AppStorage.getInstance().getString(LegacyStore.DMS_KEY));
    }
}

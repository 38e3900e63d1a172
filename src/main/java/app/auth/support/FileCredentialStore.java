/*
 * Loads a stored credential from the app-private file "ds", reads the raw text of "dms", and
 * deletes either file on request. readCredential() picks one of two formats by a "VERSION_001"
 * prefix and records version 1 or 0 in AppStorage. It then derives a passphrase from a fixed pair
 * of hex values and decrypts the hex body with LegacyCipher. The plaintext is split on '|'. Fields
 * 0 and 1 are hex that cryptField decodes with the algorithm id from field 13, and fields 2 to 7
 * fill the other properties. install() makes this the shared LegacyStore.instance.
 */
package app.auth.support;

import android.content.Context;
import android.text.TextUtils;

import app.common.credentials.StoredCredential;
import app.common.errors.CoreException;

import com.cyvevex.digipass.sdk.utils.utilities.ByteUtils;
import com.cyvevex.digipass.sdk.utils.utilities.CryptoResult;
import com.cyvevex.dp4mobile.common.managers.AppStorage;
import com.cyvevex.dp4mobile.common.managers.LegacyCipher;
import com.cyvevex.dp4mobile.common.managers.LegacyStore;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class FileCredentialStore extends LegacyStore {
    private final Context context;

    private FileCredentialStore(final Context context) {
        this.context = context;
    }

    /**
     * The constructor is private, so install() is the only way to create one.
     */
    public static void install(final Context context) {
        LegacyStore.instance = new FileCredentialStore(context);
    }

    @Override
    protected StoredCredential readCredential() throws CoreException, IOException {
        String data;
        byte[] decodedResult;

        // A missing file means no stored credential, so the method returns null rather than
        // throwing.
        if (!hasFile("ds")) {
            return null;
        }

        data = readFile("ds");

        if (data.startsWith("VERSION_001")) {
            AppStorage.getInstance().getVersion().set(1);

            // "VERSION_001" is 11 characters long, so substring(11) leaves only the hex body.
            byte[] encoded = ByteUtils.fromHexString(data.substring(11));

            CryptoResult passphraseResult = ByteUtils.derivePassphrase(ByteUtils.fromHexString("656BF51774BD85A7A4423371F6782E65"),
                    ByteUtils.fromHexString("E55F059C254E0DC9393EF24B53C7BEBACA48C55B38C0E24F626887C1CDD0BF420A0B1EBA451486411F4CDB58690733DB7653E6917C00298DC729"));

            // If passphraseResult.getReturnCode() is not 0, the passphrase stays empty and decoding
            // still runs.
            String passphrase = "";
            if (passphraseResult.getReturnCode() == 0) {
                passphrase = new String(passphraseResult.getData());
            }

            // Version 1 data goes through decrypt() with 3, while the unprefixed format goes
            // through crypt() with 2 and true.
            decodedResult = LegacyCipher.getInstance().decrypt(encoded, passphrase, (byte) 3);
        } else {
            AppStorage.getInstance().getVersion().set(0);

            byte[] encoded = ByteUtils.fromHexString(data);

            CryptoResult passphraseResult = ByteUtils.derivePassphrase(ByteUtils.fromHexString("EE6AE2E45BF589F471B4793292894B66"),
                    ByteUtils.fromHexString("7102BD74DBB290A328F5D309EB13F3CD5D93C368EAEF89916006E7A58DBCE3B4A0467F9883A6CA79E10EA2916D882EA2862A5B1229"));

            String passphrase = "";
            if (passphraseResult.getReturnCode() == 0) {
                passphrase = new String(passphraseResult.getData());
            }
            decodedResult = LegacyCipher.getInstance().crypt(encoded, passphrase, (byte) 2, true);
        }

        // The '|' is escaped because split() takes a regex. split() drops trailing empty strings,
        // so "a|b||" gives two fields.
        String[] fields = new String(decodedResult).split("\\|");

        StoredCredential credential = new StoredCredential();

        // For example, 14 fields parse fields[13], while 8 fields give 0. This must be set before
        // the decodeField calls that read it.
        credential.setCryptoAlgorithm(fields.length >= 14 ? Integer.parseInt(fields[13]) : 0);

        credential.setPrimaryData(decodeField(fields, 0, credential.getCryptoAlgorithm()));
        credential.setSecondaryData(decodeField(fields, 1, credential.getCryptoAlgorithm()));

        // A non-numeric timestamp throws NumberFormatException. Boolean.valueOf is true only for
        // "true", ignoring case.
        credential.setTimestamp(Long.valueOf(fields[2]));
        credential.setIdentifier(fields[3]);
        credential.setLabel(fields[4]);
        credential.setDescription(fields[5]);
        credential.setEnabled(Boolean.valueOf(fields[6]));
        credential.setReference(fields[7]);

        return credential;
    }

    @Override
    protected String readDms() throws IOException {
        String data = null;
        if (hasFile("dms")) {
            data = readFile("dms");
        }
        return data;
    }

    @Override
    public void deleteCredential() {
        context.deleteFile("ds");
    }

    @Override
    public void deleteDms() {
        context.deleteFile("dms");
    }

    @Override
    protected int getIterations() {
        // The same 320 is used by SecureStorage when it opens and saves its store.
        return 320;
    }

    /**
     * Reads the whole file in 1024-byte chunks and decodes it with the platform default charset.
     * The stream is closed even when a read fails.
     */
    private String readFile(String name) throws IOException {
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(name);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int bytesReadCount;
            while ((bytesReadCount = fis.read(buf)) != -1) {
                baos.write(buf, 0, bytesReadCount);
            }
            return new String(baos.toByteArray());
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Uses an exact, case-sensitive name match against the app's private file list.
     */
    private boolean hasFile(String name) {
        final String[] fileNames = context.fileList();
        for (String fileName : fileNames) {
            if (fileName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty or null field gives null. Otherwise the field is hex-decoded and passed to
     * cryptField with the credential's algorithm id and true.
     */
    private byte[] decodeField(String[] fields, int index, int cryptoAlgorithmId) throws CoreException {
        return !TextUtils.isEmpty(fields[index]) ? cryptField(ByteUtils.fromHexString(fields[index]), cryptoAlgorithmId, true) : null;
    }

}

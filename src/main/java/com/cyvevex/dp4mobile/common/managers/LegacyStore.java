/*
 * Subclasses supply reading and deleting of two old files, and migrate() copies their contents
 * into AppStorage, deleting each file only after its data has been written. One try block covers
 * both steps, so a failure on the credential also leaves the dms file for a later run. Any failure
 * is logged as a warning, not thrown.
 */
package com.cyvevex.dp4mobile.common.managers;

import android.util.Log;

import app.common.credentials.StoredCredential;
import app.common.errors.CoreException;

import java.io.IOException;

import lib.mobile.android.client.common.services.LogServices;

/**
 * The files an earlier version of the app left: "ds" (the credential, read by readCredential())
 * and "dms" (read by readDms()). The installed Android side (FileCredentialStore) reads them;
 * migrate() moves their data into the secure storage (AppStorage) and deletes them.
 */
public abstract class LegacyStore {
    public static LegacyStore instance;
    /** The secure storage key of the data of the "dms" file. */
    public static final String DMS_KEY = "legacy.dms";

    /** Moves what the old files hold into the secure storage; a file that fails is kept. */
    public final void migrate() {
        try {
            StoredCredential credential = readCredential();
            if (credential != null) {
                // Storing before deleting means a failure in between leaves the file in place to
                // be moved again on a later run.
                credential.store(AppStorage.getInstance());
                deleteCredential();
            }
            String dms = readDms();
            if (dms != null) {
                AppStorage.getInstance().putString(DMS_KEY, dms);
                deleteDms();
            }
        } catch (CoreException | IOException | RuntimeException ex) {
            LogServices.log(Log.WARN, this, "Legacy data not moved: " + ex);
        }
    }

    /**
     * Decrypts (or with decrypt false, encrypts) one field of the credential under its algorithm:
     * 0 leaves it as it is, 2 and 3 are the LegacyCipher modes, keyed with the empty passphrase
     * (the field key is a hidden string).
     */
    protected byte[] cryptField(byte[] data, int cryptoAlgorithmId, boolean decrypt) throws CoreException {
        // Algorithm 0 returns the same array; ids other than 0, 2 and 3 fail in LegacyCipher with
        // a CoreException.
        return cryptoAlgorithmId == 0 ? data : LegacyCipher.getInstance().crypt(data, "", (byte) cryptoAlgorithmId, decrypt);
    }

    protected abstract StoredCredential readCredential() throws CoreException, IOException;

    protected abstract String readDms() throws IOException;

    public abstract void deleteCredential();

    public abstract void deleteDms();

    protected abstract int getIterations();
}

package com.cyvevex.dp4mobile.common.managers;

import android.util.Log;

import app.common.credentials.StoredCredential;
import app.common.errors.CoreException;

import java.io.IOException;

import lib.mobile.android.client.common.services.LogServices;

/**
 * The files an earlier version of the app left: "ds" (the credential, read by e()) and "dms"
 * (read by f()). The installed Android side (FileCredentialStore) reads them; migrate() moves
 * their data into the secure storage (m) and deletes them.
 */
public abstract class n {
    public static n a;
    /** The secure storage key of the data of the "dms" file. */
    public static final String DMS_KEY = "legacy.dms";

    /** Moves what the old files hold into the secure storage; a file that fails is kept. */
    public final void migrate() {
        try {
            StoredCredential credential = e();
            if (credential != null) {
                credential.store(m.e());
                a();
            }
            String dms = f();
            if (dms != null) {
                m.e().putString(DMS_KEY, dms);
                b();
            }
        } catch (CoreException | IOException | RuntimeException ex) {
            LogServices.log(Log.WARN, this, "Legacy data not moved: " + ex);
        }
    }

    /**
     * Decrypts (or with decrypt false, encrypts) one field of the credential under its algorithm:
     * 0 leaves it as it is, 2 and 3 are the h modes, keyed with the empty passphrase (the field
     * key is a hidden string).
     */
    protected byte[] a(byte[] data, int cryptoAlgorithmId, boolean decrypt) throws CoreException {
        return cryptoAlgorithmId == 0 ? data : h.a().a(data, "", (byte) cryptoAlgorithmId, decrypt);
    }

    protected abstract StoredCredential e() throws CoreException, IOException;

    protected abstract String f() throws IOException;

    public abstract void a();

    public abstract void b();

    protected abstract int d();
}

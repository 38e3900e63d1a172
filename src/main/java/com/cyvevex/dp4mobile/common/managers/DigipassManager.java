/*
 * Builds one shared instance on first use that reads the token list from AppStorage at
 * construction and again on reinitialize(). The storage key is the session's data location, else
 * the location kept from an earlier run, else DEFAULT_LOCATION, in that order. store() adds an
 * entry and rewrites the whole list under that key. The static accessors build Digipass objects
 * from the current entry, or from the client configuration when nothing is activated.
 */
package com.cyvevex.dp4mobile.common.managers;

import app.integrity.client.common.config.digipass.DigipassEntry;
import app.integrity.client.common.error.DigipassDataException;
import app.integrity.client.common.support.Digipass;

/**
 * The activated tokens, kept in the secure storage (AppStorage) under the session's data location.
 * Before any activation the current token is the app's static one (GeneralConfig's client
 * configuration), whose rules and serial prefix serve the activation by typing.
 */
public final class DigipassManager {
    public static final String DEFAULT_LOCATION = "DigipassData";
    /** Where the data location last given is kept, so that a restart reads the same place. */
    static final String LOCATION_KEY = "DigipassLocation";
    private static DigipassManager instance;
    private String location;
    private DigipassData data;

    private DigipassManager() {
        reinitialize();
    }

    public static synchronized DigipassManager getInstance() {
        if (instance == null) {
            instance = new DigipassManager();
        }
        return instance;
    }

    /** Reads the tokens again, from the session's data location when one was given. */
    public synchronized void reinitialize() {
        SessionData session = SessionManager.getInstance().getSessionData();
        String given = session == null ? null : session.getDataLocation();
        if (given != null && !given.isEmpty()) {
            // Keeping the given location means a later start whose session gives none still reads
            // the same key; e.g. a session location "corp" is saved, and the next run without one
            // reads key "corp" again.
            AppStorage.getInstance().putString(LOCATION_KEY, given);
            location = given;
        } else {
            String kept = AppStorage.getInstance().getString(LOCATION_KEY);
            location = kept == null ? DEFAULT_LOCATION : kept;
        }
        // Replaces the whole in-memory list, so entries stored only under an earlier location are
        // no longer seen.
        data = DigipassData.parse(AppStorage.getInstance().getString(location));
    }

    public DigipassData getDigipassData() {
        return data;
    }

    /** Whether a token is activated. */
    public static boolean isActivated() {
        return getInstance().data.getCurrent() != null;
    }

    /** Keeps the token data of an activation as the current token. */
    public synchronized void store(String tokenData) {
        data.add(new DigipassEntry(tokenData));
        // Writes every entry, not just the new one, so storage matches the in-memory list after
        // each store.
        AppStorage.getInstance().putString(location, data.serialize(true));
    }

    /** The activated token, or the app's static token before any activation. */
    public static Digipass getCurrentDigipass() {
        DigipassEntry current = getInstance().data.getCurrent();
        if (current != null) {
            return getDigipass(current);
        }
        try {
            return new Digipass(SdkManager.getInstance().getGeneralConfig().getClientConfiguration());
        } catch (DigipassDataException e) {
            // The checked parse error becomes unchecked, so callers need no handler for it.
            throw new IllegalStateException("general.clientConfiguration: " + e.getMessage(), e);
        }
    }

    /** The token of an entry, knowing whether a password is stored for it; null if unreadable. */
    public static Digipass getDigipass(DigipassEntry entry) {
        try {
            Digipass digipass = new Digipass(entry.getActivationData());
            // The flag records only whether a value exists under the password key; the stored
            // value itself is not kept in the token.
            digipass.setStoredPassword(AppStorage.getInstance().getString(passwordKey(digipass.getSerialNumber())) != null);
            return digipass;
        } catch (DigipassDataException e) {
            return null;
        }
    }

    /** The secure storage key of the password stored for a token (biometric login). */
    public static String passwordKey(String serialNumber) {
        // E.g. serial 12345 gives the key password.12345.
        return "password." + serialNumber;
    }
}

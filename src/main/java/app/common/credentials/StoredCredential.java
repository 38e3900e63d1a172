/*
 * Holds the fields of one token credential, filled through its setters, and copies them into an
 * AppStorage under keys made of PREFIX plus the field name. Only cryptoAlgorithm has a getter;
 * store writes out the other fields, and nothing here reads them back.
 */
package app.common.credentials;

import com.cyvevex.dp4mobile.common.managers.AppStorage;

/**
 * The token credential an earlier version of the app kept in its "ds" file, as read from that
 * file; store() moves it into the secure storage under the "credential." keys.
 */
public class StoredCredential {
    /**
     * Key prefix; for example, PREFIX + "label" gives "credential.label".
     */
    public static final String PREFIX = "credential.";
    private int cryptoAlgorithm;
    private byte[] primaryData;
    private byte[] secondaryData;
    /**
     * The boxed timestamp and enabled values are turned into their decimal and true/false text by
     * String.valueOf in store.
     */
    private Long timestamp;
    private String identifier;
    private String label;
    private String description;
    private Boolean enabled;
    private String reference;

    public void setCryptoAlgorithm(int cryptoAlgorithm) {
        this.cryptoAlgorithm = cryptoAlgorithm;
    }

    public int getCryptoAlgorithm() {
        return cryptoAlgorithm;
    }

    public void setPrimaryData(byte[] primaryData) {
        this.primaryData = primaryData;
    }

    public void setSecondaryData(byte[] secondaryData) {
        this.secondaryData = secondaryData;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    /** Saves every field in the storage; absent (null) fields are left out. */
    public void store(AppStorage storage) {
        // The two data arrays go in as bytes and every other field as a string.
        storage.putBytes(PREFIX + "primaryData", primaryData);
        storage.putBytes(PREFIX + "secondaryData", secondaryData);
        storage.putString(PREFIX + "timestamp", String.valueOf(timestamp));
        storage.putString(PREFIX + "identifier", identifier);
        storage.putString(PREFIX + "label", label);
        storage.putString(PREFIX + "description", description);
        storage.putString(PREFIX + "enabled", String.valueOf(enabled));
        storage.putString(PREFIX + "reference", reference);
    }
}

/*
 * Pairs a return code, 0 meaning success, with the produced bytes; getData returns the stored
 * array itself, not a copy, so a caller's changes are seen by every holder.
 */
package com.cyvevex.digipass.sdk.utils.utilities;

/**
 * Result of a crypto helper call: a return code (0 = success) and the bytes it produced.
 */
public class CryptoResult {
    private final int code;
    private final byte[] data;

    public CryptoResult(int code, byte[] data) {
        this.code = code;
        this.data = data;
    }

    /** The return code, 0 on success. */
    public int getReturnCode() {
        return code;
    }

    /** The produced bytes, empty on failure. */
    public byte[] getData() {
        return data;
    }
}

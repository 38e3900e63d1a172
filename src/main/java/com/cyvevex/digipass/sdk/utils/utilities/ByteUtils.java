/*
 * Static helpers: a null-or-empty test, hex to bytes and back with upper-case output, and four
 * entry points for keys and hidden strings. The three CryptoResult methods ignore their arguments
 * and always return code -1 with an empty array, so callers must check getReturnCode before using
 * the data; decodeHidden returns its input as it is.
 */
package com.cyvevex.digipass.sdk.utils.utilities;

/**
 * Static string and byte helpers: empty test, hex conversion, and the hidden-string and key
 * unwrapping entry points, which decode nothing (the hidden values stay hidden).
 */
public final class ByteUtils {
    /** Code of a result that holds no data: the hidden keys are not decoded. */
    private static final int NOT_DECODED = -1;
    /**
     * Indexed by a 4-bit value, so its order makes the output upper case.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ByteUtils() {
    }

    /** True when the text is null or empty. */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Hex text (either case) to bytes; an odd length or a non-hex digit throws IllegalArgumentException. */
    public static byte[] fromHexString(String hex) {
        // A null text throws NullPointerException here.
        if (hex.length() % 2 != 0)
            throw new IllegalArgumentException("odd hex length");
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit returns -1 for anything that is not a hex digit in either case, and
            // the next check turns that into an exception naming the position.
            int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
                throw new IllegalArgumentException("not a hex digit at " + 2 * i);
            // Example: the pair 0A gives 0x0A, and FF gives (byte) 0xFF, which is -1.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /** Bytes to upper-case hex text. */
    public static String toHexString(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The & 0xF is needed because >> keeps the sign: byte -1 shifted stays -1, and masking
            // gives 15, the index of F.
            out[2 * i] = HEX[(data[i] >> 4) & 0xF];
            out[2 * i + 1] = HEX[data[i] & 0xF];
        }
        return new String(out);
    }

    /** Derives a hidden passphrase: not decoded, so the result has a non-zero code and no data. */
    public static CryptoResult derivePassphrase(byte[] key, byte[] blob) {
        return new CryptoResult(NOT_DECODED, new byte[0]);
    }

    /** Unwraps a hidden key: not decoded, so the result has a non-zero code and no data. */
    public static CryptoResult unwrapKey(byte[] encryptedKey, byte[] wrappingKey) {
        return new CryptoResult(NOT_DECODED, new byte[0]);
    }

    /** Decrypts with a hidden key: not decoded, so the result has a non-zero code and no data. */
    public static CryptoResult decrypt(byte algorithm, byte mode, byte[] key, byte[] iv, byte[] data) {
        return new CryptoResult(NOT_DECODED, new byte[0]);
    }

    /** Hidden strings are not decoded: returns its argument unchanged. */
    public static String decodeHidden(String hidden) {
        return hidden;
    }
}

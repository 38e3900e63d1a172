/*
 * A static-only utility with a private constructor; callers pass the stored key text and get a
 * String back from decode.
 */
package app.common.crypto;

/**
 * Decoder of the app's hidden key texts. decode returns its first argument unchanged; the second
 * argument is not used.
 */
public final class SecretDecoder {
    private SecretDecoder() {
    }

    public static String decode(String encoded, String data) {
        return encoded;
    }
}

package app.common.crypto;

/**
 * Decoder of the app's hidden key texts. The texts stay hidden (no decoder is written), so
 * decode returns its encoded argument as it is.
 */
public final class SecretDecoder {
    private SecretDecoder() {
    }

    public static String decode(String encoded, String data) {
        return encoded;
    }
}

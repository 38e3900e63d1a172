package app.integrity.client.common.support;

import java.security.SecureRandom;

/** Random bytes for nonces. */
public final class RandomUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtils() {
    }

    public static byte[] generateBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}

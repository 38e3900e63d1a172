/*
 * Pass-through that gives nonce code one static entry point for count random bytes from
 * CryptoServices.
 */
package app.integrity.client.common.support;

import lib.mobile.android.client.common.services.CryptoServices;

/** Random bytes for nonces, from the app's random source (CryptoServices). */
public final class RandomUtils {
    private RandomUtils() {
    }

    public static byte[] generateBytes(int count) {
        return CryptoServices.randomBytes(count);
    }
}

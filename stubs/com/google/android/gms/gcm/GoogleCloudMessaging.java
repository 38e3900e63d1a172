// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (GCM is not
// served). It hands out a registration token derived from the sender id and the app.
package com.google.android.gms.gcm;

import android.content.Context;

import com.cyvevex.digipass.sdk.utils.utilities.ByteUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Registers the app with the push service.
 */
public class GoogleCloudMessaging {
    private final String packageName;

    private GoogleCloudMessaging(Context context) {
        this.packageName = context.getPackageName();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * The same sender and app always get the same token; an empty sender id is refused.
     */
    public String register(String senderId) throws IOException {
        if (ByteUtils.isNullOrEmpty(senderId)) {
            throw new IOException("INVALID_SENDER");
        }
        try {
            // Derives the token locally from a hash of package and sender, where Play services
            // gets one from the GCM servers.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((this.packageName + ":" + senderId).getBytes(StandardCharsets.UTF_8));
            return "APA91b" + ByteUtils.toHexString(digest).toLowerCase(Locale.ROOT);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}

/*
 * Keeps a context in a static field and reads assets through it, either as a stream or as whole
 * UTF-8 text. init must run before any asset read, because the reads use the stored context.
 */
package lib.mobile.android.client.common.services;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The application's resources and assets, kept from the application context given at start.
 */
public final class ResourceServices {
    private static Context context;

    private ResourceServices() {
    }

    public static void init(Context appContext) {
        // Storing the application context rather than the given one keeps this static field from
        // holding an activity for the life of the process; the given context is used only when it
        // has no application context.
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    public static Context getContext() {
        return context;
    }

    /** Opens an asset, e.g. "config/views.json". */
    public static InputStream openAsset(String path) throws IOException {
        return context.getAssets().open(path);
    }

    /** Reads a whole asset as UTF-8 text. */
    public static String readAsset(String path) throws IOException {
        // try-with-resources closes the asset stream even when reading or decoding throws.
        try (InputStream in = openAsset(path)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** Reads a stream to its end (InputStream.readAllBytes needs API 33). */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Each read returns at most 4096 bytes, e.g. a 10000-byte stream may arrive as 4096, 4096
        // and 1808 bytes; the caller owns the stream, which is not closed here.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * STAND-IN for the device's back camera. The real scanner views get preview frames
 * from the camera hardware; here a picture handed to {@link #present} (by the start script or a
 * test) is the one frame the camera sees. The frame (its luminance plane, as a camera preview
 * gives it) goes to the scanner view that has the camera open, or waits until one opens it.
 */
public final class StubCamera {

    /** What a camera preview hands its user: one frame's luminance plane. */
    public interface PreviewCallback {
        void onPreviewFrame(byte[] luminance, int width, int height);
    }

    private static PreviewCallback preview;
    private static byte[] frame;
    private static int frameWidth, frameHeight;

    private StubCamera() {
    }

    /** Puts the picture in the image file before the camera. */
    public static void present(String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            throw new IllegalArgumentException("Not a picture: " + imagePath);
        }
        present(bitmap);
    }

    /** Puts a picture before the camera. */
    public static synchronized void present(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        frame = new byte[w * h];
        for (int i = 0; i < argb.length; i++) {
            int pixel = argb[i];
            frame[i] = (byte) ((((pixel >> 16) & 0xff) + 2 * ((pixel >> 8) & 0xff) + (pixel & 0xff)) / 4);
        }
        frameWidth = w;
        frameHeight = h;
        deliver();
    }

    /** Opens the camera for a preview user. */
    public static synchronized void open(PreviewCallback callback) {
        preview = callback;
        deliver();
    }

    /** Releases the camera. */
    public static synchronized void release(PreviewCallback callback) {
        if (preview == callback) {
            preview = null;
        }
    }

    private static void deliver() {
        if (preview != null && frame != null) {
            byte[] pending = frame;
            // Each frame is delivered once and then dropped, whereas a real camera preview keeps
            // sending frames while open.
            frame = null;
            // Only w*h luminance bytes are passed, while an Android camera preview in its default
            // NV21 format also carries chroma.
            preview.onPreviewFrame(pending, frameWidth, frameHeight);
        }
    }
}

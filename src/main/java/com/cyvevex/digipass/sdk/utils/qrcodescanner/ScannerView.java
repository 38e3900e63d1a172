/*
 * Ties the camera's life to the view's attachment: attaching sets open and opens the camera, while
 * detaching or the first result calls shutdown, which releases it once. Frames arrive through
 * onPreviewFrame and are decoded on the main thread through a Handler; the open flag stops frames
 * queued before shutdown from reporting, so each opening yields at most one result or error. Set
 * the callback and code type before frames arrive, since a frame with no callback is dropped.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * The camera preview of the scanner: it opens the back camera, reads each preview frame (its
 * luminance plane) for the code type asked (1 QR, 2 Cronto, 3 either) and reports the first code
 * found to its callback. QR codes are read with zxing; Cronto codes with the Cronto decoder.
 */
public abstract class ScannerView extends View implements StubCamera.PreviewCallback {

    /**
     * Bound to the main looper, so decoding and callbacks always run on the UI thread, whatever
     * thread delivers frames.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScannerCallback callback;
    /**
     * A bit mask tested with &; the default reads QR codes only.
     */
    private int codeType = QRCodeScannerSDKConstants.QR_CODE;
    private boolean open;

    protected ScannerView(Context context) {
        super(context);
    }

    public void setImageScannerCallback(ScannerCallback callback) {
        this.callback = callback;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        open = true;
        StubCamera.open(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        shutdown();
        super.onDetachedFromWindow();
    }

    /** Stops the preview and releases the camera. */
    public void shutdown() {
        // Guarded by open, so a second call, from a result and then from detaching, releases the
        // camera only once.
        if (open) {
            open = false;
            StubCamera.release(this);
        }
    }

    /** A preview frame: decoded on the UI thread, which also receives the result. */
    @Override
    public void onPreviewFrame(final byte[] luminance, final int width, final int height) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Frames posted before shutdown can run after it; this check drops them.
                if (!open || callback == null) {
                    return;
                }
                try {
                    String text = null;
                    // Stays QR unless the second branch runs, which sets it to CRONTO_CODE.
                    int found = QRCodeScannerSDKConstants.QR_CODE;
                    if ((codeType & QRCodeScannerSDKConstants.QR_CODE) != 0) {
                        text = decodeQr(luminance, width, height);
                    }
                    // With codeType 3 a frame is read as QR first and goes to CrontoDecoder only
                    // when that found nothing.
                    if (text == null && (codeType & QRCodeScannerSDKConstants.CRONTO_CODE) != 0) {
                        text = CrontoDecoder.decode(luminance, width, height);
                        found = QRCodeScannerSDKConstants.CRONTO_CODE;
                    }
                    if (text != null) {
                        // Shut down before the callback so later frames are dropped; an exception
                        // thrown by onScannedImage itself is caught below and reported again
                        // through onExceptionThrown.
                        shutdown();
                        callback.onScannedImage(text, found);
                    }
                } catch (Throwable e) {
                    // Any Throwable ends scanning; ReaderException never reaches here, because
                    // decodeQr returns null for it.
                    shutdown();
                    callback.onExceptionThrown(e);
                }
            }
        });
    }

    /** Reads a QR code from a luminance frame; null when the frame holds none. */
    static String decodeQr(byte[] luminance, int width, int height) {
        try {
            PlanarYUVLuminanceSource source =
                    new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}

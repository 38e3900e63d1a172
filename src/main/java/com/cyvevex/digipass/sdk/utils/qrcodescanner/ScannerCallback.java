package com.cyvevex.digipass.sdk.utils.qrcodescanner;

/**
 * Receives what a scanner view finds: the decoded text, or the error that stopped it.
 */
public interface ScannerCallback {

    /** Called once when a code has been decoded. */
    void onScannedImage(String result, int codeType);

    /** Called when the scanner cannot go on. */
    void onExceptionThrown(Throwable e);
}

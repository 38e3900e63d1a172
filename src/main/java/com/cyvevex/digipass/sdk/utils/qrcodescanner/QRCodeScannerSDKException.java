/*
 * Scanner error keyed by a numeric code; the message is always Scanner error followed by that
 * code, and the cause is optional.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

/**
 * Error of the scanner, carried back to the caller in the "output_exception" extra:
 * -4500 internal error, -4502 no camera, -4503 no camera permission, -4504 native libraries missing.
 */
public class QRCodeScannerSDKException extends Exception {

    /**
     * Every Throwable is Serializable, which is how this travels in an intent extra; the fixed id
     * keeps both sides agreeing.
     */
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public QRCodeScannerSDKException(int errorCode) {
        this(errorCode, null);
    }

    public QRCodeScannerSDKException(int errorCode, Throwable cause) {
        super("Scanner error " + errorCode, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

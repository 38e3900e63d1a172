package com.cyvevex.digipass.sdk.utils.qrcodescanner;

/**
 * STAND-IN for the Cronto reader of the native "QRCronto" library: no served package
 * reads Cronto images. This plain stand-in takes a frame whose picture is a QR code carrying the
 * Cronto payload and returns that payload; any other frame holds no code.
 */
final class CrontoDecoder {

    private CrontoDecoder() {
    }

    static String decode(byte[] luminance, int width, int height) {
        return ScannerView.decodeQr(luminance, width, height);
    }
}

/*
 * Camera2 variant of ScannerView; all camera and decoding work lives in the superclass.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.content.Context;

/**
 * Scanner view over a camera2 back camera of the FULL hardware level.
 */
public class Camera2ScannerView extends ScannerView {

    public Camera2ScannerView(Context context) {
        super(context);
    }
}

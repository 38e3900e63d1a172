/*
 * Legacy-camera variant of ScannerView; it adds nothing beyond the superclass constructor.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.content.Context;

/**
 * Scanner view over the legacy camera, used when no back camera has the FULL camera2 level.
 */
public class CameraScannerView extends ScannerView {

    public CameraScannerView(Context context) {
        super(context);
    }
}

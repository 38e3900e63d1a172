/*
 * Finishes the scanner with RESULT_KILLED whenever it stops while not already finishing.
 */
package com.cyvevex.digipass.mobile.android.views.activities;

import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKActivity;

/**
 * The scanner activity the app starts: the SDK scanner, which also ends with result code 3 when
 * it is sent away (home, screen lock, another app in front) so that DigipassActivity can close.
 */
public class KillableQRCodeScannerSDKActivity extends QRCodeScannerSDKActivity {

    /** Result code of a scanner sent away. */
    public static final int RESULT_KILLED = 3;

    @Override
    protected void onStop() {
        super.onStop();
        // A scanner that is already finishing, such as after a scan, keeps the result it set; only
        // a stop from outside replaces it with RESULT_KILLED.
        if (!isFinishing()) {
            setResult(RESULT_KILLED);
            finish();
        }
    }
}

/*
 * Starts the scanner activity the way the app does, with a code type extra of 1, and checks the
 * result it sets. The cases are a decoded QR code, an error for missing camera permission,
 * cancellation on back and code 3 when it is stopped. Every test first gives the emulated device a
 * camera feature and the camera permission; one test then takes the permission back.
 * StubCamera.present feeds a picture to the scanner, and the main looper is idled so decoding
 * finishes before the result is read.
 */
package com.cyvevex.digipass.mobile.android.views.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKException;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.StubCamera;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The scanner as the app starts it: a QR code before the camera, errors, back, sent away. The
 * scanner package is instrumented so that Robolectric makes its System.loadLibrary calls no-ops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.cyvevex.digipass.sdk.utils.qrcodescanner")
public class KillableQRCodeScannerSDKActivityTest {

    @Before
    public void camera() {
        // Runs before every test, so camera and permission are present unless a test denies them
        // afterwards.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Starts the scanner as Android does: an activity finished in onCreate is not resumed. */
    private ActivityController<KillableQRCodeScannerSDKActivity> start() {
        Intent intent = new Intent().putExtra("extra_code_type", 1);
        ActivityController<KillableQRCodeScannerSDKActivity> c =
                Robolectric.buildActivity(KillableQRCodeScannerSDKActivity.class, intent).create();
        // The finishing check comes right after create; any other activity goes on through start,
        // postCreate, resume and visible, so tests get a fully shown scanner.
        return c.get().isFinishing() ? c : c.start().postCreate(null).resume().visible();
    }

    @Test
    public void qrCodeBeforeTheCameraComesBackAsResult() throws Exception {
        // The QR matrix becomes black pixels on white in a 200 by 200 ARGB bitmap, one matrix cell
        // per pixel.
        BitMatrix m = new QRCodeWriter().encode("scanned text", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                picture.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        ActivityController<KillableQRCodeScannerSDKActivity> c = start();
        StubCamera.present(picture);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity a = shadowOf(c.get());
        assertEquals(Activity.RESULT_OK, a.getResultCode());
        assertEquals("scanned text", a.getResultIntent().getStringExtra("output_result"));
        // The code type given in the intent comes back unchanged in the result.
        assertEquals(1, a.getResultIntent().getIntExtra("output_code_type", 0));
    }

    @Test
    public void withoutCameraPermissionEndsWithError4503() {
        // Denying after the grant in camera() makes the scanner finish in onCreate with result
        // code 2 and an exception carrying -4503.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .denyPermissions(Manifest.permission.CAMERA);
        ShadowActivity a = shadowOf(start().get());
        assertEquals(2, a.getResultCode());
        assertEquals(-4503, ((QRCodeScannerSDKException) a.getResultIntent()
                .getSerializableExtra("output_exception")).getErrorCode());
    }

    @Test
    public void backCancelsAndLeavingEndsWithCode3() {
        KillableQRCodeScannerSDKActivity back = start().get();
        // Back is sent as a key event to onKeyDown directly.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        ActivityController<KillableQRCodeScannerSDKActivity> left = start();
        // Pausing and stopping without finishing is the leaving case, which sets result code 3.
        left.pause().stop();
        assertEquals(3, shadowOf(left.get()).getResultCode());
    }
}

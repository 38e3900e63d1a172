package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cyvevex.digipass.sdk.utils.qrcodescanner.overlay.ScannerOverlayView;

/**
 * QRCodeScannerSDKActivity
 *
 * This activity is the one to include in your source code for scanning QR-codes
 *
 */
@SuppressLint("NewApi")
public class QRCodeScannerSDKActivity extends Activity implements ScannerCallback {

	/**
	 * The libraries load once per class load. A failure is recorded here instead of thrown, so
	 * onCreate can return error -4504 through the activity result instead of crashing.
	 */
	private static boolean librariesLoaded;
	static {

		try {
			System.loadLibrary("openSSL");
			System.loadLibrary("QRCronto");
			librariesLoaded = true;
		} catch (UnsatisfiedLinkError e) {
            // Reported later in onCreate
			librariesLoaded = false;
        }
	}

	private ScannerOverlayView overlay;
    private boolean vibrate;
	private ScannerView scanner;
	private FrameLayout container;

    /**
     * Returns true if target device has a back-facing camera supporting the
     * FULL hardware level, otherwise false.
     */
    private boolean hasFullLevelBackCamera()
    {
        CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);

        try
        {
            String[] cameraIds = manager.getCameraIdList();

            for (String cameraId : cameraIds)
            {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);

                if (characteristics.get(CameraCharacteristics.LENS_FACING)
                        == CameraCharacteristics.LENS_FACING_BACK &&
                characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                        == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
                {
                    return true;
                }
            }
        }
        catch (CameraAccessException e)
        {
           return false;
        }

        return false;
    }

	/**
	 * Setting the field to null stops onPause, which runs after finish(), from shutting down the
	 * same scanner a second time.
	 */
	private void finishScanner() {
		if (scanner != null) {
			scanner.shutdown();
			scanner = null;
		}
		finish();
	}

    /**
     * Tells whether the scanner overlay is displayed.
     *
     * @return True if the overlay is displayed
     */
    public boolean isOverlayEnabled() {
        return this.overlay != null;
    }

	/**
	 * Called when the activity is first created.
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			// Check SDK versions
			ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), 0 /* flags */);
			int targetSDKVersion = applicationInfo.targetSdkVersion;
			int runtimeSDKVersion = Build.VERSION.SDK_INT;
			// Runtime permission applies only when both the app target and the device are M or
			// later. Otherwise the manifest check below decides.
			if ((targetSDKVersion >= Build.VERSION_CODES.M) && (runtimeSDKVersion >= Build.VERSION_CODES.M)) {
				if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					throw new QRCodeScannerSDKException(-4503);
				}
			}

			// Check for presence of the camera
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

				// Impossible to instantiate the Activity
                throw new QRCodeScannerSDKException(-4502);
            }

            // Check permissions
            String[] permissions = getPackageManager()
                    .getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // The manifest declaration is required on every API level.
            boolean hasPermissionCamera = false;
            if (permissions != null) {
                for (String permission : permissions) {
                    if (permission.equals(Manifest.permission.CAMERA)) {
                        hasPermissionCamera = true;
                        break;
                    }
                }
            }
            if (!hasPermissionCamera) {

                // Impossible to instantiate the Activity
                throw new QRCodeScannerSDKException(-4503);
            }

			// If the native libraries were not loaded, then fail here
			if (!librariesLoaded) {
                throw new QRCodeScannerSDKException(-4504);
            }

            // Keep screen awake
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Initialize the View
            container = new FrameLayout(this);
            // Only the empty container is set here. The scanner and overlay are added in onResume.
            setContentView(container);

		} catch (Throwable e) {

            // Exception thrown
            onExceptionThrown(e);
        }
	}

    /**
     * Method executed when an exception is thrown
     * @param e The throwable
     */
	@Override
	public void onExceptionThrown(Throwable e) {

		// Retrieve the exception
		QRCodeScannerSDKException exception;
        // Any throwable that is not an SDK exception is wrapped as -4500, with the original kept
        // as the cause.
        if (e instanceof QRCodeScannerSDKException) {
            exception = (QRCodeScannerSDKException) e;
        } else {
            exception = new QRCodeScannerSDKException(-4500, e);
        }

        // Send the exception back to the user
		Intent resultIntent = new Intent();
		resultIntent.putExtra(QRCodeScannerSDKConstants.OUTPUT_EXCEPTION, exception);
		// RESULT_ERROR (2) is distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so callers can
		// tell the three outcomes apart.
		setResult(QRCodeScannerSDKConstants.RESULT_ERROR, resultIntent);

		// Close the activity
		finishScanner();
	}

	/**
	 * Called when a key is pressed
	 *
	 * @param keyCode Code defining the key
	 * @param event   Event with information about the key
	 * @return True if the event is consumed
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_CANCELED with no data. If finishing throws, the error result
		// replaces it and the key falls through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {

				// Back button pressed, tell to result code that no result was found
				setResult(RESULT_CANCELED);
				finishScanner();
				return true;

			} catch (Exception e) {

				// Exception thrown
				onExceptionThrown(e);
			}
			// Consume the focus and camera keys
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called when the application status is no longer active (called when the user changes screen).
	 */
	@Override
	protected void onPause() {
		super.onPause();

		try {

			// Shutdown the scanner
			if (scanner != null) {
				scanner.shutdown();
				scanner = null;
			}

		} catch (Throwable e) {

			// Exception thrown
			onExceptionThrown(e);
		}
	}

	/**
	 * Called when the application status becomes active again (called when the user goes back to the screen).
	 */
	@Override
	protected void onResume() {
		super.onResume();

		try {

			// Initialize the scanner
            int codeType = getIntent().getIntExtra(QRCodeScannerSDKConstants.EXTRA_CODE_TYPE, QRCodeScannerSDKConstants.QR_CODE);
            vibrate = getIntent().getBooleanExtra(QRCodeScannerSDKConstants.EXTRA_VIBRATE, true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Camera2 is used only when a back camera reports the FULL hardware level. Any
                // other case, including a camera access error, falls back to the legacy camera.
                scanner = hasFullLevelBackCamera() ? new Camera2ScannerView(this) : new CameraScannerView(this);
            } else {
                scanner = new CameraScannerView(this);
            }

			scanner.setImageScannerCallback(this);
			scanner.setCodeType(codeType);

			// Put the scanner into the container
			container.removeAllViews();
			container.addView(scanner);

			// Put the overlay on
            if (getIntent().getBooleanExtra(QRCodeScannerSDKConstants.EXTRA_SCANNER_OVERLAY, false)) {
                // The default colour is ARGB black with alpha 0x99 (153 of 255), about 60 percent
                // opaque.
                int overlayColor = getIntent().getIntExtra(QRCodeScannerSDKConstants.EXTRA_SCANNER_OVERLAY_COLOR, 0x99000000);
                overlay = new ScannerOverlayView(this, overlayColor);
                container.addView(overlay);
            }
		} catch (Throwable e) {

			// Exception thrown
			onExceptionThrown(e);
		}
	}

	/**
	 * Called when a result has been found.
	 * Send the result back to the user and close the activity.
	 *
	 * @param result  Result found
	 * @param codeType the type found: QR_CODE or CRONTO_CODE
	 */
	@Override
	public void onScannedImage(String result, int codeType) {
		try {

			// Activate the vibrator if configured to do so
            if (vibrate) {
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
            }

			// Send the result back to the user
			Intent resultIntent = new Intent();
			// The result goes back with the type of the code found.
			resultIntent.putExtra(QRCodeScannerSDKConstants.OUTPUT_RESULT, result);
			resultIntent.putExtra(QRCodeScannerSDKConstants.OUTPUT_CODE_TYPE, codeType);
			setResult(Activity.RESULT_OK, resultIntent);

			// Close the activity
			finishScanner();

		} catch (Throwable e) {

			// Exception thrown
			onExceptionThrown(e);
		}
	}
}

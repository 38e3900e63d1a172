package com.cyvevex.digipass.sdk.utils.qrcodescanner;

/**
 * QRCodeScannerSDKConstants
 *
 * This class contains statics constants for the QR-code package
 *
 */
public interface QRCodeScannerSDKConstants {

	/** Version of the SDK */
	String VERSION = "4.21.0";

	/** Input extra: An integer to know which code type the scanner should scan. */
	String EXTRA_CODE_TYPE = "extra_code_type";
    /** Input extra: A boolean to choose if a vibration is required when a code is read. */
    String EXTRA_VIBRATE = "extra_vibrate";
    /** Input extra: A boolean to choose to display the scanner overlay */
    String EXTRA_SCANNER_OVERLAY = "extra_scanner_overlay";
    /** Input extra: An integer to configure the scanner overlay color */
    String EXTRA_SCANNER_OVERLAY_COLOR = "extra_scanner_overlay_color";

	/** Output extra: A string to get the result from the scanner activity. */
	String OUTPUT_RESULT = "output_result";
	/** Output extra: An exception if any thrown by the SDK */
	String OUTPUT_EXCEPTION = "output_exception";
	/** Output extra: An integer to get the type of the code that was found by the scanner activity. */
	String OUTPUT_CODE_TYPE = "output_code_type";

	/** Specifies that a QR code should be scanned */
	int QR_CODE = 1;
    /** Specifies that a CRONTO code should be scanned */
	int CRONTO_CODE = 2;

	/** Error result from the activity. */
	int RESULT_ERROR = 2;

}

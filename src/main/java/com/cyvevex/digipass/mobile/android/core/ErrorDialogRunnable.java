package com.cyvevex.digipass.mobile.android.core;

import android.app.AlertDialog;

/**
 * Shows the described error in a dialog on the current activity. Cancelling that dialog is handled
 * by ErrorDialogCancelListener.
 */
final class ErrorDialogRunnable
        implements Runnable {
    final Throwable error;

    ErrorDialogRunnable(Throwable error) {
        this.error = error;
    }

    public void run() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(DPMobileApplication.getCurrentActivity());
            builder.setMessage(ErrorReporter.describe(this.error));
            builder.setOnCancelListener(new ErrorDialogCancelListener(this));
            builder.show();
        }
        catch (Throwable dialogError) {
            // If the dialog cannot be shown, the error goes to the log, with why it was not shown.
            ErrorReporter.log(this, ErrorReporter.describe(this.error) + "\n\n" + ErrorReporter.describe(dialogError));
        }
    }
}

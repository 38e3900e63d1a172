package com.cyvevex.digipass.mobile.android.core;

import android.app.AlertDialog;

/**
 * Shows the described error in a dialog on the current activity. Cancelling that dialog is handled
 * by ErrorDialogCancelListener.
 */
final class ErrorDialogRunnable
        implements Runnable {
    final Throwable error;

    ErrorDialogRunnable(Throwable paramThrowable) {
        this.error = paramThrowable;
    }

    public void run() {
        try {
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(DPMobileApplication.getCurrentActivity());
            localBuilder.setMessage(ErrorReporter.describe(this.error));
            localBuilder.setOnCancelListener(new ErrorDialogCancelListener(this));
            localBuilder.show();
            return;
        }
        catch (Throwable localThrowable) {
            // If the dialog cannot be shown, the error goes to the log, with why it was not shown.
            ErrorReporter.log(this, ErrorReporter.describe(this.error) + "\n\n" + ErrorReporter.describe(localThrowable));
        }
    }
}

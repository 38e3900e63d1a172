/*
 * Cancel listener for the error dialog: cancelling it rethrows the reported error, wrapped in an
 * unchecked Error, on the thread handling the cancel.
 */
package com.cyvevex.digipass.mobile.android.core;

import android.content.DialogInterface;

class ErrorDialogCancelListener
        implements DialogInterface.OnCancelListener {
    final ErrorDialogRunnable dialogRunnable;

    ErrorDialogCancelListener(ErrorDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    public void onCancel(DialogInterface dialog) {
        throw new Error(this.dialogRunnable.error);
    }
}

package com.cyvevex.digipass.mobile.android.views.activities;

import android.content.DialogInterface;

import com.cyvevex.digipass.mobile.android.core.ErrorReporter;
import com.cyvevex.dp4mobile.common.managers.SessionManager;

class CancelListener
        implements DialogInterface.OnCancelListener {
    final AlertDialogRunnable dialogRunnable;

    CancelListener(AlertDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    /**
     * Finishes the activity if the model asks for it. Otherwise, after an error, it sends action 0
     * once and clears errorShown; if there was no error, it dismisses the session. All three paths
     * then clear dialogShowing.
     */
    public void onCancel(DialogInterface dialog) {
        try {
            if (this.dialogRunnable.model.isFinishOnCancel()) {
                this.dialogRunnable.activity.finish();
            } else if (this.dialogRunnable.activity.errorShown) {
                SessionManager.getInstance().sendAction(0);
                this.dialogRunnable.activity.errorShown = false;
            } else {
                SessionManager.getInstance().dismiss();
            }
            this.dialogRunnable.activity.dialogShowing = false;
        } catch (Exception e) {
            ErrorReporter.showError(e);
        }
    }
}

package com.cyvevex.digipass.mobile.android.views.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;

import lib.mobile.android.client.common.ui.support.AccessibilityLabels;
import lib.app.common.base.spec.view.component.AlertModel;

import com.cyvevex.digipass.mobile.android.core.ErrorReporter;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * Builds either a progress dialog or a message alert, then sets finished[0] and signals the
 * condition so a waiter on the same lock can resume.
 */
class AlertDialogRunnable
        implements Runnable {
    final AlertModel model;
    final DigipassActivity activity;
    final Lock lock;
    final Boolean[] finished;
    final Condition condition;

    AlertDialogRunnable(DigipassActivity paramDigipassActivity, AlertModel modelparam, Lock paramLock, Boolean[] paramArrayOfBoolean, Condition paramCondition) {
        this.activity = paramDigipassActivity;
        this.model = modelparam;
        this.lock = paramLock;
        this.finished = paramArrayOfBoolean;
        this.condition = paramCondition;
    }

    public void run() {
        try {
            ErrorReporter.log(this, "Creating alert dialog: " + this.model.getMessage());
            // Taken here and released in the finally block.
            this.lock.lock();
            if (this.model.isProgress()) {
                // Indeterminate and not cancelable, so the user cannot close it.
                this.activity.progressDialog = ProgressDialog.show(this.activity, null, this.model.getMessage(), true, false);
                this.activity.dialogShowing = true;
            } else {
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity);
                StringBuffer localStringBuffer = new StringBuffer().append(this.model.getMessage());
                if (this.model.getDetails() != null) {
                    localStringBuffer.append("\n\n").append(this.model.getDetails());
                }
                localBuilder.setMessage(localStringBuffer.toString());
                // A cancel is routed to CancelListener, which decides between finishing, sending
                // an action or dismissing.
                localBuilder.setOnCancelListener(new CancelListener(this));
                this.activity.alertDialog = localBuilder.show();
                View localView = activity.alertDialog.findViewById(android.R.id.message);
                localView.sendAccessibilityEvent(32768);
                AccessibilityLabels.labelMessage(localView, this.model.getAccessibilityKey());
                this.activity.dialogShowing = true;
            }
            return;
        } catch (Exception localException) {
            ErrorReporter.showError(localException);
        } finally {
            // Runs even on failure. The flag is set and the signal sent while the lock is still
            // held, as Condition.signal requires, and only then is the lock released.
            this.finished[0] = true;
            this.condition.signal();
            this.lock.unlock();
        }
    }
}

/*
 * Builds and shows one alert on DigipassActivity, either a progress dialog or a message dialog,
 * then wakes a waiting thread. It shares a Lock, that lock's Condition and a one-element Boolean
 * array with whoever posted it. On success or failure, the finally block sets finished[0] and
 * signals while the lock is held, so the waiter can loop on the flag. The shown dialog is stored
 * on the activity and dialogShowing is set.
 */
package com.cyvevex.digipass.mobile.android.views.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import lib.mobile.android.client.common.ui.support.AccessibilityLabels;
import lib.app.common.base.spec.view.component.AlertModel;

import com.cyvevex.digipass.mobile.android.core.ErrorReporter;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

class AlertDialogRunnable
        implements Runnable {
    final AlertModel model;
    final DigipassActivity activity;
    final Lock lock;
    final Boolean[] finished;
    final Condition condition;

    AlertDialogRunnable(DigipassActivity activity, AlertModel model, Lock lock, Boolean[] finished, Condition condition) {
        this.activity = activity;
        this.model = model;
        this.lock = lock;
        this.finished = finished;
        this.condition = condition;
    }

    public void run() {
        try {
            ErrorReporter.log(this, "Creating alert dialog: " + this.model.getMessage());
            this.lock.lock();
            if (this.model.isProgress()) {
                // The booleans make the dialog indeterminate and not cancelable, so no cancel
                // listener is needed; the title is null.
                this.activity.progressDialog = ProgressDialog.show(this.activity, null, this.model.getMessage(), true, false);
                this.activity.dialogShowing = true;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                StringBuffer message = new StringBuffer().append(this.model.getMessage());
                // Details follow a blank line only when present. For example, message Failed with
                // details Code 5 shows Failed, a blank line, then Code 5.
                if (this.model.getDetails() != null) {
                    message.append("\n\n").append(this.model.getDetails());
                }
                builder.setMessage(message.toString());
                builder.setOnCancelListener(new CancelListener(this));
                this.activity.alertDialog = builder.show();
                // The message view exists only after show() has built the dialog, which is why
                // focus and labelling come after it.
                View messageView = activity.alertDialog.findViewById(android.R.id.message);
                messageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                AccessibilityLabels.labelMessage(messageView, this.model.getAccessibilityKey());
                this.activity.dialogShowing = true;
            }
        } catch (Exception e) {
            ErrorReporter.showError(e);
        } finally {
            // signal comes before unlock because a Condition may only be signalled while its lock
            // is held.
            this.finished[0] = true;
            this.condition.signal();
            this.lock.unlock();
        }
    }
}

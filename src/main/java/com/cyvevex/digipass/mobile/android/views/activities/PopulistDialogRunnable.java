package com.cyvevex.digipass.mobile.android.views.activities;

import android.app.AlertDialog;

import lib.mobile.android.client.common.ui.support.AccessibilityLabels;
import app.ui.builder.ViewBuilder;
import lib.app.common.base.spec.view.component.AlertSpec;

import com.cyvevex.digipass.mobile.android.core.ErrorReporter;

import java.util.Hashtable;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * Shows the model's options as a list dialog under the shared lock, then sets finished[0] and
 * signals the condition.
 */
class PopulistDialogRunnable
        implements Runnable {
    final AlertSpec model;
    final DigipassActivity activity;
    final Lock lock;
    final Boolean[] finished;
    final Condition condition;

    PopulistDialogRunnable(DigipassActivity paramDigipassActivity, AlertSpec paramAlertSpec, Lock paramLock, Boolean[] paramArrayOfBoolean, Condition paramCondition) {
        this.activity = paramDigipassActivity;
        this.model = paramAlertSpec;
        this.lock = paramLock;
        this.finished = paramArrayOfBoolean;
        this.condition = paramCondition;
    }

    public void run() {
        try {
            ErrorReporter.log(this, "Creating alert dialog with populist model: " + this.model.getMessage());
            this.lock.lock();
            AlertDialog.Builder localBuilder = ViewBuilder.createAlertBuilder(this.activity, this.model);
            Hashtable localHashtable = new Hashtable();
            int i = this.model.getOptions().size();
            CharSequence[] arrayOfCharSequence = new CharSequence[i];
            // Labels and values share index j, so clicking row j resolves through the table to
            // option j's value.
            for (int j = 0; j < i; j++) {
                AlertSpec.Option localObject = (AlertSpec.Option) this.model.getOptions().get(j);
                arrayOfCharSequence[j] = localObject.getLabel();
                localHashtable.put(Integer.valueOf(j), localObject.getValue());
            }
            localBuilder.setItems(arrayOfCharSequence, new ItemClickListener(this, localHashtable));
            this.activity.alertDialog = localBuilder.show();
            AccessibilityLabels.labelList(this.activity.alertDialog.getListView(), this.model.getAccessibilityKey());
            for (int k = 0; k < i; k++) {
                AccessibilityLabels.labelButton(this.activity.alertDialog.getButton(k), ((AlertSpec.Option) this.model.getOptions().get(k)).getValue());
            }
            this.activity.dialogShowing = true;
            return;
        } catch (Exception localException) {
            ErrorReporter.showError(localException);
        } finally {
            // Runs even on failure. The flag is set and the signal sent while the lock is still
            // held, and only then is the lock released, so a waiter is not left blocked.
            this.finished[0] = true;
            this.condition.signal();
            this.lock.unlock();
        }
    }
}

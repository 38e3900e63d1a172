/*
 * Shows a list dialog built from an AlertSpec's options on DigipassActivity, then wakes a waiting
 * thread. Each option's label becomes a list item and its value is stored by position, so
 * ItemClickListener can turn a tapped position into that value. Like AlertDialogRunnable, it
 * shares a Lock, its Condition and a one-element Boolean array with the poster. It sets the flag
 * and signals in finally, whatever happened.
 */
package com.cyvevex.digipass.mobile.android.views.activities;

import android.app.AlertDialog;

import lib.mobile.android.client.common.ui.support.AccessibilityLabels;
import app.ui.builder.ViewBuilder;
import lib.app.common.base.spec.view.component.AlertSpec;

import com.cyvevex.digipass.mobile.android.core.ErrorReporter;

import java.util.Hashtable;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

class PopulistDialogRunnable
        implements Runnable {
    final AlertSpec model;
    final DigipassActivity activity;
    final Lock lock;
    final Boolean[] finished;
    final Condition condition;

    PopulistDialogRunnable(DigipassActivity activity, AlertSpec model, Lock lock, Boolean[] finished, Condition condition) {
        this.activity = activity;
        this.model = model;
        this.lock = lock;
        this.finished = finished;
        this.condition = condition;
    }

    public void run() {
        try {
            ErrorReporter.log(this, "Creating alert dialog with populist model: " + this.model.getMessage());
            this.lock.lock();
            AlertDialog.Builder builder = ViewBuilder.createAlertBuilder(this.activity, this.model);
            // Maps list position to option value. For example, options (Yes, 7) and (No, 9) give
            // labels Yes, No and the table 0 to 7, 1 to 9.
            Hashtable<Integer, Integer> valuesByPosition = new Hashtable<Integer, Integer>();
            int optionCount = this.model.getOptions().size();
            CharSequence[] labels = new CharSequence[optionCount];
            for (int j = 0; j < optionCount; j++) {
                AlertSpec.Option option = this.model.getOptions().get(j);
                labels[j] = option.getLabel();
                valuesByPosition.put(j, option.getValue());
            }
            builder.setItems(labels, new ItemClickListener(this, valuesByPosition));
            // The list view and buttons exist only after show(), so labelling follows it.
            this.activity.alertDialog = builder.show();
            AccessibilityLabels.labelList(this.activity.alertDialog.getListView(), this.model.getAccessibilityKey());
            for (int k = 0; k < optionCount; k++) {
                AccessibilityLabels.labelButton(this.activity.alertDialog.getButton(k), this.model.getOptions().get(k).getValue());
            }
            this.activity.dialogShowing = true;
        } catch (Exception e) {
            ErrorReporter.showError(e);
        } finally {
            // Set and signalled on failure too, so the waiter is not left blocked; the lock must
            // be held to signal.
            this.finished[0] = true;
            this.condition.signal();
            this.lock.unlock();
        }
    }
}

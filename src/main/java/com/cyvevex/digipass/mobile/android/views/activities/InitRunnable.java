/*
 * Shows the activity's pending view, if there is one. It clears the previous view state, shows the
 * view, and schedules the progress runnable when a progress bar exists. It starts a
 * ScreenController when the view asks for one, and any exception goes to ErrorReporter.showError.
 */
package com.cyvevex.digipass.mobile.android.views.activities;

import lib.app.android.presentation.core.ui.helper.ScreenController;

import com.cyvevex.digipass.mobile.android.core.ErrorReporter;

class InitRunnable
        implements Runnable {
    final DigipassActivity activity;

    InitRunnable(DigipassActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            if (this.activity.pendingView != null) {
                this.activity.clearViewState();
                this.activity.showView(this.activity.pendingView);
                if (this.activity.progressBar != null) {
                    // The activity's handler runs progressRunnable after progressThreshold
                    // milliseconds.
                    this.activity.handler.postDelayed(this.activity.progressRunnable, this.activity.progressThreshold);
                }
                if (this.activity.pendingView.requiresController()) {
                    this.activity.activeController = new ScreenController(this.activity, this.activity);
                    this.activity.activeController.start();
                }
            }
        } catch (Exception e) {
            ErrorReporter.showError(e);
        }
    }
}

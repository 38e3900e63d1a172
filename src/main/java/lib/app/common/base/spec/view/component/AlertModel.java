/*
 * An immutable description of an alert for ViewCallback.showAlertModel: either a message dialog
 * or, when progress is set, a wait dialog. The exception constructor always gives a non-progress
 * alert that does not finish on cancel.
 */
package lib.app.common.base.spec.view.component;

import lib.app.common.base.error.ViewException;

/**
 * A message alert, or with progress a blocking wait dialog.
 */
public class AlertModel {
    private final String message;
    private final boolean progress;
    private final boolean finishOnCancel;
    private final String details;

    /**
     * An error alert: the exception's message, with its cause as details.
     */
    public AlertModel(ViewException e) {
        this.message = e.getMessage();
        // The details are the cause's toString, which is its class name and message, or null when
        // there is no cause.
        this.details = e.getCause() == null ? null : String.valueOf(e.getCause());
        this.progress = false;
        this.finishOnCancel = false;
    }

    public AlertModel(String message, boolean progress, boolean finishOnCancel) {
        this.message = message;
        this.progress = progress;
        this.finishOnCancel = finishOnCancel;
        this.details = null;
    }

    public String getMessage() {
        return message;
    }

    public boolean isProgress() {
        return progress;
    }

    public String getDetails() {
        return details;
    }

    public String getAccessibilityKey() {
        // A fixed key, the same for every alert.
        return "alert";
    }

    public boolean isFinishOnCancel() {
        return finishOnCancel;
    }
}

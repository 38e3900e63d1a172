package com.cyvevex.digipass.mobile.android.core;

import android.text.TextUtils;
import android.util.Log;

import lib.mobile.android.client.common.services.LogServices;
import lib.mobile.android.client.common.ui.errors.ErrorReporting;
import lib.mobile.core.base.errors.ApplicationException;

public class ErrorReporter
        implements ErrorReporting {
    /**
     * Logging hook: writes the message to the app's log that LogServices sets up.
     */
    public static void log(Object source, String message) {
        LogServices.log(Log.INFO, source, message);
    }

    /**
     * The dialog is posted to the current activity's UI thread. Before any activity is registered
     * (an error in the application's start), the description goes to the log instead.
     */
    public static void showError(Throwable throwable) {
        if (DPMobileApplication.getCurrentActivity() == null) {
            log(null, describe(throwable));
            return;
        }
        DPMobileApplication.getCurrentActivity().runOnUiThread(new ErrorDialogRunnable(throwable));
    }

    /**
     * An ApplicationException contributes only its message. Any other throwable contributes a
     * class-name line, plus " - message" when the message is non-empty. For example, new
     * IllegalStateException("x") gives "An unexpected error occurred:
     * java.lang.IllegalStateException - x".
     */
    public static String describe(Throwable throwable) {
        boolean first = true;
        StringBuffer result = new StringBuffer();
        do {
            StringBuffer part = new StringBuffer();
            if (throwable instanceof ApplicationException) {
                ApplicationException applicationException = (ApplicationException) throwable;
                part.append(applicationException.getMessage());
                throwable = applicationException.getCause();
            } else {
                part.append("An unexpected error occurred: ");
                part.append(throwable.getClass().getName());
                if (!TextUtils.isEmpty(throwable.getMessage())) {
                    part.append(" - ");
                    part.append(throwable.getMessage());
                }
                throwable = throwable.getCause();
            }
            // Only the outermost message is kept; the causes are walked but not shown
            if (first) {
                if (!first) {
                    result.append("\n\n");
                }
                result.append(part.toString());
            }
            first = false;
        } while (throwable != null);
        return result.toString();
    }
}

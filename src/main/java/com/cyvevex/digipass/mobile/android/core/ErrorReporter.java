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
    public static void log(Object paramObject, String paramString) {
        LogServices.log(Log.INFO, paramObject, paramString);
    }

    /**
     * The dialog is posted to the current activity's UI thread. Before any activity is registered
     * (an error in the application's start), the description goes to the log instead.
     */
    public static void showError(Throwable paramThrowable) {
        if (DPMobileApplication.getCurrentActivity() == null) {
            log(null, describe(paramThrowable));
            return;
        }
        DPMobileApplication.getCurrentActivity().runOnUiThread(new ErrorDialogRunnable(paramThrowable));
    }

    /**
     * An ApplicationException contributes only its message. Any other throwable contributes a
     * class-name line, plus " - message" when the message is non-empty. For example, new
     * IllegalStateException("x") gives "An unexpected error occurred:
     * java.lang.IllegalStateException - x".
     */
    public static String describe(Throwable paramThrowable) {
        boolean bool = true;
        StringBuffer localStringBuffer1 = new StringBuffer();
        do {
            StringBuffer localStringBuffer2 = new StringBuffer();
            if (paramThrowable instanceof ApplicationException) {
                ApplicationException localObject = (ApplicationException) paramThrowable;
                localStringBuffer2.append(localObject.getMessage());
                paramThrowable = localObject.getCause();
            } else {
                localStringBuffer2.append("An unexpected error occurred: ");
                localStringBuffer2.append(paramThrowable.getClass().getName());
                if (!TextUtils.isEmpty(paramThrowable.getMessage())) {
                    localStringBuffer2.append(" - ");
                    localStringBuffer2.append(paramThrowable.getMessage());
                }
                paramThrowable = paramThrowable.getCause();
            }
            // Only the outermost message is kept; the causes are walked but not shown
            if (bool) {
                if (!bool) {
                    localStringBuffer1.append("\n\n");
                }
                localStringBuffer1.append(localStringBuffer2.toString());
            }
            bool = false;
        } while (paramThrowable != null);
        return localStringBuffer1.toString();
    }
}

/*
 * Filters and writes log lines. init reads the threshold from the static properties, and log drops
 * any message whose priority is below it; otherwise it prefixes the message with the source's
 * class name.
 */
package lib.mobile.android.client.common.services;

import android.util.Log;

import lib.mobile.core.base.config.StaticProperties;

/**
 * The app's log: android.util.Log under one tag, written from the priority set by the static
 * property logLevel (android.util.Log priorities, INFO when unset) upwards.
 */
public final class LogServices {
    public static final String TAG = "DIGIPASS";
    private static int level = Log.INFO;

    private LogServices() {
    }

    public static void init() {
        String configured = StaticProperties.getProperty("logLevel");
        // The value is an android.util.Log priority, e.g. "5" (WARN) drops INFO and DEBUG
        // messages; a value that is not an integer makes parseInt throw NumberFormatException out
        // of init.
        level = configured == null ? Log.INFO : Integer.parseInt(configured.trim());
    }

    /** Writes the message, naming its source, when the priority reaches the set level. */
    public static void log(int priority, Object source, String message) {
        if (priority >= level) {
            // An anonymous class has an empty simple name, so its messages start with ": ".
            String from = source == null ? "" : source.getClass().getSimpleName() + ": ";
            Log.println(priority, TAG, from + message);
        }
    }
}

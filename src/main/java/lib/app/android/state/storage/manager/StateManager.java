/*
 * Delegates to DateTimePicker.reset, so the next getTimeLong reads the pickers instead of an older
 * stored value.
 */
package lib.app.android.state.storage.manager;

import lib.app.android.presentation.core.ui.builder.DateTimePicker;

/**
 * Drops the screen state kept across views (the date-time picker's pending value).
 */
public class StateManager {

    public static void reset() {
        DateTimePicker.reset();
    }
}

/*
 * Builds a date picker and a 24-hour time picker into a layout and works out the chosen moment in
 * milliseconds. Every field is static, so each create replaces the pickers of any earlier call,
 * and getTimeLong reads whichever pickers were built last. create must run before the fallback in
 * getTimeLong, because that fallback reads the static pickers. A Calendar stored through
 * setTmpCalendar overrides the pickers until reset clears it, and StateManager.reset calls reset.
 */
package lib.app.android.presentation.core.ui.builder;

import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.TimeZone;

import lib.app.common.base.spec.view.component.DateTimeSpec;

/**
 * The date and time picker of a screen (one at a time). The pickers and the value the user last
 * chose are static, shared with the activity's change listeners, and kept across a rebuilt view
 * until reset.
 */
public class DateTimePicker {
    private static DatePicker datePicker;
    private static TimePicker timePicker;
    private static Calendar tmpCalendar;

    /**
     * Adds a date picker and a 24-hour time picker to layout, set to initial (or now), in GMT.
     */
    public static DateTimePicker create(DateTimeSpec spec, Calendar initial, LinearLayout layout) {
        // Without an initial value the pickers open on the current time in GMT, not in the
        // device's zone.
        Calendar start = initial != null ? initial : Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        datePicker = new DatePicker(layout.getContext());
        // Calendar months are 0-based, as DatePicker expects, so the month passes through
        // unchanged.
        datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        timePicker = new TimePicker(layout.getContext());
        timePicker.setIs24HourView(true);
        timePicker.setHour(start.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(start.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);
        // The returned instance holds no state; it only gives access to getTimeLong.
        return new DateTimePicker();
    }

    public static Calendar getTmpCalendar() {
        return tmpCalendar;
    }

    public static void setTmpCalendar(Calendar calendar) {
        tmpCalendar = calendar;
    }

    public static DatePicker getDatePicker() {
        return datePicker;
    }

    public static TimePicker getTimePicker() {
        return timePicker;
    }

    /** Forgets the chosen value. */
    public static void reset() {
        tmpCalendar = null;
    }

    /**
     * The chosen moment in ms since 1970: the last value the listeners stored, else the pickers'
     * date and time (GMT, seconds 0).
     */
    public long getTimeLong() {
        if (tmpCalendar != null) {
            return tmpCalendar.getTimeInMillis();
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // clear drops the seconds and milliseconds that getInstance carried, so a picker at 10:30
        // gives a value ending in 10:30:00.000.
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute());
        return calendar.getTimeInMillis();
    }
}

/*
 * Time picker listener, the counterpart of DateChangedListener. It reads the date from
 * DateTimePicker's date picker, adds the new hour and minute, and stores the result as the
 * temporary GMT calendar.
 */
package com.cyvevex.digipass.mobile.android.views.activities;

import android.widget.TimePicker;

import lib.app.android.presentation.core.ui.builder.DateTimePicker;

import java.util.Calendar;
import java.util.TimeZone;

class TimeChangedListener
        implements TimePicker.OnTimeChangedListener {
    final DigipassActivity activity;

    TimeChangedListener(DigipassActivity activity) {
        this.activity = activity;
    }

    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // DatePicker.getMonth is zero-based like Calendar's month. Seconds and milliseconds keep
        // the current instant's values.
        calendar.set(DateTimePicker.getDatePicker().getYear(), DateTimePicker.getDatePicker().getMonth(), DateTimePicker.getDatePicker().getDayOfMonth(), hourOfDay, minute);
        DateTimePicker.setTmpCalendar(calendar);
    }
}

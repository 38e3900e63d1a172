package com.cyvevex.digipass.mobile.android.views.activities;

import android.widget.TimePicker;

import lib.app.android.presentation.core.ui.builder.DateTimePicker;

import java.util.Calendar;
import java.util.TimeZone;

class TimeChangedListener
        implements TimePicker.OnTimeChangedListener {
    final DigipassActivity activity;

    TimeChangedListener(DigipassActivity paramDigipassActivity) {
        this.activity = paramDigipassActivity;
    }

    /**
     * Takes the new hour and minute together with the date picker's current date, in GMT. Seconds
     * and milliseconds keep the values from the moment the calendar was created.
     */
    public void onTimeChanged(TimePicker paramTimePicker, int paramInt1, int paramInt2) {
        Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        localCalendar.set(DateTimePicker.getDatePicker().getYear(), DateTimePicker.getDatePicker().getMonth(), DateTimePicker.getDatePicker().getDayOfMonth(), paramInt1, paramInt2);
        DateTimePicker.setTmpCalendar(localCalendar);
    }
}

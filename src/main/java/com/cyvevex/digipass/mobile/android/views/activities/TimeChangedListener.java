package com.cyvevex.digipass.mobile.android.views.activities;

import android.widget.TimePicker;

import lib.mobile.android.client.common.ui.views.DateTimePickerView;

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
        localCalendar.set(DateTimePickerView.getDatePicker().getYear(), DateTimePickerView.getDatePicker().getMonth(), DateTimePickerView.getDatePicker().getDayOfMonth(), paramInt1, paramInt2);
        DateTimePickerView.setTmpCalendar(localCalendar);
    }
}

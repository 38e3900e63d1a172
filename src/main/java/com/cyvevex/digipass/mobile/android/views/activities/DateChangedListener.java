package com.cyvevex.digipass.mobile.android.views.activities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.widget.DatePicker;
import android.widget.TimePicker;

import lib.app.android.presentation.core.ui.builder.DateTimePicker;

import java.util.Calendar;
import java.util.TimeZone;

class DateChangedListener
        implements DatePicker.OnDateChangedListener {
    final DigipassActivity activity;

    DateChangedListener(DigipassActivity paramDigipassActivity) {
        this.activity = paramDigipassActivity;
    }

    /**
     * Combines the new date with the time picker's current hour and minute into a GMT calendar.
     */
    @SuppressLint({"NewApi"})
    public void onDateChanged(DatePicker paramDatePicker, int paramInt1, int paramInt2, int paramInt3) {
        int i = 0;
        int j = 0;
        Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        TimePicker localTimePicker = DateTimePicker.getTimePicker();
        // getCurrentHour and getCurrentMinute are used below API 23, and getHour and getMinute
        // from 23 on.
        if (Build.VERSION.SDK_INT < 23) {
            i = localTimePicker.getCurrentHour();
            j = localTimePicker.getCurrentMinute();
        } else {
            i = localTimePicker.getHour();
            j = localTimePicker.getMinute();
        }
        // The month is zero-based, as both DatePicker and Calendar use it. Seconds and
        // milliseconds keep the values from the moment the calendar was created.
        localCalendar.set(paramInt1, paramInt2, paramInt3, i, j);
        DateTimePicker.setTmpCalendar(localCalendar);
    }
}

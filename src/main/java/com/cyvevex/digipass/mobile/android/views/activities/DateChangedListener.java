/*
 * Date picker listener that combines the newly chosen date with the time currently shown in
 * DateTimePicker's time picker. It stores the result as DateTimePicker's temporary GMT calendar.
 */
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

    DateChangedListener(DigipassActivity activity) {
        this.activity = activity;
    }

    @SuppressLint({"NewApi"})
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        int hour;
        int minute;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        TimePicker timePicker = DateTimePicker.getTimePicker();
        // getHour and getMinute exist only from API level 23 (M), so older devices use the
        // deprecated getters. SuppressLint silences the new-API check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
        } else {
            hour = timePicker.getHour();
            minute = timePicker.getMinute();
        }
        // monthOfYear is already zero-based as Calendar expects. Seconds and milliseconds keep the
        // current instant's values from getInstance.
        calendar.set(year, monthOfYear, dayOfMonth, hour, minute);
        DateTimePicker.setTmpCalendar(calendar);
    }
}

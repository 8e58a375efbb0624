/*
 * Shows a platform date picker limited to a range and passes the chosen date to a Handler. The
 * caller sets the range in the constructor and may call setDate before the dialog is created to
 * preselect a day; otherwise today is shown.
 */
package com.bradetro.camlib.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker between two limits; the chosen date reaches the handler as yyyy-MM-dd, both as the
 * message's obj and as its data's "date" entry.
 */
public class MyDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private final Handler handler;
    private final long minDate;
    private final long maxDate;
    private Calendar date;

    public MyDatePicker(Handler handler, long minDate, long maxDate) {
        this.handler = handler;
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar shown = date == null ? Calendar.getInstance() : date;
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, shown.get(Calendar.YEAR),
                shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        // minDate and maxDate are epoch milliseconds, and the picker won't offer days outside
        // them.
        dialog.getDatePicker().setMinDate(minDate);
        dialog.getDatePicker().setMaxDate(maxDate);
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months start at 0, hence the +1. Year 2020, month 4, day 10 becomes
        // "2020-05-10".
        String chosen = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
        // obtainMessage sets this handler as the target, so sendMessage delivers the date on the
        // handler's own looper thread.
        Message message = handler.obtainMessage();
        message.obj = chosen;
        Bundle data = new Bundle();
        data.putString("date", chosen);
        message.setData(data);
        handler.sendMessage(message);
    }
}

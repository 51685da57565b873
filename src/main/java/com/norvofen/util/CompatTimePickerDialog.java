package com.norvofen.util;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * Time picker; the callers pass a Holo-themed context, which gives the spinner look.
 */
public class CompatTimePickerDialog extends TimePickerDialog {

    public CompatTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                                  boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}

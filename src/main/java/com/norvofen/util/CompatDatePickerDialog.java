package com.norvofen.util;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker with the same Holo spinner look as the one used before API 24.
 */
public class CompatDatePickerDialog extends DatePickerDialog {

    public CompatDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear,
                                  int dayOfMonth) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, listener, year, monthOfYear, dayOfMonth);
    }
}

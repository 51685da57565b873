package com.norvofen.util;

import android.app.Dialog;
import android.content.Context;

import com.norvofen.arpayoerjp.R;

/**
 * A spinner over the screen while a request runs. It cannot be cancelled by the user.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
    }
}

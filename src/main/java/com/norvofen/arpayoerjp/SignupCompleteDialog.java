/*
 * Shows the signup-complete layout without a title bar. Either the check button or the back key
 * dismisses the dialog and finishes the signup activity found through
 * ActivitySingup.activeInstance.
 */
package com.norvofen.arpayoerjp;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

public class SignupCompleteDialog extends Dialog implements android.view.View.OnClickListener {
    final String logTag = "CustomDialogSignup";

    ActivitySingup activity;
    ImageButton checkButton;

    public SignupCompleteDialog(Context context) {
        super(context);
        // The activity comes from a static field, not the context passed in. That field must point
        // to the running signup activity before construction, since both close paths call finish
        // on it.
        activity = (ActivitySingup) ActivitySingup.activeInstance;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_sign_complite);
        checkButton = (ImageButton)findViewById(R.id.btn_check);
        checkButton.setOnClickListener(this);

        staffImage = (ImageView)findViewById(R.id.img_staff);
    }

    ImageView staffImage;

    // back closes the dialog and finishes the signup activity
    @Override
    public void onBackPressed() {
        Log.d(logTag, "onBackPressed");
        dismiss();
        activity.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check:
                dismiss();
                activity.finish();
                break;
        }
    }
}

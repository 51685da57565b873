package com.norvofen.arpayoerjp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvofen.arpayoerjp.R;

/**
 * Server maintenance notice shown by the intro screen: a label line, the message and a
 * close button. The views are found in the constructor, so setDate / setMessage work
 * before or after show().
 */
public class EmergencyDialog extends Dialog implements View.OnClickListener {
    TextView dateText, messageText;
    Button closeButton;

    public EmergencyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_emergency);

        dateText = (TextView) findViewById(R.id.emergency_date);
        messageText = (TextView) findViewById(R.id.emergency_message);
        closeButton = (Button) findViewById(R.id.emergency_close);
        closeButton.setOnClickListener(this);
    }

    public void setDate(String date) {
        dateText.setText(date);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}

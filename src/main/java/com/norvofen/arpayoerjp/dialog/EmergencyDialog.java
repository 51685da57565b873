package com.norvofen.arpayoerjp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Server maintenance notice shown by the intro screen: a label line, the message and a
 * close button. The views are made in the constructor, so setDate / setMessage work
 * before or after show().
 */
public class EmergencyDialog extends Dialog implements View.OnClickListener {
    TextView dateText, messageText;
    Button closeButton;

    public EmergencyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);

        dateText = new TextView(context);
        dateText.setTextColor(Color.parseColor("#52bd1f"));
        layout.addView(dateText);

        messageText = new TextView(context);
        messageText.setTextColor(Color.BLACK);
        messageText.setPadding(0, padding, 0, padding);
        layout.addView(messageText);

        closeButton = new Button(context);
        closeButton.setText("確認");
        closeButton.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(closeButton, params);

        setContentView(layout);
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

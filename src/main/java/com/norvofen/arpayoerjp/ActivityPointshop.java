package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Point shop: not offered yet, so it only says so and goes back.
 */
public class ActivityPointshop extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        Button backButton = new Button(this);
        backButton.setText("戻る");
        backButton.setOnClickListener(this);
        layout.addView(backButton);

        TextView message = new TextView(this);
        message.setText("ポイントショップは準備中です。");
        layout.addView(message);

        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}

/*
 * Shows a static guide layout whose only action is a back button that finishes the activity.
 */
package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.norvofen.util.Logger;

public class ActivityWeekGuide extends Activity implements View.OnClickListener {
    final String logTag = "ActivityWeekGuide";
    ImageButton backButton;

    @Override
    public void onClick(View v) {
        // Only the back button is registered, so other ids fall through.
        switch (v.getId()) {
            case R.id.signup_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Above Gingerbread the thread policy permits all operations, and from Lollipop the status
        // bar is tinted green.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor("#52bd1f"));
            }
            StrictMode.setThreadPolicy(policy);
        }

        // This must come before setContentView, which inflates the layout that holds the back
        // button.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_guide);

        Logger.log(logTag, "onCreate");

        backButton = (ImageButton) findViewById(R.id.signup_back);
        backButton.setOnClickListener(this);
    }
}

package com.norvofen.util;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opens and closes at once, so the screen below goes through onPause/onResume and reloads.
 */
public class ActivityEmpty extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
        overridePendingTransition(0, 0);
    }
}

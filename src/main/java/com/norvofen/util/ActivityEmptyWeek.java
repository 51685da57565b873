package com.norvofen.util;

import android.app.Activity;
import android.os.Bundle;

/**
 * Like ActivityEmpty, after a week-day wage was deleted: the screen below sees
 * delWeek == "true" in onResume and rebuilds its week list.
 */
public class ActivityEmptyWeek extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PrefStore(this).putString("delWeek", "true");
        finish();
        overridePendingTransition(0, 0);
    }
}

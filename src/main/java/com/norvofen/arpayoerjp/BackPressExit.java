/*
 * Makes the back key exit only when it is pressed twice within two seconds, warning with a toast
 * after the first press.
 */
package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.widget.Toast;

public class BackPressExit {
    private Activity activity;
    private Toast exitToast;

    public BackPressExit(Activity activity) {
        this.activity = activity;
    }

    private long lastBackTime = 0;

    public void handleBackPress() {
        // A first press, or one more than 2000 ms after the last, starts a new window and shows
        // the toast. For example, presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms
        // only restart the window.
        if (System.currentTimeMillis() > lastBackTime + 1000 * 2) {
            lastBackTime = System.currentTimeMillis();
            showExitToast();
            return;
        }

        // The earlier press has already set exitToast, so it is non-null here.
        if (System.currentTimeMillis() <= lastBackTime + 1000 * 2) {
            activity.moveTaskToBack(true);
            activity.finish();
            exitToast.cancel();
        }
    }

    public void showExitToast() {
        exitToast = Toast.makeText(activity, "'종료'하시려면 한번더 뒤로가기를 눌러주세요.", Toast.LENGTH_SHORT);
        exitToast.show();
    }
}

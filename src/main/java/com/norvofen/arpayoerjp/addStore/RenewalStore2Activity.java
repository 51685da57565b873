/*
 * Second screen of the store entry flow: it receives the name ("storeInfo_1") and "newer" from the
 * first screen and asks for the store number. It then sends all three to RenewalStore4Activity,
 * with the number under "storeInfo_2". An empty number blocks the move with a toast, whether the
 * save button or the keyboard's Done action triggered it. Both paths build the same extras, so a
 * change to one must be copied to the other. Back finishes this screen, and the first screen,
 * which is still on the stack, shows again.
 */
package com.norvofen.arpayoerjp.addStore;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.R;

public class RenewalStore2Activity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {

    final String tag = "RenewalStore2Activity";
    EditText phoneField;

    ImageButton backButton;
    ImageButton saveButton;

    /**
     * Both values are copied from the incoming extras in onCreate and passed on unchanged; either
     * is null if the caller left out the key.
     */
    String storeName, newerValue;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Back pairs slide_in_left with slide_out_right, the mirror of the forward transition,
            // so the motion reads as a return.
            case R.id.ib_back_store:
                RenewalStore2Activity.this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;

            case R.id.save_next2:

                // No format is checked; any non-empty text, such as "abc", is passed on as the
                // number.
                if (phoneField.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "店舗番号を入力してください。", Toast.LENGTH_LONG).show();
                } else {

                    Bundle bundle = new Bundle();
                    bundle.putString("storeInfo_1", storeName);
                    bundle.putString("storeInfo_2", phoneField.getText().toString());
                    bundle.putString("newer", newerValue);

                    // The next screen is RenewalStore4Activity, so the flow runs 1, 2, 4, 3 and
                    // then 5.
                    Intent intent = new Intent(RenewalStore2Activity.this, RenewalStore4Activity.class);
                    intent.putExtras(bundle);

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same window setup as the first screen: StrictMode checks are relaxed on the main thread
        // and, from Lollipop on, the status bar is tinted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window w = getWindow();
                w.setStatusBarColor(Color.parseColor("#52bd1f"));
            }
            StrictMode.setThreadPolicy(policy);
        }
        // This has to come before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_renewal_store2);

        // The starting intent must carry extras; without them bundle is null and the next line
        // throws.
        Bundle bundle = getIntent().getExtras();
        storeName = bundle.getString("storeInfo_1");
        newerValue = bundle.getString("newer");

        backButton = (ImageButton) findViewById(R.id.ib_back_store);
        backButton.setOnClickListener(this);
        saveButton = (ImageButton) findViewById(R.id.save_next2);
        saveButton.setOnClickListener(this);
        phoneField = (EditText) findViewById(R.id.et_renewal_phone);
        // Focus and a forced keyboard let the user type the number at once.
        phoneField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        phoneField.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action on the number field triggers the check and the hand-off.
        if (v.getId() == R.id.et_renewal_phone) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (phoneField.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "店舗番号を入力してください。", Toast.LENGTH_LONG).show();
                    // The keyboard is toggled with SHOW_FORCED so the user can correct the empty
                    // entry.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("storeInfo_1", storeName);
                    bundle.putString("storeInfo_2", phoneField.getText().toString());
                    bundle.putString("newer", newerValue);

                    Intent intent = new Intent(RenewalStore2Activity.this, RenewalStore4Activity.class);
                    intent.putExtras(bundle);

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        }
        // Returning false leaves the action unconsumed, so the default Done handling still runs.
        return false;
    }
}

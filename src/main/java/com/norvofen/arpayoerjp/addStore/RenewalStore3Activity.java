/*
 * Address screen of the store entry flow, opened from RenewalStore4Activity: it receives the name,
 * number, registration number and "newer" extras. It passes them on to RenewalStore5Activity
 * together with the address under "storeInfo_3". Save and the keyboard's Done action require a
 * non-empty address, while skip sends an empty string in its place, so the next screen always gets
 * the "storeInfo_3" key. After back, save or skip, the input method is asked to hide using the
 * clicked view's window token.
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
import com.norvofen.util.Logger;

public class RenewalStore3Activity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {

    final String tag = "RenewalStore3Activity";
    EditText addressField;

    ImageButton backButton;
    ImageButton saveButton;
    ImageButton skipButton;

    /**
     * Kept in a field because onClick uses it after each click; onCreate sets it in the same run
     * that registers the click listeners.
     */
    private InputMethodManager inputMethodManager;

    /**
     * regNumber arrives as "storeInfo_4" and is an empty string when the previous screen was
     * skipped.
     */
    String storeName, storeNumber, newerValue, regNumber;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ib_back_store:
                // Only the name and the number are logged before this screen closes.
                Logger.log(tag, "뒤로가기 : " + storeName + " : " + storeNumber);
                RenewalStore3Activity.this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;

            case R.id.save_next3:

                // The return here leaves onClick early, so the keyboard-hiding call at the end of
                // the method is skipped.
                if (addressField.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "住所を入力", Toast.LENGTH_LONG).show();
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("storeInfo_1", storeName);
                bundle.putString("storeInfo_2", storeNumber);
                // Bundle keys have no order, so writing "storeInfo_4" before "storeInfo_3" does
                // not matter; only the key names are read later.
                bundle.putString("storeInfo_4", regNumber);
                bundle.putString("storeInfo_3", addressField.getText().toString());
                bundle.putString("newer", newerValue);

                Intent intent = new Intent(RenewalStore3Activity.this, RenewalStore5Activity.class);
                intent.putExtras(bundle);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            // Skip clears the field and sends "" as the address, so the screen shows it empty if
            // the user comes back to it.
            case R.id.save_skip3:
                addressField.setText("");
                // bundle and intent were declared in the save case directly in the switch body, so
                // they are still in scope here and are only reassigned.
                bundle = new Bundle();
                bundle.putString("storeInfo_1", storeName);
                bundle.putString("storeInfo_2", storeNumber);
                bundle.putString("storeInfo_4", regNumber);
                bundle.putString("storeInfo_3", "");
                bundle.putString("newer", newerValue);

                intent = new Intent(RenewalStore3Activity.this, RenewalStore5Activity.class);
                intent.putExtras(bundle);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
        // This runs after back, save and skip, but not after the early return for an empty
        // address.
        inputMethodManager.hideSoftInputFromInputMethod(v.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same window setup as the earlier screens: StrictMode checks are relaxed on the main
        // thread and the status bar is tinted from Lollipop on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window w = getWindow();
                w.setStatusBarColor(Color.parseColor("#52bd1f"));
            }
            StrictMode.setThreadPolicy(policy);
        }
        // This has to come before setContentView for the feature to be accepted.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_renewal_store3);

        // The starting intent must carry extras; if getExtras() returns null, the reads below
        // throw.
        Bundle bundle = getIntent().getExtras();
        storeName = bundle.getString("storeInfo_1");
        storeNumber = bundle.getString("storeInfo_2");
        regNumber = bundle.getString("storeInfo_4");
        newerValue = bundle.getString("newer");

        // Logs all four values received.
        Logger.log(tag, "3. 신규매장정보 : " + storeName + " : " + storeNumber + " : " + regNumber + " : " + newerValue);

        backButton = (ImageButton) findViewById(R.id.ib_back_store);
        backButton.setOnClickListener(this);
        saveButton = (ImageButton) findViewById(R.id.save_next3);
        saveButton.setOnClickListener(this);
        skipButton = (ImageButton) findViewById(R.id.save_skip3);
        skipButton.setOnClickListener(this);
        addressField = (EditText) findViewById(R.id.et_renewal_address);
        // Focus and a forced keyboard put the user straight into the address field.
        addressField.requestFocus();
        inputMethodManager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        addressField.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action on the address field is handled; it follows the save path, and
        // there is no skip path here.
        if (v.getId() == R.id.et_renewal_address) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (addressField.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "住所を入力", Toast.LENGTH_LONG).show();
                    // On an empty address the keyboard is toggled with SHOW_FORCED to keep it
                    // available.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("storeInfo_1", storeName);
                    bundle.putString("storeInfo_2", storeNumber);
                    bundle.putString("storeInfo_4", regNumber);
                    bundle.putString("storeInfo_3", addressField.getText().toString());
                    bundle.putString("newer", newerValue);

                    Intent intent = new Intent(RenewalStore3Activity.this, RenewalStore5Activity.class);
                    intent.putExtras(bundle);

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        }
        // Returning false lets the default Done handling run as well.
        return false;
    }
}

/*
 * Registration number screen of the store entry flow, opened from RenewalStore2Activity: it takes
 * the name, number and "newer" extras. It passes them to RenewalStore3Activity together with the
 * registration number under "storeInfo_4". Save and the keyboard's Done action require a non-empty
 * value, while skip sends an empty string, so the key is always present for the next screen. Back
 * closes this screen and returns to the number screen.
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

public class RenewalStore4Activity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {

    final String tag = "RenewalStore4Activity";
    EditText regField;

    ImageButton backButton;
    ImageButton saveButton;
    ImageButton skipButton;

    /**
     * The registration number that is passed on is read from regField when the user leaves the
     * screen; regNumber appears only in the log lines.
     */
    String storeName, storeNumber, newerValue, regNumber;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ib_back_store:
                // Logs the passed-on values and then closes with the reverse slide.
                Logger.log(tag, "뒤로가기 : " + storeName + " : " + storeNumber + " : " + regNumber);
                RenewalStore4Activity.this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;

            case R.id.save_next4:


                // Only an exactly empty string is rejected; any other text, such as "-", passes.
                if (regField.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "事業者登録番号を入力してください", Toast.LENGTH_LONG).show();
                } else {

                    Bundle bundle = new Bundle();
                    bundle.putString("storeInfo_1", storeName);
                    bundle.putString("storeInfo_2", storeNumber);
                    // The value is read from the field at click time, so edits made after coming
                    // back to this screen are picked up.
                    bundle.putString("storeInfo_4", regField.getText().toString());
                    bundle.putString("newer", newerValue);

                    Intent intent = new Intent(RenewalStore4Activity.this, RenewalStore3Activity.class);
                    intent.putExtras(bundle);

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;

            // Skip clears the field and still sends the "storeInfo_4" key, with "", so the next
            // screens can read it without a null check.
            case R.id.save_skip4:
                regField.setText("");

                // These names don't clash with the save case, whose bundle and intent are scoped
                // to its else block.
                Bundle bundle = new Bundle();
                bundle.putString("storeInfo_1", storeName);
                bundle.putString("storeInfo_2", storeNumber);
                bundle.putString("storeInfo_4", "");
                bundle.putString("newer", newerValue);

                // Save and skip both lead to RenewalStore3Activity.
                Intent intent = new Intent(RenewalStore4Activity.this, RenewalStore3Activity.class);
                intent.putExtras(bundle);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same window setup as the other screens: StrictMode checks are relaxed on the main thread
        // and the status bar is tinted from Lollipop on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window w = getWindow();
                w.setStatusBarColor(Color.parseColor("#52bd1f"));
            }
            StrictMode.setThreadPolicy(policy);
        }
        // This has to come before setContentView for the window to accept it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_renewal_store4);

        // The starting intent must carry extras, or bundle is null and the reads below throw.
        Bundle bundle = getIntent().getExtras();
        storeName = bundle.getString("storeInfo_1");
        storeNumber = bundle.getString("storeInfo_2");
        newerValue = bundle.getString("newer");

        // regNumber is printed as it stands, since onCreate does not assign it.
        Logger.log(tag, "4. 신규매장정보 : " + storeName + " : " + storeNumber + " : " + regNumber + " : " + newerValue);

        backButton = (ImageButton) findViewById(R.id.ib_back_store);
        backButton.setOnClickListener(this);
        saveButton = (ImageButton) findViewById(R.id.save_next4);
        saveButton.setOnClickListener(this);
        skipButton = (ImageButton) findViewById(R.id.save_skip4);
        skipButton.setOnClickListener(this);
        regField = (EditText) findViewById(R.id.et_renewal_reg);
        // Focus and a forced keyboard let the user enter the number at once.
        regField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        regField.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action on the registration field triggers the check and the hand-off.
        if (v.getId() == R.id.et_renewal_reg) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (regField.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "事業者登録番号を入力してください", Toast.LENGTH_LONG).show();
                    // The keyboard is toggled with SHOW_FORCED after the warning so the user can
                    // retry.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("storeInfo_1", storeName);
                    bundle.putString("storeInfo_2", storeNumber);
                    bundle.putString("storeInfo_4", regField.getText().toString());
                    bundle.putString("newer", newerValue);

                    Intent intent = new Intent(RenewalStore4Activity.this, RenewalStore3Activity.class);
                    intent.putExtras(bundle);

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        }
        // Returning false leaves the action unconsumed, so default Done handling follows.
        return false;
    }
}

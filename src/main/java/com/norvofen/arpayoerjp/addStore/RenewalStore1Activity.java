/*
 * First screen of a store entry flow: it asks for the store name, rejects an empty entry, and
 * passes the name as "storeInfo_1" to RenewalStore2Activity, along with the "newer" value it
 * received. The save button and the keyboard's Done action both run the same check and hand-off,
 * so any change to the extras must be made in both onClick and onEditorAction. The screen is not
 * finished when the next one opens, so going back from step two shows the typed name again.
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

public class RenewalStore1Activity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {

    final String tag = "RenewalStore5Activity";
    EditText storeNameField;
    ImageButton cancelButton;
    ImageButton saveButton;

    /**
     * Read from the "newer" extra in onCreate and passed on unchanged to the next step; it is null
     * if the caller did not set that key.
     */
    String newerValue;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Cancel ends the flow here without passing anything on; finish() only schedules the
            // close, so the keyboard toggle after it still runs.
            case R.id.cancel_store:
                RenewalStore1Activity.this.finish();
                InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                break;

            case R.id.save_next1:
                // Only an exactly empty string is rejected; a name made of spaces, such as "  ",
                // passes and is sent as typed.
                if (storeNameField.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "店舗の名称を入力してください。", Toast.LENGTH_LONG).show();
                } else {
                    // RenewalStore2Activity reads these two keys back in its onCreate.
                    Bundle bundle = new Bundle();
                    bundle.putString("storeInfo_1", storeNameField.getText().toString());
                    bundle.putString("newer", newerValue);

                    Intent intent = new Intent(RenewalStore1Activity.this, RenewalStore2Activity.class);
                    intent.putExtras(bundle);

                    startActivity(intent);
                    // This must follow startActivity directly so that the slide-from-right
                    // transition applies to this forward move.
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // permitAll turns off StrictMode's checks on this activity's main thread, so disk or
        // network work there is not flagged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            // setStatusBarColor exists only from Lollipop on, so on older versions the status bar
            // keeps its default colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window w = getWindow();
                w.setStatusBarColor(Color.parseColor("#52bd1f"));
            }
            StrictMode.setThreadPolicy(policy);
        }
        // The window feature has to be requested before setContentView, which the window needs
        // before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_renewal_store1);

        // getExtras() returns null when the starting intent carries no extras, so every caller
        // must add at least one extra, or the next line throws.
        Bundle bundle = getIntent().getExtras();
        newerValue = bundle.getString("newer");
        cancelButton = (ImageButton) findViewById(R.id.cancel_store);
        cancelButton.setOnClickListener(this);
        saveButton = (ImageButton) findViewById(R.id.save_next1);
        saveButton.setOnClickListener(this);
        storeNameField = (EditText) findViewById(R.id.et_renewal_store);
        // Focus goes to the name field and the keyboard is forced open so the user can type at
        // once.
        storeNameField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        storeNameField.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action on the name field is handled; any other action or field falls
        // through to return false.
        if (v.getId() == R.id.et_renewal_store) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (storeNameField.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "店舗の名称を入力してください。", Toast.LENGTH_LONG).show();
                    // On a failed check the keyboard is toggled with SHOW_FORCED so it stays
                    // available for another try.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("storeInfo_1", storeNameField.getText().toString());
                    bundle.putString("newer", newerValue);

                    Intent intent = new Intent(RenewalStore1Activity.this, RenewalStore2Activity.class);
                    intent.putExtras(bundle);

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        }
        // Returning false leaves the action unconsumed, so the editor's default Done handling
        // still runs after the warning or the hand-off.
        return false;
    }
}

/*
 * Receives the store details from the previous wizard step as extras, lets the user pick one of
 * four pay-time units and sends everything to the store server. UNIT_IDS and UNITS are parallel
 * arrays: button i selects UNITS[i] minutes, and showUnit repaints all four buttons so only the
 * one for unitMinutes looks selected. Saving disables the save button and sends one GET through
 * SaveStoreTask; on success the home screen opens, otherwise the button is enabled again.
 */
package com.norvofen.arpayoerjp.addStore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.R;
import com.norvofen.arpayoerjp.v2.main.ActivityMain_v2;
import com.norvofen.util.HttpHelper;
import com.norvofen.util.Logger;
import com.norvofen.util.PrefStore;
import com.norvofen.util.UrlEncoder;

/**
 * Last step of the add-store wizard, after RenewalStore3Activity: choose the pay-time unit and register the store
 * (name, phone, registration number, address) with m.StoreInst.do, then go back to the home, which reloads its stores.
 */
public class RenewalStore5Activity extends Activity implements View.OnClickListener {

    final String tag = "RenewalStore5Activity";
    static final int[] UNIT_IDS = {R.id.addstore_onehour, R.id.addstore_half, R.id.addstore_ten, R.id.addstore_min};
    /**
     * UNITS[i] is the number of minutes for button UNIT_IDS[i]; both arrays must keep the same
     * length and order.
     */
    static final int[] UNITS = {60, 30, 10, 1};

    PrefStore prefs = new PrefStore(this);
    UrlEncoder encoder = new UrlEncoder();

    String storeName, storeNumber, regNumber, address, newerValue;
    /**
     * Starts at 60, so the first button shows as selected before any tap.
     */
    int unitMinutes = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#52bd1f"));
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renewal_store5);

        Bundle bundle = getIntent().getExtras();
        storeName = bundle.getString("storeInfo_1");
        storeNumber = bundle.getString("storeInfo_2");
        // The extras keys do not follow the field order: storeInfo_4 is the registration number
        // and storeInfo_3 is the address.
        regNumber = bundle.getString("storeInfo_4");
        address = bundle.getString("storeInfo_3");
        newerValue = bundle.getString("newer");
        Logger.log(tag, "5. 신규매장정보 : " + storeName + " : " + storeNumber + " : " + regNumber + " : " + address + " : " + newerValue);

        findViewById(R.id.ib_back_store).setOnClickListener(this);
        findViewById(R.id.save_store5).setOnClickListener(this);
        for (int id : UNIT_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        showUnit();
    }

    /**
     * Compares each unit with unitMinutes; e.g. with unitMinutes 10 only the third button gets the
     * filled background and white text, and the rest get a transparent background and grey text.
     */
    private void showUnit() {
        for (int i = 0; i < UNITS.length; i++) {
            TextView unitButton = (TextView) findViewById(UNIT_IDS[i]);
            unitButton.setBackgroundColor(UNITS[i] == unitMinutes ? 0xFFEB6032 : 0x00FFFFFF);
            unitButton.setTextColor(UNITS[i] == unitMinutes ? 0xFFFFFFFF : 0xFFA3A3A3);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back_store:
                finish();
                // Called right after finish, so the closing screen slides out to the right.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;

            case R.id.save_store5:
                // Disabled so a second tap cannot send a duplicate registration while the request
                // runs; onPostExecute enables it again only on failure.
                v.setEnabled(false);
                String url = "https://store-api.example/m/er/store/m.StoreInst.do?esntlId=" + prefs.getString("esntlId", "")
                        + "&storeNm=" + encoder.encode(storeName) + "&crn=" + encoder.encode(regNumber)
                        + "&adres=" + encoder.encode(address) + "&unit=" + unitMinutes + "&telNo=" + encoder.encode(storeNumber)
                        + "&loginId1=&loginId2=&loginPw1=&loginPw2=&memo1=&memo2=";
                Logger.log(tag, url);
                new SaveStoreTask().execute(url);
                break;

            // Any other click is a unit button: tapping addstore_ten matches index 2, sets
            // unitMinutes to 10 and then repaints the buttons.
            default:
                for (int i = 0; i < UNIT_IDS.length; i++) {
                    if (UNIT_IDS[i] == v.getId()) unitMinutes = UNITS[i];
                }
                showUnit();
                break;
        }
    }

    private class SaveStoreTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return HttpHelper.get(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            Logger.log(tag, "onPostExecute : " + result);
            // HttpHelper returns an empty body when the request fails; that body lacks success, so
            // it takes the failure branch.
            if (result.contains("success")) {
                Toast.makeText(getApplicationContext(), "店舗の登録が完了しました。", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(RenewalStore5Activity.this, ActivityMain_v2.class);
                intent.putExtra("totalData", prefs.getString("totalData", ""));
                // The first store's wizard ("newer") runs in a cleared task with no home below it; from the store list
                // ("older") the home is still below the list and the wizard steps, which all close on the way back to it.
                intent.setFlags("newer".equals(newerValue) ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        : Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            } else {
                findViewById(R.id.save_store5).setEnabled(true);
                Toast.makeText(getApplicationContext(), "店舗の登録に失敗しました。", Toast.LENGTH_LONG).show();
            }
        }
    }
}

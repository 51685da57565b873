package com.norvofen.arpayoerjp.addStore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.R;
import com.norvofen.arpayoerjp.v2.main.ActivityMain_v2;
import com.norvofen.util.HttpHelper;
import com.norvofen.util.Logger;
import com.norvofen.util.PrefStore;
import com.norvofen.util.UrlEncoder;

/**
 * Last step of the add-store wizard, after RenewalStore3Activity: choose the pay-time unit and
 * register the store (name, phone, registration number, address) with m.StoreInst.do. Then the
 * main screen opens afresh and reloads the store list.
 */
public class RenewalStore5Activity extends Activity implements View.OnClickListener {

    final String tag = "RenewalStore5Activity";
    static final int[] UNITS = {60, 30, 10, 1};
    static final String[] UNIT_LABELS = {"1時間", "30分", "10分", "1分"};

    PrefStore prefs = new PrefStore(this);
    UrlEncoder encoder = new UrlEncoder();

    String storeName, storeNumber, address, regNumber;
    int unitMinutes = 60;

    Button[] unitButtons;
    Button saveButton, backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#52bd1f"));
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        storeName = bundle.getString("storeInfo_1");
        storeNumber = bundle.getString("storeInfo_2");
        address = bundle.getString("storeInfo_3");
        regNumber = bundle.getString("storeInfo_4");
        Logger.log(tag, "store info : " + storeName + " : " + storeNumber + " : " + regNumber + " : " + address);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(40, 40, 40, 40);

        backButton = new Button(this);
        backButton.setText("戻る");
        backButton.setOnClickListener(this);
        layout.addView(backButton);

        TextView summary = new TextView(this);
        summary.setText(storeName + "\n" + storeNumber + "\n" + nullToEmpty(address) + "\n" + nullToEmpty(regNumber));
        layout.addView(summary);

        TextView unitTitle = new TextView(this);
        unitTitle.setText("勤務時間の単位を選択してください");
        layout.addView(unitTitle);

        LinearLayout unitRow = new LinearLayout(this);
        unitButtons = new Button[UNITS.length];
        for (int i = 0; i < UNITS.length; i++) {
            unitButtons[i] = new Button(this);
            unitButtons[i].setText(UNIT_LABELS[i]);
            unitButtons[i].setTag(UNITS[i]);
            unitButtons[i].setOnClickListener(this);
            unitRow.addView(unitButtons[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        layout.addView(unitRow);
        showSelectedUnit();

        saveButton = new Button(this);
        saveButton.setText("登録");
        saveButton.setOnClickListener(this);
        layout.addView(saveButton);

        setContentView(layout);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private void showSelectedUnit() {
        for (Button button : unitButtons) {
            if ((Integer) button.getTag() == unitMinutes) {
                button.setBackgroundColor(0xFFEB6032);
                button.setTextColor(0xFFFFFFFF);
            } else {
                button.setBackgroundColor(0x00FFFFFF);
                button.setTextColor(0xFFA3A3A3);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (v == saveButton) {
            saveButton.setEnabled(false);
            String url = "http://store-api.example/m/er/store/m.StoreInst.do?esntlId=" + prefs.getString("esntlId", "")
                    + "&storeNm=" + encoder.encode(storeName)
                    + "&crn=" + nullToEmpty(regNumber)
                    + "&adres=" + encoder.encode(address)
                    + "&unit=" + unitMinutes
                    + "&telNo=" + nullToEmpty(storeNumber)
                    + "&loginId1=&loginId2=&loginPw1=&loginPw2=&memo1=&memo2=";
            Logger.log(tag, url);
            new SaveStoreTask().execute(url);
        } else {
            unitMinutes = (Integer) v.getTag();
            showSelectedUnit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private class SaveStoreTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return HttpHelper.get(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            Logger.log(tag, "onPostExecute : " + result);
            if (result.contains("success")) {
                Toast.makeText(getApplicationContext(), "店舗の登録が完了しました。", Toast.LENGTH_LONG).show();
                // The wizard may have been opened from a cleared task (no store yet) or from the
                // store list; either way the main screen starts anew and reloads from the server.
                Intent intent = new Intent(RenewalStore5Activity.this, ActivityMain_v2.class);
                intent.putExtra("totalData", prefs.getString("totalData", ""));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                saveButton.setEnabled(true);
                Toast.makeText(getApplicationContext(), "店舗の登録に失敗しました。", Toast.LENGTH_LONG).show();
            }
        }
    }
}

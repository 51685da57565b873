/*
 * Loads the cash advances recorded for the worker and store saved in preferences and shows them in
 * a list with a formatted total. onCreate reads both IDs and wires the back and add buttons.
 * onResume runs each time the screen returns, including after the add screen closes; it sends a
 * blocking GET on the UI thread, parses the JSON reply and rebuilds the list, passing each row's
 * values through instance fields.
 */
package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;
import com.norvofen.util.PrefStore;
import com.norvofen.util.StreamReader;

public class ActivityAdvance extends Activity implements View.OnClickListener{

    final String TAG = "ActivityAdvance";
    /**
     * Set to the current instance in onCreate so other code can reach this screen's context.
     */
    public static Context activityContext;
    ListView listView;
    TextView totalAdvanceText;
    ImageButton backButton, addButton;

    MoneyFormatter formatter;
    ArrayList<AdvanceItem> advanceItems = null;
    PrefStore prefs = new PrefStore(this);
    StreamReader streamReader = new StreamReader();

    String workerId, storeId, listJson, advanceListJson, advanceStoreId, advanceWorkerId, contents, regDate;
    /**
     * These hold the last parsed row between loads, so the empty-list branch builds its row from
     * whatever they hold, which is zero and null on the first load.
     */
    int totalAdvance, advanceId, advanceCost;
    String responseBody;

    public void initViews(){
        listView = (ListView)findViewById(R.id.lv_advanceList);
        totalAdvanceText = (TextView)findViewById(R.id.tv_totAdvance);

        backButton = (ImageButton)findViewById(R.id.ib_advanceBack);
        addButton = (ImageButton)findViewById(R.id.ib_advanceAdd);
    }

    public void setListeners(){
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
            // Back closes this screen; add opens ActivityAddAdvance, and this list reloads in
            // onResume when that screen returns.
            switch (v.getId()) {
                case R.id.ib_advanceBack:
                    Logger.log(TAG,"ib_advanceBack clicked");
                    finish();
                    break;
                case R.id.ib_advanceAdd:
                    Logger.log(TAG,"ib_advanceAdd clicked");
                    startActivity(new Intent(ActivityAdvance.this, ActivityAddAdvance.class));
                    break;
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Permitting everything lets onResume do network I/O on the main thread, which from API 11
        // otherwise throws NetworkOnMainThreadException; status bar colour needs API 21.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(Color.parseColor("#52bd1f"));
            StrictMode.setThreadPolicy(policy);
        }
        // Must come before setContentView, after which requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_advance);
        Logger.log(TAG,"onCreate");
        activityContext = ActivityAdvance.this;
        formatter = new MoneyFormatter();

        advanceItems = new ArrayList<>();
        workerId = prefs.getString("workerId","");
        storeId = prefs.getString("storeId","");
        initViews();
        setListeners();
    }

    @Override
    protected void onPause() {
        Logger.log(TAG,"onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Emptied first so rows from an earlier visit are not shown twice.
        advanceItems.clear();
        HttpURLConnection connection = null;
        try {
            URL url = new URL("https://pay.example/m/er/pay/advance/m.advance.do");
            // For workerId w1 and storeId s2 this gives m.advance.do?workerId=w1&storeId=s2; unset
            // IDs leave both values empty.
            url = new URL(url.toString() + "?workerId=" + workerId + "&storeId=" + storeId );
            Logger.log(TAG, url.toString());

            connection = (HttpURLConnection)url.openConnection();
            connection.connect();
            // getInputStream throws on an error status, so a failed request ends in the catch
            // below without assigning responseBody.
            InputStream inputStream = connection.getInputStream();
            responseBody = streamReader.read(inputStream);
        } catch (Exception e) {
            Logger.log(TAG, e.getMessage());
        }

        // nothing received yet (e.g. the request failed)
        if (responseBody == null) {
            return;
        }

        try {
            JSONObject receivedObject = new JSONObject(responseBody);

            // Only a result of success, in any letter case, updates the total and list; any other
            // value leaves the screen unchanged.
            if(receivedObject.getString("result").equalsIgnoreCase("success")) {
                advanceListJson = receivedObject.getString("advanceList");
                totalAdvance = receivedObject.getInt("i_totAdvance");
                totalAdvanceText.setText(formatter.format(totalAdvance));

                // advanceList arrives as a string that holds JSON, so it is parsed a second time.
                JSONObject jsonObject = new JSONObject(advanceListJson);

                // A JSON null for data reads back as the string null, and contains also matches
                // any text with null in it.
                if(jsonObject.getString("data").contains("null")){
                    advanceItems.add(new AdvanceItem(advanceId, advanceCost, contents, regDate));
                    AdvanceAdapter advanceAdapter = new AdvanceAdapter(ActivityAdvance.this,
                            R.layout.custom_advance_list, advanceItems);
                    listView.setAdapter(advanceAdapter);
                    advanceItems.clear();
                }else{
                    listJson = jsonObject.getString("list");

                    JSONArray jsonArray = new JSONArray(listJson);
                    // Each row adds one item and installs a fresh adapter over the whole list, so
                    // after the loop the view shows every row in reply order.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject advanceObject = jsonArray.getJSONObject(i);

                        // getInt and getString throw JSONException for a missing key, which stops
                        // parsing and keeps the rows already shown.
                        advanceId = advanceObject.getInt("i_advanceId");
                        advanceStoreId = advanceObject.getString("s_storeId");
                        advanceWorkerId = advanceObject.getString("s_workerId");
                        advanceCost = advanceObject.getInt("i_advanceCost");
                        contents = advanceObject.getString("s_contents");
                        regDate = advanceObject.getString("s_regDe");

                        advanceItems.add(new AdvanceItem(advanceId, advanceCost, contents, regDate));
                        AdvanceAdapter advanceAdapter = new AdvanceAdapter(ActivityAdvance.this,
                                R.layout.custom_advance_list, advanceItems);
                        listView.setAdapter(advanceAdapter);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One row of the list: id, amount, description and registration date as the server sent them.
     */
    public class AdvanceItem {
        public String contents;
        public String regDate;
        public int advanceId;
        public int advanceCost;

        public AdvanceItem(int advanceId, int advanceCost, String contents, String regDate) {
            this.contents = contents;
            this.regDate = regDate;
            this.advanceId = advanceId;
            this.advanceCost = advanceCost;
        }
    }
}

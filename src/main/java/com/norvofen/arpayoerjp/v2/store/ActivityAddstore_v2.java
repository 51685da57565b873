/*
 * Shows the owner's stores and a button for adding another one. onCreate reads esntlId from
 * preferences and the addPossible count from the intent, and wires three buttons. On every return
 * to the screen, onResume fetches the store list from the server, fills the ListView through
 * StoreListAdapter, and chooses between the add-store button and the in-app purchase button.
 * onPause empties storeItems so the next onResume starts from an empty list. The static context
 * and activity fields point at the most recently created instance.
 */
package com.norvofen.arpayoerjp.v2.store;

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
import android.widget.Toast;

import com.norvofen.arpayoerjp.R;
import com.norvofen.arpayoerjp.addStore.RenewalStore1Activity;
import com.norvofen.inappbilling.InAppBillingActivity_v2;
import com.norvofen.util.Logger;
import com.norvofen.util.PrefStore;
import com.norvofen.util.StreamReader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddstore_v2 extends Activity implements View.OnClickListener {

    final String TAG = "ActivityAddStore";
    String storeInfoJson;
    PrefStore prefs = new PrefStore(this);
    String responseJson, esntlId;

    StreamReader fetcher = new StreamReader();

    ListView listView;
    ImageButton backbtn;
    ImageButton create;

    String storeListJson;

    int unit;

    String ownerEsntlId;
    String storeId;
    String storeName;
    String telNo;
    String crn;
    String address;
    String labelA;
    String labelB;
    String labelSuffixA;
    String labelSuffixB;

    /**
     * The same list backs every adapter built in onResume and is cleared in onPause.
     */
    ArrayList<StoreItem> storeItems = null;

    ImageButton addInappBtn;
    int addPossibleCount;

    /**
     * Set in onCreate and never cleared in this class, so they keep pointing at the last created
     * instance even after it finishes.
     */
    public static Context context;
    public static Activity activity;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.storeadd_btn:
                Logger.i(TAG, "storeadd_btn clicked");

                Bundle bundle = new Bundle();
                bundle.putString("newer", "older");

                Intent addStoreIntent = new Intent(this, RenewalStore1Activity.class);
                addStoreIntent.putExtras(bundle);
                startActivity(addStoreIntent);
                break;
            case R.id.managementstore_back:
                Logger.i(TAG, "managementstore_back clicked");
                finish();
                break;
            case R.id.ib_addStore_inapp:
                Logger.i(TAG, "ib_addStore_inapp clicked");

                // A stored "item" value equal to "true", ignoring case, shows the toast. A missing
                // value defaults to "" and opens the purchase screen instead.
                boolean getValue = prefs.getString("item", "").equalsIgnoreCase("true");

                if(getValue) {
                    Toast.makeText(getApplicationContext(), this.getString(R.string.itemtrue), Toast.LENGTH_LONG).show();
                } else {
                    Intent inappIntent = new Intent(this, InAppBillingActivity_v2.class);
                    startActivity(inappIntent);
                }

                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Permit all operations on the main thread and tint the status bar
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor("#52bd1f"));
            }
            StrictMode.setThreadPolicy(policy);
        }

        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_managementstore);
        Logger.i(TAG, "onCreate");

        context = this;

        storeItems = new ArrayList<StoreItem>();

        activity = this;

        esntlId = prefs.getString("esntlId", "");
        Logger.i(TAG, "esntlId : " + esntlId);

        // The caller must pass extras here. A missing "addPossible" key gives 0, which onResume
        // treats as no slots left.
        addPossibleCount = getIntent().getExtras().getInt("addPossible");
        Logger.i(TAG, "매장 추가 가능 수 : " + addPossibleCount);

        backbtn = (ImageButton) findViewById(R.id.managementstore_back);
        backbtn.setOnClickListener(this);

        Logger.i(TAG, "리스트뷰 정의");
        listView = (ListView) findViewById(R.id.store_info);
        create = (ImageButton) findViewById(R.id.storeadd_btn);
        addInappBtn = (ImageButton)findViewById(R.id.ib_addStore_inapp);

        create.setOnClickListener(this);
        addInappBtn.setOnClickListener(this);
    }

    // 매장 목록 구성
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The request runs synchronously on the UI thread, which the permitAll thread policy
            // set in onCreate allows.
            URL url = new URL("https://api.example/m/er/store/m.manage.do?esntlId=" + esntlId);
            Logger.i(TAG, url.toString());

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.connect();

            responseJson = fetcher.readString(conn.getInputStream());
        } catch (Exception e) {
            Logger.i(TAG, e.getMessage());
            // After any failure the response is empty, which makes the JSON parse below throw and
            // be caught, so no rows are added.
            responseJson = "";
        }

        // json 파싱
        try {
            JSONObject mainJson = new JSONObject(responseJson);

            if (mainJson.getString("result").equalsIgnoreCase("success")) {
                storeInfoJson = mainJson.getString("storeInfoList");
                JSONObject storeInfoList = new JSONObject(storeInfoJson);

                // A "data" value containing "null" means there are no stores; one placeholder row
                // whose info is "jo" is shown instead of store JSON.
                if (storeInfoList.getString("data").contains("null")) { // 매장이 하나도 없는 경우
                    Logger.i(TAG, "등록한 매장이 없습니다.");

                    storeItems.add(new StoreItem(storeName, telNo, labelA + "(" + labelSuffixA + ")", labelB + "(" + labelSuffixB + ")", "jo"));
                    listView.setAdapter(new StoreListAdapter(this, R.layout.v2_custom_managementstore_list, storeItems));
                    storeItems.clear();

                } else { // 매장이 하나 이상 존재하는 경우
                    Logger.i(TAG, "등록한 매장이 있습니다.");

                    storeListJson = storeInfoList.getString("list");
                    JSONArray storeArray = new JSONArray(storeListJson);

                    JSONObject obj;
                    String storeInfo;

                    for (int i = 0; i < storeArray.length(); i++) {
                        obj = storeArray.getJSONObject(i);
                        // The whole store record is kept as JSON text in the item's info.
                        storeInfo = obj.toString();

                        // getString throws if a key is missing, which abandons the loop; rows
                        // added before that stay in storeItems.
                        ownerEsntlId = obj.getString("s_esntlId");
                        storeId = obj.getString("s_storeId");
                        storeName = obj.getString("s_storeNm");
                        telNo = obj.getString("s_telNo");
                        crn = obj.getString("s_crn");
                        address = obj.getString("s_adres");
                        unit = obj.getInt("i_unit");

                        storeItems.add(new StoreItem(storeName, telNo, labelA + "(" + labelSuffixA + ")", labelB + "(" + labelSuffixB + ")", storeInfo));
                        // The adapter is rebuilt on each pass over the same list, so after the
                        // loop it covers every store.
                        listView.setAdapter(new StoreListAdapter(this, R.layout.v2_custom_managementstore_list, storeItems));
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.i(TAG, "등록가능한 갯수 : " + addPossibleCount);

        // Zero or fewer remaining slots swap the add button for the in-app purchase button; for
        // example, an addPossible of 0 shows only the purchase button.
        if(addPossibleCount<=0) {
            create.setVisibility(View.GONE);
            addInappBtn.setVisibility(View.VISIBLE);
        } else {
            create.setVisibility(View.VISIBLE);
            addInappBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Row data for one store. It is an inner class, so each item holds a reference to the
     * enclosing activity.
     */
    public class StoreItem {

        public String name;
        public String info;
        public String telNo;
        public String labelA;
        public String labelB;

        public StoreItem(String name, String telNo, String labelA, String labelB, String info) {
            super();
            this.name = name;
            this.telNo = telNo;
            this.labelA = labelA;
            this.labelB = labelB;
            this.info = info;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Emptied here because onResume appends every fetched store again; without this, returning
        // to the screen would list each store twice.
        storeItems.clear();
    }
}

/*
 * Shows one store's detail screen: a header with the month's expected total labour cost and
 * advances, a list with two tabs (workers with a non-zero commute status, and all requested plus
 * registered workers), and a slide-in side menu. In onResume it fetches a worker count and then
 * the store detail over HTTP on the UI thread, parses the JSON into the shared lists workRecords
 * and employees, and tells the list adapter to redraw. onPause empties both lists, so each return
 * to the screen rebuilds them from a fresh download. Clicks are handled in one onClick, which
 * slides the menu, swaps tab adapters or starts other screens with the store id.
 */
package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.option.ActivityOptions;
import com.norvofen.arpayoerjp.storeManage.ActivityPastPayList;
import com.norvofen.arpayoerjp.wifi.ActivityRenewalWifiSetting;
import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;
import com.norvofen.util.PrefStore;
import com.norvofen.util.StreamReader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so every clickable view registered in setListeners and
 * inflateHeader is dispatched by view id in onClick.
 */
public class ActivityDetailstore extends Activity implements View.OnClickListener{

    final String TAG = "ActivityDetailStore";
    Button blackBackground;
    TextView workNowTab, empAdminTab, titleText, serviceListText, pastPayListText, menuStoreName, wifiText,wifiStateText;
    TextView headerTitle, headerTotalMoney,headerTotalAdvance;
    LinearLayout menuNav,tapBar,buttonContainer,wifiView,storeOptionsLayout;
    ListView listView;
    ImageButton storeMenuButton, menuBackButton, menuCloseButton, wifiSettingButton;
    ImageButton wifiSwitchButton,wifiTextButton;
    MoneyFormatter moneyFormatter;
    /**
     * Backs the "work now" tab's adapter. It is created in onCreate, emptied in onPause and
     * refilled in loadStoreDetail, so adapters keep a reference to this same list object.
     */
    ArrayList<WorkRecord> workRecords = null;
    /**
     * Backs the worker management tab. Pending requests (list type 0) come first, then registered
     * workers (list type 1), in the order the server lists them.
     */
    ArrayList<EmployeeItem> employees = null;
    /**
     * True while the side menu is slid in; onBackPressed uses it to choose between hiding the menu
     * and closing the screen.
     */
    boolean menuShown = true;
    /**
     * Measured width of the side menu in pixels, set in onWindowFocusChanged; sliding the menu by
     * this amount moves it fully off its place, and sliding to 0 brings it back.
     */
    int menuWidth;
    int refreshCount = 0, unusedCount = 0;
    StreamReader streamReader;

    /**
     * Scratch fields overwritten by each parse step and loop iteration in loadStoreDetail;
     * dataJson also holds the last raw response body, and whatever a field holds when an item is
     * built goes into that item.
     */
    String memberName, mobileNo,  esntlId, storeId, dataJson;
    String requestedStoreId,listJson;
    String requestWorkerJson, birth, workerListJson, workerId, goOfficeTime, leaveOfficeTime;
    String storeInfoJson, wifiInfoJson, wifiName, wifiMacAddress, goOfficeDateTime, leaveOfficeDateTime;
    String storeName, workerStatus;
    int hour, minute, advance, position, commuteStatus;
    int totalAlbaCount;
    int cost, storeCost, storeAdvance,wifiStatus;
    boolean wifiOn;


    PrefStore preferences;

    /**
     * Builds the preference store with this activity as its context; it is read for the member id
     * in both loaders and for the one-time tab flags in onResume.
     */
    public ActivityDetailstore() {

        preferences = new PrefStore(this);
    }

    /**
     * Looks views up in the content layout, so it only works after setContentView has run in
     * onCreate.
     */
    public void findViews() {
        titleText = (TextView) findViewById(R.id.detailStore_title);
        serviceListText = (TextView) findViewById(R.id.detail_service_tv_list);
        pastPayListText = (TextView) findViewById(R.id.tv_past_pay_list);
        menuNav = (LinearLayout) findViewById(R.id.deatil_menu_nav);
        storeMenuButton = (ImageButton) findViewById(R.id.detailStore_btn);
        blackBackground = (Button) findViewById(R.id.detailstore_black_bg);
        menuBackButton = (ImageButton) findViewById(R.id.detail_menu_back);
        menuCloseButton = (ImageButton) findViewById(R.id.deatil_menu_bar_close);
        wifiText = (TextView) findViewById(R.id.detail_wifi);
        wifiStateText = (TextView) findViewById(R.id.wifi_state_text);
        menuStoreName = (TextView) findViewById(R.id.deatil_menu_bar_tv_storeName);
        wifiSwitchButton = (ImageButton) findViewById(R.id.ib_wifi_btn_switch);
        wifiTextButton = (ImageButton) findViewById(R.id.ib_wifi_btn_text);
        buttonContainer = (LinearLayout)findViewById(R.id.buttonMom);
        wifiView = (LinearLayout) findViewById(R.id.ll_wifi_view);
        storeOptionsLayout = (LinearLayout) findViewById(R.id.ll_store_options);
    }

    /**
     * Must run after findViews, since it uses the views found there; the header's clickable views
     * are wired separately in inflateHeader.
     */
    public void setListeners() {
        menuNav.setOnClickListener(this);
        serviceListText.setOnClickListener(this);
        storeMenuButton.setOnClickListener(this);
        blackBackground.setOnClickListener(this);
        menuBackButton.setOnClickListener(this);
        menuCloseButton.setOnClickListener(this);
        wifiText.setOnClickListener(this);
        pastPayListText.setOnClickListener(this);
        wifiSwitchButton.setOnClickListener(this);
        wifiTextButton.setOnClickListener(this);
        storeOptionsLayout.setOnClickListener(this);
    }

    /**
     * Builds the list header from its own layout, which holds the monthly totals, the wifi setting
     * button and the two tab labels, and wires its clicks to onClick.
     */
    public void inflateHeader() {
        View header = View.inflate(this, R.layout.detail_header, null);
        headerTitle = (TextView) header.findViewById(R.id.detail_header_title);
        headerTotalMoney = (TextView) header.findViewById(R.id.detail_header_totalMoney);
        headerTotalAdvance = (TextView) header.findViewById(R.id.detail_header_totalAdvance);
        wifiSettingButton = (ImageButton) header.findViewById(R.id.detail_wifisetting);
        wifiSettingButton.setOnClickListener(this);

        tapBar = (LinearLayout) header.findViewById(R.id.detail_tapbar);
        workNowTab = (TextView) header.findViewById(R.id.work_now);
        empAdminTab = (TextView) header.findViewById(R.id.emp_administration);

        workNowTab.setOnClickListener(this);
        empAdminTab.setOnClickListener(this);

        // Adding the header before onCreate calls setAdapter makes the ListView wrap each adapter
        // in a HeaderViewListAdapter, which the casts in onPause and onResume depend on.
        listView.addHeaderView(header);
    }

    /**
     * Formats the current year and the zero-padded month, so month three gives "03", into a Korean
     * title meaning the month's expected total labour cost.
     */
    public void setHeaderDate() {
        Date date = new java.util.Date();
        SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy", Locale.KOREA);
        SimpleDateFormat sdfMonth = new SimpleDateFormat("MM", Locale.KOREA);
        headerTitle.setText(sdfYear.format(date) + "년 " + sdfMonth.format(date) + "월 예상 총 인건비");
    }

    /**
     * Requests the member's worker count, keyed by the esntlId preference, and stores it in
     * totalAlbaCount, which loadStoreDetail then copies into each EmployeeItem; it must therefore
     * run first, as onResume does.
     */
    public void loadAlbaCount() {
        HttpURLConnection connection;
        URL urlConnection;
        String urlString = "https://store-api.example/m/er/compare/m.albaCnt.do?esntlId=" +preferences.getString("esntlId","");
        try {
            urlConnection = new URL(urlString);
            Logger.log(TAG, urlConnection.toString());
            connection = (HttpURLConnection) urlConnection.openConnection();
            connection.connect();
            InputStream is = connection.getInputStream();
            dataJson = streamReader.readString(is);
        } catch (Exception ex) {
            Logger.log(TAG, ex.getMessage());
            // An empty string makes the JSONObject constructor below throw, so a failed request
            // falls into the catch and leaves totalAlbaCount unchanged (0 on first use).
            dataJson = "";
        }

        String title, result;
        try {
            JSONObject jsonObject = new JSONObject(dataJson);
            title = jsonObject.getString("title");
            // The count is taken only when the response's title is "albaCnt" and its result is
            // "success", compared without regard to case; any other reply leaves the old count.
            if (title.equalsIgnoreCase("albaCnt")) {
                result = jsonObject.getString("result");
                if (result.equalsIgnoreCase("success")) {
                    totalAlbaCount = jsonObject.getInt("i_totAlba");
                    Logger.log(TAG, "알바카운트 : " + totalAlbaCount);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the requested store's detail and fills the header, the wifi area and both worker
     * lists. The response holds four sections, each itself a JSON string that is parsed again:
     * store info, wifi info, pending requests and registered workers.
     */
    public void loadStoreDetail() {
        HttpURLConnection connection;
        URL urlConnection;
        String urlString = "https://store-api.example/m/er/store/detail/m.detailStore.do?esntlId=" +
                preferences.getString("esntlId","") + "&storeId=" + requestedStoreId;
        try {
            urlConnection = new URL(urlString);
            Logger.log(TAG, urlConnection.toString());
            connection = (HttpURLConnection) urlConnection.openConnection();
            connection.connect();
            InputStream is = connection.getInputStream();
            dataJson = streamReader.readString(is);
        } catch (Exception ex) {
            Logger.log(TAG, ex.getMessage());
        }

        String result;
        try {
            // All parsing sits in one try, so a missing key or bad JSON in any section stops
            // everything after it, while list items already added stay in the lists.
            JSONObject jsonObject = new JSONObject(dataJson);
            result = jsonObject.getString("result");
            if (result.equalsIgnoreCase("success")) {
                storeInfoJson = jsonObject.getString("storeInfo");
                wifiInfoJson = jsonObject.getString("wifiInfo");
                requestWorkerJson = jsonObject.getString("reqWorkerList");
                workerListJson = jsonObject.getString("workerList");

                // Store info fills the title, the menu caption "'name' 관리" and the header totals;
                // storeId taken here is what the pending request items use.
                jsonObject = new JSONObject(storeInfoJson);
                esntlId = jsonObject.getString("s_esntlId");
                storeId = jsonObject.getString("s_storeId");
                storeName = jsonObject.getString("s_storeNm");
                storeCost = jsonObject.getInt("i_storeCost");
                storeAdvance = jsonObject.getInt("i_storeAdvance");
                titleText.setText(storeName);
                menuStoreName.setText("'" + storeName + "' 관리");
                headerTotalMoney.setText(moneyFormatter.format(String.valueOf(storeCost)));
                headerTotalAdvance.setText(moneyFormatter.format(String.valueOf(storeAdvance)));

                jsonObject = new JSONObject(wifiInfoJson);
                // A section counts as present only when its "data" string does not contain the
                // text "null"; otherwise its fields are skipped and the views keep their earlier
                // state.
                if (!jsonObject.getString("data").contains("null")) {
                    wifiMacAddress = jsonObject.getString("s_macAdres");
                    wifiName = jsonObject.getString("s_wifiNm");
                    wifiStatus = jsonObject.getInt("s_wifiSttus");
                    // Status 1 shows the on image and the wifi name and hides the header's setting
                    // button; any other status shows that button and hides the wifi area.
                    if (wifiStatus == 1){
                        wifiSwitchButton.setImageResource(R.drawable.wifi_but_on);
                        wifiStateText.setText(wifiName);
                        wifiSettingButton.setVisibility(View.GONE);
                        wifiView.setVisibility(View.VISIBLE);
                    }
                    else {
                        wifiSettingButton.setVisibility(View.VISIBLE);
                        wifiView.setVisibility(View.GONE);
                    }

                    titleText.setText(storeName);
                    menuStoreName.setText("'" + storeName + "' 관리");
                    headerTotalMoney.setText(moneyFormatter.format(String.valueOf(storeCost)));
                }

                // Pending worker requests are added with list type 0
                jsonObject = new JSONObject(requestWorkerJson);
                if (!jsonObject.getString("data").contains("null")) {
                    listJson = jsonObject.getString("list");
                    JSONArray jsonArray = new JSONArray(listJson);
                    // listCount is the size of this section's array and is stored in every item
                    // built from it, so each item knows how many entries its section had.
                    int listCount = jsonArray.length();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        workerId = object.getString("s_workerId");
                        esntlId = object.getString("s_esntlId");
                        workerStatus = object.getString("s_workerSttus");
                        memberName = object.getString("s_mberNm");
                        mobileNo = object.getString("s_mobileNo");
                        birth = object.getString("s_birth");
                        // Requests carry no commute data: commuteStatus is set to 0 and passed in
                        // the position slot, while cost, hour, minute and advance are whatever the
                        // scratch fields hold at this point.
                        commuteStatus = 0;

                        Logger.log(TAG,"==#=======#=========#=====#==========#========#====="+totalAlbaCount);
                        employees.add(new EmployeeItem(workerId, storeId, memberName,
                                commuteStatus, cost, hour, minute, 0, listCount, esntlId, workerStatus, mobileNo, birth, advance,totalAlbaCount));
                    }
                }

                // Registered workers are added with list type 1
                jsonObject = new JSONObject(workerListJson);
                if (!jsonObject.getString("data").contains("null")) {
                    listJson = jsonObject.getString("list");
                    JSONArray jsonArray = new JSONArray(listJson);
                    int listCount = jsonArray.length();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        workerId = object.getString("s_workerId");
                        // storeId is overwritten here with each worker's own store id, so later
                        // items and any later request parsing use the last value read.
                        storeId = object.getString("s_storeId");
                        memberName = object.getString("s_mberNm");
                        hour = object.getInt("i_hour");
                        minute = object.getInt("i_min");
                        position = object.getInt("i_position");
                        commuteStatus = object.getInt("i_commuteSttus");
                        cost = object.getInt("i_cost");
                        advance = object.getInt("i_advance");
                        goOfficeTime = object.getString("s_goOfficeTime");
                        leaveOfficeTime = object.getString("s_leaveOfficeTime");
                        goOfficeDateTime = object.getString("s_goOfficeDateTime");
                        leaveOfficeDateTime = object.getString("s_leaveOfficeDateTime");
                        // Only workers with a non-zero commute status appear on the "work now"
                        // tab; every registered worker still goes into employees below.
                        if (commuteStatus != 0)
                            workRecords.add(new WorkRecord(workerId, storeId, memberName,
                                    position, commuteStatus, cost, advance, hour, minute, goOfficeTime, leaveOfficeTime));
                        // Registered workers get list type 1 and null for member id, status,
                        // mobile number and birth, which only pending requests carry.
                        employees.add(new EmployeeItem(workerId, storeId,
                                memberName, position, cost, hour, minute, 1, listCount, null, null, null, null, advance,totalAlbaCount));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG,"wifi : "+resultCode);
        switch(resultCode){
            case 0:
                wifiOn=false;
                wifiSettingButton.setImageResource(R.drawable.off_but);
                break;
            case 1:
                wifiOn=true;
                wifiSettingButton.setImageResource(R.drawable.img_wifion);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (!menuShown)
            finish();
        else {
            menuNav.animate().translationX(menuWidth).setDuration(500);
            buttonContainer.setVisibility(View.GONE);
            menuShown = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Cases that leave for another screen first slide the menu out and clear menuShown, so the
        // menu is closed when the user comes back.
        switch (v.getId()) {
            case R.id.detailstore_black_bg:
                menuShown = false;
                // Sliding right by the measured width hides the menu; the view stays visible but
                // outside its place.
                menuNav.animate().translationX(menuWidth).setDuration(500);
                buttonContainer.setVisibility(View.INVISIBLE);
                break;
            case R.id.detailStore_btn:
                menuShown = true;
                menuNav.setVisibility(View.VISIBLE);
                // The menu is made visible before sliding in because onWindowFocusChanged sets it
                // to GONE.
                menuNav.animate().translationX(0).setDuration(500);
                buttonContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.deatil_menu_bar_close:
                Logger.log(TAG, "deatil_menu_bar_close");
                menuShown = false;
                menuNav.animate().translationX(menuWidth).setDuration(500);
                buttonContainer.setVisibility(View.INVISIBLE);
                break;
            case R.id.detail_menu_back:
                finish();
                break;
            case R.id.detail_service_tv_list:
                Toast.makeText(getApplicationContext(), "준비중입니다.", Toast.LENGTH_LONG).show();
                break;
            case R.id.work_now:
                tapBar.setBackgroundResource(R.drawable.btn_tabbar);
                empAdminTab.setTextColor(0xFFEB6032);
                workNowTab.setTextColor(0xFFFFFFFF);
                // Switching tabs makes a new adapter over the shared list instead of refilling
                // one, so the data stays in workRecords and employees; the ListView keeps its
                // header and wraps the new adapter again.
                EmployeeAdapter adapter = new EmployeeAdapter(this, R.layout.detail_emp_list, workRecords);
                listView.setAdapter(adapter);
                listView.deferNotifyDataSetChanged();
                break;
            case R.id.emp_administration:
                tapBar.setBackgroundResource(R.drawable.btn_tabbar2);
                empAdminTab.setTextColor(0xFFFFFFFF);
                workNowTab.setTextColor(0xFFEB6032);
                DetailEmployeeAdapter adapter2 = new DetailEmployeeAdapter(this, R.layout.detail_emp_list2, employees);
                listView.setAdapter(adapter2);
                listView.deferNotifyDataSetChanged();
                break;
            case R.id.detail_wifi:
                menuShown = false;
                menuNav.animate().translationX(menuWidth).setDuration(500);
                buttonContainer.setVisibility(View.INVISIBLE);

                Bundle wifiBundle = new Bundle();
                // Every route into the wifi setting screen passes the store id this screen was
                // opened with, not the one parsed from the response.
                wifiBundle.putString("storeId", requestedStoreId);
                Intent wifiIntent = new Intent(this, ActivityRenewalWifiSetting.class);
                wifiIntent.putExtras(wifiBundle);
                // Request code 1 is the same for all four wifi routes; onActivityResult does not
                // check it.
                startActivityForResult(wifiIntent, 1);
                break;
            case R.id.tv_past_pay_list:
                menuShown = false;
                menuNav.animate().translationX(menuWidth).setDuration(500);
                buttonContainer.setVisibility(View.INVISIBLE);
                Bundle detailstoreBundle = new Bundle();
                detailstoreBundle.putString("storeId", requestedStoreId);
                Intent detailstoreIntent = new Intent(this, ActivityPastPayList.class);
                detailstoreIntent.putExtras(detailstoreBundle);
                startActivity(detailstoreIntent);
                break;
            case R.id.detail_wifisetting:
                menuShown = false;
                menuNav.animate().translationX(menuWidth).setDuration(500);
                buttonContainer.setVisibility(View.INVISIBLE);

                Bundle settingBundle = new Bundle();
                settingBundle.putString("storeId", requestedStoreId);
                Intent settingIntent = new Intent(this, ActivityRenewalWifiSetting.class);
                settingIntent.putExtras(settingBundle);
                startActivityForResult(settingIntent, 1);
                break;
            case R.id.ib_wifi_btn_switch:
                menuShown = false;
                menuNav.animate().translationX(menuWidth).setDuration(500);
                buttonContainer.setVisibility(View.INVISIBLE);

                Bundle renewalBundle = new Bundle();
                renewalBundle.putString("storeId", requestedStoreId);
                Intent renewalIntent = new Intent(this, ActivityRenewalWifiSetting.class);
                renewalIntent.putExtras(renewalBundle);
                startActivityForResult(renewalIntent, 1);
                break;
            case R.id.ib_wifi_btn_text:
                menuShown = false;
                menuNav.animate().translationX(menuWidth).setDuration(500);
                buttonContainer.setVisibility(View.INVISIBLE);

                Bundle wifiTextBundle = new Bundle();
                wifiTextBundle.putString("storeId", requestedStoreId);
                Intent wifiTextIntent = new Intent(this, ActivityRenewalWifiSetting.class);
                wifiTextIntent.putExtras(wifiTextBundle);
                startActivityForResult(wifiTextIntent, 1);
                break;
            case R.id.ll_store_options:
                menuShown = false;
                menuNav.animate().translationX(menuWidth).setDuration(500);
                buttonContainer.setVisibility(View.INVISIBLE);

                Intent optionsIntent =new Intent(ActivityDetailstore.this,ActivityOptions.class);
                startActivity(optionsIntent);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Network requests run on the UI thread, so the thread policy is relaxed
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            if (android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.LOLLIPOP){
                Window window = this.getWindow();
                window.setStatusBarColor(Color.parseColor("#52bd1f"));
            }
            StrictMode.setThreadPolicy(policy);
        }
        // requestWindowFeature has to come before any content is set, which setContentView below
        // does.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailstore);
        Logger.log(TAG, "onCreate");
        workRecords = new ArrayList<WorkRecord>();
        employees = new ArrayList<EmployeeItem>();
        moneyFormatter = new MoneyFormatter();
        streamReader = new StreamReader();
        listView = (ListView) findViewById(R.id.detail_store);
        inflateHeader();
        setHeaderDate();
        // The "work now" tab is the starting tab; it shows workRecords, which stays empty until
        // onResume loads data.
        EmployeeAdapter workRcrdAdapter = new EmployeeAdapter(this, R.layout.detail_emp_list, workRecords);
        listView.setAdapter(workRcrdAdapter);
        findViews();
        setListeners();
        buttonContainer.setVisibility(View.GONE);
        // The intent must carry extras with "storeId"; with no extras this lookup fails. The
        // dataJson passed in is replaced by the next download.
        Bundle bundle = getIntent().getExtras();
        dataJson = bundle.getString("dataJson");
        requestedStoreId = bundle.getString("storeId");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The adapter is reached through the HeaderViewListAdapter wrapper that the header causes,
        // then cast to ArrayAdapter to notify it.
        workRecords.clear();
        employees.clear();
        refreshCount = 0;
        ((ArrayAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAlbaCount();
        loadStoreDetail();
        ((ArrayAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();

        // Either preference flag set to "true" opens the worker management tab once; both are
        // reset to "false" first, so the next resume stays on the current tab.
        if (preferences.getString("addMember", "").equals("true") || preferences.getString("editRefuse", "").equals("true")){
            preferences.putString("addMember","false");
            preferences.putString("editRefuse","false");
            empAdminTab.performClick();
        }
    }

    /**
     * One row for the worker management tab. listType 0 marks a pending request with contact
     * fields filled, and 1 marks a registered worker whose contact fields are null.
     */
    public class EmployeeItem {
        public String workerId, storeId, memberName, esntlId, workerStatus, mobileNo, birth;
        public int position, cost, hour, minute, listType, listCount, advance, totalAlbaCount;

        public EmployeeItem(String workerId, String storeId, String memberName,
                            int position, int cost, int hour, int minute,
                            int listType, int listCount, String esntlId, String workerStatus, String mobileNo, String birth, int advance,int totalAlbaCount) {
            this.workerId = workerId;
            this.storeId = storeId;
            this.memberName = memberName;
            this.position = position;
            this.cost = cost;
            this.hour = hour;
            this.minute = minute;
            this.listType = listType;
            this.listCount = listCount;
            this.esntlId = esntlId;
            this.workerStatus = workerStatus;
            this.mobileNo = mobileNo;
            this.birth = birth;
            this.advance = advance;
            this.totalAlbaCount = totalAlbaCount;
        }
    }

    /**
     * One row for the "work now" tab, built only for workers with a non-zero commute status; the
     * constructor maps commuteStatus to stateCode, position to positionCode and cost to wage.
     */
    public class WorkRecord {
        public String workerId, storeId, memberName, startTime, endTime;
        public int stateCode, positionCode, wage, workHours, workMinutes, advance;

        public WorkRecord(String workerId, String storeId, String memberName, int position,
                          int commuteStatus, int cost, int advance, int hour, int minute, String goOfficeTime, String leaveOfficeTime) {
            this.workerId = workerId;
            this.storeId = storeId;
            this.memberName = memberName;
            this.stateCode = commuteStatus;
            this.positionCode = position;
            this.wage = cost;
            this.advance = advance;
            this.workHours = hour;
            this.workMinutes = minute;
            this.startTime = goOfficeTime;
            this.endTime = leaveOfficeTime;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        menuWidth = findViewById(R.id.deatil_menu_nav).getWidth();
        menuNav.setVisibility(View.GONE);
        // Setting the offset here means a later slide-in from onClick starts from the hidden
        // position.
        menuNav.animate().translationX(menuWidth);
    }
}

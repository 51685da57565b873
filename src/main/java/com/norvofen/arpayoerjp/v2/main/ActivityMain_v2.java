/*
 * Shows an employer's store list and monthly labour-cost header, and drives a subscription-sync
 * chain through the billing client. Each onResume starts StoreLoadTask, which downloads the
 * employer's data off the main thread and parses it in onPostExecute into StoreItem rows, header
 * totals, badge counts and preference flags. When the server reports no limit date, setupBilling
 * connects a BillingClient, and onBillingSetupFinished picks an auto-renewing subscription for
 * handlePurchase. That request's listener calls sendItemRequest, whose own listener starts
 * StoreLoadTask again. The chain relies on shared fields: purchaseSku and purchaseTime, set in
 * handlePurchase, must be set before sendItemRequest runs.
 */
package com.norvofen.arpayoerjp.v2.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.norvofen.arpayoerjp.ActivityAddstore;
import com.norvofen.arpayoerjp.BackPressExit;
import com.norvofen.arpayoerjp.R;
import com.norvofen.arpayoerjp.addStore.RenewalStore1Activity;
import com.norvofen.arpayoerjp.coupon.ActivityCoupon;
import com.norvofen.arpayoerjp.item.ActivityBuyItem;
import com.norvofen.arpayoerjp.net.ItemBillingTask;
import com.norvofen.arpayoerjp.net.LimitDateTask;
import com.norvofen.arpayoerjp.net.RequestTask;
import com.norvofen.arpayoerjp.model.BaseRecord;
import com.norvofen.arpayoerjp.model.CountedRecord;
import com.norvofen.arpayoerjp.option.ActivityOptions;
import com.norvofen.arpayoerjp.v2.howto.HowToActivity;
import com.norvofen.arpayoerjp.v2.notice.ActivityMasterNotice;
import com.norvofen.arpayoerjp.v2.notice.ActivityMasterNoticeDetail;
import com.norvofen.inappbilling.InAppBillingActivity_v2;
import com.norvofen.util.Helper;
import com.norvofen.util.LoadingDialog;
import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;
import com.norvofen.util.PrefStore;
import com.norvofen.util.StreamReader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMain_v2 extends Activity implements View.OnClickListener, BillingClientStateListener, PurchasesUpdatedListener {

    final String tag="ActivityMain_v2";

    /**
     * Second step of the purchase chain: handlePurchase passes this listener to ItemBillingTask,
     * and a success reply carries a record whose count goes to sendItemRequest as the store id.
     * Failures are ignored, so the chain stops silently.
     */
    RequestTask.Listener storeChangeListener = new RequestTask.Listener() {
        @Override
        public void onFailure() {

        }

        @Override
        public void onSuccess(String result, String message, BaseRecord record) {

            // The cast assumes ItemBillingTask always hands back a CountedRecord; any other
            // BaseRecord subtype throws ClassCastException here.
            CountedRecord r = (CountedRecord) record;
            sendItemRequest(r.getCount());
        }
    };

    /**
     * Last step of the purchase chain: LimitDateTask reports here, and only a result equal to
     * "success" (any letter case) reloads the store data so the new limit date shows on screen.
     */
    RequestTask.Listener itemRequestListener = new RequestTask.Listener() {
        @Override
        public void onFailure() {

        }

        @Override
        public void onSuccess(String result, String message, BaseRecord record) {
            Logger.info(" ", result + " == " + message + "  " + record);
            if (result.equalsIgnoreCase("success")) {
                retryCount = 0;
                retryCountB = 0;
                // A fresh task is needed because an AsyncTask instance can run only once.
                new StoreLoadTask().execute();
            }
        }
    };

    TextView titleView, useStoreView, useEmployeeView, addEmployeeView, totalMoneyView, addOrManageFooter, noticeText;

    /**
     * Backs the ListView adapter; it is cleared and refilled on every parse, and a new adapter is
     * set each time rather than notifying the old one.
     */
    ArrayList<StoreItem> storeItems = null;

    /**
     * Scratch fields filled from the server reply; the per-store ones are overwritten on each loop
     * pass in parseStoreData and then copied into a StoreItem.
     */
    String esntlId, ownerEsntlId, totalData, storeInfoJson, employerOptionJson, storeListJson, storeId,
            storeName, limitDate, storeStatus, restStatus, overStatus,  telNo, crn , address, restType, breakTimeStatus, excessStatus, showSalaryStatus, showWorkRecordStatus;

    /**
     * Totals from the employerOption object plus per-store scratch values; addPossibleCount and
     * remainingEmployees are derived as totals minus used counts.
     */
    int albaCount, cost, advance, totalStore, useStore, useAlba, totalAlba,
            addPossibleCount, monthlyCost, advanceAmount, unit, plusCostTotal, restAllowanceTotal, plusCost, restAllowance;

    LinearLayout mainMenuNav, optionsLayout, facebookLayout, chargePayLayout, managePayLayout, buyItemLayout, menuContainer, customerServiceLayout;

    RelativeLayout newsLayout;

    ListView storeList;

    ImageButton addStoreButton, ownerButton, menuCloseButton, goArpayoButton;
    ImageView howToButton;

    Button blackBackground;

    TextView serviceApplyButton, couponRegView, storeAddManager ;

    MoneyFormatter moneyFormatter;

    PrefStore prefs = new PrefStore(this);
    Helper helper = new Helper();
    StreamReader streamReader = new StreamReader();

    private LoadingDialog loadingDialog;

    /**
     * Static so that updateBadge and decrementBadge can be called without an instance; they point
     * at the views bound in the most recent onCreate, so they must not be called before one has
     * run.
     */
    private static TextView menuBadgeView;
    private static TextView noticeBadgeView;
    /**
     * Shared by all instances; set from the server's badge count in parseStoreData and lowered by
     * decrementBadge.
     */
    private static int badgeCount =0;

    /**
     * Shows the same count on both the menu badge and the notice badge, or hides both.
     */
    protected static void updateBadge(int newCount) {
        String countText = String.valueOf(newCount);

        // Zero and negative counts hide both badges, so a count that decrementBadge drives below
        // zero still just hides them.
        if (newCount <= 0) {
            menuBadgeView.setVisibility(View.GONE);
            noticeBadgeView.setVisibility(View.GONE);
        } else {
            menuBadgeView.setVisibility(View.VISIBLE);
            noticeBadgeView.setVisibility(View.VISIBLE);
            menuBadgeView.setText(countText);
            noticeBadgeView.setText(countText);
        }
    }

    /**
     * menuWidth starts at 0 and is measured in onWindowFocusChanged; the slide-out animations
     * translate the menu by minus this width.
     */
    int menuWidth, todayCount = 0;
    int remainingEmployees = 0, fetchCount = 0;
    int listMode = 1;
    boolean menuOpen = false;

    /**
     * Break-time defaults used until a store in the reply supplies its own value; times are
     * four-character strings and day flags are single-character strings.
     */
    private String breakTime1Start = "0000", breakTime1End = "0000", breakTime2Start = "0000", breakTime2End = "0000";
    private String breakMon = "0", breakTue = "0", breakWed = "0", breakThu = "0", breakFri = "0", breakSat = "0", breakSun = "0";
    /**
     * Status defaults passed to StoreItem; like the break fields, once a store's reply sets them
     * they stay set for later stores in the same list and for later loads.
     */
    String reTimeStatusDefault = "S", breakTime1StatusDefault = "S", breakTime2StatusDefault = "S";

    /**
     * Plain row holder for one store, with one public field per constructor argument; the adapter
     * reads the fields directly. totalStore holds the employer-wide store total, not a per-store
     * figure.
     */
    public class StoreItem{
        public String storeId;
        public String storeName;
        public int cost;
        public int advance;
        public int albaCount;
        public int totalStore;
        public String restStatus;
        public String overStatus;
        public String telNo;
        public String crn;
        public String address;
        public int unit;
        public String restType;
        public int plusCost;
        public int restAllowance;
        public String breakTimeStatus;
        public String excessStatus;
        public String showSalaryStatus;
        public String showWorkRecordStatus;
        public String reTimeStatus;
        public String breakTime1Status;
        public String breakTime2Status;

        public String breakTime1Start;
        public String breakTime1End;
        public String breakTime2Start;
        public String breakTime2End;
        public String breakMon = "0";
        public String breakTue = "0";
        public String breakWed = "0";
        public String breakThu = "0";
        public String breakFri = "0";
        public String breakSat = "0";
        public String breakSun = "0";

        public StoreItem(String storeId, String storeName, int cost, int advance, int albaCount, int totalStore, String restStatus, String overStatus, String telNo,
                         String crn, String address, int unit, String restType, int plusCost, int restAllowance, String breakTimeStatus, String excessStatus,
                         String showSalaryStatus, String showWorkRecordStatus, String reTimeStatus, String breakTime1Status, String breakTime2Status,
                         String breakTime1Start, String breakTime1End, String breakTime2Start, String breakTime2End, String breakMon, String breakTue,
                         String breakWed, String breakThu, String breakFri, String breakSat, String breakSun) {
            this.storeId = storeId;
            this.storeName = storeName;
            this.cost = cost;
            this.advance = advance;
            this.albaCount = albaCount;
            this.totalStore = totalStore;
            this.restStatus = restStatus;
            this.overStatus = overStatus;
            this.telNo = telNo;
            this.crn = crn ;
            this.address = address;
            this.unit = unit;
            this.restType = restType;
            this.plusCost = plusCost;
            this.restAllowance = restAllowance;
            this.breakTimeStatus = breakTimeStatus;
            this.excessStatus = excessStatus;
            this.showSalaryStatus = showSalaryStatus;
            this.showWorkRecordStatus = showWorkRecordStatus;
            this.reTimeStatus = reTimeStatus;
            this.breakTime1Status = breakTime1Status;
            this.breakTime2Status = breakTime2Status;
            this.breakTime1Start = breakTime1Start;
            this.breakTime1End = breakTime1End;
            this.breakTime2Start = breakTime2Start;
            this.breakTime2End = breakTime2End;
            this.breakMon = breakMon;
            this.breakTue = breakTue;
            this.breakWed = breakWed;
            this.breakThu = breakThu;
            this.breakFri = breakFri;
            this.breakSat = breakSat;
            this.breakSun = breakSun;
        }
    }

    /**
     * Example: with badgeCount 1, a call makes it 0 and hides both badges; a further call makes it
     * -1 and they stay hidden.
     */
    public static void decrementBadge() {
        badgeCount--;
        updateBadge(badgeCount);
    }

    /**
     * Written by handlePurchase and read later by sendItemRequest when the billing reply returns,
     * so the two calls share state through these fields.
     */
    private String purchaseSku;
    private long purchaseTime;

    /**
     * Returns the ISO country code of the current network, or of the SIM when the network code is
     * empty; the result can still be empty when neither is known.
     */
    public String getCarrierCountry() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String carrierCountry = telephony.getNetworkCountryIso();
        if(carrierCountry.equals("")) {
            carrierCountry = telephony.getSimCountryIso();
        }
        return carrierCountry;
    }

    /**
     * Builds and sends a purchase report for one subscription, passing storeChangeListener so the
     * reply continues into sendItemRequest.
     */
    private void handlePurchase(Purchase purchase) {
        String country = getCarrierCountry();

        // Saved in fields because sendItemRequest needs the SKU and purchase time after the
        // asynchronous reply arrives.
        purchaseSku = purchase.getSku();
        purchaseTime = purchase.getPurchaseTime();

        // Trims the value from e() by length: 100 or more characters keeps the first 99, 50 to 99
        // keeps the first 49, anything shorter keeps the first 10. For example a 120-character
        // value gives 99 characters, a 60-character one gives 49.
        String orderId;
        if (purchase.e().length() >= 100) {
            orderId = purchase.e().substring(0, 99);
        } else {
            if (purchase.e().length() >= 50) {
                orderId = purchase.e().substring(0, 49);
            } else {
                orderId = purchase.e().substring(0, 10);
            }
        }

        // Same length-based trimming as orderId, applied to the value from h().
        String purchaseToken;
        if (purchase.h().length() >= 100) {
            purchaseToken = purchase.h().substring(0, 99);
        } else {
            if (purchase.h().length() >= 50) {
                purchaseToken = purchase.h().substring(0, 49);
            } else {
                purchaseToken = purchase.h().substring(0, 10);
            }
        }

        // The purchase state is read from the raw purchase JSON; it stays 0 when the key is
        // missing or null or the JSON fails to parse.
        int purchaseState = 0;
        try {
            JSONObject jo = new JSONObject(purchase.getOriginalJson());
            if (!jo.isNull("purchaseState"))
                purchaseState = jo.getInt("purchaseState");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The SKU is passed twice, once in the fourth argument after being mapped through
        // InAppBillingActivity_v2.getStoreCode and again unmapped.
        new ItemBillingTask()
                .requestPurchase(esntlId,
                        purchase.b(),
                        purchase.a(),
                        InAppBillingActivity_v2.getStoreCode(purchaseSku),
                        purchase.getSku(),
                        orderId,
                        purchaseToken,
                        purchaseState,
                        purchase.getSku(),
                        country,
                        storeChangeListener);
    }

    /**
     * Sends the new limit date for a store after a subscription report succeeds; the parameter is
     * the count from the billing reply, used as the store id.
     */
    private void sendItemRequest(int storeId) {

        // The purchase time becomes a date string thirty days later; if the intermediate parse
        // fails, plusDate is empty and nothing is sent.
        String plusDate = addThirtyDays(formatDate(purchaseTime));
        int costPerm = 0;
        int limitDay = 0;

        if(!plusDate.equalsIgnoreCase("")) {

            assert purchaseSku!= null;
            // Each known subscription SKU maps to a fixed pair of cost and day values, e.g. item3
            // gives costPerm 35 and limitDay 5. An unknown SKU leaves both at 0 and the request is
            // still sent.
            switch (purchaseSku) {

                case "arpayo.auto.item1":
                    costPerm = 10;
                    limitDay = 3;
                    break;
                case "arpayo.auto.item2":
                    costPerm = 20;
                    limitDay = 4;
                    break;
                case "arpayo.auto.item3":
                    costPerm = 35;
                    limitDay = 5;
                    break;
                case "arpayo.auto.item4":
                    costPerm = 50;
                    limitDay = 5;
                    break;
                case "arpayo.auto.item5":
                    costPerm = 100;
                    limitDay = 10;
                    break;
                case "arpayo.auto.item6":
                    costPerm = 300;
                    limitDay = 30;
                    break;
            }


            // Its listener reloads the store list on success, which refreshes the limit badge and
            // preference flags.
            new LimitDateTask().requestLimitDate(plusDate, esntlId, storeId, limitDay, costPerm, itemRequestListener);
        }
    }

    /**
     * Formats epoch milliseconds as a yyyy-MM-dd date in the device's default time zone.
     */
    public String formatDate(long purchaseTime) {
        String today = "";

        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        today = simpleDateFormat2.format(new Timestamp(purchaseTime));

        return today;
    }

    // 30일 뒤의 날짜, 형식이 틀리면 빈 문자열
    public final String addThirtyDays(String today) {
        // Stays empty if parsing fails, which callers treat as a failure value.
        String modifyDate = "";

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            // Parsing uses the same yyyy-MM-dd pattern as formatDate, so formatDate's output
            // always round-trips here.
            date = df.parse(today);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar rolls over month and year boundaries, so adding 30 days near the end of a
            // month gives a date in the next month.
            cal.add(Calendar.DATE, 30);

            modifyDate = df.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return modifyDate;
    }

    /**
     * Opens a notice detail screen when the activity was started from a push notification and a
     * notice id was saved.
     */
    protected void openPushNotice(){
        Intent intent = getIntent();
        boolean pushYn = intent.getBooleanExtra(getString(R.string.push_valueYn), false);
        if(pushYn){
            // The stored id is reset to 0 before opening, so the same notice opens only once even
            // if the activity is created again with the same intent.
            int pushKey = prefs.getInt(getString(R.string.push_value), 0);
            prefs.putInt(getString(R.string.push_value), 0);
            if(pushKey != 0){
                Intent push = new Intent(ActivityMain_v2.this, ActivityMasterNoticeDetail.class);
                Bundle bundle = new Bundle();
                bundle.putInt("masterNoticeId", pushKey);
                push.putExtras(bundle);
                startActivity(push);
            }
        }
    }

    /**
     * Sets the limit icon to a countdown image when the limit date is at most ten days away and
     * clears it otherwise; limitDate must parse as yyyy-MM-dd or ParseException reaches the
     * caller.
     */
    public void showLimitBadge(String limitDate) throws ParseException {

        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        month = month + 1;
        // The month and day are not zero-padded, so the string can be shorter than the pattern;
        // the default lenient SimpleDateFormat still parses it.
        String today = year + "-" + month + "-" + day;

        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = myFormat.parse(today);
        Date date2 = myFormat.parse(limitDate);

        // Both dates are midnight of their days, so dividing by milliseconds per day gives whole
        // days; a limit three days ahead gives 3 * 86,400,000 ms and date 3.
        long diff = date2.getTime() -date1.getTime();
        int date = (int)(diff / (24*60*60*1000));

        ImageView limitCnt = (ImageView) findViewById(R.id.limitCnt);

        // Values from 1 to 10 pick a matching image. Zero and negative values also pass this test
        // and set the click listener, but match no case, so the image is left as it was.
        if(date<=10) {
            limitCnt.setOnClickListener(this);
            switch (date) {
                case 1:
                    limitCnt.setImageResource(R.drawable.v2_main_limit_1_43);
                    break;
                case 2:
                    limitCnt.setImageResource(R.drawable.v2_main_limit_2_43);
                    break;
                case 3:
                    limitCnt.setImageResource(R.drawable.v2_main_limit_3_43);
                    break;
                case 4:
                    limitCnt.setImageResource(R.drawable.v2_main_limit_4_43);
                    break;
                case 5:
                    limitCnt.setImageResource(R.drawable.v2_main_limit_5_43);
                    break;
                case 6:
                    limitCnt.setImageResource(R.drawable.v2_main_limit_6_43);
                    break;
                case 7:
                    limitCnt.setImageResource(R.drawable.v2_main_limit_7_43);
                    break;
                case 8:
                    limitCnt.setImageResource(R.drawable.v2_main_limit_8_43);
                    break;
                case 9:
                    limitCnt.setImageResource(R.drawable.v2_main_limit_9_43);
                    break;
                case 10:
                    limitCnt.setImageResource(R.drawable.v2_main_limit_10_43);
                    break;
            }
        } else {
            // Resource id 0 clears the image; the click listener is not removed.
            limitCnt.setImageResource(0);
        }
    }

    /**
     * Must run before setClickListeners, which dereferences every view found here.
     */
    public void bindViews() {
        mainMenuNav = (LinearLayout) findViewById(R.id.main_menu_nav);
        optionsLayout = (LinearLayout) findViewById(R.id.ll_options);
        facebookLayout = (LinearLayout) findViewById(R.id.ll_facebook);
        blackBackground = (Button) findViewById(R.id.main_black_bg);
        serviceApplyButton = (TextView) findViewById(R.id.serviceapply_btn);
        couponRegView = (TextView) findViewById(R.id.tv_coupon_reg);
        storeAddManager = (TextView) findViewById(R.id.store_add_manager);
        ownerButton = (ImageButton) findViewById(R.id.btn_owner);
        menuCloseButton = (ImageButton) findViewById(R.id.main_menu_bar_close);
        storeList = (ListView) findViewById(R.id.store_list);
        menuContainer = (LinearLayout) findViewById(R.id.buttonMom);
        chargePayLayout = (LinearLayout) findViewById(R.id.ll_main_chargePa);
        managePayLayout = (LinearLayout) findViewById(R.id.ll_main_managePa);
        buyItemLayout = (LinearLayout) findViewById(R.id.ll_main_buyItem);
        noticeText = (TextView) findViewById(R.id.tv_notice);
        customerServiceLayout = (LinearLayout) findViewById(R.id.v2_ll_costomer_service);
        newsLayout = (RelativeLayout) findViewById(R.id.v2_ll_arpa_news);
        howToButton = (ImageView) findViewById(R.id.btnHowTo);
        // Hidden until the width has been measured in onWindowFocusChanged, so the menu does not
        // flash on screen at launch.
        mainMenuNav.setVisibility(View.INVISIBLE);
    }

    /**
     * Every view routes to this activity's onClick, which tells them apart by view id.
     */
    public void setClickListeners() {
        mainMenuNav.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        blackBackground.setOnClickListener(this);
        serviceApplyButton.setOnClickListener(this);
        couponRegView.setOnClickListener(this);
        storeAddManager.setOnClickListener(this);
        optionsLayout.setOnClickListener(this);
        ownerButton.setOnClickListener(this);
        menuCloseButton.setOnClickListener(this);
        chargePayLayout.setOnClickListener(this);
        managePayLayout.setOnClickListener(this);
        buyItemLayout.setOnClickListener(this);
        noticeText.setOnClickListener(this);
        customerServiceLayout.setOnClickListener(this);
        newsLayout.setOnClickListener(this);
        howToButton.setOnClickListener(this);
    }

    /**
     * These views are filled by updateHeader, so this must run before the first load finishes.
     */
    public void bindHeaderViews() {
        useStoreView = (TextView) findViewById(R.id.main_header_useStore);
        useEmployeeView = (TextView) findViewById(R.id.main_header_useTotalEmployee);
        addEmployeeView = (TextView) findViewById(R.id.main_header_addTotalEmployee);
        totalMoneyView = (TextView) findViewById(R.id.main_header_totalMoney);
        titleView = (TextView) findViewById(R.id.main_title);
        addStoreButton = (ImageButton) findViewById(R.id.main_add_store);
        addOrManageFooter = (TextView) findViewById(R.id.list_footer_tv_addOrManager);
        addStoreButton.setOnClickListener(this);
    }

    /**
     * Writes the counts and the cost total parsed in parseStoreData into the header, and a title
     * with the current year and two-digit month.
     */
    public void updateHeader() {

        useStoreView.setText(String.valueOf(useStore));
        useEmployeeView.setText(String.valueOf(useAlba));
        addEmployeeView.setText(String.valueOf(remainingEmployees));

        // The shown total is the sum of three employer totals, e.g. 100000 + 20000 + 5000 gives
        // 125000, formatted by MoneyFormatter.
        totalMoneyView.setText(moneyFormatter.format(String.valueOf(monthlyCost + plusCostTotal + restAllowanceTotal)));

        Date currentTime = new Date();
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.KOREA);
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.KOREA);
        String nowYear = yearFormat.format(currentTime);
        String nowMonth = monthFormat.format(currentTime);
        titleView.setText(nowYear + "年 " + nowMonth + "月 の人件費");
    }

    BackPressExit exitPrompt;
    @Override
    public void onBackPressed() {


        // With the menu closed, the back key goes to exitPrompt; with it open, the key only slides
        // the menu away over 500 ms and hides the overlay.
        if (!menuOpen) {
            exitPrompt.handleBackPress();
        } else {
            // 메뉴가 열려 있었을 때
            mainMenuNav.animate().translationX(-menuWidth).setDuration(500);
            menuContainer.setVisibility(View.GONE);
            menuOpen = false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        Intent intent;
        switch (id) {
            case R.id.btnHowTo:
                // The scale-up animation starts from a zero-height band at the bottom-left corner
                // of the screen, as wide as the display.
                DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();

                android.support.v4.app.ActivityOptionsCompat opt = android.support.v4.app.ActivityOptionsCompat.makeScaleUpAnimation(v, 0, dm.heightPixels, dm.widthPixels , 0);

                Logger.debug("xxx", "x : " + dm.heightPixels + ", y : " + dm.widthPixels);

                Intent howTo = new Intent(this, HowToActivity.class);
                android.support.v4.app.ActivityCompat.startActivity(this, howTo, opt.toBundle());

                break;
            // Opening the menu sets menuOpen first, which onBackPressed checks to decide whether
            // to close the menu instead of leaving.
            case R.id.btn_owner:
                menuOpen = true;
                menuContainer.setVisibility(View.VISIBLE);
                mainMenuNav.setVisibility(View.VISIBLE);
                mainMenuNav.animate().translationX(0).setDuration(500);
                break;

            case R.id.ll_facebook:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sample.page")));
                break;

            case R.id.serviceapply_btn:

                // Both flags are written by parseStoreData: "item" is "false" when there is no
                // limit date and "true" otherwise, and "7day" holds the server's selected item
                // value or "y".
                String babyItem = prefs.getString("item", "");
                String automatically = prefs.getString("7day", "y");

                // The billing screen opens when item is not "true" or 7day is "n"; only item
                // "true" with any other 7day value shows the toast instead.
                if (!babyItem.equalsIgnoreCase("true") || automatically.equalsIgnoreCase("n")) {
                    startActivity(new Intent(this, InAppBillingActivity_v2.class));
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.itemtrue), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.tv_coupon_reg:
                startActivity(new Intent(this, ActivityCoupon.class));
                break;

            case R.id.store_add_manager:

                // Both add-store entries pass the number of stores still allowed, computed as
                // totalStore minus useStore in parseStoreData.
                Bundle b = new Bundle();
                b.putInt("addPossible", addPossibleCount);
                intent = new Intent(this, ActivityAddstore.class);
                intent.putExtras(b);
                startActivity(intent);

                break;

            case R.id.ll_options:
                startActivity(new Intent(this, ActivityOptions.class));
                break;

            case R.id.main_add_store:
                Bundle bundle = new Bundle();
                bundle.putInt("addPossible", addPossibleCount);
                intent = new Intent(this, ActivityAddstore.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            // Touching the dark overlay closes the menu the same way as the close button and the
            // back key.
            case R.id.main_black_bg:
                menuOpen = false;
                mainMenuNav.animate().translationX(-menuWidth).setDuration(500);
                menuContainer.setVisibility(View.GONE);
                break;

            case R.id.main_menu_bar_close:
                menuOpen = false;
                mainMenuNav.animate().translationX(-menuWidth).setDuration(500);
                menuContainer.setVisibility(View.GONE);
                break;

            case R.id.v2_ll_costomer_service:
                startActivity(new Intent(this, ActivityMasterNotice.class));

                break;

            case R.id.tv_notice:
                startActivity(new Intent(this, ActivityMasterNotice.class));
                break;

            case R.id.v2_ll_arpa_news:
                startActivity(new Intent(this, ActivityMasterNotice.class));

                break;

            // Both of these entries only show a toast; no screen opens.
            case R.id.ll_main_chargePa:
                Toast.makeText(getApplicationContext(), "파 충전을 준비중입니다.", Toast.LENGTH_LONG).show();
                break;

            case R.id.ll_main_managePa:
                Toast.makeText(getApplicationContext(), "파 관리를 준비중입니다.", Toast.LENGTH_LONG).show();
                break;

            case R.id.ll_main_buyItem:
                startActivity(new Intent(this, ActivityBuyItem.class));

                break;

            // Clickable only after showLimitBadge has set this listener for a limit date ten or
            // fewer days away.
            case R.id.limitCnt:
                Toast.makeText(getApplicationContext(), getString(R.string.itemtrue), Toast.LENGTH_LONG).show();
                break;

            case R.id.iv_goArpayo:

                // 앱이 설치되어 있으면 실행하고, 없으면 스토어 페이지를 연다
                Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
                launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Scans all launcher activities for one package name; if found, its launch intent
                // is used, otherwise the store listing for it opens in a browser or store app.
                final List<ResolveInfo> launchers = getPackageManager().queryIntentActivities(launcherIntent, 0);

                boolean isInstalled = false;
                for (ResolveInfo launcher : launchers) {
                    Logger.debug("tag", launcher.activityInfo.packageName);
                    if (launcher.activityInfo.packageName.equals("com.needer.gubgoo2")) {
                        isInstalled = true;
                    }
                }
                if(isInstalled) {
                    intent = this.getPackageManager().getLaunchIntentForPackage("com.needer.gubgoo2");

                }else {
                    intent =new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.needer.gubgoo2"));
                }
                startActivity(intent);

                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Installs a thread policy that permits all operations, and on Lollipop and later also
        // colours the status bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor("#52bd1f"));
            }
            StrictMode.setThreadPolicy(policy);
        }

        exitPrompt = new BackPressExit(this);

        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_activity_main);

        Logger.debug(tag, "activity_main");

        storeItems = new ArrayList<StoreItem>();

        moneyFormatter = new MoneyFormatter();

        esntlId = prefs.getString("esntlId", "");
        Logger.debug(tag, "esntlId : " + esntlId);

        // The extras are read without a null check, so the activity expects to be started with a
        // "totalData" extra; if the "state" preference is not "true", the stored value replaces
        // it.
        totalData = getIntent().getExtras().getString("totalData");
        if (prefs.getString("state", "").equalsIgnoreCase("true")) {
            Logger.debug(tag, "자동로그인 : " + totalData);
        } else {
            totalData = prefs.getString("totalData", "");
            Logger.debug(tag, "로그인 : " + totalData);
        }

        bindViews();

        setClickListeners();

        // The overlay starts hidden; the menu button makes it visible.
        menuContainer.setVisibility(View.GONE);

        View headerView = View.inflate(this, R.layout.v2_main_list_header, null);

        // The header is added before any adapter is set, so it appears above the store rows.
        storeList.addHeaderView(headerView);

        goArpayoButton = (ImageButton) findViewById(R.id.iv_goArpayo);
        goArpayoButton.setOnClickListener(this);

        // Bound before onResume starts the first load, so updateBadge has views by the time
        // parseStoreData calls it.
        menuBadgeView = (TextView) findViewById(R.id.btn_owner_badge);
        noticeBadgeView = (TextView) findViewById(R.id.tv_notice_badge);

        bindHeaderViews();

        openPushNotice();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // billingClient exists only after a load reported no limit date.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    protected void onPause() {
        Logger.debug(tag, "onPause");
        super.onPause();
        // Hides the overlay when leaving the screen; menuOpen keeps its value.
        menuContainer.setVisibility(View.GONE);
    }

    int retryCount = 0, retryCountB = 0;

    @Override
    protected void onResume() {
        // Every return to the screen reloads the store data from the server.
        retryCount = 0;
        retryCountB = 0;
        new StoreLoadTask().execute();
        super.onResume();
    }

    // 현재 메뉴 너비 구하기
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The width is only known after layout, so it is measured here; each focus change also
        // hides the menu and moves it off-screen by that width.
        menuWidth = findViewById(R.id.main_menu_nav).getWidth();
        mainMenuNav.setVisibility(View.GONE);
        mainMenuNav.animate().translationX(-menuWidth);
    }

    /**
     * Downloads the employer's main data in the background and applies it on the main thread; a
     * new instance is started for each load.
     */
    private class StoreLoadTask extends AsyncTask<String, String, String> {

        /**
         * Only the connect timeout is set, in milliseconds.
         */
        final int connectionTimeout = 3000;

        /**
         * Returns the whole response body as one string with line breaks dropped; a non-200 status
         * or any exception gives an empty string.
         */
        protected String fetchStoreData(String... params) {

            StringBuilder responseBuilder = new StringBuilder();

            try {
                URL url = new URL("https://server.example/m/er/main/m.main2.do?esntlId=" + URLEncoder.encode(esntlId, "UTF-8"));

                HttpURLConnection connection = (HttpURLConnection) (url.openConnection());

                if (connection != null) {

                    connection.setConnectTimeout(connectionTimeout);
                    connection.setUseCaches(false);
                    // Only HTTP 200 reads the body; other codes leave the builder empty.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        while (true) {
                            String line = br.readLine();
                            if (line == null)
                                break;
                            responseBuilder.append(line);
                        }
                        br.close();
                    }
                    connection.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return responseBuilder.toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog is created only if none is showing, so overlapping loads share one dialog
            // and whichever parse finishes first closes it.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(ActivityMain_v2.this);
                loadingDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            return fetchStoreData(params);
        }

        /**
         * Runs on the main thread, fills the fields and list from the reply, and updates the
         * header; any parse error, including an empty reply, skips the rest of the block and the
         * header update.
         */
        protected void parseStoreData(String result) {
            try {
                totalData = result;

                JSONObject root = new JSONObject(totalData);
                // A result other than "success" leaves earlier values in place, and updateHeader
                // then redraws them.
                if (root.getString("result").equalsIgnoreCase("success")) {
                    storeInfoJson = root.getString("storeInfoList");
                    employerOptionJson = root.getString("employerOption");

                    // The badge count is only changed when the reply has one; otherwise the
                    // previous static count stays.
                    if (!root.isNull("i_badgeCnt")) {
                        badgeCount = root.getInt("i_badgeCnt");
                        updateBadge(badgeCount);
                    }

                    JSONObject employerOption = new JSONObject(employerOptionJson);

                    ownerEsntlId = employerOption.getString("s_esntlId");
                    totalStore = employerOption.getInt("i_totStore");
                    useStore = employerOption.getInt("i_useStore");
                    totalAlba = employerOption.getInt("i_totAlba");
                    useAlba = employerOption.getInt("i_useAlba");

                    monthlyCost = employerOption.getInt("i_cost");
                    advanceAmount = employerOption.getInt("i_advance");
                    plusCostTotal = employerOption.getInt("i_plusCost");
                    restAllowanceTotal = employerOption.getInt("i_restAllowance");
                    // 7day is set to "y" whenever the reply has no itemPurchase or no selected
                    // item.
                    if (!root.isNull("itemPurchase")) {
                        JSONObject itemPurchaseJson = root.getJSONObject("itemPurchase");
                        if (!itemPurchaseJson.isNull("i_selectedItem")) {
                            String selectedItem = itemPurchaseJson.getString("i_selectedItem");
                            prefs.putString("7day", selectedItem);
                        } else {
                            prefs.putString("7day", "y");
                        }
                    } else {
                        prefs.putString("7day", "y");
                    }

                    JSONObject storeInfo = new JSONObject(storeInfoJson);
                    // A data value containing "null" means the employer has no store: one row is
                    // built from whatever the scratch fields currently hold, then the store-setup
                    // screen replaces this task.
                    if (storeInfo.getString("data").contains("null")) {
                        Logger.debug(tag, "등록한 매장이 없습니다.");
                        storeItems.clear();

                        storeItems.add(new StoreItem(storeId, storeName, cost, advance, albaCount, totalStore, restStatus, overStatus, telNo, crn,
                                address, unit, restType, plusCost, restAllowance, breakTimeStatus, excessStatus, showSalaryStatus, showWorkRecordStatus, reTimeStatusDefault, breakTime1StatusDefault,
                                breakTime2StatusDefault, breakTime1Start, breakTime1End, breakTime2Start, breakTime2End, breakMon, breakTue, breakWed, breakThu, breakFri, breakSat, breakSun));
                        storeList.setAdapter(new MainArrayAdapter(ActivityMain_v2.this, R.layout.store_info, storeItems));

                        Bundle bundle = new Bundle();
                        bundle.putString("newer", "newer");
                        Intent intent = new Intent(ActivityMain_v2.this, RenewalStore1Activity.class);
                        intent.putExtras(bundle);
                        // NEW_TASK with CLEAR_TASK finishes this activity's task, so back from the
                        // setup screen does not return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else {
                        Logger.debug(tag, "등록한 매장이 있습니다.");

                        // Cleared before the loop so a reload replaces rows rather than appending
                        // to them.
                        storeItems.clear();

                        storeListJson = storeInfo.getString("list");
                        JSONArray storeArray = new JSONArray(storeListJson);

                        for (int i = 0; i < storeArray.length(); i++) {

                            JSONObject jsonObjectStore = storeArray.getJSONObject(i);

                            // Required keys use getString or getInt, so a store missing one throws
                            // and ends the parse for all stores.
                            ownerEsntlId = jsonObjectStore.getString("s_esntlId");
                            storeId = jsonObjectStore.getString("s_storeId");
                            storeName = jsonObjectStore.getString("s_storeNm");
                            storeStatus = jsonObjectStore.getString("s_storeSttus");
                            albaCount = jsonObjectStore.getInt("i_albaCnt");
                            cost = jsonObjectStore.getInt("i_cost");
                            plusCost = jsonObjectStore.getInt("i_plusCost");
                            restAllowance = jsonObjectStore.getInt("i_restAllowance");
                            advance = jsonObjectStore.getInt("i_advance");
                            restStatus = jsonObjectStore.getString("s_restSttus");
                            overStatus = jsonObjectStore.getString("s_overSttus");
                            telNo = jsonObjectStore.getString("s_telNo");
                            crn = jsonObjectStore.getString("s_crn");
                            address = jsonObjectStore.getString("s_adres");
                            unit = jsonObjectStore.getInt("i_unit");
                            restType = jsonObjectStore.getString("s_restType");

                            breakTimeStatus = jsonObjectStore.getString("s_breakTimeSttus");
                            excessStatus = jsonObjectStore.getString("s_excessSttus");
                            showSalaryStatus = jsonObjectStore.getString("s_showSalarySttus");

                            // Optional keys only overwrite when present and not null; otherwise
                            // the field keeps the value from the previous store in the list or
                            // from an earlier load.
                            if (!jsonObjectStore.isNull("s_showWorkRecordSttus"))
                                showWorkRecordStatus = jsonObjectStore.getString("s_showWorkRecordSttus");

                            if (!jsonObjectStore.isNull("s_reTimeSttus"))
                                reTimeStatusDefault = jsonObjectStore.getString("s_reTimeSttus");
                            if (!jsonObjectStore.isNull("s_breakTime1Sttus"))
                                breakTime1StatusDefault = jsonObjectStore.getString("s_breakTime1Sttus");
                            if (!jsonObjectStore.isNull("s_breakTime2Sttus"))
                                breakTime2StatusDefault = jsonObjectStore.getString("s_breakTime2Sttus");

                            if (!jsonObjectStore.isNull("s_breakTime1Start"))
                                breakTime1Start = jsonObjectStore.getString("s_breakTime1Start");
                            if (!jsonObjectStore.isNull("s_breakTime1End"))
                                breakTime1End = jsonObjectStore.getString("s_breakTime1End");
                            if (!jsonObjectStore.isNull("s_breakTime2Start"))
                                breakTime2Start = jsonObjectStore.getString("s_breakTime2Start");
                            if (!jsonObjectStore.isNull("s_breakTime2End"))
                                breakTime2End = jsonObjectStore.getString("s_breakTime2End");
                            if (!jsonObjectStore.isNull("s_breakMon"))
                                breakMon = jsonObjectStore.getString("s_breakMon");
                            if (!jsonObjectStore.isNull("s_breakTue"))
                                breakTue = jsonObjectStore.getString("s_breakTue");
                            if (!jsonObjectStore.isNull("s_breakWed"))
                                breakWed = jsonObjectStore.getString("s_breakWed");
                            if (!jsonObjectStore.isNull("s_breakThu"))
                                breakThu = jsonObjectStore.getString("s_breakThu");
                            if (!jsonObjectStore.isNull("s_breakFri"))
                                breakFri = jsonObjectStore.getString("s_breakFri");
                            if (!jsonObjectStore.isNull("s_breakSat"))
                                breakSat = jsonObjectStore.getString("s_breakSat");
                            if (!jsonObjectStore.isNull("s_breakSun"))
                                breakSun = jsonObjectStore.getString("s_breakSun");

                            // Each row copies the current field values, so later loop passes do
                            // not change rows already added.
                            storeItems.add(new StoreItem(storeId, storeName, cost, advance, albaCount, totalStore, restStatus, overStatus, telNo, crn, address, unit, restType,
                                    plusCost, restAllowance, breakTimeStatus, excessStatus, showSalaryStatus, showWorkRecordStatus, reTimeStatusDefault, breakTime1StatusDefault,
                                    breakTime2StatusDefault, breakTime1Start, breakTime1End, breakTime2Start, breakTime2End, breakMon, breakTue, breakWed, breakThu, breakFri,
                                    breakSat, breakSun));
                        }

                        storeList.setAdapter(new MainArrayAdapter(ActivityMain_v2.this, R.layout.store_info, storeItems));
                    }

                    // The server's "null" text for the limit date sets the no-limit marker and
                    // starts the billing connection; any other value must parse as a date for
                    // showLimitBadge.
                    if (employerOption.getString("s_limitDate").equals("null")) {
                        limitDate = "제한없음";

                        setupBilling();
                    } else {
                        limitDate = employerOption.getString("s_limitDate");
                        Logger.debug(tag, "##@@####@@## : " + limitDate);

                        // Runs before the check below, so the fixed date below still gets a badge
                        // check even though limitDate is then changed to the no-limit marker.
                        showLimitBadge(limitDate);
                    }
                    if (employerOption.getString("s_limitDate").equals("2085-07-21")) {
                        limitDate = "제한없음";
                    }

                    // For example 5 total stores with 3 in use allow 2 more, and 20 total
                    // employees with 12 in use leave 8.
                    addPossibleCount = totalStore - useStore;
                    remainingEmployees = totalAlba - useAlba;

                    addOrManageFooter.setText(String.valueOf(addPossibleCount));

                    Logger.debug(tag,
                            "아이디 : " + ownerEsntlId + ", 총매장수 : " + totalStore + ", 사용중인매장 : " + useStore
                                    + ", 총 알바수 : : " + totalAlba
                                    + ", 사용중인 알바 수  : " + useAlba + ", 이번달 총 임금 : " + cost + ", 이번달 총 가불 :" + advance
                                    + ", 만료일자 : " + limitDate);

                    // The "item" flag becomes "false" only for the no-limit marker; onClick reads
                    // it to decide whether the billing screen opens.
                    if (limitDate.equals("제한없음")) {
                        prefs.putString("item", "false");
                    } else {
                        prefs.putString("item", "true");

                    }

                }

                updateHeader();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Dismissed whether or not parsing succeeded; nulling it lets the next load's
            // onPreExecute show a new dialog.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            parseStoreData(result);
        }
    }

    private BillingClient billingClient;

    /**
     * Called on each load that reports no limit date, creating a new client each time;
     * onBillingSetupFinished runs once the connection is ready.
     */
    private void setupBilling() {
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(ActivityMain_v2.this);
    }

    @Override
    public void onBillingServiceDisconnected() {

    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        // The response code is not checked before querying subscriptions.
        Purchase oldPurchase = null;
        List<Purchase> list = billingClient.queryPurchases("subs").getPurchasesList();

        if (list != null) {
            // 자동 갱신 중인 구독 가운데 가장 먼저 나온 최신 구매를 고른다
            for (Purchase purchase : list) {
                Long time = purchase.getPurchaseTime();
                String id = purchase.a();
                boolean aoto = purchase.isAutoRenewing();
                // Among auto-renewing subscriptions, one with a strictly later purchase time
                // replaces the current choice, so on equal times the first in the list is kept.
                if (aoto) {
                    Logger.info(" == ", " == " + time + " == " + id + " == " + aoto);
                    if (oldPurchase != null) {
                        if (oldPurchase.getPurchaseTime() >= purchase.getPurchaseTime()) {
                            continue;
                        }
                    }
                    oldPurchase = purchase;
                }
            }
            // Only one subscription is reported per setup; with none auto-renewing, nothing is
            // sent.
            if(oldPurchase != null)
                handlePurchase(oldPurchase);
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Purchase updates are only logged; the reporting chain starts only from
        // onBillingSetupFinished.
        Logger.info(" == ", "updated == " + purchases);
    }
}

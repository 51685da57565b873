/*
 * Shows one store's detail screen and reloads it on every resume. onResume first fetches a worker
 * total on the calling thread, then StoreDetailTask downloads the store detail JSON in the
 * background. Its handleResult fills the store, Wi-Fi and GPS views on the UI thread and rebuilds
 * two lists: workers whose commute status is nonzero, and requested plus regular workers. Two tab
 * buttons swap the ListView adapter between those lists. A sliding side menu opens other screens.
 * Wi-Fi settings are opened for a result that switches the header button image, and onPause
 * empties both lists so the next resume rebuilds them.
 */
package com.norvofen.arpayoerjp.v2.store;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.R;
import com.norvofen.arpayoerjp.option.ActivityOptions;
import com.norvofen.arpayoerjp.v2.main.Activity_tax;
import com.norvofen.arpayoerjp.v2.notice.ActivityNoticeSetting;
import com.norvofen.arpayoerjp.v2.storeManage.ActivityPastPayList_v2;
import com.norvofen.arpayoerjp.wifi.ActivityRenewalWifiSetting;
import com.norvofen.util.LoadingDialog;
import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;
import com.norvofen.util.PrefStore;
import com.norvofen.util.StreamReader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetailstore_v2 extends Activity implements View.OnClickListener {
	/**
	 * Despite the names, employeeAdapter wraps commuteList (tab 1) and commuteAdapter wraps
	 * employeeList (tab 2).
	 */
	private EmployeeListAdapter employeeAdapter;
	private DetailEmployeeAdapter commuteAdapter;

	// 従業員出勤リスト
	ArrayList<CommuteEntry> commuteList = null;
	// 従業員その他リスト
	ArrayList<EmployeeEntry> employeeList = null;

	MoneyFormatter moneyFormatter;
	StreamReader streamReader;
	/**
	 * Shared preferences wrapper that supplies the signed-in user's esntlId for both requests,
	 * plus the retiree, notice and tab-switch flags.
	 */
	PrefStore prefs = new PrefStore(this);
	String jsonStoreId;
	String esntlId;
	String storeId;
	String storeName;
	/**
	 * Header total is storeCost + storePlusCost + storeRestAllowance; storeAdvance is parsed
	 * alongside them.
	 */
	int storeCost;
	int storePlusCost;
	int storeRestAllowance;
	int storeAdvance;
	String overStatus;
	String restStatus;
	String restType;

	private LoadingDialog loadingDialog;
	final String logTag = "ActivityDetailstore_v2";
	LinearLayout buttonLayout;
	LinearLayout optionsLayout;
	/**
	 * Scratch fields reused by each pass of the parse loops; every entry constructor reads their
	 * current values, so a value not reset for a row carries over from the row parsed before it.
	 */
	int extraPay;
	int holidayPay;
	int position;
	int commuteStatus;
	int cost;
	int advance;
	String workerId;
	String macAddress;
	String workerName;
	String goOfficeTime;
	String leaveTime;
	String wifiName;
	String gpsAddress;
	int wifiState;
	int gpsState;
	boolean wifiOn;
	ListView employeeListView;
	/**
	 * Static copy of the last parsed rest status, readable from other classes without a reference
	 * to this activity.
	 */
	public static String sharedRestStatus;
	LinearLayout wifiViewLayout;
	TextView wifiText;
	TextView wifiStateText;
	TextView pastPayListText;
	TextView noticeText;
	LinearLayout menuNavLayout;
	TextView serviceListText;
	ImageButton menuButton;
	ImageButton backButton;
	ImageButton closeButton;
	ImageButton wifiSettingButton;
	ImageButton confirmButton;
	ImageButton wifiSwitchButton;
	ImageButton wifiTextButton;
	Button blackBgButton;
	TextView storeTitleText;
	TextView headerTitleText;
	TextView storeNameText;
	TextView headerTotalMoneyText;
	ImageView footerImage;
	ImageView guideImage;
	ImageButton infoTab1Button;
	ImageButton infoTab2Button;
	/**
	 * Measured in onWindowFocusChanged; closing the menu translates it by this width so it sits
	 * just off-screen.
	 */
	int menuWidth;

	String workerStatus;
	String mobileNo;
	String birthDate;
	String reqWorkerListJson;
	String workerListJson;
	String listJson;
	int pendingLoads = 0;
	/**
	 * Decides whether back closes the side menu or finishes the activity.
	 */
	boolean menuOpen = false;
	int tabIndex = 0;

	String dataJson;
	String wifiInfoJson;
	String storeInfoJson;
	int restFlag, workerRestAllowance, workerPlusCost;
	boolean hasWorkers;// 元々の従業員が存在するか否かのフラグ
	private TextView taxText;

	// アルバ総数
	int totalAlbaCount;

	/**
	 * Looks up the activity's own views; onCreate calls it before setClickListeners, and every
	 * click handler relies on these fields being set.
	 */
	public void bindViews() {
		taxText = (TextView) findViewById(R.id.tv_tax);
		storeTitleText = (TextView) findViewById(R.id.detailStore_title);
		serviceListText = (TextView) findViewById(R.id.detail_service_tv_list);
		pastPayListText = (TextView) findViewById(R.id.tv_past_pay_list);
		menuNavLayout = (LinearLayout) findViewById(R.id.deatil_menu_nav);
		menuButton = (ImageButton) findViewById(R.id.detailStore_btn);
		confirmButton = (ImageButton) findViewById(R.id.v2_detail_header_ib_confirm);
		blackBgButton = (Button) findViewById(R.id.detailstore_black_bg);
		backButton = (ImageButton) findViewById(R.id.detail_menu_back);
		closeButton = (ImageButton) findViewById(R.id.deatil_menu_bar_close);
		wifiText = (TextView) findViewById(R.id.detail_wifi);
		wifiStateText = (TextView) findViewById(R.id.wifi_state_text);
		storeNameText = (TextView) findViewById(R.id.deatil_menu_bar_tv_storeName);
		wifiSwitchButton = (ImageButton) findViewById(R.id.ib_wifi_btn_switch);
		wifiTextButton = (ImageButton) findViewById(R.id.ib_wifi_btn_text);
		buttonLayout = (LinearLayout) findViewById(R.id.buttonMom);
		wifiViewLayout = (LinearLayout) findViewById(R.id.ll_wifi_view);
		optionsLayout = (LinearLayout) findViewById(R.id.ll_store_options);
		guideImage = (ImageView) findViewById(R.id.v2_detail_guide);
		infoTab1Button = (ImageButton) findViewById(R.id.v2_store_info_tab1);
		infoTab2Button = (ImageButton) findViewById(R.id.v2_store_info_tab2);
		noticeText = (TextView) findViewById(R.id.tv_notice);
		// Starts hidden; onWindowFocusChanged later sets it GONE and shifts it off-screen, and
		// opening the menu makes it VISIBLE and slides it to 0.
		menuNavLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Routes every clickable view to this activity's single onClick, which dispatches on view id;
	 * the header's Wi-Fi button is registered in addListHeader instead.
	 */
	public void setClickListeners() {
		taxText.setOnClickListener(this);
		menuNavLayout.setOnClickListener(this);
		serviceListText.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		blackBgButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		wifiText.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		pastPayListText.setOnClickListener(this);
		noticeText.setOnClickListener(this);
		wifiSwitchButton.setOnClickListener(this);
		wifiTextButton.setOnClickListener(this);
		optionsLayout.setOnClickListener(this);
		infoTab1Button.setOnClickListener(this);
		infoTab2Button.setOnClickListener(this);
	}

	public void addListHeader() {
		// The header is inflated on its own, so its views must be found on the header, not through
		// the activity's findViewById.
		View header = View.inflate(this, R.layout.v2_detail_header, null);
		headerTitleText = (TextView) header.findViewById(R.id.detail_header_title);
		headerTotalMoneyText = (TextView) header.findViewById(R.id.detail_header_totalMoney);
		wifiSettingButton = (ImageButton) header.findViewById(R.id.detail_wifisetting);
		wifiSettingButton.setOnClickListener(this);
		// onCreate calls this before setAdapter; on older platform versions a header added after
		// setAdapter is rejected.
		employeeListView.addHeaderView(header);
	}

	/**
	 * Adds a full-width image footer that the code shows whenever the list on screen has no rows.
	 */
	public void addListFooter() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		footerImage = new ImageView(this);
		footerImage.setImageResource(R.drawable.go_to_work);
		footerImage.setAdjustViewBounds(true);
		footerImage.setMinimumWidth(metrics.widthPixels);
		employeeListView.addFooterView(footerImage);
	}

	/**
	 * 現在の日付をヘッダーに設定する
	 */
	public void setDateTitle() {
		// MM pads the month to two digits, so month 3 renders as "03月" after the four-digit year.
		Date date = new Date();
		SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy", Locale.KOREA);
		SimpleDateFormat monthSdf = new SimpleDateFormat("MM", Locale.KOREA);
		headerTitleText.setText(yearSdf.format(date) + "年 " + monthSdf.format(date) + "月" + " 推定総人件費");
	}

	/**
	 * 現在のアルバ人数を取得する
	 */
	public void fetchAlbaCount() {

		// Runs on the thread that calls it, which is the UI thread from onResume; the permit-all
		// StrictMode policy set in onCreate keeps the platform from throwing
		// NetworkOnMainThreadException.
		try {
			URL url = new URL("https://api.example/m/er/compare/m.albaCnt.do?esntlId=" +
					prefs.getString("esntlId", ""));
			Logger.log(logTag, url.toString());

			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

			httpConn.connect();
			// Reuses the shared dataJson field, replacing whatever onCreate took from the intent.
			dataJson = streamReader.read(httpConn.getInputStream());
		} catch (Exception e) {
			Logger.log(logTag, e.getMessage());
			// On any request failure dataJson is reset so the parse below throws, is caught, and
			// totalAlbaCount keeps its old value.
			dataJson = "";
		}

		try {
			JSONObject root = new JSONObject(dataJson);
			String title = root.getString("title");
			// The count is taken only when title is "albaCnt" and result is "success"
			// (case-insensitive); any other response leaves it unchanged.
			if (title.equalsIgnoreCase("albaCnt")) {
				String result = root.getString("result");
				if (result.equalsIgnoreCase("success")) {
					totalAlbaCount = root.getInt("i_totAlba");
					Logger.log(logTag, "알바카운트 : " + totalAlbaCount);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Row for tab 2. isRequest is 0 for requested workers and 1 for regular workers; count is the
	 * requested-list length for requested rows and the intent's "cnt" extra for regular ones.
	 */
	public class EmployeeEntry {
		public String workerId;
		public String storeId;
		public String name;
		public int position;
		public int cost;
		public int extraPay;
		public int holidayPay;
		public int isRequest;// 状況参照用（０：要請した従業員）
		public int count;
		public String esntlId;
		public String workerStatus;
		public String mobileNo;
		public String birthDate;
		public int advance;
		public int totalAlbaCount;
		public int restFlag;
		public String restType;
		public String restStatus;
		public int restAllowance;
		public int plusCost;

		public EmployeeEntry(String workerId, String storeId, String name, int position, int cost, int extraPay,
				int holidayPay, int isRequest, int count, String esntlId, String workerStatus, String mobileNo,
				String birthDate, int advance, int totalAlbaCount, int restFlag, String restType, String restStatus,
				int restAllowance, int plusCost) {
			this.workerId = workerId;
			this.storeId = storeId;
			this.name = name;
			this.position = position;
			this.cost = cost;
			this.extraPay = extraPay;
			this.holidayPay = holidayPay;
			this.isRequest = isRequest;
			this.count = count;
			this.esntlId = esntlId;
			this.workerStatus = workerStatus;
			this.mobileNo = mobileNo;
			this.birthDate = birthDate;
			this.advance = advance;
			this.totalAlbaCount = totalAlbaCount;
			this.restFlag = restFlag;
			this.restType = restType;
			this.restStatus = restStatus;
			this.restAllowance = restAllowance;
			this.plusCost = plusCost;
		}
	}

	/**
	 * Row for tab 1; handleResult adds one only for a worker whose commute status is nonzero.
	 */
	public class CommuteEntry {
		public String workerId;
		public String storeId;
		public String name;
		public int commuteStatus;
		public int position;
		public int cost;
		public int advance;
		public int extraPay;
		public int holidayPay;
		public String goOfficeTime;
		public String leaveTime;
		public String restType;
		public String restStatus;

		public CommuteEntry(String workerId, String storeId, String name, int commuteStatus, int position,
				int cost, int advance, int extraPay, int holidayPay, String goOfficeTime, String leaveTime,
				String restType, String restStatus) {
			this.workerId = workerId;
			this.storeId = storeId;
			this.name = name;
			this.commuteStatus = commuteStatus;
			this.position = position;
			this.cost = cost;
			this.advance = advance;
			this.extraPay = extraPay;
			this.holidayPay = holidayPay;
			this.goOfficeTime = goOfficeTime;
			this.leaveTime = leaveTime;
			this.restType = restType;
			this.restStatus = restStatus;

		}
	}

	// Wifi 設定画面の結果に応じてボタンの表示を切り替える
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.log(logTag, "wifi : " + resultCode);

		// Only codes 0 and 1 change the button, and requestCode is ignored because every Wi-Fi
		// launch uses 1. A settings screen closed without setting a result returns
		// RESULT_CANCELED, which is 0 and so shows the off image; RESULT_OK (-1) changes nothing.
		switch (resultCode) {
		case 0:
			wifiOn = false;
			wifiSettingButton.setImageResource(R.drawable.off_but);
			break;

		case 1:
			wifiOn = true;
			wifiSettingButton.setImageResource(R.drawable.img_wifion);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// When the menu is open, the first back press only closes it and a second one finishes the
		// activity.
		if (!menuOpen) {
			finish();
		} else {
			// Slides the menu off-screen without setting it GONE, so it stays laid out for the
			// next open.
			menuNavLayout.animate().translationX(menuWidth).setDuration(500);
			buttonLayout.setVisibility(View.GONE);
			menuOpen = false;
		}
	}

	@Override
	public void onClick(View v) {
		// Most branches first close the side menu by sliding it off-screen and hiding
		// buttonLayout, then start the chosen screen.
		switch (v.getId()) {
		case R.id.deatil_menu_bar_close:
			Logger.log(logTag, "deatil_menu_bar_close");
			menuOpen = false;
			menuNavLayout.animate().translationX(menuWidth).setDuration(500);
			buttonLayout.setVisibility(View.GONE);
			break;

		case R.id.detailStore_btn:
			menuOpen = true;
			// VISIBLE is required because onWindowFocusChanged sets the menu GONE each time focus
			// changes.
			menuNavLayout.setVisibility(View.VISIBLE);
			menuNavLayout.animate().translationX(0).setDuration(500);
			buttonLayout.setVisibility(View.VISIBLE);
			break;

		case R.id.detail_menu_back:
			finish();
			break;

		case R.id.detail_service_tv_list:
			Toast.makeText(getApplicationContext(), "準備中です", Toast.LENGTH_LONG).show();
			break;

		// The menu entry, header button, switch button and text button all open the same Wi-Fi
		// settings screen with storeId and request code 1, so each of them ends in
		// onActivityResult.
		case R.id.detail_wifi: {
			menuOpen = false;
			menuNavLayout.animate().translationX(menuWidth).setDuration(500);
			buttonLayout.setVisibility(View.INVISIBLE);

			Bundle bundle = new Bundle();
			bundle.putString("storeId", storeId);
			Intent intent = new Intent(this, ActivityRenewalWifiSetting.class);
			intent.putExtras(bundle);

			// 設定結果は onActivityResult で受け取る
			startActivityForResult(intent, 1);
		}
			break;

		case R.id.detail_wifisetting: {
			menuOpen = false;
			menuNavLayout.animate().translationX(menuWidth).setDuration(500);
			buttonLayout.setVisibility(View.INVISIBLE);

			Bundle bundle = new Bundle();
			bundle.putString("storeId", storeId);
			Intent intent = new Intent(this, ActivityRenewalWifiSetting.class);
			intent.putExtras(bundle);

			startActivityForResult(intent, 1);
		}
			break;

		case R.id.detailstore_black_bg:
			menuOpen = false;
			menuNavLayout.animate().translationX(menuWidth).setDuration(500);
			buttonLayout.setVisibility(View.INVISIBLE);
			break;

		case R.id.ib_wifi_btn_switch:
			menuOpen = false;
			menuNavLayout.animate().translationX(menuWidth).setDuration(500);
			buttonLayout.setVisibility(View.INVISIBLE);

			Bundle bundle = new Bundle();
			bundle.putString("storeId", storeId);
			Intent intent = new Intent(this, ActivityRenewalWifiSetting.class);
			intent.putExtras(bundle);

			startActivityForResult(intent, 1);
			break;

		case R.id.ib_wifi_btn_text:
			menuOpen = false;
			menuNavLayout.animate().translationX(menuWidth).setDuration(500);
			buttonLayout.setVisibility(View.INVISIBLE);

			Bundle wifiTextBundle = new Bundle();
			wifiTextBundle.putString("storeId", storeId);
			Intent wifiTextIntent = new Intent(this, ActivityRenewalWifiSetting.class);
			wifiTextIntent.putExtras(wifiTextBundle);

			startActivityForResult(wifiTextIntent, 1);
			break;

		case R.id.tv_past_pay_list:
			menuOpen = false;
			menuNavLayout.animate().translationX(menuWidth).setDuration(500);
			buttonLayout.setVisibility(View.INVISIBLE);
			Bundle pastPayBundle = new Bundle();
			pastPayBundle.putString("storeId", storeId);
			// The "where" extra tells the past-pay screen which entry point opened it:
			// "side-bar-past" here and "store-main-past" from the header confirm button.
			pastPayBundle.putString("where","side-bar-past");
			Intent pastPayIntent = new Intent(this, ActivityPastPayList_v2.class);
			pastPayIntent.putExtras(pastPayBundle);
			startActivity(pastPayIntent);
			break;

		case R.id.tv_notice:
			menuOpen = false;
			menuNavLayout.animate().translationX(menuWidth).setDuration(500);
			buttonLayout.setVisibility(View.GONE);
			Intent noticeIntent = new Intent(this, ActivityNoticeSetting.class);
			Bundle noticeBundle = new Bundle();
			noticeBundle.putString("storeId", storeId);
			// The store id also goes into preferences as noticeStoreId, so it stays readable after
			// the intent extras are gone.
			prefs.putString("noticeStoreId", storeId);
			noticeIntent.putExtras(noticeBundle);
			startActivity(noticeIntent);
			break;

		case R.id.v2_detail_header_ib_confirm:
			menuOpen = false;
			menuNavLayout.animate().translationX(menuWidth).setDuration(500);
			buttonLayout.setVisibility(View.INVISIBLE);
			Bundle confirmBundle = new Bundle();
			confirmBundle.putString("storeId", storeId);
			confirmBundle.putString("where","store-main-past");
			Intent confirmIntent = new Intent(this, ActivityPastPayList_v2.class);
			confirmIntent.putExtras(confirmBundle);
			startActivity(confirmIntent);
			break;

		case R.id.ll_store_options:
			menuOpen = false;
			menuNavLayout.animate().translationX(menuWidth).setDuration(500);
			buttonLayout.setVisibility(View.INVISIBLE);
			startActivity(new Intent(this, ActivityOptions.class));
			break;

		case R.id.tv_tax: {
			menuNavLayout.animate().translationX(menuWidth).setDuration(500);
			buttonLayout.setVisibility(View.INVISIBLE);
			Intent taxIntent = new Intent(this, Activity_tax.class);
			// The receiving screen must read the extra under this exact key spelling, "sotreid".
			taxIntent.putExtra("sotreid", storeId);
			startActivity(taxIntent);
		}
			break;

		case R.id.v2_store_info_tab1:
			guideImage.setVisibility(View.GONE);
			infoTab1Button.setImageResource(R.drawable.v2_commute__icon_4);
			infoTab2Button.setImageResource(R.drawable.v2_commute__icon_6);
			// リストが空でなければアダプターを設定し、空ならフッターを表示する
			if (commuteList.size() != 0) {
				// Uses the detail_emp_list row layout, while the adapter built in onCreate uses
				// v2_detail_emp_list.
				employeeAdapter = new EmployeeListAdapter(this, R.layout.detail_emp_list, commuteList);
				employeeListView.setAdapter(employeeAdapter);
				footerImage.setVisibility(View.GONE);
			} else {
				footerImage.setVisibility(View.VISIBLE);
			}
			if (employeeAdapter != null) {
				employeeAdapter.notifyDataSetChanged();
			}
			break;

		case R.id.v2_store_info_tab2:
			// 休憩状態が P の場合のみ案内を表示する
			if ("P".equals(restStatus))
				guideImage.setVisibility(View.VISIBLE);
			else {
				guideImage.setVisibility(View.GONE);
			}
			infoTab1Button.setImageResource(R.drawable.v2_commute__icon_3);
			infoTab2Button.setImageResource(R.drawable.v2_commute__icon_5);
			// Builds a new adapter on each tab-2 tap; an empty employeeList keeps the previous
			// adapter and shows the footer.
			if (employeeList.size() != 0) {
				commuteAdapter = new DetailEmployeeAdapter(this, R.layout.detail_emp_list2, employeeList);
				employeeListView.setAdapter(commuteAdapter);
				footerImage.setVisibility(View.GONE);
			} else {
				footerImage.setVisibility(View.VISIBLE);
			}
			if (commuteAdapter != null) {
				commuteAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Above API 9 the permit-all thread policy allows fetchAlbaCount's network call on the UI
		// thread; the status bar color API exists only from API 21.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				window.setStatusBarColor(Color.parseColor("#52bd1f"));
			}
			StrictMode.setThreadPolicy(policy);
		}
		// Window features must be requested before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_activity_detailstore);
		Logger.log(logTag, "onCreate");

		// The lists must exist before the adapter in the next steps wraps commuteList; onPause and
		// handleResult clear them and never replace them.
		commuteList = new ArrayList<CommuteEntry>();
		employeeList = new ArrayList<EmployeeEntry>();
		moneyFormatter = new MoneyFormatter();
		streamReader = new StreamReader();

		employeeListView = (ListView) findViewById(R.id.detail_store);
		// addListHeader must run before setDateTitle, which writes to headerTitleText, and before
		// setAdapter below.
		addListHeader();
		setDateTitle();
		addListFooter();
		employeeAdapter = new EmployeeListAdapter(this, R.layout.v2_detail_emp_list, commuteList);
		employeeListView.setAdapter(employeeAdapter);

		// Runs after the list setup, but before any click or focus callback can read the bound
		// views.
		bindViews();
		setClickListeners();
		buttonLayout.setVisibility(View.GONE);

		// Assumes the intent always carries extras; storeId goes into the detail request and every
		// launched screen, and handleResult later reads the "cnt" extra from the same bundle.
		Bundle bundle = getIntent().getExtras();
		dataJson = bundle.getString("dataJson");
		storeId = bundle.getString("storeId");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Emptying both lists means each resume rebuilds them from a fresh download instead of
		// appending to old rows.
		commuteList.clear();
		employeeList.clear();
		pendingLoads = 0;
		employeeListView.deferNotifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// アルバ人数を毎回最新の値に更新する
		fetchAlbaCount();
		// fetchDetail ignores the empty argument array; passing a String[] keeps the String[]
		// casts in the task valid.
		new StoreDetailTask().execute(new String[0]);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Width is read here because layout has finished once the window has focus; each focus
		// change also hides the menu and moves it off-screen again.
		menuWidth = findViewById(R.id.deatil_menu_nav).getWidth();
		menuNavLayout.setVisibility(View.GONE);
		menuNavLayout.animate().translationX(menuWidth);
	}

	/**
	 * A raw AsyncTask: arguments and result pass as Object and are cast to String[] and String, so
	 * execute must receive a String array and fetchDetail must return a String.
	 */
	private class StoreDetailTask extends AsyncTask {

		@Override
		protected void onProgressUpdate(Object[] values) {
			updateProgress((String[]) values);
		}

		protected void updateProgress(String... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// handleResult dismisses and nulls the dialog, so at most one dialog is shown per load
			// and none is created while finishing.
			if (loadingDialog == null && !isFinishing()) {
				loadingDialog = new LoadingDialog(ActivityDetailstore_v2.this);
				loadingDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Object[] args) {
			return fetchDetail((String[]) args);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		/**
		 * Builds the request from the saved esntlId and storeId with a 3 s connect timeout. A
		 * non-200 status or any exception returns an empty body, which makes handleResult's parse
		 * fail and be caught.
		 */
		protected String fetchDetail(String... progress) {
			StringBuilder body = new StringBuilder();
			try {
				String requestUrl = "https://api.example/m/er/store/detail/m.detailStore3.do?esntlId="
						+ prefs.getString("esntlId", "") + "&storeId=" + storeId;
				HttpURLConnection httpConn = (HttpURLConnection) (new URL(requestUrl)).openConnection();
				if (httpConn != null) {
					httpConn.setConnectTimeout(3000);
					httpConn.setUseCaches(false);
					if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader bufferedReader = new BufferedReader(
								new InputStreamReader(httpConn.getInputStream(), "UTF-8"));
						// readLine drops line breaks, so the body is the response lines joined
						// with nothing between them, which does not affect JSON parsing.
						for (;;) {
							String line = bufferedReader.readLine();
							if (line == null)
								break;
							body.append(line);
						}
						bufferedReader.close();
					}
					httpConn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return body.toString();
		}

		/**
		 * Runs on the UI thread, so it can update views directly. The dialog dismissal and
		 * tab-flag check sit outside the try, so they run even when the response fails to parse.
		 */
		protected void handleResult(String result) {

			try {
				int i;
				dataJson = result;

				// 詳細情報のトータルJSONオブジェクト
				JSONObject root = new JSONObject(dataJson);

				// Only a "success" result updates anything; otherwise the lists stay as onPause
				// left them and the adapters are just notified.
				if (root.getString("result").equalsIgnoreCase("success")) {
					// getString returns a nested object as its JSON text, which is parsed again
					// below, so each of these four fields may arrive as an object or as an encoded
					// string.
					storeInfoJson = root.getString("storeInfo");
					wifiInfoJson = root.getString("wifiInfo");
					reqWorkerListJson = root.getString("reqWorkerList");
					workerListJson = root.getString("workerList");

					JSONObject infoJson = new JSONObject(storeInfoJson);
					esntlId = infoJson.getString("s_esntlId");
					jsonStoreId = infoJson.getString("s_storeId");
					storeName = infoJson.getString("s_storeNm");
					storeCost = infoJson.getInt("i_storeCost");
					storePlusCost = infoJson.getInt("i_plusCost");
					storeRestAllowance = infoJson.getInt("i_restAllowance");
					storeAdvance = infoJson.getInt("i_storeAdvance");
					overStatus = infoJson.getString("s_overSttus");
					restStatus = infoJson.getString("s_restSttus");
					restType = infoJson.getString("s_restType");

					sharedRestStatus = restStatus;
					Logger.log("#####restStatus", " : " + restStatus);

					// wifiInfo
					JSONObject wifiJson = new JSONObject(wifiInfoJson);
					// Any "data" text containing the substring "null" counts as no Wi-Fi record,
					// and the Wi-Fi and GPS views keep their current state.
					boolean isWifi = wifiJson.getString("data").contains("null");
					if (isWifi) {
						Logger.log(logTag, "와이파이 정보가 없습니다.");
					} else {
						macAddress = wifiJson.getString("s_macAdres");
						wifiName = wifiJson.getString("s_wifiNm");
						wifiState = wifiJson.getInt("s_wifiSttus");
						gpsState = wifiJson.getInt("s_gpsSttus");
						gpsAddress = wifiJson.getString("s_gpsAdres");
						Logger.log(logTag, "와이파이 정보가 있습니다." + macAddress + " : " + wifiName);
						if (wifiState == 1) {
							wifiSwitchButton.setImageResource(R.drawable.wifi_but_on);
							wifiStateText.setText(wifiName);
							wifiSettingButton.setVisibility(View.GONE);
							wifiViewLayout.setVisibility(View.VISIBLE);
						} else {
							wifiSettingButton.setVisibility(View.VISIBLE);
							wifiViewLayout.setVisibility(View.GONE);
						}
						// The GPS check runs after the Wi-Fi check and overwrites the same image
						// and text, so when both states are 1 the GPS address is shown.
						if (gpsState == 1) {
							wifiSwitchButton.setImageResource(R.drawable.gpschoiccomplete_image);
							wifiStateText.setText(gpsAddress);
							wifiSettingButton.setVisibility(View.GONE);
							wifiViewLayout.setVisibility(View.VISIBLE);
						}
					}

					storeTitleText.setText(storeName);
					storeNameText.setText("'" + storeName + "' 管理");
					// The three store amounts are added before formatting, e.g. 100000 + 20000 +
					// 5000 gives "125000" to the formatter.
					headerTotalMoneyText.setText(moneyFormatter
							.format(String.valueOf(storeCost + storePlusCost + storeRestAllowance)));

					// Clearing here as well keeps a second result in the same session from
					// appending duplicate rows.
					employeeList.clear();
					commuteList.clear();

					// 要請した従業員
					JSONObject reqWorker = new JSONObject(reqWorkerListJson);
					boolean isReqWorker = reqWorker.getString("data").contains("null");
					if (isReqWorker) {
						Logger.log(logTag, "요청한 직원이 없습니다.");
					} else {
						Logger.log(logTag, "요청한 직원이 있습니다.");
						listJson = reqWorker.getString("list");
						JSONArray reqJsonArray = new JSONArray(listJson);
						// Every requested entry stores the full size of the requested list as its
						// count.
						int count = reqJsonArray.length();
						for (i = 0; i < reqJsonArray.length(); i++) {
							JSONObject reqObject = reqJsonArray.getJSONObject(i);
							workerId = reqObject.getString("s_workerId");
							esntlId = reqObject.getString("s_esntlId");
							workerStatus = reqObject.getString("s_workerSttus");
							workerName = reqObject.getString("s_mberNm");
							mobileNo = reqObject.getString("s_mobileNo");
							birthDate = reqObject.getString("s_birth");
							Logger.log(logTag, "직원번호 : " + workerId);
							Logger.log(logTag, "아이디 : " + esntlId);
							Logger.log(logTag, "요청상태 : " + workerStatus);
							Logger.log(logTag, "이름 : " + workerName);
							Logger.log(logTag, "전화번호 : " + mobileNo);
							Logger.log(logTag, "생년월일 : " + birthDate);

							// Requested workers get position 0 and isRequest 0. Their cost,
							// advance, rest flag and allowance fields come from whatever the
							// scratch fields hold, because the worker list below is parsed after
							// them.
							position = 0;
							Logger.log(logTag, "==#=======#=========#=====#==========#========#=====" + totalAlbaCount);
							employeeList.add(new EmployeeEntry(workerId, jsonStoreId, workerName, position, cost,
									extraPay, holidayPay, 0, count, esntlId, workerStatus, mobileNo, birthDate,
									advance, totalAlbaCount, restFlag, restType, restStatus, workerRestAllowance,
									workerPlusCost));
						}
					}

					JSONObject detailStoreObject = new JSONObject(workerListJson);
					boolean isWorker = detailStoreObject.getString("data").contains("null");
					if (isWorker) {
						hasWorkers = false;// 元々の従業員が存在しない
						footerImage.setVisibility(View.VISIBLE);
						Logger.log(logTag, "일하는 직원이 없습니다.");
					} else {
						hasWorkers = true;// 元々の従業員が存在する
						footerImage.setVisibility(View.GONE);
						Logger.log(logTag, "일하는 직원이 있습니다.");
						listJson = detailStoreObject.getString("list");
						JSONArray workerJsonArray = new JSONArray(listJson);
						// Bundle.getInt returns 0 when the "cnt" extra is absent.
						int count = getIntent().getExtras().getInt("cnt");
						boolean hideRetired = false;
						String prefEsntlId = prefs.getString("esntlId", "");
						// The setting key joins "retriee", the store id from the response and the
						// saved user id, e.g. store "S1" and user "U9" give "retrieeS1U9"; a value
						// of "P" in any case hides position-11 workers.
						String retireeKey = "retriee" + jsonStoreId + prefEsntlId;
						String retireeSetting = prefs.getString(retireeKey, "");
						if (retireeSetting.equalsIgnoreCase("P")) {
							hideRetired = true;
						}
						for (int j = 0; j < workerJsonArray.length(); j++) {
							JSONObject workerObject = workerJsonArray.getJSONObject(j);
							workerId = workerObject.getString("s_workerId");
							workerName = workerObject.getString("s_mberNm");
							position = workerObject.getInt("i_position");
							commuteStatus = workerObject.getInt("i_commuteSttus");
							cost = workerObject.getInt("i_cost");
							advance = workerObject.getInt("i_advance");
							goOfficeTime = workerObject.getString("s_goOfficeTime");
							workerRestAllowance = workerObject.getInt("i_restAllowance");
							workerPlusCost = workerObject.getInt("i_plusCost");
							restFlag = workerObject.getInt("i_restFlag");

							Logger.log(logTag, "직원아이디 : " + workerId);
							Logger.log(logTag, "직원명 : " + workerName);
							Logger.log(logTag, "상태 : " + commuteStatus);
							Logger.log(logTag, "직책 : " + position);
							Logger.log(logTag, "급여 : " + cost);
							Logger.log(logTag, "가불급 : " + advance);
							Logger.log(logTag, "출근시간 : " + goOfficeTime);
							Logger.log(logTag, "카운트 : " + count);
							Logger.log(logTag, "주휴수당 : " + workerRestAllowance);
							Logger.log(logTag, "주휴수당 플래그 : " + restFlag);
							Logger.log(logTag, "==========================================================");
							// Workers with commute status 0 stay out of tab 1 but can still appear
							// in tab 2.
							if (commuteStatus != 0) {
								commuteList.add(new CommuteEntry(workerId, jsonStoreId, workerName, commuteStatus,
										position, cost, advance, extraPay, holidayPay, goOfficeTime, leaveTime,
										restType, restStatus));
							}
							// 保存値が P なら position が 11 の従業員は追加しない
							if (hideRetired && position == 11) {
								continue;
							}
							// esntlId, workerStatus, mobileNo and birthDate are not read in this
							// loop, so each regular entry gets the values left by the last
							// requested worker, or by the store info when there were none.
							employeeList.add(new EmployeeEntry(workerId, jsonStoreId, workerName, position, cost,
									extraPay, holidayPay, 1, count, esntlId, workerStatus, mobileNo, birthDate,
									advance, totalAlbaCount, restFlag, restType, restStatus, workerRestAllowance,
									workerPlusCost));
							Logger.log(logTag, "직원명2 : " + workerName + "토탈알바 : " + totalAlbaCount);
						}
					}
				}
				if (employeeAdapter != null) {
					employeeAdapter.notifyDataSetChanged();
				}
				// commuteAdapter stays null until tab 2 is first opened, hence the null check.
				if (commuteAdapter != null) {
					commuteAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A "true" in either flag switches to tab 2 once and resets both to "false", so the
			// switch does not repeat on the next resume.
			if (prefs.getString("addMember", "").equals("true") || prefs.getString("editRefuse", "").equals("true")) {
				prefs.putString("addMember", "false");
				prefs.putString("editRefuse", "false");
				infoTab2Button.performClick();
			}

			if (loadingDialog != null && !isFinishing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
	}
}

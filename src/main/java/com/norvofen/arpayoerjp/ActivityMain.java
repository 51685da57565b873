/*
 * Runs the employer's main screen. onCreate binds views, the list header and footer, and seeds
 * totalData from the launching Intent or from PrefStore. Each onResume clears the accumulated
 * store list and fetches fresh totals from the server synchronously. It parses them into the count
 * and cost fields, fills the ListView with StoreItem rows and refreshes the header texts. If no
 * store is registered, onResume instead starts the store registration flow in a fresh task. A
 * left-hand navigation panel slides by animating translationX against menuWidth, and menuOpen
 * records its state for onClick and onBackPressed.
 */
package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.addStore.RenewalStore1Activity;
import com.norvofen.arpayoerjp.coupon.ActivityCoupon;
import com.norvofen.arpayoerjp.item.ActivityBuyItem;
import com.norvofen.arpayoerjp.option.ActivityOptions;
import com.norvofen.inappbilling.InAppBillingActivity_v2;
import com.norvofen.util.Helper;
import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;
import com.norvofen.util.PrefStore;
import com.norvofen.util.StreamReader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMain extends Activity implements View.OnClickListener {
	/**
	 * Handles Back while the menu is closed; created in onCreate before any Back press can arrive.
	 */
	BackPressExit backPressExit;
	PrefStore prefs;

	final String TAG = "ActivityMain";
	
	// ------------------------------- Models
	ArrayList<StoreItem> storeList = null;
	// ------------------------------- UI
	ImageButton manageButton;
	Button blackBgButton;
	LinearLayout menuContainer, facebookLayout;
	LinearLayout navLayout;
	LinearLayout optionsLayout;
	LinearLayout chargeLayout;
	LinearLayout manageLayout;
	LinearLayout buyItemLayout;
	ImageButton closeButton;
	ListView storeListView;
	TextView useStoreText;
	TextView useEmployeeText;
	TextView addEmployeeText;
	TextView totalMoneyText;
	TextView titleText;
	TextView serviceApplyText;
	TextView couponRegText;
	TextView addManagerText;
	ImageButton addStoreButton;
	ImageButton goArpayoButton;
	TextView footerAddOrManagerText;
	// ------------------------------- Values
	int totalStoreCount, usedStoreCount, availableStoreCount, totalCost, totalAdvance;
	/**
	 * remainingAlbaCount is derived in onResume as totalAlbaCount minus usedAlbaCount and shown in
	 * the header.
	 */
	int totalAlbaCount, usedAlbaCount, remainingAlbaCount;
	String storeEsntlId, esntlId;
	/**
	 * Measured width of navLayout in pixels, set in onWindowFocusChanged; the closed panel sits at
	 * translationX -menuWidth, so this stays 0 until the first focus change.
	 */
	int menuWidth;
	/**
	 * True only while the panel is slid in; onBackPressed uses it to choose between closing the
	 * menu and the exit handler.
	 */
	boolean menuOpen = false;
	int startPage = 1;
	int loadedStoreCount = 0, loadedAlbaCount = 0;
	/**
	 * totalData holds the raw JSON response; onResume overwrites it from the server and keeps the
	 * onCreate value when the request throws.
	 */
	String totalData, storeInfoJson, employerOptionJson, storeListJson, limitDate;
	/**
	 * Per-store scratch values reused for each array element in onResume, so after the loop they
	 * hold the last store's values.
	 */
	String storeId, storeName, storeStatus;
	int storeCost, storeAdvance, storeAlbaCount, alertCount, pendingCount;
	// ------------------------------- Others
	StreamReader streamReader;
	MoneyFormatter numberFormatter;
	Helper storeAdapterHelper;

	public ActivityMain() {
		this.prefs = new PrefStore(this);
		this.streamReader = new StreamReader();
		this.storeAdapterHelper = new Helper();
	}
	
	// ////////////////////////////////////////////////////////////
	// 기능별 메소드
	// ///////////////////////////////////////////////////////////
	public void bindViews() {
		// Must run after setContentView, since findViewById searches the inflated activity_main
		// layout; setClickListeners then needs every one of these fields non-null.
		this.navLayout = (LinearLayout) findViewById(R.id.main_menu_nav);
		this.optionsLayout = (LinearLayout) findViewById(R.id.ll_options);
		this.facebookLayout = (LinearLayout) findViewById(R.id.ll_facebook);
		this.blackBgButton = (Button) findViewById(R.id.main_black_bg);
		this.serviceApplyText = (TextView) findViewById(R.id.serviceapply_btn);
		this.couponRegText = (TextView) findViewById(R.id.tv_coupon_reg);
		this.addManagerText = (TextView) findViewById(R.id.store_add_manager);
		this.manageButton = (ImageButton) findViewById(R.id.btn_owner);
		this.closeButton = (ImageButton) findViewById(R.id.main_menu_bar_close);
		this.storeListView = (ListView) findViewById(R.id.store_list);

		this.menuContainer = (LinearLayout) findViewById(R.id.buttonMom);	

		this.chargeLayout = (LinearLayout) findViewById(R.id.ll_main_chargePa);
		this.manageLayout = (LinearLayout) findViewById(R.id.ll_main_managePa);
		this.buyItemLayout = (LinearLayout) findViewById(R.id.ll_main_buyItem);
	}

	/**
	 * Computes whole days from today to the yyyy-MM-dd limit and only logs when 10 or fewer
	 * remain, past dates included since they give negative counts; an unparseable string throws
	 * ParseException to the caller.
	 */
	public void warnIfExpiringSoon(String yyyyMMdd) throws ParseException {
		// 사용 만료일까지 남은 일수 체크
		Calendar cal = Calendar.getInstance();

		// ((yyyy-mm-dd 시간) - (yyyy-mm-dd)) / 86,400,000
		String currentDate = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
		// Today's string has unpadded month and day, which this pattern still parses, so both
		// dates resolve to midnight in the default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date current = format.parse(currentDate);
		Date limit = format.parse(yyyyMMdd);

		// Get msec from each, and subtract.
		long diff = limit.getTime() - current.getTime();
		// Integer division truncates to whole days: a limit 5 days ahead gives 432,000,000 ms and
		// diffDays 5.
		long diffDays = diff / (24 * 60 * 60 * 1000);
			
		if (diffDays <= 10) {
			Logger.log("", "남은 기간은" + diffDays + "입니다.");
		}
	}

	public void setClickListeners() {
		this.navLayout.setOnClickListener(this);
		this.facebookLayout.setOnClickListener(this);
		this.blackBgButton.setOnClickListener(this);
		this.serviceApplyText.setOnClickListener(this);
		this.couponRegText.setOnClickListener(this);
		this.addManagerText.setOnClickListener(this);
		this.optionsLayout.setOnClickListener(this);
		this.manageButton.setOnClickListener(this);
		this.closeButton.setOnClickListener(this);
		this.chargeLayout.setOnClickListener(this);
		this.manageLayout.setOnClickListener(this);
		this.buyItemLayout.setOnClickListener(this);
	}

	public void bindHeaderViews() {
	        this.useStoreText = (TextView) findViewById(R.id.main_header_useStore);
	        this.useEmployeeText = (TextView) findViewById(R.id.main_header_useTotalEmployee);
	        this.addEmployeeText = (TextView) findViewById(R.id.main_header_addTotalEmployee);
	        this.totalMoneyText = (TextView) findViewById(R.id.main_header_totalMoney);
	        this.titleText = (TextView) findViewById(R.id.main_title);
	}

	/**
	 * Writes the counts and totalCost parsed in onResume, then titles the header with the current
	 * year and month; numberFormatter must already exist, which onCreate ensures.
	 */
	public void updateHeaderTexts() {
	        useStoreText.setText(String.valueOf(usedStoreCount));
	        useEmployeeText.setText(String.valueOf(usedAlbaCount));
	        addEmployeeText.setText(String.valueOf(remainingAlbaCount));	        
	        totalMoneyText.setText(numberFormatter.format(String.valueOf(totalCost)));

	        Date d = new Date();
	        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.KOREA);	// yy or yyyy
	        SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.KOREA);
	        titleText.setText(yearFormat.format(d) + "년 " + monthFormat.format(d) + "월 예상 총 인건비");
	}

	// ////////////////////////////////////////////////////////////
	// override 메소드
	// ///////////////////////////////////////////////////////////
	
	@Override
	public void onBackPressed() {
		// With the menu closed Back goes to BackPressExit; with it open Back only slides the panel
		// off to the left and hides the overlay container.
		if (!menuOpen) {
			backPressExit.handleBackPress();
		} else {
			navLayout.animate().translationX(-menuWidth).setDuration(500);
			menuContainer.setVisibility(View.GONE);
			menuOpen = false;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		// The close button and the dark backdrop both close the menu; btn_owner opens it by
		// showing the container and sliding navLayout to translationX 0.
		switch (v.getId()) {
		case R.id.main_menu_bar_close:
			menuOpen = false;
			navLayout.animate().translationX(-menuWidth).setDuration(500);			
			menuContainer.setVisibility(View.GONE);
			break;
		case R.id.main_black_bg:
			menuOpen = false;
			navLayout.animate().translationX(-menuWidth).setDuration(500);			
			menuContainer.setVisibility(View.GONE);			
			break;
		case R.id.btn_owner:
			menuOpen = true;
			menuContainer.setVisibility(View.VISIBLE);			
			navLayout.setVisibility(View.VISIBLE);
			navLayout.animate().translationX(0).setDuration(500);
			break;
		case R.id.main_add_store:
			bundle = new Bundle();
			// availableStoreCount comes from onResume, e.g. 3 total stores minus 1 used passes
			// addPossible 2 to the add-store screen.
			bundle.putInt("addPossible", this.availableStoreCount);

			intent = new Intent(ActivityMain.this, ActivityAddstore.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		// The drawer entry opens the same add-store screen as the footer button, with the same
		// addPossible extra.
		case R.id.store_add_manager:
			bundle = new Bundle();
			bundle.putInt("addPossible", this.availableStoreCount);

			intent = new Intent(ActivityMain.this, ActivityAddstore.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.iv_goArpayo:
			Uri uri = Uri.parse("https://service.example/w/requestBuyMailService.do");
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case R.id.ll_options:
			startActivity(new Intent(this, ActivityOptions.class));
			break;
		case R.id.ll_facebook:
			Uri facebookUri = Uri.parse("https://www.facebook.com/examplepage");
			intent = new Intent(Intent.ACTION_VIEW, facebookUri);
			startActivity(intent);
			break;
		case R.id.serviceapply_btn:
			// The "item" flag is written in onResume; when it reads "true" in any case a toast is
			// shown instead of opening in-app billing.
			String itemstate = prefs.getString("item", "");
			if(itemstate.equalsIgnoreCase("true")) {
				Toast.makeText(getApplicationContext(), getString(R.string.itemtrue), Toast.LENGTH_LONG).show();
			}else {
				intent = new Intent(this, InAppBillingActivity_v2.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_coupon_reg:
			intent = new Intent(this, ActivityCoupon.class);
			startActivity(intent);
			break;
		// 메뉴버튼 항목
		case R.id.ll_main_chargePa:
			// The charge and manage menu entries only show a toast.
			Toast.makeText(getApplicationContext(), "파 충전을 준비중입니다.", Toast.LENGTH_LONG).show();
			break;
		case R.id.ll_main_managePa:
			Toast.makeText(getApplicationContext(), "파 관리를 준비중입니다.", Toast.LENGTH_LONG).show();
			break;
		case R.id.ll_main_buyItem:
			intent = new Intent(this, ActivityBuyItem.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Above Gingerbread the thread policy permits all operations, which lets onResume open its
		// HTTP connection on the main thread; Lollipop and later also get a tinted status bar.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.parseColor("#52bd1f"));
			}

			android.os.StrictMode.setThreadPolicy(policy);
		}

		backPressExit = new BackPressExit(this);

		// requestWindowFeature must precede setContentView or Android throws; bindViews and all
		// later lookups need the inflated layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Logger.log(this.TAG, "activity_main");

		this.storeList = new ArrayList<StoreItem>();
		this.numberFormatter = new MoneyFormatter();
		// esntlId identifies the account in the request URL built in onResume; empty when nothing
		// was saved.
		this.esntlId = prefs.getString("esntlId", "");
		Logger.log(this.TAG, "esntlId : " + esntlId);

		// The launching Intent must carry extras, or getExtras returns null and this line throws.
		this.totalData = getIntent().getExtras().getString("totalData");
		// With auto-login set, the Intent's totalData is kept; otherwise the copy saved in prefs
		// replaces it. Either way it is the fallback if the request in onResume fails.
		if (prefs.getString("state", "").equalsIgnoreCase("true")) {
			Logger.log(this.TAG, "자동로그인 : " + this.totalData);
		} else {
			// 자동로그인이 아니면 저장된 데이터를 사용
			this.totalData = prefs.getString("totalData", "");
			Logger.log(this.TAG, "로그인 : " + this.totalData);
		}

		this.bindViews();
		this.setClickListeners();

		menuContainer.setVisibility(View.GONE);
		
		View headerView = View.inflate(this, R.layout.main_list_header, null);
		storeListView.addHeaderView(headerView);

		// view 를 list 형태로 보고 inflate
		View footerView = View.inflate(this, R.layout.main_list_footer, null);

		// Footer views are found through footerView itself, which holds main_add_store and the
		// counter text that onResume fills.
		this.addStoreButton = (ImageButton) footerView.findViewById(R.id.main_add_store);
		this.footerAddOrManagerText = (TextView) footerView.findViewById(R.id.list_footer_tv_addOrManager);

		this.addStoreButton.setOnClickListener(this);
		this.goArpayoButton = (ImageButton) findViewById(R.id.iv_goArpayo);
		this.goArpayoButton.setOnClickListener(this);
		storeListView.addFooterView(footerView, null, true);
		
		this.bindHeaderViews();
	}

	@Override
	protected void onPause() {
		Logger.log(this.TAG, "onPause");
		super.onPause();

		// onResume rebuilds the list by appending, so pausing drops the old rows and counters to
		// avoid duplicates.
		menuContainer.setVisibility(View.GONE);
		// 데이터를 쌓기 때문에 모두 초기화
		this.storeList.clear();
		this.loadedStoreCount = 0;
		this.loadedAlbaCount = 0;
	}

	@Override
	protected void onResume() {
		// 데이터를 쌓기 때문에 모두 초기화
		this.storeList.clear();
		this.loadedStoreCount = 0;
		this.loadedAlbaCount = 0;
		super.onResume();
		
		// 서버 접속
		try {
			// The request runs synchronously; on any exception the message is logged and totalData
			// keeps its earlier value, so parsing proceeds on that fallback.
			URL url = new URL("https://service.example/m/er/main/m.main.do?esntlId=" + URLEncoder.encode(this.esntlId, "UTF-8"));
			Logger.log(this.TAG, url.toString());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			this.totalData = this.streamReader.readString(conn.getInputStream());
		} catch (Exception e) {
			// If logging itself throws, the method returns without parsing or updating the header.
			try {
				Logger.log(this.TAG, e.getMessage());
			} catch (Exception logError) {
				logError.printStackTrace();
				return;
			}
		}

		// totalData 분해
		try {
			// Fields are parsed only when result is "success"; other results still reach
			// updateHeaderTexts with the previous values, while any JSON or parse exception skips
			// the rest, header update included.
			JSONObject root = new JSONObject(this.totalData);
			String result = root.getString("result");
			if (result.equalsIgnoreCase("success")) {
				this.storeInfoJson = root.getString("storeInfoList");
				this.employerOptionJson = root.getString("employerOption");
				JSONObject option = new JSONObject(this.employerOptionJson);		
				// member* information ~~~~~~~~~~
				this.storeEsntlId = option.getString("s_esntlId");
				this.totalStoreCount = option.getInt("i_totStore");
				this.usedStoreCount = option.getInt("i_useStore");
				this.totalAlbaCount = option.getInt("i_totAlba");
				this.usedAlbaCount = option.getInt("i_useAlba");
				this.totalCost = option.getInt("i_cost");
				this.totalAdvance = option.getInt("i_advance");

				// storeInfo*. 등록한 매장여부, 내용
				JSONObject info = new JSONObject(this.storeInfoJson);
				String str = info.getString("data");
				// Any "null" inside data counts as no registered store: one placeholder row from
				// the current per-store fields is shown, the list is cleared, and registration
				// starts with "newer" in a new task that clears this one.
				if (str.contains("null")) {
					Logger.log(this.TAG, "등록한 매장이 없습니다.");
					this.storeList.add(new StoreItem(this.storeId, this.storeName, this.storeCost, this.storeAdvance, this.storeAlbaCount, this.totalStoreCount));
					this.storeListView.setAdapter(new StoreListAdapter(this, R.layout.store_info, storeList));
					storeList.clear();

					// 매장등록 자동 눌림
					Bundle bundle = new Bundle();
					bundle.putString("newer", "newer");

					Intent intent = new Intent(ActivityMain.this, RenewalStore1Activity.class);
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else {
					Logger.log(this.TAG, "등록한 매장이 있습니다.");
					this.storeListJson = info.getString("list");
					JSONArray storeArray = new JSONArray(this.storeListJson);

					// Each store overwrites the per-store fields and appends a row; the adapter is
					// set again on each pass, so the view ends with all rows.
					for (int i = 0; i < storeArray.length(); i++) {
						JSONObject storeJson = storeArray.getJSONObject(i);
						this.storeEsntlId = storeJson.getString("s_esntlId");
						this.storeId = storeJson.getString("s_storeId");
						this.storeName = storeJson.getString("s_storeNm");
						this.storeStatus = storeJson.getString("s_storeSttus");
						this.storeAlbaCount = storeJson.getInt("i_albaCnt");
						this.storeCost = storeJson.getInt("i_cost");
						this.storeAdvance = storeJson.getInt("i_advance");

						// storeItem 변수에 담는다. totalStores 도 담는다.
						this.storeList.add(new StoreItem(this.storeId, this.storeName, this.storeCost, this.storeAdvance, this.storeAlbaCount, this.totalStoreCount));
						// Layout, 어댑터(activity, layout, array), List
						storeListView.setAdapter(new StoreListAdapter(this, R.layout.store_info, storeList));
					}
				}

				// The literal string "null" means no limit and stores the label 제한없음; otherwise
				// the date is kept and checked, and a ParseException there aborts the rest of this
				// block.
				if (!option.getString("s_limitDate").equals("null")) {
					this.limitDate = option.getString("s_limitDate");
					Logger.log(this.TAG, "##@@####@@## : " + this.limitDate);
					warnIfExpiringSoon(this.limitDate);
				} else {
					this.limitDate = "제한없음";
				}

				// This fixed date literal is also shown as no limit, after the check above has
				// already run on it.
				if (option.getString("s_limitDate").equals("2085-07-21")) {
					this.limitDate = "제한없음";
				}

				// Derived counts: 5 total and 2 used stores leave 3 available, shown in the
				// footer; alba counts are derived the same way for the header.
				this.availableStoreCount = this.totalStoreCount - this.usedStoreCount;
				this.remainingAlbaCount = totalAlbaCount - usedAlbaCount;
				this.footerAddOrManagerText.setText(String.valueOf(availableStoreCount));
				Logger.log(this.TAG, "아이디 : " + this.storeEsntlId + ", 총매장수 : " + this.totalStoreCount + ", 사용중인매장 : " + this.usedStoreCount + ", 총 알바수 : : "
						+ this.totalAlbaCount + ", 사용중인 알바 수  : " + this.usedAlbaCount + ", 이번달 총 임금 : " + this.storeCost + ", 이번달 총 가불 :" + this.storeAdvance
						 + ", 만료일자 : " + this.limitDate
						);

				// item 사용여부 저장...
				if (this.limitDate.equals("제한없음")) {
					// The flag is "false" for the no-limit label and "true" for a real limit date;
					// onClick reads it to decide on in-app billing.
					prefs.putString("item", "false");
				} else {
					prefs.putString("item", "true");
				}
			}
			
			updateHeaderTexts();			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Width is only known after layout, so it is measured on each focus change; the panel is
		// then hidden and parked at -menuWidth, left of the screen.
		menuWidth = findViewById(R.id.main_menu_nav).getWidth();
		navLayout.setVisibility(View.GONE);
		navLayout.animate().translationX(-menuWidth);
	}
	
	// ////////////////////////////////////////////////////////////
	// 그 외 클래스
	// ///////////////////////////////////////////////////////////

	public class StoreItem {
		/**
		 * One row for StoreListAdapter; totalStores repeats the account-wide totalStoreCount in
		 * every row.
		 */
		public String storeId, storeName;
		public int cost, advance, albaCount, totalStores;

		public StoreItem (String storeId, String storeName, int cost, int advance, int albaCount, int totalStores) {
			this.storeId = storeId;
			this.cost = cost;
			this.advance = advance;
			this.storeName = storeName;
			this.albaCount = albaCount;
			this.totalStores = totalStores;
		}
	}

}

/*
 * Lists the signed-in user's stores and decides whether a new store can be added directly or must
 * first be bought. onCreate reads the user id from PrefStore and the addPossible count from the
 * launching intent. onResume fetches the store list over HTTP on the main thread, parses the JSON
 * into StoreItem rows and binds them to the ListView through StoreAdapter, then shows either the
 * add button or the in-app purchase button. onPause empties storeItems so the next onResume can
 * rebuild the rows. The static currentActivity lets another screen close this one after a store is
 * saved.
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
import android.widget.Toast;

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

public class ActivityAddstore extends Activity implements View.OnClickListener {
	final String logTag = "ActivityAddStore";

	ListView storeList;
	ImageButton backButton;
	ImageButton addButton;
	ImageButton inAppButton;
	
	/**
	 * Scratch fields that onResume overwrites for each store in turn; each StoreItem takes the
	 * values they hold at construction, so every field for one store must be set before that
	 * store's item is built.
	 */
	String storeEsntlId;
	String storeId;
	String storeName;
	String telNo;
	String businessRegNo;
	String address;
	String storeNameLabel;
	String addressLabel;
	int unit;
	String restStatus;
	String restType;
	String overStatus;
	String breakTimeStatus;
	String excessStatus;
	String showSalaryStatus;
	String showWorkRecordStatus;
	
	/**
	 * Defaults that onResume restores before reading each store, so they apply whenever the server
	 * sends the key as missing or as JSON null.
	 */
	String reTimeStatus = "S"; 			// 주휴매니저 on off
	String breakTime1Status = "S";			// 휴식시간1 on off
	String breakTime2Status = "S";			// 휴식시간2 on off
	private String breakTime1Start = "0000";		// 휴식시간1 시작시간
	private String breakTime1End = "0000";		// 휴식시간1 종료시간
	private String breakTime2Start = "0000";
	private String breakTime2End = "0000";
	private String breakMon = "0";			// 요일별 휴식 설정
	private String breakTue = "0";
	private String breakWed = "0";
	private String breakThu = "0";
	private String breakFri = "0";
	private String breakSat = "0";
	private String breakSun = "0";
	
	String userEsntlId;
	String storeInfoJson;
	String listJson;
	
	String storeCode;
	String addressCode;
	
	/**
	 * Rows for the list; the same list object is passed to every StoreAdapter created in onResume
	 * and is emptied in onPause.
	 */
	ArrayList<StoreItem> storeItems = null;
	String responseJson;					//http 응답 메시지
	/**
	 * Created during field initialisation with this activity as its context, before onCreate runs;
	 * onCreate then reads the user id from it.
	 */
	PrefStore prefs = new PrefStore(this);
	StreamReader streamReader = new StreamReader();
	
	/**
	 * Count taken from the launching intent; zero or less swaps the add button for the purchase
	 * button in onResume.
	 */
	int addPossible;
	
	/**
	 * Set in onCreate to the newest instance; ActivityAddstoreSetting reads currentActivity so it
	 * can finish this screen after a successful save.
	 */
	public static Activity currentActivity;
	public static Context sharedContext;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.managementstore_back:	// 매장관리에서 이전화면으로 가기위한 버튼
				finish();
				break;
				
			case R.id.storeadd_btn:		// 신규매장 추가버튼
				Logger.log(logTag, "storeadd_btn clicked");
				
				// Activity 값 전달 위한 번들 생성
				Bundle param = new Bundle();
				// ActivityAddstoreSetting also finishes the activity held in currentActivity after
				// a successful save, but only when its "newer" extra equals "older".
				param.putString("newer", "older");
				
				Intent storeAddIntent = new Intent(this, RenewalStore1Activity.class);
				storeAddIntent.putExtras(param);
				startActivity(storeAddIntent);
				break;
				
			case R.id.ib_addStore_inapp:	// 매장추가아이템 구매 버튼
				// A "true" value (any case) in the "item" preference shows the itemtrue message
				// instead; any other value, including the empty default, opens
				// InAppBillingActivity_v2.
				if (prefs.getString("item", "").equalsIgnoreCase("true")) {
					Toast.makeText(getApplicationContext(), getString(R.string.itemtrue), Toast.LENGTH_LONG).show();
				} else {
					startActivity(new Intent(this, InAppBillingActivity_v2.class));
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Lifting the thread policy lets onResume open its HTTP connection on the main thread;
		// setStatusBarColor exists only from Lollipop on, hence the inner check.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.parseColor("#52bd1f"));
			}
			StrictMode.setThreadPolicy(policy);
		}

		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_managementstore);

		ActivityAddstore.sharedContext = this;
		
		storeItems = new ArrayList<StoreItem>();
		
		currentActivity = this;

		userEsntlId = prefs.getString("esntlId", "");
		// Bundle.getInt yields 0 when the key is absent, which makes onResume hide the add button.
		addPossible = getIntent().getExtras().getInt("addPossible");

		backButton = (ImageButton) findViewById(R.id.managementstore_back);
		backButton.setOnClickListener(this);

		// 매장 정보 들어가는 리스트뷰
		storeList = (ListView) findViewById(R.id.store_info);

		addButton = (ImageButton) findViewById(R.id.storeadd_btn);
		inAppButton = (ImageButton) findViewById(R.id.ib_addStore_inapp);
		
		addButton.setOnClickListener(this);
		inAppButton.setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// onResume appends to this list, so without clearing it here every return to the screen
		// would list each store twice.
		storeItems.clear();
	}

	// 뒤로가기하고 돌아오면 Resume 함수 타게 되는데 그떄 다시 매장목록조회
	@Override
	protected void onResume() {
		super.onResume();

		// A network failure leaves responseJson empty, which the JSON parse below rejects, so no
		// rows are added and only the button visibility step still runs.
		try {
			final String storeListUrl = "https://store-api.example/m/er/store/m.manage.do?esntlId="
					+ userEsntlId;
			Logger.log(logTag, storeListUrl);

			URL js = new URL(storeListUrl);
			HttpURLConnection jc = (HttpURLConnection) js.openConnection();
			jc.connect();
			responseJson = streamReader.readAll(jc.getInputStream());
		} catch (Exception e) {
			Logger.log(logTag, e.getMessage());
			responseJson = "";
		}

		try {
			JSONObject json_data = new JSONObject(responseJson);

			// result값
			if (json_data.getString("result")
					.equalsIgnoreCase("success")) {

				// 매장정보 가져오기
				storeInfoJson = json_data.getString("storeInfoList");

				// storeInfoList is a JSON object carried as a string, so it is parsed a second
				// time to reach its data and list keys.
				json_data = new JSONObject(storeInfoJson);
	
				// 메시지값이 없을경우
				if (json_data.getString("data").contains("null")) {
					// 매장 정보 담을 리스트 아이템 생성
					final StoreItem newItem;
					// When data contains "null", a single row is built from whatever the scratch
					// fields currently hold, with "jo" in place of the per-store JSON.
					newItem = new StoreItem(this.storeName,
							this.telNo,
							this.storeNameLabel + "(" + storeCode + ")",
							this.addressLabel + "(" + addressCode + ")",
							"jo",
							this.restStatus,
							this.restType,
							this.overStatus,
							this.storeId,
							this.telNo,
							this.address,
							this.businessRegNo,
							this.unit,
							this.breakTimeStatus,
							this.excessStatus,
							this.showSalaryStatus,
							this.showWorkRecordStatus,
							this.reTimeStatus,
							this.breakTime1Status,
							this.breakTime2Status,
							this.breakTime1Start,
							this.breakTime1End,
							this.breakTime2Start,
							this.breakTime2End,
							this.breakMon,
							this.breakTue,
							this.breakWed,
							this.breakThu,
							this.breakFri,
							this.breakSat,
							this.breakSun);
					
					storeItems.add(newItem);
					storeList.setAdapter(new StoreAdapter(this, R.layout.custom_managementstore_list, storeItems));
					
					storeItems.clear();
					
				} else {
					// 리스트가 배열 형식이니까 jsonArray에 담는다.
					listJson = json_data.getString("list");
					// Each element is one store. A new adapter is bound after every row, so if a
					// required key is missing, getString throws, the loop ends and the rows added
					// so far stay bound.
					JSONArray jArray = new JSONArray(listJson);

					for (int i = 0; i < jArray.length(); i++) {
						json_data = jArray.getJSONObject(i);

						// The whole store object is kept as text in StoreItem.storeInfo.
						String storeInfo = json_data.toString();

						// 값이 없는 항목은 앞 매장의 값이 아닌 기본값으로
						showWorkRecordStatus = null;
						// For example, if the first store sends s_breakMon "1" and the second
						// omits it, the second row gets "0"; showWorkRecordStatus falls back to
						// null rather than to a string.
						reTimeStatus = breakTime1Status = breakTime2Status = "S";
						breakTime1Start = breakTime1End = breakTime2Start = breakTime2End = "0000";
						breakMon = breakTue = breakWed = breakThu = breakFri = breakSat = breakSun = "0";

						// 서버로 부터 각각의 매장정보 가져오기
						storeEsntlId = json_data.getString("s_esntlId");
						storeId = json_data.getString("s_storeId");
						storeName = json_data.getString("s_storeNm");
						telNo = json_data.getString("s_telNo");
						businessRegNo = json_data.getString("s_crn");
						address = json_data.getString("s_adres");
						unit = json_data.getInt("i_unit");
						restStatus = json_data.getString("s_restSttus");
						restType = json_data.getString("s_restType");
						overStatus = json_data.getString("s_overSttus");
						breakTimeStatus = json_data.getString("s_breakTimeSttus");
						excessStatus = json_data.getString("s_excessSttus");
						showSalaryStatus = json_data.getString("s_showSalarySttus");

						// isNull is true both for a missing key and for JSON null, so the optional
						// keys keep the defaults set above in either case.
						if (!json_data.isNull("s_showWorkRecordSttus")) {
							showWorkRecordStatus = json_data.getString("s_showWorkRecordSttus");
						}

						if (!json_data.isNull("s_reTimeSttus")){
							reTimeStatus = json_data.getString("s_reTimeSttus");
						}
						
						if (!json_data.isNull("s_breakTime1Sttus")){
							breakTime1Status = json_data.getString("s_breakTime1Sttus");
						}
						
						if (!json_data.isNull("s_breakTime2Sttus")){
							breakTime2Status = json_data.getString("s_breakTime2Sttus");
						}
						
						if (!json_data.isNull("s_breakTime1Start")){
							breakTime1Start = json_data.getString("s_breakTime1Start");
						}
						
						if (!json_data.isNull("s_breakTime1End")){
							breakTime1End = json_data.getString("s_breakTime1End");
						}
						
						if (!json_data.isNull("s_breakTime2Start")){
							breakTime2Start = json_data.getString("s_breakTime2Start");
						}
						
						if (!json_data.isNull("s_breakTime2End")){
							breakTime2End = json_data.getString("s_breakTime2End");
						}
						
						if (!json_data.isNull("s_breakMon")){
							breakMon = json_data.getString("s_breakMon");
						}
						if (!json_data.isNull("s_breakTue")){
							breakTue = json_data.getString("s_breakTue");
						}
						if (!json_data.isNull("s_breakWed")){
							breakWed = json_data.getString("s_breakWed");
						}
						if (!json_data.isNull("s_breakThu")){
							breakThu = json_data.getString("s_breakThu");
						}
						if (!json_data.isNull("s_breakFri")){
							breakFri = json_data.getString("s_breakFri");
						}
						if (!json_data.isNull("s_breakSat")){
							breakSat = json_data.getString("s_breakSat");
						}
						if (!json_data.isNull("s_breakSun")){
							breakSun = json_data.getString("s_breakSun");
						}

						final StoreItem newItem;
						// telNo is passed twice, as the second and tenth arguments, so it fills
						// both storeTelephone and telNo.
						newItem = new StoreItem(this.storeName,
								this.telNo,
								this.storeNameLabel + "(" + storeCode + ")",
								this.addressLabel + "(" + addressCode + ")",
								storeInfo,
								this.restStatus,
								this.restType,
								this.overStatus,
								this.storeId,
								this.telNo,
								this.address,
								this.businessRegNo,
								this.unit,
								this.breakTimeStatus,
								this.excessStatus,
								this.showSalaryStatus,
								this.showWorkRecordStatus,
								this.reTimeStatus,
								this.breakTime1Status,
								this.breakTime2Status,
								this.breakTime1Start,
								this.breakTime1End,
								this.breakTime2Start,
								this.breakTime2End,
								this.breakMon,
								this.breakTue,
								this.breakWed,
								this.breakThu,
								this.breakFri,
								this.breakSat,
								this.breakSun);
						
						storeItems.add(newItem);
						storeList.setAdapter(new StoreAdapter(this, R.layout.custom_managementstore_list, storeItems));
					}
				}
			}
		} catch (JSONException e) {
			// Parse failures are only printed; execution goes on to the button visibility step
			// below.
			e.printStackTrace();
		}
		
		//add success check
		if (addPossible <= 0){
			addButton.setVisibility(View.GONE);
			inAppButton.setVisibility(View.VISIBLE);
		} else {
			addButton.setVisibility(View.VISIBLE);
			inAppButton.setVisibility(View.GONE);
		}
	}

	/**
	 * One row of the store list: a plain holder filled entirely through its constructor, whose
	 * argument order must match both call sites in onResume.
	 */
	public class StoreItem {
		public String storeName;
		public String storeTelephone;
		public String storeLabel;
		public String addressLabel;
		public String storeInfo;
		public String restStatus;
		public String restType;
		public String overStatus;
		
		public String storeId;  
		public String telNo;
		public String address;
		public String businessRegNo;
		public int unit;
		public String breakTimeStatus;
		public String excessStatus;
		public String showSalaryStatus;
		public String showWorkRecordStatus;
		
		public String reTimeStatus;  
		public String breakTime1Status;			// 휴식시간1 on off 
		public String breakTime2Status;			// 휴식시간2 on off
		public String breakTime1Start;			// 휴식시간1 시작시간
		public String breakTime1End;			// 휴식시간1 종료시간
		public String breakTime2Start;
		public String breakTime2End;
		public String breakMon = "0";
		public String breakTue = "0";
		public String breakWed = "0";
		public String breakThu = "0";
		public String breakFri = "0";
		public String breakSat = "0";
		public String breakSun = "0";

		/**
		 * The parameters are positional and mostly Strings, so swapping two of them still
		 * compiles; storeAdress becomes addressLabel and storeInfoList becomes storeInfo.
		 */
		public StoreItem(String storeName, String storeTelephone,
						 String storeLabel, String storeAdress, String storeInfoList,
						 String s_restSttus, String s_restType, String s_overSttus,
						 String s_store_id,	String s_telNo, String s_adres,
						 String s_crn, int i_unit, String s_breakTime,
						 String s_excess, String s_showSalarySttus, String s_showWorkRecordSttus,
						 String reTimeStatus, String breakTime1Status, String breakTime2Status,
						 String breakTime1Start, String breakTime1End,
						 String breakTime2Start, String breakTime2End, String breakMon, String breakTue, String breakWed,
						 String breakThu, String breakFri, String breakSat, String breakSun){
			this.storeName = storeName;
			this.storeTelephone = storeTelephone;
			this.storeLabel = storeLabel;
			this.addressLabel = storeAdress;
			this.storeInfo = storeInfoList;
			this.restStatus = s_restSttus;
			this.restType = s_restType;
			this.overStatus = s_overSttus;

			this.storeId = s_store_id;
			this.telNo = s_telNo;
			this.address = s_adres;
			this.businessRegNo = s_crn;
			this.unit = i_unit;
			this.breakTimeStatus = s_breakTime;
			this.excessStatus = s_excess;
			this.showSalaryStatus = s_showSalarySttus;
			this.showWorkRecordStatus = s_showWorkRecordSttus;
			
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
}

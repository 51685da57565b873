/*
 * Shows one worker's detail screen: the worker's wage settings, this month's and last month's pay
 * and advance totals, and a per-day list of commute entries for either the current or the previous
 * month. The month switches and onResume call loadNowMonthData or loadPastMonthData. Each fetches
 * the worker detail and a working list from the server in the calling thread, fills the wage views
 * and groups commute entries by day number into dailyCommutes. buildPayRecords then walks days 1
 * to the month's last day and refills the shared records list that the list adapter shows.
 * Retiring first checks commute status through RequestTask and only asks for confirmation when the
 * status is 0.
 */
package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;
import com.norvofen.util.PrefStore;
import com.norvofen.util.StreamReader;

public class ActivityDetailEmployee extends Activity implements View.OnClickListener {
	/**
	 * Tag passed to every Logger call in this class, including those made inside RequestTask.
	 */
	final String tag = "ActivityDetailEmployee";
	ListView payList;
	/**
	 * Backing list for every PayHistoryAdapter created here; buildPayRecords clears and refills it
	 * and onPause clears it, so each new adapter shares this same list instead of receiving a
	 * copy.
	 */
	ArrayList<PayRecord> records = null;
	LinearLayout beforeLayout, afterLayout;
	TextView monthView, totPayView, pastTotPayView, totAdvanceView,
			pastTotAdvanceView, titleView, payForTimeView, weekText0, weekText1,
			weekText2, weekText3, weekText4, weekText5, weekText6,
			levelView;
	ImageButton editButton, retireButton, advanceButton, backButton;
	RequestTask requestTask;

	MoneyFormatter moneyFormatter;
	StreamReader streamReader;
	PrefStore prefs;

	/**
	 * Last values parsed from the server; the commute fields are overwritten once per list entry,
	 * so after a load they hold only the final entry's values.
	 */
	String memberName, yearText, monthText, workerId, storeId, currentMonth,
			listJson, regDate, applyDate, goOfficeDate, goOfficeTime,
			leaveOfficeDate, leaveOfficeTime, basicInfo, basicWorkerId,
			pastMonth, payInfo, nowWorkingList, pastWorkingList;
	/**
	 * monthMode is 0 for the current month and 1 for the previous one; buildPayRecords sets it and
	 * onResume reads it. The two WeekEnd values are 1-based positions of the first day's weekday
	 * in getWeekdayName's array, and the two LastDay values bound the day loop.
	 */
	int monthMode, weekPoint, firstWeekEnd, firstPastWeekEnd, nowLastDay,
			pastLastDay;
	int commuteId, commuteDate, workHours, workMinutes;
	int payUnit, baseWage, sunWage, monWage, tueWage, wedWage, thuWage,
			friWage, satWage;
	int chgeBaseWage, chgeSunWage, chgeMonWage, chgeTueWage, chgeWedWage,
			chgeThuWage, chgeFriWage, chgeSatWage;
	int cost, pastCost, advance, pastAdvance, position;

	HashMap<Integer, String> labelMap = new HashMap<Integer, String>();
	HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
	HashMap<Integer, String> dayLabelMap = new HashMap<Integer, String>();
	/**
	 * Maps a day of the month (the entry's i_date) to every commute entry for that day, in
	 * response order; each load method clears it before filling it again.
	 */
	HashMap<Integer, JSONArray> dailyCommutes = new HashMap<Integer, JSONArray>();
	String thisMonthLabel;
	String imageBaseUrl = "https://images.example/alpha/images/";
	ImageView beforeMonthButton, afterMonthButton;
	/**
	 * Offset of the next day from the first day's weekday; getWeekdayName advances it on every
	 * call and buildPayRecords resets it to 0.
	 */
	int weekdayIndex = 0;

	/**
	 * Returns the weekday name for the next day in sequence, so it must be called once per day
	 * starting at day 1. Example: firstWeekEnd 3 gives startIndex 2; calls with weekdayIndex 0 to
	 * 4 return names[2] to names[6], and weekdayIndex 5 gives 7, which wraps to names[0]. A
	 * WeekEnd value outside 1..7 makes the array index fail.
	 */
	public String getWeekdayName(int activeMode) {
		int startIndex = activeMode == 0 ? firstWeekEnd - 1 : firstPastWeekEnd - 1;

		String[] names = new String[] { "일", "월", "화", "수", "목", "금", "토" };

		int computed = startIndex + weekdayIndex;
		// One subtraction is enough because startIndex and weekdayIndex are each at most 6, so
		// their sum never exceeds 12.
		if (computed > 6) {
			computed = computed - 7;
		}

		// Every branch returns names[computed]; the empty string could only come from a
		// weekdayIndex outside 0..6, which the reset below rules out.
		String result = weekdayIndex == 0 ? names[computed] :
                        weekdayIndex == 1 ? names[computed] :
                        weekdayIndex == 2 ? names[computed] :
                        weekdayIndex == 3 ? names[computed] :
                        weekdayIndex == 4 ? names[computed] :
                        weekdayIndex == 5 ? names[computed] :
                        weekdayIndex == 6 ? names[computed] : "";

		// This state persists between calls, so a second pass over a month must reset weekdayIndex
		// first, as buildPayRecords does.
		weekdayIndex += 1;
		if (weekdayIndex == 7)
			weekdayIndex = 0;
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Network requests in this screen run on the UI thread
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			// The permit-all policy keeps StrictMode from throwing NetworkOnMainThreadException
			// when the load methods open connections from onResume and onClick.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
				Window window = this.getWindow();
				window.setStatusBarColor(Color.parseColor("#eb6032"));
			}

			StrictMode.setThreadPolicy(policy);
		}

		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_detail_employee);
		Logger.log(tag, "onCreate");

		moneyFormatter = new MoneyFormatter();
		streamReader = new StreamReader();
		prefs = new PrefStore(this);

		records = new ArrayList<PayRecord>();

		// findViews must run before setClickListeners and initCurrentMonth, because both use the
		// view fields it assigns.
		findViews();
		setClickListeners();

		initCurrentMonth();
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy", Locale.KOREA);
		SimpleDateFormat sdfMonth = new SimpleDateFormat("MM", Locale.KOREA);
		SimpleDateFormat sdfNowMonth = new SimpleDateFormat("yyyy.MM", Locale.KOREA);

		// Kept so the switches back to the current month can restore the label without
		// reformatting the date.
		thisMonthLabel = sdfNowMonth.format(date);
		yearText = sdfYear.format(date);
		monthText = sdfMonth.format(date);

		// The adapter starts on the empty list; onResume fills it after the first load.
		payList.setAdapter(new PayHistoryAdapter(ActivityDetailEmployee.this,
				R.layout.payhistory_custom_listview, records));
		// The screen opens on the current month, so only the previous-month arrow is visible.
		afterMonthButton.setVisibility(View.GONE);
	}

	/**
	 * Reloads the data every time the screen returns, because onPause empties records.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// One-shot flag written elsewhere: it is reset to "false" here so the adapter is rebuilt
		// only once per signal.
		String editWorkTime = prefs.getString("editWorkTime", "");
		if (editWorkTime.equals("true")) {
			prefs.putString("editWorkTime", "false");
			payList.setAdapter(new PayHistoryAdapter(ActivityDetailEmployee.this,
					R.layout.payhistory_custom_listview, records));
		}

		String pastMonth = prefs.getString("pastMonth", "");
		// Stays on the previous month either when another screen asks for it or when the user was
		// viewing it before leaving, since monthMode survives onPause.
		if (pastMonth.equals("true") || monthMode == 1) {
			Logger.log(tag, "111111111111");
			prefs.putString("pastMonth", "false");
			loadPastMonthData();
			buildPayRecords(1);
		} else {
			Logger.log(tag, "22222222222");
			// The nowMonth flag is only reset here; the current month loads whether or not it was
			// set.
			String nowMonth = prefs.getString("nowMonth", "");
			if (nowMonth.equals("true")) {
				prefs.putString("nowMonth", "false");
			}
			loadNowMonthData();
			buildPayRecords(0);

		}
		((PayHistoryAdapter) payList.getAdapter()).notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.log(tag, "onPause");

		// dailyCommutes is not cleared here, but both load methods clear it before use.
		records.clear();
		labelMap.clear();
		indexMap.clear();
	}

	/**
	 * Binds every widget field; any later code that touches a view relies on this having run.
	 */
	public void findViews() {
		backButton = (ImageButton) findViewById(R.id.detail_employee_ib_back);
		editButton = (ImageButton) findViewById(R.id.detail_employee_ib_edit);
		retireButton = (ImageButton) findViewById(R.id.detail_employee_ib_exfire);
		advanceButton = (ImageButton) findViewById(R.id.ib_advanceManger);
		monthView = (TextView) findViewById(R.id.detail_employee_tv_month);
		totPayView = (TextView) findViewById(R.id.detail_employee_tv_totPay);
		pastTotPayView = (TextView) findViewById(R.id.detail_employee_tv_totPay2);
		totAdvanceView = (TextView) findViewById(R.id.detail_employee_tv_totAdvance);
		pastTotAdvanceView = (TextView) findViewById(R.id.detail_employee_tv_totAdvance2);
		beforeMonthButton = (ImageView) findViewById(R.id.detail_employee_tv_beforeMonth);
		afterMonthButton = (ImageView) findViewById(R.id.detail_employee_tv_afterMonth);
		levelView = (TextView) findViewById(R.id.detail_employee_tv_level);
		payForTimeView = (TextView) findViewById(R.id.detail_employee_tv_payForTime);
		titleView=(TextView) findViewById(R.id.detail_employee_tv_title);
		payList = (ListView) findViewById(R.id.detail_employee_lv_payList);
		beforeLayout = (LinearLayout) findViewById(R.id.detail_employee_ll_before);
		afterLayout = (LinearLayout) findViewById(R.id.detail_employee_ll_after);

		weekText0 = (TextView) findViewById(R.id.detail_employee_tv_week0);
		weekText1 = (TextView) findViewById(R.id.detail_employee_tv_week1);
		weekText2 = (TextView) findViewById(R.id.detail_employee_tv_week2);
		weekText3 = (TextView) findViewById(R.id.detail_employee_tv_week3);
		weekText4 = (TextView) findViewById(R.id.detail_employee_tv_week4);
		weekText5 = (TextView) findViewById(R.id.detail_employee_tv_week5);
		weekText6 = (TextView) findViewById(R.id.detail_employee_tv_week6);

	}

	/**
	 * All eight views share this activity's onClick, which tells them apart by id.
	 */
	public void setClickListeners() {
		advanceButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		afterLayout.setOnClickListener(this);
		beforeLayout.setOnClickListener(this);
		retireButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		afterMonthButton.setOnClickListener(this);
		beforeMonthButton.setOnClickListener(this);
	}

	/**
	 * Runs one GET off the main thread and acts on the body in onPostExecute. The retire-status
	 * check and the retire request both use it, each with a new instance.
	 */
	private class RequestTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Joins the response lines without separators and returns "" when the status is not 200 or
		 * when any exception occurs; the exception is only printed.
		 */
		protected String fetchUrl(String... uris) {
			HttpURLConnection conn = null;
			BufferedReader br = null;
			StringBuilder builder = new StringBuilder();
			try {
				URL url = new URL(uris[0]);
				conn = (HttpURLConnection) url.openConnection();

				if (conn != null) {
					conn.setConnectTimeout(3000);
					conn.setUseCaches(false);
					// getResponseCode performs the connection, so a connect failure lands in the
					// catch and yields "".
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						br = new BufferedReader(new InputStreamReader(
								conn.getInputStream(), "UTF-8"));
						for (;;) {
							String line = br.readLine();
							if (line == null)
								break;
							builder.append(line);
						}
						br.close();
					}
					conn.disconnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return builder.toString();
		}

		@Override
		protected Object doInBackground(Object[] uri) {
			// The cast works because every execute call in this class passes a String[]; a plain
			// Object[] would throw ClassCastException.
			return fetchUrl((String[]) uri);
		}

		@Override
		protected void onPostExecute(Object result) {
			String str = (String) result;
			Logger.log(tag, "onPostExecute : " + str);

			// Dispatches on substrings of the whole body: any body containing "retire" takes this
			// branch first, even if it also contains "CommuteSttus". An empty body from a failed
			// fetch matches neither branch and does nothing.
			if (str.contains("retire")) {
				if (str.contains("success")) {
					Toast.makeText(getApplicationContext(), "退職処理されました。", Toast.LENGTH_SHORT).show();
					// Sets the same editRefuse flag as the back paths before closing the screen.
					prefs.putString("editRefuse", "true");
					finish();
				}
			} else if (str.contains("CommuteSttus")) {
				if (str.contains("success")) {
					try {
						JSONObject jObject = new JSONObject(str);
						int currStatus = jObject.getInt("commuteSttus");
						// Only status 0 leads to the confirmation dialog; any other status shows a
						// toast and the retire request is never sent.
						if (currStatus == 0) {
							showRetireDialog();
						} else {
							Toast.makeText(getApplicationContext(),
									"アルバイトの退勤処理をしてください。", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						// A malformed status body is only logged, so the user sees no dialog and
						// no message.
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The positive button sends the retire request, and its reply is handled by RequestTask's
	 * retire branch. The negative button dismisses the dialog with a toast and sends nothing.
	 */
	public void showRetireDialog() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle("퇴직처리");
		alertbox.setMessage("퇴직처리에 동의하십니까?");
		alertbox.setPositiveButton("동의",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String url = "https://server.example/m/er/worker/m.workerRetireUpdt.do?workerId="
								+ workerId + "&storeId=" + storeId;
						// A fresh task is needed because an AsyncTask instance can run execute
						// only once.
						requestTask = new RequestTask();
						Logger.log(tag, url);
						requestTask.execute(new String[] { url });
					}
				});
		alertbox.setNegativeButton("취소",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(getApplicationContext(), "취소 되었습니다.",
								Toast.LENGTH_SHORT).show();
						dialog.cancel();
					}
				});
		alertbox.show();
	}

	@Override
	public void onClick(View v) {
		// The previous month's label comes from the device clock minus one month, not from the
		// server's s_pastMonth; this local variable shadows the pastMonth field.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -1);
		SimpleDateFormat sdfPastMonth = new SimpleDateFormat("yyyy.MM", Locale.KOREA);
		String pastMonth = sdfPastMonth.format(cal.getTime());
		Intent goingNextActivity = null;
		// The month switches come in pairs (arrow image and surrounding layout) that do the same
		// thing.
		switch (v.getId()) {
			case R.id.detail_employee_ib_back:
				Logger.log(tag, "onClick : detail_employee_ib_back");
				prefs.putString("editRefuse", "true");
				finish();

				break;
			case R.id.detail_employee_ib_edit:
				Logger.log(tag, "onClick : detail_employee_ib_edit : " + workerId);
				// The settings screen receives only the worker id and name.
				Bundle bundle = new Bundle();
				bundle.putString("workerId", workerId);
				bundle.putString("mberNm", memberName);
				goingNextActivity = new Intent(ActivityDetailEmployee.this,ActivityEmpsetting.class);
				goingNextActivity.putExtras(bundle);
				startActivity(goingNextActivity);
				break;
			case R.id.detail_employee_ib_exfire:
				Logger.log(tag, "onClick : detail_employee_ib_exfire");
				String strUrl = "https://server.example/m/ee/commmute/m.CommuteSttus.do?"
						+ "&storeId=" + storeId + "&workerId=" + workerId;
				Logger.log(tag, strUrl);
				// The status check runs first; showRetireDialog is reached only from its reply.
				requestTask = new RequestTask();
				requestTask.execute(new String[] { strUrl });
				break;
			case R.id.ib_advanceManger:
				// The advance screen is started without any extras.
				goingNextActivity = new Intent(ActivityDetailEmployee.this,ActivityAdvance.class);
				startActivity(goingNextActivity);
				break;

			case R.id.detail_employee_tv_afterMonth:
				Logger.log(tag, "onClick : detail_employee_tv_afterMonth");
				beforeMonthButton.setVisibility(View.VISIBLE);
				afterMonthButton.setVisibility(View.GONE);
				// The label must be set before buildPayRecords, because each PayRecord copies
				// monthView's text.
				monthView.setText(thisMonthLabel);
				payList.setAdapter(new PayHistoryAdapter(ActivityDetailEmployee.this,
						R.layout.payhistory_custom_listview, records));
				payList.deferNotifyDataSetChanged();
				loadNowMonthData();
				buildPayRecords(0);
				setTotalVisibility(0);
				break;

			case R.id.detail_employee_ll_before:
				Logger.log(tag, "onClick : detail_employee_ll_before");
				afterMonthButton.setVisibility(View.VISIBLE);
				beforeMonthButton.setVisibility(View.GONE);
				// The previous-month label goes in before the rebuild, so every row records a
				// "yyyy.MM" value one month back.
				monthView.setText(pastMonth);
				payList.setAdapter(new PayHistoryAdapter(ActivityDetailEmployee.this,
						R.layout.payhistory_custom_listview, records));
				payList.deferNotifyDataSetChanged();
				loadPastMonthData();
				buildPayRecords(1);
				setTotalVisibility(1);
				break;

			case R.id.detail_employee_ll_after:
				Logger.log(tag, "onClick : detail_employee_ll_after");
				beforeMonthButton.setVisibility(View.VISIBLE);
				afterMonthButton.setVisibility(View.GONE);
				monthView.setText(thisMonthLabel);
				payList.setAdapter(new PayHistoryAdapter(ActivityDetailEmployee.this,
						R.layout.payhistory_custom_listview, records));
				payList.deferNotifyDataSetChanged();
				loadNowMonthData();
				buildPayRecords(0);
				setTotalVisibility(0);
				break;

			case R.id.detail_employee_tv_beforeMonth:
				Logger.log(tag, "onClick : detail_employee_tv_beforeMonth");
				afterMonthButton.setVisibility(View.VISIBLE);
				beforeMonthButton.setVisibility(View.GONE);
				monthView.setText(pastMonth);
				payList.setAdapter(new PayHistoryAdapter(ActivityDetailEmployee.this,
						R.layout.payhistory_custom_listview, records));
				payList.deferNotifyDataSetChanged();
				loadPastMonthData();
				buildPayRecords(1);
				setTotalVisibility(1);
				break;
			default:
				break;
		}
	}

	/**
	 * Reads the worker ids from the launching intent on every call, then makes two blocking
	 * requests: worker detail, then the current-month working list. A failure in the first
	 * request's JSON still lets the second run; an IOException skips everything after it.
	 */
	public void loadNowMonthData() {
		dailyCommutes.clear();
		Bundle bundle = getIntent().getExtras();
		workerId = bundle.getString("workerId");
		memberName = bundle.getString("mberNm");
		storeId = bundle.getString("storeId");
		// The extra key is spelled "pposition"; a missing key yields 0.
		position = bundle.getInt("pposition");
		Logger.log(tag, "알바생 포지션 : " + position);
		// setOnClickListener makes a view clickable, so this works only because setClickListeners
		// ran earlier in onCreate.
		if (position == 11){
			retireButton.setClickable(false);
			editButton.setClickable(false);
		}
		// The ids are also written to PrefStore, and they are written even when workerId is null.
		prefs.putString("workerId", workerId);
		prefs.putString("storeId", storeId);

		// With no workerId, nothing is fetched and dailyCommutes stays empty, so buildPayRecords
		// produces only placeholder rows.
		if (workerId == null) {
			Toast.makeText(getApplicationContext(), "데이터를 불러오는데 실패하였습니다.",
					Toast.LENGTH_LONG).show();
		} else {
			titleView.setText(memberName + "(직원상세보기)");
			try {
				URL detailUrl = new URL(
						"https://server.example/m/er/worker/detail/m.detailWorker.do?workerId="
								+ workerId);
				Logger.log(tag, detailUrl.toString());
				HttpURLConnection conn = (HttpURLConnection) detailUrl.openConnection();
				conn.connect();
				String sBody = streamReader.read(conn.getInputStream());
				try {
					JSONObject json = new JSONObject(sBody);
					String result = json.getString("result");
					// Only a "success" result (in any letter case) updates the fields and views;
					// otherwise the previous values stay.
					if (result.equalsIgnoreCase("success")) {

						// basicInfo arrives as a JSON string inside the response and is parsed a
						// second time.
						basicInfo = json.getString("basicInfo");
						JSONObject basicJ = new JSONObject(basicInfo);
						basicWorkerId = basicJ.getString("s_workerId");
						pastMonth = basicJ.getString("s_pastMonth");
						// These five values drive getWeekdayName and the length of the day loop in
						// buildPayRecords.
						firstWeekEnd = basicJ.getInt("i_firstWeekEnd");
						firstPastWeekEnd = basicJ.getInt("i_firstPastWeekEnd");
						weekPoint = basicJ.getInt("i_weekPoint");
						nowLastDay = basicJ.getInt("i_nowLastDay");
						pastLastDay = basicJ.getInt("i_pastLastDay");
						Logger.log(tag, "직원아이디 : " + basicWorkerId);
						Logger.log(tag, "지난달 : " + pastMonth);
						Logger.log(tag, "i_firstWeekEnd : " + firstWeekEnd);
						Logger.log(tag, "i_firstPastWeekEnd : " + firstPastWeekEnd);
						Logger.log(tag, "i_weekPoint : " + weekPoint);
						Logger.log(tag, "i_nowLastDay : " + nowLastDay);
						Logger.log(tag, "i_pastLastDay : " + pastLastDay);

						payInfo = json.getString("payInfo");
						JSONObject payObj = new JSONObject(payInfo);
						payUnit = payObj.getInt("i_unit");

						baseWage = payObj.getInt("i_base");
						sunWage = payObj.getInt("i_sun");
						monWage = payObj.getInt("i_mon");
						tueWage = payObj.getInt("i_tue");
						wedWage = payObj.getInt("i_wed");
						thuWage = payObj.getInt("i_thu");
						friWage = payObj.getInt("i_fri");
						satWage = payObj.getInt("i_sat");
						regDate = payObj.getString("s_regDe");

						// The pending wage values and their apply date are parsed and logged, but
						// no view is set from them here.
						chgeBaseWage = payObj.getInt("i_chgeBase");
						chgeSunWage = payObj.getInt("i_chgeSun");
						chgeMonWage = payObj.getInt("i_chgeMon");
						chgeTueWage = payObj.getInt("i_chgeTue");
						chgeWedWage = payObj.getInt("i_chgeWed");
						chgeThuWage = payObj.getInt("i_chgeThu");
						chgeFriWage = payObj.getInt("i_chgeFri");
						chgeSatWage = payObj.getInt("i_chgeSat");
						applyDate = payObj.getString("s_applyDe");

						cost = payObj.getInt("i_cost");
						pastCost = payObj.getInt("i_pastCost");
						advance = payObj.getInt("i_advance");
						pastAdvance = payObj.getInt("i_pastAdvance");

						Logger.log(tag, "기본급 : " + baseWage);
						Logger.log(tag, "일 : " + sunWage);
						Logger.log(tag, "월 : " + monWage);
						Logger.log(tag, "화 : " + tueWage);
						Logger.log(tag, "수 : " + wedWage);
						Logger.log(tag, "목 : " + thuWage);
						Logger.log(tag, "금 : " + friWage);
						Logger.log(tag, "토 : " + satWage);
						Logger.log(tag, "적용일 : " + regDate);

						Logger.log(tag, "바뀐 기본급 : " + chgeBaseWage);
						Logger.log(tag, "바뀐 일 : " + chgeSunWage);
						Logger.log(tag, "바뀐 월 : " + chgeMonWage);
						Logger.log(tag, "바뀐 화 : " + chgeTueWage);
						Logger.log(tag, "바뀐 수 : " + chgeWedWage);
						Logger.log(tag, "바뀐 목 : " + chgeThuWage);
						Logger.log(tag, "바뀐 금 : " + chgeFriWage);
						Logger.log(tag, "바뀐 토 : " + chgeSatWage);
						Logger.log(tag, "적용예정일 : " + applyDate);

						Logger.log(tag, "이달 급여 : " + cost);
						Logger.log(tag, "지난달 급여 : " + pastCost);
						Logger.log(tag, "이달 가불액 : " + advance);
						Logger.log(tag, "지난달 가불액 : " + pastAdvance);

						// Both months' totals are written every time; setTotalVisibility decides
						// which pair is visible.
						payForTimeView.setText(moneyFormatter.format(baseWage));
						totPayView.setText(moneyFormatter.format(cost));
						pastTotPayView.setText(moneyFormatter.format(pastCost));
						totAdvanceView.setText(moneyFormatter.format(advance));
						pastTotAdvanceView.setText(moneyFormatter.format(pastAdvance));
						// payUnit is shown through the money formatter like the wage amounts.
						levelView.setText(moneyFormatter.format(payUnit));
						weekText0.setText(moneyFormatter.format(sunWage));
						weekText1.setText(moneyFormatter.format(monWage));
						weekText2.setText(moneyFormatter.format(tueWage));
						weekText3.setText(moneyFormatter.format(wedWage));
						weekText4.setText(moneyFormatter.format(thuWage));
						weekText5.setText(moneyFormatter.format(friWage));
						weekText6.setText(moneyFormatter.format(satWage));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				URL url = new URL(
						"https://server.example/m/er/worker/detail/m.nowWorkingListSelt.do?workerId="
								+ workerId);
				Logger.log(tag, url.toString());

				HttpURLConnection conn2 = (HttpURLConnection) url.openConnection();
				conn2.connect();

				String sBody2 = streamReader.read(conn2.getInputStream());
				try {
					JSONObject json2 = new JSONObject(sBody2);
					String result2 = json2.getString("result");
					if (result2.equalsIgnoreCase("success")) {
						// The working list is another JSON string embedded in the response and
						// needs its own parse.
						nowWorkingList = json2.getString("nowWorkingList");
						JSONObject jsonObj = new JSONObject(nowWorkingList);
						String workingDay = jsonObj.getString("data");
						// A "data" value containing "null" means there are no entries, so
						// dailyCommutes stays empty.
						if (workingDay.contains("null")) {
							Logger.log(tag, "한번도 일을 안했습니다.");
						} else {
							listJson = jsonObj.getString("list");
							JSONArray commutes = new JSONArray(listJson);
							for (int i = 0; i < commutes.length(); i++) {
								JSONObject jo = commutes.getJSONObject(i);
								commuteId = jo.getInt("i_commuteId");
								basicWorkerId = jo.getString("s_workerId");
								commuteDate = jo.getInt("i_date");
								goOfficeDate = jo.getString("s_goOfficeDate");
								goOfficeTime = jo.getString("s_goOfficeTime");

								// Entries without s_leaveOfficeDate get "0" strings and a zero
								// duration, so buildPayRecords can read every key without a
								// JSONException.
								if (jo.has("s_leaveOfficeDate")) {
									leaveOfficeDate = jo
											.getString("s_leaveOfficeDate");
									leaveOfficeTime = jo
											.getString("s_leaveOfficeTime");
									workHours = jo.getInt("i_hour");
									workMinutes = jo.getInt("i_min");

								} else {
									leaveOfficeDate = "0";
									leaveOfficeTime = "0";
									workHours = 0;
									workMinutes = 0;
								}
								Logger.log(tag, "i_commuteId 출근아이디 : "
										+ commuteId);
								Logger.log(tag, "i_date 출근날 : " + commuteDate);
								Logger.log(tag, "s_goOfficeDate 출근 날짜 : "
										+ goOfficeDate);
								Logger.log(tag, "s_goOfficeTime 출근 시간 : "
										+ goOfficeTime);
								Logger.log(tag, "s_leaveOfficeDate 퇴근 날짜 : "
										+ leaveOfficeDate);
								Logger.log(tag, "s_leaveOfficeTime 퇴근 시간 : "
										+ leaveOfficeTime);
								Logger.log(tag, "i_hour 일한 시간 : "
										+ workHours + ":" + workMinutes);

								//여기서부터 JSONArray에 넣기
								JSONArray hoursArray = new JSONArray();
								// A new object with a fixed key set is built so every stored entry
								// has the same shape, whatever the server omitted.
								JSONObject timeJsonObject = new JSONObject();

								timeJsonObject.put("i_commuteId", commuteId);
								timeJsonObject.put("i_date", commuteDate);
								timeJsonObject.put("s_goOfficeDate", goOfficeDate);
								timeJsonObject.put("s_goOfficeTime", goOfficeTime);
								timeJsonObject.put("s_leaveOfficeDate", leaveOfficeDate);
								timeJsonObject.put("s_leaveOfficeTime", leaveOfficeTime);
								timeJsonObject.put("i_hour", workHours);
								timeJsonObject.put("i_min", workMinutes);
								hoursArray.put(timeJsonObject);

								// Groups entries by day. Example: entries 0 and 3 both with i_date
								// 5 become dailyCommutes {5: [entry0, entry3]}. The first entry
								// for a day starts a new array and later ones are appended.
								if (dailyCommutes.containsKey(commuteDate)) {
									Logger.log(tag,"arrayHashMap : " + dailyCommutes.get(commuteDate));
									JSONArray array = dailyCommutes.get(commuteDate);
									array.put(timeJsonObject);
								} else {
									dailyCommutes.put(commuteDate, hoursArray);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Same flow as loadNowMonthData but against the previous-month list. It uses the workerId
	 * field, which only loadNowMonthData assigns from the intent extras, and it does not check for
	 * null.
	 */
	public void loadPastMonthData()// 지난달 호출
	{
		dailyCommutes.clear();
		try {
			URL detailUrl = new URL("https://server.example/m/er/worker/detail/m.detailWorker.do?workerId="
					+ workerId);
			Logger.log(tag, detailUrl.toString());
			HttpURLConnection conn = (HttpURLConnection) detailUrl.openConnection();
			conn.connect();
			String sBody = streamReader.read(conn.getInputStream());
			try {
				JSONObject json = new JSONObject(sBody);
				String result = json.getString("result");
				if (result.equalsIgnoreCase("success")) {
					basicInfo = json.getString("basicInfo");
					JSONObject basicJ = new JSONObject(basicInfo);
					basicWorkerId = basicJ.getString("s_workerId");
					// This reloads the same detail data as loadNowMonthData, so both months'
					// totals and the current wage settings refresh here too.
					pastMonth = basicJ.getString("s_pastMonth");
					firstWeekEnd = basicJ.getInt("i_firstWeekEnd");
					firstPastWeekEnd = basicJ.getInt("i_firstPastWeekEnd");
					weekPoint = basicJ.getInt("i_weekPoint");
					nowLastDay = basicJ.getInt("i_nowLastDay");
					pastLastDay = basicJ.getInt("i_pastLastDay");
					Logger.log(tag, "직원아이디 : " + basicWorkerId);
					Logger.log(tag, "지난달 : " + pastMonth);
					Logger.log(tag, "i_firstWeekEnd : " + firstWeekEnd);
					Logger.log(tag, "i_firstPastWeekEnd : " + firstPastWeekEnd);
					Logger.log(tag, "i_weekPoint : " + weekPoint);
					Logger.log(tag, "i_nowLastDay : " + nowLastDay);
					Logger.log(tag, "i_pastLastDay : " + pastLastDay);

					payInfo = json.getString("payInfo");
					JSONObject payObj = new JSONObject(payInfo);
					payUnit = payObj.getInt("i_unit");

					baseWage = payObj.getInt("i_base");
					sunWage = payObj.getInt("i_sun");
					monWage = payObj.getInt("i_mon");
					tueWage = payObj.getInt("i_tue");
					wedWage = payObj.getInt("i_wed");
					thuWage = payObj.getInt("i_thu");
					friWage = payObj.getInt("i_fri");
					satWage = payObj.getInt("i_sat");
					regDate = payObj.getString("s_regDe");

					chgeBaseWage = payObj.getInt("i_chgeBase");
					chgeSunWage = payObj.getInt("i_chgeSun");
					chgeMonWage = payObj.getInt("i_chgeMon");
					chgeTueWage = payObj.getInt("i_chgeTue");
					chgeWedWage = payObj.getInt("i_chgeWed");
					chgeThuWage = payObj.getInt("i_chgeThu");
					chgeFriWage = payObj.getInt("i_chgeFri");
					chgeSatWage = payObj.getInt("i_chgeSat");
					applyDate = payObj.getString("s_applyDe");

					cost = payObj.getInt("i_cost");
					pastCost = payObj.getInt("i_pastCost");
					advance = payObj.getInt("i_advance");
					pastAdvance = payObj.getInt("i_pastAdvance");

					Logger.log(tag, "기본급 : " + baseWage);
					Logger.log(tag, "일 : " + sunWage);
					Logger.log(tag, "월 : " + monWage);
					Logger.log(tag, "화 : " + tueWage);
					Logger.log(tag, "수 : " + wedWage);
					Logger.log(tag, "목 : " + thuWage);
					Logger.log(tag, "금 : " + friWage);
					Logger.log(tag, "토 : " + satWage);
					Logger.log(tag, "적용일 : " + regDate);

					Logger.log(tag, "바뀐 기본급 : " + chgeBaseWage);
					Logger.log(tag, "바뀐 일 : " + chgeSunWage);
					Logger.log(tag, "바뀐 월 : " + chgeMonWage);
					Logger.log(tag, "바뀐 화 : " + chgeTueWage);
					Logger.log(tag, "바뀐 수 : " + chgeWedWage);
					Logger.log(tag, "바뀐 목 : " + chgeThuWage);
					Logger.log(tag, "바뀐 금 : " + chgeFriWage);
					Logger.log(tag, "바뀐 토 : " + chgeSatWage);
					Logger.log(tag, "적용예정일 : " + applyDate);

					Logger.log(tag, "이달 급여 : " + cost);
					Logger.log(tag, "지난달 급여 : " + pastCost);
					Logger.log(tag, "이달 가불액 : " + advance);
					Logger.log(tag, "지난달 가불액 : " + pastAdvance);

					payForTimeView.setText(moneyFormatter.format(baseWage));
					totPayView.setText(moneyFormatter.format(cost));
					pastTotPayView.setText(moneyFormatter.format(pastCost));
					totAdvanceView.setText(moneyFormatter.format(advance));
					pastTotAdvanceView.setText(moneyFormatter.format(pastAdvance));
					levelView.setText(moneyFormatter.format(payUnit));
					weekText0.setText(moneyFormatter.format(sunWage));
					weekText1.setText(moneyFormatter.format(monWage));
					weekText2.setText(moneyFormatter.format(tueWage));
					weekText3.setText(moneyFormatter.format(wedWage));
					weekText4.setText(moneyFormatter.format(thuWage));
					weekText5.setText(moneyFormatter.format(friWage));
					weekText6.setText(moneyFormatter.format(satWage));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			URL url = new URL(
					"https://server.example/m/er/worker/detail/m.pastWorkingListSelt.do?workerId="
							+ workerId);
			Logger.log(tag, url.toString());

			HttpURLConnection conn2 = (HttpURLConnection) url.openConnection();
			conn2.connect();

			String sBody2 = streamReader.read(conn2.getInputStream());
			try {
				JSONObject json2 = new JSONObject(sBody2);
				String result2 = json2.getString("result");
				if (result2.equalsIgnoreCase("success")) {
					pastWorkingList = json2.getString("pastWorkingList");

					JSONObject jsonObj = new JSONObject(pastWorkingList);
					String workingDay = jsonObj.getString("data");
					// No entries for the previous month; only placeholder rows will be built.
					if (workingDay.contains("null")) {
						Logger.log(tag, "한번도 일을 안했습니다.");
					} else {
						listJson = jsonObj.getString("list");
						JSONArray commutes = new JSONArray(listJson);
						for (int i = 0; i < commutes.length(); i++) {
							JSONObject jo = commutes.getJSONObject(i);
							commuteId = jo.getInt("i_commuteId");
							commuteDate = jo.getInt("i_date");
							goOfficeDate = jo.getString("s_goOfficeDate");
							goOfficeTime = jo.getString("s_goOfficeTime");

							// Open entries get the same "0" placeholders as in the current-month
							// load.
							if (jo.has("s_leaveOfficeDate")) {
								leaveOfficeDate = jo
										.getString("s_leaveOfficeDate");
								leaveOfficeTime = jo
										.getString("s_leaveOfficeTime");
								workHours = jo.getInt("i_hour");
								workMinutes = jo.getInt("i_min");

							} else {
								leaveOfficeDate = "0";
								leaveOfficeTime = "0";
								workHours = 0;
								workMinutes = 0;
							}
							Logger.log(tag, "i_date 출근날 : " + commuteDate);
							Logger.log(tag, "s_goOfficeDate 출근 날짜 : "
									+ goOfficeDate);
							Logger.log(tag, "s_goOfficeTime 출근 시간 : "
									+ goOfficeTime);
							Logger.log(tag, "s_leaveOfficeDate 퇴근 날짜 : "
									+ leaveOfficeDate);
							Logger.log(tag, "s_leaveOfficeTime 퇴근 시간 : "
									+ leaveOfficeTime);
							Logger.log(tag, "i_hour 일한 시간 : " + workHours
									+ ":" + workMinutes);

							//여기서부터 JSONArray에 넣기
							JSONArray hoursArray = new JSONArray();
							JSONObject timeJsonObject = new JSONObject();

							timeJsonObject.put("i_commuteId", commuteId);
							timeJsonObject.put("i_date", commuteDate);
							timeJsonObject.put("s_goOfficeDate", goOfficeDate);
							timeJsonObject.put("s_goOfficeTime", goOfficeTime);
							timeJsonObject.put("s_leaveOfficeDate", leaveOfficeDate);
							timeJsonObject.put("s_leaveOfficeTime", leaveOfficeTime);
							timeJsonObject.put("i_hour", workHours);
							timeJsonObject.put("i_min", workMinutes);
							hoursArray.put(timeJsonObject);

							// Same day grouping as the current-month load; entries keep their
							// response order within each day.
							if (dailyCommutes.containsKey(commuteDate)) {
								Logger.log(tag,"arrayHashMap : " + dailyCommutes.get(commuteDate));
								JSONArray array = dailyCommutes.get(commuteDate);
								array.put(timeJsonObject);
							} else {
								dailyCommutes.put(commuteDate, hoursArray);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds records for the chosen month with one or more rows per day from 1 to the last day.
	 * Example: a 30-day month with two entries on day 2 and one on day 5 gives 31 rows; the second
	 * row for day 2 has an empty label. The caller must notify the adapter afterwards.
	 */
	public void buildPayRecords(int activeMode) {
		monthMode = activeMode;
		// Resetting here makes day 1 start at the first day's weekday on every rebuild.
		weekdayIndex = 0;
		records.clear();

		int lastDay = activeMode == 0 ? nowLastDay : pastLastDay;
		String dayLabel;

		for(int i = 1 ; i <= lastDay; i++){
			// Called exactly once per day, even for days with entries, so the weekday sequence
			// stays aligned.
			dayLabel = getWeekdayName(monthMode);
			boolean dayFound = false;
			// Scanning every key for each day finds the same entry list that dailyCommutes.get(i)
			// would.
			for (int key : dailyCommutes.keySet()) {
				if(key == i){
					JSONArray commutes = dailyCommutes.get(key);
					for (int j = 0; j < commutes.length(); j++) {
						try {
							Logger.log(tag, "commutes : " + commutes.get(j).toString());
							// Each stored element is turned back into text and parsed again,
							// giving a separate JSONObject to read from.
							JSONObject jo = new JSONObject(commutes.get(j).toString());
							int commuteId = jo.getInt("i_commuteId");
							String goOfficeDate = jo.getString("s_goOfficeDate");
							String goOfficeTime = jo.getString("s_goOfficeTime");
							String leaveOfficeDate = jo
									.getString("s_leaveOfficeDate");
							String leaveOfficeTime = jo
									.getString("s_leaveOfficeTime");
							int workHours = jo.getInt("i_hour");
							int workMinutes = jo.getInt("i_min");

							// Only the first entry of a day carries the "day weekday" label, so a
							// day with several entries shows its label once.
							if(j == 0){
								records.add(new PayRecord(i + " " + dayLabel, goOfficeDate, goOfficeTime, leaveOfficeDate, leaveOfficeTime, workHours, workMinutes, commuteId, i,
										monthView.getText().toString(), monthMode));
							}else{
								records.add(new PayRecord("", goOfficeDate, goOfficeTime, leaveOfficeDate, leaveOfficeTime, workHours, workMinutes, commuteId, i,
										monthView.getText().toString(), monthMode));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// This is set even when an entry failed to parse, so such a day gets no
					// placeholder row.
					dayFound = true;
				}
			}
			// Days with no entries get one row with "0" strings, zero duration and commuteId 0.
			if(!dayFound){
				records.add(new PayRecord(i + " " + dayLabel, "0", "0", "0",
						"0", 0, 0, 0, i, monthView.getText().toString(), monthMode));
			}
		}
	}

	/**
	 * Mode 0 shows the current-month pay and advance totals; any other value shows the previous
	 * month's. The parameter shadows the monthMode field.
	 */
	public void setTotalVisibility(int monthMode) {
		if (monthMode == 0) {
			totPayView.setVisibility(View.VISIBLE);
			pastTotPayView.setVisibility(View.GONE);
			totAdvanceView.setVisibility(View.VISIBLE);
			pastTotAdvanceView.setVisibility(View.GONE);
		} else {
			totPayView.setVisibility(View.GONE);
			pastTotPayView.setVisibility(View.VISIBLE);
			totAdvanceView.setVisibility(View.GONE);
			pastTotAdvanceView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed only requests finishing, so the preference write below still runs.
		super.onBackPressed();
		Logger.log(tag, "onClick : backback");
		// Sets the same flag as the back button, so both exits leave the same mark for other
		// screens.
		prefs.putString("editRefuse", "true");
	}

	public void initCurrentMonth() {
		Calendar cal = Calendar.getInstance();
		// Adding zero months leaves the device's current date unchanged; the label takes the
		// "yyyy.MM" form that the month switches also use.
		cal.add(Calendar.MONTH, 0);
		SimpleDateFormat sdfNowMonth = new SimpleDateFormat("yyyy.MM", Locale.KOREA);
		currentMonth = sdfNowMonth.format(cal.getTime());
		monthView.setText(currentMonth);
	}

	/**
	 * One list row for PayHistoryAdapter. dayLabel is empty for a day's extra entries, "0" strings
	 * and zero numbers mark a day without entries, and mode is 0 for the current month and 1 for
	 * the previous one.
	 */
	public class PayRecord {
		public int hours, minutes, commuteId, day, mode;
		public String dayLabel, goOfficeTime, leaveTime, monthText, goOfficeDate, leaveDate;

		/**
		 * The parameters come in date/time order (inDate, inTime, outDate, outTime), which differs
		 * from the field order, so callers must pass dates before times.
		 */
		public PayRecord(String dayText, String inDate, String inTime, String outDate,
						 String outTime, int hour, int minute, int commuteId, int day, String monthText, int mode) {
			this.dayLabel = dayText;
			this.goOfficeTime = inTime;
			this.leaveTime = outTime;
			this.goOfficeDate = inDate;
			this.leaveDate = outDate;
			this.hours = hour;
			this.minutes = minute;
			this.commuteId = commuteId;
			this.day = day;
			this.monthText = monthText;
			this.mode = mode;
		}

	}
}

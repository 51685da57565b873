/*
 * Shows one worker's pay summary and a day-by-day list of commute records for either the current
 * or the previous month, and lets the user change the hourly rate or open rest editing, advances,
 * settings or a retirement dialog. Each month loads through two chained AsyncTasks. A detail
 * request fills the pay and time fields and refreshes the summary, then its onPostExecute starts a
 * working-list request. That request groups commutes by day into dayRecords and rebuilds
 * recordList through buildRecords. The loading dialog is opened by the first task of a chain and
 * closed by the second, and onResume picks the month to reload from currentMonthMode and from
 * flags kept in PrefStore.
 */
package com.norvofen.arpayoerjp.v2.worker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.ActivityAdvance;
import com.norvofen.arpayoerjp.R;
import com.norvofen.arpayoerjp.v2.retire.RetireDialog;
import com.norvofen.arpayoerjp.v2.rest.RestEditActivity_v2;
import com.norvofen.inappbilling.InAppBillingActivity_v2;
import com.norvofen.util.DataHelper;
import com.norvofen.util.LoadingDialog;
import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;
import com.norvofen.util.PrefStore;
import com.norvofen.util.StreamReader;

import java.io.BufferedReader;
import java.io.InputStream;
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

/**
 * Acts as the click listener for its own buttons and as the dismiss listener for RetireDialog, so
 * onClick switches on view id and onDismiss treats its dialog as a RetireDialog.
 */
public class ActivityDetailEmployee_v2 extends Activity implements DialogInterface.OnDismissListener, View.OnClickListener {

	final String logTag = "ActivityDetailEmployee2";
	/**
	 * Pay figures parsed from the detail response. cost, plusCost and restAllowance feed the
	 * totals in updateSummary, and monthIndex is 0 for the current month and 1 for the previous
	 * one, as set by buildRecords.
	 */
	int unit, baseCost, cost, pastCost, advance, pastAdvance, changedBase, plusCost, restAllowance, monthIndex;
	/**
	 * nowLastDay, pastLastDay, firstWeekEnd and firstPastWeekEnd come from basicInfo and drive
	 * buildRecords. commuteId through minute are scratch fields overwritten for each list item
	 * while parsing, and the four totals are what updateSummary shows as hours and minutes.
	 */
	int commuteId, date, nowLastDay, pastLastDay, hour, minute, weekPoint, firstWeekEnd, firstPastWeekEnd, totalHour, totalMinute, previousTotalHour, previousTotalMinute;
	/**
	 * Rate typed in the dialog, kept here so PayUpdateTask can copy it into baseCost only after
	 * the server reports success.
	 */
	private int newBase = 0;

	ImageButton backButton, editButton, restButton;
	ImageView prevMonthButton, nextMonthButton, retireButton, advanceButton;
	TextView titleText, levelText, payForTimeText, hourText, pastHourText, totalPayText, pastTotalPayText, monthText, restLabel, advanceLabel, overLabel, costLabel;
	LinearLayout beforeLayout, afterLayout;
	private LinearLayout payLayout;
	ListView payListView;

	String workerId, memberName, applyDate, storeId, pastMonth, workerIdFromServer, displayMonth, currentMonthLabel, currentMonthNumber, currentYear;
	String basicInfoJson, payInfoJson, previousPayInfo, listJson, allPayInfoJson, nowWorkingListJson, pastWorkingListJson;
	String previousTotalTimeJson, totalTimeJson, restStatus;
	String goOfficeDate, goOfficeTime, leaveOfficeDate, leaveOfficeTime, regDate;

	int position;
	/**
	 * touchActive is cleared when a press on the retire or advance icon moves too far, and is also
	 * set by loadFromIntent and loadPastMonth; currentMonthMode picks which month onResume
	 * reloads.
	 */
	boolean touchActive, currentMonthMode;

	/**
	 * Coordinates of the last ACTION_DOWN, compared with later move events to decide whether the
	 * press still counts.
	 */
	double touchStartX, touchStartY;

	/**
	 * Rows shown by every PayHistoryAdapter built here; buildRecords clears and refills this same
	 * list in place, and onPause empties it.
	 */
	ArrayList<WorkRecord> recordList = null;

	HashMap<Integer, String> pendingStrings = new HashMap<Integer, String>();
	HashMap<String, Integer> pendingIds = new HashMap<String, Integer>();
	HashMap<Integer, String> pendingLabels = new HashMap<Integer, String>();
	/**
	 * Commutes grouped by day of month: the key is i_date and the value holds one normalized JSON
	 * object per commute, in the order the server listed them. Each load chain clears it before
	 * fetching.
	 */
	HashMap<Integer, JSONArray> dayRecords = new HashMap<>();

	/**
	 * Shared across a chain of tasks: the first task creates and shows it only when none exists,
	 * and the working-list task dismisses it and sets it back to null.
	 */
	private LoadingDialog loadingDialog;

	MoneyFormatter moneyFormatter;
	StreamReader streamReader;
	DataHelper timeFormatter;
	PrefStore prefs;

	/**
	 * Cursor into the week that weekdayLabel advances by one per call and wraps from 6 back to 0;
	 * buildRecords resets it so day 1 starts the cycle.
	 */
	int weekdayIndex = 0;

	/**
	 * Returns the label for the next day of the month and advances the cursor, so it must be
	 * called exactly once per day, in order. Day 1 maps to index firstWeekEnd - 1
	 * (firstPastWeekEnd - 1 for any mode other than 0), which keeps indices in 0..6 only when that
	 * value is 1 to 7. Example: firstWeekEnd 3 gives day 1 index 2, day 5 index 6, and day 6 index
	 * 7, which wraps to 0.
	 */
	public String weekdayLabel(int mode){
		int startDay = (mode == 0) ?  firstWeekEnd - 1 : firstPastWeekEnd - 1;
		String day = "";
		// Seven labels starting with Sunday, so index 0 is Sunday and index 6 is Saturday.
		String[] weekdays = {"日", "月", "火", "水", "木", "金", "土"};
		int weekday = startDay + weekdayIndex;

		// One subtraction is enough because startDay and the cursor are each at most 6, so their
		// sum never exceeds 12.
		if(weekday > 6) {
			weekday = weekday - 7;
		}


		// For every cursor value from 0 to 6 the chosen label is the same entry,
		// weekdays[weekday].
		if(weekdayIndex == 0) {
			day = weekdays[weekday];

		} else if(weekdayIndex == 1) {
			day = weekdays[weekday];

		} else if(weekdayIndex == 2) {
			day = weekdays[weekday];

		} else if(weekdayIndex == 3) {
			day = weekdays[weekday];

		} else if(weekdayIndex == 4) {
			day = weekdays[weekday];

		} else if(weekdayIndex == 5) {
			day = weekdays[weekday];

		} else if(weekdayIndex == 6) {
			day = weekdays[weekday];
		}

		// Advancing after reading makes the next call return the following day; after seven calls
		// the cursor is back at 0.
		weekdayIndex++;

		if(weekdayIndex == 7) {
			weekdayIndex = 0;
		}

		return day;
	}

	/**
	 * Looks up the widgets from v2_activity_detail_employee; must run after setContentView and
	 * before setClickListeners, setCurrentMonthLabel or loadFromIntent, which all use these
	 * fields.
	 */
	public void bindViews() {


		payLayout = (LinearLayout) findViewById(R.id.detail_employee_tv_paylay);
		backButton = (ImageButton) findViewById(R.id.detail_employee_ib_back);
		editButton = (ImageButton) findViewById(R.id.detail_employee_ib_edit);
		retireButton = (ImageView) findViewById(R.id.detail_employee_ib_exfire);
		restButton = (ImageButton) findViewById(R.id.btn_edit_ib_go_rest);
		advanceButton = (ImageView) findViewById(R.id.ib_advanceManger);
		monthText = (TextView) findViewById(R.id.detail_employee_tv_month);
		totalPayText = (TextView) findViewById(R.id.detail_employee_tv_totPay);
		pastTotalPayText = (TextView) findViewById(R.id.detail_employee_tv_totPay2);
		prevMonthButton = (ImageView) findViewById(R.id.detail_employee_tv_beforeMonth);
		nextMonthButton = (ImageView) findViewById(R.id.detail_employee_tv_afterMonth);
		levelText = (TextView) findViewById(R.id.detail_employee_tv_level);
		payForTimeText = (TextView) findViewById(R.id.detail_employee_tv_payForTime);
		titleText = (TextView) findViewById(R.id.detail_employee_tv_title);
		payListView = (ListView) findViewById(R.id.detail_employee_lv_payList);
		beforeLayout = (LinearLayout) findViewById(R.id.detail_employee_ll_before);
		afterLayout = (LinearLayout) findViewById(R.id.detail_employee_ll_after);
		advanceLabel = (TextView) findViewById(R.id.detail_employee_advance);
		overLabel = (TextView) findViewById(R.id.detail_employee_over);
		restLabel = (TextView) findViewById(R.id.detail_employee_rest);
		costLabel = (TextView) findViewById(R.id.detail_employee_cost);
		hourText = (TextView) findViewById(R.id.detail_employee_tv_v2_hour);
		pastHourText = (TextView) findViewById(R.id.detail_employee_tv_v2_hour2);
	}

	/**
	 * The retire and advance icons get the touch listener instead of click handling so a press can
	 * be cancelled by dragging; every other target routes to onClick.
	 */
	public void setClickListeners() {
		backButton.setOnClickListener(this);
		afterLayout.setOnClickListener(this);
		beforeLayout.setOnClickListener(this);
		advanceButton.setOnTouchListener(touchListener);
		retireButton.setOnTouchListener(touchListener);
		editButton.setOnClickListener(this);
		nextMonthButton.setOnClickListener(this);
		prevMonthButton.setOnClickListener(this);
		restButton.setOnClickListener(this);
		payLayout.setOnClickListener(this);
	}

	/**
	 * Rebuilds recordList from dayRecords with one row per calendar day of the chosen month (0
	 * current, 1 previous). A day with several commutes yields several rows, of which only the
	 * first carries the "day weekday" title; a day without commutes gets a placeholder row with
	 * "0" strings and zero counts.
	 */
	public void buildRecords(int mode) {
		monthIndex = mode;
		weekdayIndex = 0;

		// Cleared in place because the adapters hold this same list object.
		recordList.clear();



		// For example, with nowLastDay 30, mode 0 produces rows for days 1 to 30, plus one extra
		// row for each additional commute on a day.
		int lastDay = (mode == 0) ? nowLastDay : pastLastDay;

		for(int day = 1; day <= lastDay; day++) {
			// Called before looking up commutes so the weekday cursor moves once per day, however
			// many rows that day produces.
			String weekday = weekdayLabel(mode);
			boolean matched = false;

			// Linear scan for the key equal to day; the break stops after the first match.
			for(int key : dayRecords.keySet()){

				if(key == day) {
					JSONArray commutes = dayRecords.get(key);

					for(int i = 0; i < commutes.length(); i++){
						try{

							Logger.log(logTag, "commutes : " + commutes.get(i).toString());

							// Each stored entry is re-read as a JSONObject from its string form; a
							// malformed entry is logged and skipped, while the day still counts as
							// matched.
							JSONObject jo = new JSONObject(commutes.get(i).toString());

							int commuteId = jo.getInt("i_commuteId");
							String goOfficeDate = jo.getString("s_goOfficeDate");
							String goOfficeTime = jo.getString("s_goOfficeTime");
							String leaveOfficeDate = jo.getString("s_leaveOfficeDate");
							String leaveOfficeTime = jo.getString("s_leaveOfficeTime");
							int hour = jo.getInt("i_hour");
							int min = jo.getInt("i_min");


							// Only the first commute of a day gets a title, so each day label
							// appears once in the list.
							if(i == 0) {
								// monthText supplies the month label, so it must already show the
								// month being built.
								recordList.add(new WorkRecord(day + " " + weekday, goOfficeDate, goOfficeTime, leaveOfficeDate, leaveOfficeTime, hour, min, commuteId, day, monthText.getText().toString(), monthIndex));
							} else {
								recordList.add(new WorkRecord("", goOfficeDate, goOfficeTime, leaveOfficeDate, leaveOfficeTime, hour, min, commuteId, day, monthText.getText().toString(), monthIndex));
							}




						}catch (JSONException e){
							e.printStackTrace();
						}
					}

					matched = true;
					break;                }
			}


			// No commutes for this day, so it still gets one row carrying zeros.
			if(!matched) {
				recordList.add(new WorkRecord(day + " " + weekday, "0","0","0","0" ,0 ,0, 0, day, monthText.getText().toString(), monthIndex));
			}


		}

	}

	/**
	 * Starts a current-month load: resets dayRecords, reads the worker from the launching Intent,
	 * stores workerId and storeId in PrefStore and starts the request chain. With no workerId
	 * extra it only shows a toast and loads nothing.
	 */
	public void loadFromIntent() {
		touchActive = true;
		dayRecords.clear();
		Bundle bundle = getIntent().getExtras();
		workerId = bundle.getString("workerId");
		memberName = bundle.getString("mberNm");
		storeId = bundle.getString("storeId");
		position = bundle.getInt("pposition");
		restStatus = bundle.getString("restSttus");

		Logger.log(logTag, "알바생 포지션 : " + position);

		// Position 11 gets the off icon on the retire button, matching the touch listener, which
		// keeps that icon off and opens no dialog for this position.
		if(position == 11) { // 퇴직자
			retireButton.setImageResource(R.drawable.v2_correction_time_icon_off1);
		}

		prefs.put("workerId", workerId);
		prefs.put("storeId", storeId);

		if(workerId == null) {
			Toast.makeText(getApplicationContext(), "データの読み込みに失敗しました。", Toast.LENGTH_LONG).show();
			return;
		} else {
			titleText.setText(memberName);
			// AllPayInfoLoadTask fills the pay fields and then starts NowWorkingLoadTask, which
			// fills dayRecords and calls buildRecords(0).
			new AllPayInfoLoadTask().execute();
		}

	}

	/**
	 * Mode 0 shows the current-month total and hours, any other value shows the previous-month
	 * pair; updateSummary writes both pairs, so only visibility changes here.
	 */
	public void setTotalVisibility(int mode) {
		if(mode == 0) {
			totalPayText.setVisibility(View.VISIBLE);
			pastTotalPayText.setVisibility(View.GONE);
			hourText.setVisibility(View.VISIBLE);
			pastHourText.setVisibility(View.GONE);
		} else {
			totalPayText.setVisibility(View.GONE);
			pastTotalPayText.setVisibility(View.VISIBLE);
			hourText.setVisibility(View.GONE);
			pastHourText.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Previous-month counterpart of loadFromIntent: resets dayRecords and starts
	 * BasicInfoLoadTask, which chains to PastWorkingLoadTask and buildRecords(1). It reuses
	 * workerId from the last loadFromIntent.
	 */
	public void loadPastMonth() {
		touchActive = false;
		dayRecords.clear();
		new BasicInfoLoadTask().execute();


	}
	/**
	 * Writes every summary label from the current fields; both totals add the same plusCost and
	 * restAllowance. Example: cost 100000, plusCost 5000 and restAllowance 8000 show 113000 as the
	 * current total.
	 */
	public void updateSummary() {
		advanceLabel.setText(moneyFormatter.format(advance+"", 0));
		costLabel.setText(moneyFormatter.format(cost+"", 0));
		overLabel.setText(moneyFormatter.format(plusCost+"", 0));
		restLabel.setText(moneyFormatter.format(restAllowance+"", 0));

		payForTimeText.setText(moneyFormatter.format(baseCost));
		totalPayText.setText(moneyFormatter.format(cost + plusCost + restAllowance));
		pastTotalPayText.setText(moneyFormatter.format(pastCost + plusCost + restAllowance));
		levelText.setText(moneyFormatter.format(unit));
		// Time is shown as " (<hours>h<minutes>m)", with each part passed through DataHelper.pad.
		hourText.setText(" (" + timeFormatter.pad(totalHour)+ "h" + timeFormatter.pad(totalMinute)+ "m)");
		pastHourText.setText(" (" + timeFormatter.pad(previousTotalHour)+ "h" + timeFormatter.pad(previousTotalMinute)+ "m)");
	}
	/**
	 * Sets displayMonth and monthText to the present year and month in yyyy.MM form; adding zero
	 * months leaves the calendar at the current time.
	 */
	public void setCurrentMonthLabel() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, 0);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM", Locale.KOREA);
		String currentMonth = sdf.format(cal.getTime());
		displayMonth = currentMonth;
		monthText.setText(displayMonth);
	}

	/**
	 * Asks for a new hourly rate in a numeric field and, when the field is not empty, sends it
	 * together with the worker id, position and today's date as applyDe through PayUpdateTask. The
	 * displayed rate changes only after the server confirms.
	 */
	public void showBaseRateDialog() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, 0);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
		final String currentMonth = sdf.format(cal.getTime());

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("時給を入力");
		LinearLayout lay = new LinearLayout(this);
		lay.setOrientation(LinearLayout.VERTICAL);
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		lay.addView(input);
		// Layout params exist only after addView, and because the parent is a LinearLayout they
		// are LinearLayout.LayoutParams, which the cast relies on; the margins are in pixels.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) input.getLayoutParams();
		params.rightMargin = 50;
		params.leftMargin = 50;

		input.setLayoutParams(params);
		alert.setView(lay);

		alert.setPositiveButton("認", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Empty input closes the dialog without sending a request.
				if(!(input.getText().toString().length() == 0)){
					// Kept in a field because the request completes later, in a separate callback.
					newBase = Integer.parseInt(input.getText().toString());
					String address = "https://server.example/m/er/pay/m.hourPayUpdt.do?workerId=" + workerId + "&position=" + position + "&chgeBase=" + newBase + "&applyDe=" + currentMonth;
					PayUpdateTask task = new PayUpdateTask();
					Logger.log(logTag, address);
					task.execute(address);
				}

			}
		});

		alert.setNegativeButton("キャンセルの", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.show();
	}


	/**
	 * Sets the editRefuse flag after the default back handling; onResume finishes this activity
	 * whenever that flag reads "true".
	 */
	@Override
	public void onBackPressed() {


		super.onBackPressed();
		Logger.log(logTag, "onClick : backback");
		prefs.put("editRefuse", "true");
	}


	/**
	 * Handles every click target registered in setClickListeners. The month arrows and their
	 * surrounding layouts behave the same in pairs: forward returns to the current month and
	 * reloads through loadFromIntent, back switches to the previous month and reloads through
	 * loadPastMonth.
	 */
	@Override
	public void onClick(View v) {
		// This local value, one month before now in yyyy.MM form, is what the back buttons
		// display; it hides the pastMonth field filled from the server.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM", Locale.KOREA);
		String pastMonth = sdf.format(cal.getTime());


		switch(v.getId()) {
			case R.id.btn_edit_ib_go_rest:

				if (position == 11) { // 퇴직자
					Toast.makeText(getApplicationContext(), "退職者の情報は変更できません。", Toast.LENGTH_SHORT).show();
					break;
				}

				// Rest editing needs the item preference to read "true" (case ignored) and also
				// restStatus "P". When the preference is not true the billing screen opens
				// instead, and when it is true but the status differs nothing happens.
				if(prefs.get("item", "").equalsIgnoreCase("true")) {
					if (restStatus.equals("P")) {
						Intent goWorkerDayToRest = new Intent(ActivityDetailEmployee_v2.this, RestEditActivity_v2.class);
						goWorkerDayToRest.putExtra("workerId", workerId);
						// Passes the month label currently displayed.
						goWorkerDayToRest.putExtra("nowDate", this.monthText.getText().toString());
						startActivity(goWorkerDayToRest);
					}
				} else {
					startActivity(new Intent(this, InAppBillingActivity_v2.class));
				}


				break;
			case R.id.detail_employee_tv_paylay:

				showBaseRateDialog();

				break;
			case R.id.detail_employee_ib_back:
				Logger.log(logTag, "onClick : detail_employee_ib_back");
				// Same flag as onBackPressed, set before finishing.
				prefs.put("editRefuse", "true");
				finish();
				break;


			case R.id.detail_employee_ib_edit:

				// Settings are blocked for position 11, like rest editing above.
				if (position == 11) { // 퇴직자
					Toast.makeText(getApplicationContext(), "退職者の情報は変更できません。", Toast.LENGTH_SHORT).show();
					break;
				}

				Logger.log(logTag, "onClick : detail_employee_ib_edit : " + workerId);
				Bundle extras = new Bundle();
				extras.putString("workerId", workerId);
				extras.putString("mberNm", memberName);
				extras.putString("storeId", storeId);
				// restType and restSttus are forwarded unchanged from the Intent that launched
				// this screen.
				extras.putString("restType", this.getIntent().getExtras().getString("restType"));
				extras.putString("restSttus", this.getIntent().getExtras().getString("restSttus"));

				Intent nextIntent = new Intent(ActivityDetailEmployee_v2.this, ActivityEmpsetting_v2.class);
				nextIntent.putExtras(extras);
				ActivityDetailEmployee_v2.this.startActivity(nextIntent);

				break;

			case R.id.detail_employee_tv_afterMonth:
				Logger.log(logTag, "onClick : detail_employee_tv_afterMonth");

				// The forward arrow hides itself and shows the back arrow, since only two months
				// can be viewed.
				nextMonthButton.setVisibility(View.GONE);
				prevMonthButton.setVisibility(View.VISIBLE);

				monthText.setText(currentMonthLabel);
				currentMonthMode = true;

				// Re-binds recordList at once so the list stays attached during loading; the
				// working-list task binds a fresh adapter again once the rows are rebuilt.
				payListView.setAdapter(new PayHistoryAdapter(ActivityDetailEmployee_v2.this, R.layout.payhistory_custom_listview, recordList));
				payListView.deferNotifyDataSetChanged();
				// currentMonthMode is already true here, so a later onResume reloads the same
				// month.
				loadFromIntent();
				setTotalVisibility(0);


				break;

			case R.id.detail_employee_tv_beforeMonth:
				Logger.log(logTag, "onClick : detail_employee_tv_beforeMonth");

				nextMonthButton.setVisibility(View.VISIBLE);
				prevMonthButton.setVisibility(View.GONE);

				// monthText must show the previous month before PastWorkingLoadTask calls
				// buildRecords, which copies this label into each row.
				monthText.setText(pastMonth);
				currentMonthMode = false;

				payListView.setAdapter(new PayHistoryAdapter(ActivityDetailEmployee_v2.this, R.layout.payhistory_custom_listview, recordList));
				payListView.deferNotifyDataSetChanged();

				loadPastMonth();
				setTotalVisibility(1);

				break;

			// Same steps as the forward arrow.
			case R.id.detail_employee_ll_after:
				Logger.log(logTag, "onClick : detail_employee_ll_after");

				nextMonthButton.setVisibility(View.GONE);
				prevMonthButton.setVisibility(View.VISIBLE);

				monthText.setText(currentMonthLabel);
				currentMonthMode = true;

				payListView.setAdapter(new PayHistoryAdapter(ActivityDetailEmployee_v2.this, R.layout.payhistory_custom_listview, recordList));
				payListView.deferNotifyDataSetChanged();
				loadFromIntent();
				setTotalVisibility(0);

				break;

			// Same steps as the back arrow.
			case R.id.detail_employee_ll_before:
				Logger.log(logTag, "onClick : detail_employee_ll_before");

				nextMonthButton.setVisibility(View.VISIBLE);
				prevMonthButton.setVisibility(View.GONE);

				monthText.setText(pastMonth);
				currentMonthMode = false;

				payListView.setAdapter(new PayHistoryAdapter(ActivityDetailEmployee_v2.this, R.layout.payhistory_custom_listview, recordList));
				payListView.deferNotifyDataSetChanged();

				loadPastMonth();
				setTotalVisibility(1);

				break;
		}
	}



	/**
	 * Sets up helpers, views and month labels without fetching any data; onResume runs next and,
	 * with currentMonthMode true, calls loadFromIntent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// StrictMode with permitAll lifts the thread checks for this thread; the status bar color
		// is set only on Lollipop and later, where setStatusBarColor exists.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
// LOLLIPOP
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.parseColor("#52bd1f"));
			}

			StrictMode.setThreadPolicy(policy);
		}

		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_activity_detail_employee);

		Logger.log(logTag, "onCreate");

		moneyFormatter = new MoneyFormatter();
		streamReader = new StreamReader();
		timeFormatter = new DataHelper();
		prefs = new PrefStore(this);
		// Created before any adapter is built on it and before onResume can call buildRecords.
		recordList = new ArrayList<>();
		currentMonthMode = true;


		// Order matters: views must be bound before listeners are attached and before
		// setCurrentMonthLabel writes monthText.
		bindViews();
		setClickListeners();
		setCurrentMonthLabel();

		long systemTime = System.currentTimeMillis();
		Date date = new Date(systemTime);


		SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy", Locale.KOREA);
		SimpleDateFormat sdfMonth = new SimpleDateFormat("MM", Locale.KOREA);
		String nowMonth = new SimpleDateFormat("yyyy.MM", Locale.KOREA).format(date);
		// currentMonthLabel is what the forward buttons restore to monthText.
		currentMonthLabel = nowMonth;
		currentYear = sdfYear.format(date);
		currentMonthNumber = sdfMonth.format(date);

		payListView.setAdapter(new PayHistoryAdapter(ActivityDetailEmployee_v2.this, R.layout.payhistory_custom_listview, recordList));

		// The screen starts on the current month, so only the back arrow is visible.
		nextMonthButton.setVisibility(View.GONE);
	}

	/**
	 * Turns a press on the retire or advance icon into an action only when the finger lifts
	 * without having moved 200 pixels or more from its down point on either axis. Example: down at
	 * x 50, then a move to x 260 reaches 50 + 200, so touchActive becomes false and the later
	 * ACTION_UP does nothing. Returning true consumes every event, so these views receive no click
	 * callbacks.
	 */
	private View.OnTouchListener touchListener =
			new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {


					switch (v.getId()) {
						case R.id.detail_employee_ib_exfire:
							// For position 11 the icon stays off and no dialog opens.
							if(position != 11){
								if (event.getAction() == MotionEvent.ACTION_DOWN) {//손으로 눌렀을 떄
									touchStartX = event.getX();
									touchStartY = event.getY();
									touchActive = true;
									((ImageView)v).setImageResource(R.drawable.v2_correction_time_icon_off1);
								} else if (event.getAction() == MotionEvent.ACTION_UP) {    //손을 땟을때
									((ImageView)v).setImageResource(R.drawable.v2_correction_time_icon_on1);

									if (touchActive) {
										// This activity receives onDismiss so it can learn whether
										// the worker was retired.
										RetireDialog dialog = new RetireDialog(ActivityDetailEmployee_v2.this, storeId, workerId, memberName);
										dialog.setOnDismissListener(ActivityDetailEmployee_v2.this);
										dialog.show();
									}
								} else {
									// The press stays active while the pointer is within 200
									// pixels of the down point on both axes; otherwise it is
									// cancelled and the normal icon restored.
									if (!(touchStartX + 200 <= event.getX()) && !(touchStartX - 200 >= event.getX()) &&
											!(touchStartY + 200 <= event.getY()) && !(touchStartY - 200 >= event.getY())) {
										//터치되기 시작한것.
									} else {
										touchActive = false;
										((ImageView)v).setImageResource(R.drawable.v2_correction_time_icon_on1);
									}
								}
							} else {
								((ImageView)v).setImageResource(R.drawable.v2_correction_time_icon_off1);
							}


							break;
						case R.id.ib_advanceManger:
							if (event.getAction() == MotionEvent.ACTION_DOWN) {//손으로 눌렀을 떄
								touchStartX = event.getX();
								touchStartY = event.getY();
								touchActive = true;
								((ImageView)v).setImageResource(R.drawable.v2_correction_time_icon_off2);
							} else if (event.getAction() == MotionEvent.ACTION_UP) {    //손을 땟을때
								((ImageView)v).setImageResource(R.drawable.v2_correction_time_icon_on2);

								if (touchActive) {
									// Starts ActivityAdvance with no extras.
									Intent intent = new Intent(ActivityDetailEmployee_v2.this, ActivityAdvance.class);
									startActivity(intent);
								}
							} else {
								if (!(touchStartX + 200 <= event.getX()) && !(touchStartX - 200 >= event.getX()) &&
										!(touchStartY + 200 <= event.getY()) && !(touchStartY - 200 >= event.getY())) {
									//터치되기 시작한것.
								} else {
									touchActive = false;
									((ImageView)v).setImageResource(R.drawable.v2_correction_time_icon_on2);
								}
							}
							break;
					}

					return true;
				}
			};

	/**
	 * Only RetireDialog registers this listener here, so the cast holds. A result of "retire" sets
	 * editRefuse and closes the screen, and any other result keeps it open.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {

		if (((RetireDialog) dialog).getResult().equals("retire")) {

			prefs.put("editRefuse", "true");
			finish();

		}
	}


	/**
	 * Empties recordList so the attached adapter shows nothing until the next load rebuilds it;
	 * dayRecords is kept, which lets onResume rebuild rows through buildRecords(0) without a
	 * request.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Logger.log(logTag, "onPause");

		recordList.clear();
		pendingStrings.clear();
		pendingIds.clear();
	}

	/**
	 * Runs after onCreate and on every return from another screen. Flags in PrefStore are consumed
	 * by resetting them to "false". pastMonth forces a previous-month load; otherwise nowMonth
	 * rebuilds the current rows from the cached dayRecords, and then the month chosen by
	 * currentMonthMode is reloaded. editRefuse is checked last and finishes the activity.
	 */
	@Override
	protected void onResume() {


		super.onResume();

		if(prefs.get("editWorkTime", "").equals("true")) {
			prefs.put("editWorkTime", "false");
			// Re-binds the list when an edit of work times has been flagged.
			payListView.setAdapter(new PayHistoryAdapter(ActivityDetailEmployee_v2.this, R.layout.payhistory_custom_listview, recordList));
		}

		if(prefs.get("pastMonth", "").equals("true")) {
			Logger.log(logTag, "111111111111");
			prefs.put("pastMonth", "false");

			loadPastMonth();

		} else {
			Logger.log(logTag, "22222222222");

			if(prefs.get("nowMonth", "").equals("true")) {
				prefs.put("nowMonth", "false");
				// Uses the dayRecords left from the last load, before the reload below replaces
				// them.
				buildRecords(0);
			}

			if(currentMonthMode) {
				Logger.log(logTag, "111111111111");
				loadFromIntent();
			} else {
				Logger.log(logTag, "22222222222");
				loadPastMonth();
			}
		}


		if (prefs.get("editRefuse", "").equals("true")) {
			finish();
		}

	}

	/**
	 * Sends the rate-change request built by showBaseRateDialog and applies newBase when the
	 * server reports success.
	 */
	private class PayUpdateTask extends AsyncTask<String, String, String> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {
// 1. URL을 만든다.
// 2. HttpURLConnection 접속한다.
// 3. 데이터 읽기
// 4. UI 수정
			StringBuilder output = new StringBuilder();
			// Only the first URL argument is used.
			String address = urls[0];
			try {
				URL url = new URL(address);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				if (con != null){
					con.setConnectTimeout(3000);//3초 이상 넘어가면 연결 포기
					con.setUseCaches(false);
					int resp_code = con.getResponseCode();//코드 확인, 응답 확인하고, 읽어오기..
					// A status other than 200, or any exception, leaves the output empty, so
					// handleResponse fails to parse it and only logs the JSONException.
					if (resp_code == HttpURLConnection.HTTP_OK){
// 서버에서 읽어 오는 부분
						InputStream input = con.getInputStream(); //input 스트림 생성
						BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
						// Lines are joined without separators, which still yields the same JSON
						// body.
						while(true) {
							String line = reader.readLine();
							if(line == null) break;
							output.append(line);
						}
						reader.close();
					}
					con.disconnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return output.toString();
		}
		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}
		/**
		 * Success requires title "payUpdt" and result "success"; then baseCost takes newBase, so
		 * later summaries show the new rate. Any other parsed response shows the failure toast.
		 */
		protected void handleResponse(String json) {
			try {
// Data전송을 잘 받았는지 확인
				JSONObject job = new JSONObject(json);

				if(job.getString("title").equals("payUpdt") && job.getString("result").equals("success")) {
					baseCost = newBase;
					if(payForTimeText != null && moneyFormatter != null) {
						payForTimeText.setText(moneyFormatter.format(newBase));
						Toast.makeText(getApplicationContext(), "変更を完了しました", Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(getApplicationContext(), "変更に失敗しました", Toast.LENGTH_LONG).show();
				}

			} catch(JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * First step of the previous-month chain: fetches the same worker detail as
	 * AllPayInfoLoadTask, but takes plusCost, restAllowance, cost and advance from pviosPayInfo.
	 */
	private class BasicInfoLoadTask extends AsyncTask<String, String, String> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Creates the dialog only when none is open, so a chain never shows two.
			if(loadingDialog == null){
				loadingDialog = new LoadingDialog(ActivityDetailEmployee_v2.this);
				loadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... urls) {
// 1. URL을 만든다.
// 2. HttpURLConnection 접속한다.
// 3. 데이터 읽기
// 4. UI 수정
			StringBuilder output = new StringBuilder();
			String address = "https://server.example/m/er/worker/detail/m.detailWorker2.do?workerId=" + workerId;
			try {
				URL url = new URL(address);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				if (con != null){
					con.setConnectTimeout(3000);//3초 이상 넘어가면 연결 포기
					con.setUseCaches(false);
					int resp_code = con.getResponseCode();//코드 확인, 응답 확인하고, 읽어오기..
					if (resp_code == HttpURLConnection.HTTP_OK){
// 서버에서 읽어 오는 부분
						InputStream input = con.getInputStream(); //input 스트림 생성
						BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
						while(true) {
							String line = reader.readLine();
							if(line == null) break;
							output.append(line);
						}
						reader.close();
					}
					con.disconnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return output.toString();
		}
		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}
		protected void handleResponse(String json) {
			try {
// Data전송을 잘 받았는지 확인
				JSONObject job = new JSONObject(json);
				// When result is not success nothing is parsed, and the fields keep their earlier
				// values.
				if(job.getString("result").equalsIgnoreCase("success")){
					basicInfoJson = job.getString("basicInfo");
					JSONObject joBasicInfo = new JSONObject(basicInfoJson);
					workerIdFromServer = joBasicInfo.getString("s_workerId");
					pastMonth = joBasicInfo.getString("s_pastMonth"); // 지난달
					firstWeekEnd = joBasicInfo.getInt("i_firstWeekEnd");
					firstPastWeekEnd = joBasicInfo.getInt("i_firstPastWeekEnd");
					weekPoint = joBasicInfo.getInt("i_weekPoint");
					nowLastDay = joBasicInfo.getInt("i_nowLastDay");
					pastLastDay = joBasicInfo.getInt("i_pastLastDay");

					Logger.log(logTag, "직원아이디 : " + workerIdFromServer);
					Logger.log(logTag, "지난달 : " + pastMonth);
					Logger.log(logTag, "i_firstWeekEnd : " + firstWeekEnd);
					Logger.log(logTag, "i_firstPastWeekEnd : " + firstPastWeekEnd);
					Logger.log(logTag, "i_weekPoint : " + weekPoint);
					Logger.log(logTag, "i_nowLastDay : " + nowLastDay);
					Logger.log(logTag, "i_pastLastDay : " + pastLastDay);

					payInfoJson = job.getString("payInfo");
					JSONObject payInfo = new JSONObject(payInfoJson);

					unit = payInfo.getInt("i_unit");
					baseCost = payInfo.getInt("i_base");
					regDate = payInfo.getString("s_regDe");
					changedBase = payInfo.getInt("i_chgeBase");
					applyDate = payInfo.getString("s_applyDe");
					cost = payInfo.getInt("i_cost");
					pastCost = payInfo.getInt("i_pastCost");
					advance = payInfo.getInt("i_advance");
					pastAdvance = payInfo.getInt("i_pastAdvance");
					previousPayInfo = job.getString("pviosPayInfo");
					JSONObject previousInfo = new JSONObject(previousPayInfo);

					// The cost and advance read from payInfo above are replaced here by the
					// pviosPayInfo values, which updateSummary then shows.
					plusCost = previousInfo.getInt("plusCost");
					restAllowance = previousInfo.getInt("restAllowance");
					cost = previousInfo.getInt("cost");
					advance = previousInfo.getInt("advance");

					totalTimeJson = job.getString("totTime");
					JSONObject totalTimeInfo = new JSONObject(totalTimeJson);

					// When the data text contains "null", the totals keep their earlier values.
					if(!totalTimeInfo.getString("data").contains("null")) {
						totalHour = totalTimeInfo.getInt("i_tot_hour");
						totalMinute = totalTimeInfo.getInt("i_tot_min");
					}

					previousTotalTimeJson = job.getString("pviosTotTime");
					JSONObject previousTotalInfo = new JSONObject(previousTotalTimeJson);

					if(!previousTotalInfo.getString("data").contains("null")) {
						previousTotalHour = previousTotalInfo.getInt("i_pvios_tot_hour");
						previousTotalMinute = previousTotalInfo.getInt("i_pvios_tot_min");
					}

					Logger.log(logTag, " 총급여 : " + previousInfo.getString("cost"));
					Logger.log(logTag, " 야간수당 : " + previousInfo.getString("plusCost"));
					Logger.log(logTag, " 가불 : " + previousInfo.getString("advance"));
					Logger.log(logTag, " 주휴수당 : " + previousInfo.getString("restAllowance"));
					Logger.log(logTag, "기본급 : " + baseCost);
					Logger.log(logTag, "적용일 : " + regDate);
					Logger.log(logTag, "바뀔 기본급 : " + changedBase);
					Logger.log(logTag, "적용예정일 : " + applyDate);
					Logger.log(logTag, "이달 급여 : " + cost);
					Logger.log(logTag, "지난달 급여 : " + pastCost);
					Logger.log(logTag, "이달 가불액 : " + advance);
					Logger.log(logTag, "지난달 가불액 : " + pastAdvance);


					totalTimeJson = job.getString("pviosPayInfo");

					updateSummary();

				}

			} catch(JSONException e) {
				e.printStackTrace();
			}

			// Started after the try block, so the working list still loads and the loading dialog
			// still closes when this response failed to parse.
			PastWorkingLoadTask task = new PastWorkingLoadTask();
			task.execute();

		}

	}

	/**
	 * Second step of the previous-month chain: fills dayRecords from pastWorkingList, dismisses
	 * the loading dialog and rebuilds the rows for mode 1.
	 */
	private class PastWorkingLoadTask extends AsyncTask<String, String, String> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {
// 1. URL을 만든다.
// 2. HttpURLConnection 접속한다.
// 3. 데이터 읽기
// 4. UI 수정
			StringBuilder output = new StringBuilder();
			String address = "https://server.example/m/er/worker/detail/m.pastWorkingListSelt.do?workerId=" + workerId;
			try {
				URL url = new URL(address);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				if (con != null){
					con.setConnectTimeout(3000);//3초 이상 넘어가면 연결 포기
					con.setUseCaches(false);
					int resp_code = con.getResponseCode();//코드 확인, 응답 확인하고, 읽어오기..
					if (resp_code == HttpURLConnection.HTTP_OK){
// 서버에서 읽어 오는 부분
						InputStream input = con.getInputStream(); //input 스트림 생성
						BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
						while(true) {
							String line = reader.readLine();
							if(line == null) break;
							output.append(line);
						}
						reader.close();
					}
					con.disconnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return output.toString();
		}
		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}
		protected void handleResponse(String json) {
			try {

				JSONObject job = new JSONObject(json);
				if(job.getString("result").equalsIgnoreCase("success")){
					pastWorkingListJson = job.getString("pastWorkingList");
					JSONObject joPastWorkingList = new JSONObject(pastWorkingListJson);

					// A data text containing "null" means there are no commutes; dayRecords stays
					// empty and every day gets a placeholder row.
					if(joPastWorkingList.getString("data").contains("null")) {
						Logger.log(logTag, "한번도 일을 안했습니다.");

					} else {
						listJson = joPastWorkingList.getString("list");
						JSONArray ja = new JSONArray(listJson);

						for(int i = 0; i < ja.length(); i++){

							JSONObject jo = ja.getJSONObject(i);

							commuteId = jo.getInt("i_commuteId");
							date = jo.getInt("i_date");
							goOfficeDate = jo.getString("s_goOfficeDate");
							goOfficeTime = jo.getString("s_goOfficeTime");


							// A commute without a leave date is stored with "0" strings and zero
							// hours and minutes, the same values placeholder rows use.
							if(jo.has("s_leaveOfficeDate")) {
								leaveOfficeDate = jo.getString("s_leaveOfficeDate");
								leaveOfficeTime = jo.getString("s_leaveOfficeTime");
								hour = jo.getInt("i_hour");
								minute = jo.getInt("i_min");
							} else {
								leaveOfficeDate = "0";
								leaveOfficeTime = "0";
								hour = 0;
								minute = 0;
							}

							Logger.log(logTag, "i_date 출근날 : " + date);
							Logger.log(logTag, "s_goOfficeDate 출근 날짜 : " + goOfficeDate);
							Logger.log(logTag, "s_goOfficeTime 출근 시간 : " + goOfficeTime);
							Logger.log(logTag, "s_leaveOfficeDate 퇴근 날짜 : " + leaveOfficeDate);
							Logger.log(logTag, "s_leaveOfficeTime 퇴근 시간 : " + leaveOfficeTime);
							Logger.log(logTag, "i_hour 일한 시간 : " + hour + ":" + minute);

							// Each commute is copied into a new object holding exactly the keys
							// buildRecords reads.
							JSONArray commutes = new JSONArray();
							JSONObject joP = new JSONObject();

							joP.put("i_commuteId", commuteId);
							joP.put("i_date", date);
							joP.put("s_goOfficeDate", goOfficeDate);
							joP.put("s_goOfficeTime", goOfficeTime);
							joP.put("s_leaveOfficeDate", leaveOfficeDate);
							joP.put("s_leaveOfficeTime", leaveOfficeTime);
							joP.put("i_hour", hour);
							joP.put("i_min", minute);

							commutes.put(joP);

							// A later commute on the same day is appended to that day's array; the
							// new one-element array is used only for the day's first commute.
							if(dayRecords.containsKey(date)){
								Logger.log(logTag, "arrayHashMap : " + dayRecords.get(date));
								dayRecords.get(date).put(joP);

							} else {
								dayRecords.put(date, commutes);
							}

						}

					}

				}

			} catch(JSONException e) {
				e.printStackTrace();
			}

			// Closing here ends the dialog opened by BasicInfoLoadTask.
			if(loadingDialog != null){
				loadingDialog.dismiss();
				loadingDialog = null;
			}

			// Runs even after a parse failure, so the list always shows at least one row per day
			// of the previous month.
			buildRecords(1);
			payListView.setAdapter(new PayHistoryAdapter(ActivityDetailEmployee_v2.this, R.layout.payhistory_custom_listview, recordList));
			payListView.deferNotifyDataSetChanged();
		}

	}


	/**
	 * First step of the current-month chain: reads basicInfo, payInfo, AllPayInfo and both time
	 * totals, refreshes the summary and starts NowWorkingLoadTask.
	 */
	private class AllPayInfoLoadTask extends AsyncTask<String, String, String> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Skipped while the activity is finishing, in addition to the check that none is
			// already open.
			if(loadingDialog == null && !isFinishing()) {
				loadingDialog = new LoadingDialog(ActivityDetailEmployee_v2.this);
				loadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... urls) {
// 1. URL을 만든다.
// 2. HttpURLConnection 접속한다.
// 3. 데이터 읽기
// 4. UI 수정
			StringBuilder output = new StringBuilder();
			String address = "https://server.example/m/er/worker/detail/m.detailWorker2.do?workerId=" + workerId;
			try {
				URL url = new URL(address);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				if (con != null){
					con.setConnectTimeout(3000);//3초 이상 넘어가면 연결 포기
					con.setUseCaches(false);
					int resp_code = con.getResponseCode();//코드 확인, 응답 확인하고, 읽어오기..
					if (resp_code == HttpURLConnection.HTTP_OK){
// 서버에서 읽어 오는 부분
						InputStream input = con.getInputStream(); //input 스트림 생성
						BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
						while(true) {
							String line = reader.readLine();
							if(line == null) break;
							output.append(line);
						}
						reader.close();
					}
					con.disconnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return output.toString();
		}
		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}
		protected void handleResponse(String json) {
			try {
// Data전송을 잘 받았는지 확인
				JSONObject job = new JSONObject(json);
				if(job.getString("result").equalsIgnoreCase("success")){
					basicInfoJson = job.getString("basicInfo");
					JSONObject joBasicInfo = new JSONObject(basicInfoJson);
					workerIdFromServer = joBasicInfo.getString("s_workerId");
					pastMonth = joBasicInfo.getString("s_pastMonth"); // 지난달
					firstWeekEnd = joBasicInfo.getInt("i_firstWeekEnd");
					firstPastWeekEnd = joBasicInfo.getInt("i_firstPastWeekEnd");;
					weekPoint = joBasicInfo.getInt("i_weekPoint");
					nowLastDay = joBasicInfo.getInt("i_nowLastDay");
					pastLastDay = joBasicInfo.getInt("i_pastLastDay");

					Logger.log(logTag, "직원아이디 : " + workerIdFromServer);
					Logger.log(logTag, "지난달 : " + pastMonth);
					Logger.log(logTag, "i_firstWeekEnd : " + firstWeekEnd);
					Logger.log(logTag, "i_firstPastWeekEnd : " + firstPastWeekEnd);
					Logger.log(logTag, "i_weekPoint : " + weekPoint);
					Logger.log(logTag, "i_nowLastDay : " + nowLastDay);
					Logger.log(logTag, "i_pastLastDay : " + pastLastDay);




					payInfoJson = job.getString("payInfo");
					JSONObject payInfo = new JSONObject(payInfoJson);

					unit = payInfo.getInt("i_unit");
					baseCost = payInfo.getInt("i_base");
					changedBase = payInfo.getInt("i_chgeBase");
					applyDate = payInfo.getString("s_applyDe");
					cost = payInfo.getInt("i_cost");
					pastCost = payInfo.getInt("i_pastCost");
					advance = payInfo.getInt("i_advance");
					pastAdvance = payInfo.getInt("i_pastAdvance");

					allPayInfoJson = job.getString("AllPayInfo");
					JSONObject allPayInfo = new JSONObject(allPayInfoJson);

					// AllPayInfo carries these two amounts as strings, so they are converted with
					// Integer.parseInt rather than read with getInt.
					plusCost = Integer.parseInt(allPayInfo.getString("plusCost"));
					restAllowance = Integer.parseInt(allPayInfo.getString("restAllowance"));

					totalTimeJson = job.getString("totTime");
					JSONObject totalTimeInfo = new JSONObject(totalTimeJson);

					if(!totalTimeInfo.getString("data").contains("null")) {
						totalHour = totalTimeInfo.getInt("i_tot_hour");
						totalMinute = totalTimeInfo.getInt("i_tot_min");
					}

					previousTotalTimeJson = job.getString("pviosTotTime");
					JSONObject previousTotalInfo = new JSONObject(previousTotalTimeJson);

					if(!previousTotalInfo.getString("data").contains("null")) {
						previousTotalHour = previousTotalInfo.getInt("i_pvios_tot_hour");
						previousTotalMinute = previousTotalInfo.getInt("i_pvios_tot_min");
					}

					Logger.log(logTag, " 총급여 : " + allPayInfo.getString("cost"));
					Logger.log(logTag, " 야간수당 : " + allPayInfo.getString("plusCost"));
					Logger.log(logTag, " 가불 : " + allPayInfo.getString("advance"));
					Logger.log(logTag, " 주휴수당 : " + allPayInfo.getString("restAllowance"));
					Logger.log(logTag, "기본급 : " + baseCost);
					Logger.log(logTag, "적용일 : " + regDate);
					Logger.log(logTag, "바뀔 기본급 : " + changedBase);
					Logger.log(logTag, "적용예정일 : " + applyDate);
					Logger.log(logTag, "이달 급여 : " + cost);
					Logger.log(logTag, "지난달 급여 : " + pastCost);
					Logger.log(logTag, "이달 가불액 : " + advance);
					Logger.log(logTag, "지난달 가불액 : " + pastAdvance);

					updateSummary();


				}

			} catch(JSONException e) {
				e.printStackTrace();
			}

			// Started whatever the outcome above, mirroring BasicInfoLoadTask.
			NowWorkingLoadTask task = new NowWorkingLoadTask();
			task.execute();
		}

	}

	/**
	 * Second step of the current-month chain: fills dayRecords from nowWorkingList, dismisses the
	 * loading dialog and rebuilds the rows for mode 0.
	 */
	private class NowWorkingLoadTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {
// 1. URL을 만든다.
// 2. HttpURLConnection 접속한다.
// 3. 데이터 읽기
// 4. UI 수정
			StringBuilder output = new StringBuilder();
			String address = "https://server.example/m/er/worker/detail/m.nowWorkingListSelt.do?workerId=" + workerId;
			try {
				URL url = new URL(address);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				if (con != null){
					con.setConnectTimeout(3000);//3초 이상 넘어가면 연결 포기
					con.setUseCaches(false);
					int resp_code = con.getResponseCode();//코드 확인, 응답 확인하고, 읽어오기..
					if (resp_code == HttpURLConnection.HTTP_OK){
// 서버에서 읽어 오는 부분
						InputStream input = con.getInputStream(); //input 스트림 생성
						BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
						while(true) {
							String line = reader.readLine();
							if(line == null) break;
							output.append(line);
						}
						reader.close();
					}
					con.disconnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return output.toString();
		}
		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}
		protected void handleResponse(String json) {
			try {
// Data전송을 잘 받았는지 확인
				JSONObject job = new JSONObject(json);
				if(job.getString("result").equalsIgnoreCase("success")){
					nowWorkingListJson = job.getString("nowWorkingList");
					JSONObject joNowWorkingList = new JSONObject(nowWorkingListJson);

					if(joNowWorkingList.getString("data").contains("null")) {
						Logger.log(logTag, "한번도 일을 안했습니다.");

					} else {
						listJson = joNowWorkingList.getString("list");
						JSONArray ja = new JSONArray(listJson);

						for(int i = 0; i < ja.length(); i++) {


							JSONObject jo = ja.getJSONObject(i);

							commuteId = jo.getInt("i_commuteId");
							// Overwrites workerIdFromServer with each list item's id.
							workerIdFromServer = jo.getString("s_workerId");
							date = jo.getInt("i_date");
							goOfficeDate = jo.getString("s_goOfficeDate");
							goOfficeTime = jo.getString("s_goOfficeTime");

							if(jo.has("s_leaveOfficeDate")) {
								leaveOfficeDate = jo.getString("s_leaveOfficeDate");
								leaveOfficeTime = jo.getString("s_leaveOfficeTime");
								hour = jo.getInt("i_hour");
								minute = jo.getInt("i_min");
							} else {
								leaveOfficeDate = "0";
								leaveOfficeTime = "0";
								hour = 0;
								minute = 0;
							}

							Logger.log(logTag, "i_commuteId 출근아이디 : " + commuteId);
							Logger.log(logTag, "i_date 출근날 : " + date);
							Logger.log(logTag, "s_goOfficeDate 출근 날짜 : " + goOfficeDate);
							Logger.log(logTag, "s_goOfficeTime 출근 시간 : " + goOfficeTime);
							Logger.log(logTag, "s_leaveOfficeDate 퇴근 날짜 : " + leaveOfficeDate);
							Logger.log(logTag, "s_leaveOfficeTime 퇴근 시간 : " + leaveOfficeTime);
							Logger.log(logTag, "i_hour 일한 시간 : " + hour + ":" + minute);

							JSONArray commutes = new JSONArray();
							JSONObject joP = new JSONObject();

							joP.put("i_commuteId", commuteId);
							joP.put("i_date", date);
							joP.put("s_goOfficeDate", goOfficeDate);
							joP.put("s_goOfficeTime", goOfficeTime);
							joP.put("s_leaveOfficeDate", leaveOfficeDate);
							joP.put("s_leaveOfficeTime", leaveOfficeTime);
							joP.put("i_hour", hour);
							joP.put("i_min", minute);

							commutes.put(joP);

							if(dayRecords.containsKey(date)){
								Logger.log(logTag, "arrayHashMap : " + dayRecords.get(date));
								dayRecords.get(date).put(joP);
							} else {
								dayRecords.put(date, commutes);
							}


						}


					}

				}

			} catch(JSONException e) {
				e.printStackTrace();
			}

			// The dialog is left untouched when the activity is finishing.
			if(loadingDialog != null && !isFinishing()){
				loadingDialog.dismiss();
				loadingDialog = null;
			}

			// Builds the current-month rows, using the text in monthText as each row's label.
			buildRecords(0);
			payListView.setAdapter(new PayHistoryAdapter(ActivityDetailEmployee_v2.this, R.layout.payhistory_custom_listview, recordList));
			payListView.deferNotifyDataSetChanged();
		}

	}
	/**
	 * One list row. title is empty for a day's second and later commutes, and monthIndex is 0 for
	 * the current month and 1 for the previous one. position is copied from the activity when the
	 * row is created, so later changes to the activity's position do not reach existing rows.
	 */
	public class WorkRecord {
		public String title, goTime, leaveTime, goDate, leaveDate, monthLabel;
		public int hours, minutes, commuteId, day, monthIndex, position;

		public WorkRecord(String title, String goDate, String goTime, String leaveDate, String leaveTime, int hours , int minutes, int commuteId, int day, String monthLabel, int monthIndex) {
			this.title = title;
			this.goTime = goTime;
			this.leaveTime = leaveTime;
			this.goDate = goDate;
			this.leaveDate  = leaveDate;
			this.hours = hours;
			this.minutes = minutes;
			this.commuteId = commuteId;
			this.day = day;
			this.monthLabel = monthLabel;
			this.monthIndex = monthIndex;
			this.position = ActivityDetailEmployee_v2.this.position;
		}
	}
}

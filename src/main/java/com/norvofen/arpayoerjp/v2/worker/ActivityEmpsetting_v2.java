/*
 * Edits one worker's pay settings: it loads the worker's pay and weekly rest data from the server,
 * shows it, and lets the user change the hourly wage, job level, dependents, apply date and rest
 * days before posting them back. onResume calls loadWorkerInfo, which fills shared fields such as
 * changeBase, position, restWeeks and applyDate on the UI thread and then the views. Click
 * handlers, dialogs and the rest-day screen's result then modify those same fields. Saving in
 * onClick turns the fields into a query string and hands it to PayUpdateTask, whose onPostExecute
 * closes the screen on success. The static WeekMoneyStore.items list is cleared on create, on back
 * and after a successful save.
 */
package com.norvofen.arpayoerjp.v2.worker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.R;
import com.norvofen.arpayoerjp.v2.retire.RetireDialog;
import com.norvofen.arpayoerjp.v2.rest.RestActivity_v2;
import com.norvofen.inappbilling.InAppBillingActivity_v2;
import com.norvofen.util.DataHelper;
import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;
import com.norvofen.util.PrefStore;
import com.norvofen.util.StreamReader;
import com.norvofen.util.UrlEncoder;
import com.norvofen.util.WeekMoneyStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the buttons, the item listener for the level spinner and
 * the dismiss listener for the retire dialog; each callback dispatches on the view or dialog it
 * receives.
 */
public class ActivityEmpsetting_v2 extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, DialogInterface.OnDismissListener {

	final String tag = "ActivityEmpsetting";

	ImageView saveButton, callIcon, restFlagIcon, backButton;
	private EditText familyInput;
	TextView titleText, payText, normalDateText, payViewText, phoneText, regDeText;
	Spinner levelSpinner;
	ImageButton guideButton, retireButton;

	ArrayList<String> levelNames;
	ArrayAdapter<String> levelAdapter;
	ArrayList<Object> cachedItems = null;

	MoneyFormatter priceFormatter;
	PrefStore prefStore;
	WeekMoneyStore weekMoneyStore = new WeekMoneyStore();
	WeekTimeDialog weekTimeDialog;

	URL infoUrl;
	HashMap<String, Integer> dayIndexMap;
	DataHelper zeroPadder;
	UrlEncoder urlEncoder;
	StreamReader streamReader;

	String workerId, memberName, restType, restSttus, startDate, mobileNo, dependents, payWorkerId, applyDe, regDe, storeId;
	String selectedLevel, responseJson = "", payInfoJson, restInfoJson, applyDate, changeBaseText;
	Boolean edited = false;

	int pickYear, pickMonth, pickDay;
	int buttonWidth, buttonHeight;
	int position, changeBase, baseSalary, restFlag;
	int sunFlag, monFlag, tueFlag, wedFlag, thuFlag, friFlag, satFlag;
	int sunRest, monRest, tueRest, wedRest, thuRest, friRest, satRest;
	/**
	 * Field initialisers read the per-day fields while they are still 0, so weekSaved and
	 * weekLoaded both start as seven zeros.
	 */
	int[] weekSaved = new int[]{sunRest, monRest, tueRest, wedRest, thuRest, friRest, satRest};
	int[] weekLoaded = new int[]{sunFlag, monFlag, tueFlag, wedFlag, thuFlag, friFlag, satFlag};
	/**
	 * Rest days in Monday-to-Sunday order (index 0 is Monday, 6 is Sunday), matching the s_week
	 * keys read from the server and the tempWeek parameters sent on save; null until first loaded
	 * or returned by the rest-day screen.
	 */
	int[] restWeeks;

	int pendingCount = 0;
	/**
	 * Request code used when starting the rest-day screen; onActivityResult reads the days back
	 * when the result code is 100.
	 */
	final int restRequestCode = 100;

	PayUpdateTask updateTask;

	/**
	 * Sends the pay update as a GET request off the UI thread and handles the JSON reply back on
	 * it; execute receives a one-element String array holding the full URL.
	 */
	private class PayUpdateTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Returns the response body with its line breaks removed; on a non-200 status it returns
		 * an empty string, and on an exception it returns whatever was read before the failure.
		 */
		protected String fetchUrl(String... url) {
			StringBuilder sb = new StringBuilder();
			try {
				URL urlCon = new URL(url[0]);
				HttpURLConnection conn = (HttpURLConnection) urlCon.openConnection();

				if (conn != null) {
					// Only the connect phase is bounded at three seconds; reads use the
					// connection's default timeout.
					conn.setConnectTimeout(3000);
					conn.setUseCaches(false);

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
						String line;
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
						br.close();
					}
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sb.toString();
		}

		@Override
		protected void onPostExecute(Object result) {
			Logger.log(tag, "onPostExecute : " + result);

			// An empty string from fetchUrl makes the JSONObject constructor throw, so a failed
			// request ends in the catch below with no toast shown.
			String res = (String) result;

			try {
				JSONObject jsonObject = new JSONObject(res);
				String title = jsonObject.getString("title");
				String resultStr = jsonObject.getString("result");

				// Both fields must match: a reply titled payUpdt with result success clears the
				// shared week list and closes the screen, while any other well-formed reply only
				// shows the failure toast.
				if (title.equals("payUpdt") && resultStr.equals("success")) {
					Toast.makeText(getApplicationContext(), "変更を完了しました", Toast.LENGTH_LONG).show();
					WeekMoneyStore.items.clear();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "変更に失敗しました", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The array given to execute arrives here, and its first element is the URL.
			return fetchUrl((String[]) params);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// permitAll lifts the thread policy above Gingerbread, which lets loadWorkerInfo open its
		// connection directly on the UI thread from onResume.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// setStatusBarColor exists only from API 21, hence the nested check.
				getWindow().setStatusBarColor(Color.parseColor("#52bd1f"));
			}

			StrictMode.setThreadPolicy(policy);
		}

		// The no-title feature must be requested before setContentView installs the layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_activity_emp_setting);

		Logger.log(tag, "onCreate");

		// Empties the shared static week list so entries from an earlier screen do not carry over.
		WeekMoneyStore.items.clear();

		streamReader = new StreamReader();
		priceFormatter = new MoneyFormatter();
		urlEncoder = new UrlEncoder();
		weekTimeDialog = new WeekTimeDialog(this);
		prefStore = new PrefStore(this);
		zeroPadder = new DataHelper();
		dayIndexMap = new HashMap<>();
		cachedItems = new ArrayList<>();
		levelNames = new ArrayList<>();

		// Spinner entries come from the level string array; their order fixes the spinner indexes
		// that loadWorkerInfo and save translate to and from the server's position value.
		String[] levels = getResources().getStringArray(R.array.level);
		for (int i = 0; i < levels.length; i++) {
			levelNames.add(levels[i]);
		}

		levelAdapter = new ArrayAdapter<>(ActivityEmpsetting_v2.this, R.layout.v2_custom_sppiner, levelNames);
		// These extras are compared with equals later, in loadWorkerInfo and in the guide button
		// case.
		restType = getIntent().getStringExtra("restType");
		restSttus = getIntent().getStringExtra("restSttus");
		storeId = getIntent().getStringExtra("storeId");

		Logger.log("restType : ", restType);
		Logger.log("restSttus : ", restSttus);

		// Views must be looked up before listeners and the adapter are attached to them; the data
		// itself is filled later by onResume.
		bindViews();
		bindClickListeners();
		setupLevelSpinner();
	}

	public void onDismiss(DialogInterface dialog) {

		// Only the retire dialog registers this listener, so the cast holds; a result of retire
		// stores editRefuse as true in preferences and closes the screen, and any other result
		// keeps it open.
		RetireDialog retireDialog = (RetireDialog) dialog;

		if (retireDialog.getResult().equals("retire")) {
			prefStore.putString("editRefuse", "true");
			finish();
		}
	}

	protected void onResume() {
		super.onResume();

		Logger.log(tag, "onResume");

		// A delWeek value of true skips one reload and resets the flag, leaving the fields as they
		// are; every other resume, including the first one after onCreate, reloads from the
		// server.
		if (prefStore.getString("delWeek", "").equals("true")) {
			prefStore.putString("delWeek", "false");
		} else {
			loadWorkerInfo();
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.log("WindowFocus", "onWindowFocusChanged");

		super.onWindowFocusChanged(hasFocus);
	}

	// 연동 메소드 ============================================================================================
	public void loadWorkerInfo() {
		// Reads workerId from the intent, fetches pay and rest info synchronously, then fills the
		// views; a missing workerId only shows the load-error toast.
		Bundle bundle = getIntent().getExtras();
		workerId = bundle.getString("workerId");
		memberName = bundle.getString("mberNm");

		if (workerId == null) {
			Toast.makeText(getApplicationContext(), "データの読み込みに失敗しました。", Toast.LENGTH_LONG).show();
		} 

		else {
			try {
				infoUrl = new URL("https://server.example/m/er/pay/m.payInfo2.do?workerId=" + workerId);
				Logger.log(tag, infoUrl.toString());

				HttpURLConnection conn = (HttpURLConnection) infoUrl.openConnection();
				conn.connect();

				// readStream consumes the whole body; any network or read error jumps to the outer
				// catch, which logs it, and the view updates below still run with the field values
				// left from before.
				responseJson = streamReader.readStream(conn.getInputStream());

				try {
					JSONObject jsonObject = new JSONObject(responseJson);
					String result = jsonObject.getString("result");

					// Worker Data=================================================================================================
					if (result.equalsIgnoreCase("success")) {

						payInfoJson = jsonObject.getString("payInfo");
						JSONObject payInfo = new JSONObject(payInfoJson);
						String data = payInfo.getString("data");

						// Pay fields are taken only when data contains full; mobile number, start
						// date and dependents are optional and keep their previous values when the
						// server sends null.
						if (data.toString().contains("full")) {
							payWorkerId = payInfo.getString("s_workerId");
							changeBase = payInfo.getInt("i_chgeBase");
							position = payInfo.getInt("i_position");
							applyDe = payInfo.getString("s_applyDe");
							baseSalary = payInfo.getInt("i_base");
							regDe = payInfo.getString("s_regDe");

							if (!payInfo.isNull("s_mobileNo"))
								mobileNo = payInfo.getString("s_mobileNo");
							if (!payInfo.isNull("s_startDt"))
								startDate = payInfo.getString("s_startDt");
							if (!payInfo.isNull("i_dependents"))
								dependents = payInfo.getString("i_dependents");
						}

						// Rest Data========================================================================================================
						try {
							restInfoJson = jsonObject.getString("restInfo");

							JSONObject json = new JSONObject(restInfoJson);

							// restWeeks is loaded only while still null, so days returned by the
							// rest-day screen through onActivityResult, which runs before the
							// following onResume, are not overwritten by the server copy.
							if (restWeeks == null) {

								// Without full rest data, every day is set to 0 and restFlag to 0.
								if (json.getString("data").contains("full")) {

									restFlag = json.getInt("i_restFlag");

									restWeeks = new int[7];
									// Server keys are mapped Monday first into indexes 0 to 6.
									restWeeks[0] = json.getInt("s_weekMon");
									restWeeks[1] = json.getInt("s_weekTue");
									restWeeks[2] = json.getInt("s_weekWed");
									restWeeks[3] = json.getInt("s_weekThu");
									restWeeks[4] = json.getInt("s_weekFri");
									restWeeks[5] = json.getInt("s_weekSat");
									restWeeks[6] = json.getInt("s_weekSun");

								} else {

									restFlag = 0;

									restWeeks = new int[7];
									for (int i = 0; i < restWeeks.length; i++) {
										restWeeks[i] = 0;
									}
								}
							}

							// With status P the icon shows on when restFlag is 0 and off
							// otherwise; any other status, or a normal rest type checked next,
							// clears the icon.
							if (restSttus.equals("P")) {
								if (restFlag == 0) {
									restFlagIcon.setImageResource(R.drawable.v2_employesetup_icon_on);
								} else {
									restFlagIcon.setImageResource(R.drawable.v2_employesetup_icon_off);
								}

							} else {
								restFlagIcon.setImageResource(0);
							}

							if (restType.equals("normal")) {
								restFlagIcon.setImageResource(0);
							}

						} catch (Exception e) {
							// A missing restInfo key or any other failure in this block is treated
							// as no rest data and leaves the pay data in place.
							Logger.log("Rest데이터 없음", "Rest 데이터 없음");
						}

						Logger.log(tag, "기본급 : " + baseSalary);
						Logger.log(tag, "바뀔 기본급 : " + changeBase);
						Logger.log(tag, "포지션 : " + position);
						Logger.log(tag, "적용예정일 : " + applyDe);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				Logger.log(tag, e.getMessage());
			}

			// applyDe is copied but then replaced by today's date, so the apply date sent on save
			// is today in yyyy-MM-dd form until the date picker changes it.
			applyDate = applyDe;

			Date date = new Date();
			SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.KOREA);
			SimpleDateFormat month = new SimpleDateFormat("MM", Locale.KOREA);
			SimpleDateFormat day = new SimpleDateFormat("dd", Locale.KOREA);
			String normalDate = year.format(date) + "年 " + month.format(date) + "月 " + day.format(date) + "日";
			applyDate = year.format(date) + "-" + month.format(date) + "-" + day.format(date);
			normalDateText.setText(normalDate);

			// changeBaseText mirrors the loaded new wage; the pay dialog overwrites it, and save
			// parses it back into changeBase.
			payViewText.setText(priceFormatter.format(changeBase));
			changeBaseText = String.valueOf(changeBase);
			
			// Server positions of 11 and above sit one slot lower in the spinner, e.g. 12 selects
			// index 11; save adds the 1 back for indexes 11 and up.
			if (position >= 11) {
				position -= 1;
			}
			
			levelSpinner.setSelection(position);
			titleText.setText(memberName);
			familyInput.setText(dependents);

			// 입사일 날짜 형식.
			try {
				// With no start date the method returns here, so the phone text and weekday values
				// below are not updated on this load.
				if (startDate == null) {
					return;
				}

				// Reformats yyyy-MM-dd from the server into the 年 月 日 display form; an unparsable
				// date is logged, the joining-date view keeps its text, and the phone and weekday
				// steps still run.
				SimpleDateFormat original = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat change = new SimpleDateFormat("yyyy年 MM月 dd日");
				Date joinDate = original.parse(startDate);
				String joinDateText = change.format(joinDate);
				
				regDeText.setText(joinDateText);

			} catch (ParseException e) {
				e.printStackTrace();
			}

			phoneText.setText(mobileNo);

			// Any slot copied as 0 here is replaced with the wage by fillDefaultChangeBase on
			// save.
			weekSaved[0] = sunRest;
			weekSaved[1] = monRest;
			weekSaved[2] = tueRest;
			weekSaved[3] = wedRest;
			weekSaved[4] = thuRest;
			weekSaved[5] = friRest;
			weekSaved[6] = satRest;

			// Keys are single weekday characters, each mapped to the matching per-day value.
			dayIndexMap.put("日", sunRest);
			dayIndexMap.put("月", monRest);
			dayIndexMap.put("火", tueRest);
			dayIndexMap.put("水", wedRest);
			dayIndexMap.put("目", thuRest);
			dayIndexMap.put("金", friRest);
			dayIndexMap.put("土", satRest);
		}
	}

	/**
	 * Must run after setContentView in onCreate, because every later method uses these fields.
	 */
	public void bindViews() {
		familyInput = (EditText) findViewById(R.id.emp_setting_tv_family);
		backButton = (ImageView) findViewById(R.id.emp_setting_ib_back);
		saveButton = (ImageView) findViewById(R.id.emp_setting_ib_save);
		titleText = (TextView) findViewById(R.id.emp_setting_tv_title);
		payText = (TextView) findViewById(R.id.emp_setting_tv_pay);
		levelSpinner = (Spinner) findViewById(R.id.emp_setting_sp_level);
		restFlagIcon = (ImageView) findViewById(R.id.v2_employesetup_rest_flag);
		retireButton = (ImageButton) findViewById(R.id.v2_emp_setting_retire_btn);
		callIcon = (ImageView) findViewById(R.id.emp_setting_tv_call);
		normalDateText = (TextView) findViewById(R.id.emp_setting_tv_normalDate);
		payViewText = (TextView) findViewById(R.id.emp_setting_tv_pay_view);
		regDeText = (TextView) findViewById(R.id.emp_setting_tv_regde);
		phoneText = (TextView) findViewById(R.id.emp_setting_tv_phonenumber);
		// This button opens either the rest-day screen or the purchase screen; see onClick.
		guideButton = (ImageButton) findViewById(R.id.v2_v2_v2_v2);
	}

	public void bindClickListeners() {
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		normalDateText.setOnClickListener(this);
		guideButton.setOnClickListener(this);
		retireButton.setOnClickListener(this);
		payViewText.setOnClickListener(this);
		callIcon.setOnClickListener(this);
	}

	public void setupLevelSpinner() {
		levelSpinner.setPrompt("職級を選択");
		levelSpinner.setAdapter(levelAdapter);
		// Selecting an entry stores its label in selectedLevel, which save requires not to be the
		// prompt label.
		levelSpinner.setOnItemSelectedListener(this);
	}

	// 바뀐기본급 체크 메소드.
	public void checkChangeBase() {
		if (!String.valueOf(changeBase).equals(changeBaseText)) {
		}
	}

	public void fillDefaultChangeBase() {
		// Parses the current wage text into changeBase and writes it into every weekSaved slot
		// still 0; e.g. text 1200 with all slots 0 makes all seven 1200, while a slot already
		// holding 1000 is kept.
		changeBase = Integer.parseInt(changeBaseText);

		for (int i = 0; i <= 6; i++) {
			if (weekSaved[i] == 0) {
				weekSaved[i] = changeBase;
			}
		}
	}

	// OnClickListeners;=================================================================================================================
	public void onClick(View view) {

		switch (view.getId()) {

			case R.id.emp_setting_ib_save:

				Logger.log(tag, "emp_setting_ib_save");

				// Save is refused while the spinner shows the prompt label.
				if (selectedLevel.equals("職級を選択")) {
					Toast.makeText(getApplicationContext(), "職級を選択してください。", Toast.LENGTH_LONG).show();
					return;
				}

				// changeBase is refreshed from changeBaseText before the request is built.
				fillDefaultChangeBase();
				checkChangeBase();

				Logger.log(tag, "i_sun : " + sunFlag);
				Logger.log(tag, "i_mon : " + monFlag);
				Logger.log(tag, "i_tue : " + tueFlag);
				Logger.log(tag, "i_wed : " + wedFlag);
				Logger.log(tag, "i_thu : " + thuFlag);
				Logger.log(tag, "i_fri : " + friFlag);
				Logger.log(tag, "i_sat : " + satFlag);
				Logger.log(tag, "i_base : " + baseSalary);

				// 정기휴무 요일 체크.
				int restCount = 0;

				// With no rest data yet, all seven days count as 0.
				if (restWeeks == null) {
					restWeeks = new int[7];
				}

				// Any nonzero day sets restFlag to 1, and restFlag becomes 0 only when all seven
				// are 0; e.g. Tuesday alone set gives restCount 6 and restFlag 1.
				for (int j = 0; j < restWeeks.length; j++) {

					if (restWeeks[j] != 0) {
						restFlag = 1;
						Logger.log("restWeeks", j + "????" + restWeeks[j]);
					} else {
						restCount += 1;
					}
				}

				if (restCount == 7)
					restFlag = 0;

				/* 적용예정일 월요일로 구하기 */
				SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
				// Advances from tomorrow one day at a time until it reaches Monday, at most seven
				// steps, so the result is the next Monday after today: a Friday yields three days
				// on and a Monday yields seven.
				Calendar cal = Calendar.getInstance(Locale.KOREA);

				for (int i = 1; i <= 7; i++) {
					cal.add(Calendar.DATE, 1);

					if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
						break;
					}
				}

				String initialMondayString = fm.format(cal.getTime());

				int newPosition = levelSpinner.getSelectedItemPosition();

				// Undoes the load-time shift, so spinner index 11 is sent as position 12.
				if (newPosition >= 11) {
					newPosition += 1;
				}

				// Dependents is the only value that is URL-encoded; the other values are appended
				// as they are.
				String dependentsText = familyInput.getText().toString();

				// applyDe carries the chosen apply date, applyDate the next Monday, regDe the
				// apply date loaded from the server, base the unchanged loaded base wage and
				// chgeBase the possibly edited wage text.
				String payUpdateUrl = 
					"https://server.example/m/er/pay/m.payUpdt2.do?" + 
					"workerId=" + workerId + 
					"&position=" + newPosition +
					"&chgeBase=" + changeBaseText +
					"&applyDe=" + applyDate + 
					"&applyDate=" + initialMondayString + 
					"&base=" + baseSalary + 
					"&regDe=" + applyDe + 
					"&restFlag=" + restFlag + 
					"&dependents=" + Uri.encode(dependentsText) + 
					"&tempWeekMon=" + restWeeks[0] + 
					"&tempWeekTue=" + restWeeks[1] +
					"&tempWeekWed=" + restWeeks[2] +
					"&tempWeekThu=" + restWeeks[3] +
					"&tempWeekFri=" + restWeeks[4] +
					"&tempWeekSat=" + restWeeks[5] +
					"&tempWeekSun=" + restWeeks[6];

				Logger.log(tag, payUpdateUrl);
				// A new task is created for each save because an AsyncTask can execute only once.
				updateTask = new PayUpdateTask();
				updateTask.execute(new String[]{payUpdateUrl});
				break;

			case R.id.emp_setting_ib_back:
				// Leaving without saving also clears the shared week list.
				WeekMoneyStore.items.clear();
				finish();
				break;

			case R.id.emp_setting_tv_pay_view:
				showPayEditDialog();
				break;

			case R.id.v2_emp_setting_retire_btn:

				// The dialog receives storeId, workerId and name; onDismiss decides from its
				// result whether to close this screen.
				RetireDialog retireDialog = new RetireDialog(this, storeId, workerId, memberName);
				retireDialog.setOnDismissListener(this);
				retireDialog.show();
				break;
			case R.id.v2_v2_v2_v2: // ib_guide.
				// Rest-day editing depends on the stored item preference being true; otherwise the
				// purchase screen opens instead.
				if (prefStore.getString("item", "").equalsIgnoreCase("true")) {
					Logger.log(tag, "emp_newSetting_ib_guide");

					Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

					// Status S or rest type normal shows an empty-text toast and stays here;
					// otherwise the rest-day screen starts with the current days, or seven zeros
					// when none are loaded.
					if (restSttus.equals("S")) {
						toast.show();
						return;
					} else {
						if (restType.equals("normal")) {
							toast.show();
							return;
						}

						Intent intent = new Intent(ActivityEmpsetting_v2.this, RestActivity_v2.class);
						Bundle bundle = new Bundle();
						bundle.putIntArray("restWeeks", restWeeks == null ? new int[7] : restWeeks);
						bundle.putString("mberNm", memberName);
						// The int array travels inside a nested Bundle under the restWeeks key,
						// and the result is read back the same way.
						intent.putExtra("restWeeks", bundle);
						startActivityForResult(intent, restRequestCode);
					}
				}

				else{ // 인앱결제창으로 이동.
					Intent intent = new Intent(this, InAppBillingActivity_v2.class);
					startActivity(intent);
				}
				break;

			case R.id.emp_setting_tv_call:
				showCallConfirm();
				break;

			case R.id.emp_setting_tv_normalDate:
				Logger.log(tag, "emp_newSetting_tv_normalDate");
				showDatePicker();
				break;
		}
	}

	// 결과 받기
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles a result code of 100 carrying a restWeeks bundle; the running sum sets restFlag
		// to 1 once any day is nonzero, while an all-zero array leaves restFlag as it was until
		// save recomputes it.
		int sum = 0;
		switch (resultCode) {
			case 100:
				Logger.log(tag, "onActivityResult#########" + data);
				if (data.getBundleExtra("restWeeks") != null) {
					restWeeks = data.getBundleExtra("restWeeks").getIntArray("restWeeks");

					for (int i : restWeeks) {
						sum += i;
						if (sum != 0)
							restFlag = 1;
					}
				}
		}
	}

	// 전화 아이콘 클릭시 다이얼로그
	private void showCallConfirm() {
		// With no number loaded, no dialog is shown.
		if (mobileNo == null) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("お知らせ");
		builder.setMessage("通話されますか？");

		builder.setPositiveButton("接続", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobileNo));

				// Without CALL_PHONE the call waits for the permission request with code 1, which
				// onRequestPermissionsResult completes.
				int check = ActivityCompat.checkSelfPermission(ActivityEmpsetting_v2.this, Manifest.permission.CALL_PHONE);

				if (check != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(ActivityEmpsetting_v2.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
				} else {
					startActivity(callIntent);
				}
			}
		});

		builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	// 버전 23 이상에서 전화 권한이 없는지 확인
	private boolean needsCallPermission() {
		// Below API 23 permissions are granted at install, so only newer versions can report this
		// one as missing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}

	// 권한 거부 팝업.
	private void showPermissionSettingsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must choose either Cancel, which does nothing, or the
		// settings button.
		builder.setCancelable(false);
		builder.setTitle("案内").setMessage("電話をするためには、権限を許可した場合にのみ正常なサービス利用が可能です。アプリの権限設定画面に移動しますか？").setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton("設定移動", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 설정 화면으로 이동.
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// Opens this app's own details page in system settings, in a new task kept out of
				// history and recents.
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

				startActivityForResult(intent, 200); //int형 사용자 지정 상수
			}
		}).show();
	}

	/**
	 * Request code 1 matches the call dialog; a grant places the call to mobileNo after checking
	 * again, a denial offers the settings dialog, and an empty result array, as from a cancelled
	 * request, does nothing.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1:      // 전화 권한 요청 시 설정한 값.
				// 권한 수락
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {    // 버전 23 이상일 때 퍼미션 체크.
					if (needsCallPermission()) {                // 권한이 여전히 없는 경우
						showPermissionSettingsDialog();
					} else {                                    // 권한 허용된 경우 전화걸기.
						Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobileNo));

						int hasPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);

						if (hasPermission == PackageManager.PERMISSION_GRANTED) {
							startActivity(callIntent);
						}
					}
				}
				// 권한 거부
				else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
					showPermissionSettingsDialog();
				}
				break;
		}
	}

	private void showDatePicker() {

		Calendar c = Calendar.getInstance(); // 현재날짜.
		// The picker opens on today's date; pickMonth is 0-based, as Calendar returns it.
		pickYear = c.get(Calendar.YEAR);
		pickMonth = c.get(Calendar.MONTH);
		pickDay = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

			// 사용자가 OK를 눌렀을 때 호출된다.
			//그리고 사용자가 설정한 값을 변수에 저장한다.
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker months are 0-based, hence the +1 for both the check and the text,
				// e.g. index 2 becomes month 3; a past date leaves the shown and stored apply date
				// unchanged.
				if (isPastDate(year, monthOfYear + 1, dayOfMonth) == 0) { // 선택한 날짜가 오늘이거나 미래인 경우.
					normalDateText.setText(year + "年 " + zeroPadder.zeroPad(monthOfYear + 1) + "月 " + zeroPadder.zeroPad(dayOfMonth) + "日");
					applyDate = year + "-" + zeroPadder.zeroPad(monthOfYear + 1) + "-" + zeroPadder.zeroPad(dayOfMonth);
				} else {
					Toast.makeText(getApplicationContext(), "修正・変更の適用日を確認してください。", Toast.LENGTH_LONG).show();
				}
			}
		};

		DatePickerDialog datePicker = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, mDateSetListener, pickYear, pickMonth, pickDay);
		datePicker.show();
	}

	// 오늘 날짜와 비교.
	public Integer isPastDate(int year, int month, int day) {
		// Returns 1 when the picked date is before today and 0 for today or later; the month
		// argument is expected 1-based.
		int isPast = 0;

		String pickedDay = year + zeroPadder.zeroPad(month) + zeroPadder.zeroPad(day);

		Calendar calendar = Calendar.getInstance();
		// Both Calendars receive the month in the same 1-based form and keep the current time of
		// day, so their order follows the dates; the milliseconds between the two getInstance
		// calls can make today look past, which is why today is also compared as a string.
		calendar.set(year, month, day); // 선택한날짜.

		Date date = new Date();
		SimpleDateFormat y = new SimpleDateFormat("yyyy", Locale.KOREA);
		SimpleDateFormat m = new SimpleDateFormat("MM", Locale.KOREA);
		SimpleDateFormat d = new SimpleDateFormat("dd", Locale.KOREA);

		Calendar calendar2 = Calendar.getInstance();
		calendar2.set(Integer.parseInt(y.format(date)), Integer.parseInt(m.format(date)), Integer.parseInt(d.format(date)));

		String today = y.format(date) + m.format(date) + d.format(date);

		Logger.log(tag, pickedDay + " : " + today);

		int pastFlag;
		if (calendar2.getTimeInMillis() > calendar.getTimeInMillis()) { // 선택한 날짜가 오늘보다 과거일때

			Logger.log(tag, "今日の日付よりも前の日付です。");
			pastFlag = 1; // 과거면 1, 오늘이나 미래는 0.

		} else {
			pastFlag = 0;
		}

		// 오늘 날짜면 과거 판정과 상관없이 0.
		if (pickedDay.equals(today)) {
			Logger.log(tag, "今日です。");
		} else {
			// isPast stays 0 for today even when the millisecond comparison above called it past.
			isPast = pastFlag;
		}

		return isPast;
	}

	/**
	 * Asks for a new hourly wage in a number-only field; confirming with text shows it formatted
	 * and replaces changeBaseText, empty input changes nothing, and changeBase itself is updated
	 * only on save.
	 */
	private void showPayEditDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("時給を入力");

		// Set up the input
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		// The field is sized from the save button: 60% of its width, its full height, shifted
		// right by an eighth of its width, so a 200-pixel button gives a 120-wide field at x 25.
		buttonWidth = saveButton.getWidth();
		buttonHeight = saveButton.getHeight();

		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setLayoutParams(new LinearLayout.LayoutParams((int) (buttonWidth * 0.6), buttonHeight));
		input.setX(buttonWidth / 2 / 2 / 2);

		layout.addView(input);
		builder.setView(layout);
		builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog1, int which) {

				if (input.getText().toString().length() != 0) {
					int pay = Integer.parseInt(input.getText().toString());
					payViewText.setText(priceFormatter.format(pay));
					changeBaseText = String.valueOf(pay);
				}
			}

		});

		builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// position here is the adapter index, not the field of the same name.
		selectedLevel = levelNames.get(position);

		Logger.log(tag, "spinnerItemName : " + selectedLevel);
	}

	public void onNothingSelected(AdapterView<?> parent) {
		Toast.makeText(this, "何も押さない", Toast.LENGTH_LONG).show();
	}

	protected void onPause() {
		super.onPause();

		// cachedItems is emptied whenever the screen leaves the foreground.
		cachedItems.clear();
	}
}

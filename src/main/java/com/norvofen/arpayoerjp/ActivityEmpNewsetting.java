package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.norvofen.util.DataHelper;
import com.norvofen.util.Logger;
import com.norvofen.util.PrefStore;
import com.norvofen.util.StreamReader;
import com.norvofen.util.UrlEncoder;
import com.norvofen.util.WeekMoneyStore;

/**
 * "종업원 이름", "직급", "시급", "요일/시간/시급" 을 설정하는 액티비티
 * 
 * 설정 후 등록 버튼을 누르면 서버에 요청을 하고 서버는 등록 성공 여부를 응답함
 * 
 */
public class ActivityEmpNewsetting extends Activity implements
		View.OnClickListener, OnItemSelectedListener {

	/**
	 * 현재 액티비티의 인스턴스를 저장함
	 */
	public static Activity instance;

	/**
	 * UrlEncoder 클래스의 인스턴스를 저장함
	 * 
	 * 현재 사용 안함
	 */
	UrlEncoder urlEncoder;

	/**
	 * 기본 데이터 저장을 위해 생성한 PrefStore 클래스의 인스턴스를 저장함
	 */
	PrefStore prefStore;

	/**
	 * DataHelper 클래스의 인스턴스
	 * 
	 * 현재 사용 안함
	 */
	DataHelper dataHelper;

	/**
	 * 서버에 데이터 등록을 위한 변수
	 */
	RegisterTask registerTask;

	/**
	 * StreamReader 클래스의 인스턴스
	 * 
	 * 현재 사용 안함
	 */
	StreamReader streamReader;

	/**
	 * 직급 설정시에 직급 종류를 화면에 표시해주는 변수
	 */
	ArrayList<String> levelList;

	/**
	 * levelList 변수와 화면을 연결해주는 매개체 역할을 함
	 */
	ArrayAdapter<String> levelAdapter;

	LinearLayout addForm;
	/**
	 * 종업원 이름을 보여줄 텍스트뷰
	 */
	TextView titleText;

	/**
	 * 시급을 보여줄 텍스트뷰
	 */
	TextView payText;

	/**
	 * 요일/시간별 시급을 보여줄 리스트뷰
	 */
	ListView payList;

	/**
	 * 뒤로가기 버튼. 누르면 현재 액티비티를 종료해서 이전 액티비티로 돌아감
	 */
	ImageView backImage;

	/**
	 * 요일/시간별 시급 설정 화면을 종료시키는 ImageView
	 * 
	 * 현재는 "취소" 버튼역할을 함
	 * 
	 */
	ImageView cancelImage;

	/**
	 * 요일/시간별 시급 설정 화면에서 "등록" 버튼 역할을 하는 ImageView
	 * 
	 */
	ImageView registerImage;

	/**
	 * 요일/시간별 시급 설정방법화면으로 넘어가기위한 "guide" 버튼
	 */
	ImageButton guideButton;

	/**
	 * 요일/시간별 시급 설정 화면 을 불러오는 "+add" 버튼
	 */
	ImageButton addTextButton;

	/**
	 * 요일/시간별 시급 설정 화면 을 불러오는 "btn" 버튼
	 */
	ImageButton addButton;
	/**
	 * 종업원 직급을 설정하는 스피너
	 */
	Spinner levelSpinner;

	/**
	 * 요일/시간별 시급 설정 화면
	 * 
	 */
	WeekTimeDialog timeDialog;

	/**
	 * 이전 액티비티에서 받은 종업원 번호
	 */
	String workerId;

	/**
	 * 이전 액티비티에서 받은 종업원 이름
	 */
	String memberName;

	/**
	 * 이전 액티비티에서 받은 종업원 정보
	 * 
	 * "종업원 번호/종업원 이름" 형식의 값
	 */
	String mberInfo;

	String storeId;

	String selectedLevel;// 선택한 종업원의 직급

	int selectedPosition;

	int entryCount;

	String hourlyWage;

	String dayPart;

	/**
	 * 디버그용 태그 변수
	 */
	final String logTag = "ActivityEmpNewSetting";

	ArrayList<WeekEntry> weekList;// 요일별 시급 항목 리스트

	public class WeekEntry {
		public String dayLabel;
		public String payValue;

		public WeekEntry(String day, String pay) {
			dayLabel = day;
			payValue = pay;
		}
	}

	/**
	 * 현재 사용 안함
	 */
	HashMap<String, Integer> dayIndexMap = new HashMap<String, Integer>();

	/**
	 * 현재 사용 안함
	 */
	ArrayList<List> dayChoices = new ArrayList<List>();

	WeekMoneyStore weekMoneyStore = new WeekMoneyStore();// list를 static으로
															// 선언한 클래스의
															// 객체 생성

	// timeDialog 클래스들로 부터 여러가지 값을 들고 오기 위한 변수들
	String pendingText = "";

	int sundayPay = 0;

	int mondayPay = 0;

	int tuesdayPay = 0;

	int thursdayPay = 0;

	int wednesdayPay = 0;

	int fridayPay = 0;

	int saturdayPay = 0;

	int basePay = 0;

	Boolean registerPending = false;

	int[] dayPays = new int[] { sundayPay, mondayPay, tuesdayPay, wednesdayPay,
			thursdayPay, fridayPay, saturdayPay };

	final CharSequence[] dayNames = { "일", "월", "화", "수", "목", "금", "토" };

	/**
	 * 메인스레드를 기다리지 않고 네트워크에 데이터를 등록하기 위한 Task클래스
	 * 
	 */
	private class RegisterTask extends AsyncTask {

		/**
		 * 별도의 스레드에서 작업이 시도 되는 메소드
		 * 
		 * http 커넥션을 사용하여 서버로 부터 응답을 받아 문자열로 저장함
		 * 
		 * @return 서버에서 넘겨받은 문자열이 저장됨
		 */
		@Override
		protected String doInBackground(Object... args) {
			String url = args[0].toString();
			StringBuilder builder = new StringBuilder();

			try {
				// 주소가 저장된 변수를 이용하여 URL 객체 생성.
				URL requestUrl = new URL(url);

				// 접속 !
				HttpURLConnection conn = (HttpURLConnection) requestUrl
						.openConnection();

				// 오픈된 커넥션이 있다면
				if (conn != null) {

					// 접속 타임 아웃을 3초정도로 설정.
					conn.setConnectTimeout(3000);
					conn.setUseCaches(false); // 혹시 캐시되어있는 데이터가 있다면 받아오지
												// 않음

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 정상적으로
																				// 연결되었다면

						// InputStream으로 받고, 인코딩은 UTF-8로함.
						BufferedReader br = new BufferedReader(
								new InputStreamReader(conn.getInputStream(),
										"UTF-8"));

						for (;;) {
							// 한줄씩 읽음
							String line = br.readLine();

							// 다 읽음.
							if (line == null)
								break;

							// 결과가 출력됨.
							builder.append(line);
						}
						// 버퍼 해제.
						br.close();
					}
					// 오픈한 커넥션 해제.
					conn.disconnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return builder.toString(); // 결과를 넘긴다.
		}

		/*
		 * doInBackground 메서드의 return 으로 넘어오는 값이 전달된다.
		 */
		@Override
		protected void onPostExecute(Object o) {
			String result = (String) o;
			Logger.d(logTag, "onPostExecute : " + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				String title = jsonObject.getString("title");
				if (title.equals("payInst")
						&& jsonObject.getString("result").equals("success")) {
					Toast.makeText(getApplicationContext(), "등록 완료",
							Toast.LENGTH_LONG).show();

					// PrefStore를 통해 추가되었음을 알림.
					prefStore.putString("addMember", "true");

					WeekMoneyStore.weekMoneyList.clear();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "등록 실패",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 먼저 AsyncTask 객체에서 execute 메서드가 호출된 후, doInBackground 메서드가 호출되기 전에 먼저
		// 호출된다.
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				window.setStatusBarColor(Color.parseColor("#52bd1f"));
			}

			StrictMode.setThreadPolicy(policy);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emp_newsetting);

		Logger.d(logTag, "onCreate");
		WeekMoneyStore.weekMoneyList.clear();

		instance = this;

		urlEncoder = new UrlEncoder();
		prefStore = new PrefStore(this);
		dataHelper = new DataHelper();
		weekList = new ArrayList<WeekEntry>();

		streamReader = new StreamReader();
		levelList = new ArrayList<String>();
		String[] grade = getResources().getStringArray(R.array.level);

		for (int i = 0; i < grade.length; i++) {
			levelList.add(grade[i]);
		}

		levelAdapter = new ArrayAdapter<String>(this,
				R.layout.v2_custom_sppiner, levelList);

		// 사용할 View 들을 Map 시키는 메소드
		bindViews();

		// View들에 Listener 연결하는 메소드
		bindListeners();

		// 스피너를 설정하는 메소드
		setupSpinner();

	}

	/**
	 * 이전 액티비티로부터 받은 데이터를 번들에서 읽어 종업원 번호와 이름을 설정함
	 * 
	 */
	public void loadIntentData() {

		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();

		mberInfo = extras.getString("mberInfo");
		storeId = extras.getString("storeId");

		if (mberInfo == null) {
			Toast.makeText(getApplicationContext(),
					"데이터를 불러오는데 실패하였습니다.", Toast.LENGTH_LONG).show();
		} else {
			workerId = mberInfo.split("/")[0];

			memberName = mberInfo.split("/")[1];

			titleText.setText(memberName);

		}
	}

	/**
	 * 사용할 View들을 Map 시킴
	 */
	public void bindViews() {

		titleText = (TextView) findViewById(R.id.emp_newSetting_tv_title);

		addForm = (LinearLayout) findViewById(R.id.ll_addForm);
		payText = (TextView) findViewById(R.id.emp_newSetting_tv_pay);
		backImage = (ImageView) findViewById(R.id.add_store_back);
		levelSpinner = (Spinner) findViewById(R.id.emp_newSetting_sp_level);
		cancelImage = (ImageView) findViewById(R.id.cancel);
		registerImage = (ImageView) findViewById(R.id.register);
		guideButton = (ImageButton) findViewById(R.id.emp_newSetting_ib_guide);
		addTextButton = (ImageButton) findViewById(R.id.emp_newSetting_ib_addText);
		addButton = (ImageButton) findViewById(R.id.emp_newSetting_ib_addBtn);
		payList = (ListView) findViewById(R.id.emp_newsetting_lv_payList);
	}

	/**
	 * View들에 Listener를 연결하는 메소드
	 */
	public void bindListeners() {
		backImage.setOnClickListener(this);
		addForm.setOnClickListener(this);
		cancelImage.setOnClickListener(this);
		registerImage.setOnClickListener(this);
		guideButton.setOnClickListener(this);
		addTextButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
	}

	/**
	 * 스피너를 설정(화면에 spinner를 보여줌)하는 메소드
	 */
	public void setupSpinner() {
		levelSpinner.setPrompt("職級を選択");
		levelSpinner.setAdapter(levelAdapter);
		levelSpinner.setOnItemSelectedListener(this);
	}

	/**
	 * 시급이 설정되지 않은 요일에 기본 시급을 채우는 메소드
	 */
	public void fillDayPays() {
		basePay = Integer.parseInt(payText.getText().toString());
		for (int i = 0; i <= 6; i++) {
			if (dayPays[i] == 0) {
				dayPays[i] = basePay;
			}
		}
	}

	/**
	 * 요일/시간별 시급 설정화면을 다이얼로그로 띄우는 메소드
	 */
	public void showTimeDialog() {

		timeDialog = new WeekTimeDialog(this);

		timeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		timeDialog
				.setCanceledOnTouchOutside(false);

		timeDialog.sundayRegistered = this.sundayPay;
		timeDialog.mondayRegistered = this.mondayPay;
		timeDialog.tuesdayRegistered = this.tuesdayPay;
		timeDialog.wednesdayRegistered = this.wednesdayPay;
		timeDialog.thursdayRegistered = this.thursdayPay;
		timeDialog.fridayRegistered = this.fridayPay;
		timeDialog.saturdayRegistered = this.saturdayPay;

		Logger.d(logTag, "1 " + "일 : " + sundayPay + ",월 : " + mondayPay
				+ ",화 : " + tuesdayPay + ",수 : " + wednesdayPay + ",목 : "
				+ thursdayPay + ",금 : " + fridayPay + ",토 : " + saturdayPay
				+ "");

		// 다이얼로그의 리스너 설정.
		// 다이얼로그가 끝남에따라 보여줄 textView에 시급정보를 저장하기 위함
		timeDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {

						WeekTimeDialog closedDialog = (WeekTimeDialog) dialog;

						String summary = closedDialog.getSummary();

						Logger.d(logTag, "##########" + summary);

						if (!summary.equalsIgnoreCase("/")) {

							Logger.d(logTag, "111111" + summary);

							hourlyWage = summary.split("/")[0];
							dayPart = summary.split("/")[1];
							String week = dayPart.trim();
							String weekday = week.replace(",", "/ ");

							Logger.d(logTag, "시급 : " + hourlyWage + "요일 : "
									+ weekday);

							WeekMoneyStore.weekMoneyList.add(entryCount, weekday + ":"
									+ hourlyWage);

							entryCount++;

							weekList.add(new WeekEntry(weekday, hourlyWage));
							payList.setAdapter(new WeekOptionAdapter(
									ActivityEmpNewsetting.this,
									R.layout.custom_week_list, weekList));
							payList.deferNotifyDataSetChanged();

							List<Integer> value = closedDialog.getDayValues();
							for (int i = 0; i < value.size(); i++) {
								if (value.get(i) != 0) {
									Logger.d(logTag, value.get(i).toString());
									setDayPay(i, hourlyWage);
								}
							}

							Logger.d(logTag, "2 " + "일 : " + sundayPay + ",월 : "
									+ mondayPay + ",화 : " + tuesdayPay + ",수 : "
									+ wednesdayPay + ",목 : " + thursdayPay
									+ ",금 : " + fridayPay + ",토 : "
									+ saturdayPay + "");

							dayPays[0] = sundayPay;
							dayPays[1] = mondayPay;
							dayPays[2] = tuesdayPay;
							dayPays[3] = wednesdayPay;
							dayPays[4] = thursdayPay;
							dayPays[5] = fridayPay;
							dayPays[6] = saturdayPay;
						}
					}
				});

		// 다이얼로그 실행
		timeDialog.show();
	}

	public void setDayPay(int daynum, String pay) {
		switch (daynum) {
		case 0:
			sundayPay = Integer.parseInt(pay);
			break;
		case 1:
			mondayPay = Integer.parseInt(pay);
			break;
		case 2:
			tuesdayPay = Integer.parseInt(pay);
			break;
		case 3:
			wednesdayPay = Integer.parseInt(pay);
			break;
		case 4:
			thursdayPay = Integer.parseInt(pay);
			break;
		case 5:
			fridayPay = Integer.parseInt(pay);
			break;
		case 6:
			saturdayPay = Integer.parseInt(pay);
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.add_store_back:
			WeekMoneyStore.weekMoneyList.clear();
			this.finish();
			break;
		case R.id.cancel:
			Logger.d(logTag, "pposition : " + selectedPosition);
			WeekMoneyStore.weekMoneyList.clear();
			this.finish();
			break;
		case R.id.register:
			if (selectedLevel.equals("職級を選択")) {
				Toast.makeText(getApplicationContext(), "직급을 선택하세요.",
						Toast.LENGTH_LONG).show();
				break;
			}
			if (payText.length() == 0) {
				Toast.makeText(getApplicationContext(), "급여를 입력하세요.",
						Toast.LENGTH_LONG).show();
				break;
			}
			if (payText.getText().toString().equals("0")) {
				Toast.makeText(getApplicationContext(), "0원은 불가능합니다.",
						Toast.LENGTH_LONG).show();
				break;
			}
			fillDayPays();
			registerTask = new RegisterTask();
			int position = selectedPosition;
			if (position >= 11) {
				position += 1;
			}

			String url = "https://server.example/m/er/pay/m.payInst.do?storeId="+ storeId
					+ "&workerId=" + workerId + "&position=" + position
					+ "&sun=" + dayPays[0] + "&mon=" + dayPays[1] + "&tue="
					+ dayPays[2] + "&wed=" + dayPays[3] + "&thu=" + dayPays[4]
					+ "&fri=" + dayPays[5] + "&sat=" + dayPays[6] + "&base="
					+ basePay;

			Logger.d(logTag, "onClick : url : " + url);
			registerTask.execute(url);
			break;
		case R.id.emp_newSetting_ib_guide:
			Logger.d(logTag, "emp_newSetting_ib_guide");
			Intent guideintent = new Intent(this, ActivityWeekGuide.class);
			startActivity(guideintent);
			break;
		case R.id.emp_newSetting_ib_addText:
			Logger.d(logTag, "emp_newSetting_ib_addText");
			showTimeDialog();
			break;
		case R.id.emp_newSetting_ib_addBtn:
			Logger.d(logTag, "emp_newSetting_ib_addBtn");
			showTimeDialog();
			break;
		case R.id.ll_addForm:
			Logger.d(logTag, "ll_addForm");
			showTimeDialog();
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		selectedLevel = levelList.get(position);
		selectedPosition = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Toast.makeText(this, "아무것도 안눌림", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (isFinishing()) {
			weekList.clear();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		String delWeek = prefStore.getString("delWeek", "");

		if (delWeek.equals("true")) {

			prefStore.putString("delWeek", "false");

			refreshList();

			Logger.d(logTag,
					"WeekMoney.weekMoneyList.size() : "
							+ WeekMoneyStore.weekMoneyList.size());

			for (int i = 0; i < WeekMoneyStore.weekMoneyList.size(); i++) {

				String data = WeekMoneyStore.weekMoneyList.get(i);

				Logger.d(logTag, data);

				String week = data.split(":")[0];

				Logger.d(logTag, "AAA : " + week);

				if (week.contains("일")) {
					sundayPay = Integer.parseInt(data.split(":")[1]);
				}
				if (week.contains("월")) {
					mondayPay = Integer.parseInt(data.split(":")[1]);
				}
				if (week.contains("화")) {
					tuesdayPay = Integer.parseInt(data.split(":")[1]);
				}
				if (week.contains("수")) {
					wednesdayPay = Integer.parseInt(data.split(":")[1]);
				}
				if (week.contains("목")) {
					thursdayPay = Integer.parseInt(data.split(":")[1]);
				}
				if (week.contains("금")) {
					fridayPay = Integer.parseInt(data.split(":")[1]);
				}
				if (week.contains("토")) {
					saturdayPay = Integer.parseInt(data.split(":")[1]);
				}

				weekList.add(new WeekEntry(data.split(":")[0], data.split(":")[1]));

				payList.setAdapter(new WeekOptionAdapter(
						ActivityEmpNewsetting.this, R.layout.custom_week_list,
						weekList));

				dayPays[0] = sundayPay;
				dayPays[1] = mondayPay;
				dayPays[2] = tuesdayPay;
				dayPays[3] = wednesdayPay;
				dayPays[4] = thursdayPay;
				dayPays[5] = fridayPay;
				dayPays[6] = saturdayPay;
			}
		}

		loadIntentData();

	}

	public void refreshList() {

		weekList.add(new WeekEntry("", hourlyWage));
		payList.setAdapter(new WeekOptionAdapter(ActivityEmpNewsetting.this,
				R.layout.custom_week_list, weekList));

		weekList.clear();
		sundayPay = 0;
		mondayPay = 0;
		tuesdayPay = 0;
		thursdayPay = 0;
		wednesdayPay = 0;
		fridayPay = 0;
		saturdayPay = 0;
		basePay = 0;

		entryCount--;
		for (int i = 0; i < 7; i++) {//日~土
			dayPays[i]=0;
		}
	}

}

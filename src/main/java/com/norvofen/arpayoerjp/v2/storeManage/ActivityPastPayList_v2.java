/*
 * Lets the user pick a start and end date, fetches each worker's pay totals for one store over
 * that range, and shows them in a list together with store-wide totals. onCreate reads storeId and
 * where from the intent, and onResume, when where is "store-main-past", fills in the first of the
 * current month through today and loads at once. The two date TextViews hold "yyyy-MM-dd" text, or
 * "-" for unset; the picker, the end-date check and the request URL all read this shared state.
 * LoadPayListTask performs the HTTP request in the background, and handleResponse turns the JSON
 * into PayItem rows shown through PastPayAdapter and into the total fields.
 */
package com.norvofen.arpayoerjp.v2.storeManage;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.R;
import com.norvofen.util.DataHelper;
import com.norvofen.util.LoadingDialog;
import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;
import com.norvofen.util.StreamReader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileInfo 특정 기간동안의 알바비 명세서를 보여주는 화면
 */
public class ActivityPastPayList_v2 extends AppCompatActivity implements View.OnClickListener {
	final String logTag = "ActivityPastPayList";
	
	/**
	 * where is read in onResume to decide whether to load automatically.
	 */
	String storeId, where;
	ArrayList<PayItem> payItems = null;
	
	//MEMBER
	String workerListJson;		//해당 기간 동안의 알바비 명세서 Json
	String workerArrayJson;
	String workerId;
	String payStoreId;
	String workerName;
		
	LinearLayout startDateLayout, stopDateLayout;
	TextView startDateText, stopDateText;
	
	/**
	 * Both pickers seed the dialog from these fields and overwrite them from whichever date text
	 * they open.
	 */
	int startYear, startMonth, startDay;		//datepicker 초기 날짜 설정을 위한 변수
	
	ImageButton backButton, calculatorButton;
	
	ListView payListView;			//급여목록 보여주는 리스트뷰
	
	TextView totalPayText, totalCostText, totalAdvanceText,totalPlusCostText,totalRestAllowanceText;		//총 급여, 총 급여액, 선수금 총액, 추가 급여 총액, 휴식수당 총액
	
	int position;		//직원 직위
	int cost;			// 직원별 총 급여
	int advance;		//직원별 선수금 총액
	int plusCost;
	int restAllowance;
	/**
	 * Set before the dialog opens so the date-set callback knows whether the start (1) or end (2)
	 * date was chosen.
	 */
	int pickerTarget;	//시작일1, 종료일2 구분 
	
	String resultJson;		//급여명세서 서버 리턴값
	
	StreamReader streamReader = new StreamReader();
	
	MoneyFormatter moneyFormatter;
	DataHelper dateFormatter = new DataHelper();
	
	String storePayInfoJson;		//가게 전체 지급항목 Json
	
	int totalCost = 0;		//선택한 기간동안 가게전체 총급여
	int totalAdvance = 0;	//총선수금(계산시작날짜~계산종료날짜 사이의 모든 직원 선수금 총합)
	/**
	 * Becomes 1 after the first calculate request that passes the date checks; from then on a
	 * valid end-date pick reruns the calculation by itself.
	 */
	int calculateRequested = 0;
	String lastQuery="";
	
	private LoadingDialog loadingDialog;	//프로그레스바

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The permissive thread policy applies above Gingerbread; setStatusBarColor is called only
		// from Lollipop on, where it exists.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

		    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
		        Window window = getWindow();
		        window.setStatusBarColor(Color.parseColor("#52bd1f"));
		    }

		    StrictMode.setThreadPolicy(policy);
		}
		// requestWindowFeature has to run before setContentView, which is why it comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_activity_past_pay_list);
		Logger.log(logTag, "onCreate");
		moneyFormatter = new MoneyFormatter();
		Bundle data = getIntent().getExtras();
		// The extras must carry storeId and where; where is dereferenced in onResume, so a missing
		// value throws there.
		storeId = data.getString("storeId");
		where = data.getString("where");
		payItems = new ArrayList<PayItem>();
		
		// Calendar 변수에 현재 시간을 취득
		Calendar cal = Calendar.getInstance();
		startYear = cal.get(Calendar.YEAR); // 현재 년을 취득
		// Calendar.MONTH is zero-based, hence +1; showDatePicker subtracts 1 again when it opens
		// the dialog.
		startMonth = cal.get(Calendar.MONTH) + 1; // 현재 월을 취득
		startDay = cal.get(Calendar.DAY_OF_MONTH); // 현재 일을 취득
		
		findViews();
		setListeners();
	}
	
	//화면에 다시 돌아오면
	@Override
	protected void onResume() {
		super.onResume();
		// For any other where value the dates stay "-" and nothing loads until the user picks
		// dates and presses calculate.
		if(where.equalsIgnoreCase("store-main-past")){
			loadDefaultDates();
		}
		
	}
	
	/**
	 * @param int pickerNum (1:시작일, 2:종료일)
	 * 화면에 datepicker 를 표시함
	 */
	private void showDatePicker(int pickerNum){
		// 각각의 TextView 안에 설정되어 있는 값을 꺼냄
		if(pickerNum==1){
			String date = startDateText.getText().toString();
			// "-" means unset; otherwise the text is split on "-" into year, month and day.
			if (!date.equals("-")) {
				startYear = Integer.parseInt(date.split("-")[0]);
				startMonth = Integer.parseInt(date.split("-")[1]);
				startDay = Integer.parseInt(date.split("-")[2]);
			}
		}else{
			// The end picker reuses the start fields so that the dialog opens on the current end
			// date.
			String date = stopDateText.getText().toString();
			if (!date.equals("-")) {
				startYear = Integer.parseInt(date.split("-")[0]);
				startMonth = Integer.parseInt(date.split("-")[1]);
				startDay = Integer.parseInt(date.split("-")[2]);
			}
		}
		pickerTarget = pickerNum;
	
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				//Dialog로 부터 다시 TextView 에 설정
				String selectedDate = year + "-" + dateFormatter.twoDigit((monthOfYear + 1)) + "-"+ dateFormatter.twoDigit(dayOfMonth);
				// Any new date empties the list and resets the total pay and advance texts to "0"
				// until the next load.
				payItems.clear();
				payListView.setAdapter(new PastPayAdapter(ActivityPastPayList_v2.this, R.layout.v2_custom_past_pay_list, payItems));
				totalPayText.setText("0");
				totalAdvanceText.setText("0");
				if(pickerTarget==1){
					startDateText.setText(selectedDate);
					// Picking a new start date resets the end date to "-", so the end date has to
					// be picked again.
					stopDateText.setText("-");
				}else{
					// A nonzero result means the end date is the same as or later than the start
					// date.
					if(validateStartDate(year, monthOfYear+1, dayOfMonth)!=0){
						stopDateText.setText(selectedDate);
						if(calculateRequested==1){
							// Reruns the last calculation for the new range by simulating a press
							// of the calculate button.
							calculatorButton.performClick();
						}
					}else{
						Toast.makeText(getApplicationContext(), "開始日を確認してください。", Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		
		// Month goes back to zero-based for the dialog.
		DatePickerDialog dialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, listener, startYear, startMonth-1, startDay);
		dialog.show();
	}
	
	/**
	 * @param year, month, day
	 * 종료일을 선택할 경우, 선택된 날짜와 시작일 날짜를 비교
	 */
	public Integer validateStartDate(int year, int month, int dayOfMonth){
		// Returns 1 when the chosen end date is on or after the start date, 0 when it is earlier.
		int valid = 0;
		Calendar selectedDate = Calendar.getInstance();	//종료일 날짜 속성값
		selectedDate.set(year, month-1, dayOfMonth);
		
		// Cloning keeps the same time of day in both calendars, so only the date fields differ;
		// with start and end both on day 10 the millis are equal and the result is 1, while an end
		// on day 9 gives 0.
		Calendar startDate = (Calendar) selectedDate.clone();	//시작일 날짜 속성값
		// Requires the start text to be set; onClick opens the end picker only when it is not "-".
		startDate.set(Integer.parseInt(startDateText.getText().toString().split("-")[0]), Integer.parseInt(startDateText.getText().toString().split("-")[1])-1, Integer.parseInt(startDateText.getText().toString().split("-")[2]));
	
		if(selectedDate.getTimeInMillis()==startDate.getTimeInMillis()){
			Logger.log(logTag, "날짜가 동일합니다.");
			valid = 1;
		}
		if(selectedDate.getTimeInMillis()>startDate.getTimeInMillis()){
			Logger.log(logTag, "시작일자보다 이전입니다.");
			valid = 1;
		}
		
		return valid;
	}
	
	/*
	 * 서버 리턴 JSON 파싱
	 * 
	 */
	public void handleResponse(String response){
        try {
        	// Expects "result", plus "workerList" and "storePayInfo" as nested JSON strings that
        	// each carry a "data" field; an empty reply from a failed request throws
        	// JSONException, which is caught and leaves the screen as it was.
        	JSONObject responseJson = new JSONObject(response);
        	String result = responseJson.getString("result");
    		if(result.equalsIgnoreCase("success")){
    			workerListJson = responseJson.getString("workerList");
    			storePayInfoJson = responseJson.getString("storePayInfo");
    			
    			JSONObject workerListObj = new JSONObject(workerListJson);
    			JSONObject storePayInfoObj = new JSONObject(storePayInfoJson);
    			
    			// Clearing first keeps repeated loads from adding duplicate rows.
    			if(payItems!=null)
    				payItems.clear();
    			if(workerListObj.getString("data").equalsIgnoreCase("full")){
    				Logger.log(logTag, "정산될 직원이 존재합니다.");
    				workerArrayJson = workerListObj.getString("list");
    				JSONArray workerArrayObj = new JSONArray(workerArrayJson);
    				int i = 0;
    				for(i=0;i<workerArrayObj.length();i++){
    					JSONObject workerObj = workerArrayObj.getJSONObject(i);
    					// The activity-level fields are reused as scratch space for each worker in
    					// turn.
    					workerId = workerObj.getString("s_workerId");
    					payStoreId = workerObj.getString("s_storeId");
    					workerName = workerObj.getString("s_mberNm");
    					position = workerObj.getInt("i_position");
    					cost = workerObj.getInt("i_cost");
    					advance = workerObj.getInt("i_advance");
    					plusCost = workerObj.getInt("i_plusCost");
    					restAllowance = workerObj.getInt("i_restAllowance");
    					
    					Logger.log(logTag, "####@@#@#@"+plusCost);
    					Logger.log(logTag, "####@@#@#@"+restAllowance);
    					payItems.add(new PayItem(workerId, workerName, position, cost, advance, plusCost, restAllowance));

    					// A new PastPayAdapter over the shared payItems list is set on every pass,
    					// so after the loop the list shows every parsed worker.
    					payListView.setAdapter(new PastPayAdapter(this, R.layout.v2_custom_past_pay_list, payItems));
    					payListView.deferNotifyDataSetChanged();
    				}
    			}else{
    				Logger.log(logTag, "정산될 직원이 존재하지 않습니다.");
    			}
    			
    			if(storePayInfoObj.getString("data").equalsIgnoreCase("full")){
	    			// The store totals arrive as strings and are parsed with Integer.parseInt.
	    			totalCost = Integer.parseInt(storePayInfoObj.getString("i_cost"));		//선택한 기간동안 가게전체 총급여
	    			// These store-wide values overwrite the per-worker scratch fields from the
	    			// loop above.
	    			plusCost = Integer.parseInt(storePayInfoObj.getString("i_plusCost"));
	    			totalAdvance = Integer.parseInt(storePayInfoObj.getString("i_advance"));		//선택한 기간동안 가게전체 총선수금
	    			restAllowance = Integer.parseInt(storePayInfoObj.getString("i_restAllowance"));
	    			
	    			// Total pay is cost plus extra pay plus rest allowance; 100000, 20000 and 5000
	    			// show as the formatted 125000.
	    			totalPayText.setText(moneyFormatter.format((totalCost+plusCost+restAllowance)));
	    			totalAdvanceText.setText(moneyFormatter.format(totalAdvance));
	    			totalRestAllowanceText.setText(moneyFormatter.format(restAllowance));
	    			totalPlusCostText.setText(moneyFormatter.format(plusCost));
	    			totalCostText.setText(moneyFormatter.format(totalCost));
    			}
			}
    		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 관련된 모든 view 찾음
	 */
	public void findViews() {
		backButton = (ImageButton) findViewById(R.id.ib_pastPayBack);
		calculatorButton = (ImageButton) findViewById(R.id.ib_calculator);
		
		totalPayText = (TextView) findViewById(R.id.tv_totPay);
		startDateText = (TextView) findViewById(R.id.tv_start_date);
		stopDateText = (TextView) findViewById(R.id.tv_stop_date);
		totalAdvanceText = (TextView) findViewById(R.id.tv_totAdvance);
		
		payListView = (ListView)findViewById(R.id.lv_payCalculatorList);
		startDateLayout = (LinearLayout)findViewById(R.id.ll_start_past_date);
		stopDateLayout = (LinearLayout)findViewById(R.id.ll_stop_past_date);
		
		totalCostText = (TextView)findViewById(R.id.tv_totCost);
		totalPlusCostText = (TextView)findViewById(R.id.tv_totPlusCost);
		totalRestAllowanceText = (TextView)findViewById(R.id.tv_totRestAllowance);
	}

	public void setListeners() {
		backButton.setOnClickListener(this);
		calculatorButton.setOnClickListener(this);
		startDateLayout.setOnClickListener(this);
		stopDateLayout.setOnClickListener(this);
	}
	
	public void loadDefaultDates(){
		// Formatting the date as "yyyy-MM" and parsing it back gives the first day of the current
		// month, so fromDate is day 01 and toDate is today; if parsing fails, cal stays at now and
		// both dates are today.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
		Calendar cal = Calendar.getInstance( Locale.KOREA );
		String toDate = sdf.format( cal.getTime() );
		String toMonthDate = monthFormat.format( cal.getTime() );
		try {cal.setTime(monthFormat.parse(toMonthDate));} catch(Exception e) {}
		String fromDate = sdf.format( cal.getTime() );
		
		// Defaults fill in only while the start is unset, so a range picked earlier survives a
		// return to the screen; the load below runs either way.
		if(startDateText.getText().toString().equals("-")){
			startDateText.setText(fromDate);
			stopDateText.setText(toDate);
		}
		
		// The task ignores its parameters and builds the request from storeId and the date texts.
		new LoadPayListTask().execute(new String[0]);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ib_calculator:
				Logger.log(logTag, "ib_calculator clicked");
				// The list and totals are reset before the date checks, so a rejected press still
				// empties the list.
				payItems.clear();
				totalCost = 0;
				totalAdvance = 0;
				if(startDateText.getText().toString().equals("-")){
					Toast.makeText(getApplicationContext(), "開始日を選択してください。", Toast.LENGTH_LONG).show();
				}else if(stopDateText.getText().toString().equals("-")){
					Toast.makeText(getApplicationContext(), "締め切りを選択してください。", Toast.LENGTH_LONG).show();
				}else{
					calculateRequested = 1;
					new LoadPayListTask().execute(new String[0]);
				}
				break;
			
			case R.id.ib_pastPayBack:
				finish();
				break;
				
			case R.id.ll_start_past_date:
				Logger.log(logTag, "ll_start_past_date clicked");
				showDatePicker(1);
				break;
				
			case R.id.ll_stop_past_date:
				Logger.log(logTag, "ll_stop_past_date clicked");
				// The end picker needs a start date, because validateStartDate parses the start
				// text.
				if(startDateText.getText().toString().equals("-")){
					Toast.makeText(getApplicationContext(), "開始日を選択してください。", Toast.LENGTH_LONG).show();
				}else{
					showDatePicker(2);
				}
				break;
				
				
		}
	}
	
	
	/*
	*********************************************************
	*********************************************************
	 *알바비 계산함수*
	*********************************************************
	*********************************************************
	*/
	private class LoadPayListTask extends AsyncTask{
		/**
		 * Runs on the UI thread through onPostExecute; nulling the dialog lets the next
		 * onPreExecute show a fresh one.
		 */
		protected void handleResult(String response){
			resultJson = response;
			handleResponse(resultJson);
			if (loadingDialog != null) {
	        	loadingDialog.dismiss();
	        	loadingDialog = null;
	        }
		}
		
		protected void updateProgress(String...progress){
			super.onProgressUpdate(progress);
			
		}
		protected String fetchPayData(String...params){
			StringBuilder sb = new StringBuilder();
			try {
				// storeId and both date texts are URL-encoded as query parameters.
				URL url = new URL("https://api.example/m/er/store/detail/m.selectWhenMonthTotPayAndAdvance2.do?storeId="+URLEncoder.encode(storeId, "UTF-8")+"&startPayDate="+URLEncoder.encode(startDateText.getText().toString(), "UTF-8")+"&stopPayDate="+URLEncoder.encode(stopDateText.getText().toString(), "UTF-8"));
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				if (conn != null) {
					// Connect timeout is 3 seconds; a non-200 status or any exception leaves sb
					// empty, and handleResponse then fails to parse it and changes nothing.
					conn.setConnectTimeout(3000);
					conn.setUseCaches(false);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
						while (true) {
							String line = br.readLine();
							if (line == null)
								break;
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
		protected Object doInBackground(Object... params) {
			// execute is called with new String[0], so params is a String[] at run time and the
			// cast holds.
			return fetchPayData((String[]) params);
		}


		@Override
		protected void onPostExecute(Object result) {
			handleResult((String)result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a dialog only if none is open, so overlapping loads share one dialog.
			if(loadingDialog==null){
				loadingDialog = new LoadingDialog(ActivityPastPayList_v2.this);
				loadingDialog.show();
			}
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			updateProgress((String[])values);
			
		}
		
	}
	/**
	 * ListView 항목에 대한 데이터 모델
	 */
	public class PayItem {
		public int position;		//직원 직위
		public int cost;			// 직원별 총 급여
		public int advance;		//직원별 선수금 총액

		public String workerId;
		public String workerName;
		public int plusCost;
		public int restAllowance;
		
		public PayItem(String workerId, String workerName, int position, int cost, int advance, int plusCost, int restAllowance) {
			this.position = position;
			this.workerName = workerName;
			this.cost = cost;
			this.advance = advance;
			this.workerId = workerId;
			this.plusCost = plusCost;
			this.restAllowance = restAllowance;
		}
	}
}

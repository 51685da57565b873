/*
 * Lets a user pick a start and a stop date, then fetches each worker's pay and advance for one
 * store over that range and lists them with their sums. Clicking a date row opens a
 * DatePickerDialog through showDatePicker. Its listener writes the chosen date into the start or
 * stop label, clears earlier results, and checks a stop date against the start with
 * isOnOrAfterStart. The calculator button builds an HTTP GET from the store id and both labels,
 * parses the JSON reply into Worker rows for PastPayAdapter, and adds up the totals. The labels
 * also serve as state: "-" means unset, and the start must be set before the stop date can be
 * picked.
 */
package com.norvofen.arpayoerjp.storeManage;

import android.app.DatePickerDialog;
import android.graphics.Color;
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
import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;
import com.norvofen.util.StreamReader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPastPayList extends AppCompatActivity implements View.OnClickListener{
    final String tag = "ActivityPastPayList";

    LinearLayout startDateLayout, stopDateLayout;

    ImageButton backButton;
    ImageButton calculatorButton;
    TextView totalPayView;
    TextView totalAdvanceView;
    TextView startDateView;
    TextView stopDateView;
    ListView payListView;

    String storeId;
    ArrayList<Worker> workers;

    /**
     * Tells the dialog listener which label to write: 1 means the start date, and any other value
     * means the stop date.
     */
    int pickerTarget;

    /**
     * The date the picker opens on, with the month kept 1-based (1 to 12); onCreate sets it to
     * today, and showDatePicker overwrites it from a label that already holds a date.
     */
    int year;
    int month;
    int day;

    MoneyFormatter numberFormatter;
    StreamReader httpHelper = new StreamReader();
    DataHelper dateFormatter = new DataHelper();
    String responseJson;
    /**
     * Hold the current row's fields while the parse loop in onClick builds each Worker; after the
     * loop they keep the last row's values.
     */
    String workerId;
    String workerStoreId;
    String workerName;
    int cost;
    int advance;
    int position;

    /**
     * Running sums of cost and advance over the listed workers; they are reset before each
     * request.
     */
    int totalCost = 0;
    int totalAdvance = 0;
    /**
     * Set to 1 after the first calculation attempt and never reset, so every later valid stop date
     * runs the request again.
     */
    int calculated = 0;// 지난 정산을 한 경우 새로고침을 위해
    String emptyText = "";
    /**
     * Nested JSON strings from the reply: workerList holds an object, and that object's list field
     * holds the row array.
     */
    String workerListJson;
    String listJson;

    /**
     * Binds the view fields; it must run after setContentView and before setListeners, which uses
     * them.
     */
    public void findViews(){
        backButton = (ImageButton)findViewById(R.id.ib_pastPayBack);
        calculatorButton = (ImageButton)findViewById(R.id.ib_calculator);
        totalPayView = (TextView)findViewById(R.id.tv_totPay);
        startDateView = (TextView)findViewById(R.id.tv_start_date);
        stopDateView = (TextView)findViewById(R.id.tv_stop_date);
        totalAdvanceView = (TextView)findViewById(R.id.tv_totAdvance);
        payListView = (ListView)findViewById(R.id.lv_payCalculatorList);

        startDateLayout = (LinearLayout)findViewById(R.id.ll_start_past_date);
        stopDateLayout = (LinearLayout)findViewById(R.id.ll_stop_past_date);
    }

    public void setListeners(){
        backButton.setOnClickListener(this);
        calculatorButton.setOnClickListener(this);
        startDateLayout.setOnClickListener(this);
        stopDateLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ib_pastPayBack :// 뒤로가기
                finish();
                break;

            case R.id.ll_start_past_date :// 과거 정산 항목 요청 - 시작일
                Logger.log(tag, "ll_start_past_date clicked");

                showDatePicker(1);
                break;

            case R.id.ll_stop_past_date :// 과거 정산 항목 요청 - 마감일
                Logger.log(tag, "ll_stop_past_date clicked");

                // The stop date can only be picked once a start exists, and isOnOrAfterStart
                // depends on that when it parses the start label.
                if(startDateView.getText().toString().equals("-")){
                    Toast.makeText(getApplicationContext(), "시작일을 선택하세요.", Toast.LENGTH_LONG).show();
                }
                else{
                    showDatePicker(2);
                }
                break;

            case R.id.ib_calculator :
                Logger.log(tag, "ib_calculator clicked");

                // Results are cleared before validation, so a failed check or a failed request
                // leaves an empty list and zero totals instead of stale rows.
                workers.clear();
                totalCost = 0;
                totalAdvance = 0;
                payListView.setAdapter(new PastPayAdapter(ActivityPastPayList.this, R.layout.custom_past_pay_list, workers));
                totalPayView.setText(numberFormatter.format(totalCost));
                totalAdvanceView.setText(numberFormatter.format(totalAdvance));

                if(startDateView.getText().toString().equals("-")){
                    Toast.makeText(getApplicationContext(), "시작일을 선택하세요.", Toast.LENGTH_LONG).show();
                }
                else if(stopDateView.getText().toString().equals("-")){
                    Toast.makeText(getApplicationContext(), "마감일을 선택하세요.", Toast.LENGTH_LONG).show();
                }
                else{
                    calculated = 1;// 지난 정산을 한 경우 새로고침을 위해

                    try{
                        // This is a blocking request on the UI thread, allowed by the permit-all
                        // StrictMode policy set in onCreate; each parameter is URL-encoded as
                        // UTF-8.
                        URL url = new URL("https://store-api.example/m/er/store/detail/m.selectWhenMonthTotPayAndAdvance.do?storeId=" + URLEncoder.encode(storeId, "UTF-8") + "&startPayDate=" + URLEncoder.encode(startDateView.getText().toString(), "UTF-8") + "&stopPayDate=" + URLEncoder.encode(stopDateView.getText().toString(), "UTF-8"));
                        Logger.log(tag, url.toString());

                        HttpURLConnection con = (HttpURLConnection) url.openConnection();

                        con.connect();
                        InputStream in = con.getInputStream();

                        responseJson = httpHelper.read(in);
                    }catch(Exception e){
                        // Any URL or I/O error is logged and handled the same way as an empty
                        // reply.
                        Logger.log(tag, e.getMessage());
                        responseJson = null;
                    }

                    // 응답을 받지 못한 경우
                    if(responseJson == null){
                        // break leaves the switch, so the cleared list and the zero totals stay on
                        // screen.
                        break;
                    }

                    try{
                        JSONObject json = new JSONObject(responseJson);

                        // A result other than "success", or a data value other than "full", adds
                        // no rows, so the cleared list stays.
                        String strResult = json.getString("result");
                        if(strResult.equalsIgnoreCase("success")) {// success
                            workerListJson = json.getString("workerList");

                            JSONObject resultObject = new JSONObject(workerListJson);
                            if(resultObject.getString("data").equalsIgnoreCase("full")){// 정상적으로 정산할 직원이 있으면...
                                Logger.log(tag, "정산될 직원이 존재합니다.");
                                listJson = resultObject.getString("list");

                                JSONArray arrayJsonResult = new JSONArray(listJson);
                                // Each row adds one Worker, and its cost and advance go into the
                                // sums; an empty array lists nothing and leaves both totals at 0.
                                for(int i = 0; i < arrayJsonResult.length(); i++){
                                    JSONObject rowResult = arrayJsonResult.getJSONObject(i);
                                    workerId = rowResult.getString("s_workerId");
                                    workerStoreId = rowResult.getString("s_storeId");
                                    workerName = rowResult.getString("s_mberNm");
                                    position = rowResult.getInt("i_position");
                                    cost = rowResult.getInt("i_cost");
                                    advance = rowResult.getInt("i_advance");

                                    Worker item = new Worker(workerId, workerName, position, cost, advance);

                                    workers.add(item);
                                    payListView.setAdapter(new PastPayAdapter(ActivityPastPayList.this, R.layout.custom_past_pay_list, workers));

                                    totalCost = totalCost + cost;
                                    totalAdvance = totalAdvance + advance;
                                }

                                // Totals are written once, after the loop, so a JSONException
                                // partway through leaves the rows already added on screen while
                                // the totals still show the zeros set above.
                                totalPayView.setText(numberFormatter.format(totalCost));
                                totalAdvanceView.setText(numberFormatter.format(totalAdvance));
                            }
                            else{
                                Logger.log(tag, "정산될 직원이 존재하지 않습니다.");
                            }
                        }
                    }
                    catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Opens a date dialog for the start label (1) or the stop label (2). When that label holds a
     * year-month-day string, it is split on "-" to preload year, month and day; otherwise the last
     * values used stay.
     */
    private void showDatePicker(int pickTarget) {
        if(pickTarget == 1){
            String strDate = startDateView.getText().toString();
            if(!strDate.equals("-")){
                year = Integer.parseInt(strDate.split("-")[0]);
                month = Integer.parseInt(strDate.split("-")[1]);
                day = Integer.parseInt(strDate.split("-")[2]);
            }
        }
        else{
            String strDate = stopDateView.getText().toString();
            if(!strDate.equals("-")){
                year = Integer.parseInt(strDate.split("-")[0]);
                month = Integer.parseInt(strDate.split("-")[1]);
                day = Integer.parseInt(strDate.split("-")[2]);
            }
        }

        // Kept in a field because the anonymous listener reads it only when a date is set.
        pickerTarget = pickTarget;

        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picker reports the month 0-based, so month+1 matches the 1-based month that
                // showDatePicker and isOnOrAfterStart parse back; for example, index 2 is stored
                // as month 3.
                String strDate = String.valueOf(year) + "-" + dateFormatter.format(month+1) + "-" + dateFormatter.format(day);
                // Any date change makes the shown results stale, so the list and both totals are
                // reset.
                workers.clear();
                payListView.setAdapter(new PastPayAdapter(ActivityPastPayList.this, R.layout.custom_past_pay_list, workers));
                totalPayView.setText("0");
                totalAdvanceView.setText("0");
                if(pickerTarget == 1){
                    startDateView.setText(strDate);
                    // A new start date clears the stop date, so the stop date must be picked again
                    // and checked against the new start.
                    stopDateView.setText("-");
                }
                else{
                    if(isOnOrAfterStart(year, month+1, day) == 1){// 시작일 이후 날짜를 선택 해야 합니다.
                        stopDateView.setText(strDate);
                        // After a first calculation, a valid new stop date runs it again by
                        // simulating a click on the calculator button.
                        if(calculated == 1){
                            calculatorButton.performClick();
                        }
                    }
                    else{
                        // A stop date earlier than the start is rejected, and the stop label keeps
                        // its previous text.
                        Toast.makeText(getApplicationContext(), "시작일을 확인하세요.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        };

        // month-1 turns the stored 1-based month back into the dialog's 0-based index.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, dateListener, year, month-1, day);
        datePickerDialog.show();
    }

    /**
     * Returns 1 when the given stop date (with a 1-based month) falls on or after the date in the
     * start label, and 0 otherwise. Calling clear() first zeroes the time fields, so only calendar
     * days are compared: with start day 10, a stop on day 10 of the same month gives equal millis
     * and returns 1, while day 9 returns 0.
     */
    public Integer isOnOrAfterStart(int year, int month, int day){
        int resultCode = 0;
        Calendar stopCal = Calendar.getInstance();
        stopCal.clear();
        stopCal.set(year, (month) - 1, day);

        Calendar startCal = Calendar.getInstance();
        startCal.clear();
        startCal.set(Integer.parseInt(startDateView.getText().toString().split("-")[0]), Integer.parseInt(startDateView.getText().toString().split("-")[1]) - 1, Integer.parseInt(startDateView.getText().toString().split("-")[2]));

        if(stopCal.getTimeInMillis() == startCal.getTimeInMillis()){
            Logger.log(tag, "날짜가 동일합니다.");
            resultCode = 1;
        }

        if(stopCal.getTimeInMillis() > startCal.getTimeInMillis()){
            Logger.log(tag, "시작일자보다 이전입니다.");
            resultCode = 1;
        }

        return resultCode;
    }

    /**
     * One listed row built from the reply; position is an integer that PastPayAdapter turns into
     * display text.
     */
    public class Worker{
        public int position;
        public String name;
        public int cost;
        public int advance;
        public String workerId;

        public Worker(String workerId, String name, int position, int cost, int advance){
            this.position = position;
            this.name = name;
            this.cost = cost;
            this.advance = advance;
            this.workerId = workerId;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // permitAll lifts the thread policy so that the HTTP call in onClick can run on the main
        // thread. The status bar colour is only set on Lollipop and above, where setStatusBarColor
        // exists.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.setStatusBarColor(Color.parseColor("#eb6032"));
            }
            StrictMode.setThreadPolicy(policy);
        }
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title-bar

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_past_pay_list);
        Logger.log(tag, "onCreate");

        numberFormatter = new MoneyFormatter();
        workers = new ArrayList<Worker>();

        // The caller must pass the store id as the "storeId" extra; it is sent with every request.
        storeId = getIntent().getExtras().getString("storeId");

// 오늘 날짜조회해서 yy, mm, dd 에 저장
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so adding 1 keeps the month field 1-based like the rest of
        // the class.
        month = calendar.get(Calendar.MONTH)+1;
        day = calendar.get(Calendar.DATE);

        findViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

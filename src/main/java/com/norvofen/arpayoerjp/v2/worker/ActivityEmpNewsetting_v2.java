/*
 * Collects one worker's pay settings and sends them to the server as query parameters in a single
 * GET request made on a background task. The settings are a job level from the spinner, an hourly
 * pay entered in a dialog, a dependents count, and weekly rest days returned by RestActivity_v2.
 * onCreate wires the views and spinner, and each onResume re-reads the intent extras. When the
 * "delWeek" preference is "true", onResume also rebuilds the per-day amounts from the static
 * WeekMoneyStore.items list. Register validates the level and pay, derives restFlag and starts
 * PayInstTask, whose JSON reply decides whether the screen finishes. WeekMoneyStore.items is
 * cleared on creation, on back, on cancel and after a successful save.
 */
package com.norvofen.arpayoerjp.v2.worker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.R;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEmpNewsetting_v2 extends Activity implements OnClickListener,
        OnItemSelectedListener {
    private EditText dependentsInput;
    ImageView restFlagIcon;
    /**
     * Allocated as seven zeros in onCreate; indexes 0 to 6 are sent as timeMon through timeSun.
     */
    int[] workTimes;
    /**
     * Indexes 0 to 6 are sent as weekMon through weekSun, so index 0 is Monday here, unlike
     * dayPays. A nonzero entry counts as a rest day when restFlag is derived, and the whole array
     * is replaced by the one RestActivity_v2 returns.
     */
    int[] restWeeks;
    /**
     * Spinner index of the selected level, written by onItemSelected and adjusted on register
     * before it is sent.
     */
    int position;
    /**
     * Parsed from the third "/" segment of memberInfo, then recomputed from restWeeks on register.
     */
    int restFlag;
    String restType;
    String restSttus;
    final String logTag = "ActivityEmpNewSetting";
    TextView titleView, payView;
    EditText payInput;
    ArrayList<String> levels;

    ArrayAdapter<String> levelAdapter;
    String selectedLevel;
    ListView payList;
    ImageView backButton, cancelButton, registerButton;
    Spinner levelSpinner;
    /**
     * Holds the text "null" until the pay dialog confirms a non-empty number; applyBasePay treats
     * that text as "no pay entered".
     */
    String weekPayText = "null";
    String pendingText = "";
    int basePay;
    String workerId;
    String memberName;
    String memberInfo;
    String storeId;
    public static Activity currentActivity;
    String weekAmount;

    ImageButton optionButton;
    DataHelper dataHelper;
    UrlEncoder urlEncoder;
    PrefStore prefs;
    MoneyFormatter moneyFormatter;
    StreamReader streamReader;

    int sundayPay = 0;
    int mondayPay = 0;
    int tuesdayPay = 0;
    int thursdayPay = 0;
    int wednesdayPay = 0;
    int fridayPay = 0;
    int saturdayPay = 0;

    Boolean enabled = false;
    ArrayList<WeekEntry> weekList = null;
    PayInstTask saveTask;
    HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
    ArrayList<List> weekRows = new ArrayList<List>();
    WeekMoneyStore weekMoneyStore = new WeekMoneyStore();
    /**
     * Java copies the int values at construction, so the array starts as seven zeros and does not
     * follow later writes to sundayPay and the other fields. onResume therefore copies each field
     * back explicitly. Index 0 is Sunday and index 6 is Saturday.
     */
    int[] dayPays = {sundayPay, mondayPay, tuesdayPay, wednesdayPay,
            thursdayPay, fridayPay, saturdayPay};
    final CharSequence[] dayNames = {"일", "월", "화", "수", "목", "금", "토"};
    int editCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // permitAll lets PayInstTask's connection and any other main-thread I/O run without
        // StrictMode penalties. The status bar colour is set only from Lollipop on, because
        // setStatusBarColor exists only from that level.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setStatusBarColor(Color.parseColor("#52bd1f"));
            }

            StrictMode.setThreadPolicy(policy);
        }
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_emp_newsetting);
        Logger.log(logTag, "onCreate");
        // The list is static and shared with WeekTimeAdapter's delete dialog, so each new screen
        // starts with no per-day entries.
        WeekMoneyStore.items.clear();
        currentActivity = this;
        urlEncoder = new UrlEncoder();
        moneyFormatter = new MoneyFormatter();
        prefs = new PrefStore(this);
        dataHelper = new DataHelper();
        weekList = new ArrayList<WeekEntry>();

        streamReader = new StreamReader();

        workTimes = new int[7];
        restWeeks = new int[7];

        // The resource array is copied into an ArrayList so that the adapter is backed by a list.
        levels = new ArrayList<String>();
        String[] temp = getResources().getStringArray(R.array.level);
        for (int i = 0; i < temp.length; i++)
            levels.add(temp[i]);
        levelAdapter = new ArrayAdapter<String>
                (this, R.layout.v2_custom_sppiner, levels);

        findViews();
        setClickListeners();
        setupSpinner();

        // Unless the "item" preference is "true" (ignoring case), the rest-flag icon is blanked;
        // the same preference gates the option button in onClick.
        if (!prefs.getString("item", "").equalsIgnoreCase("true")) {
            restFlagIcon.setImageResource(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Emptied so that onResume can rebuild the rows from WeekMoneyStore.items without
        // duplicates.
        weekList.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is reset to "false" at once, so this rebuild runs once for each time the flag
        // is set.
        if (prefs.getString("delWeek", "").equals("true")) {
            prefs.putString("delWeek", "false");
            refreshWeekList();

            Logger.log(logTag, "WeekMoney.weekMoneyList.size() : "
                    + WeekMoneyStore.items.size());
            for (int i = 0; i < WeekMoneyStore.items.size(); i++) {
                String str = WeekMoneyStore.items.get(i);
                Logger.log(logTag, str);
                // Each entry has the form "label:amount" and is matched on the day character in
                // its label. For example, "月:1200" sets mondayPay and dayPays[1] to 1200. A
                // non-numeric amount makes parseInt throw NumberFormatException.
                String dayLabel = str.split(":")[0];
                Logger.log(logTag, "dayLabel : " + dayLabel);

                if (dayLabel.contains("日"))
                    sundayPay = Integer.parseInt(str.split(":")[1]);
                if (dayLabel.contains("月"))
                    mondayPay = Integer.parseInt(str.split(":")[1]);
                if (dayLabel.contains("火"))
                    tuesdayPay = Integer.parseInt(str.split(":")[1]);
                if (dayLabel.contains("水"))
                    wednesdayPay = Integer.parseInt(str.split(":")[1]);
                if (dayLabel.contains("木"))
                    thursdayPay = Integer.parseInt(str.split(":")[1]);
                if (dayLabel.contains("金"))
                    fridayPay = Integer.parseInt(str.split(":")[1]);
                if (dayLabel.contains("土"))
                    saturdayPay = Integer.parseInt(str.split(":")[1]);

                weekList.add(new WeekEntry(str.split(":")[0], str.split(":")[1]));
                // A new adapter is set on every pass, so after the loop the list shows every entry
                // read so far.
                payList.setAdapter(new WeekTimeAdapter(ActivityEmpNewsetting_v2.this, R.layout.v2_custom_week_list, weekList));

                dayPays[0] = sundayPay;
                dayPays[1] = mondayPay;
                dayPays[2] = tuesdayPay;
                dayPays[3] = wednesdayPay;
                dayPays[4] = thursdayPay;
                dayPays[5] = fridayPay;
                dayPays[6] = saturdayPay;
            }
        }
        // Runs on every resume, so intent extras and the title are refreshed even when nothing was
        // deleted.
        loadIntentExtras();
    }

    /**
     * Shows a single row with an empty label and weekAmount, then clears weekList. The adapter
     * keeps a reference to weekList itself, so clearing it also empties the adapter's data. All
     * per-day pays, basePay and dayPays are then reset to 0, and editCount drops by one.
     */
    public void refreshWeekList() {
        weekList.add(new WeekEntry("", weekAmount));
        payList.setAdapter(new WeekTimeAdapter(ActivityEmpNewsetting_v2.this, R.layout.v2_custom_week_list, weekList));
        weekList.clear();
        sundayPay = 0;
        mondayPay = 0;
        tuesdayPay = 0;
        thursdayPay = 0;
        wednesdayPay = 0;
        fridayPay = 0;
        saturdayPay = 0;
        basePay = 0;

        editCount--;

        for (int i = 0; i < 7; i++) {
            dayPays[i] = 0;
        }
    }

    /**
     * getExtras must return a bundle here. memberInfo is expected to be "workerId/name/restFlag";
     * for example, "A7/Kim/1" gives workerId "A7", memberName "Kim" and restFlag 1. Fewer than
     * three segments, or a non-numeric third segment, throws.
     */
    public void loadIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        memberInfo = extras.getString("mberInfo");
        restType = extras.getString("restType");
        restSttus = extras.getString("restSttus");
        storeId = extras.getString("storeId");

        if (memberInfo == null) {
            Toast.makeText(getApplicationContext(), "データの読み込みに失敗しました。", Toast.LENGTH_LONG).show();
        } else {
            workerId = memberInfo.split("/")[0];
            memberName = memberInfo.split("/")[1];
            restFlag = Integer.parseInt(memberInfo.split("/")[2]);
            titleView.setText(memberName);
        }
    }

    public void findViews() {
        dependentsInput = (EditText) findViewById(R.id.emp_newSetting_tv_family);
        titleView = (TextView) findViewById(R.id.emp_newSetting_tv_title);
        payInput = (EditText) findViewById(R.id.emp_newSetting_tv_pay);
        payView = (TextView) findViewById(R.id.emp_setting_tv_pay_view);
        backButton = (ImageView) findViewById(R.id.add_store_back);
        levelSpinner = (Spinner) findViewById(R.id.emp_newSetting_sp_level);
        cancelButton = (ImageView) findViewById(R.id.cancel);
        registerButton = (ImageView) findViewById(R.id.register);
        restFlagIcon = (ImageView) findViewById(R.id.v2_employesetup_rest_flag);
        optionButton = (ImageButton) findViewById(R.id.v2_emp_setting_ib_btn);
        payList = (ListView) findViewById(R.id.emp_newsetting_lv_payList);
    }

    public void setClickListeners() {
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        optionButton.setOnClickListener(this);
        payView.setOnClickListener(this);
    }

    /**
     * Sets the prompt text and attaches the listener that keeps selectedLevel and position
     * current.
     */
    public void setupSpinner() {
        levelSpinner.setPrompt("職級を選択");
        levelSpinner.setAdapter(levelAdapter);
        levelSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_store_back:
                WeekMoneyStore.items.clear();
                finish();
                break;

            case R.id.cancel:
                Logger.log(logTag, "pposition : " + position);
                WeekMoneyStore.items.clear();
                finish();
                break;

            case R.id.emp_setting_tv_pay_view:
                Logger.log(logTag, "emp_setting_tv_pay_view");

                showPayDialog();
                break;

            case R.id.register:
                // selectedLevel is null until onItemSelected first runs. The prompt text counts as
                // no choice, and applyBasePay must also succeed before anything is sent.
                if (selectedLevel.equals("職級を選択")) {
                    Toast.makeText(getApplicationContext(), "職級を選択してください。", Toast.LENGTH_LONG).show();
                } else if (applyBasePay()) {
                    // any selected rest day turns the rest flag on; none turns it off
                    int cnt = 0;
                    for (int i = 0; i < restWeeks.length; i++) {
                        if (restWeeks[i] != 0) {
                            restFlag = 1;
                            Logger.log("restWeeks", i + "????" + restWeeks[i]);
                        } else {
                            cnt++;
                        }
                    }
                    if (cnt == 7) {
                        restFlag = 0;
                    }

                    // Indexes from 11 upward are sent one higher; for example, spinner index 11
                    // goes out as 12 and index 10 stays 10.
                    if (position >= 11)
                        position++;
                    String dependents = dependentsInput.getText().toString();

                    saveTask = new PayInstTask();
                    // Only the string values are passed through Uri.encode; the ints are appended
                    // as they are. dayPays is not part of the request, only basePay is.
                    String url = "https://pay-server.example/m/er/pay/m.payInst3.do?"
                            + "storeId=" + Uri.encode(storeId)
                            + "&workerId=" + Uri.encode(workerId)
                            + "&position=" + position
                            + "&base=" + basePay
                            + "&restFlag=" + restFlag
                            + "&weekMon=" + restWeeks[0]
                            + "&weekTue=" + restWeeks[1]
                            + "&weekWed=" + restWeeks[2]
                            + "&weekThu=" + restWeeks[3]
                            + "&weekFri=" + restWeeks[4]
                            + "&weekSat=" + restWeeks[5]
                            + "&weekSun=" + restWeeks[6]
                            + "&dependents=" + Uri.encode(dependents)
                            + "&restContractType=" + Uri.encode(restType)
                            + "&timeMon=" + workTimes[0]
                            + "&timeTue=" + workTimes[1]
                            + "&timeWed=" + workTimes[2]
                            + "&timeThu=" + workTimes[3]
                            + "&timeFri=" + workTimes[4]
                            + "&timeSat=" + workTimes[5]
                            + "&timeSun=" + workTimes[6];

                    Logger.log(logTag, "onClick : url : " + url);
                    // The reply is handled in PayInstTask.onPostExecute, which alone decides
                    // whether the screen closes.
                    saveTask.execute(url);

                }
                break;

            case R.id.v2_emp_setting_ib_btn:
                // Without the "item" preference, the billing screen opens instead. When restSttus
                // is "S" or restType is "normal", only a toast is shown. Otherwise RestActivity_v2
                // receives the current restWeeks and memberName under request code 100.
                if (!prefs.getString("item", "").equalsIgnoreCase("true")) { // 인앱결제창으로 이동.
                    startActivity(new Intent(this, InAppBillingActivity_v2.class));
                } else if (restSttus.equals("S") || restType.equals("normal")) {
                    Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ActivityEmpNewsetting_v2.this, RestActivity_v2.class);
                    Bundle bundle = new Bundle();
                    bundle.putIntArray("restWeeks", restWeeks);
                    bundle.putString("mberNm", memberName);
                    intent.putExtra("restWeeks", bundle);
                    startActivityForResult(intent, 100);
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // The parameter shadows the field, so the field is written through this.position.
        selectedLevel = levels.get(position);
        this.position = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Toast.makeText(this, "何も押さない", Toast.LENGTH_LONG).show();
    }

    /**
     * Returns false and shows a toast while weekPayText still holds "null". Otherwise it parses
     * the pay into basePay and fills every day in dayPays that is still 0 with it. For example,
     * basePay 1000 and dayPays {0,1200,0,0,0,0,0} become {1000,1200,1000,1000,1000,1000,1000}.
     */
    public boolean applyBasePay() {
        Logger.log(logTag, "setWeekMoney() : " + weekPayText);

        if (weekPayText.equals("null")) {
            Logger.log(logTag, "setWeekMoney() : 널이네");
            Toast.makeText(getBaseContext(), "時給を入力してください。", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            basePay = Integer.parseInt(weekPayText);

            for (int i = 0; i <= 6; i++) {
                if (dayPays[i] == 0) {
                    dayPays[i] = basePay;
                }
            }
        }
        return true;
    }

    /**
     * The number-only input keeps the text to digits. Confirming with an empty field leaves
     * weekPayText and payView unchanged, and a digit string beyond the int range makes parseInt
     * throw.
     */
    public void showPayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("時給を入力");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        builder.setView(input);

        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (input.getText().toString().length() != 0) {
                    int pay = Integer.parseInt(input.getText().toString());
                    payView.setText(moneyFormatter.format(pay));
                    // Stored as text so that applyBasePay can tell "entered" apart from the "null"
                    // marker.
                    weekPayText = String.valueOf(pay);
                }
            }
        });
        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * One list row: a day label and its amount, both kept as text.
     */
    public class WeekEntry {
        public String label;
        public String amount;

        public WeekEntry(String weekTimeStr, String amountStr) {
            label = weekTimeStr;
            amount = amountStr;
        }
    }

    private class PayInstTask extends
            AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {

            StringBuilder output = new StringBuilder();
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                if (conn != null) {
                    conn.setConnectTimeout(3000);
                    conn.setUseCaches(false);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(conn.getInputStream(),
                                        "UTF-8"));
                        for (;;) {
                            String line = br.readLine();
                            if (line == null)
                                break;
                            output.append(line);
                        }
                        br.close();
                    }
                    conn.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return output.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            Logger.log(logTag, "onPostExecute : " + result);
            JSONObject json = null;
            try {
                json = new JSONObject(result);
                if (json.getString("title").equals("payInst")
                        && json.getString("result").equals("success")) {
                    Toast.makeText(getApplicationContext(), "登録 " + "完了", Toast.LENGTH_LONG).show();
                    prefs.putString("addMember", "true");
                    WeekMoneyStore.items.clear();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "登録 " + "障害", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are made on resultCode, so RestActivity_v2 must return 100 as its result
        // code for restWeeks to be replaced.
        switch (resultCode) {
            case 100:
                if (resultCode == 100) {
                    if (data.getBundleExtra("restWeeks") != null) {
                        restWeeks = data.getBundleExtra("restWeeks").getIntArray("restWeeks");
                        for (int i : restWeeks) {
                            Logger.log("Rest :: restWeeks", i + "허허");
                        }
                        // Changes the icon only when a restWeeks bundle actually came back.
                        restFlagIcon.setImageResource(R.drawable.v2_employesetup_icon_off);
                    }
                }
                break;
        }
    }
}

/*
 * Lets a user edit one worker's pay settings: on first resume it fetches pay info for the intent's
 * workerId, shows the base rate, level, apply date and a list of weekday rate overrides, and on
 * save sends every value back to the server in a query string through UpdatePayTask. Weekday rates
 * are kept in three places that are synchronised by copying: the seven *Change fields, the
 * dayChanges array sent on save, and the static WeekMoneyStore.weekMoneyList of "days:amount"
 * strings that also feeds the list rows. Overrides are added through WeekTimeDialog2 and read back
 * when it is dismissed. When the delWeek preference reads "true", onResume rebuilds the fields and
 * rows from weekMoneyList instead of loading from the server.
 */
package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.norvofen.util.DataHelper;
import com.norvofen.util.Logger;
import com.norvofen.util.PrefStore;
import com.norvofen.util.StreamReader;
import com.norvofen.util.UrlEncoder;
import com.norvofen.util.WeekMoneyStore;

/**
 * Acts as the click listener for the buttons, the add form and the apply-date text, and as the
 * level spinner's selection listener, so onClick dispatches on view id and onItemSelected records
 * the chosen level name.
 */
public class ActivityEmpsetting extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    Spinner levelSpinner;
    TextView titleText, payText, dateText;
    ListView listView;
    ArrayList<WeekItem> weekItems = null;
    ImageView backImage, saveImage;
    ImageButton addTextButton, addButton, guideButton, cancelButton;
    LinearLayout addFormLayout;
    WeekTimeDialog2 weekDialog;
    URL requestUrl;
    /**
     * hourlyPay and selectedDays hold the last dialog result, split from its "pay/days" summary.
     * workerId comes from the launching intent and is sent with both the load and the save
     * request.
     */
    String selectedDays, hourlyPay, workerId, payWorkerId, payInfoJson;
    ArrayList<String> levelNames;
    ArrayAdapter<String> levelAdapter;
    /**
     * position holds the server level index (i_position) and is shifted before it selects a
     * spinner item. The *Change fields are per-weekday rates from Sunday to Saturday, and baseWage
     * is the base rate they are compared with.
     */
    int position, sunChange, monChange, tueChange, wedChange,
            thuChange, friChange, satChange, baseWage;
    /**
     * Loaded default rates that this screen does not edit; save sends them back unchanged as
     * sun..sat and base.
     */
    int sunDefault, monDefault, tueDefault, wedDefault,
            thuDefault, friDefault, satDefault, baseDefault;

    String selectedLevel;
    String memberName;
    HashMap<String, Integer> dayAmounts;
    StreamReader streamReader;
    DataHelper dataHelper;
    /**
     * pickedDate is in yyyy-MM-dd form and is sent as applyDe. applyDate holds the loaded
     * s_applyDe and is sent as regDe.
     */
    String  pickedDate, applyDate, regDate;
    int pickerYear, pickerMonth, pickerDay;
    UrlEncoder urlEncoder;
    PrefStore prefStore;
    final String logTag = "ActivityEmpsetting";

    UpdatePayTask updateTask;
    WeekMoneyStore weekMoneyStore = new WeekMoneyStore();
    String responseBody = "";
    /**
     * Guards onResume so the server load runs only on the first resume of this instance.
     */
    Boolean loaded = false;

    /**
     * The initializer copies the seven field values as they are at construction, all 0. The array
     * is not tied to the fields afterwards, so each place that changes a field copies all seven
     * into it again. Index 0 is Sunday and 6 is Saturday.
     */
    int[] dayChanges = {sunChange, monChange, tueChange, wedChange, thuChange, friChange, satChange};
    int[] dayDefaults = {sunDefault, monDefault, tueDefault, wedDefault, thuDefault, friDefault, satDefault};
    /**
     * Insert index for the next entry in WeekMoneyStore.weekMoneyList. add(index, ...) throws
     * IndexOutOfBoundsException if this exceeds the list size, so it must stay between 0 and that
     * size.
     */
    int weekItemCount = 0;

    /**
     * Opens a date dialog preset to today. A chosen date is accepted only when checkDate returns
     * 0, and then both the displayed text and pickedDate are updated.
     */
    private void showDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        pickerYear = calendar.get(Calendar.YEAR);
        pickerMonth = calendar.get(Calendar.MONTH);
        pickerDay = calendar.get(Calendar.DATE);
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // 날짜 체크
                Integer dateCheck = checkDate(year, monthOfYear+1, dayOfMonth);
                if (dateCheck == 0) {
                    // 선택한 날짜가 오늘이거나 오늘 이후일 경우만 세팅
                    dateText.setText(year + "년 " + dataHelper.twoDigit(monthOfYear + 1) + "월 " + dataHelper.twoDigit(dayOfMonth) + "일");
                    pickedDate = year + "-" + dataHelper.twoDigit(monthOfYear + 1) + "-" + dataHelper.twoDigit(dayOfMonth);
                } else {
                    Toast.makeText(getApplicationContext(), "수정변경적용일을 확인하세요.", Toast.LENGTH_LONG).show();
                }
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, listener, pickerYear, pickerMonth, pickerDay);
        dialog.show();
    }

    /**
     * Returns 1 when the date lies before today and 0 for today or later. Both Calendars keep the
     * current time of day from getInstance and only their date is replaced, so the millisecond
     * comparison acts by date. The same-day case is settled by the string check: for today's date,
     * calendar was created a moment before todayCalendar, so its millis can be smaller and result
     * becomes 1, and the yyyyMMdd equality then resets it to 0.
     */
    public Integer checkDate(int year, int month, int day) {

        Integer result = 0;
        // Built in yyyyMMdd form with twoDigit padding, so it equals shortToday on the same day.
        String shortDate = String.valueOf(year) + dataHelper.twoDigit(month) + dataHelper.twoDigit(day);
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);

        Date today = new Date();
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.KOREA);
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.KOREA);
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.KOREA);
        Calendar todayCalendar = Calendar.getInstance();
        // Today's year, month and day are parsed back from formatted strings. One is subtracted
        // from the month because Calendar months start at 0.
        todayCalendar.set(Integer.parseInt(yearFormat.format(today)), Integer.parseInt(monthFormat.format(today)) - 1,
                Integer.parseInt(dayFormat.format(today)));
        String shortToday = yearFormat.format(today) + monthFormat.format(today) + dayFormat.format(today);

        Logger.log(logTag, shortDate + " : " + shortToday);

        // 오늘날짜보다 이전일 경우 1
        if (todayCalendar.getTimeInMillis() > calendar.getTimeInMillis()) {
            result = 1;
            Logger.log(logTag, "오늘날짜보다 이전입니다.");
        }

        // 오늘 날짜와 같으면 0
        if (shortDate.equals(shortToday)) {
            result = 0;
            Logger.log(logTag, "오늘입니다.");
        }

        return result;
    }
    // 주간 변경 목록과 요일별 금액 초기화
    public void resetWeekList() {
        // A placeholder row is handed to a fresh adapter before weekItems is cleared. onResume
        // calls this first and then refills weekItems and the day fields from
        // WeekMoneyStore.weekMoneyList.
        weekItems.add(new WeekItem("", hourlyPay));
        listView.setAdapter(new WeekOptionAdapter2(this, R.layout.custom_week_list, weekItems));
        weekItems.clear();
        sunChange = 0;
        monChange = 0;
        tueChange = 0;
        wedChange = 0;
        thuChange = 0;
        satChange = 0;
        friChange = 0;
        baseWage = 0;
        // weekItemCount is lowered by one. Because it is the insert position for weekMoneyList, it
        // must stay between 0 and that list's size for later inserts.
        weekItemCount = weekItemCount - 1;
        // dayChanges is zeroed as well as the fields, because the array does not follow them.
        for (int i = 0; i < 7; i++) {
            dayChanges[i] = 0;
        }
    }

    // 요일별 변경 금액 세팅
    public void setDayChange(int dayIndex, String changePay) {
        // dayIndex 0 is Sunday through 6 for Saturday, matching dayChanges, and any other index
        // changes nothing. Only the field is set, and callers copy the fields into dayChanges
        // afterwards. changePay must parse as an int, or NumberFormatException is thrown.
        switch (dayIndex) {
            case 0:
                sunChange = Integer.parseInt(changePay);
                break;
            case 1:
                monChange = Integer.parseInt(changePay);
                break;
            case 2:
                tueChange = Integer.parseInt(changePay);
                break;
            case 3:
                wedChange = Integer.parseInt(changePay);
                break;
            case 4:
                thuChange = Integer.parseInt(changePay);
                break;
            case 5:
                friChange = Integer.parseInt(changePay);
                break;
            case 6:
                satChange = Integer.parseInt(changePay);
                break;
        }
    }

    /**
     * Fills days that were never changed with the base rate that is about to be saved. A day
     * counts as unchanged when its entry is 0 or equals the previous baseWage. Example: with a
     * previous baseWage of 9000 and payText "9500", dayChanges {0, 9000, 12000, ...} becomes
     * {9500, 9500, 12000, ...}. payText must hold an integer, or parseInt throws.
     */
    public void fillDayChanges() {
        // The old base is captured before baseWage is overwritten, because the comparison needs
        // it.
        int loadedBase = baseWage;
        baseWage = Integer.parseInt(payText.getText().toString());
        for (int i = 0; i <= 6; i++) {
            if (dayChanges[i] == 0 || dayChanges[i] == loadedBase) {
                dayChanges[i] = baseWage;
            }
        }
    }

    /**
     * Builds list rows from dayAmounts by grouping days that share an amount, then adds one row
     * and one weekMoneyList entry for each amount that differs from baseWage. It must run after
     * loadPayInfo, which fills dayAmounts and baseWage. With an empty map it adds nothing.
     */
    public void loadWeekItems() {
        HashMap<Integer, String> changeCheck = new HashMap<Integer, String>();
        for (String key : dayAmounts.keySet()) {
            Logger.log(logTag, "Key = " + key + "Value = " + dayAmounts.get(key));
            // changeCheck maps each amount to a "/ "-joined day label. Day order inside a label
            // follows HashMap iteration, not weekday order. Example: Sunday and Saturday both at
            // 12000 give one key, 12000, with a label of "일/ 토" or "토/ 일".
            if (changeCheck.containsKey(dayAmounts.get(key))) {
                String values = changeCheck.get(dayAmounts.get(key));
                changeCheck.put(dayAmounts.get(key), values + "/ " + key);
            } else {
                changeCheck.put(dayAmounts.get(key), key);
            }
        }

        for (Integer key : changeCheck.keySet()) {
            Logger.log(logTag, "Key = " + key);
            Logger.log(logTag, "Value = " + changeCheck.get(key));
            // Comparing the decimal strings gives the same result as comparing the ints. Amounts
            // equal to the base are skipped because they are not a change.
            if (!String.valueOf(baseWage).equals(String.valueOf(key))) {
                // 요일:금액 형태로 저장
                WeekMoneyStore.weekMoneyList.add(weekItemCount, changeCheck.get(key) + ":" + key);
                // Entries use the "days:amount" form that onResume splits on ':'. The count
                // advances so the next entry goes after this one.
                weekItemCount = weekItemCount + 1;

                weekItems.add(new WeekItem(changeCheck.get(key), String.valueOf(key)));
                // The adapter is rebuilt with the whole list each time a row is added.
                listView.setAdapter(new WeekOptionAdapter2(this, R.layout.custom_week_list, weekItems));
            }
        }
    }

    // 급여 기본정보가 입력된 상태 로딩
    public void loadPayInfo() {
        // Reads workerId and the member name from the launching intent's extras.
        Bundle extras = getIntent().getExtras();
        workerId = extras.getString("workerId");
        memberName = extras.getString("mberNm");
        if (workerId == null) {
            Toast.makeText(getApplicationContext(), "데이터를 불러오는데 실패하였습니다.", Toast.LENGTH_LONG).show();
        } else {
            try {
                requestUrl = new URL("https://pay-server.example/m/er/pay/m.payInfo.do?workerId=" + workerId);
                Logger.log(logTag, requestUrl.toString());
                // The request runs synchronously on the calling thread, which is the main thread
                // when onResume calls this. The permitAll StrictMode policy set in onCreate allows
                // that.
                HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();
                urlConnection.connect();
                responseBody = streamReader.read(urlConnection.getInputStream());
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // When result is anything other than success, nothing is read and no message
                    // is shown, and the fields keep their current values.
                    String code = jsonObject.getString("result");

                    // result가 success일 때만 급여정보 로드
                    if (code.equalsIgnoreCase("success")) {
                        // json 급여정보 데이터 로드
                        payInfoJson = jsonObject.getString("payInfo");
                        JSONObject payInfoObj = new JSONObject(payInfoJson);
                        payWorkerId = payInfoObj.getString("s_workerId");
                        sunChange = payInfoObj.getInt("i_chgeSun");
                        monChange = payInfoObj.getInt("i_chgeMon");
                        tueChange = payInfoObj.getInt("i_chgeTue");
                        wedChange = payInfoObj.getInt("i_chgeWed");
                        thuChange = payInfoObj.getInt("i_chgeThu");
                        friChange = payInfoObj.getInt("i_chgeFri");
                        satChange = payInfoObj.getInt("i_chgeSat");
                        baseWage = payInfoObj.getInt("i_chgeBase");
                        position = payInfoObj.getInt("i_position");
                        applyDate = payInfoObj.getString("s_applyDe");
                        sunDefault = payInfoObj.getInt("i_sun");
                        monDefault = payInfoObj.getInt("i_mon");
                        tueDefault = payInfoObj.getInt("i_tue");
                        wedDefault = payInfoObj.getInt("i_wed");
                        thuDefault = payInfoObj.getInt("i_thu");
                        friDefault = payInfoObj.getInt("i_fri");
                        satDefault = payInfoObj.getInt("i_sat");
                        baseDefault = payInfoObj.getInt("i_base");
                        regDate = payInfoObj.getString("s_regDe");

                        Logger.log(logTag, "기본급 : " + baseDefault);
                        Logger.log(logTag, "일 : " + sunDefault);
                        Logger.log(logTag, "월 : " + monDefault);
                        Logger.log(logTag, "화 : " + tueDefault);
                        Logger.log(logTag, "수 : " + wedDefault);
                        Logger.log(logTag, "목 : " + thuDefault);
                        Logger.log(logTag, "금 : " + friDefault);
                        Logger.log(logTag, "토 : " + satDefault);

                        Logger.log(logTag, "바뀐 기본급 : " + baseWage);
                        Logger.log(logTag, "포지션 : " + position);
                        Logger.log(logTag, "바뀐 일 : " + sunChange);
                        Logger.log(logTag, "바뀐 월 : " + monChange);
                        Logger.log(logTag, "바뀐 화 : " + tueChange);
                        Logger.log(logTag, "바뀐 수 : " + wedChange);
                        Logger.log(logTag, "바뀐 목 : " + thuChange);
                        Logger.log(logTag, "바뀐 금 : " + friChange);
                        Logger.log(logTag, "바뀐 토 : " + satChange);
                        Logger.log(logTag, "적용예정일 : " + applyDate);
                        Logger.log(logTag, "적용일 : " + regDate);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "데이터를 불러오는데 실패하였습니다.", Toast.LENGTH_LONG).show();
                    // finish() only schedules the activity to close. This method goes on to the
                    // view setup below, using whatever fields were set before the failure (0 and
                    // null by default).
                    finish();
                }
            } catch (Exception e) {
                // Any other failure, such as a connection or stream error, is logged and handled
                // the same way.
                Logger.log(logTag, e.getMessage());
                Toast.makeText(getApplicationContext(), "데이터를 불러오는데 실패하였습니다.", Toast.LENGTH_LONG).show();
                finish();
            }

            // 적용일은 json 값이 들어갈수도 있고 그렇지 않을 수도 있다.
            pickedDate = applyDate;
            Date today = new Date();
            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.KOREA);
            SimpleDateFormat monthFormat = new SimpleDateFormat("MM",Locale.KOREA);
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.KOREA);
            String dateValues = yearFormat.format(today) + "년 " + monthFormat.format(today)+"월 "+ dayFormat.format(today)+"일";
            // pickedDate ends up as today in yyyy-MM-dd form, so saving without touching the
            // picker sends today as applyDe. The display text uses the Korean year/month/day form.
            pickedDate = yearFormat.format(today) + "-" + monthFormat.format(today)+"-"+ dayFormat.format(today);

            // 로드값을 텍스트박스에 세팅
            dateText.setText(dateValues);
            payText.setText(String.valueOf(baseWage));
            // The spinner index equals the server position below 11 and is one less from 11 up.
            // Example: position 12 selects item 11, and onClick adds the one back when saving.
            if(position >= 11) {
                position = position - 1;
            }
            levelSpinner.setSelection(position);
            titleText.setText(memberName);

            // 요일별 변경 금액
            dayChanges[0] = sunChange;
            dayChanges[1] = monChange;
            dayChanges[2] = tueChange;
            dayChanges[3] = wedChange;
            dayChanges[4] = thuChange;
            dayChanges[5] = friChange;
            dayChanges[6] = satChange;

            // dayAmounts is keyed by the Korean weekday characters for Sunday to Saturday.
            // loadWeekItems groups these into labels, and onResume later matches the same
            // characters.
            dayAmounts.put("일", sunChange);
            dayAmounts.put("월", monChange);
            dayAmounts.put("화", tueChange);
            dayAmounts.put("수", wedChange);
            dayAmounts.put("목", thuChange);
            dayAmounts.put("금", friChange);
            dayAmounts.put("토", satChange);

        }
    }

    /**
     * Must run after setContentView, because findViewById looks in the inflated layout.
     * setListeners and setupSpinner rely on these fields being bound.
     */
    public void bindViews() {
        backImage = (ImageView) findViewById(R.id.emp_setting_ib_back);
        saveImage = (ImageView) findViewById(R.id.emp_setting_ib_save);
        titleText = (TextView) findViewById(R.id.emp_setting_tv_title);
        payText = (TextView) findViewById(R.id.emp_setting_tv_pay);
        levelSpinner = (Spinner) findViewById(R.id.emp_setting_sp_level);
        addFormLayout = (LinearLayout) findViewById(R.id.ll_addForm);
        dateText = (TextView) findViewById(R.id.emp_setting_tv_normalDate);
        guideButton = (ImageButton) findViewById(R.id.emp_Setting_ib_guide);
        addTextButton = (ImageButton) findViewById(R.id.emp_Setting_ib_addText);
        addButton = (ImageButton) findViewById(R.id.emp_Setting_ib_addBtn);
        cancelButton = (ImageButton) findViewById(R.id.cancel);
        listView = (ListView) findViewById(R.id.emp_setting_lv_payList);
    }

    public void setListeners() {
        addFormLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);
        saveImage.setOnClickListener(this);
        dateText.setOnClickListener(this);
        guideButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    public void setupSpinner() {
        // Saving is refused while selectedLevel equals this same prompt text.
        levelSpinner.setPrompt("職級を選択");
        levelSpinner.setAdapter(levelAdapter);
        levelSpinner.setOnItemSelectedListener(this);
    }

    public void checkPayChanged() {
        if (!String.valueOf(baseWage).equals(payText.getText().toString())) {
        }
    }

    /**
     * Seeds a new dialog with the current per-day rates and the base so it can show them. The
     * results are read back in onDismiss, not from show().
     */
    public void showAddWeekDialog() {
        Logger.log(logTag, "addWeekTime");
        weekDialog = new WeekTimeDialog2(this);

        weekDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        weekDialog.setCanceledOnTouchOutside(false);

        weekDialog.sunday = sunChange;
        weekDialog.monday = monChange;
        weekDialog.tuesday = tueChange;
        weekDialog.wednesday = wedChange;
        weekDialog.thursday = thuChange;
        weekDialog.friday = friChange;
        weekDialog.saturday = satChange;
        weekDialog.baseWage = baseWage;

        Logger.log(logTag, "1 일 : " + sunChange + ",월 : " + monChange + ",화 : " + tueChange + ",수 : " + wedChange + ",목 : " + thuChange + ",금 : " + friChange + ",토 : " + satChange);
        weekDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.log(logTag, "#)#)#)#(#)#*#)#)#)#)");

                WeekTimeDialog2 closedDialog = (WeekTimeDialog2) dialog;
                // getSummary gives "pay/days" with the days separated by commas, and "/" alone
                // means nothing was chosen, which leaves the list unchanged. Example: "12000/일,토"
                // gives hourlyPay "12000", days "일/ 토" and the weekMoneyList entry "일/ 토:12000". A
                // summary with no second part would make split("/")[1] throw
                // ArrayIndexOutOfBoundsException.
                String summary = closedDialog.getSummary();
                if(!summary.equalsIgnoreCase("/")) {
                    Logger.log(logTag, "111111" + summary);
                    hourlyPay = summary.split("/")[0];
                    selectedDays = summary.split("/")[1];
                    String days = selectedDays.trim().replace(",", "/ ");
                    Logger.log(logTag, "시급 : " + hourlyPay + "요일 : " + days);

                    WeekMoneyStore.weekMoneyList.add(weekItemCount, days + ":" + hourlyPay);
                    weekItemCount = weekItemCount + 1;
                    weekItems.add(new WeekItem(days, hourlyPay));
                    listView.setAdapter(new WeekOptionAdapter2(ActivityEmpsetting.this, R.layout.custom_week_list, weekItems));
                    listView.deferNotifyDataSetChanged();

                    // dayValues is indexed like dayChanges, from 0 for Sunday to 6 for Saturday. A
                    // value of 0 means the day was not picked, and any other value sets that day
                    // to hourlyPay through setDayChange.
                    List<Integer> dayValues = closedDialog.getDayValues();
                    // 0 은 변경없음 의미
                    for (int i = 0; i < dayValues.size(); i++) {
                        if (dayValues.get(i) != 0) {
                            Logger.log(logTag, dayValues.get(i).toString());
                            setDayChange(i, hourlyPay);
                        }
                    }

                    Logger.log(logTag, "2 일 : " + sunChange + ",월 : " + monChange + ",화 : " + tueChange + ",수 : " + wedChange + ",목 : " + thuChange + ",금 : " + friChange + ",토 : " + satChange);
                    // 추가된 변경 금액을 리스트로 초기화, 업데이트시 사용
                    dayChanges[0] = sunChange;
                    dayChanges[1] = monChange;
                    dayChanges[2] = tueChange;
                    dayChanges[3] = wedChange;
                    dayChanges[4] = thuChange;
                    dayChanges[5] = friChange;
                    dayChanges[6] = satChange;

                }
            }
        });
        weekDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Three controls open the add dialog and two leave the screen; save validates and then
        // starts the update request.
        switch (v.getId()) {
            case R.id.emp_setting_ib_back:
                // weekMoneyList is static and outlives this activity, so it is emptied before
                // leaving. onCreate also clears it on entry.
                WeekMoneyStore.weekMoneyList.clear();
                finish();
                break;
            case R.id.emp_setting_ib_save:
                Logger.log(logTag, "emp_setting_ib_save");
                // Checks run in order: a real level first, then a non-empty base rate. Only then
                // is the request built.
                if (selectedLevel.equals("職級を選択")) {
                    Toast.makeText(getApplicationContext(), "직급을 선택하세요.", Toast.LENGTH_LONG).show();
                } else {
                    if (payText.getText().length() == 0) {
                        Toast.makeText(getApplicationContext(), "급여를 입력하세요.", Toast.LENGTH_LONG).show();
                    } else {

                        // 변경금액을 입력하지 않은 상태에서 저장을 눌렀을 경우 기본간급으로 채워줌
                        fillDayChanges();

                        checkPayChanged();

                        Logger.log(logTag, "i_sun : " + sunDefault);
                        Logger.log(logTag, "i_mon : " + monDefault);
                        Logger.log(logTag, "i_tue : " + tueDefault);
                        Logger.log(logTag, "i_wed : " + wedDefault);
                        Logger.log(logTag, "i_thu : " + thuDefault);
                        Logger.log(logTag, "i_fri : " + friDefault);
                        Logger.log(logTag, "i_sat : " + satDefault);
                        Logger.log(logTag, "i_base : " + baseDefault);

                        int selectedPosition = levelSpinner.getSelectedItemPosition();
                        // 불러올 때 11 이상이면 1을 뺐으므로 저장 시 다시 1을 더한다.
                        if(selectedPosition >= 11) {
                            selectedPosition++;
                        }

                        // dayChanges supplies the chge* values and the text field supplies
                        // chgeBase. The *Default values go back as they were loaded, and regDe is
                        // sent the loaded apply date.
                        String url = "https://pay-server.example/m/er/pay/m.payUpdt.do?workerId=" + workerId +
                                "&position=" + selectedPosition + "&chgeSun=" + dayChanges[0] + "&chgeMon=" + dayChanges[1] +
                                "&chgeTue=" + dayChanges[2] + "&chgeWed=" + dayChanges[3] + "&chgeThu=" + dayChanges[4] +
                                "&chgeFri=" + dayChanges[5] + "&chgeSat=" + dayChanges[6] + "&chgeBase=" + payText.getText().toString() +
                                "&applyDe=" + pickedDate + "&sun=" + sunDefault + "&mon=" + monDefault + "&tue=" + tueDefault +
                                "&wed=" + wedDefault + "&thu=" + thuDefault + "&fri=" + friDefault + "&sat=" + satDefault + "&base=" + baseDefault +
                                "&regDe="+ applyDate;

                        updateTask = new UpdatePayTask();
                        Logger.log(logTag, url);
                        // The request runs off the main thread. Its reply handler closes the
                        // screen only on a success reply.
                        updateTask.execute(new String[]{url});

                    }
                }
                break;

            case R.id.ll_addForm:
                // This case and the add-text case reject "" and "0" by comparing strings. The
                // add-button case parses the number, so it also rejects "00", but there
                // non-numeric text throws NumberFormatException.
                if(payText.getText().toString().equals("") || payText.getText().toString().equals("0")) {
                    Toast.makeText(getApplicationContext(),"기본시급을 입력하세요.", Toast.LENGTH_LONG).show();
                } else {
                    showAddWeekDialog();
                }
                break;

            case R.id.emp_setting_tv_normalDate:
                Logger.log(logTag, "emp_newSetting_tv_normalDate");
                showDatePicker();
                break;

            case R.id.emp_Setting_ib_guide:
                Logger.log(logTag, "emp_newSetting_ib_guide");
                // Opens the weekday guide screen on top of this one.
                Intent intent = new Intent(this, ActivityWeekGuide.class);
                startActivity(intent);
                break;

            case R.id.emp_Setting_ib_addText:
                if(payText.getText().toString().equals("") || payText.getText().toString().equals("0")) {
                    Toast.makeText(getApplicationContext(), "기본시급을 입력하세요.", Toast.LENGTH_LONG).show();
                } else {
                    showAddWeekDialog();
                }
                break;

            case R.id.emp_Setting_ib_addBtn:
                Logger.log(logTag, "emp_Setting_ib_addBtn : " + payText.getText().toString());
                if(payText.getText().toString().equals("") || Integer.parseInt(payText.getText().toString()) == 0) {
                    Toast.makeText(getApplicationContext(), "기본시급을 입력하세요.", Toast.LENGTH_LONG).show();
                } else {
                    showAddWeekDialog();
                }
                break;

            case R.id.cancel:
                WeekMoneyStore.weekMoneyList.clear();
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 버전이 진저브레드가 넘는 버전이면 쓰레드 문제가 있을 수 있으니 반드시 해줘라.

        // StrictMode는 개발 모드에서 발생할 우려가 있는 실수들을 알려주어 그런 실수들이 완성되는 어플리케이션에 들어가지 않도록
        // 하기 위해 고안왼 기법이다. 특히 네트워크와 관련된 실수들을 예방한다.
        if(Build.VERSION.SDK_INT >Build.VERSION_CODES.GINGERBREAD ){
            // permitAll turns off thread-policy checks, which lets loadPayInfo open its connection
            // on the main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // The status bar colour is set only from Lollipop on, where setStatusBarColor
                // exists.
                getWindow().setStatusBarColor(Color.parseColor("#52bd1f"));
            }
            StrictMode.setThreadPolicy(policy);
        }
        // 안드로이드 타이틀바를 없애기 위한 메소드
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must come before any content is set, so it precedes setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_setting);

        Logger.log(logTag, "onCreate");
        // Clears entries left in the static list by a previous instance of this screen.
        WeekMoneyStore.weekMoneyList.clear();

        streamReader = new StreamReader();
        urlEncoder = new UrlEncoder();
        // This dialog is replaced by a new one each time showAddWeekDialog runs.
        weekDialog = new WeekTimeDialog2(this);
        prefStore = new PrefStore(this);
        dataHelper = new DataHelper();
        dayAmounts = new HashMap<String, Integer>();
        weekItems = new ArrayList<WeekItem>();

        levelNames = new ArrayList<String>();
        // Spinner items come from the level string array. onItemSelected indexes levelNames with
        // the same position.
        String[] levels = getResources().getStringArray(R.array.level);
        for(int i = 0; i < levels.length; i++) {
            levelNames.add(levels[i]);
        }
        levelAdapter  = new ArrayAdapter<String>(this, R.layout.v2_custom_sppiner, levelNames);
        // Order matters: views are bound before listeners and the spinner adapter are attached.
        bindViews();
        setListeners();
        setupSpinner();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position parameter shadows the field, and the field is left untouched here.
        selectedLevel = levelNames.get(position);
        Logger.log(logTag, "spinnerItemName : " + selectedLevel);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Toast.makeText(this,"아무것도 안누름", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears rows only when the activity is finishing, not on a plain pause.
        if (isFinishing()) {
            weekItems.clear();
        }
    };

    // 주간 항목 삭제 후 돌아온 경우 목록 재구성, 처음 열 때만 서버에서 로드
    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(logTag, "onResume");
        // 삭제처리
        if (prefStore.getString("delWeek", "").equals("true")) {
            // delWeek works as a one-shot flag: it is set back to "false" before the rebuild, so
            // later resumes skip this branch.
            prefStore.putString("delWeek", "false");
            resetWeekList();
            Logger.log(logTag, "WeekMoney.weekMoneyList.size() : " + WeekMoneyStore.weekMoneyList.size());
            for (int i = 0; i < WeekMoneyStore.weekMoneyList.size(); i++) {
                // 요일 : 금액
                String dayChangePay = WeekMoneyStore.weekMoneyList.get(i);
                Logger.log(logTag, dayChangePay);
                String dayOfWeek = dayChangePay.split(":")[0];
                Logger.log(logTag, "AAA : " + dayOfWeek);
                // Each weekday whose character appears in the days label takes the amount.
                // Example: "일/ 토:12000" sets sunChange and satChange to 12000 and leaves the
                // others at the 0 from resetWeekList.
                if ((dayOfWeek.contains("일"))) {
                    sunChange = Integer.parseInt(dayChangePay.split(":")[1]);
                }
                if ((dayOfWeek.contains("월"))) {
                    monChange = Integer.parseInt(dayChangePay.split(":")[1]);
                }
                if ((dayOfWeek.contains("화"))) {
                    tueChange = Integer.parseInt(dayChangePay.split(":")[1]);
                }
                if ((dayOfWeek.contains("수"))) {
                    wedChange = Integer.parseInt(dayChangePay.split(":")[1]);
                }
                if ((dayOfWeek.contains("목"))) {
                    thuChange = Integer.parseInt(dayChangePay.split((":"))[1]);
                }
                if ((dayOfWeek.contains("금"))) {
                    friChange = Integer.parseInt(dayChangePay.split(":")[1]);
                }
                if ((dayOfWeek.contains("토"))) {
                    satChange = Integer.parseInt(dayChangePay.split(":")[1]);
                }
                // Each entry becomes a row again. dayChanges is refreshed after every entry so
                // that it follows the fields.
                weekItems.add(new WeekItem(dayChangePay.split(":")[0], dayChangePay.split(":")[1]));
                listView.setAdapter(new WeekOptionAdapter2(this, R.layout.custom_week_list, weekItems));

                // 추가된 변경 금액을 리스트로 초기화, 업데이트시 사용
                dayChanges[0] = sunChange;
                dayChanges[1] = monChange;
                dayChanges[2] = tueChange;
                dayChanges[3] = wedChange;
                dayChanges[4] = thuChange;
                dayChanges[5] = friChange;
                dayChanges[6] = satChange;
            }
        }
        else if (!loaded) {
            // The first load runs only when no delete flag is pending. loadPayInfo must come
            // before loadWeekItems, which reads dayAmounts and baseWage.
            loadPayInfo();
            loadWeekItems();
            loaded = true;
        }
    }

    /**
     * A raw AsyncTask: doInBackground calls fetch on a worker thread, and onPostExecute hands the
     * result to handleResponse on the main thread.
     */
    private class UpdatePayTask extends AsyncTask {
        /**
         * Returns the body with its lines joined without line breaks, and only for HTTP 200. Other
         * codes and any exception give "", which handleResponse then fails to parse.
         */
        protected String fetch(String... strings) {
            StringBuilder sb = new StringBuilder();
            try {
                URL url = new URL(strings[0]);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                if (conn != null) {
                    // Connection attempts give up after 3000 ms.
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

        /**
         * Only title "payUpdt" together with result "success" counts as success, which clears the
         * static list and closes the screen. An empty or non-JSON body throws JSONException, which
         * is only printed, so no toast appears.
         */
        protected void handleResponse(String str) {
            Logger.log(logTag, "onPostExecute : " + str);
            try {
                JSONObject res = new JSONObject(str);
                String title = res.getString("title");
                String result = res.getString("result");
                if (title.equals("payUpdt") && result.equals("success")) {
                    Toast.makeText(getApplicationContext(), "변경 완료", Toast.LENGTH_LONG).show();
                    WeekMoneyStore.weekMoneyList.clear();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "변경 실패", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute was given a String[], so the varargs array is a String[] and the cast
            // succeeds.
            return fetch((String[]) params);
        }

        @Override
        protected void onPostExecute(Object params) {
            handleResponse((String) params);
        }
    }

    /**
     * Row model for the list: days is the "/ "-joined weekday label and amount is the rate as a
     * string.
     */
    public class WeekItem {
        public String days;
        public String amount;

        public WeekItem(String days, String amount) {
            this.days = days;
            this.amount = amount;
        }
    }
}

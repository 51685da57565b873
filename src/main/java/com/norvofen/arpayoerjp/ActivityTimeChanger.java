/*
 * Edits one attendance record's go-to-work and leave times and sends the change to the server.
 * onCreate splits the "timeSet" intent extra into seven "/"-separated fields and fills the four
 * date and time text views. In those fields "0" marks a missing value, and a commuteId of "0"
 * marks a record that is not yet on the server. The time and date pickers write back into the
 * views, so the views, not the String fields, hold what gets saved. Save and delete each go
 * through a confirmation dialog, then build a GET URL and hand it to ServerRequestTask. On a
 * "success" reply, ServerRequestTask sets month flags in PrefStore and finishes the activity.
 */
package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.norvofen.util.ActivityEmpty;
import com.norvofen.util.CompatDatePickerDialog;
import com.norvofen.util.CompatTimePickerDialog;
import com.norvofen.util.DataHelper;
import com.norvofen.util.Logger;
import com.norvofen.util.PrefStore;
import com.norvofen.util.UrlEncoder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityTimeChanger extends Activity implements View.OnClickListener {
    final String logTag = "ActivityTimeChanger";
    PrefStore prefs;
    ServerRequestTask updateTask;
    UrlEncoder urlEncoder;
    TextView titleView, goDateView, goTimeView, outTimeView, outDateView;
    /**
     * These raw fields are parsed from the intent extra. goTimeValue and outTimeValue keep the
     * values the screen opened with, and the pickers never update them.
     */
    String goDateValue, goTimeValue, outDateValue, outTimeValue, commuteId, defaultDateTime, timeSetExtra;
    ImageButton exitButton, saveButton, deleteButton;
    /**
     * This is the separator between the seven fields of the "timeSet" extra.
     */
    String dateSeparator = "/";
    String dashSeparator = "-";
    String timeSeparator = ":";
    /**
     * A monthMode of 0 selects the "nowMonth" flag on exit or success, and any other value selects
     * "pastMonth". Both time listeners share pickedHour and pickedMinute, so these hold whichever
     * time was picked last.
     */
    int monthMode, dateYear, dateMonth, dateDay, pickedHour, pickedMinute;

    /**
     * Shows the last picked time as HH:mm, so 9 and 5 become "09:05". This matches the timeFormat
     * used when saving.
     */
    private void updateGoTimeText() {
        goTimeView.setText(
                new StringBuilder().append(padTwoDigits(pickedHour)).append(":")
                        .append(
                                padTwoDigits(pickedMinute)));
    }

    private void updateOutTimeText() {
        outTimeView.setText(new StringBuilder().append(padTwoDigits(pickedHour)).append(":")
                .append(
                        padTwoDigits(pickedMinute)));
    }

    /**
     * Opens a date picker for the leave date, starting from the date currently shown. That text
     * must be in "yyyy-MM-dd" form, or parseInt throws.
     */
    private void showLeaveDatePicker() {
        String registerDate = outDateView.getText().toString();
        dateYear = Integer.parseInt(registerDate.split("-")[0]);
        dateMonth = Integer.parseInt(registerDate.split("-")[1]);
        dateDay = Integer.parseInt(registerDate.split("-")[2]);

        // The picker reports a 0-based month, so it is shifted by one before validation and
        // display. A date earlier than the go date is rejected with a toast and leaves the view
        // unchanged.
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {

                Integer availableDate = validateLeaveDate(year, monthOfYear + 1, dayOfMonth);
                if (availableDate != 0) {
                    selectedLeaveDate = year + "-" +
                                    digitFormatter.formatNumber(monthOfYear + 1) + "-" +
                                    digitFormatter.formatNumber(dayOfMonth);
                    outDateView.setText(selectedLeaveDate);
                } else {
                    Toast.makeText(getApplicationContext(), "出勤日を確認してください。", Toast.LENGTH_LONG).show();
                }
            }
        };

        DatePickerDialog dialog;
        // From Android N the app's CompatDatePickerDialog is used, and older versions get the
        // platform dialog with the Holo light theme. Both take a 0-based month, hence dateMonth -
        // 1, so text month 4 opens on index 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dialog = new CompatDatePickerDialog(this, listener, dateYear, dateMonth - 1, dateDay);
        } else {
            dialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, listener, dateYear,
                    dateMonth - 1, dateDay);
        }
        dialog.show();
    }

    /**
     * Returns 1 when the given date, with a 1-based month, falls on or after the date shown in
     * goDateView, and 0 otherwise. Both calendars are cleared first, so their time-of-day fields
     * are zero and only the day matters. For example, a go date of day 10 and a leave date of day
     * 9 in the same month give 0, while day 10 or 11 gives 1.
     */
    public Integer validateLeaveDate(int year, int month, int day) {
        Logger.log(logTag, "$#$#$#$#$#$#$");
        Calendar dateInput = Calendar.getInstance();
        dateInput.clear();
        dateInput.set(year, month - 1, day);

        Calendar registerDate = Calendar.getInstance();
        registerDate.clear();
        registerDate.set(Integer.parseInt(goDateView.getText().toString().split("-")[0]),
                Integer.parseInt(goDateView.getText().toString().split("-")[1]) - 1,
                Integer.parseInt(goDateView.getText().toString().split("-")[2]));

        // 1 when the leave date is on or after the go-to-work date
        return ((dateInput.getTimeInMillis() >= registerDate.getTimeInMillis()) || (dateInput.getTimeInMillis() == registerDate
                .getTimeInMillis())) ? 1 : 0;
    }

    /**
     * Left-pads a single digit with a zero: 7 gives "07" and 12 gives "12".
     */
    public String padTwoDigits(int n) {
        return (n < 10) ? ("0" + n) : String.valueOf(n);
    }

    /**
     * Must run after setContentView, because findViewById only finds views in the inflated layout.
     */
    public void bindViews() {
        goTimeView = (TextView) findViewById(R.id.time_change_tv_go);
        goDateView = (TextView) findViewById(R.id.time_change_tv_goDate);
        outTimeView = (TextView) findViewById(R.id.time_change_tv_out);
        outDateView = (TextView) findViewById(R.id.time_change_tv_outDate);
        titleView = (TextView) findViewById(R.id.time_change_tv_title);

        exitButton = (ImageButton) findViewById(R.id.time_change_ib_exit);
        saveButton = (ImageButton) findViewById(R.id.time_change_ib_save);
        deleteButton = (ImageButton) findViewById(R.id.time_change_ib_del);
    }

    /**
     * The activity handles every click in onClick by view id. goDateView gets no listener, so the
     * go date cannot be changed on this screen.
     */
    public void bindClickListeners() {
        goTimeView.setOnClickListener(this);
        outTimeView.setOnClickListener(this);
        outDateView.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * On confirm, sends the delete request for commuteId, and the reply is handled by
     * ServerRequestTask as for an update. onClick only calls this when commuteId is not "0".
     */
    public void showDeleteConfirm() {
        AlertDialog.Builder deleteConfirm = new AlertDialog.Builder(this);
        deleteConfirm.setTitle("勤務時間の削除");
        deleteConfirm.setMessage("勤務時間の削除に同意しますか？");
        deleteConfirm.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.log(logTag, "workTimeDelt");

                String server = "https://worktime.example/m/er/worker/m.workTimeDelt2.do?&commuteId=" + commuteId;

                Logger.log("url", server);
                updateTask = new ServerRequestTask();
                updateTask.execute(new String[] { server });

            }
        });

        deleteConfirm.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

            }
        });
        deleteConfirm.show();
    }

    /**
     * On confirm, checks that the leave moment is not before the go moment and only then calls
     * submitTimeUpdate. A leave time of "0" is rejected before that check.
     */
    public void showEditConfirm() {
        AlertDialog.Builder editConfirm = new AlertDialog.Builder(this);
        editConfirm.setTitle("勤務時間の修正");
        editConfirm.setMessage("勤務時間を修正しますか？");
        editConfirm.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Date goTime = null;
                Date outTime = null;
                Date goDate = null;
                Date outDate = null;
                if (outTimeView.getText().toString() != null
                        && outTimeView.getText().toString().equalsIgnoreCase("0")) {
                    Toast.makeText(ActivityTimeChanger.this, "退勤時間をご確認ください。", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The texts are parsed with the "HH:mm" and "yyyy-MM-dd" formats, which
                        // match what the time listeners and the date picker write.
                        goTime = timeFormat.parse(goTimeView.getText().toString());
                        outTime = timeFormat.parse(outTimeView.getText().toString());
                        goDate = dateFormat.parse(goDateView.getText().toString());
                        outDate = dateFormat.parse(outDateView.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if ((outDate.compareTo(goDate) == 0) && (outTime.compareTo(goTime) != -1)) {

                    }
                    // Date.compareTo returns -1, 0 or 1. On the same day the leave time must not
                    // be earlier than the go time; on different days the leave date must be the
                    // later one. For example, go 22:00 and leave 06:00 on the same date is
                    // rejected, while leave 06:00 on the next date is accepted.
                    if (outDate.compareTo(goDate) == 0) {
                        if (outTime.compareTo(goTime) != -1) {
                            submitTimeUpdate();
                        } else {
                            Toast.makeText(ActivityTimeChanger.this, "日付と時刻を確認してください。", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (outDate.compareTo(goDate) >= 1) {
                            submitTimeUpdate();
                        } else {
                            Toast.makeText(ActivityTimeChanger.this, "日付と時刻を確認してください。", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        editConfirm.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

            }
        });
        editConfirm.show();

    }

    /**
     * Picks an endpoint by record state. An existing record with a leave time uses the full
     * update, and an existing record whose leave time is still "0" uses the go-only update. A new
     * record (commuteId "0") uses the full update with commuteId "0". Dates and times come from
     * the view texts, and workerId and storeId come from PrefStore, with "" when missing.
     */
    void submitTimeUpdate() {
        String server = "";
        if (!commuteId.equals("0")) {
            if (!outTimeView.getText().toString().equals("0")) {
                server = "https://worktime.example/m/er/worker/m.workTimeUpdt2.do?commuteId="
                        + commuteId + "&workerId=" + prefs.get("workerId", "")
                        + "&storeId=" + prefs.get("storeId", "") + "&goOfficeDate="
                        + goDateView.getText().toString() + "&goOfficeTime="
                        + goTimeView.getText().toString() + "&leaveOfficeDate="
                        + outDateView.getText().toString() + "&leaveOfficeTime="
                        + outTimeView.getText().toString();
            } else {
                server = "https://worktime.example/m/er/worker/m.goWorkTimeUpdt.do?commuteId="
                        + commuteId + "&workerId=" + prefs.get("workerId", "")
                        + "&storeId=" + prefs.get("storeId", "") + "&goOfficeDate="
                        + goDateView.getText().toString() + "&goOfficeTime="
                        + goTimeView.getText().toString();
            }
        } else {
            server = "https://worktime.example/m/er/worker/m.workTimeUpdt2.do?commuteId="
                    + commuteId + "&workerId=" + prefs.get("workerId", "")
                    + "&storeId=" + prefs.get("storeId", "") + "&goOfficeDate="
                    + goDateView.getText().toString() + "&goOfficeTime="
                    + goTimeView.getText().toString() + "&leaveOfficeDate="
                    + outDateView.getText().toString() + "&leaveOfficeTime="
                    + outTimeView.getText().toString();
        }
        // A new task is created for each request, because an AsyncTask instance can be executed
        // only once.
        updateTask = new ServerRequestTask();

        Logger.log(logTag, "workTimeUpdt : " + server);
        updateTask.execute(new String[] { server });
    }

    /**
     * Runs one GET request off the UI thread and handles the reply on the UI thread.
     */
    private class ServerRequestTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {

            Logger.log(logTag, "onPostExecute : " + result);
            super.onPostExecute(result);
            // doInBackground returns "" on an exception or a non-200 reply, so those cases end up
            // in the error branch here.
            if (result.contains("success")) {
                Toast.makeText(getApplicationContext(), "正常に修正されました。", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(ActivityTimeChanger.this, ActivityEmpty.class);
                startActivity(intent);
                prefs.put("editWorkTime", "true");
                // The month flag here matches the one written when leaving through the exit
                // button.
                if (monthMode == 0) {
                    prefs.put("nowMonth", "true");
                } else {
                    prefs.put("pastMonth", "true");
                }
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "エラーが発生しました。しばらくしてから再度お試しください。", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Reads the whole body of the first URL as UTF-8, dropping line breaks. Exceptions are
         * printed, and whatever text was read so far is returned.
         */
        @Override
        protected String doInBackground(String... urls) {
            StringBuilder output = new StringBuilder();
            String jsonUrl = urls[0];
            try {
                String line;
                URL url = new URL(jsonUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                if (conn != null) {
                    // Waits at most 3000 ms to connect.
                    conn.setConnectTimeout(3000);
                    conn.setUseCaches(false);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                conn.getInputStream(), "UTF-8"));
                        while (true) {
                            line = reader.readLine();
                            if (line == null) {
                                break;
                            }
                            output.append(line);
                        }
                        reader.close();
                    }
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return output.toString();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks for the six views registered in bindClickListeners.
        switch (v.getId()) {
            case R.id.time_change_ib_del:
                // A commuteId of "0" means there is no stored record to delete.
                if (commuteId.equals("0")) {
                    Toast.makeText(getApplicationContext(), "出勤記録がありません。",
                            Toast.LENGTH_LONG).show();
                } else {
                    showDeleteConfirm();
                }
                break;
            case R.id.time_change_ib_exit:
                Logger.log(logTag, "time_change_ib_exit");
                if (monthMode == 0) {
                    prefs.put("nowMonth", "true");
                } else {
                    prefs.put("pastMonth", "true");
                }
                finish();
                break;
            case R.id.time_change_ib_save:
                // Saving needs a go time and a non-empty leave time and date. A new record also
                // needs a leave time other than "0".
                if (!goTimeView.getText().toString().equals("0") && !outTimeView.getText().toString().equals("") && !outDateView.getText().toString().equals("")) {
                    if (commuteId.equals("0") && outTimeView.getText().toString().equals("0")) {
                        Toast.makeText(getApplicationContext(), "退勤予定時刻を入力してください。", Toast.LENGTH_LONG).show();
                    } else {
                        showEditConfirm();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "全てのフォームを入力してください。", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.time_change_tv_go:
                Logger.log(logTag, "time_change_tv_go");
                // If the screen started without a go time, the picker opens at the calendar's hour
                // and minute. Otherwise it opens at the original "H:mm" value split at the colon,
                // read from goTimeValue rather than the current view text.
                if (goTimeValue.equalsIgnoreCase("0")) { // Default value
                    CompatTimePickerDialog timePickerDialog;
                    timePickerDialog = new CompatTimePickerDialog(dialogContext, goTimeListener, calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE), true);
                    timePickerDialog.show();
                } else {
                    int hour = Integer.parseInt(goTimeValue.substring(0, goTimeValue.indexOf(":")));
                    int min = Integer.parseInt(goTimeValue.substring(goTimeValue.indexOf(":") + 1,
                            goTimeValue.length()));
                    CompatTimePickerDialog timePickerDialog;
                    timePickerDialog = new CompatTimePickerDialog(dialogContext, goTimeListener, hour, min, true);
                    timePickerDialog.show();
                }

                break;
            case R.id.time_change_tv_out:
                Logger.log(logTag, "time_change_tv_out");
                // Without a stored go time, a leave time can only be picked after a go time has
                // been picked into goTimeView. With a stored go time, the picker starts at 00:00
                // when no leave time exists.
                if (goTimeValue.equalsIgnoreCase("0")) { // Default value
                    if (goTimeView.getText().toString().equals("0")) {
                        Toast.makeText(getApplicationContext(), "出勤時間が登録されていません。", Toast.LENGTH_LONG).show();
                    } else {
                        CompatTimePickerDialog timePickerDialog;
                        timePickerDialog = new CompatTimePickerDialog(dialogContext, outTimeListener, calendar.get(Calendar.HOUR_OF_DAY),
                                calendar.get(Calendar.MINUTE), true);
                        timePickerDialog.show();
                    }
                } else {
                    if (outTimeValue.equals("0")) {
                        CompatTimePickerDialog timePickerDialog;
                        timePickerDialog = new CompatTimePickerDialog(dialogContext, outTimeListener, 0,
                                0, true);
                        timePickerDialog.show();
                    } else {
                        int hour = Integer.parseInt(outTimeValue.substring(0, outTimeValue.indexOf(":")));
                        int min = Integer.parseInt(outTimeValue.substring(
                                outTimeValue.indexOf(":") + 1, outTimeValue.length()));
                        CompatTimePickerDialog timePickerDialog;
                        timePickerDialog = new CompatTimePickerDialog(dialogContext, outTimeListener, hour,
                                min, true);
                        timePickerDialog.show();

                    }
                }
                break;
            case R.id.time_change_tv_outDate:
                Logger.log(logTag, "time_change_tv_outDate");
                showLeaveDatePicker();
                break;
            default:
                break;
        }
    }

    /**
     * digitFormatter formats the month and day numbers for the leave date text.
     */
    DataHelper digitFormatter = new DataHelper();
    /**
     * The time listeners write the picked hour and minute here, so a later picker opened from the
     * calendar starts at the last picked time.
     */
    Calendar calendar = Calendar.getInstance();
    String selectedLeaveDate = "";

    ContextWrapper dialogContext;

    /**
     * Stores the pick in the shared fields and the calendar, then shows it in goTimeView.
     * outTimeListener does the same for outTimeView.
     */
    TimePickerDialog.OnTimeSetListener goTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            pickedHour = hourOfDay;
            pickedMinute = minute;
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            updateGoTimeText();
        }
    };
    TimePickerDialog.OnTimeSetListener outTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            pickedHour = hourOfDay;
            pickedMinute = minute;
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            updateOutTimeText();
        }
    };
    /**
     * These formats must match the view texts: dates as "yyyy-MM-dd" and times as "HH:mm".
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * The themed wrapper is created once here and used as the context for every time picker
     * dialog.
     */
    public ActivityTimeChanger() {
        super();
        dialogContext = new ContextThemeWrapper(this,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Above Gingerbread, the thread policy is relaxed to permit all operations on this thread.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // requestWindowFeature must come before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_time_change);

        Logger.log(logTag, "onCreate");

        prefs = new PrefStore(ActivityTimeChanger.this);
        urlEncoder = new UrlEncoder();

        bindViews();
        bindClickListeners();

        // "timeSet" holds goDate/goTime/outDate/outTime/commuteId/defaultDate/monthMode
        timeSetExtra = getIntent().getExtras().getString("timeSet");
        assert timeSetExtra != null;
        Logger.log(logTag, "timeSet : " + timeSetExtra);
        // The extra needs at least seven "/"-separated fields: go date, go time, leave date, leave
        // time, commuteId, default date and month mode. With fewer fields, the array index throws.
        goDateValue = timeSetExtra.split(dateSeparator)[0];
        goTimeValue = timeSetExtra.split(dateSeparator)[1];
        outDateValue = timeSetExtra.split(dateSeparator)[2];
        outTimeValue = timeSetExtra.split(dateSeparator)[3];
        commuteId = timeSetExtra.split(dateSeparator)[4];
        defaultDateTime = timeSetExtra.split(dateSeparator)[5];
        // monthMode must be an integer string, or parseInt throws.
        monthMode = Integer.parseInt(timeSetExtra.split(dateSeparator)[6]);
        defaultDateTime.replace(".", ". ");
        outTimeView.setText(outTimeValue);
        goTimeView.setText(goTimeValue);
        // A missing date ("0") falls back to the default date with "." replaced by "-". This gives
        // the "yyyy-MM-dd" form that validation and saving parse.
        if (goDateValue.equals("0")) {
            goDateView.setText(defaultDateTime.replace(".", "-"));
        } else {
            goDateView.setText(goDateValue);
        }
        if (outDateValue.equals("0")) {
            outDateView.setText(defaultDateTime.replace(".", "-"));
        } else {
            outDateView.setText(outDateValue);
        }
        Logger.log(logTag, goDateValue + " : " + goTimeValue + " : " + outDateValue + " : " + outTimeValue + " : " + commuteId + " : " + defaultDateTime + " : "
                + monthMode);
    }

}

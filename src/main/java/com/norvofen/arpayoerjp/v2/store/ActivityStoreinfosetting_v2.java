/*
 * Edits one store's settings, including the time unit or automatic arrangement, the feature
 * switches and two break-time slots with weekday flags. onCreate reads the "where" and "tags"
 * extras and binds views, then loadIntentData copies the tags into fields and paints the views.
 * One onClick dispatcher flips paired display and save fields, sends gated taps to
 * InAppBillingActivity_v2 unless the "item" preference is "true", and opens dialogs whose
 * callbacks write back into those fields. Save, the staff-count check and delete go through
 * StoreRequestTask, which routes each reply by its "title". Two tasks change the arrangement mode
 * only when no worker's commute status is "1".
 */
package com.norvofen.arpayoerjp.v2.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.R;
import com.norvofen.arpayoerjp.v2.rest.RestTypeActivity_v2;
import com.norvofen.inappbilling.InAppBillingActivity_v2;
import com.norvofen.util.LoadingDialog;
import com.norvofen.util.Logger;
import com.norvofen.util.PrefStore;
import com.norvofen.util.UrlEncoder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also listens for its own clicks, for the weekday dialog's DaysSaveListener
 * callback and for the break-time dialog's SelectionListener callback; all editable state lives in
 * the fields below and is read back when save builds its request.
 */
public class ActivityStoreinfosetting_v2 extends Activity implements OnClickListener,
        BreaktimeWeekDialog.DaysSaveListener, SelectionListener {
    /**
     * Preference store holding the billing flag "item", the user id "esntlId" and the per-store
     * retriee value; it is created with this activity as context when the instance is constructed.
     */
    PrefStore prefs = new PrefStore(this);
    /**
     * Break-time picker that is currently open; kept so onSelected can dismiss it, which happens
     * only after a valid range is accepted.
     */
    BreakTimeDialog timeDialog;
    EditText phoneInput;
    EditText storeNameInput;
    EditText addressInput;
    EditText registrationInput;
    /**
     * Display state of each switch: "P" goes with the on image and "S" with the off image. onClick
     * flips between the two, while updateSwitches only ever raises these from "S" to "P" based on
     * the loaded status.
     */
    String showSalaryEnabled = "S";
    String workRecordEnabled = "S";
    String overEnabled = "S";
    String breakTimeEnabled = "S";
    String excessEnabled = "S";
    String restEnabled = "S";
    TextView titleText;
    /**
     * Store values copied from the tags extra by loadIntentData; the tag index of each value
     * depends on the "where" source.
     */
    String storeId;
    String storeName;
    String telNo;
    String registrationNo;
    String storeAddress;
    int initialUnit;
    String storeRestType;
    /**
     * Statuses as loaded from the tags; updateSwitches reads them only to paint the initial switch
     * images.
     */
    String restStatus;
    String overStatus;
    String breakTimeStatus;
    String excessStatus;
    String showSalaryStatus;
    String workRecordStatus;

    /**
     * Values sent as the ...Sttus query parameters on save. onCreate seeds them from the same tag
     * indexes as the loaded statuses. A switch tap writes the new value here and to its ...Enabled
     * twin together, except the rest dialog's keep choice, which changes only restEnabled.
     */
    String restSaveStatus;
    String overSaveStatus;
    String breakTimeSaveStatus;
    String excessSaveStatus;
    String showSalarySaveStatus;
    String workRecordSaveStatus;

    ImageButton saveButton;
    ImageButton deleteButton;
    ImageButton backButton;
    ImageButton restTypeButton;
    ImageButton restSwitch;
    ImageButton overSwitch;
    ImageButton breakTimeSwitch;
    ImageButton excessSwitch;
    ImageButton showSalarySwitch;
    ImageButton retrieeSwitch;
    ImageButton workRecordSwitch;

    ImageView hourIcon;
    ImageView halfIcon;
    ImageView tenIcon;
    ImageView minIcon;
    ImageView restTypeIcon;

    UrlEncoder urlEncoder;
    /**
     * Rest type string sent on save and passed to RestTypeActivity_v2; "normal" and "contract"
     * select the two rest icons, and any other value leaves the icon image as it was.
     */
    String restType;
    /**
     * Save and the staff-count check both reuse requestTask; deleteTask is used only after the
     * delete confirmation is accepted.
     */
    StoreRequestTask requestTask;
    StoreRequestTask deleteTask;
    /**
     * Shown by enableAutoArrange and disableAutoArrange and dismissed in the matching task's
     * onPostExecute; each call replaces the field with a new dialog.
     */
    LoadingDialog loadingDialog;
    /**
     * Selected time unit in minutes (60, 30, 10 or 1), sent as unit on save. It is set by the unit
     * icon taps and by applyUnit, and AutoArrangeOffTask forces it to 1 when it holds any other
     * value.
     */
    int unitMinutes;
    final String logTag = "StoreInfoSetting";

    /**
     * Preference key prefix; loadIntentData appends the store id and the user id, so the retriee
     * flag is kept per store and per user on the device.
     */
    String retrieeKey = "retriee";
    String retrieeStatus;

    /**
     * Intent extras "where" and "tags", read in onCreate; source picks which tag layout applies.
     */
    String source;
    String[] tags;
    private ImageView weekSettingIcon;


    private ImageButton autoButton; // 自動整列ボタン
    /**
     * Id of the break-slot button clicked last; onSelected reads it to decide which slot gets the
     * picked times, so it must be set before the picker opens.
     */
    private int clickedId = 0;

    private ImageButton breakTime1Button;
    private ImageButton breakTime2Button;
    private LinearLayout breakTime2Layout;
    private LinearLayout breakTime1Layout;
    /**
     * Whether each break slot is currently shown as on; handleBreakTimeClick uses it to choose
     * between clearing the slot and opening the picker.
     */
    private boolean breakTime1On = false;
    private boolean breakTime2On = false;
    /**
     * Slot statuses, "P" or "S", sent on save; restoreBreakTimes and the week-setting button act
     * only when a slot is "P".
     */
    private String breakTime1Status;
    private String breakTime2Status;
    /**
     * Slot times: "0" when unset, four-digit HHMM as loaded from the tags, or "HH:MM" after
     * restoreBreakTimes or the picker. Save strips the colon again before sending.
     */
    private String breakTime1Start = "0";
    private String breakTime1End = "0";
    private String breakTime2Start = "0";
    private String breakTime2End = "0";
    /**
     * Automatic arrangement flag: "P" while on, "S" when a fixed unit is chosen. It is sent as
     * ReTimeSttus and decides whether a unit tap or the auto button runs the off task or the on
     * task.
     */
    private String reTimeStatus = "S";

    /**
     * Weekday flags for the break slots, "1" or "0", sent as breakMon through breakSun. Accepting
     * a slot 1 pick sets them all to "1". Turning slot 1 off while slot 2 is off sets them all to
     * "0". The weekday dialog overwrites them.
     */
    private String breakMonStatus = "1";
    private String breakTueStatus = "1";
    private String breakWedStatus = "1";
    private String breakThuStatus = "1";
    private String breakFriStatus = "1";
    private String breakSatStatus = "1";
    private String breakSunStatus = "1";

    private TextView breakTime1Text;
    private TextView breakTime2Text;

    /**
     * Checks the slot's picked times and returns true only if all rules pass. On failure it resets
     * the slot to "0", shows a toast and returns false. The rules, in order: a span over 200 in
     * HHMM terms, an end before the start, then a start or end within 22:00–23:59 or 00:00–06:00.
     * Example: 12:30 to 14:20 gives 1420−1230=190 and passes; 12:00 to 14:30 gives 230 and is
     * rejected as longer than two hours.
     */
    private boolean validateBreakTime(int slot) {
        boolean valid = false;
        String start = slot == 1 ? breakTime1Start : breakTime2Start;
        String end = slot == 1 ? breakTime1End : breakTime2End;
        // times are compared as HHMM numbers
        int startValue = Integer.valueOf(start.replace(":", ""));
        int endValue = Integer.valueOf(end.replace(":", ""));

        // On HHMM numbers a limit of 200 lines up with two hours. For example, 12:59 to 15:00
        // gives 1500−1259=241 and is rejected, while 12:10 to 14:00 gives 190, which is a 1h50m
        // span.
        if (endValue - startValue > 200) {
            resetBreakTime(slot);
            Toast.makeText(this, "ブレークタイムは最大2時間です。", Toast.LENGTH_SHORT).show();
        } else if (startValue > endValue) {
            resetBreakTime(slot);
            Toast.makeText(this, "終了時間が間違っています。", Toast.LENGTH_SHORT).show();
        } else if (startValue >= 2200 && startValue <= 2359) {
            resetBreakTime(slot);
            Toast.makeText(this, "ブレークタイムは、22:00～06:00の間には設定できません。", Toast.LENGTH_SHORT).show();
        } else if (startValue >= 0 && startValue <= 600) {
            resetBreakTime(slot);
            Toast.makeText(this, "ブレークタイムは、22:00～06:00の間には設定できません。", Toast.LENGTH_SHORT).show();
        } else if (endValue >= 2200 && endValue <= 2359) {
            resetBreakTime(slot);
            Toast.makeText(this, "ブレークタイムは、22:00～06:00の間には設定できません。", Toast.LENGTH_SHORT).show();
        } else if (endValue >= 0 && endValue <= 600) {
            resetBreakTime(slot);
            Toast.makeText(this, "ブレークタイムは、22:00～06:00の間には設定できません。", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Clears only the slot's times; its status, toggle and visible text stay as they were, so a
     * rejected pick leaves the switch in its previous state.
     */
    private void resetBreakTime(int slot) {
        if (slot == 1) {
            breakTime1Start = "0";
            breakTime1End = "0";
        } else {
            breakTime2Start = "0";
            breakTime2End = "0";
        }
    }

    /**
     * Paints every switch from the loaded statuses; a status other than "P" or "S" leaves the
     * image as the layout has it. It runs from loadIntentData, after onCreate has set restType,
     * which the rest branch compares.
     */
    private void updateSwitches() {
        // Rest switch
        if (restStatus.equals("P")) {
            restSwitch.setImageResource(R.drawable.v2_shopsetup_button_on);
            // The Enabled flags start as "S", so only a "P" status needs to write them.
            restEnabled = "P";
            restTypeIcon.setVisibility(View.VISIBLE);
            // restType is read from the same tag as storeRestType in onCreate; any value other
            // than these two keeps the icon visible with its layout image.
            if (restType.equals("normal")) {
                restTypeIcon.setImageResource(R.drawable.v2_shopsetup_icon1);
            } else if (restType.equals("contract")) {
                restTypeIcon.setImageResource(R.drawable.v2_shopsetup_icon2);
            }
        } else if (restStatus.equals("S")) {
            restSwitch.setImageResource(R.drawable.v2_shopsetup_button_off);
            restTypeIcon.setVisibility(View.GONE);
        }

        // Over switch
        if (overStatus.equals("P")) {
            overSwitch.setImageResource(R.drawable.v2_shopsetup_button_on);
            overEnabled = "P";
        } else if (overStatus.equals("S")) {
            overSwitch.setImageResource(R.drawable.v2_shopsetup_button_off);
        }

        // Break time switch
        if (breakTimeStatus.equals("P")) {
            breakTimeSwitch.setImageResource(R.drawable.v2_shopsetup_button_on);
            breakTimeEnabled = "P";
        } else if (breakTimeStatus.equals("S")) {
            breakTimeSwitch.setImageResource(R.drawable.v2_shopsetup_button_off);
        }

        // Excess switch
        if (excessStatus.equals("P")) {
            excessSwitch.setImageResource(R.drawable.v2_shopsetup_button_on);
            excessEnabled = "P";
        } else if (excessStatus.equals("S")) {
            excessSwitch.setImageResource(R.drawable.v2_shopsetup_button_off);
        }

        // Show salary switch
        if (showSalaryStatus.equals("P")) {
            showSalarySwitch.setImageResource(R.drawable.v2_shopsetup_button_on);
            showSalaryEnabled = "P";
        } else if (showSalaryStatus.equals("S")) {
            showSalarySwitch.setImageResource(R.drawable.v2_shopsetup_button_off);
        }

        // Work record switch
        if (workRecordStatus.equals("P")) {
            workRecordSwitch.setImageResource(R.drawable.v2_shopsetup_button_on);
            workRecordEnabled = "P";
        } else if (workRecordStatus.equals("S")) {
            workRecordSwitch.setImageResource(R.drawable.v2_shopsetup_button_off);
        }

        // Retriee switch
        if (prefs.getString(retrieeKey, "S").equalsIgnoreCase("P")) {
            // The retriee image comes from the preference under the per-store key rather than from
            // a tag; loadIntentData has already stored "S" there if the value was empty.
            retrieeSwitch.setImageResource(R.drawable.v2_shopsetup_button_on);
        } else if (prefs.getString(retrieeKey, "S").equalsIgnoreCase("S")) {
            retrieeSwitch.setImageResource(R.drawable.v2_shopsetup_button_off);
        }
    }

    /**
     * Handler for the auto button: when arrangement is on it runs the off task, otherwise the on
     * task. Both first check that every worker has clocked out, so reTimeStatus changes only after
     * the server replies.
     */
    private void autoArrange() {
        if (reTimeStatus.equalsIgnoreCase("P")) {
            disableAutoArrange();
        } else {
            enableAutoArrange();
        }
    }

    /**
     * Toggles the slot named by clickedId. A slot that is on is cleared at once. A slot that is
     * off opens BreakTimeDialog with this activity as listener and the slot number, and it turns
     * on only if onSelected accepts the picked range.
     */
    private void handleBreakTimeClick() {
        if (clickedId == R.id.btn_switch_breakTime_01) {
            if (breakTime1On) {
                breakTime1On = false;
                breakTime1Button.setImageResource(R.drawable.v2_shopsetup_button_off);
                breakTime1Layout.setVisibility(View.INVISIBLE);
                breakTime1Status = "S";

                breakTime1Start = "0";
                breakTime1End = "0";
                // Both slots share the weekday flags, so they are cleared only when slot 2 is also
                // off; turning slot 2 off leaves them as they are.
                if (!breakTime2On) {
                    breakMonStatus = "0";
                    breakTueStatus = "0";
                    breakWedStatus = "0";
                    breakThuStatus = "0";
                    breakFriStatus = "0";
                    breakSatStatus = "0";
                    breakSunStatus = "0";
                }
            } else {
                timeDialog = new BreakTimeDialog(ActivityStoreinfosetting_v2.this, ActivityStoreinfosetting_v2.this, 1);
                timeDialog.show();
            }
        } else if (clickedId == R.id.btn_switch_breakTime_02) {
            if (breakTime2On) {
                breakTime2Status = "S";

                breakTime2Start = "0";
                breakTime2End = "0";
                breakTime2On = false;
                breakTime2Button.setImageResource(R.drawable.v2_shopsetup_button_off);
                breakTime2Layout.setVisibility(View.INVISIBLE);
            } else {
                timeDialog = new BreakTimeDialog(ActivityStoreinfosetting_v2.this, ActivityStoreinfosetting_v2.this, 2);
                timeDialog.show();
            }
        }
    }

    /**
     * Turns on each loaded slot marked "P". For every time of length 4 or more it inserts a colon
     * after the first two characters, so "1230" becomes "12:30", while a "0" time stays "0". Slots
     * not marked "P" keep the layout's off state.
     */
    private void restoreBreakTimes() {
        if (breakTime1Status.equalsIgnoreCase("P")) {
            if (breakTime1Start.length() >= 4) {
                breakTime1Start = breakTime1Start.substring(0, 2) + ":"
                        + breakTime1Start.substring(2, breakTime1Start.length());
            }
            if (breakTime1End.length() >= 4) {
                breakTime1End = breakTime1End.substring(0, 2) + ":"
                        + breakTime1End.substring(2, breakTime1End.length());
            }
            breakTime1Text.setText(breakTime1Start + " ~ " + breakTime1End);
            breakTime1On = true;
            breakTime1Button.setImageResource(R.drawable.v2_shopsetup_button_on);
            breakTime1Layout.setVisibility(View.VISIBLE);
        }
        if (breakTime2Status.equalsIgnoreCase("P")) {
            if (breakTime2Start.length() >= 4) {
                breakTime2Start = breakTime2Start.substring(0, 2) + ":"
                        + breakTime2Start.substring(2, breakTime2Start.length());
            }
            if (breakTime2End.length() >= 4) {
                breakTime2End = breakTime2End.substring(0, 2) + ":"
                        + breakTime2End.substring(2, breakTime2End.length());
            }
            breakTime2Text.setText(breakTime2Start + " ~ " + breakTime2End);
            breakTime2On = true;
            breakTime2Button.setImageResource(R.drawable.v2_shopsetup_button_on);
            breakTime2Layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the text UTF-8 form-encoded for the query string, with spaces becoming "+". An empty
     * string, or any exception thrown while encoding, returns the input unchanged.
     */
    public String urlEncode(String input) {
        if (!input.equalsIgnoreCase("")) {
            String encoded = input;
            try {
                encoded = URLEncoder.encode(input, "utf-8");

            } catch (Exception e) {
                e.printStackTrace();
            }
            input = encoded;
        }
        return input;
    }

    /**
     * Looks up the remaining views and registers this activity as the click listener for them.
     * weekSettingIcon must already be assigned, which onCreate does first; the four unit icons are
     * wired separately in onCreate.
     */
    public void bindViews() {
        breakTime1Button = (ImageButton) findViewById(R.id.btn_switch_breakTime_01);
        breakTime2Button = (ImageButton) findViewById(R.id.btn_switch_breakTime_02);
        autoButton = (ImageButton) findViewById(R.id.v2_store_setting_auto);  //自動整列ボタン
        backButton = (ImageButton) findViewById(R.id.v2_store_info_back);
        saveButton = (ImageButton) findViewById(R.id.v2_storeinfosetting_save);
        deleteButton = (ImageButton) findViewById(R.id.v2_storeinfosetting_del);
        restTypeButton = (ImageButton) findViewById(R.id.v2_v2_v2_v1);
        restSwitch = (ImageButton) findViewById(R.id.btn_switch_rest_ib);
        overSwitch = (ImageButton) findViewById(R.id.btn_switch_over_ib);
        excessSwitch = (ImageButton) findViewById(R.id.btn_switch_excess_ib);
        showSalarySwitch = (ImageButton) findViewById(R.id.btn_switch_showSalary_ib);
        workRecordSwitch = (ImageButton) findViewById(R.id.btn_switch_worklist_ib);
        retrieeSwitch = (ImageButton) findViewById(R.id.btn_switch_retriee_ib);

        breakTime2Layout = (LinearLayout) findViewById(R.id.breaktime_time_view2);
        breakTime1Layout = (LinearLayout) findViewById(R.id.breaktime_time_view);
        breakTime1Text = (TextView) findViewById(R.id.breaktime_setting_01);
        breakTime2Text = (TextView) findViewById(R.id.breaktime_setting_02);

        breakTimeSwitch = (ImageButton) findViewById(R.id.btn_switch_breakTime_ib);
        restTypeIcon = (ImageView) findViewById(R.id.iv_restType);

        workRecordSwitch.setOnClickListener(this);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        restTypeButton.setOnClickListener(this);
        restSwitch.setOnClickListener(this);
        overSwitch.setOnClickListener(this);
        breakTimeSwitch.setOnClickListener(this);
        excessSwitch.setOnClickListener(this);
        showSalarySwitch.setOnClickListener(this);
        retrieeSwitch.setOnClickListener(this);
        weekSettingIcon.setOnClickListener(this);
        autoButton.setOnClickListener(this); //自動整列

        breakTime1Button.setOnClickListener(this);
        breakTime2Button.setOnClickListener(this);
    }

    /**
     * Shows the loaded unit. With arrangement on, no unit icon is lit and only the auto button
     * shows on. Otherwise it simulates a tap on the matching icon, and onClick's unit case then
     * sets unitMinutes, lights the icon and sets reTimeStatus to "S". A unit other than 60, 30, 10
     * or 1 selects nothing and leaves unitMinutes at 0.
     */
    public void applyUnit(int unit) {
        if (reTimeStatus != null && reTimeStatus.equalsIgnoreCase("P")) {
            resetUnitIcons();
            unitMinutes = unit;
            autoButton.setImageResource(R.drawable.v2_shopsetup_button_on);
        } else {
            // performClick reaches onClick only because onCreate registers the icon listeners
            // before loadIntentData calls this method.
            switch (unit) {
                case 60:
                    hourIcon.performClick();
                    break;
                case 30:
                    halfIcon.performClick();
                    break;
                case 10:
                    tenIcon.performClick();
                    break;
                case 1:
                    minIcon.performClick();
                    break;
            }
        }

    }

    /**
     * SelectionListener callback from BreakTimeDialog with the picked start and end; the slot
     * comes from clickedId. The times are stored first so validateBreakTime can check them. On
     * failure it has already reset them to "0", and the dialog stays open. Accepting slot 1 also
     * resets every weekday flag to "1"; slot 2 leaves the flags alone.
     */
    @Override
    public void onSelected(String startTime, String endTime) {
        if (clickedId == R.id.btn_switch_breakTime_01) {
            breakTime1Start = startTime;
            breakTime1End = endTime;
            if (!validateBreakTime(1)) {
            } else {
                breakTime1Status = "P";
                breakTime1Text.setText(startTime + " ~ " + endTime);
                breakTime1On = true;
                breakTime1Button.setImageResource(R.drawable.v2_shopsetup_button_on);
                breakTime1Layout.setVisibility(View.VISIBLE);
                if (timeDialog != null) {
                    timeDialog.dismiss();
                }
                breakMonStatus = "1";
                breakTueStatus = "1";
                breakWedStatus = "1";
                breakThuStatus = "1";
                breakFriStatus = "1";
                breakSatStatus = "1";
                breakSunStatus = "1";
            }
        } else if (clickedId == R.id.btn_switch_breakTime_02) {
            breakTime2Start = startTime;
            breakTime2End = endTime;
            if (!validateBreakTime(2)) {
            } else {
                breakTime2Status = "P";
                breakTime2Text.setText(startTime + " ~ " + endTime);
                breakTime2On = true;
                breakTime2Button.setImageResource(R.drawable.v2_shopsetup_button_on);
                breakTime2Layout.setVisibility(View.VISIBLE);
                if (timeDialog != null) {
                    timeDialog.dismiss();
                }
            }
        }
    }

    /**
     * Callback from BreaktimeWeekDialog that copies the seven flags as given, without checking
     * their values; they are sent on the next save.
     */
    @Override
    public void onDaysSaved(String mon, String tue, String wed, String thu, String fri, String sat, String sun) {

        breakMonStatus = mon;
        breakTueStatus = tue;
        breakWedStatus = wed;
        breakThuStatus = thu;
        breakFriStatus = fri;
        breakSatStatus = sat;
        breakSunStatus = sun;

    }

    /**
     * Copies the tags extra into fields using one of two layouts. "main-item" puts the store name
     * at index 3 and runs to index 28; "add-store-item" holds the same list shifted down by one,
     * with the name at 2 and the last flag at 27. It then sets up the retriee preference, unit,
     * break slots, text inputs and switches, so every view must already be bound.
     */
    public void loadIntentData() {
        Bundle bundle = getIntent().getExtras();
        String[] tags = bundle.getStringArray("tags");
        if (source.equalsIgnoreCase("main-item")) {
            assert tags != null;
            storeId = tags[0];
            storeName = tags[3];
            telNo = tags[4];
            registrationNo = tags[5];
            storeAddress = tags[6];
            // Integer.parseInt throws on a non-numeric or empty tag.
            initialUnit = Integer.parseInt(tags[7]);
            storeRestType = tags[8];
            restStatus = tags[9];
            overStatus = tags[10];
            breakTimeStatus = tags[11];
            excessStatus = tags[12];
            showSalaryStatus = tags[13];
            workRecordStatus = tags[14];
            reTimeStatus = tags[15];
            breakTime1Status = tags[16];
            breakTime2Status = tags[17];
            breakTime1Start = tags[18];
            breakTime1End = tags[19];
            breakTime2Start = tags[20];
            breakTime2End = tags[21];

            breakMonStatus = tags[22];
            breakTueStatus = tags[23];
            breakWedStatus = tags[24];
            breakThuStatus = tags[25];
            breakFriStatus = tags[26];
            breakSatStatus = tags[27];
            breakSunStatus = tags[28];

            Logger.log(logTag, "**&** : " + breakTimeStatus);
        } else if (source.equalsIgnoreCase("add-store-item")) {
            assert tags != null;
            storeId = tags[0];
            storeName = tags[2];
            telNo = tags[3];
            registrationNo = tags[4];
            storeAddress = tags[5];
            initialUnit = Integer.parseInt(tags[6]);
            storeRestType = tags[7];
            restStatus = tags[8];
            overStatus = tags[9];
            breakTimeStatus = tags[10];
            excessStatus = tags[11];
            showSalaryStatus = tags[12];
            workRecordStatus = tags[13];
            reTimeStatus = tags[14];
            breakTime1Status = tags[15];
            breakTime2Status = tags[16];
            breakTime1Start = tags[17];
            breakTime1End = tags[18];
            breakTime2Start = tags[19];
            breakTime2End = tags[20];

            breakMonStatus = tags[21];
            breakTueStatus = tags[22];
            breakWedStatus = tags[23];
            breakThuStatus = tags[24];
            breakFriStatus = tags[25];
            breakSatStatus = tags[26];
            breakSunStatus = tags[27];

        }

        // The key is built by appending to the field, giving "retriee" plus the store id plus the
        // user id; if the user id preference is missing it adds an empty string.
        String authUser = prefs.getString("esntlId", "");
        retrieeKey = retrieeKey + storeId + authUser;

        // An empty or missing stored value counts as off and is written back as "S", so the switch
        // always has a stored value under this key from here on.
        if (prefs.getString(retrieeKey, "").equalsIgnoreCase("")) {
            retrieeStatus = "S";
            prefs.putString(retrieeKey, retrieeStatus);
        } else {
            retrieeStatus = prefs.getString(retrieeKey, "");
        }


        // applyUnit depends on reTimeStatus, loaded just above, to choose between the auto state
        // and a unit icon.
        applyUnit(initialUnit);
        restoreBreakTimes();

        storeNameInput.setText(storeName);
        phoneInput.setText(telNo);
        addressInput.setText(storeAddress);
        registrationInput.setText(registrationNo);

        updateSwitches();
        if (tags == null) {
            tags = new String[0];
        }
        for (String tag : tags) {
            Logger.log("list", "########@@$$$" + tag);
        }


    }

    /**
     * Shown when the rest switch is tapped while on, as a translucent full-screen dialog with
     * three choices. Keep sets restEnabled to "P" and the switch on without touching
     * restSaveStatus. Drop sets both flags to "S" and hides the rest-type icon. Close only
     * dismisses the dialog.
     */
    public void showRestDialog() {
        final Dialog dialog = new Dialog(ActivityStoreinfosetting_v2.this,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.v2_custom_dialog_off);

        ImageButton useRestButton = (ImageButton) dialog.findViewById(R.id.ib_use_rest);
        ImageButton dropRestButton = (ImageButton) dialog.findViewById(R.id.ib_drop_rest);
        ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.ib_close);

        useRestButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                restEnabled = "P";
                dialog.dismiss();
                restSwitch.setImageResource(R.drawable.v2_shopsetup_button_on);
            }
        });

        dropRestButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                restEnabled = "S";
                restSaveStatus = "S";
                dialog.dismiss();
                restTypeIcon.setVisibility(View.GONE);
                restSwitch.setImageResource(R.drawable.v2_shopsetup_button_off);
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Puts all four unit icons and the auto button into their off images; callers then light the
     * one that applies.
     */
    public void resetUnitIcons() {
        hourIcon.setImageResource(R.drawable.v2_shopsetup_icon_off4);
        halfIcon.setImageResource(R.drawable.v2_shopsetup_icon_off3);
        tenIcon.setImageResource(R.drawable.v2_shopsetup_icon_off2);
        minIcon.setImageResource(R.drawable.v2_shopsetup_icon_off1);
        autoButton.setImageResource(R.drawable.v2_shopsetup_button_off);
    }

    /**
     * Checks the phone field before the store name. It shows one toast, focuses the first empty
     * one and returns "1", or returns "0" when both have text. Address and registration number may
     * be empty.
     */
    public String validateContactInfo() {
        String allow = "0";

        if (phoneInput.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "連絡先を入力してください。", Toast.LENGTH_LONG)
                    .show();
            phoneInput.requestFocus();
            allow = "1";
        } else if (storeNameInput.getText().toString().equals("")) {

            Toast.makeText(getApplicationContext(), "店舗の名称を入力してください。",
                    Toast.LENGTH_LONG).show();
            storeNameInput.requestFocus();
            allow = "1";
        }
        return allow;
    }

    /**
     * Called from StoreRequestTask when the staff count is "0". Agreeing starts a new
     * StoreRequestTask on the delete endpoint for storeId, and its reply comes back with the title
     * "deltStore".
     */
    public void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("店舗削除");
        builder.setMessage("店舗削除に同意しますか？");
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteTask = new StoreRequestTask();
                deleteTask.execute("https://store-api.example/m/er/store/m.StoreDelt.do?storeId=" + storeId);
            }
        });
        builder.setNegativeButton("キャンセル",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(),
                                "キャンセルされました。", Toast.LENGTH_SHORT)
                                .show();
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Shows the loading dialog and starts AutoArrangeOnTask with an empty argument array; the task
     * builds its own request and dismisses the dialog when done.
     */
    public void enableAutoArrange() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new AutoArrangeOnTask().execute(new String[0]);
    }

    /**
     * Works like enableAutoArrange but starts AutoArrangeOffTask; it is used by the auto button
     * and by unit taps while arrangement is on.
     */
    public void disableAutoArrange() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new AutoArrangeOffTask().execute(new String[0]);
    }

    /**
     * Handles request 200 from RestTypeActivity_v2. The returned restType is read first. A result
     * code of 200 turns the rest feature on for both display and save and picks the icon. Other
     * request codes are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 200: {
                restType = data.getStringExtra("restType");
                Logger.log(logTag, "KHY : #########requestCode : " + requestCode
                        + "resultCode : " + resultCode + "restType : "
                        + restType);

                if (resultCode == 200) {

                    restEnabled = "P";
                    restSaveStatus = "P";
                    restSwitch.setImageResource(R.drawable.v2_shopsetup_button_on);
                    restTypeIcon.setVisibility(View.VISIBLE);
                    if (restType.equals("normal"))
                        restTypeIcon.setImageResource(R.drawable.v2_shopsetup_icon1);
                    else if (restType.equals("contract"))
                        restTypeIcon.setImageResource(R.drawable.v2_shopsetup_icon2);

                }
                Logger.log(logTag, "restType : :: :: ::: " + restType);
            }
            break;

            default: {
                Logger.log(logTag, "requestCode : " + String.valueOf(requestCode));
            }
            break;
        }

    }

    /**
     * Single dispatcher for every registered view. The gated cases check that the "item"
     * preference is "true" and otherwise open InAppBillingActivity_v2 without changing any state.
     * The back, save, delete, unit, auto and second break-slot buttons skip that check.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_switch_breakTime_01:
                if (prefs.getString("item", "").equalsIgnoreCase("true")) {
                    // clickedId is recorded before handleBreakTimeClick so that the later
                    // onSelected callback knows which slot was picked.
                    clickedId = view.getId();
                    handleBreakTimeClick();
                } else {

                    startActivity(new Intent(this, InAppBillingActivity_v2.class));
                }
                break;

            case R.id.btn_switch_breakTime_ib:
                if (prefs.getString("item", "").equalsIgnoreCase("true")) {
                    // Each two-state switch here writes the same new value to its display flag and
                    // its save flag and swaps the image; a flag holding neither "P" nor "S" is
                    // left as it is.
                    if (breakTimeEnabled.equals("P")) {
                        breakTimeSaveStatus = "S";
                        breakTimeEnabled = "S";
                        breakTimeSwitch
                                .setImageResource(R.drawable.v2_shopsetup_button_off);
                    } else if (breakTimeEnabled.equals("S")) {
                        breakTimeSaveStatus = "P";
                        breakTimeEnabled = "P";
                        breakTimeSwitch.setImageResource(R.drawable.v2_shopsetup_button_on);
                    }
                } else {
                    startActivity(new Intent(this, InAppBillingActivity_v2.class));
                }
                break;
            case R.id.breaktime_week_setting:
                if (prefs.getString("item", "").equalsIgnoreCase("true")) {
                    // Weekday flags apply only to a slot that is set, so the dialog opens only
                    // when at least one slot is "P"; setDays then loads the seven current flags
                    // into it.
                    if (breakTime1Status.equalsIgnoreCase("P") || breakTime2Status.equalsIgnoreCase("P")) {
                        BreaktimeWeekDialog weekDialog = new BreaktimeWeekDialog(ActivityStoreinfosetting_v2.this, ActivityStoreinfosetting_v2.this);
                        weekDialog.show();
                        weekDialog.setDays(breakMonStatus, breakTueStatus, breakWedStatus, breakThuStatus, breakFriStatus, breakSatStatus, breakSunStatus);
                    } else {
                        Toast.makeText(ActivityStoreinfosetting_v2.this, "ブレークタイムを先に設定してください。", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    startActivity(new Intent(this, InAppBillingActivity_v2.class));
                }
                break;

            case R.id.v2_store_info_back:
                finish();
                break;
            case R.id.v2_storeinfosetting_save:

                // An invalid form shows validateContactInfo's toast and sends nothing.
                if (validateContactInfo().equals("1")) {

                    Toast.makeText(ActivityStoreinfosetting_v2.this, "", Toast.LENGTH_SHORT).show();
                } else {
                    // The retriee flag is kept only in local preferences and is written before the
                    // request is sent, whatever the server replies.
                    prefs.putString(retrieeKey, retrieeStatus);

                    // All settings go in one GET query. Free-text fields pass through urlEncode,
                    // break times are sent as HHMM with the colon removed (for example "12:30"
                    // becomes "1230"), and each status goes as its "P"/"S" or "1"/"0" string.
                    // StoreRequestTask handles the reply under the title "updateStore".
                    String url = "https://store-api.example/m/er/store/m.StoreUpdt2.do?&storeId="
                            + storeId + "&storeNm="
                            + urlEncode(storeNameInput.getText().toString()) + "&crn="
                            + urlEncode(registrationInput.getText().toString()) + "&adres="
                            + urlEncode(addressInput.getText().toString()) + "&unit="
                            + unitMinutes + "&telNo="
                            + urlEncode(phoneInput.getText().toString()) + "&restSttus="
                            + restSaveStatus + "&restType=" + restType + "&overSttus="
                            + overSaveStatus + "&breakTimeSttus="
                            + breakTimeSaveStatus + "&excessSttus="
                            + excessSaveStatus + "&showSalarySttus="
                            + showSalarySaveStatus + "&showWorkRecordSttus="
                            + workRecordSaveStatus
                            + "&breakTime1Sttus=" + breakTime1Status
                            + "&breakTime2Sttus=" + breakTime2Status
                            + "&breakTime1Start=" + breakTime1Start.replaceAll(":", "")
                            + "&breakTime1End=" + breakTime1End.replaceAll(":", "")
                            + "&breakTime2Start=" + breakTime2Start.replaceAll(":", "")
                            + "&breakTime2End=" + breakTime2End.replaceAll(":", "")
                            + "&ReTimeSttus=" + reTimeStatus
                            + "&breakMon=" + breakMonStatus
                            + "&breakTue=" + breakTueStatus
                            + "&breakWed=" + breakWedStatus
                            + "&breakThu=" + breakThuStatus
                            + "&breakFri=" + breakFriStatus
                            + "&breakSat=" + breakSatStatus
                            + "&breakSun=" + breakSunStatus


                    ;
                    Logger.log(logTag, url);
                    requestTask = new StoreRequestTask();
                    requestTask.execute(url);
                }

                break;

            case R.id.v2_storeinfosetting_del:
                // Delete starts with a staff-count query; StoreRequestTask asks for confirmation
                // only when the count comes back as "0".
                String url = "https://store-api.example/m/er/store/m.StoreAlbaCnt.do?&storeId=" + storeId;
                Logger.log(logTag, url);
                {
                    requestTask = new StoreRequestTask();
                    requestTask.execute(url);
                }
                break;
            case R.id.v2_v2_v2_v1:
                if (prefs.getString("item", "").equalsIgnoreCase("true")) {
                    Intent intent = new Intent(ActivityStoreinfosetting_v2.this,
                            RestTypeActivity_v2.class);
                    intent.putExtra("restType", restType);
                    startActivityForResult(intent, 200);
                } else {
                    startActivity(new Intent(this, InAppBillingActivity_v2.class));

                }

                break;

            case R.id.btn_switch_rest_ib:
                Logger.log(logTag, "restSwitch : " + restEnabled);
                if (prefs.getString("item", "").equalsIgnoreCase("true")) {
                    // A rest switch that is on opens the keep/drop dialog; one that is off opens
                    // the rest-type screen, whose result arrives in onActivityResult with request
                    // code 200.
                    if (restEnabled.equals("P"))
                        showRestDialog();
                    else if (restEnabled.equals("S")) {
                        Intent intent = new Intent(
                                ActivityStoreinfosetting_v2.this,
                                RestTypeActivity_v2.class);
                        intent.putExtra("restType", restType);
                        startActivityForResult(intent, 200);
                    }
                } else {
                    Intent intent = new Intent(
                            ActivityStoreinfosetting_v2.this,
                            InAppBillingActivity_v2.class);
                    startActivity(intent);
                }
                break;

            case R.id.btn_switch_over_ib:
                if (prefs.getString("item", "").equalsIgnoreCase("true")) {
                    if (overEnabled.equals("P")) {
                        overSaveStatus = "S";
                        overEnabled = "S";
                        overSwitch.setImageResource(R.drawable.v2_shopsetup_button_off);
                    } else if (overEnabled.equals("S")) {
                        overSaveStatus = "P";
                        overEnabled = "P";
                        overSwitch.setImageResource(R.drawable.v2_shopsetup_button_on);
                    }
                } else {
                    startActivity(new Intent(this, InAppBillingActivity_v2.class));
                }
                break;

            case R.id.btn_switch_excess_ib:
                if (prefs.getString("item", "").equalsIgnoreCase("true")) {
                    if (excessEnabled.equals("P")) {
                        excessSaveStatus = "S";
                        excessEnabled = "S";
                        excessSwitch.setImageResource(R.drawable.v2_shopsetup_button_off);
                    } else if (excessEnabled.equals("S")) {
                        excessSaveStatus = "P";
                        excessEnabled = "P";
                        excessSwitch.setImageResource(R.drawable.v2_shopsetup_button_on);
                    }
                } else {
                    startActivity(new Intent(this, InAppBillingActivity_v2.class));
                }
                break;

            case R.id.btn_switch_showSalary_ib:
                if (prefs.getString("item", "").equalsIgnoreCase("true")) {
                    if (showSalaryEnabled.equals("P")) {
                        showSalarySaveStatus = "S";
                        showSalaryEnabled = "S";
                        showSalarySwitch
                                .setImageResource(R.drawable.v2_shopsetup_button_off);
                    } else if (showSalaryEnabled.equals("S")) {
                        showSalarySaveStatus = "P";
                        showSalaryEnabled = "P";
                        showSalarySwitch.setImageResource(R.drawable.v2_shopsetup_button_on);
                    }
                } else {
                    startActivity(new Intent(this, InAppBillingActivity_v2.class));
                }

                break;

            case R.id.btn_switch_worklist_ib:
                if (prefs.getString("item", "").equalsIgnoreCase("true")) {
                    if (workRecordEnabled.equals("P")) {
                        workRecordSaveStatus = "S";
                        workRecordEnabled = "S";
                        workRecordSwitch
                                .setImageResource(R.drawable.v2_shopsetup_button_off);
                    } else if (workRecordEnabled.equals("S")) {
                        workRecordSaveStatus = "P";
                        workRecordEnabled = "P";
                        workRecordSwitch.setImageResource(R.drawable.v2_shopsetup_button_on);
                    }
                } else {
                    startActivity(new Intent(this, InAppBillingActivity_v2.class));
                }

                break;
            case R.id.btn_switch_retriee_ib:
                if (prefs.getString("item", "").equalsIgnoreCase("true")) {
                    // This toggle changes only the in-memory value; it is written to preferences
                    // when the user saves.
                    if (retrieeStatus.equalsIgnoreCase("P")) {
                        retrieeStatus = "S";
                        retrieeSwitch.setImageResource(R.drawable.v2_shopsetup_button_off);
                    } else if (retrieeStatus.equalsIgnoreCase("S")) {
                        retrieeStatus = "P";
                        retrieeSwitch.setImageResource(R.drawable.v2_shopsetup_button_on);
                    }
                } else {
                    startActivity(new Intent(this, InAppBillingActivity_v2.class));
                }

                break;

            // In each unit tap, unitMinutes is set first. When arrangement is on,
            // AutoArrangeOffTask lights that unit if it succeeds; otherwise the icon is lit at
            // once and arrangement is marked off. Example: with auto on, tapping the half-hour
            // icon stores 30 and runs the off task, which on success shows the half-hour icon.
            case R.id.v2_store_setting_hour:
                unitMinutes = 60;
                if (reTimeStatus.equalsIgnoreCase("P")) {
                    disableAutoArrange();
                } else {
                    resetUnitIcons();

                    hourIcon.setImageResource(R.drawable.v2_shopsetup_icon_on4);
                    reTimeStatus = "S";
                }
                break;

            case R.id.v2_store_setting_half:
                unitMinutes = 30;
                if (reTimeStatus.equalsIgnoreCase("P")) {
                    disableAutoArrange();
                } else {
                    resetUnitIcons();
                    halfIcon.setImageResource(R.drawable.v2_shopsetup_icon_on3);
                    reTimeStatus = "S";
                }
                break;

            case R.id.v2_store_setting_ten:
                unitMinutes = 10;
                if (reTimeStatus.equalsIgnoreCase("P")) {
                    disableAutoArrange();
                } else {
                    resetUnitIcons();
                    tenIcon.setImageResource(R.drawable.v2_shopsetup_icon_on2);
                    reTimeStatus = "S";

                }
                break;

            case R.id.v2_store_setting_min:
                unitMinutes = 1;
                if (reTimeStatus.equalsIgnoreCase("P")) {
                    disableAutoArrange();
                } else {
                    resetUnitIcons();

                    minIcon.setImageResource(R.drawable.v2_shopsetup_icon_on1);
                    reTimeStatus = "S";
                }
                break;
            // This case has no billing check; it uses the same slot toggle as the first slot.
            case R.id.btn_switch_breakTime_02:
                clickedId = view.getId();
                handleBreakTimeClick();
                break;

            case R.id.v2_store_setting_auto:
                autoArrange();
                break;
        }
    }

    /**
     * Sets up the window, reads the extras, seeds restType and the save statuses, binds views and
     * loads the data. The order matters: the title feature must be requested before
     * setContentView. The icons, inputs and weekSettingIcon must be bound before bindViews and
     * loadIntentData use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds a permit-all thread policy, so once it is set below, StrictMode flags no disk or
        // network access on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();

        // setStatusBarColor exists only from Lollipop on; older versions keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor("#52bd1f"));

        }
        StrictMode.setThreadPolicy(policy);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_store_info_setting);
        Logger.log(logTag, "onCreate");
        source = getIntent().getExtras().getString("where");
        tags = getIntent().getExtras().getStringArray("tags");

        // The save statuses come from the same tag indexes as the loaded statuses in
        // loadIntentData, so both start equal; restType comes from the rest-type tag.
        if (source.equals("main-item")) {
            restType = tags[8];
            restSaveStatus = tags[9];
            overSaveStatus = tags[10];
            breakTimeSaveStatus = tags[11];
            excessSaveStatus = tags[12];
            showSalarySaveStatus = tags[13];
            workRecordSaveStatus = tags[14];

            Logger.log(logTag, "restType###@@@@" + restType + "breakTimeSttus : " + breakTimeSaveStatus);
        } else if (source.equals("add-store-item")) {
            restType = tags[7];
            restSaveStatus = tags[8];
            overSaveStatus = tags[9];
            breakTimeSaveStatus = tags[10];
            excessSaveStatus = tags[11];
            showSalarySaveStatus = tags[12];
            workRecordSaveStatus = tags[13];

            Logger.log(logTag, "restType###@@@@" + restType + "breakTimeSttus : " + breakTimeSaveStatus);

        }
        urlEncoder = new UrlEncoder();
        weekSettingIcon = (ImageView) findViewById(R.id.breaktime_week_setting);

        storeNameInput = (EditText) findViewById(R.id.v2_input_store_name);
        phoneInput = (EditText) findViewById(R.id.v2_input_store_phone);
        addressInput = (EditText) findViewById(R.id.v2_input_store_address);
        registrationInput = (EditText) findViewById(R.id.v2_input_store_registration);

        titleText = (TextView) findViewById(R.id.v2_store_setting_title);
        hourIcon = (ImageView) findViewById(R.id.v2_store_setting_hour);
        halfIcon = (ImageView) findViewById(R.id.v2_store_setting_half);
        tenIcon = (ImageView) findViewById(R.id.v2_store_setting_ten);
        minIcon = (ImageView) findViewById(R.id.v2_store_setting_min);

        hourIcon.setOnClickListener(this);
        halfIcon.setOnClickListener(this);
        tenIcon.setOnClickListener(this);
        minIcon.setOnClickListener(this);

        bindViews();
        loadIntentData();
    }

    /**
     * Runs one GET on a background thread and routes the JSON reply by its "title": "storeAlbaCnt"
     * for the staff count before a delete, "updateStore" after a save and "deltStore" after a
     * delete. A successful update or delete shows a toast and finishes the activity.
     */
    private class StoreRequestTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {
            // The body is read line by line with the line breaks dropped; a non-200 response or
            // any exception returns an empty string.
            StringBuilder builder = new StringBuilder();
            try {
                URL url = new URL(uri[0]);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                if (connection != null) {
                    connection.setConnectTimeout(3000); // set timeout to 3sec
                    connection.setUseCaches(false);

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(
                                        connection.getInputStream(), "UTF-8"));
                        String line = null;

                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        reader.close();
                    }
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return builder.toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * An empty or non-JSON result makes the JSONObject constructor throw; the exception is
         * printed and no toast appears. A reply with any other title passes through without a
         * message.
         */
        @Override
        protected void onPostExecute(String result) {
            Logger.log(logTag, "onPostExecute : " + result);
            try {

                JSONObject json = new JSONObject(result);
                if (json.getString("title").equalsIgnoreCase("storeAlbaCnt")) {

                    if (json.getString("result").equalsIgnoreCase("success")) {

                        // The count is compared as the string "0". Any other value, such as "2",
                        // blocks deletion with a toast saying part-time staff remain and their
                        // retirement must be processed first.
                        if (json.getString("albaCnt").equals("0")) {
                            Logger.log(logTag, "하이 : " + json.getString("albaCnt"));
                            confirmDelete();
                        } else {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "アルバイトが残っており、削除できません。退職処理を進めて下さい。",
                                    Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "エラーが発生しました。", Toast.LENGTH_LONG)
                                .show();
                    }
                } else if (json.getString("title")
                        .equalsIgnoreCase("updateStore")) {

                    // A successful update closes the screen; a failure keeps it open with the
                    // edited values.
                    if (json.getString("result").equalsIgnoreCase("success")) {
                        Toast.makeText(getApplicationContext(), "店舗の修正が完了しました。",
                                Toast.LENGTH_LONG).show();
                        finish();

                    } else {
                        Toast.makeText(getApplicationContext(), "店舗の修正に失敗しました。",
                                Toast.LENGTH_LONG).show();
                    }

                } else if (json.getString("title")
                        .equalsIgnoreCase("deltStore")) {

                    if (json.getString("result").equalsIgnoreCase("success")) {
                        Toast.makeText(getApplicationContext(), "店舗の削除が完了しました。",
                                Toast.LENGTH_LONG).show();
                        finish();

                    } else {
                        Toast.makeText(getApplicationContext(), "店舗の削除に失敗しました。.",
                                Toast.LENGTH_LONG).show();
                    }

                }
                Logger.log(logTag, "onPostExecute : updateStore OK");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Turns automatic arrangement on after a check. It fetches the store detail for the current
     * user and store, and if no worker in the list has commute status "1" it asks for
     * confirmation. Only confirming clears the unit icons and sets reTimeStatus to "P".
     */
    @SuppressWarnings("rawtypes")
    private class AutoArrangeOnTask extends AsyncTask {

        /**
         * Uses the same GET-and-read steps as StoreRequestTask but ignores params, building the
         * address from the esntlId preference and storeId; it returns "" on a non-200 response or
         * an error.
         */
        protected String fetchWorkerList(String... params) {
            StringBuilder builder = new StringBuilder();
            try {
                URL url = new URL(
                        "https://store-api.example/m/er/store/detail/m.detailStore3.do?esntlId="
                                + prefs.getString("esntlId", "") + "&storeId=" + storeId);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();

                if (connection != null) {
                    connection.setConnectTimeout(3000); // set timeout to 3sec
                    connection.setUseCaches(false);

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        String line = null;

                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        reader.close();
                    }
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return builder.toString();
        }

        /**
         * Scans workerList.list. The first entry whose i_commuteSttus is "1" clears allClockedOut
         * and ends the loop, while null or other statuses keep it true. A "null" data string, a
         * null list or an empty array all count as clocked out. Example: the statuses null, "2",
         * "1" stop at the third entry and show the toast.
         */
        @Override
        protected void onPostExecute(Object result) {
            try {
                boolean allClockedOut = true;
                JSONObject json = new JSONObject((String) result);
                if (json.getString("result").equalsIgnoreCase("success")) {
                    String workerList = json.getString("workerList");
                    JSONObject worker = new JSONObject(workerList);
                    // workerList holds a JSON string, so it is parsed a second time.
                    if (worker.getString("data").equalsIgnoreCase("null") || worker.isNull("list")) {
                        allClockedOut = true;
                    } else {
                        JSONArray contents = worker.getJSONArray("list");
                        for (int i = 0; i < contents.length(); i++) {
                            JSONObject itemDetail = contents.getJSONObject(i);

                            if (itemDetail.isNull("i_commuteSttus")) {
                                allClockedOut = true;
                            } else if (itemDetail.getString("i_commuteSttus").equalsIgnoreCase("1")) {
                                allClockedOut = false;
                                break;
                            } else {
                                allClockedOut = true;
                            }
                        }
                    }
                    if (allClockedOut) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityStoreinfosetting_v2.this);
                        builder.setTitle("定刻自動整列の設定");
                        // The message gives an example of the rounding: clock-in at 9:18 becomes
                        // 10:00 and clock-out at 16:26 becomes 16:00.
                        builder.setMessage("例） 9時18分出勤 > 10時出勤に、16時26分退勤 > 16時退勤に自動整列");
                        builder.setNegativeButton("キャンセル", null);
                        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resetUnitIcons();
                                autoButton.setImageResource(R.drawable.v2_shopsetup_button_on);
                                reTimeStatus = "P";
                            }
                        });
                        builder.show();

                    } else {
                        Toast.makeText(ActivityStoreinfosetting_v2.this, "従業員が全て退勤した後に設定が可能です。", Toast.LENGTH_SHORT).show();
                    }
                }
                // The loading dialog is dismissed on the normal path and on the JSON error path; a
                // "result" other than "success" dismisses it without any message.
                loadingDialog.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Raw AsyncTask: execute receives new String[0] as the params array itself, so the cast to
         * String[] works, and the String that comes back reaches onPostExecute as an Object to be
         * cast again.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchWorkerList((String[]) params);

        }

    }

    /**
     * Turns automatic arrangement off under the same clocked-out check, with no confirmation
     * dialog. On success it sets reTimeStatus to "S" and lights the icon for unitMinutes.
     */
    @SuppressWarnings("rawtypes")
    private class AutoArrangeOffTask extends AsyncTask {

        /**
         * Same request as AutoArrangeOnTask.fetchWorkerList: the store detail for the esntlId
         * preference and storeId, or "" on failure.
         */
        protected String fetchWorkerList(String... params) {
            StringBuilder builder = new StringBuilder();
            try {
                URL url = new URL(
                        "https://store-api.example/m/er/store/detail/m.detailStore3.do?esntlId="
                                + prefs.getString("esntlId", "") + "&storeId=" + storeId);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();

                if (connection != null) {
                    connection.setConnectTimeout(3000); // set timeout to 3sec
                    connection.setUseCaches(false);

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        String line = null;

                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        reader.close();
                    }
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return builder.toString();
        }

        /**
         * Same worker scan as AutoArrangeOnTask. If a worker still has status "1", reTimeStatus
         * stays "P" and a toast says the setting can change only after all employees have clocked
         * out.
         */
        @Override
        protected void onPostExecute(Object result) {
            try {
                boolean allClockedOut = true;
                JSONObject json = new JSONObject((String) result);
                if (json.getString("result").equalsIgnoreCase("success")) {
                    String workerList = json.getString("workerList");
                    JSONObject worker = new JSONObject(workerList);
                    if (worker.getString("data").equalsIgnoreCase("null") || worker.isNull("list")) {
                        allClockedOut = true;
                    } else {
                        JSONArray contents = worker.getJSONArray("list");
                        for (int i = 0; i < contents.length(); i++) {
                            JSONObject itemDetail = contents.getJSONObject(i);

                            if (itemDetail.isNull("i_commuteSttus")) {
                                allClockedOut = true;
                            } else if (itemDetail.getString("i_commuteSttus").equalsIgnoreCase("1")) {
                                allClockedOut = false;
                                break;
                            } else {
                                allClockedOut = true;
                            }
                        }
                    }
                    if (allClockedOut) {
                        resetUnitIcons();
                        reTimeStatus = "S";

                        // unitMinutes was set by the unit tap that started this task, or still
                        // holds the previous unit when the auto button started it. Any other
                        // value, such as 0 after loading an unknown unit, falls back to 1 minute.
                        if (unitMinutes == 60) {
                            hourIcon.setImageResource(R.drawable.v2_shopsetup_icon_on4);
                        } else if (unitMinutes == 30) {
                            halfIcon.setImageResource(R.drawable.v2_shopsetup_icon_on3);
                        } else if (unitMinutes == 10) {
                            tenIcon.setImageResource(R.drawable.v2_shopsetup_icon_on2);
                        } else if (unitMinutes == 1) {
                            minIcon.setImageResource(R.drawable.v2_shopsetup_icon_on1);
                        } else {
                            unitMinutes = 1;
                            minIcon.setImageResource(R.drawable.v2_shopsetup_icon_on1);
                        }

                    } else {
                        Toast.makeText(ActivityStoreinfosetting_v2.this, "従業員が全て退勤した後に設定が可能です。", Toast.LENGTH_SHORT).show();
                    }

                }
                loadingDialog.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Same array cast and hand-off as in AutoArrangeOnTask.doInBackground.
            return fetchWorkerList((String[]) params);

        }

    }

}

/*
 * Collects a pay amount and a set of weekdays, then records that pay for each chosen day. Tapping
 * the week text opens a multi-choice picker whose checks fill selectedDays. Applying the picker
 * rejects the whole choice if any chosen day's registered field is nonzero. Otherwise
 * applySelection writes the pay into the static WeekMoneyStore day fields, fills dayValues and
 * shows the day names. Save closes the dialog only once both fields are filled, leaving getSummary
 * and getDayValues to be read; exit and cancel wipe both inputs.
 */
package com.norvofen.arpayoerjp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.util.DataHelper;
import com.norvofen.util.Logger;
import com.norvofen.util.WeekMoneyStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeekTimeDialog extends Dialog implements android.view.View.OnClickListener {
    final String logTag = "CustomDialogWeek";
    DataHelper helper = new DataHelper();

    ImageButton exitButton;
    ImageButton cancelButton;
    ImageButton saveButton;
    EditText payInput;
    TextView weekText;

    ActivityEmpNewsetting parentActivity;
    /**
     * Picker state keyed by day index 0 to 6 in dayNames order; an entry exists only while that
     * day is checked.
     */
    HashMap<Integer, String> selectedDays = new HashMap<Integer, String>();
    /**
     * After applySelection, holds seven entries, one per day index: the parsed pay for chosen days
     * and 0 for the rest.
     */
    ArrayList<Integer> dayValues = new ArrayList<Integer>();
    final CharSequence[] dayNames = {"일", "월", "화", "수", "목", "금", "토"};
    boolean cancelled = false;

    /**
     * A nonzero value marks that day as already registered. isDayAvailable maps indices 0 to 6
     * onto these fields from Sunday to Saturday.
     */
    int sundayRegistered;
    int mondayRegistered;
    int tuesdayRegistered;
    int wednesdayRegistered;
    int thursdayRegistered;
    int fridayRegistered;
    int saturdayRegistered;

    WeekMoneyStore timeSettings = new WeekMoneyStore();

    public WeekTimeDialog(Context context) {
        super(context);
        parentActivity = (ActivityEmpNewsetting) ActivityEmpNewsetting.instance;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_week_time);

        exitButton = (ImageButton)findViewById(R.id.week_time_ib_exit);
        exitButton.setOnClickListener(this);

        cancelButton = (ImageButton)findViewById(R.id.week_time_ib_cancel);
        cancelButton.setOnClickListener(this);

        saveButton = (ImageButton)findViewById(R.id.week_time_ib_save);
        saveButton.setOnClickListener(this);

        weekText = (TextView)findViewById(R.id.week_time_tv_week);
        weekText.setOnClickListener(this);

        payInput = (EditText)findViewById(R.id.week_time_et_pay);
    }

    private void showWeekPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("요일을 선택하세요.");
        // Passing null for the checked items makes every opening start unchecked, so selectedDays
        // has to be empty at that point; both picker buttons clear it.
        builder.setMultiChoiceItems(dayNames, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) selectedDays.put(which, dayNames[which].toString());
                        else selectedDays.remove(which);
            }
        });

        builder.setPositiveButton("적용", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean success = true;
                // Days are checked in index order. The first one already registered ends the apply
                // without touching WeekMoneyStore or the week text; isDayAvailable has shown a
                // toast and cleared selectedDays by then.
                for (int i = 0; i < 7; i++) {
                    if (selectedDays.containsKey(i)) {
                        success = isDayAvailable(i);
                        if (success) {
                            Logger.debug(logTag, "정상등록");
                            continue;
                        } else {
                            Logger.debug(logTag, "비정상등록");
                            return;
                        }
                    }
                }

                // Clearing after the apply keeps selectedDays in step with the next opening, which
                // starts unchecked.
                applySelection();
                selectedDays.clear();
            }
        });
        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedDays.clear();
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    public void clearInputs() {
        payInput.setText("");
        weekText.setText("");
    }

    /**
     * Returns false when that day's field is nonzero, after a long toast and clearing every
     * pending selection; indices outside 0 to 6 fall through to true.
     */
    public boolean isDayAvailable(int day) {
        switch(day) {
            case 0:
                if (sundayRegistered != 0) {
                    Toast.makeText(getContext(), "일요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
                    selectedDays.clear();
                    return false;
                }
                break;
            case 1:
                if (mondayRegistered != 0) {
                    Toast.makeText(getContext(), "월요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
                    selectedDays.clear();
                    return false;
                }
                break;
            case 2:
                if (tuesdayRegistered != 0) {
                    Toast.makeText(getContext(), "화요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
                    selectedDays.clear();
                    return false;
                }
                break;
            case 3:
                if (wednesdayRegistered != 0) {
                    Toast.makeText(getContext(), "수요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
                    selectedDays.clear();
                    return false;
                }
                break;
            case 4:
                if (thursdayRegistered != 0) {
                    Toast.makeText(getContext(), "목요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
                    selectedDays.clear();
                    return false;
                }
                break;
            case 5:
                if (fridayRegistered != 0) {
                    Toast.makeText(getContext(), "금요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
                    selectedDays.clear();
                    return false;
                }
                break;
            case 6:
                if (saturdayRegistered != 0) {
                    Toast.makeText(getContext(), "토요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
                    selectedDays.clear();
                    return false;
                }
                break;
        }

        return true;
    }

    /**
     * Parses the pay text once per chosen day; Integer.parseInt throws NumberFormatException if it
     * is not a plain integer. Example: pay 9000 with days 1 and 3 gives dayValues [0, 9000, 0,
     * 9000, 0, 0, 0], sets WeekMoneyStore.monday and wednesday to 9000, and shows " 월, 수". Fields
     * for unchosen days keep their earlier values.
     */
    public void applySelection() {
            String dayText = "";
            // Cleared first so that each apply replaces the seven entries instead of appending to
            // them.
            dayValues.clear();
            for (int i = 0; i < 7; i++) {
                if (selectedDays.containsKey(i)) {
                    dayValues.add(Integer.parseInt(payInput.getText().toString()));
                    dayText += " " +  dayNames[i].toString() + ",";

                    if (i == 0) {
                        WeekMoneyStore.sunday = Integer.parseInt(payInput.getText().toString());
                    } else if (i == 1) {
                        WeekMoneyStore.monday = Integer.parseInt(payInput.getText().toString());
                    } else if (i == 2) {
                        WeekMoneyStore.tuesday = Integer.parseInt(payInput.getText().toString());
                    } else if (i == 3) {
                        WeekMoneyStore.wednesday = Integer.parseInt(payInput.getText().toString());
                    } else if (i == 4) {
                        WeekMoneyStore.thursday = Integer.parseInt(payInput.getText().toString());
                    } else if (i == 5) {
                        WeekMoneyStore.friday = Integer.parseInt(payInput.getText().toString());
                    } else if (i == 6) {
                        WeekMoneyStore.saturday = Integer.parseInt(payInput.getText().toString());
                    }
                } else {
                    dayValues.add(0);
                }
            }

            // drop the trailing comma; nothing selected leaves the text empty
            weekText.setText(dayText.isEmpty() ? "" : dayText.substring(0, dayText.length() - 1));
    }

    /**
     * Joins the raw pay text and the shown day list with a slash, e.g. "9000/ 월, 수"; the day part
     * keeps its leading space.
     */
    public String getSummary() {
        return payInput.getText().toString() + "/" + weekText.getText().toString();
    }

    /**
     * Returns the live list, so a later applySelection changes what an earlier caller holds.
     */
    public List getDayValues() {
        return dayValues;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.week_time_ib_exit:
                Logger.debug(logTag, "week_time_ib_exit");
                // Exit and cancel both cancel the dialog and then wipe both inputs; dayValues and
                // any WeekMoneyStore fields set by an earlier apply stay as they are.
                cancelled = false;
                cancel();
                clearInputs();
                break;
            case R.id.week_time_ib_cancel:
                Logger.debug(logTag, "week_time_ib_cancel");
                cancelled = false;
                cancel();
                clearInputs();
                break;
            case R.id.week_time_ib_save:
                // Save only checks that both texts are non-empty; a week text left over from an
                // earlier apply passes, and nothing is re-parsed here.
                if (payInput.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getContext(), "시급을 입력하세요.", Toast.LENGTH_LONG).show();
                    return;
                }
                if (weekText.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getContext(), "요일을 설정하세요.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Uses dismiss, whereas exit and cancel use cancel, which on Android also fires
                // any cancel listener before dismissing.
                dismiss();
                break;
            case R.id.week_time_tv_week:
                // A pay amount is required before opening the picker because applying it parses
                // payInput for every chosen day.
                if (payInput.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getContext(), "시급을 입력하세요.", Toast.LENGTH_LONG).show();
                    return;
                }

                Logger.debug(logTag, "week_time_tv_week");
                Logger.debug(logTag, "일 : " + sundayRegistered + ",월 : " + mondayRegistered + ",화 : " + tuesdayRegistered + ",수 : " + wednesdayRegistered + ",목 : " + thursdayRegistered + ",금 : " + fridayRegistered + ",토 : " + saturdayRegistered);
                showWeekPicker();
                break;
        }
    }
}

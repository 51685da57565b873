/*
 * Collects an hourly wage and a set of weekdays, then writes the wage into WeekMoneyStore's static
 * per-day fields for each chosen day. The constructor wires the exit, cancel and save buttons and
 * the weekday text to onClick. Once a wage is typed, tapping the weekday text opens showDayPicker.
 * Its apply button runs checkDayAvailable on each checked day from Sunday to Saturday and calls
 * saveSelectedDays only if every check passes. selectedDays carries the current checks from the
 * picker callbacks to the save step, and the save button closes the dialog only when both the wage
 * and the weekday text are filled.
 */
package com.norvofen.arpayoerjp.v2.worker;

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

import com.norvofen.arpayoerjp.R;
import com.norvofen.util.DataHelper;
import com.norvofen.util.Logger;
import com.norvofen.util.WeekMoneyStore;

import java.util.ArrayList;
import java.util.HashMap;

public class WeekTimeDialog extends Dialog implements android.view.View.OnClickListener {

    final String logTag = "CustomDialogWeekEdit";  // 로그tag

    ImageButton exitButton, cancelButton, saveButton;  // ui

    EditText payEditText;  // 시급설정용 ui
    TextView weekTextView; // 주간설정용 ui

    DataHelper helper = new DataHelper();

    /**
     * Keyed by picker index 0 to 6 with Sunday first, each value being the day's name; only
     * checked days are present.
     */
    HashMap<Integer, String> selectedDays = new HashMap<Integer, String>();  // 선택일자조합-존재
    /**
     * saveSelectedDays fills it with seven entries from Sunday to Saturday: the wage for chosen
     * days and 0 for the others.
     */
    ArrayList<Integer> dayValues = new ArrayList<Integer>();  // 선택일자조합-전체

    /**
     * Index order matches the picker's which argument, the switch cases in checkDayAvailable and
     * the loops over 0 to 6.
     */
    final CharSequence[] dayNames = {"일", "월", "화", "수", "목", "금", "토"};

    boolean saved = false;  // 저장여부 결과...

    WeekMoneyStore timeStore = new WeekMoneyStore();  // 설정된 주간시급 반영

    // 설정된 시급 입력해서 오기위해.....
    int
            sundayTime,  // 일
            mondayTime,  // 월
            tuesdayTime,  // 화
            wednesdayTime,  // 수
            thursdayTime,  // 목
            fridayTime,  // 금
            saturdayTime,  // 토
            currentValue;
    // 입력할 현재값. 각요일의 설정값과 비교용


    public WeekTimeDialog(Context context) {
        super(context);

        // requestWindowFeature has to come before setContentView, because window features cannot
        // be changed once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.custom_week_time);

        // ui 요소
        exitButton = (ImageButton) findViewById(R.id.week_time_ib_exit);  // x
        exitButton.setOnClickListener(this);

        cancelButton = (ImageButton) findViewById(R.id.week_time_ib_cancel);  // cancel
        cancelButton.setOnClickListener(this);

        saveButton = (ImageButton) findViewById(R.id.week_time_ib_save);  // ok
        saveButton.setOnClickListener(this);

        weekTextView = (TextView) findViewById(R.id.week_time_tv_week);  // 주간요일 선택
        // The weekday text acts as a button that opens the day picker.
        weekTextView.setOnClickListener(this);

        // Has no listener; its text is read when the weekday text or the save button is tapped.
        payEditText = (EditText) findViewById(R.id.week_time_et_pay);  // 시급입력

    }//constructor


    // 진행구조 키시간 저장 -> 선택일자 확인 -> 해당요일에 저장 X => 설정한 시간정보 주간정보에 저장.
    private void showDayPicker() {
        selectedDays.clear();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("요일을 선택하세요.");
        // Passing null means no day starts checked. selectedDays is cleared on opening, so it
        // matches the fresh picker even when the last one was closed with back or an outside tap.
        builder.setMultiChoiceItems(dayNames, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    selectedDays.put(which, dayNames[which].toString()); // 체크된 위치정보에 해당 요일명칭 삽입...
                } else {
                    selectedDays.remove(which);
                }
            }
        });

        builder.setPositiveButton("적용", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // 선택한 요일의 해당시간이 등록되어있는지 확인...
                // 요일설정 적용.

                for (int i = 0; i < 7; i++) {
                    // The first checked day that fails stops the loop and returns before saving,
                    // so no day of the selection is stored. By then checkDayAvailable has already
                    // shown a toast and cleared selectedDays.
                    if (selectedDays.containsKey(i)) {
                        if (!checkDayAvailable(i)) {
                            Logger.log(logTag, "비정상등록");
                            return;
                        }
                        Logger.log(logTag, "정상등록");
                    }
                }//for

                // 셋팅요일 저장
                saveSelectedDays();
                // Clearing after the save also leaves the next picker session empty.
                selectedDays.clear();
            }
        });
        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                selectedDays.clear(); // 요일선택 해제처리.
                // Closes only the picker; this dialog stays open.
                dialog.cancel();
            }
        });
        AlertDialog daysAlert = builder.create();
        daysAlert.show();
    }//showDayPicker


    public void clearInputs() {
        // Resets both inputs so they are empty if the same dialog is shown again. Since saving
        // needs the weekday text, a cleared dialog cannot close through save until days are picked
        // again.
        payEditText.setText("");
        weekTextView.setText("");
    }


    /**
     * Returns true when the stored value for that weekday equals currentValue, which counts as the
     * day not yet registered. Otherwise it shows that day's toast, clears selectedDays and returns
     * false. This class never assigns the seven day fields or currentValue; left at their default
     * of 0 they all match, so every day passes. A position outside 0 to 6 matches no case and
     * returns true.
     */
    public boolean checkDayAvailable(int position) {
        // 조회된 원래값의 월~/일요일 여부 판단...시간등록비교

        switch (position) {
            case 0:
                if (sundayTime != currentValue) {
                    Toast.makeText(getContext(), "일요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
                    selectedDays.clear();
                    return false;
                }
                break;

            case 1:
                if (mondayTime != currentValue) {
                    Toast.makeText(getContext(), "월요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
                    selectedDays.clear();
                    return false;
                }
                break;

            case 2:
                if (tuesdayTime != currentValue) {
                    Toast.makeText(getContext(), "화요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
                    selectedDays.clear();
                    return false;
                }
                break;

            case 3:
                if (wednesdayTime != currentValue) {
                    Toast.makeText(getContext(), "수요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
                    selectedDays.clear();
                    return false;
                }
                break;

            case 4:
                if (thursdayTime != currentValue) {
                    Toast.makeText(getContext(), "목요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
                    selectedDays.clear();
                    return false;
                }
                break;

            case 5:
                if (fridayTime != currentValue) {
                    Toast.makeText(getContext(), "금요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
                    selectedDays.clear();
                    return false;
                }
                break;

            case 6:
                if (saturdayTime != currentValue) {
                    Toast.makeText(getContext(), "토요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
                    selectedDays.clear();
                    return false;
                }
                break;
        }
        return true;
    }


    public void saveSelectedDays() {
        // Example: with wage text "1000" and 월 and 수 checked, dayValues becomes [0, 1000, 0, 1000,
        // 0, 0, 0], WeekMoneyStore.monday and wednesday become 1000, and the string builds up as "
        // 월, 수," before the trailing comma is cut.
        String selectedDayString = "";
        dayValues.clear();
        for (int i = 0; i < 7; i++) {
            if (selectedDays.containsKey(i)) {
                // The wage text is parsed once for each chosen day; the picker only opens when
                // this text is non-empty.
                dayValues.add(Integer.parseInt(payEditText.getText().toString()));
                selectedDayString = selectedDayString + " " + dayNames[i] + ",";
                // 요일 정보에 시급 추가해야함. 일~토 순...
                if (i == 0) {
                    // Assigned through the class name, so the value is shared by every user of
                    // WeekMoneyStore's static fields.
                    WeekMoneyStore.sunday = Integer.parseInt(payEditText.getText().toString());
                } else if (i == 1) {
                    WeekMoneyStore.monday = Integer.parseInt(payEditText.getText().toString());
                } else if (i == 2) {
                    WeekMoneyStore.tuesday = Integer.parseInt(payEditText.getText().toString());
                } else if (i == 3) {
                    WeekMoneyStore.wednesday = Integer.parseInt(payEditText.getText().toString());
                } else if (i == 4) {
                    WeekMoneyStore.thursday = Integer.parseInt(payEditText.getText().toString());
                } else if (i == 5) {
                    WeekMoneyStore.friday = Integer.parseInt(payEditText.getText().toString());
                } else if (i == 6) {
                    WeekMoneyStore.saturday = Integer.parseInt(payEditText.getText().toString());
                }

            } else {
                dayValues.add(0);
            }
        }
        // 선택된 요일이 없으면 빈 문자열
        String days = selectedDayString.isEmpty() ? "" : selectedDayString.substring(0, selectedDayString.length() - 1);
        // A non-empty result here is what lets the save button close the dialog.
        weekTextView.setText(days);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.week_time_ib_exit:
                Logger.log(logTag, "week_time_ib_exit");
                saved = false;  // 화면에서 내림
                // cancel() also dismisses, but a cancel listener fires only on this path and not
                // on save's dismiss().
                this.cancel();
                clearInputs();  // 닫힐경우
                break;
            case R.id.week_time_ib_cancel:
                Logger.log(logTag, "week_time_ib_cancel");
                saved = false;
                this.cancel();
                clearInputs();
                break;
            case R.id.week_time_ib_save:
                // equalsIgnoreCase("") is true only for empty text, so text made only of spaces
                // passes this check.
                if (payEditText.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getContext(), "시급을 입력하세요.", Toast.LENGTH_LONG).show();
                    break;
                }
                if (weekTextView.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getContext(), "요일을 설정하세요.", Toast.LENGTH_LONG).show();
                    break;
                }
                // Uses dismiss() without cancel, so a listener can tell a completed save apart
                // from exit or cancel.
                this.dismiss();  // 닫힘처리
                break;
            case R.id.week_time_tv_week:
                // The picker needs a wage first, because saveSelectedDays parses this text for
                // each chosen day.
                if (payEditText.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getContext(), "시급을 입력하세요.", Toast.LENGTH_LONG).show();
                    break;
                }
                Logger.log(logTag, "week_time_tv_week");
                // Logs the stored per-day values that checkDayAvailable is about to compare
                // against currentValue.
                Logger.log(logTag, "일 : " + sundayTime + ",월 : " + mondayTime + ",화 : "
                                 + tuesdayTime + ",수 : " + wednesdayTime + ",목 : "
                                 + thursdayTime + ",금 : " + fridayTime + ",토 : "
                                 + saturdayTime);
                showDayPicker();
                break;
            default:
                break;
        }
    }//onClick

}//customdialog

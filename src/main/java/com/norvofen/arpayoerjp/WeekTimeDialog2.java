/*
 * Collects a pay amount in payEdit and a set of weekdays from a multi-choice picker, then records
 * that pay for each chosen day both in dayValues and in the static day fields of WeekMoneyStore.
 * Tapping weekText opens the picker only when payEdit holds 1 to 9 digits. Applying the picker
 * first runs checkDayAvailable on every chosen day and only then calls applySelection, which fills
 * weekText. Save dismisses only with a valid pay and a non-empty weekText, so callers can read
 * getSummary and getDayValues afterwards. Exit and cancel call cancel() and blank both fields.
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

public class WeekTimeDialog2 extends Dialog implements View.OnClickListener {

	final String tag = "CustomDialogWeekEdit";

	DataHelper dataHelper = new DataHelper();

	ImageButton exitButton;
	ImageButton cancelButton;
	ImageButton saveButton;

	TextView weekText;

	EditText payEdit;

	// 선택한 요일들
	HashMap<Integer, String> selectedDays = new HashMap<Integer, String>();
	// 등록된 시간들
	ArrayList<Integer> dayValues = new ArrayList<Integer>();
	 
	// 요일 포지션값을 가지고 있다가 등록 가능한지 체크하기 위해 요일 이름을 가져옴!!
	int sunday;
	int monday;
	int tuesday;
	int wednesday;
	int thursday;
	int friday;
	int saturday;

	/**
	 * Reference value that each day field is compared with in checkDayAvailable; a day whose field
	 * differs from it is reported as already registered.
	 */
	int baseWage;

	/**
	 * Indexed 0 to 6 starting from Sunday; these indices are the picker positions, the keys of
	 * selectedDays and the order of dayValues.
	 */
	final CharSequence[] dayNames = { "일", "월", "화", "수", "목", "금", "토" };

	boolean cancelled = false;

	WeekMoneyStore timeSettings = new WeekMoneyStore();

	public WeekTimeDialog2(Context context) {
		super(context);
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_week_time);

		exitButton = (ImageButton) findViewById(R.id.week_time_ib_exit);
		exitButton.setOnClickListener(this);
		cancelButton = (ImageButton) findViewById(R.id.week_time_ib_cancel);
		cancelButton.setOnClickListener(this);
		saveButton = (ImageButton) findViewById(R.id.week_time_ib_save);
		saveButton.setOnClickListener(this);

		weekText = (TextView) findViewById(R.id.week_time_tv_week);
		weekText.setOnClickListener(this);

		payEdit = (EditText) findViewById(R.id.week_time_et_pay);
	}

	private void showDayPicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("요일을 선택하세요.");
		// Passing null for the checked items opens the picker with every day unticked; the
		// listener mirrors each tick into selectedDays, keyed by position.
		builder.setMultiChoiceItems(dayNames, null, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if (isChecked) {
					selectedDays.put(which, (String) dayNames[which]);
				} else {
					selectedDays.remove(which);
				}
			}
		});
		builder.setPositiveButton("적용", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 날짜별(position별) 등록 가능한지 체크하는 로직
				for (int i = 0; i < 7; i++) {
					if (selectedDays.containsKey(i)) {
						if (!checkDayAvailable(i)) {
							Logger.info(tag, "비정상등록");
							return;
						} else {
							Logger.info(tag, "정상등록");
						}
					}
				}
				applySelection();
				// Cleared after applying so that the next picker, which opens unticked, starts
				// from an empty selection.
				selectedDays.clear();
			}
		});
		builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectedDays.clear();
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void reset() {
		payEdit.setText("");
		weekText.setText("");
	}

	// 요일별 정기적 등록 가능한지 체크 로직
	public boolean checkDayAvailable(final int day) {
		// Days outside 0 to 6 match no case and count as available. On a mismatch the whole
		// selection is cleared, not just the failing day, so the caller must abandon the apply.
		switch (day) {
		case 0:
			if (sunday != baseWage) {
				Toast.makeText(getContext(), "일요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
				selectedDays.clear();
				return false;
			}
			break;
		case 1:
			if (monday != baseWage) {
				Toast.makeText(getContext(), "월요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
				selectedDays.clear();
				return false;
			}
			break;
		case 2:
			if (tuesday != baseWage) {
				Toast.makeText(getContext(), "화요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
				selectedDays.clear();
				return false;
			}
			break;
		case 3:
			if (wednesday != baseWage) {
				Toast.makeText(getContext(), "수요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
				selectedDays.clear();
				return false;
			}
			break;

		case 4:
			if (thursday != baseWage) {
				Toast.makeText(getContext(), "목요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
				selectedDays.clear();
				return false;
			}
			break;
		case 5:
			if (friday != baseWage) {
				Toast.makeText(getContext(), "금요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
				selectedDays.clear();
				return false;
			}
			break;
		case 6:
			if (saturday != baseWage) {
				Toast.makeText(getContext(), "토요일은 이미 등록 되었습니다.", Toast.LENGTH_LONG).show();
				selectedDays.clear();
				return false;
			}
			break;
		}
		return true;
	}

	// 적용할때 실행되는 함수
	public void applySelection() {
		String dayText = "";

		// dayValues is rebuilt from scratch, with one entry added per day in dayNames order.
		dayValues.clear();

		// Example: pay 9000 with Monday and Wednesday ticked gives dayValues [0, 9000, 0, 9000, 0,
		// 0, 0] and dayText " 월, 수,", which is shown as " 월, 수" with its leading space kept.
		for (int i = 0; i < 7; i++) {
			if (selectedDays.containsKey(i)) {
				// parseInt relies on the \d{1,9} check made before the picker opened; nine digits
				// at most (999999999) stay within int range.
				dayValues.add(Integer.parseInt(payEdit.getText().toString()));
				dayText += " " + dayNames[i] + ",";

				// These are static fields of WeekMoneyStore, so the values are shared beyond this
				// dialog instance; days that are not selected keep whatever they held before.
				if (i == 0) {
					WeekMoneyStore.sunday = Integer.parseInt(payEdit.getText().toString());
				} else if (i == 1) {
					WeekMoneyStore.monday = Integer.parseInt(payEdit.getText().toString());
				} else if (i == 2) {
					WeekMoneyStore.tuesday = Integer.parseInt(payEdit.getText().toString());
				} else if (i == 3) {
					WeekMoneyStore.wednesday = Integer.parseInt(payEdit.getText().toString());
				} else if (i == 4) {
					WeekMoneyStore.thursday = Integer.parseInt(payEdit.getText().toString());
				} else if (i == 5) {
					WeekMoneyStore.friday = Integer.parseInt(payEdit.getText().toString());
				} else if (i == 6) {
					WeekMoneyStore.saturday = Integer.parseInt(payEdit.getText().toString());
				}
			} else {
				dayValues.add(0); // 미등록
			}
		}

		// 마지막 쉼표를 떼고 표시 (선택된 요일이 없으면 빈 문자열)
		weekText.setText(dayText.isEmpty() ? "" : dayText.substring(0, dayText.length() - 1));
	}

	public String getSummary() {
		// Joins the raw pay text and the day text with a slash, for example "9000/ 월, 수".
		return payEdit.getText().toString() + "/" + weekText.getText().toString();
	}

	public List getDayValues() {
		// Returns the live list, so a later applySelection changes what the caller already holds.
		return dayValues;
	}

	@Override
	public void onClick(View v) {
		// 시급을 입력하세요. payEdit
		// 요일 설정하세요.weekText
		switch (v.getId()) {
		case R.id.week_time_ib_exit:
			Logger.info(tag, "week_time_ib_exit");
			cancelled = false;
			cancel();
			// reset() only clears the two text fields; dayValues and WeekMoneyStore keep whatever
			// an earlier apply wrote.
			reset();
			break;
		case R.id.week_time_ib_cancel:
			Logger.info(tag, "week_time_ib_cancel");
			cancelled = false;
			cancel();
			reset();
			break;
		case R.id.week_time_ib_save:// 다 완성된 상태에서 확인버튼 눌렀을때!!
			// Both checks must pass before dismiss(), so a dismiss listener can count on a numeric
			// pay and at least one applied day.
			if (!payEdit.getText().toString().matches("\\d{1,9}")) {
				Toast.makeText(getContext(), "시급을 입력하세요.", Toast.LENGTH_LONG).show();
			} else if (weekText.getText().toString().equalsIgnoreCase("")) {
				Toast.makeText(getContext(), "요일을 설정하세요.", Toast.LENGTH_LONG).show();
			} else {
				dismiss();
			}
			break;
		case R.id.week_time_tv_week:// 요일 설정
			// The same pay check gates the picker, because applySelection parses payEdit for every
			// chosen day.
			if (!payEdit.getText().toString().matches("\\d{1,9}")) {
				Toast.makeText(getContext(), "시급을 입력하세요.", Toast.LENGTH_LONG).show();
			} else {
				Logger.info(tag, "week_time_tv_week");
				Logger.info(tag, "일 : " + sunday + ",월 : " + monday + ",화 : " + tuesday + ",수 : " + wednesday + ",목 : " + thursday + ",금 : " + friday + ",토 : "
						+ saturday);
				showDayPicker();
			}
			break;
		}
	}
}

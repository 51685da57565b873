/*
 * Shows a full-screen, title-less dialog for picking a break's start and end times, checks the
 * span, and hands a valid pair to a SelectionListener. Tapping either time field records which one
 * was tapped and opens a time picker set to the current time, and onTimeSet writes the zero-padded
 * choice back into that field. Save turns both "HH:mm" texts into HHMM numbers, treats an end
 * before 01:00 after a start past 01:00 as next-day, and rejects spans over 200 or an end before
 * the start.
 */
package com.norvofen.arpayoerjp.v2.store;

import android.app.Dialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.norvofen.arpayoerjp.R;
import com.norvofen.util.CompatTimePickerDialog;

import java.util.Calendar;

public class BreakTimeDialog extends Dialog implements OnTimeSetListener,View.OnClickListener {

	private ImageView cancelButton;
	private ImageView saveButton;
	private TextView startTimeView;
	private TextView endTimeView;
	private Context context;
	private SelectionListener listener;
	/**
	 * Id of the time field last tapped; onTimeSet uses it to pick which field receives the
	 * picker's result.
	 */
	private int selectedViewId;
	private int type;//1: first header image, otherwise the second one
	private ImageView imageView;

	public BreakTimeDialog(Context context, SelectionListener listener, int type) {
		super(context);
		this.type = 1;
		this.context = context;
		this.listener = listener;
		this.type = type;
	}

	@Override
	public void onClick(View v) {

		if(v.getId()==R.id.dialog_breaktiem_cancel){// cancel button
			this.dismiss();

		}else if(v.getId()==R.id.dialog_breaktiem_save){// save button

			String startTime = startTimeView.getText().toString().trim();
			String endTime = endTimeView.getText().toString().trim();
			// Drops the colon so times compare as plain HHMM integers, e.g. "23:30" becomes 2330
			// and "00:30" becomes 30.
			int startValue = Integer.valueOf(startTime.replace(":", ""));// ex) 1000
			int endValue = Integer.valueOf(endTime.replace(":", ""));// ex) 2000
			if(100>endValue && startValue>100){// an end time just after midnight counts as the next day
				// With start 2330 and end 30, end becomes 2430, so the span is 100 and the pair
				// passes both checks below.
				endValue = endValue + 2400;
			}
			// The limit is measured on HHMM values, so 10:00 to 12:30 gives 1230 - 1000 = 230 and
			// is rejected.
			if(200<(endValue-startValue)){
				Toast.makeText(context, "ブレークタイムは最大2時間です。", Toast.LENGTH_SHORT).show();

			}else if(startValue>endValue){
				Toast.makeText(context, "終了時間が間違っています。\nブレークタイムは、22:00～06:00の間には設定できません。", 
						Toast.LENGTH_SHORT).show();

			}else{// it means that you have selected the right break time
				// Only a pair passing both checks reaches the listener, as the trimmed texts shown
				// in the fields.
				listener.onSelected(startTime, endTime);
			}
		}else{
			selectedViewId = v.getId();

			// The picker opens at the device's current hour and minute, not at the time already in
			// the field.
			Calendar mcurrentTime = Calendar.getInstance();
			final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
			final int minute = mcurrentTime.get(Calendar.MINUTE);

			ContextThemeWrapper themedContext = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

			// Passes this dialog as the OnTimeSetListener, so the chosen time comes back to
			// onTimeSet.
			CompatTimePickerDialog mTimePicker = new CompatTimePickerDialog(themedContext, this, hour, minute, true);
			mTimePicker.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.breaktimesetting_dialog);

		// A transparent window background plus MATCH_PARENT width and height lets the layout fill
		// the screen without the default dialog background.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams wlp = getWindow().getAttributes();

		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(wlp);

		startTimeView = (TextView) findViewById(R.id.dialog_breaktiem_time1);
		endTimeView = (TextView) findViewById(R.id.dialog_breaktiem_time2);
		saveButton = (ImageView) findViewById(R.id.dialog_breaktiem_save);
		cancelButton = (ImageView) findViewById(R.id.dialog_breaktiem_cancel);
		imageView = (ImageView) findViewById(R.id.dialog_breaktiem_img1);

		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		startTimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);

		if(type==1){
			imageView.setImageResource(R.drawable.breaktimepop_up_button_01);
		}else{
			imageView.setImageResource(R.drawable.breaktimepop_up_button_02);
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

		// Hours and minutes under 10 get a leading zero, so 9:05 is written as "09:05", the form
		// the save check parses.
		if(selectedViewId==R.id.dialog_breaktiem_time1){

			startTimeView.setText(
							(hourOfDay<10 ? ("0"+hourOfDay) : hourOfDay)
							+":"
							+ (minute<10 ? ("0"+minute) : minute));

		}else if(selectedViewId==R.id.dialog_breaktiem_time2){

			endTimeView.setText((hourOfDay<10 ? ("0"+hourOfDay) : hourOfDay)
					+":"
					+ (minute<10 ? ("0"+minute) : minute));

		}
	}


}

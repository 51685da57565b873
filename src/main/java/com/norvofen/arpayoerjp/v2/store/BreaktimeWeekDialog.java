/*
 * Full-screen dialog with seven day toggles for choosing break days, each day held as "0" for off
 * or any other string for on. setDays preloads the states and refreshes the icons, and each tap
 * flips one day. The save button hands all seven strings to the DaysSaveListener and then
 * dismisses; the cancel button dismisses without calling it. The dialog cannot be cancelled by
 * back or an outside touch, so those two buttons are the only ways out.
 */
package com.norvofen.arpayoerjp.v2.store;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norvofen.arpayoerjp.R;

public class BreaktimeWeekDialog extends Dialog implements View.OnClickListener {

	private ImageView mon, tue, wed, thu, fri, sat, sun;
	/**
	 * Each flag is "0" for off; any other value shows the on icon.
	 */
	private String monCheckStr = "0", tueCheckStr = "0",
			wedCheckStr = "0", thuCheckStr = "0", friCheckStr = "0",
			satCheckStr = "0", sunCheckStr = "0";

	private ImageView save, cancel;
	/**
	 * Called only when save is pressed.
	 */
	private DaysSaveListener mListener;

	public BreaktimeWeekDialog(Context context, DaysSaveListener listener) {
		super(context);
		this.mListener = listener;
	}

	/**
	 * Sets every icon from its flag, using the views bound in onCreate.
	 */
	private void updateCheckImages() {
		mon.setImageResource(monCheckStr.equalsIgnoreCase("0") ?
				R.drawable.v2_shopsetup_button_off : R.drawable.v2_shopsetup_button_on);
		tue.setImageResource(tueCheckStr.equalsIgnoreCase("0") ?
				R.drawable.v2_shopsetup_button_off : R.drawable.v2_shopsetup_button_on);
		wed.setImageResource(wedCheckStr.equalsIgnoreCase("0") ?
				R.drawable.v2_shopsetup_button_off : R.drawable.v2_shopsetup_button_on);
		thu.setImageResource(thuCheckStr.equalsIgnoreCase("0") ?
				R.drawable.v2_shopsetup_button_off : R.drawable.v2_shopsetup_button_on);
		fri.setImageResource(friCheckStr.equalsIgnoreCase("0") ?
				R.drawable.v2_shopsetup_button_off : R.drawable.v2_shopsetup_button_on);
		sat.setImageResource(satCheckStr.equalsIgnoreCase("0") ?
				R.drawable.v2_shopsetup_button_off : R.drawable.v2_shopsetup_button_on);
		sun.setImageResource(sunCheckStr.equalsIgnoreCase("0") ?
				R.drawable.v2_shopsetup_button_off : R.drawable.v2_shopsetup_button_on);
	}

	/**
	 * Flips only the day whose view was tapped: "0" becomes "1" and anything else becomes "0", so
	 * a preset "2" turns off on the first tap. Clicks from other views change nothing.
	 */
	private void toggleDay(View v) {
		if(R.id.btn_check_mon == v.getId()) {
			if (monCheckStr.equalsIgnoreCase("0")) {
				monCheckStr = "1";
			} else {
				monCheckStr = "0";
			}
			mon.setImageResource(monCheckStr.equalsIgnoreCase("0") ?
					R.drawable.v2_shopsetup_button_off : R.drawable.v2_shopsetup_button_on);
		} else if(R.id.btn_check_tue == v.getId()) {
			if (tueCheckStr.equalsIgnoreCase("0")) {
				tueCheckStr = "1";
			} else {
				tueCheckStr = "0";
			}
			tue.setImageResource(tueCheckStr.equalsIgnoreCase("0") ?
					R.drawable.v2_shopsetup_button_off : R.drawable.v2_shopsetup_button_on);
		} else if(R.id.btn_check_wed == v.getId()) {
			if (wedCheckStr.equalsIgnoreCase("0")) {
				wedCheckStr = "1";
			} else {
				wedCheckStr = "0";
			}
			wed.setImageResource(wedCheckStr.equalsIgnoreCase("0") ?
					R.drawable.v2_shopsetup_button_off : R.drawable.v2_shopsetup_button_on);
		} else if(R.id.btn_check_thu == v.getId()) {
			if (thuCheckStr.equalsIgnoreCase("0")) {
				thuCheckStr = "1";
			} else {
				thuCheckStr = "0";
			}
			thu.setImageResource(thuCheckStr.equalsIgnoreCase("0") ?
					R.drawable.v2_shopsetup_button_off : R.drawable.v2_shopsetup_button_on);
		} else if(R.id.btn_check_fri == v.getId()) {
			if (friCheckStr.equalsIgnoreCase("0")) {
				friCheckStr = "1";
			} else {
				friCheckStr = "0";
			}
			fri.setImageResource(friCheckStr.equalsIgnoreCase("0") ?
					R.drawable.v2_shopsetup_button_off : R.drawable.v2_shopsetup_button_on);
		} else if(R.id.btn_check_sat == v.getId()) {
			if (satCheckStr.equalsIgnoreCase("0")) {
				satCheckStr = "1";
			} else {
				satCheckStr = "0";
			}
			sat.setImageResource(satCheckStr.equalsIgnoreCase("0") ?
					R.drawable.v2_shopsetup_button_off : R.drawable.v2_shopsetup_button_on);
		} else if(R.id.btn_check_sun == v.getId()){
			if (sunCheckStr.equalsIgnoreCase("0")) {
				sunCheckStr = "1";
			} else {
				sunCheckStr = "0";
			}
			sun.setImageResource(!sunCheckStr.equalsIgnoreCase("0") ?
					R.drawable.v2_shopsetup_button_on : R.drawable.v2_shopsetup_button_off);
		}
	}

	private void saveSelection() {
		mListener.onDaysSaved(monCheckStr, tueCheckStr, wedCheckStr, thuCheckStr, friCheckStr,
				satCheckStr, sunCheckStr);
		dismiss();
	}

	/**
	 * Calls updateCheckImages, which needs the views bound in onCreate, so call this only after
	 * show() or create() has run onCreate.
	 */
	public void setDays(String mon, String tue, String wed, String thu, String fri,
			String sat, String sun) {
		monCheckStr = mon;
		tueCheckStr = tue;
		wedCheckStr = wed;
		thuCheckStr = thu;
		friCheckStr = fri;
		satCheckStr = sat;
		sunCheckStr = sun;
		updateCheckImages();
	}

	@Override
	public void onClick(View v) {
		// Save and cancel are checked first; every other click goes to toggleDay.
		if(v.getId() == R.id.dialog_breaktiem_save) {
			saveSelection();
		} else if(R.id.dialog_breaktiem_cancel == v.getId()){
			dismiss();
		} else {
			toggleDay(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);

		// Requested before setContentView, since window features cannot be added after content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.breaktimeweeksetting_dialog);
		// The transparent background and the MATCH_PARENT size let the layout fill the whole
		// window with its own backdrop.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);

		mon = (ImageView) findViewById(R.id.btn_check_mon);
		tue = (ImageView) findViewById(R.id.btn_check_tue);
		wed = (ImageView) findViewById(R.id.btn_check_wed);
		thu = (ImageView) findViewById(R.id.btn_check_thu);
		fri = (ImageView) findViewById(R.id.btn_check_fri);
		sat = (ImageView) findViewById(R.id.btn_check_sat);
		sun = (ImageView) findViewById(R.id.btn_check_sun);
		cancel = (ImageView) findViewById(R.id.dialog_breaktiem_cancel);
		save = (ImageView) findViewById(R.id.dialog_breaktiem_save);

		mon.setOnClickListener(this);
		tue.setOnClickListener(this);
		wed.setOnClickListener(this);
		thu.setOnClickListener(this);
		fri.setOnClickListener(this);
		sat.setOnClickListener(this);
		sun.setOnClickListener(this);
		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	/**
	 * Package-private, so only classes in this package can implement it.
	 */
	interface DaysSaveListener {
		void onDaysSaved(String mon, String tue, String wed, String thu,
					  String fri, String sat, String sun);
	}
}

/*
 * Lets the user mark which of seven days are rest days for one member, then hands the edited
 * choice back to the calling activity. onCreate builds the screen; loadRestWeeks copies the
 * incoming int array, and applyDayStates paints each day button from it. Tapping a day button
 * flips dayChecked and restWeeks at the same index, so the two stay in step. The modify button
 * returns result code 100 with a bundle holding the edited array. It does so either at once or
 * after a confirmation dialog, depending on the stored restUpDialog preference. Back and the back
 * button return RESULT_CANCELED with the bundle the caller originally sent.
 */
package com.norvofen.arpayoerjp.v2.rest;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvofen.arpayoerjp.R;
import com.norvofen.util.PrefStore;

public class RestActivity_v2 extends AppCompatActivity implements View.OnClickListener {
	final String tag = "RestActivity_v2";

	TextView nameText;
	TextView contractText1;
	TextView contractText2;
	TextView contractText3;
	TextView contractText4;

	ImageButton monButton;
	ImageButton tueButton;
	ImageButton wedButton;
	ImageButton thuButton;
	ImageButton friButton;
	ImageButton satButton;
	ImageButton sunButton;
	ImageButton modifyButton;
	ImageButton backButton;

	EditText[] restEditTexts;
	ImageButton[] dayButtons;
	/**
	 * Index 0 is Monday through index 6 Sunday, the same order as dayButtons and restWeeks.
	 */
	boolean[] dayChecked;

	/**
	 * One entry per day, 1 for a rest day and 0 otherwise; applyDayStates treats any non-zero
	 * value as a rest day.
	 */
	int[] restWeeks;

	PrefStore prefs = new PrefStore(this);
	ImageButton reCheckButton;
	ImageButton reCancelButton;
	ImageButton reConfirmButton;
	/**
	 * Tracks the confirmation dialog's opt-out checkbox and starts false in each new activity
	 * instance, whatever the stored preference says.
	 */
	boolean restUpChecked;

	/**
	 * The array slots tie each day's button to its edit text, with slot 0 for Monday through slot
	 * 6 for Sunday, and bindListeners, applyDayStates and the tap handler all rely on that order.
	 */
	public void initViews() {
		nameText = (TextView) findViewById(R.id.v2_rest_edit_name);
		contractText1 = (TextView) findViewById(R.id.v2_rest_type_contract_tv_1);
		contractText2 = (TextView) findViewById(R.id.v2_rest_type_contract_tv_2);
		contractText3 = (TextView) findViewById(R.id.v2_rest_type_contract_tv_3);
		contractText4 = (TextView) findViewById(R.id.v2_rest_type_contract_tv_4);

		dayChecked = new boolean[7];
		dayButtons = new ImageButton[7];
		dayButtons[0] = monButton = (ImageButton) findViewById(R.id.btn_check_mon);
		dayButtons[1] = tueButton = (ImageButton) findViewById(R.id.btn_check_tue);
		dayButtons[2] = wedButton = (ImageButton) findViewById(R.id.btn_check_wed);
		dayButtons[3] = thuButton = (ImageButton) findViewById(R.id.btn_check_thu);
		dayButtons[4] = friButton = (ImageButton) findViewById(R.id.btn_check_fri);
		dayButtons[5] = satButton = (ImageButton) findViewById(R.id.btn_check_sat);
		dayButtons[6] = sunButton = (ImageButton) findViewById(R.id.btn_check_sun);

		restEditTexts = new EditText[7];
		restEditTexts[0] = (EditText) findViewById(R.id.rest_mon_et);
		restEditTexts[1] = (EditText) findViewById(R.id.rest_tue_et);
		restEditTexts[2] = (EditText) findViewById(R.id.rest_wed_et);
		restEditTexts[3] = (EditText) findViewById(R.id.rest_thu_et);
		restEditTexts[4] = (EditText) findViewById(R.id.rest_fri_et);
		restEditTexts[5] = (EditText) findViewById(R.id.rest_sat_et);
		restEditTexts[6] = (EditText) findViewById(R.id.rest_sun_et);
		
		modifyButton = (ImageButton) findViewById(R.id.rest_time_modify_btn);
		backButton = (ImageButton) findViewById(R.id.v2_rest_edit_back_btn);

	}
	
	public void bindListeners() {
		modifyButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		// Each button gets its own listener, but the listener finds its day by scanning for the
		// tapped view instead of capturing the loop index.
		for (int i = 0; i < dayButtons.length; i++) {
			dayButtons[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggle the rest-day flag of the tapped day
					for (int j = 0; j < restWeeks.length; j++) {

						// The scan is bounded by restWeeks.length, so restWeeks must be loaded
						// before the first tap and hold at most seven entries, or dayButtons[j]
						// runs out of range.
						if(v == dayButtons[j]) {
							if (dayChecked[j]==true) {
								dayButtons[j].setImageResource(R.drawable.v2_shopsetup_button_off);
								dayChecked[j] = false;
								restWeeks[j] = 0;
							} else {
								dayButtons[j].setImageResource(R.drawable.v2_shopsetup_button_on);
								dayChecked[j] = true;
								restWeeks[j] = 1;
							}
							
						}
					}
				}
			});
		}
	}
	
	/**
	 * Colours the tail of four string resources, from a fixed character offset to the end, and
	 * puts them in the contract text views. The offsets count characters in the current resource
	 * text, so editing a string moves the coloured part, and an offset past its string's length
	 * makes setSpan throw.
	 */
	public void styleContractText() {
		String str1 = getString(R.string.rest_4);
		String str2 = getString(R.string.rest_5);
		String str3 = getString(R.string.rest_7);
		String str4 = getString(R.string.rest_9);
		SpannableStringBuilder builder1 = new SpannableStringBuilder(str1);
		SpannableStringBuilder builder2 = new SpannableStringBuilder(str2);
		SpannableStringBuilder builder3 = new SpannableStringBuilder(str3);
		SpannableStringBuilder builder4 = new SpannableStringBuilder(str4);
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#eb6032"));
		// SPAN_EXCLUSIVE_INCLUSIVE makes text appended at the end take the same colour.
		builder1.setSpan(fcs, 8, str1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		builder2.setSpan(fcs, 9, str2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		builder3.setSpan(fcs, 19, str3.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		builder4.setSpan(fcs, 28, str4.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		contractText1.setText(builder1);
		contractText2.setText(builder2);
		contractText3.setText(builder3);
		contractText4.setText(builder4);
	}

	/**
	 * The launching intent must carry a bundle extra named restWeeks, holding a member name under
	 * mberNm and an int array under restWeeks; without the bundle or the array, the calls below
	 * throw NullPointerException.
	 */
	public void loadRestWeeks() {

		Bundle bundle = getIntent().getBundleExtra("restWeeks");

		nameText.setText(bundle.getString("mberNm"));

		// The clone keeps taps from changing the array in the incoming bundle, which onBackPressed
		// and the back button return unchanged as the cancel result.
		restWeeks = bundle.getIntArray("restWeeks").clone();

	}

	/**
	 * Any non-zero entry counts as checked; more than seven entries would overrun dayChecked and
	 * dayButtons.
	 */
	public void applyDayStates() {
		for (int i = 0; i < restWeeks.length; i++) {
			if (restWeeks[i] == 0) {
				dayChecked[i] = false;
				dayButtons[i].setImageResource(R.drawable.v2_shopsetup_button_off);
			} else {
				dayChecked[i] = true;
				dayButtons[i].setImageResource(R.drawable.v2_shopsetup_button_on);
			}
		}
	}

	/**
	 * The result is set before super.onBackPressed finishes the activity, so the caller receives
	 * RESULT_CANCELED with the bundle it originally sent.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();

		intent.putExtra("restWeeks", getIntent().getBundleExtra("restWeeks"));

		setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
	}

	/**
	 * Handles only the modify and back buttons; day buttons have their own listeners from
	 * bindListeners.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.rest_time_modify_btn:
				
				// The result bundle carries only the edited array, not the member name, and the
				// caller reads it under the extra restWeeks with result code 100.
				Bundle bundle = new Bundle();
				bundle.putIntArray("restWeeks", restWeeks);
				intent.putExtra("restWeeks", bundle);
				
				// Skip the confirmation dialog when the user opted out of it
				if (prefs.getValue("restUpDialog", "").equals("true")) {
					setResult(100, intent);
					finish();
				} else {
					// Otherwise a full-screen translucent dialog asks for confirmation, and
					// nothing is returned until its confirm button is tapped.
					final Dialog dialog = new Dialog(RestActivity_v2.this, android.R.style.Theme_Translucent_NoTitleBar);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.v2_confirm_dialog);
					reCheckButton = (ImageButton) dialog.findViewById(R.id.v2_ib_rest_d_re_check);
					reCancelButton = (ImageButton) dialog.findViewById(R.id.v2_ib_rest_d_re_can);
					reConfirmButton = (ImageButton) dialog.findViewById(R.id.v2_ib_rest_d_re_confirm);

					// The checkbox writes the preference on every toggle, so opting out is kept
					// even if the user then cancels, and the next modify tap skips the dialog.
					reCheckButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (restUpChecked == false) {
								restUpChecked = true;
								reCheckButton.setImageResource(R.drawable.v2_revise_pop_up_08);
							} else {
								restUpChecked = false;
								reCheckButton.setImageResource(R.drawable.v2_revise_pop_up_button_08);
							}

							if (restUpChecked == true) {
								prefs.putValue("restUpDialog", "true");
							} else {
								prefs.putValue("restUpDialog", "false");
							}

						}
					});

					// Cancel only closes the dialog, leaving the activity open with the edits
					// still in restWeeks.
					reCancelButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							dialog.dismiss();
						}
					});

					reConfirmButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							dialog.dismiss();
							// Returns the same intent built when modify was tapped, before the
							// dialog opened.
							setResult(100, intent);
							finish();
						}
					});

					dialog.show();
				}
				break;
			case R.id.v2_rest_edit_back_btn:
				// Gives the same cancel result as onBackPressed but finishes directly.
				intent.putExtra("restWeeks", getIntent().getBundleExtra("restWeeks"));
				setResult(RESULT_CANCELED, intent);
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// permitAll lifts every thread-policy check for this thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// setStatusBarColor exists only from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(Color.parseColor("#52bd1f"));
		}
		StrictMode.setThreadPolicy(policy);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_activity_rest);
		// Order matters: views must exist before listeners are bound, and restWeeks must be loaded
		// before applyDayStates reads it.
		initViews();
		bindListeners();
		styleContractText();
		loadRestWeeks();
		applyDayStates();
	}
}

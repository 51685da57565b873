/*
 * Shows one worker's pay for a month, fetched from a server. It lists five week rows of rest
 * allowance plus figures for base pay, extra pay, rest allowance and advance. onCreate only binds
 * views and listeners; onResume calls loadMonthData, which requests the week list for the first
 * day of the month in nowDate and fills weekNums, the rows and the totals. A row's modify button
 * opens a dialog whose save sends a new amount for that row's week number through
 * updateRestAllowance, and a success reply closes both the dialog and the activity. Both network
 * calls run on the main thread, which the permissive StrictMode policy set in onCreate lets
 * through.
 */
package com.norvofen.arpayoerjp.v2.rest;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvofen.arpayoerjp.ActivityAdvance;
import com.norvofen.arpayoerjp.R;
import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;
import com.norvofen.util.StreamReader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestEditActivity_v2 extends AppCompatActivity implements View.OnClickListener {
	final String tag = "RestEditActivity_v2";
	
	TextView pay1Text;
	TextView pay2Text;
	TextView pay3Text;
	TextView pay4Text;
	TextView pay5Text;
	TextView overPayText;
	TextView advancePayText;
	TextView week1Text;
	TextView week2Text;
	TextView week3Text;
	TextView week4Text;
	TextView week5Text;
	
	TextView costText;
	TextView restAllowanceText;
	TextView monthText;
	TextView allCostText;
	
	/**
	 * Week number of the month's first week as sent by the server; row k shows week firstWeek + k.
	 */
	int firstWeek;
	int cost;
	int restAllowance;
	int plusCost;
	int advance;
	int maxWeekNum;
	/**
	 * Stays null until a reply with data equal to full arrives, and the row buttons check it
	 * before opening the dialog.
	 */
	int[] weekNums;
	
	String workerId;
	/**
	 * Expected with the year in characters 0 to 3 and the month in characters 5 and 6.
	 */
	String nowDate;
	String year;
	/**
	 * Two-digit string cut from nowDate, later rewritten without its leading zero by
	 * showRestEditDialog.
	 */
	String month;
	
	ImageButton modifyButton1;
	ImageButton modifyButton2;
	ImageButton modifyButton3;
	ImageButton modifyButton4;
	ImageButton modifyButton5;
	ImageButton advanceModifyButton;
	ImageButton closeButton;
	
	ImageButton[] modifyButtons;
	
	/**
	 * Kept in a field so updateRestAllowance can dismiss it on success.
	 */
	Dialog restDialog;
	
	TextView[] payTexts;
	TextView[] weekTexts;
	
	MoneyFormatter moneyFormatter;
	
	StreamReader streamReader;
	
	/**
	 * weekNum is the server's week number sent on save, while weekOfMonth is only the row label
	 * shown in the dialog.
	 */
	public void showRestEditDialog(final int weekNum, final int weekOfMonth) {
		
		restDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		restDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		restDialog.setContentView(R.layout.v2_custom_dialog_rest_edit);
		
		final EditText payEdit = (EditText) restDialog.findViewById(R.id.rest_edit_et_pay);
		ImageButton saveButton = (ImageButton) restDialog.findViewById(R.id.rest_edit_ib_save_btn);
		ImageButton backButton = (ImageButton) restDialog.findViewById(R.id.v2_store_info_back);
		TextView monText = (TextView) restDialog.findViewById(R.id.rest_edit_dialog_month);
		TextView weekText = (TextView) restDialog.findViewById(R.id.rest_edit_dialog_day);
		
		// Drop the leading zero of single-digit months
		if (Integer.parseInt(month) < 10) {
			// For example, 03 becomes 3; this changes the field itself, but loadMonthData cuts it
			// again from nowDate on the next resume.
			month = String.valueOf(Integer.parseInt(month));
		}
		monText.setText(month+"\u6708 ");
		weekText.setText(weekOfMonth+"\u9031 ");
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// One to nine digits is at most 999999999, which fits in an int, so parseInt
				// cannot overflow; any other input, including empty text, is ignored without
				// feedback.
				if (payEdit.getText().toString().matches("[0-9]{1,9}")) {
					updateRestAllowance(weekNum, Integer.parseInt(payEdit.getText().toString()));
				}
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				restDialog.dismiss();
			}
		});
		
		restDialog.show();
		
	}
	
	/**
	 * Sends the amount as a GET request built from workerId, the week number, the amount and the
	 * year, and reads the reply with StreamReader. Only a JSON reply whose result is success
	 * closes the dialog and finishes the activity; any other reply or exception leaves the dialog
	 * open.
	 */
	public void updateRestAllowance(int weekNum, int cost) {
		try {
			// Only workerId is URL-encoded; the other parameters are ints or the year cut from
			// nowDate.
			URL url = new URL("https://service.example/m/er/pay/m.restallowanceUpdate.do?workerId=" + URLEncoder.encode(workerId, "UTF-8")
					+ "&restWeekNum=" + weekNum + "&restAllowance=" + cost + "&dayYear=" + year);
			Logger.log(tag, url.toString());
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			String resultString = streamReader.read(connection.getInputStream());
			
			try {
				JSONObject object = new JSONObject(resultString);
				if (object.getString("result").equals("success")) {
					restDialog.dismiss();
					finish();
				}
			} catch (Exception e) {
				System.err.println(e);
				e.printStackTrace();
			}
		} catch (Exception e) { }
	}

	/**
	 * Also reads the workerId and nowDate extras that loadMonthData and updateRestAllowance need;
	 * payTexts, weekTexts and modifyButtons share indexes 0 to 4 as the five week rows.
	 */
	public void initViews() {

		workerId = getIntent().getStringExtra("workerId");
		nowDate = getIntent().getStringExtra("nowDate");
		
		moneyFormatter = new MoneyFormatter();
		streamReader = new StreamReader();
		
		modifyButtons = new ImageButton[5];
		modifyButtons[0] = modifyButton1 = (ImageButton) findViewById(R.id.rest_edit_ib_modify_btn_1);
		modifyButtons[1] = modifyButton2 = (ImageButton) findViewById(R.id.rest_edit_ib_modify_btn_2);
		modifyButtons[2] = modifyButton3 = (ImageButton) findViewById(R.id.rest_edit_ib_modify_btn_3);
		modifyButtons[3] = modifyButton4 = (ImageButton) findViewById(R.id.rest_edit_ib_modify_btn_4);
		modifyButtons[4] = modifyButton5 = (ImageButton) findViewById(R.id.rest_edit_ib_modify_btn_5);
		advanceModifyButton = (ImageButton) findViewById(R.id.rest_edit_ib_advane_modify_btn);
		closeButton = (ImageButton) findViewById(R.id.btn_close_ib_rest_edit);
		
		monthText = (TextView) findViewById(R.id.rest_edit_month);
		allCostText = (TextView) findViewById(R.id.rest_edit_all_cost);
		costText = (TextView) findViewById(R.id.rest_edit_cost);
		restAllowanceText = (TextView) findViewById(R.id.rest_edit_restallwance);
		
		payTexts = new TextView[5];
		payTexts[0] = pay1Text = (TextView) findViewById(R.id.rest_edit_pay_1);
		payTexts[1] = pay2Text = (TextView) findViewById(R.id.rest_edit_pay_2);
		payTexts[2] = pay3Text = (TextView) findViewById(R.id.rest_edit_pay_3);
		payTexts[3] = pay4Text = (TextView) findViewById(R.id.rest_edit_pay_4);
		payTexts[4] = pay5Text = (TextView) findViewById(R.id.rest_edit_pay_5);
		
		weekTexts = new TextView[5];
		weekTexts[0] = week1Text = (TextView) findViewById(R.id.rest_edit_week_1);
		weekTexts[1] = week2Text = (TextView) findViewById(R.id.rest_edit_week_2);
		weekTexts[2] = week3Text = (TextView) findViewById(R.id.rest_edit_week_3);
		weekTexts[3] = week4Text = (TextView) findViewById(R.id.rest_edit_week_4);
		weekTexts[4] = week5Text = (TextView) findViewById(R.id.rest_edit_week_5);
		
		overPayText = (TextView) findViewById(R.id.rest_edit_tv_over_pay);
		advancePayText = (TextView) findViewById(R.id.rest_edit_tv_advane_pay);
		
	}

	public void bindListeners() {
		for (int i = 0; i < modifyButtons.length; i++) {
			// Copies the loop index into a final local for the listener; row + 1 becomes the
			// dialog's week label and weekNums[row] the week number sent to the server.
			final int row = i;
			
			modifyButtons[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (weekNums != null) {
						showRestEditDialog(weekNums[row], row + 1);
					}
				}
			});
		}
		
		advanceModifyButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}
	
	/**
	 * Always asks for the first day of the month, joining the year and month cut from nowDate with
	 * -01.
	 */
	public void loadMonthData() {
		
		year = nowDate.substring(0, 4);
		month = nowDate.substring(5, 7);
		String date = year+"-"+month+"-01";
		
		try {
			URL url = new URL("https://service.example/m/er/worker/detail/m.restDetailWeekList.do?nowDate="
					+ date + "&workerId=" + workerId);
			Logger.log(tag, url.toString());
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			String resultString = streamReader.read(connection.getInputStream());
			
			try {
				JSONObject object = new JSONObject(resultString);
				// Only a reply whose data is full updates anything; otherwise rows, totals and
				// weekNums keep their earlier values.
				if (object.getString("data").equals("full")) {
					firstWeek = object.getInt("firstWeek");
					maxWeekNum = object.getInt("maxWeekNum");
					JSONArray array = object.getJSONArray("restList");
					// A fresh array on each load; both branches below fill its five slots starting
					// from firstWeek.
					weekNums = new int[5];
					
					if (array.length() != 0) {
						for (int i = 0; i < array.length(); i++) {
							int restWeekNum = array.getJSONObject(i).getInt("i_restWeekNum");
							int restAllowance = array.getJSONObject(i).getInt("i_restAllowance");
							
							Logger.log("firstWeek", firstWeek+"");
							Logger.log("firstWeek", firstWeek + maxWeekNum +"");
							
							// Five week rows, starting at the month's first week of the year
							for (int j = firstWeek, k=0; j < firstWeek+5; k++, j++) {
								weekNums[k] = j;
								
								// A row matching this entry's week gets the amount and a visible
								// modify button; other rows are set to zero only while their text
								// is still empty, so an amount written for an earlier entry
								// survives later entries. With firstWeek 10 and entries for weeks
								// 11 and 13, the first pass fills row 1 and zeroes rows 0, 2, 3
								// and 4, and the second pass overwrites row 3 and leaves row 1
								// alone.
								if (restWeekNum == j) {
									payTexts[k].setText(moneyFormatter.format(restAllowance+"", 0));
									modifyButtons[k].setVisibility(View.VISIBLE);
								} else {
									if (payTexts[k].getText().toString().equals("")) {
										payTexts[k].setText("0\u5186");
										modifyButtons[k].setVisibility(View.INVISIBLE);
									}
								}
								
								// k + 1 is added as a number before the string is joined, so row 0
								// with week 10 shows 1 and then 10.
								weekTexts[k].setText(k+1+"\u9031("+j+"\u9031) : ");
							}
						}
					} else {
						// With no entries every row shows zero and hides its modify button, so no
						// row can be edited.
						for (int i = 0; i < payTexts.length; i++) {
							payTexts[i].setText("0\u5186");
							modifyButtons[i].setVisibility(View.INVISIBLE);
						}
						
						for (int i = 0, j = firstWeek; j < firstWeek+5; i++, j++) {
							weekNums[i] = j;
							weekTexts[i].setText(i+1+"\u9031("+j+"\u9031) : ");
						}
					}
					
					// The monthly total adds base pay, extra pay and rest allowance, while the
					// advance is shown but left out of the sum; for example 200000, 10000 and 5000
					// give 215000.
					JSONObject payObject = object.getJSONObject("AllPayInfo");
					cost = payObject.getInt("cost");
					plusCost = payObject.getInt("plusCost");
					advance = payObject.getInt("advance");
					restAllowance = payObject.getInt("restAllowance");
					
					Logger.log(tag, "\uae09\uc5ec ::: " + cost);
					Logger.log(tag, "\uc57c\uac04\uc218\ub2f9 ::: " + plusCost);
					Logger.log(tag, "\uac00\ubd88 ::: " + advance);
					Logger.log(tag, "\uc8fc\ud734\uc218\ub2f9 ::: " + restAllowance);
					Logger.log(tag, "\ucd1d\uae09\uc5ec ::: " + (cost+plusCost+restAllowance));
					
					monthText.setText(month + "\u6708\u306e\u7dcf\u7d66\u4e0e\u306e\u5408\u8a08");
					allCostText.setText("" + moneyFormatter.formatAmount(cost + plusCost + restAllowance));
					costText.setText(moneyFormatter.format(cost + "", 0));
					restAllowanceText.setText(moneyFormatter.format(restAllowance + "", 0));
					overPayText.setText(moneyFormatter.format(plusCost + "", 0));
					advancePayText.setText(moneyFormatter.format(advance + "", 0));
					
				}
			} catch (Exception e) {
				System.err.println(e);
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			System.err.println(e);
			e.getStackTrace();
		}
		
	}
	
	/**
	 * Close finishes the activity without setting a result; the advance button opens
	 * ActivityAdvance, and coming back from it runs onResume again, which reloads the data.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close_ib_rest_edit:
			finish();
			break;
		case R.id.rest_edit_ib_advane_modify_btn:
			startActivity(new Intent(RestEditActivity_v2.this, ActivityAdvance.class));
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The permissive policy lets the network calls in loadMonthData and updateRestAllowance
		// run on the main thread; it is applied only above GINGERBREAD.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				window.setStatusBarColor(Color.parseColor("#52bd1f"));
			}
			StrictMode.setThreadPolicy(policy);
		}
		
		// The title feature must be requested before super.onCreate and setContentView add
		// content, or the window rejects the request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_activity_rest_edit_2);
		initViews();
		bindListeners();
		
	}
	
	/**
	 * Loading here instead of in onCreate refreshes the figures each time the activity comes back
	 * to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadMonthData();
	}
	
}

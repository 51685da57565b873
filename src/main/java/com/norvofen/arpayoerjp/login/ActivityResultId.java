/*
 * Shows the account found by the ID lookup. onResume reads the "totalData" extra and parses it as
 * JSON. When its "result" value contains "success", it fills the name, mobile and masked email
 * views; a JSONException leaves them as the layout set them. The buttons either close this screen
 * or restart ActivityLogin in a cleared task.
 */
package com.norvofen.arpayoerjp.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvofen.arpayoerjp.ActivityLogin;
import com.norvofen.arpayoerjp.R;
import com.norvofen.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityResultId extends AppCompatActivity implements View.OnClickListener {
	final String tag = "ActivityResultId";
	/**
	 * Filled from the JSON in onResume; employeeId is the value shown through maskEmail.
	 */
	String resultJson, employeeId, mobileNo, userName, subscribeDate;
	TextView nameView, mobileView, emailView;
	ImageButton nextButton, loginButton, backButton;

	// Hides the last one to three characters of the part before "@"
	public String maskEmail(String email) {
		// Expects an "@" and a non-empty part before it; without them the index or substring call
		// throws. Only the text between the first and second "@" is kept as the domain.
		String localPart = email.split("@")[0];
		String domain = email.split("@")[1];

		Logger.log("", "@@@@@@@@A1 : " + localPart);
		Logger.log("", "@@@@@@@@A2 : " + domain);

		if (localPart.length() < 4) {
			localPart = localPart.substring(0, (localPart.length() - 1)) + "*";
		} else if (localPart.length() < 7) {
			localPart = localPart.substring(0, (localPart.length() - 2)) + "**";
		} else {
			localPart = localPart.substring(0, (localPart.length() - 3)) + "***";
		}

		Logger.log("", "@@@@@@@@B2 : " + localPart);
		return localPart + "@" + domain;
	}

	public void initViews() {
		nextButton = (ImageButton) findViewById(R.id.ib_after_page);
		loginButton = (ImageButton) findViewById(R.id.ib_login_page);
		backButton = (ImageButton) findViewById(R.id.ib_result_id_back);

		emailView = (TextView) findViewById(R.id.tv_result_email);
		nameView = (TextView) findViewById(R.id.tv_result_name);
		mobileView = (TextView) findViewById(R.id.tv_result_mobile);
	}

	public void setListeners() {
		loginButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_after_page:
			// Only finishes, so the activities below stay on the stack, unlike the two cases that
			// restart login.
			finish();
			break;
		case R.id.ib_login_page:
			Intent intent = new Intent(this, ActivityLogin.class);
			// NEW_TASK with CLEAR_TASK ends every activity in the current task, leaving a new
			// ActivityLogin as its only screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			break;
		case R.id.ib_result_id_back:
			Intent backIntent = new Intent(this, ActivityLogin.class);
			backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(backIntent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_id);

		Logger.log(tag, "onCreate");

		initViews();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Bundle bundle = getIntent().getExtras();
		resultJson = bundle.getString("totalData");

		try {
			JSONObject totalData = new JSONObject(resultJson);
			String result = totalData.getString("result");
			// "result" must be present or getString throws JSONException; a value without
			// "success" leaves the views unchanged.
			if (result.contains("success")) {
				employeeId = totalData.getString("s_emplyrId");
				mobileNo = totalData.getString("s_mobileNo");
				userName = totalData.getString("s_userNm");
				subscribeDate = totalData.getString("s_sbscrbDe");
				
				Logger.log(tag, "emplyrId : " + employeeId);
				Logger.log(tag, "mobileNo : " + mobileNo);
				Logger.log(tag, "userNm : " + userName);
				Logger.log(tag, "sbscrbDe : " + subscribeDate);
				
				nameView.setText(userName);
				mobileView.setText(mobileNo);
				emailView.setText(maskEmail(employeeId));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

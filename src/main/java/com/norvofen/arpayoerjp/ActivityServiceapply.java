/*
 * Shows the service application screen with a navigation panel that slides in from the right. The
 * panel is closed at translationX +menuWidth and open at 0, and the dark backdrop button is shown
 * while it is open. menuOpen tracks the state for onBackPressed, and each menu entry closes the
 * panel before any screen it launches.
 */
package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvofen.util.Logger;

public class ActivityServiceapply extends Activity implements View.OnClickListener {
	ImageButton backButton, goHistoryButton, manageButton, closeButton;
	Button blackBgButton;
	TextView wifiText, thisText, pointText, historyText;
	LinearLayout menuLayout
	;
	/**
	 * Measured in onWindowFocusChanged; used as a positive offset because the closed panel sits
	 * off the right edge.
	 */
	int menuWidth;
	boolean menuOpen = false;

	@Override
	public void onBackPressed() {
		// Back finishes only when the menu is closed; otherwise it slides the panel out and hides
		// the backdrop.
		if (!menuOpen) {
			finish();
		} else {
			menuLayout.animate().translationX(menuWidth).setDuration(500);
			blackBgButton.setVisibility(View.GONE);
			menuOpen = false;
		}
	}

	@Override
	public void onClick(View v) {

		// The top history button and the menu history entry open the same screen; the
		// serviceapply_this entry only closes the menu.
		switch (v.getId()) {

		case R.id.service_appply_back:
			finish();
			break;
		case R.id.serviceapply_menu_bar_close:
			menuOpen = false;
			menuLayout.animate().translationX(menuWidth).setDuration(500);
			blackBgButton.setVisibility(View.INVISIBLE);
			break;
		case R.id.serviceapply_black_bg:
			menuOpen = false;
			menuLayout.animate().translationX(menuWidth).setDuration(500);
			blackBgButton.setVisibility(View.INVISIBLE);
			break;
		case R.id.service_manarger_btn:
			menuOpen = true;
			menuLayout.setVisibility(View.VISIBLE);
			menuLayout.animate().translationX(0).setDuration(500);
			blackBgButton.setVisibility(View.VISIBLE);
			break;
		case R.id.serviceapply_point:
			menuOpen = false;
			menuLayout.animate().translationX(menuWidth).setDuration(500);
			blackBgButton.setVisibility(View.INVISIBLE);
			startActivity(new Intent(this, ActivityPointshop.class));
			break;
		case R.id.serviceapply_wifi:
			menuOpen = false;
			menuLayout.animate().translationX(menuWidth).setDuration(500);
			blackBgButton.setVisibility(View.INVISIBLE);
			// Forwards the storeId extra this screen was started with; it is null when the
			// starting Intent had none.
			startActivity(new Intent(this, ActivityWifisetting.class).putExtra("storeId", getIntent().getStringExtra("storeId")));
			break;
		case R.id.serviceapply_this:
			menuOpen = false;
			menuLayout.animate().translationX(menuWidth).setDuration(500);
			blackBgButton.setVisibility(View.INVISIBLE);
			break;
		case R.id.service_apply_gohistory:
			menuOpen = false;
			menuLayout.animate().translationX(menuWidth).setDuration(500);
			blackBgButton.setVisibility(View.INVISIBLE);
			startActivity(new Intent(this, ActivityServicehistory.class));
			break;
		case R.id.serviceapply_history:
			menuOpen = false;
			menuLayout.animate().translationX(menuWidth).setDuration(500);
			blackBgButton.setVisibility(View.INVISIBLE);
			startActivity(new Intent(this, ActivityServicehistory.class));
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Above Gingerbread all thread-policy checks are permitted; requestWindowFeature then
		// precedes setContentView as Android requires.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
			android.os.StrictMode.setThreadPolicy(policy);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_apply);
		Logger.log("ActivityServiceapply", "activity_service_apply");

		backButton = (ImageButton) findViewById(R.id.service_appply_back);
		backButton.setOnClickListener(this);
		goHistoryButton = (ImageButton)findViewById(R.id.service_apply_gohistory);
		goHistoryButton.setOnClickListener(this);
		closeButton = (ImageButton)findViewById(R.id.serviceapply_menu_bar_close);
		closeButton.setOnClickListener(this);
		menuLayout = (LinearLayout) findViewById(R.id.serviceapply_menu_nav);
		// menuLayout's own id has no case in onClick, so taps on the panel reach the default
		// branch and do nothing.
		menuLayout.setOnClickListener(this);
		blackBgButton = (Button) findViewById(R.id.serviceapply_black_bg);
		blackBgButton.setOnClickListener(this);
		// Hidden until the menu opens; closing through onClick later makes it INVISIBLE rather
		// than GONE.
		blackBgButton.setVisibility(View.GONE);
		manageButton = (ImageButton)findViewById(R.id.service_manarger_btn);
		manageButton.setOnClickListener(this);
		wifiText = (TextView) findViewById(R.id.serviceapply_wifi);
		thisText = (TextView) findViewById(R.id.serviceapply_this);
		pointText = (TextView) findViewById(R.id.serviceapply_point);
		historyText = (TextView) findViewById(R.id.serviceapply_history);
		wifiText.setOnClickListener(this);
		thisText.setOnClickListener(this);
		pointText.setOnClickListener(this);
		historyText.setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// 내비게이션 넓이
		menuWidth = findViewById(R.id.serviceapply_menu_nav).getWidth();
		Logger.log("serviceapply_bar_width ", "" + menuWidth);
		// 초기 내비게이션 배너 비노출
		menuLayout.setVisibility(View.GONE);
		menuLayout.animate().translationX(menuWidth);
	}
}

/*
 * Shows the end page with a back button and a save button, both routed to onClick. Only the back
 * button's id has a case, and it finishes the Activity; any other tap falls to the default branch.
 */
package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.norvofen.util.Logger;

public class ActivityServiceend extends Activity implements View.OnClickListener {	
	ImageButton backButton;
	ImageButton saveButton;

	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {
		
		case R.id.serviceend_back:
			finish();
			break;
		default:
			break;
		}
		
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Above Gingerbread all thread-policy checks are permitted before the layout is inflated.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
			android.os.StrictMode.setThreadPolicy(policy);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_endpage);
		Logger.log("ActivityServiceend", "activity_endpage");
	
		backButton = (ImageButton)findViewById(R.id.serviceend_back);
		backButton.setOnClickListener(this);
		saveButton = (ImageButton) findViewById(R.id.end_save);
		saveButton.setOnClickListener(this);
	}
}

/*
 * Shows the v2_custom_dialog_guide layout as a whole activity; onCreate inflates that layout and
 * does nothing else.
 */
package com.norvofen.arpayoerjp.v2.rest;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norvofen.arpayoerjp.R;

public class CustomDialogGuide_v2 extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_custom_dialog_guide);
	}
}

/*
 * Collects credentials for up to two admins (id, password, memo) and hands them back to the
 * launching screen as result extras. onCreate binds the views, wires both buttons to onClick and
 * reads the caller's "parentActivity" code. Code 200 also pre-fills the fields from the extras. A
 * default result with state "none" is set at once, so leaving without saving still returns a
 * defined result. On save, validateInputs checks the fields and snapshots them through saveInputs,
 * then onClick packs the snapshot into the same result intent and finishes.
 */
package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norvofen.util.Logger;

public class ActivityAddAdmin extends Activity implements View.OnClickListener {
	ImageButton backButton, saveButton;
	EditText idEditText1, idEditText2, pwEditText1, pwEditText2, memoEditText1,
			memoEditText2;
	/**
	 * Filled only by saveInputs during validation; the second set stays null when the second id is
	 * blank, so those extras are sent as null.
	 */
	String adminId1, adminPw1, adminMemo1, adminId2, adminPw2, adminMemo2;
	Intent resultIntent;
	/**
	 * 100 selects result code 1; any other value, including the 0 a missing key yields, selects
	 * result code 2.
	 */
	int parentCode;
	final String logTag = "ActivityAddAdmin";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_store_admin_setting);
		Logger.log(logTag, "onCreate");
		bindViews();
		registerListeners();

		Bundle bundle = super.getIntent().getExtras();
		// Requires the launching intent to carry extras; Bundle.getInt returns 0 for an absent
		// key, which matches no case below.
		parentCode = bundle.getInt("parentActivity");

		switch (parentCode) {
		case 100:
			Logger.log(logTag, parentCode + " : ActivityAddStoreSetting");
			break;

		case 200:
			Logger.log(logTag, parentCode + " : ActivityStoreInfoSetting");
			idEditText1.setText(bundle.getString("login_id"));
			pwEditText1.setText(bundle.getString("s_pw1"));
			memoEditText1.setText(bundle.getString("s_memo1"));
			idEditText2.setText(bundle.getString("s_login_id2"));
			pwEditText2.setText(bundle.getString("s_pw2"));
			memoEditText2.setText(bundle.getString("s_memo2"));
			break;
		}

		// This default is replaced by a "success" result only when a save passes validation; back
		// or system back returns "none".
		resultIntent = new Intent();
		resultIntent.putExtra("state", "none");
		if (parentCode == 100)
			super.setResult(1, resultIntent);
		else
			super.setResult(2, resultIntent);

	}

	public void bindViews() {
		backButton = (ImageButton) super.findViewById(R.id.add_admin_back);
		saveButton = (ImageButton) super.findViewById(R.id.add_admin_save);
		idEditText1 = (EditText) super
				.findViewById(R.id.addAdmin_editTxt_id_1);
		idEditText2 = (EditText) super
				.findViewById(R.id.addAdmin_editTxt_id_2);
		pwEditText1 = (EditText) super
				.findViewById(R.id.addAdmin_editTxt_pw_1);
		pwEditText2 = (EditText) super
				.findViewById(R.id.addAdmin_editTxt_pw_2);
		memoEditText1 = (EditText) super
				.findViewById(R.id.addAdmin_editTxt_memo_1);
		memoEditText2 = (EditText) super
				.findViewById(R.id.addAdmin_editTxt_memo_2);
	}

	/**
	 * Any index other than "1" copies the second set of fields.
	 */
	public void saveInputs(String index) {
		if (index.equals("1")) {
			adminId1 = idEditText1.getText().toString();
			adminPw1 = pwEditText1.getText().toString();
			adminMemo1 = memoEditText1.getText().toString();
		} else {
			adminId2 = idEditText2.getText().toString();
			adminPw2 = pwEditText2.getText().toString();
			adminMemo2 = memoEditText2.getText().toString();
		}
	}

	public void registerListeners() {
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	/**
	 * Admin 1 needs all three fields; admin 2 is optional, but once its id is non-empty its
	 * password and memo are required. Checking stops at the first empty field with a toast and
	 * focus on it, e.g. id1 "a", pw1 "b", memo1 "" returns false with focus on memo 1.
	 */
	public boolean validateInputs() {
		if (idEditText1.getText().toString().equals("")) {
			Logger.log(logTag, "관리자1이 공란입니다.");
			Toast.makeText(getApplicationContext(), "관리자1이 공란입니다.",
					Toast.LENGTH_LONG).show();
			idEditText1.requestFocus();
			return false;
		} else if (!idEditText1.getText().toString().equals("")) {
			Logger.log(logTag, "1패스워드가 공백이면");

			if (pwEditText1.getText().toString().equals("")) {
				Logger.log(logTag, "관리자1 패스워드를 입력하세요");
				Toast.makeText(getApplicationContext(),
						"관리자1 패스워드를 입력하세요.", Toast.LENGTH_LONG).show();
				pwEditText1.requestFocus();
				return false;
			}
			if (memoEditText1.getText().toString().equals("")) {
				Logger.log(logTag, "관리자1 메모를 입력하세요");
				Toast.makeText(getApplicationContext(), "관리자1 메모를 입력하세요.",
						Toast.LENGTH_LONG).show();
				memoEditText1.requestFocus();
				return false;
			}
			// Admin 1 is snapshotted before admin 2 is checked; if admin 2 then fails, the stored
			// values are re-read on the next save anyway.
			saveInputs("1");
		}

		// A blank second id skips its checks entirely, so a filled password or memo 2 is dropped.
		if (!idEditText2.getText().toString().equals("")) {
			Logger.log(logTag, "2패스워드가 공백이면");

			if (pwEditText2.getText().toString().equals("")) {
				Logger.log(logTag, "관리자2 패스워드를 입력하세요");
				Toast.makeText(getApplicationContext(),
						"관리자2 패스워드를 입력하세요.", Toast.LENGTH_LONG).show();
				pwEditText2.requestFocus();
				return false;
			}
			if (memoEditText2.getText().toString().equals("")) {
				Logger.log(logTag, "관리자2 메모를 입력하세요");
				Toast.makeText(getApplicationContext(), "관리자2 메모를 입력하세요.",
						Toast.LENGTH_LONG).show();
				memoEditText2.requestFocus();
				return false;
			}
			saveInputs("2");
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_admin_back:
			Logger.log(logTag, "onClick : add_admin_back");
			super.finish();
			break;

		case R.id.add_admin_save:
			if (validateInputs()) {
				Logger.log(logTag, "onClick : add_admin_save : true");

				// putExtra overwrites the "none" state set in onCreate on the same intent object.
				resultIntent.putExtra("state", "success");
				resultIntent.putExtra("admin_id_1", adminId1);
				resultIntent.putExtra("admin_pw_1", adminPw1);
				resultIntent.putExtra("admin_me_1", adminMemo1);
				resultIntent.putExtra("admin_id_2", adminId2);
				resultIntent.putExtra("admin_pw_2", adminPw2);
				resultIntent.putExtra("admin_me_2", adminMemo2);

				if (parentCode == 100) {
					Logger.log(logTag, "add_admin_save : " + parentCode);
					super.setResult(1, resultIntent);
				} else {
					Logger.log(logTag, "add_admin_save : " + parentCode);
					super.setResult(2, resultIntent);
				}
				// setResult must precede finish so the caller receives the filled intent.
				super.finish();
			} else {
				Logger.log(logTag, "onClick : add_admin_save : false");
			}
			break;
		}
	}

}

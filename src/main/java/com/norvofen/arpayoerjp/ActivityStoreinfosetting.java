/*
 * Edits an existing store's settings. onCreate binds the views and fills them from a JSON string
 * passed in the launching intent's "list" extra, and the interval chips, admin slots and text
 * fields then hold the values being edited. Admin accounts are edited in ActivityAddAdmin,
 * launched for result with request code 2, and copied back in onActivityResult. Save and delete
 * each build a GET URL and run it on a ServerTask, whose onPostExecute dispatches on the
 * response's "title" field. Delete takes two steps: a count request must return "0" before the
 * confirm dialog can issue the delete request, and a successful update or delete finishes the
 * activity.
 */
package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import com.norvofen.util.Logger;
import com.norvofen.util.PrefStore;
import com.norvofen.util.UrlEncoder;

public class ActivityStoreinfosetting extends Activity implements View.OnClickListener {

	/**
	 * Both idSetting buttons open the admin editor; the cancel buttons clear admin slot 2 and slot
	 * 1 respectively.
	 */
	ImageButton idSetting_btn, idSetting_btn2, back,
            storeInfoSettingSave, storeInfoSettingDelete,
            store_info_setting_ib_cancel_2, store_info_setting_ib_cancel_1;

	/**
	 * Current values being edited. Admin ids, passwords and memos change through the admin editor
	 * result and the cancel buttons, and all of them are sent on save.
	 */
	String storeName, telNo, crn, address, admin_id_1, admin_pw_1, admin_id_2, admin_pw_2,
		es_id, s_id, memo1, memo2;
	/**
	 * interval is the value sent as "unit" on save and is set only by a chip click, so it stays 0
	 * if the loaded unit is not 60, 30, 10 or 1. unit holds the value read from the JSON.
	 */
	int interval, unit;
	EditText edt_store_name, edt_store_phone, edt_store_address, edt_store_registration;
	TextView tv_id_1, tv_id_2, store_setting_title, store_setting_min, store_setting_ten, store_setting_half, store_setting_hour;

	/**
	 * task is reused for both the count and update requests, and deltTask carries only the delete
	 * request. Each execute gets a fresh instance because an AsyncTask can run only once.
	 */
	ServerTask task, deltTask;

	UrlEncoder urlEncoder;

	/**
	 * URL-encodes a query value as UTF-8, and param must be non-null. An empty string is returned
	 * as is, and if encoding throws, the raw value is returned after the stack trace is printed.
	 * Example: "a b&c" becomes "a+b%26c".
	 */
	public String encodeParam(String param){

		String encodedParam = param;
		if(!param.equalsIgnoreCase("")){
			try{
				encodedParam = URLEncoder.encode(param, "utf-8");
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		return encodedParam;

	}

	/**
	 * Finds the action buttons and routes their clicks to onClick. It is called from onCreate
	 * after setContentView, because findViewById returns null before the layout is set.
	 */
	public void bindViews() {

		idSetting_btn = (ImageButton) findViewById(R.id.idSetting_btn);
		idSetting_btn2 = (ImageButton) findViewById(R.id.idSetting_btn2);
		back = (ImageButton) findViewById(R.id.store_info_back);

		storeInfoSettingSave = (ImageButton) findViewById(R.id.storeinfosetting_save);
		storeInfoSettingDelete = (ImageButton) findViewById(R.id.storeinfosetting_del);

		store_info_setting_ib_cancel_2 = (ImageButton) findViewById(R.id.store_info_setting_ib_cancel_2);
		store_info_setting_ib_cancel_1 = (ImageButton) findViewById(R.id.store_info_setting_ib_cancel_1);

		store_info_setting_ib_cancel_2.setOnClickListener(this);
		store_info_setting_ib_cancel_1.setOnClickListener(this);

		back.setOnClickListener(this);
		idSetting_btn.setOnClickListener(this);
		idSetting_btn2.setOnClickListener(this);
		storeInfoSettingSave.setOnClickListener(this);
		storeInfoSettingDelete.setOnClickListener(this);

	}

	/**
	 * Created during construction with the activity as its argument, before onCreate runs.
	 */
	PrefStore prefs = new PrefStore(this);
	final String tag = "StoreInfoSetting";

	/**
	 * Selects the chip matching a stored minute value by simulating its click, so onClick applies
	 * the highlight and sets interval in one place. Example: 30 clicks store_setting_half, giving
	 * interval 30. Any other value leaves every chip unselected and interval unchanged.
	 */
	public void selectInterval(int intInter){

		switch(intInter){
		case 60 : store_setting_hour.performClick(); break;
		case 30 : store_setting_half.performClick(); break;
		case 10 : store_setting_ten.performClick(); break;
		case 1 : store_setting_min.performClick(); break;
		}

	}

	/**
	 * Reads the store JSON from the "list" extra into the fields and shows it. A missing key makes
	 * getString or getInt throw and the catch prints it, so every field after that key and all the
	 * view updates are skipped.
	 */
	public void loadStoreInfo(){

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String list = bundle.getString("list");

		JSONObject object;
		try {
			object = new JSONObject(list);
			es_id = object.getString("s_esntlId");
			s_id = object.getString("s_storeId");
			storeName = object.getString("s_storeNm");

			telNo = object.getString("s_telNo");
			crn = object.getString("s_crn");
			address = object.getString("s_adres");
			unit = object.getInt("i_unit");
			admin_id_1 = object.getString("s_loginId1");
			admin_id_2 = object.getString("s_loginId2");
			admin_pw_1 = object.getString("s_loginPw1");
			admin_pw_2 = object.getString("s_loginPw2");
			memo1 = object.getString("s_memo1");
			memo2 = object.getString("s_memo2");

			// Must run after the chip listeners are set in onCreate, or performClick would not
			// reach onClick.
			selectInterval(unit);

			store_setting_title.setText(storeName);
			edt_store_name.setText(storeName);
			edt_store_phone.setText(telNo);
			edt_store_address.setText(address);
			edt_store_registration.setText(crn);
			// Labels read as "id (memo)".
			tv_id_1.setText(admin_id_1+" ("+memo1+")");
			tv_id_2.setText(admin_id_2+" ("+memo2+")");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns all four chips to the unselected look before one is highlighted. 0xffffff has a zero
	 * alpha byte, so the background becomes fully transparent, while the text is opaque gray.
	 */
	public void resetIntervalColors(){

		store_setting_hour.setBackgroundColor(0xffffff);
		store_setting_hour.setTextColor(0xffa3a3a3);
		store_setting_half.setBackgroundColor(0xffffff);
		store_setting_half.setTextColor(0xffa3a3a3);
		store_setting_ten.setBackgroundColor(0xffffff);
		store_setting_ten.setTextColor(0xffa3a3a3);
		store_setting_min.setBackgroundColor(0xffffff);
		store_setting_min.setTextColor(0xffa3a3a3);

	}

	/**
	 * Returns "1" when a required field is empty and "0" otherwise. Phone is checked before name,
	 * so only the first empty field gets a toast and focus.
	 */
	public String validateInput(){

		String code = "";

		if (edt_store_phone.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "연락처를 입력하세요.", Toast.LENGTH_LONG).show();
			edt_store_phone.requestFocus();

			code = "1";

		} else if (edt_store_name.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "매장명을 입력하세요.", Toast.LENGTH_LONG).show();
			edt_store_name.requestFocus();
			code = "1";
		} else {
			code = "0";
		}

		return code;
	}

	/**
	 * Confirmation step of delete, shown only after the count response reports zero. Agreeing
	 * sends the delete request with the current store id, and its response comes back with title
	 * "deltStore". Cancelling shows a toast and closes the dialog.
	 */
	public void showDeleteDialog(){

		final AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
		deleteDialog.setTitle("매장삭제");
		deleteDialog.setMessage("매장삭제에 동의하십니까?");
		deleteDialog.setPositiveButton("동의", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deltTask = new ServerTask();
				deltTask.execute(new String[]{"https://api.storeserver.example/m/er/store/m.StoreDelt.do?storeId="+s_id});

			}
		});
		deleteDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getApplicationContext(), "취소 되었습니다.", Toast.LENGTH_SHORT).show();
				dialog.cancel();
			}
		});
		deleteDialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		// Result of ActivityAddAdmin. data may be null when the editor finishes without setting a
		// result, so state is read null-safely.
		case 2: {
			Logger.log(tag, "requestCode : " + requestCode);
			String state = data == null ? null : data.getStringExtra("state");
			if("success".equals(state)){

				admin_id_1 = data.getStringExtra("admin_id_1");
				admin_pw_1 = data.getStringExtra("admin_pw_1");
				memo1 = data.getStringExtra("admin_me_1");
				admin_id_2 = data.getStringExtra("admin_id_2");
				admin_pw_2 = data.getStringExtra("admin_pw_2");
				memo2 = data.getStringExtra("admin_me_2");

				// Treats both a missing extra and the literal text "null" as empty. When slot 1 is
				// empty, only slot 1 is cleared, and slot 2 is checked only when slot 1 has an id.
				if (admin_id_1 == null || admin_id_1.equalsIgnoreCase("null")) {
					admin_id_1 = "";
					admin_pw_1 = "";
					memo1 = "";
				} else {
					if(admin_id_2 == null || admin_id_2.equalsIgnoreCase("null")){
						admin_id_2 = "";
						admin_pw_2 = "";
						memo2 = "";
					}
				}

				Logger.log(tag, "onActivityResult / admin_id_1 : " + admin_id_1
						+ ", admin_me_1" + memo1);

				Logger.log(tag, "onActivityResult / admin_id_2 : " + admin_id_2
						+ ", admin_me_2" + memo2);

				// Unlike loadStoreInfo, these labels have no space before the parenthesis.
				tv_id_1.setText(admin_id_1 + "("+memo1+")");
				tv_id_2.setText(admin_id_2 + "("+memo2+")");

			} // state success

			break;
		} // ActivityAddAdmin

		default:
			Logger.log(tag, "requestCode : " + requestCode);

		} // switch

	} // onActivityResult

	@Override
	public void onClick(View v) {
		Intent intent = null;
		Bundle bundle = null;

		switch(v.getId()){
		// Both admin buttons send the same bundle holding both slots, so the editor gets the full
		// admin state whichever button is pressed. parentActivity 200 is passed through as given.
		case R.id.idSetting_btn:

			Logger.log(tag, "idSetting_btn / admin_id_1 : " + admin_id_1 + "admin_me_1" + memo1);
			Logger.log(tag, "admin_id_2 : " + admin_id_2 + "admin_me_2" + memo2);

			bundle = new Bundle();
			bundle.putInt("parentActivity", 200);
			bundle.putString("login_id", admin_id_1);
			bundle.putString("s_pw1", admin_pw_1);
			bundle.putString("s_memo1", memo1);

			bundle.putString("s_login_id2", admin_id_2);
			bundle.putString("s_pw2", admin_pw_2);
			bundle.putString("s_memo2", memo2);

			intent = new Intent(ActivityStoreinfosetting.this, ActivityAddAdmin.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);

		break;
		case R.id.idSetting_btn2:

			Logger.log(tag, "idSetting_btn2 / admin_id_1 : " + admin_id_1 + "admin_me_1" + memo1);
			Logger.log(tag, "admin_id_2 : " + admin_id_2 + "admin_me_2" + memo2);

			bundle = new Bundle();
			bundle.putInt("parentActivity", 200);
			bundle.putString("login_id", admin_id_1);
			bundle.putString("s_pw1", admin_pw_1);
			bundle.putString("s_memo1", memo1);

			bundle.putString("s_login_id2", admin_id_2);
			bundle.putString("s_pw2", admin_pw_2);
			bundle.putString("s_memo2", memo2);

			intent = new Intent(ActivityStoreinfosetting.this, ActivityAddAdmin.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);

		break;
		case R.id.storeinfosetting_save:

			// Save: on valid input, every text value is encoded and appended to the update URL,
			// with interval sent as unit. The response arrives with title "updateStore".
			String code = validateInput();

			if (!code.equals("1")) {

				String registration = encodeParam(edt_store_registration
						.getText().toString());

				String address_edit = encodeParam(edt_store_address
						.getText().toString());

				String storePhone = encodeParam(edt_store_phone.getText().toString());

				String admin1 = encodeParam(admin_id_1);
				String admin1_pw = encodeParam(admin_pw_1);
				String admin2 = encodeParam(admin_id_2);
			    String admin2_pw = encodeParam(admin_pw_2);

				String url = "https://api.storeserver.example/m/er/store/m.StoreUpdt.do?"
						+ "&storeId=" + s_id
						+ "&storeNm="
						+ encodeParam(edt_store_name.getText().toString())
						+ "&crn="
						+ registration
						+ "&adres="
						+ address_edit
						+ "&unit="
						+ interval
						+ "&telNo="
						+ storePhone
						+ "&loginId1="
						+ admin1
						+ "&loginId2="
						+ admin2
						+ "&loginPw1="
						+ admin1_pw
						+ "&loginPw2="
						+ admin2_pw
						+ "&memo1="
						+ encodeParam(memo1)
						+ "&memo2="
						+ encodeParam(memo2);

				task = new ServerTask();
				task.execute(new String[]{url});

			} // else
			break;

		// First step of delete: asks the server how many workers the store still has.
		// onPostExecute shows the confirm dialog only when the count is "0".
		case R.id.storeinfosetting_del:
			String url = "https://api.storeserver.example/m/er/store/m.StoreAlbaCnt.do?&storeId=" + s_id;

			Logger.log(tag, url);
			task = new ServerTask();
			task.execute(new String[]{url});

			break;

		// Clears admin slot 2 locally; the change reaches the server only on the next save.
		case R.id.store_info_setting_ib_cancel_2:
			admin_id_2 = "";
			admin_pw_2 = "";
			memo2 = "";

			tv_id_2.setText(admin_id_2+" ("+memo2+")");
			break;
		case R.id.store_info_setting_ib_cancel_1:
			admin_id_1 = "";
			admin_pw_1 = "";
			memo1 = "";

			tv_id_1.setText(admin_id_1+" ("+memo1+")");
			break;
		case R.id.store_info_back:
			finish();
			break;

		// Interval chips: each one resets all four, highlights itself in opaque orange with white
		// text, and sets interval in minutes.
		case R.id.store_setting_hour:
			resetIntervalColors();
			store_setting_hour.setBackgroundColor(0xffeb6032);
			store_setting_hour.setTextColor(0xffffffff);
			interval = 60;
			break;
		case R.id.store_setting_half:
			resetIntervalColors();
			store_setting_half.setBackgroundColor(0xffeb6032);
			store_setting_half.setTextColor(0xffffffff);
			interval = 30;
			break;
		case R.id.store_setting_ten:
			resetIntervalColors();
			store_setting_ten.setBackgroundColor(0xffeb6032);
			store_setting_ten.setTextColor(0xffffffff);
			interval = 10;
			break;
		case R.id.store_setting_min:
			resetIntervalColors();
			store_setting_min.setBackgroundColor(0xffeb6032);
			store_setting_min.setTextColor(0xffffffff);
			interval = 1;
			break;


		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The thread policy permits all operations, including network calls on the main thread. On
		// API 21 and up the status bar is also tinted.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				window.setStatusBarColor(Color.parseColor("#52bd1f"));
	        }
			StrictMode.setThreadPolicy(policy);

		}

		// Must come before setContentView, because Android throws when a window feature is
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_info_setting);

		urlEncoder = new UrlEncoder();
		edt_store_name = (EditText) findViewById(R.id.input_store_name);
		edt_store_phone = (EditText) findViewById(R.id.input_store_phone);
		edt_store_address = (EditText) findViewById(R.id.input_store_address);
		edt_store_registration = (EditText) findViewById(R.id.input_store_registration);

		tv_id_1 = (TextView) findViewById(R.id.input_store_admin1);
		tv_id_2  = (TextView) findViewById(R.id.input_store_admin2);

		store_setting_title = (TextView) findViewById(R.id.store_setting_title);
		store_setting_hour = (TextView)findViewById(R.id.store_setting_hour);
		store_setting_half = (TextView)findViewById(R.id.store_setting_half);
		store_setting_ten = (TextView)findViewById(R.id.store_setting_ten);
		store_setting_min = (TextView)findViewById(R.id.store_setting_min);

		// Chip listeners are set here, before loadStoreInfo, because selectInterval relies on
		// performClick reaching onClick.
		store_setting_hour.setOnClickListener(this);
		store_setting_half.setOnClickListener(this);
		store_setting_ten.setOnClickListener(this);
		store_setting_min.setOnClickListener(this);

		bindViews();
		// Runs last, since it writes into the views found above.
		loadStoreInfo();

	}

	/**
	 * Raw AsyncTask: doInBackground fetches the URL off the main thread and onPostExecute parses
	 * the result on the UI thread. The typed methods are reached through the Object overrides
	 * below.
	 */
	private class ServerTask extends AsyncTask {

		/**
		 * Returns the response body with its line breaks removed, or "" when the status is not 200
		 * or any exception occurs. The connect timeout is 3 seconds.
		 */
		protected String download(String... urls) {

			StringBuilder stringBuilder = new StringBuilder();

			try {
				URL url = new URL(urls[0]);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				if (conn != null) {
					conn.setConnectTimeout(3000);
					conn.setUseCaches(false);

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

						BufferedReader br = new BufferedReader(
								new InputStreamReader(conn.getInputStream(),
										"UTF-8"));

						for (;;) {
							String line = br.readLine();
							if (line == null)
								break;
							stringBuilder.append(line);
						}

						br.close();
					}
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return stringBuilder.toString();

		}

		/**
		 * An empty or non-JSON result makes new JSONObject throw and the catch prints it, so the
		 * user sees no message. A missing "title" or "result" key is handled the same way, and an
		 * unknown title does nothing.
		 */
		protected void onPostExecute(String result) {

			JSONObject object;

			try {

				Logger.log(tag, "onPostExecute : " + result);
				object = new JSONObject(result);

				String updateMode = object.getString("title");
				if(updateMode.equalsIgnoreCase("storeAlbaCnt")){

					String resultSuccess = object.getString("result") ;

					if(resultSuccess.equalsIgnoreCase("success")){

						String albaCount = object.getString("albaCnt");
						// albaCnt is compared as a string, so only the exact text "0" lets delete
						// proceed.
						if(albaCount.equals("0")) {

							Logger.log(tag, "하이 : " + object.getString("albaCnt"));
							showDeleteDialog();

						} else {

							Toast.makeText(getApplicationContext(),
									"알바생이 남아 있어 삭제가 불가능 합니다. 퇴직처리를 진행하세요.", Toast.LENGTH_LONG).show();

						}

					}else{
						Toast.makeText(getApplicationContext(), "오류가 발생했습니다.", Toast.LENGTH_LONG).show();
					}

				}else if(updateMode.equalsIgnoreCase("updateStore")){

					String resultSuccess = object.getString("result") ;
					if(resultSuccess.equalsIgnoreCase("success")){

							Toast.makeText(getApplicationContext(), "매장 수정이 완료되었습니다.", Toast.LENGTH_LONG).show();

							finish();

					}else{
						Toast.makeText(getApplicationContext(), "매장 수정을 실패하였습니다.", Toast.LENGTH_LONG).show();
					}

				}else if(updateMode.equalsIgnoreCase("deltStore")){

					String resultSuccess = object.getString("result") ;
					if(resultSuccess.equalsIgnoreCase("success")){

						Toast.makeText(getApplicationContext(), "매장 삭제가 완료되었습니다.", Toast.LENGTH_LONG).show();

						finish();

					}else{
						Toast.makeText(getApplicationContext(), "매장 삭제를 실패하였습니다.", Toast.LENGTH_LONG).show();
					}

				}


				// Runs after any response that parsed, whatever its title.
				Logger.log(tag, "onPostExecute : updateStore OK");

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * The cast works because every caller passes a String[] as the whole varargs array. A
		 * plain Object[] would throw ClassCastException here.
		 */
		@Override
		protected Object doInBackground(Object... urls) {
			return download((String[])urls);
		}

		@Override
		protected void onPostExecute(Object result) {
			onPostExecute((String)result);
		}
	} // serverTask

}

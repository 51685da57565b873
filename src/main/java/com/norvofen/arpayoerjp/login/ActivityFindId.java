/*
 * Lets the user look up their account ID by name and mobile number. onClick checks both fields,
 * builds a GET query and starts an IdLookupTask. The task's download runs off the main thread, and
 * its showResult either shows a not-found toast or opens ActivityResultId with the raw response
 * text under the key "totalData". onCreate must run initViews before setListeners, since the
 * listeners are attached to the views initViews assigns.
 */
package com.norvofen.arpayoerjp.login;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norvofen.arpayoerjp.R;
import com.norvofen.util.Logger;
import com.norvofen.util.UrlEncoder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActivityFindId extends AppCompatActivity implements View.OnClickListener {
	final String tag = "ActivityFindId";
	UrlEncoder encoder;
	EditText nameField, mobileField;
	ImageButton findButton, backButton;
	/**
	 * Replaced on each valid click, because an AsyncTask instance can be executed only once.
	 */
	IdLookupTask lookupTask;

	private class IdLookupTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			// The cast holds because onClick passes a String[] as the varargs array itself, so the
			// runtime array type is String[].
			return download((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((String) result);
		}

		/**
		 * Returns the body with each line followed by "\n", or an empty string when the status is
		 * not 200 or any exception occurs, since the builder is then returned untouched.
		 */
		protected String download(String... params) {
			HttpURLConnection conn = null;
			BufferedReader in = null;
			String url = params[0];

			StringBuilder sb = new StringBuilder();
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				if (conn != null) {
					conn.setConnectTimeout(10000);
					conn.setUseCaches(false);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
						for (;;) {
							String line = in.readLine();
							if (line == null)
								break;
							sb.append(line + "\n");
						}
						in.close();
					}
					conn.disconnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return sb.toString();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void showResult(String result) {
			super.onPostExecute(result);
			try {
				// An empty body covers every download failure. Any other text not containing
				// "fail" is handed on unparsed, and ActivityResultId reads it as JSON.
				if (result.contains("fail") || result.isEmpty()) {
					Logger.log(tag, "onPostExecute : fail");
					Toast.makeText(getApplicationContext(), "名前または電話番号の情報がありません。", Toast.LENGTH_SHORT).show();
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("totalData", result);

					Intent intent = new Intent(ActivityFindId.this, ActivityResultId.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void initViews() {
		findButton = (ImageButton) findViewById(R.id.ib_find_id);
		backButton = (ImageButton) findViewById(R.id.ib_find_id_back);
		nameField = (EditText) findViewById(R.id.et_enter_name);
		mobileField = (EditText) findViewById(R.id.et_enter_mobile);
	}

	public void setListeners() {
		findButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_find_id:
			Logger.log(tag, "ib_find_id");
			// Name is checked before mobile, so with both fields empty only the name prompt shows.
			if (nameField.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "名前を入力してください。", Toast.LENGTH_LONG).show();
				break;
			}
			if (mobileField.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "電話番号を入力してください。", Toast.LENGTH_LONG).show();
				break;
			}

			lookupTask = new IdLookupTask();

			// Hyphens are stripped from the number before encoding, so "090-1234-5678" is sent as
			// "09012345678". The name goes through encoder while the number uses Uri.encode.
			String urlString = "https://app-server.example/m/er/login/m.getId.do?" + "userNm="
					+ encoder.encode(nameField.getText().toString()) + "&mobileNo="
					+ Uri.encode(mobileField.getText().toString().replace("-", ""));
			Logger.log(tag, "##ib_find_id## : " + urlString);
			lookupTask.execute(new String[] { urlString });

			break;
		case R.id.ib_find_id_back:
			Logger.log(tag, "ib_find_id_back");
			finish();

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Must come before setContentView, as window features cannot be requested once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_id);

		Logger.log(tag, "onCreate");

		encoder = new UrlEncoder();

		initViews();
		setListeners();
	}
}

/*
 * Records a pay advance amount with an optional memo for the worker and store saved in
 * preferences, then closes once the server confirms. onCreate reads workerId and storeId and binds
 * the buttons. The save click builds a GET URL and runs SendAdvanceTask. The task downloads the
 * response body off the UI thread and, on the UI thread, parses it as JSON, finishing the screen
 * only on a matching success reply.
 */
package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norvofen.util.Logger;
import com.norvofen.util.PrefStore;
import com.norvofen.util.StreamReader;
import com.norvofen.util.UrlEncoder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddAdvance extends Activity implements View.OnClickListener {

	/**
	 * Static handle set to the most recent instance in onCreate.
	 */
	public static Context context;

	SendAdvanceTask advanceTask;
	/**
	 * Constructed with this during field initialisation, before onCreate; it is read only later,
	 * in onCreate.
	 */
	PrefStore storage = new PrefStore(this);
	StreamReader stringHelper = new StreamReader();
	UrlEncoder encoder;
	ImageButton closeButton, saveButton;
	EditText advanceEditText, memoEditText;

	String workerId, storeId;
	final String logTag = "ActivityAddAdvance";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			// setStatusBarColor exists only from Lollipop, hence the nested check.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			    getWindow().setStatusBarColor(Color.parseColor("#52bd1f"));
			}
			StrictMode.setThreadPolicy(policy);
		}
		
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.custom_advance);
		Logger.log(logTag, "onCreate");
		context = this;
		encoder = new UrlEncoder();

		// Missing keys yield empty strings, which are sent as empty query values.
		workerId = storage.getString("workerId", "");
		storeId = storage.getString("storeId", "");

		bindViews();
		registerListeners();
	}

	public void bindViews() {
		closeButton = (ImageButton) super.findViewById(R.id.ib_close);
		saveButton = (ImageButton) super.findViewById(R.id.ib_advanceSave);
		advanceEditText = (EditText) super.findViewById(R.id.et_instAdvance);
		memoEditText = (EditText) super.findViewById(R.id.et_instAdvanceMemo);
	}

	public void registerListeners() {
		closeButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String url = "";

		switch (v.getId()) {
		case R.id.ib_advanceSave:
			// Only the amount is required; an empty memo is sent as an empty encoded value.
			if (advanceEditText.getText().length() == 0)
				Toast.makeText(getApplicationContext(), "금액을 입력하세요.", Toast.LENGTH_LONG).show();
			else {
				Logger.log(logTag, "ib_advanceSave clicked");

				// The amount is appended as typed while the memo goes through the encoder, so only
				// the memo is escaped.
				url = "https://app-server.example/m/er/pay/advance/m.advanceInst.do?workerId=" + workerId + "&storeId="
						+ storeId + "&advance=" + advanceEditText.getText().toString() + "&contents="
						+ encoder.encode(memoEditText.getText().toString());
				advanceTask = new SendAdvanceTask();
				Logger.log(logTag, "newList_ib_reject : " + url);
				// passed as a String[] so doInBackground can cast its params back to String[]
				advanceTask.execute(new String[] { url });
			}
			break;

		case R.id.ib_close:
			Logger.log(logTag, "ib_close clicked");
			super.finish();
			break;

		}
	}

	private class SendAdvanceTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Appends each line plus '\n'; a non-200 status or any exception leaves the body empty and
		 * returns "", with a 3-second connect timeout.
		 */
		protected String downloadText(String... urls) {
			URL url = null;
			StringBuilder html = new StringBuilder();
			HttpURLConnection conn = null;

			try {
				url = new URL(urls[0]);
				conn = (HttpURLConnection) url.openConnection();
				if (conn != null) {
					conn.setConnectTimeout(3000);
					conn.setUseCaches(false);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
						for (;;) {
							String line = br.readLine();
							if (line == null)
								break;
							html.append(line + '\n');
						}
						br.close();
					}
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return html.toString();
		}

		/**
		 * An empty or non-JSON body, or a missing "title" or "result" key, raises JSONException,
		 * which is only printed, leaving the screen open for another try.
		 */
		protected void onResult(String result) {
			super.onPostExecute(result);
			Logger.log(logTag, "onPostExecute : " + result);
			try {
				JSONObject job = new JSONObject(result);
				// Both comparisons ignore case, e.g. "SUCCESS" also closes the screen.
				if (job.getString("title").equalsIgnoreCase("addAdvance")) {
					if (job.getString("result").equalsIgnoreCase("success")) {
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return downloadText((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Bridges the raw AsyncTask's Object result to the typed handler, running on the UI
			// thread so finish is called there.
			onResult((String) result);
		}

	}

}

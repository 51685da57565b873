/*
 * Requests a temporary password for the email address typed in. A click on the find button sends
 * the address as a GET query through a PasswordLookupTask. Its download fetches the body off the
 * main thread, and showResult turns it into one of three toasts, finishing the screen only on
 * success.
 */
package com.norvofen.arpayoerjp.login;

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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActivityFindPassword extends AppCompatActivity implements View.OnClickListener {
	final String tag = "ActivityFindPassword";
	EditText emailField;
	ImageButton findButton, backButton;
	/**
	 * A fresh task is made on each click, since an AsyncTask runs only once.
	 */
	PasswordLookupTask lookupTask;

	private class PasswordLookupTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return download((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((String) result);
		}

		/**
		 * An empty string means a non-200 status or an exception; otherwise each body line ends
		 * with "\n".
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
				// A body lacking "searchPassword" is not taken as a server reply, so an empty
				// result from a failed download lands in the send-failure branch. Among replies,
				// "fail" means the address was rejected, and anything else counts as a password
				// issued.
				if (result.contains("searchPassword")) {
					if (result.contains("fail")) {
						Logger.log(tag, "onPostExecute : fail");
						Toast.makeText(getApplicationContext(), "メールアドレスを確認してください。", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "該当するメールアドレスに仮パスワードが発行されました。", Toast.LENGTH_SHORT).show();
						// Closing the screen on success returns the user to the activity that
						// opened it.
						finish();
					}
				} else {
					Toast.makeText(getApplicationContext(), "E-メール送信に失敗しました。", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void initViews() {
		findButton = (ImageButton) findViewById(R.id.ib_find_pass);
		backButton = (ImageButton) findViewById(R.id.ib_find_pass_back);
		emailField = (EditText) findViewById(R.id.et_enter_email);
	}

	public void setListeners() {
		findButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_find_pass:
			lookupTask = new PasswordLookupTask();

			String urlString = "https://app-server.example/m/er/search/m.Password.do?" + "emailAddress="
					+ Uri.encode(emailField.getText().toString());
			Logger.log(tag, "##ib_find_pass## : " + urlString);
			lookupTask.execute(new String[] { urlString });

			break;
		case R.id.ib_find_pass_back:
			Logger.log(tag, "ib_find_pass_back");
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

		// Requested before super.onCreate and setContentView, because features cannot be requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);

		Logger.log(tag, "onCreate");

		// initViews has to precede setListeners, which dereferences the buttons it assigns.
		initViews();
		setListeners();
	}
}

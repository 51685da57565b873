/*
 * Collects the details of a new store and sends them to the server to create it. The user fills in
 * name, phone, registration number and address, picks a time unit of 1, 10, 30 or 60 minutes, and
 * may add up to two admins through ActivityAddAdmin, whose result arrives in onActivityResult
 * under request code 1. Save runs validateInputs, builds one GET URL with the values encoded and
 * hands it to SaveStoreTask, which fetches the reply off the main thread and reports the outcome
 * in handleResult. On success this screen closes, and the store list screen held in parentActivity
 * closes too when the launching extra asks for it.
 */
package com.norvofen.arpayoerjp;

import android.app.Activity;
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

import com.norvofen.util.Logger;
import com.norvofen.util.PrefStore;
import com.norvofen.util.UrlEncoder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActivityAddstoreSetting extends Activity implements View.OnClickListener
{
	final String logTag = "ActivityAddstoreSetting";
	
	/**
	 * Created in onCreate, so the save handler and onActivityResult depend on onCreate having run
	 * first.
	 */
	UrlEncoder encoder;
	PrefStore prefs;
	
	String esntlId;
	TextView oneHourButton;
	TextView halfHourButton;
	TextView oneMinButton;
	TextView tenMinButton;
	TextView addAdminButton;
	
	ImageButton backButton;
	ImageButton saveButton;
	SaveStoreTask saveTask;
	
	EditText storeNameInput;
	EditText telInput;
	EditText regNumInput;
	EditText addressInput;
	
	/**
	 * Admin values start as empty strings, so the save URL still carries the login and memo
	 * parameters when no admin was added; onActivityResult fills them in.
	 */
	String adminId1;
	String adminPw1;
	String adminMemo1;
	
	String adminId2;
	String adminPw2;
	String adminMemo2;
	
	String sourceFlag;
	/**
	 * Time unit in minutes, sent as the unit parameter; it stays 60 until a unit button is tapped.
	 */
	int unitMinutes;
	
	/**
	 * Evaluated when this object is constructed, so it holds whichever ActivityAddstore last ran
	 * onCreate before this screen was created.
	 */
	ActivityAddstore parentActivity = (ActivityAddstore) ActivityAddstore.currentActivity;
	
	public ActivityAddstoreSetting()
	{
		unitMinutes = 60;
		
		adminId1 = "";
		adminPw1 = "";
		adminMemo1 = "";
		
		adminId2 = "";
		adminPw2 = "";
		adminMemo2 = "";
		
		// PrefStore receives this activity before onCreate runs; onCreate reads esntlId from it.
		prefs = new PrefStore(this);
	}
	
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.addstore_half:
			{
				// Clearing all four buttons first keeps exactly one unit button highlighted.
				resetTimeButtons();
				
				halfHourButton.setBackgroundColor(0xFFEB6032);
				halfHourButton.setTextColor(0xFFFFFFFF);
				
				unitMinutes=30;
				break;
			}
			case R.id.addstore_add_admin:
			{
				Bundle bundle = new Bundle();
				// Passes 100 under "parentActivity" to ActivityAddAdmin; request code 1 is the
				// only code onActivityResult handles.
				bundle.putInt("parentActivity", 100);
				
				Intent intent = new Intent(this, ActivityAddAdmin.class);
				
				intent.putExtras(bundle);
				
				startActivityForResult(intent, 1);
				break;
			}
			case R.id.addstore_onehour:
			{
				resetTimeButtons();
				
				oneHourButton.setBackgroundColor(0xFFEB6032);
				oneHourButton.setTextColor(0xFFFFFFFF);
				
				unitMinutes=60;
				break;
			}
			case R.id.addstore_save:
			{
				// "1" means a field was empty; validateInputs has already shown its message and
				// moved focus to that field.
				final String validationInfo = validateInputs();
				
				if(validationInfo.equals("1"))
				{
					break;
				}
				
				// 입력값은 모두 인코딩해서 전달
				String requestUrl = "https://store-api.example/m/er/store/m.StoreInst.do?esntlId=" + 
				esntlId + "&storeNm=" + encoder.encode(storeNameInput.getText().toString()) + "&crn=" + 
				encoder.encode(regNumInput.getText().toString()) + "&adres=" + encoder.encode(addressInput.getText().toString()) + "&unit=" + 
				unitMinutes + "&telNo=" + encoder.encode(telInput.getText().toString()) + 
				"&loginId1=" + encoder.encode(adminId1) + "&loginId2=" + encoder.encode(adminId2) + "&loginPw1=" + encoder.encode(adminPw1) + "&loginPw2=" + encoder.encode(adminPw2) + 
				"&memo1=" + encoder.encode(adminMemo1) + "&memo2="+ encoder.encode(adminMemo2);
				
				// 비밀번호는 로그에 남기지 않는다
				Logger.log(logTag, requestUrl.replaceAll("(loginPw[12]=)[^&]*", "$1***"));

				// The request runs on the AsyncTask's background thread, and its reply comes back
				// to handleResult on the main thread.
				saveTask = new SaveStoreTask();
				saveTask.execute(new String[]{requestUrl});
				break;
			}
			case R.id.addstore_ten:
			{
				resetTimeButtons();
				
				tenMinButton.setBackgroundColor(0xFFEB6032);
				tenMinButton.setTextColor(0xFFFFFFFF);
				
				unitMinutes=10;
				
				break;
			}
			case R.id.add_store_back:
			{
				finish();
				break;
			}
			case R.id.addstore_min:
			{
				resetTimeButtons();
				
				oneMinButton.setBackgroundColor(0xFFEB6032);
				oneMinButton.setTextColor(0xFFFFFFFF);
				
				unitMinutes=1;
				
				break;
			}
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.parseColor("#52bd1f"));
			}
			StrictMode.setThreadPolicy(policy);
		}
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addstore);
		
		Logger.log(logTag, "activity_addstore");
		
		encoder = new UrlEncoder();
		
		// The same user id key that ActivityAddstore reads, sent as esntlId in the save URL.
		esntlId = prefs.getString("esntlId", "");
		
		Bundle extras = getIntent().getExtras();
		// Kept for handleResult, where the value "older" makes a successful save also finish the
		// store list screen.
		sourceFlag = extras.getString("newer");
		
		addAdminButton = (TextView) findViewById(R.id.addstore_add_admin);
		addAdminButton.setOnClickListener(this);
		
		halfHourButton = (TextView) findViewById(R.id.addstore_half);
		oneMinButton = (TextView) findViewById(R.id.addstore_min);
		oneHourButton = (TextView) findViewById(R.id.addstore_onehour);
		tenMinButton = (TextView) findViewById(R.id.addstore_ten);
		
		oneHourButton.setOnClickListener(this);
		halfHourButton.setOnClickListener(this);
		oneMinButton.setOnClickListener(this);
		tenMinButton.setOnClickListener(this);
	    
	    backButton = (ImageButton) findViewById(R.id.add_store_back);
	    backButton.setOnClickListener(this);
	    
	    saveButton = (ImageButton) findViewById(R.id.addstore_save);
	    saveButton.setOnClickListener(this);
	    
		storeNameInput = (EditText)  findViewById(R.id.input_store_name);
		telInput = (EditText)  findViewById(R.id.input_store_number);
		regNumInput = (EditText)  findViewById(R.id.input_store_reg_num);
		addressInput = (EditText)  findViewById(R.id.input_store_address);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	    super.onActivityResult(requestCode, resultCode, data);

	    switch(requestCode){ 
		    case 1:
		    {
		    	// 관리자 추가 화면을 저장 없이 나온 경우 기존 값을 유지한다
		    	if(data == null || !"success".equals(data.getStringExtra("state")))
		    	{
		    		break;
		    	}
		    	
		    	// Reached only when ActivityAddAdmin returned state "success"; getStringExtra
		    	// gives null for any key it did not send.
		    	adminId1 = data.getStringExtra("admin_id_1");
		    	adminPw1 = data.getStringExtra("admin_pw_1");
		    	adminMemo1 = data.getStringExtra("admin_me_1");
		    	
		    	adminId2 = data.getStringExtra("admin_id_2");
		    	adminPw2 = data.getStringExtra("admin_pw_2");
		    	adminMemo2 = data.getStringExtra("admin_me_2");
		    	
		    	try
		    	{
					encoder.encode(adminMemo1);
					encoder.encode(adminMemo2);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
		    	
			    // The second check runs after the first, so a non-null adminId2 replaces the
			    // one-admin label with the two-admin label.
			    if(adminId1!=null)
			    {
			    	this.addAdminButton.setText("1명 등록완료");
			    }
			    
			    if(this.adminId2!=null)
			    {
			    	addAdminButton.setText("2명 등록완료");
			    }
			    
			    // When there is no first admin (null or the text "null"), all six values go back
			    // to empty strings, so a second admin is never sent without a first.
			    if ((adminId1 == null) || (adminId1.equalsIgnoreCase("null")))
			    {
			    	adminId1 = "";
			    	adminPw1 = "";
			    	adminMemo1 = "";
			    	
			    	this.adminId2 = "";
			    	adminPw2 = "";
			    	adminMemo2 = "";
			    }
		
		    	break;
		    }
	    }
	    

	}
	
	/**
	 * A transparent background and grey text mark a unit button as unselected; onClick then
	 * recolours the chosen one.
	 */
	public void resetTimeButtons()
	{
			halfHourButton.setBackgroundColor(0x00FFFFFF);
			halfHourButton.setTextColor(0xFFA3A3A3);
			
			oneMinButton.setBackgroundColor(0x00FFFFFF);
			oneMinButton.setTextColor(0xFFA3A3A3);
			
			oneHourButton.setBackgroundColor(0x00FFFFFF);
			oneHourButton.setTextColor(0xFFA3A3A3);
			
			tenMinButton.setBackgroundColor(0x00FFFFFF);
			tenMinButton.setTextColor(0xFFA3A3A3);
	}
	
	/**
	 * Checks the fields in screen order and stops at the first empty one. Only an exact empty
	 * string fails, so text made only of spaces passes. Returns "1" on failure and "0" otherwise.
	 */
	public String validateInputs()
	{
		String validationInfo;
		
		if (storeNameInput.getText().toString().equals(""))
		{
			Toast.makeText(getApplicationContext(), "매장명칭을 입력하세요.", Toast.LENGTH_LONG).show();
			storeNameInput.requestFocus();
			validationInfo = "1";
		}
		else if (telInput.getText().toString().equals(""))
		{
			Toast.makeText(getApplicationContext(), "연락처를 입력하세요.", Toast.LENGTH_LONG).show();
			telInput.requestFocus();
			validationInfo = "1";
		}
		else if(regNumInput.getText().toString().equals(""))
		{
			Toast.makeText(getApplicationContext(), "사업자등록번호를 입력하세요.", Toast.LENGTH_LONG).show();
			regNumInput.requestFocus();
			validationInfo = "1";
		}
		else if(addressInput.getText().toString().equals(""))
		{
			Toast.makeText(getApplicationContext(), "주소입력을 입력하세요.", Toast.LENGTH_LONG).show();
			addressInput.requestFocus();
			validationInfo = "1";
		}
		else
		{
			validationInfo = "0";
		}
		
		return validationInfo;
	}
	
	private class SaveStoreTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... urls) {
			return fetchResponse(urls);
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			handleResult(result);
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		/**
		 * Returns the body with its line breaks removed, or an empty string when the status is not
		 * 200 or any step throws.
		 */
		protected String fetchResponse(String... urls)
		{
			StringBuilder jsonHtml = new StringBuilder();
			
			try
			{
				// 연결 url 설정
				final String requestUrl = urls[0];
				final URL requestUrlObj = new URL(requestUrl);
				
				// 커넥션 객체 생성
				final HttpURLConnection conn = (HttpURLConnection) requestUrlObj.openConnection();
				
				// 연결되었으면.
				if(conn != null)
				{
					// The 3000 ms limit applies only to connecting; getResponseCode below sends
					// the request and waits for the reply.
					conn.setConnectTimeout(3000);
					conn.setUseCaches(false);
					
					if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
						
						for (;;)
						{
							String line = br.readLine();
							if (line == null)
							{
								break;
							}
							
							jsonHtml.append(line);
						}
						
						br.close();
					}
					
					conn.disconnect();
				}
				
			}			
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return jsonHtml.toString();
		}
		
		/**
		 * Any body that contains "success" counts as saved, so the empty string that fetchResponse
		 * returns on failure shows the failure message.
		 */
		protected void handleResult(String result)
		{
			Logger.log(logTag, "onPostExecute : " + result);
			
			if(!result.contains("success"))
			{
				Toast.makeText(getApplicationContext(), "매장 등록을 실패하였습니다.", Toast.LENGTH_LONG).show();
				return;
			}
			
			Toast.makeText(getApplicationContext(), "매장 등록이 완료되었습니다.", Toast.LENGTH_LONG).show();
			// finish closes this screen; when sourceFlag is "older", the store list screen held in
			// parentActivity is closed as well.
			finish();
			
			if(sourceFlag.equals("older"))
			{
				parentActivity.finish();
			}
		}
		
		
	}
}

/*
 * Lets a store operator register which Wi-Fi network or map-picked GPS location identifies the
 * store, and switch between the two modes. onCreate reads the current Wi-Fi connection with
 * checkNetworkState, then loadWifiInfo fetches the stored record synchronously and sets the
 * toggles, lines and icons. Each toggle, dialog or map result rebuilds the full m.WifiInst.do
 * query from the shared fields and runs it in a new RegisterTask. On a successful reply,
 * loadWifiInfo runs again, so the screen always reflects what the server returned rather than
 * local guesses.
 */
package com.norvofen.arpayoerjp.wifi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.R;
import com.norvofen.util.Logger;
import com.norvofen.util.StreamReader;
import com.norvofen.util.PrefStore;
import com.norvofen.util.UrlEncoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRenewalWifiSetting extends AppCompatActivity implements View.OnClickListener{

	final String tag = "ActivityRenewalWifi";
	String savedSsid;			// 디비에 저장된 WIFI SSID
	String savedMac;			// 디비에 저장된 WIFI MAC ADDRESS
	boolean hasSavedWifi = false;// 조회했을때 등록 된 Wifi가 있는지 여부
	String storeId;					// 매장아이디
	/**
	 * Also sent back to the caller through setResult at the end of each successful loadWifiInfo.
	 */
	int wifiStatus =0;			// 1:온 , 0:오프 -> 디비 조회 -> 실제 화면에 적용 시키기 위해
	boolean wifiConnected = false; //wifi에 연결되어 있는지
	String currentSsid;			// 접속 되어 있는 wifi SSID
	String currentBssid;		// 접속 되어 있는 wifi BSSID

	// OBJECT 변수 선언
	StreamReader streamReader;

	PrefStore prefStore;
	/**
	 * Replaced before every request, because an AsyncTask instance can be executed only once.
	 */
	RegisterTask registerTask;
	UrlEncoder urlEncoder;

	// 와이파이 상태 변경 아이콘
	ImageView wifiCheckIcon;
	ImageView wifiOnOffIcon;
	TextView connectedWifiName;
	ImageButton wifiChangeBtn;
	ImageButton wifiToggle;
	ImageButton wifiBack;
	LinearLayout wifiCenterLine;
	RelativeLayout wifiConnectedLine;

	// GPS functionality
	private int gpsStatus = 0;
	/**
	 * Tracks the GPS toggle locally, apart from gpsStatus: toggling on with an empty gpsAddress
	 * sets gpsOn true but leaves gpsStatus and the server untouched.
	 */
	private boolean gpsOn = false;
	private String gpsAddress = "";
	private double gpsLatitude = 0.0;
	private double gpsLongitude = 0.0;
	private ImageButton gpsToggle;
	private ImageButton gpsChangeBtn;
	private RelativeLayout gpsConnectedLine;
	private ImageView gpsCheckIcon;
	private ImageView gpsWifiIcon;
	private TextView gpsConnectedText;
	private LinearLayout gpsCenterLine;



	/**
	 * Runs the request on the calling thread, which works only because onCreate relaxes the
	 * StrictMode thread policy; it is called from onCreate and from onPostExecute, both on the
	 * main thread, so the view updates here are allowed.
	 */
	public void loadWifiInfo(){
		URL url = null;
		String str_url = "";

		try {
			str_url = "https://wifi-server.example/m/er/wifi/m.WifiInfo.do?storeId=" + storeId;
			url = new URL(str_url);
			Logger.log(tag, url.toString());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			// Any IOException skips the whole update and leaves fields and views as they were.
			String str = streamReader.read(conn.getInputStream());
			try {
				JSONObject json_data = new JSONObject(str);
				// A reply without "result" or "macAdres" throws JSONException, which is caught
				// below, so nothing after it is applied.
				if(json_data.getString("result").equalsIgnoreCase("success")){
					// A substring test, so both a JSON null and the text "null" mean no saved
					// Wi-Fi.
					if(json_data.getString("macAdres").contains("null")){
						hasSavedWifi = false;
					}else{
						hasSavedWifi = true;
						savedMac = json_data.getString("macAdres");

					}
					//디비에저장된 와이파이 이름
					if(!json_data.isNull("wifiNm")){
						// Keys that are missing or null keep the previous field values, so a
						// reload never clears data the server omits.
						savedSsid = json_data.getString("wifiNm");
					}
					//디비에저장된 와이파이 상태
					if(!json_data.isNull("wifiSttus")){
						wifiStatus = json_data.getInt("wifiSttus");
					}

					if (!json_data.isNull("gpsAdres") && !json_data.getString("gpsAdres").contains("null")) {
						gpsAddress = json_data.getString("gpsAdres");
					}
					if (!json_data.isNull("gpsLatitude")) {
						gpsLatitude = json_data.getDouble("gpsLatitude");
					}
					if (!json_data.isNull("gpsLongitude")) {
						gpsLongitude = json_data.getDouble("gpsLongitude");
					}
					if (!json_data.isNull("gpsSttus")) {
						gpsStatus = json_data.getInt("gpsSttus");
					}

					// Wi-Fi state is applied first and GPS state second, so GPS wins on screen:
					// with wifiSttus 1 and gpsSttus 1, the Wi-Fi toggle is set on and then turned
					// off by applyGpsState, while wifiStatus stays 1.
					connectedWifiName.setText(savedSsid);

					// GPS or WiFi mode sync
					// if WiFi enabled, turn off GPS
					if(wifiStatus == 1){
						wifiStatus = 1;
						wifiCenterLine.setVisibility(View.VISIBLE);
						wifiConnectedLine.setVisibility(View.VISIBLE);
						wifiToggle.setImageResource(R.drawable.toggle_on);
						gpsToggle.setImageResource(R.drawable.toggle_off);
						gpsConnectedLine.setVisibility(View.INVISIBLE);

						// 와이파이 연결되었을 경우에만 옆에 체크버튼 이미지 달아준다.
						if(wifiConnected){
							// Relies on checkNetworkState having already run, which is why
							// onCreate calls it before this method.
							updateWifiStatusIcons();
						}
					}else{
						wifiStatus = 0;
						wifiCenterLine.setVisibility(View.GONE);
						wifiConnectedLine.setVisibility(View.INVISIBLE);
						wifiToggle.setImageResource(R.drawable.toggle_off);
					}
					// Passed to setResult as the result code, so a caller sees 1 or 0.
					setResult(wifiStatus);

					if (gpsStatus == 1) {
						gpsOn = true;
						// false applies only the UI, so loading a saved GPS state does not echo a
						// request back to the server.
						applyGpsState(false);
						gpsCheckIcon.setImageResource(R.drawable.check_icon01);
						gpsWifiIcon.setImageResource(R.drawable.wifi_icon_on);
					} else {
						gpsOn = false;
						// Leaves the GPS check icons as they are when wifiStatus is 1, because
						// resetGps changes them only in Wi-Fi-off state.
						resetGps();
					}

					Logger.log("ActivityRenewalWifi","str_macAddress : " +savedMac);
					Logger.log("ActivityRenewalWifi","str_ssid : " +savedSsid);

					Logger.log("ActivityRenewalWifi","int_wifiSttus : " +wifiStatus);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	//change 버튼 눌렀을때 실행
	public void  showChangeDialog(){
		// 접속 중인 wifi 정보가 없으면 등록된 wifi를 null 값으로 덮어쓰지 않도록 안내만 한다.
		if(currentSsid == null){
			Toast.makeText(getApplicationContext(), "wifiを接続してください。", Toast.LENGTH_LONG).show();
			return;
		}
		// Reached from the change button; wifiStatus is sent unchanged, so this replaces the
		// registered SSID and BSSID without changing the on/off state.
		final AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("現在の機器に設定されている\n'"+currentSsid+"'に変更しますか?"+"\n（違う場合は、Wi-Fiをリセットした後、再度お試しください。）");

		alertDialogBuilder.setPositiveButton("変更",
				new DialogInterface.OnClickListener() {
					@Override
					public void  onClick(DialogInterface dialog,int which) {
						registerTask = new RegisterTask();

						// Registers the currently connected network, not the saved one, together
						// with the current GPS fields so they are not overwritten on the server.
						String str_url = "https://wifi-server.example/m/er/wifi/m.WifiInst.do?" +
								"storeId=" + storeId +
								"&macAdres=" + currentBssid +
								"&wifiSttus=" + wifiStatus +
								"&wifiNm=" + urlEncoder.encode(currentSsid) +
								"&gpsAdres=" + urlEncoder.encode(gpsAddress) +
								"&gpsLatitude=" + gpsLatitude +
								"&gpsLongitude=" + gpsLongitude +
								"&gpsSttus=" + gpsStatus;

						Logger.log(tag, str_url);
						registerTask.execute(new String[]{str_url});
					}
				});

		alertDialogBuilder.setNegativeButton("いいえ",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						Toast.makeText(getApplicationContext(), "キャンセルされました。", Toast.LENGTH_SHORT).show();
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.show();
		// Looked up after show(), because the dialog's message view exists only once the dialog
		// has been shown.
		TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
		messageView.setGravity(Gravity.CENTER);
	}


	/**
	 * Called from the Wi-Fi toggle only after wifiConnected is true, wifiStatus has been set to 1
	 * and resetGps has cleared gpsStatus, so the registration carries wifiSttus=1 and gpsSttus=0.
	 */
	public void  confirmWifiChange(){
		final AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("現在の機器に設定されている\n'"+currentSsid+"'に変更しますか?"+"\n（違う場合は、Wi-Fiをリセットした後、再度お試しください。）");

		alertDialogBuilder.setPositiveButton("登録",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						//저장된 데이터 없음 : 등록창 열림 -> 디비에 저장 후 데이터 재조회해서 결과값 글로벌 변수에 저장
						// -> 현재상태 on, 보낸 값으로 ssid 값 Mac 값 저장 및 연결
						registerTask = new RegisterTask();

						// On success, handleResult calls loadWifiInfo, which sets hasSavedWifi and
						// the saved fields from the server's copy.
						String str_url = "https://wifi-server.example/m/er/wifi/m.WifiInst.do?" +
								"storeId=" + storeId +
								"&macAdres=" + currentBssid +
								"&wifiSttus=" + wifiStatus +
								"&wifiNm=" + urlEncoder.encode(currentSsid) +
								"&gpsAdres=" + urlEncoder.encode(gpsAddress) +
								"&gpsLatitude=" + gpsLatitude +
								"&gpsLongitude=" + gpsLongitude +
								"&gpsSttus=" + gpsStatus;

						Logger.log(tag, str_url);
						registerTask.execute(new String[]{str_url});
					}
				});

		alertDialogBuilder.setNegativeButton("いいえ",
				new DialogInterface.OnClickListener() {
					@Override
					public void  onClick(DialogInterface dialog,int which) {
						Toast.makeText(getApplicationContext(), "キャンセルされました。", Toast.LENGTH_SHORT).show();
						dialog.cancel();
						// 토글 버튼 on 이미지에서 off 이미지로 변경 , 와이파이 상태 변수 : 0
						wifiToggle.setImageResource(R.drawable.toggle_off);
						// Undoes the toggle-on done in onClick, so a cancelled first registration
						// leaves Wi-Fi off.
						wifiStatus = 0;
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.show();
		TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
		messageView.setGravity(Gravity.CENTER);
	}


	/**
	 * Also runs in onResume, so returning from the system Wi-Fi settings picks up a new
	 * connection.
	 */
	public void checkNetworkState(){
		ConnectivityManager manager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Checked before Wi-Fi, so when both report connected the Wi-Fi branch below wins and
		// wifiConnected ends true.
		if (mobile != null && mobile.isConnected()) {
			Logger.log(tag, "모바일접속");
			wifiConnected = false;

		}

		if (wifi.isConnected()) {
			wifiConnected = true;

			// The application context is used to get the Wi-Fi service rather than the activity.
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// wifiManager 로 부터 WiFi 정보를 가져옵니다.
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			// BSSID 가 없으면 Wi-Fi 확인 안내, 있으면 현재 접속 정보 저장
			if(String.valueOf(wifiInfo.getBSSID()).equals("null")){
				Toast.makeText(getApplicationContext(), "Wi-Fiを確認してください。", Toast.LENGTH_LONG).show();
			}else{
				// currentSsid and currentBssid are set together, which updateWifiStatusIcons
				// relies on when it calls currentBssid.equals after checking only currentSsid.
				currentSsid = trimQuotes(wifiInfo.getSSID());
				currentBssid = wifiInfo.getBSSID();
				Logger.log(tag, "StoreId : " + storeId);

				Logger.log(tag, "SSID : " + wifiInfo.getSSID());
				Logger.log(tag, "getBSSID : " + wifiInfo.getBSSID());
				Logger.log(tag, "getHiddenSSID : " + String.valueOf(wifiInfo.getHiddenSSID()));
				Logger.log(tag, "getIpAddress : " + String.valueOf(wifiInfo.getIpAddress()));
				Logger.log(tag, "getNetworkId : " + String.valueOf(wifiInfo.getNetworkId()));
				Logger.log(tag, "getMacAddress : " + wifiInfo.getMacAddress());
				Logger.log(tag, "getRssi : " + String.valueOf(wifiInfo.getRssi()));
				Logger.log(tag, "getSupplicantState : " + wifiInfo.getSupplicantState());
				Logger.log(tag, "getBSSID : " + currentBssid);

			}
		}
	}

	/**
	 * Android reports a UTF-8 SSID wrapped in double quotes; for example "\"Shop\"" becomes Shop.
	 * Every quote is removed, including any inside the name.
	 */
	public String trimQuotes(String s){
		String finalstr = s.trim().replaceAll("\"", "");
		Logger.log(tag, "quotesCheck : " + finalstr);

		return finalstr;
	}

	/**
	 * Switches the screen to GPS mode and turns the Wi-Fi toggle off; with sendRequest true it
	 * also saves to the server.
	 */
	private void applyGpsState(boolean sendRequest) {
		wifiToggle.setImageResource(R.drawable.toggle_off);
		wifiCenterLine.setVisibility(View.GONE);
		wifiConnectedLine.setVisibility(View.INVISIBLE);

		gpsToggle.setImageResource(R.drawable.toggle_on);
		gpsConnectedLine.setVisibility(View.VISIBLE);
		gpsCenterLine.setVisibility(View.VISIBLE);
		gpsConnectedText.setText(gpsAddress);
		gpsConnectedText.setTextColor(Color.parseColor("#000000"));

		// The server is updated only when an address exists; with an empty address the GPS line
		// shows empty and gpsStatus stays unchanged until the map picker supplies one.
		if (sendRequest && gpsAddress != null && !gpsAddress.equalsIgnoreCase("")) {
			// Set before sendGpsRequest because that method reads both fields into the query.
			gpsStatus = 1;
			wifiStatus = 0;
			sendGpsRequest();
		}
	}

	private void toggleGps() {
		if (!gpsOn) {
			gpsOn = true;
			applyGpsState(true);
		} else {
			gpsOn = false;
			// resetGps runs first so that gpsStatus is 0 when sendGpsRequest builds the URL.
			resetGps();
			sendGpsRequest();
		}
	}

	/**
	 * Sends the saved Wi-Fi identifiers, not the current ones, so a GPS change keeps the stored
	 * Wi-Fi record as it is.
	 */
	private void sendGpsRequest() {
		registerTask = new RegisterTask();
		String str_url = "https://wifi-server.example/m/er/wifi/m.WifiInst.do?" +
				"storeId=" + storeId +
				"&macAdres=" + savedMac +
				"&wifiSttus=" + wifiStatus +
				"&wifiNm=" + urlEncoder.encode(savedSsid) +
				"&gpsAdres=" + urlEncoder.encode(gpsAddress) +
				"&gpsLatitude=" + gpsLatitude +
				"&gpsLongitude=" + gpsLongitude +
				"&gpsSttus=" + gpsStatus;
		registerTask.execute(new String[]{str_url});
	}

	private void resetGps() {
		gpsConnectedText.setText("");
		gpsToggle.setImageResource(R.drawable.toggle_off);
		gpsConnectedLine.setVisibility(View.INVISIBLE);
		gpsCenterLine.setVisibility(View.GONE);
		gpsConnectedText.setTextColor(Color.parseColor("#e0e0e0"));
		// In Wi-Fi mode the shared check icons are left alone, since the Wi-Fi path sets them.
		if (wifiStatus == 0) {
			gpsCheckIcon.setImageResource(R.drawable.check_icon02);
			gpsWifiIcon.setImageResource(R.drawable.wifi_icon_off);
		}
		// Because of this, callers that send a request after resetGps always send gpsSttus=0.
		gpsStatus = 0;
	}
	// bind view
	public void bindViews() {
		// Must run before setListeners and loadWifiInfo, which dereference these fields.
		wifiCheckIcon = (ImageView)findViewById(R.id.iv_wifi_checkOnOff);
		wifiOnOffIcon = (ImageView)findViewById(R.id.iv_wifi_wifiOnOff);
		connectedWifiName = (TextView)findViewById(R.id.tv_wifo_connectedWifiName);
		wifiChangeBtn = (ImageButton)findViewById(R.id.ib_wifi_changeBtn);
		wifiCenterLine = (LinearLayout)findViewById(R.id.ll_wifi_centerLine);
		wifiConnectedLine = (RelativeLayout)findViewById(R.id.ll_wifi_connectedLine);
		wifiToggle = (ImageButton)findViewById(R.id.ib_wifi_toggle);
		wifiBack = (ImageButton)findViewById(R.id.ib_wifi_back);
		gpsToggle = (ImageButton)findViewById(R.id.ib_gps_toggle);
		gpsChangeBtn = (ImageButton)findViewById(R.id.ib_gps_changeBtn);
		gpsConnectedLine = (RelativeLayout)findViewById(R.id.ll_gps_connectedLine);
		gpsCheckIcon = (ImageView)findViewById(R.id.iv_gps_checkOnOff);
		gpsWifiIcon = (ImageView)findViewById(R.id.iv_gps_wifiOnOff);
		gpsCenterLine = (LinearLayout)findViewById(R.id.ll_gps_centerLine);
		gpsConnectedText = (TextView)findViewById(R.id.tv_gps_connectedWifiName);
	}
	//set listener
	public void setListeners(){
		// All five buttons share this activity's onClick, which dispatches on the view id.
		wifiChangeBtn.setOnClickListener(this);
		wifiToggle.setOnClickListener(this);
		wifiBack.setOnClickListener(this);
		gpsChangeBtn.setOnClickListener(this);
		gpsToggle.setOnClickListener(this);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// "변경" button to choose address from map
		if (requestCode == 200 && resultCode == 200 && data != null) {
			String addr = data.getStringExtra("address");
			// A missing coordinate defaults to 0.0.
			double lat = data.getDoubleExtra("lat", 0.0);
			double lng = data.getDoubleExtra("lon", 0.0);

			gpsConnectedText.setText(addr);
			gpsCheckIcon.setImageResource(R.drawable.check_icon01);
			gpsWifiIcon.setImageResource(R.drawable.wifi_icon_on);

			gpsAddress = addr;
			gpsLatitude = lat;
			gpsLongitude = lng;
			// Choosing a location puts the store in GPS mode; wifiStatus is cleared here so the
			// request records Wi-Fi as off.
			gpsStatus = 1;
			wifiStatus = 0;

			sendGpsRequest();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ib_wifi_changeBtn :
				Logger.log(tag, "click event : ib_wifi_changeBtn");
				// change button 클릭 작업
				showChangeDialog();
				break;
			case R.id.ib_wifi_toggle :
				Logger.log(tag, "click event : ib_wifi_changeBtn : " + wifiStatus);
				// 토글 버튼 클릭 작업
				if(wifiStatus==1){//토글 닫기가 될수 있도록 하는것 : 화면 뿐만 아니라 디비 조회해서 데이터까지
					 Logger.log(tag, "와이파이 스테이터스 : 동작중");
					//현재 와이파이 상태 off 시키는 함수
					wifiStatus = 0;
					// The UI is switched off immediately, before the server replies; on success
					// the reload re-applies the server's state.
					wifiToggle.setImageResource(R.drawable.toggle_off);
					wifiCenterLine.setVisibility(View.GONE);
					wifiConnectedLine.setVisibility(View.INVISIBLE);
					//와이파이 변수 0 으로 , 와이파이 등록 창 꺼지며, wifi 바 꺼진다.
					registerTask = new RegisterTask();

					String str_url;
					// Without a saved record there are no saved identifiers, so the current
					// connection's values are sent instead.
					if(hasSavedWifi){
						Logger.log(tag, "와이파이 정보 : 존재함 : 등록창 열림");
						str_url = "https://wifi-server.example/m/er/wifi/m.WifiInst.do?" +
								"storeId=" + storeId +
								"&macAdres=" + savedMac +
								"&wifiSttus=" + wifiStatus +
								"&wifiNm=" + urlEncoder.encode(savedSsid) +
								"&gpsAdres=" + urlEncoder.encode(gpsAddress) +
								"&gpsLatitude=" + gpsLatitude +
								"&gpsLongitude=" + gpsLongitude +
								"&gpsSttus=" + gpsStatus;
					}else{
						Logger.log(tag, "와이파이 정보 : 없음 ");
						str_url = "https://wifi-server.example/m/er/wifi/m.WifiInst.do?" +
								"storeId=" + storeId +
								"&macAdres=" + currentBssid +
								"&wifiSttus=" + wifiStatus +
								"&wifiNm=" + urlEncoder.encode(currentSsid) +
								"&gpsAdres=" + urlEncoder.encode(gpsAddress) +
								"&gpsLatitude=" + gpsLatitude +
								"&gpsLongitude=" + gpsLongitude +
								"&gpsSttus=" + gpsStatus;
					}
					Logger.log(tag, str_url);
					registerTask.execute(new String[]{str_url});

				}else{
					 Logger.log(tag, "와이파이 스테이터스 : 미동작중");
					//와이파이 변수 1 로, 등록창 켜주며, 와이파이바 켜진다.
					// DB 에 저장 된 값이 없으면 - > 등록창 열기
					if(!wifiConnected){
						Toast.makeText(getApplicationContext(), "wifiを接続してください。", Toast.LENGTH_LONG).show();
						// wifiStatus stays 0 here; onResume refreshes the connection state when
						// the user comes back.
						startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}else{
						wifiStatus = 1;
						wifiToggle.setImageResource(R.drawable.toggle_on);

						gpsToggle.setImageResource(R.drawable.toggle_off);
						// A first registration needs confirmation; a network already saved is
						// switched on without asking.
						if(!hasSavedWifi){
							Logger.log(tag, "와이파이 정보 : 전혀 없음 : 등록창 열림");
							resetGps();
							confirmWifiChange();
						}else{
							Logger.log(tag, "와이파이 정보 : 존재함 디비에서 가져온 값은 : 와이파이 이름 : "+savedSsid);

							wifiCenterLine.setVisibility(View.VISIBLE);
							wifiConnectedLine.setVisibility(View.VISIBLE);
							gpsConnectedLine.setVisibility(View.INVISIBLE);
							updateWifiStatusIcons();
							// Called after wifiStatus is set to 1, so the GPS check icons are not
							// reset, but gpsStatus becomes 0 before the URL is built.
							resetGps();

							registerTask = new RegisterTask();

							String str_url = "https://wifi-server.example/m/er/wifi/m.WifiInst.do?" +
									"storeId=" + storeId +
									"&macAdres=" + savedMac +
									"&wifiSttus=" + wifiStatus +
									"&wifiNm=" + urlEncoder.encode(savedSsid) +
									"&gpsAdres=" + urlEncoder.encode(gpsAddress) +
									"&gpsLatitude=" + gpsLatitude +
									"&gpsLongitude=" + gpsLongitude +
									"&gpsSttus=" + gpsStatus;

							Logger.log(tag, str_url);
							registerTask.execute(new String[]{str_url});
						}
					}
				}

				break;

			case R.id.ib_wifi_back:
				Logger.log(tag, "click event : ib_wifi_back");
				finish();
				break;

			case R.id.ib_gps_changeBtn:
				// Its result arrives in onActivityResult under request code 200.
				startActivityForResult(new Intent(this, ActivityGpsMap.class), 200);
				break;

			case R.id.ib_gps_toggle:
				toggleGps();
				break;
			default :
				break;
		}

	}

	/**
	 * Order matters: StrictMode is relaxed before any network call, requestWindowFeature comes
	 * before setContentView, and views are bound before data loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// permitAll lets loadWifiInfo, and the reloads from onPostExecute, do network I/O on the
		// main thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				window.setStatusBarColor(Color.parseColor("#52bd1f"));
			}
			StrictMode.setThreadPolicy(policy);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renewal_wifi_setting);
		Logger.log(tag, "onCreate");
		// 기본 클래스 오브젝트 생성
		streamReader = new StreamReader();
		prefStore = new PrefStore(this);
		urlEncoder = new UrlEncoder();

		//액티비티 로딩 시 Intent 전달받은 데이터 처리
		storeId  = getIntent().getExtras().getString("storeId");
		// storeId above comes from the launching intent's extras; getExtras() returning null would
		// throw before the screen is built.
		bindViews();
		setListeners();
		checkNetworkState();
		loadWifiInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkNetworkState();
	}

	/**
	 * A raw AsyncTask: execute receives a String[], which Java passes directly as the Object...
	 * array, so the (String[]) cast in doInBackground succeeds.
	 */
	private class RegisterTask extends AsyncTask {

		/**
		 * Reads the body only on HTTP 200; any other status or any exception returns an empty or
		 * partial string, which handleResult treats as a failure.
		 */
		protected String request(String... params) {
			URL url;
			HttpURLConnection conn;
			BufferedReader reader;
			String serverURL;
			StringBuilder result = new StringBuilder();
			String read = "";

			serverURL=params[0];

			try {
				url = new URL(serverURL);
				conn = (HttpURLConnection)url.openConnection();

				if(conn != null) {
					// Limits only the connection phase to 3000 ms; no read timeout is set.
					conn.setConnectTimeout(3000);
					conn.setUseCaches(false);

					if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
						while(true) {
							read = reader.readLine();
							if(read == null) {
								break;
							} else {
								result.append(read);
							}
						}
						reader.close();
					}
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result.toString();
		}

		/**
		 * Runs on the main thread via onPostExecute; a substring test for "success" decides
		 * whether to reload from the server.
		 */
		protected void handleResult(String result) {
			Logger.log(tag, "onPostExecute : " + result);

			if(result.contains("success") ){
				loadWifiInfo();
			}else{
				Toast.makeText(getApplicationContext(), "wifi登録に失敗しました。", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Object doInBackground(Object... params) {
			return request((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result){
			handleResult((String)result);
		}

	}

	// 접속 중인 wifi가 등록된 정보와 일치하면 연결 아이콘 표시
	public void updateWifiStatusIcons(){
		// Both SSID and BSSID must equal the saved values; a network with the same name but a
		// different access point shows as not connected.
		if(currentSsid != null && currentSsid.equals(savedSsid) && currentBssid.equals(savedMac)){
			wifiCheckIcon.setImageResource(R.drawable.check_icon01);
			wifiOnOffIcon.setImageResource(R.drawable.wifi_icon_on);
			connectedWifiName.setTextColor(Color.parseColor("#000000"));
		}else{
			wifiCheckIcon.setImageResource(R.drawable.check_icon02);
			wifiOnOffIcon.setImageResource(R.drawable.wifi_icon_off);
			connectedWifiName.setTextColor(Color.parseColor("#e0e0e0"));
		}
	}
}

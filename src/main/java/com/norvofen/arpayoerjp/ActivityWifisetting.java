/*
 * Lets a store register the Wi-Fi network the device is on with a remote service, and shows the
 * network already on record. onCreate reads the storeId extra and shows the current SSID. Each
 * onResume fetches the registered network for that store on the main thread and fills the fields
 * and the on/off button. The refresh button copies the live SSID and BSSID into wifiName and
 * macAddress, and the add button sends those fields plus wifiStatus through RegisterTask. A
 * successful registration sets registered, which both ways out turn into RESULT_FIRST_USER for the
 * calling screen instead of RESULT_CANCELED.
 */
package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.util.Logger;
import com.norvofen.util.PrefStore;
import com.norvofen.util.StreamReader;
import com.norvofen.util.UrlEncoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 매장 WIFI설정 화면
 */

public class ActivityWifisetting extends Activity implements View.OnClickListener {
    // 검색된 와이파이의 SSID를 보여주는 TextView
    TextView ssidText;
    // 등록된 와이파이를 보여주는 TextView
    TextView wifiStatusText;
    // 현재 접속되어있는 와이파이의 SSID를 보여주는 TextView
    TextView currentWifiText;

    // 뒤로가기 ImageButton
    ImageButton backButton;
    // 사용여부 설정하는 OnOff ImageButton
    ImageButton onOffButton;
    // 와이파이 상태를 보여주는 ImageView
    ImageView wifiStateImage;
    // 새로고침 ImageButton
    ImageButton refreshButton;
    // 와이파이 등록 ImageButton
    ImageButton addButton;

    /**
     * 와이파이의 이름(SSID)
     */
    String wifiName;

    /**
     * 와이파이의 MAC어드레스(BSSID)
     */
    String macAddress;
    /**
     * Store key read from the "storeId" intent extra in onCreate and put into both request URLs as
     * it stands, without encoding.
     */
    String storeId;

    // 와이파이 등록시 사용
    int wifiStatus;
    /**
     * Set only after RegisterTask gets a success reply. It decides which result code the caller
     * receives when this screen closes.
     */
    boolean registered = false;

    // 디버그용
    final String logTag = "ActivityWifiSetting";
    /**
     * Turns the onResume response stream into the String that is then parsed as JSON.
     */
    StreamReader jsonReader;
    // 인코더
    UrlEncoder encoder;
    /**
     * Holds the latest registration task. A new one is made for each add click, because an
     * AsyncTask instance can be executed only once.
     */
    RegisterTask registerTask;
    PrefStore prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Directly run on main thread
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            // Allowing everything means the synchronous HttpURLConnection call in onResume, made
            // on the main thread, does not raise NetworkOnMainThreadException on newer releases.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // requestWindowFeature must be called before setContentView, so the title bar is hidden
        // before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifisetting);
        Logger.log(logTag, "onCreate");


        this.jsonReader = new StreamReader();
        this.prefs = new PrefStore(this);
        this.encoder = new UrlEncoder();
        // The launching intent must carry extras, because getExtras() is dereferenced directly. A
        // missing "storeId" key leaves storeId null.
        this.storeId = getIntent().getExtras().getString("storeId");


        // Views must be bound before listeners are attached and before the current SSID is written
        // into currentWifiText.
        bindViews();
        bindListeners();
        loadCurrentSsid();
    }

    /**
     * 큰따옴표를 모두 제거해준다.
     *
     * @param txt 문자열
     * @return 앞뒤 공백과 따옴표를 걸러낸 문자열
     */
    public String stripQuotes(String txt) {
        // Removes every double quote, not only the outer ones, after trimming. For example, the
        // name Cafe wrapped in quote marks, as WifiManager reports it, comes back as Cafe. A null
        // argument throws NullPointerException at trim.
        String quotesCheck = txt.trim().replaceAll("\"", "");
        Logger.log(logTag, "quotesCheck########### : " + quotesCheck);
        return quotesCheck;
    }

    /**
     * 각 뷰객체를 가져온다.
     */
    public void bindViews() {
        backButton = (ImageButton) findViewById(R.id.add_store_back);
        onOffButton = (ImageButton) findViewById(R.id.wifi_onOff);
        wifiStateImage = (ImageView) findViewById(R.id.wifi_state);
        ssidText = (TextView) findViewById(R.id.ssid);
        currentWifiText = (TextView) findViewById(R.id.tv_now_wifi);
        wifiStatusText = (TextView) findViewById(R.id.wifi_text);
        refreshButton = (ImageButton) findViewById(R.id.wifi_refl);
        addButton = (ImageButton) findViewById(R.id.wifi_add);

    }

    /**
     * 각 뷰객체의 리스너를 셋팅한다.
     */
    public void bindListeners() {
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        onOffButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    /**
     * 현재 접속중인 SSID를 처음실행했을때 가져와 셋팅한다.
     */
    public void loadCurrentSsid() {
        // Fills only the current-network label and wifiName. ssidText and macAddress stay empty
        // here, so registration still needs a refresh or a record loaded in onResume.
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // 모바일
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // 와이파이
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // The mobile-network check only logs; it changes no state.
        if (mMobile != null && mMobile.isConnected()) {
            Logger.log(logTag, "모바일접속");
        }
        if (mWifi.isConnected()) {
            // WifiManager usually reports the SSID wrapped in double quotes, and stripQuotes
            // removes them before display.
            wifiName = stripQuotes(((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID());
            currentWifiText.setText(wifiName);
        }
    }

    /**
     * refreshWifiInfo
     * 현재 접속되어있는 와이파이 정보를 다시 셋팅한다.
     */
    public void refreshWifiInfo() {
        // Unlike loadCurrentSsid, this fills ssidText and both values the add request sends,
        // wifiName and macAddress. Nothing changes when Wi-Fi is not connected.
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mMobile != null && mMobile.isConnected()) {
            Logger.log(logTag, "모바일접속");
        }
        if (mWifi.isConnected()) {
            WifiInfo wifiInfo = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();

            // String.valueOf turns a null BSSID into the text "null", so this test catches a null
            // BSSID as well as that literal text. In that case only a toast is shown and the
            // fields keep their earlier values.
            if (String.valueOf(wifiInfo.getBSSID()).equals("null")) {
                Toast.makeText(
                        getApplicationContext(),
                        "와이파이를 확인하세요.",
                        Toast.LENGTH_LONG
                ).show();
            } else {
                // ssidText receives the name here, and ssidText being non-empty is what the add
                // button checks.
                wifiName = stripQuotes(wifiInfo.getSSID());
                ssidText.setText(wifiName);
                macAddress = wifiInfo.getBSSID();

                // These calls only log; none of them change state.
                Logger.log(logTag, "StoreId : " + storeId);
                Logger.log(logTag, "SSID : " + wifiInfo.getSSID());
                Logger.log(logTag, "getBSSID : " + wifiInfo.getBSSID());
                Logger.log(logTag, "getHiddenSSID : " + String.valueOf(wifiInfo.getHiddenSSID()));
                Logger.log(logTag, "getIpAddress : " + String.valueOf(wifiInfo.getIpAddress()));
                Logger.log(logTag, "getNetworkId : " + String.valueOf(wifiInfo.getNetworkId()));
                Logger.log(logTag, "getMacAddress : " + wifiInfo.getMacAddress());
                Logger.log(logTag, "getRssi : " + String.valueOf(wifiInfo.getRssi()));
                Logger.log(logTag, "getSupplicantState : " + wifiInfo.getSupplicantState());
                macAddress = macAddress;
                Logger.log(logTag, "getBSSID : " + macAddress);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 등록이 완료되었을때는 앞화면에서도 변경을 해준다.
        if (registered) {
            // Uses the same rule as the back button in onClick, so both ways out report the same
            // result code.
            setResult(Activity.RESULT_FIRST_USER);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // All four buttons share this listener, which bindListeners attaches, so the view id picks
        // the action.
        switch (v.getId()) {
            case R.id.add_store_back:
                Logger.log(logTag, "add_store_back");
                // 등록이 완료되었을때는 앞화면에서도 변경을 해준다.
                if (registered) {
                    setResult(Activity.RESULT_FIRST_USER);
                } else {
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
                break;
            case R.id.wifi_refl:
                refreshWifiInfo();
                break;
            case R.id.wifi_onOff:
                // Toggle: 0 becomes 1 and any other value becomes 0. Only the field and the button
                // image change here; the server receives the value at the next add.
                if (wifiStatus == 0) {
                    wifiStatus = 1;
                    onOffButton.setImageResource(R.drawable.btn_wifi_select);
                } else {
                    wifiStatus = 0;
                    onOffButton.setImageResource(R.drawable.btn_wifi_unselect);
                }
                break;

            case R.id.wifi_add:
                // ssidText stays empty until refreshWifiInfo or onResume fills it, so this blocks
                // a request before any network has been picked up.
                if (ssidText.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "wifi 검색을 실행해주세요.", Toast.LENGTH_LONG).show();
                } else {
                    // 매장등록 서버에 Wifi값 등록
                    wifiStateImage.setImageResource(R.drawable.img_wifion_setting);
                    // The registered image and label change before the reply arrives. A failed
                    // reply later resets only the add button image.
                    wifiStatusText.setText("등록된 WiFi: " + wifiName);


                    registerTask = new RegisterTask();
                    // storeId, macAddress and wifiStatus go into the query as they stand, and only
                    // wifiName passes through encoder, because an SSID may hold spaces or other
                    // characters not allowed in a query. A BSSID such as 00:11:22:33:44:55 is sent
                    // unescaped.
                    String registUrl = "https://server.example/m/er/wifi/m.WifiInst.do" +
                            "?storeId=" + storeId +
                            "&macAdres=" + macAddress +
                            "&wifiSttus=" + wifiStatus +
                            "&wifiNm=" + encoder.encode(wifiName);

                    // wifi등록 서버 전송값 보기
                    Logger.log(logTag, registUrl);
                    // Runs fetchUrl off the main thread; onPostExecute then updates registered and
                    // the add button on the UI thread.
                    registerTask.execute(registUrl);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, not only the first. A record saved on the server
        // therefore replaces whatever the fields held, including values picked up by a refresh.
        super.onResume();

        /**
         * 등록된 WiFi정보를 조회하는 서버와의 연결 및 세팅부분
         */
        try {
            // This request is synchronous on the main thread, so the UI waits until the reply
            // arrives or the request fails.
            URL wifiInfoUrl = new URL("https://server.example/m/er/wifi/m.WifiInfo.do?storeId=" + storeId);
            Logger.log(logTag, wifiInfoUrl.toString());
            HttpURLConnection urlConnection = (HttpURLConnection) wifiInfoUrl.openConnection();
            urlConnection.connect();

            InputStream urlInputStream = urlConnection.getInputStream();
            String result = jsonReader.read(urlInputStream);


            try {
                JSONObject json = new JSONObject(result);
                // getString throws JSONException when a key is missing. That lands in the catch
                // below and leaves the screen unchanged.
                String resultStatus = json.getString("result");
                if (resultStatus.equalsIgnoreCase("success")) {
                    // macAdres값이 null이 아닐 경우에만 셋팅한다.
                    if (!json.getString("macAdres").contains("null")) {
                        // The test uses contains, not equals, so any value holding the text null
                        // anywhere is skipped.
                        macAddress = json.getString("macAdres");
                        wifiName = json.getString("wifiNm");
                        wifiStatus = json.getInt("wifiSttus");

                        wifiStateImage.setImageResource(R.drawable.img_wifion_setting);
                        wifiStatusText.setText("등록된 WiFi: " + wifiName);
                        // Filling ssidText here lets the add button resend this record without a
                        // refresh.
                        ssidText.setText(wifiName);


                        // 사용여부 버튼 셋팅
                        if (wifiStatus == 1) {
                            // Any status other than 1 is stored as 0, so the field holds only 0 or
                            // 1 from here on. For example, a reply of 2 shows the unselected
                            // image, and a later toggle sends 1.
                            wifiStatus = 1;
                            onOffButton.setImageResource(R.drawable.btn_wifi_select);
                        } else {
                            wifiStatus = 0;
                            onOffButton.setImageResource(R.drawable.btn_wifi_unselect);
                        }

                        Logger.log(logTag, "str_macAddress : " + macAddress);
                        Logger.log(logTag, "str_ssid : " + wifiName);
                        Logger.log(logTag, "int_wifiSttus : " + wifiStatus);
                    } else {
                        Logger.log(logTag, "str_macAddress : " + "값이 없다");
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            // A network failure is only printed, and the screen keeps whatever it showed before.
            e.printStackTrace();
        }
    }


    /**
     * wifi 등록요청 테스크
     */
    private class RegisterTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... url) {
            // Passes the varargs array through, but fetchUrl reads only its first URL.
            return fetchUrl(url);
        }

        @Override
        protected void onPostExecute(String result) {
            Logger.log(logTag, "onPostExecute : " + result);

            // This is a substring match on the raw text, not a JSON parse. The empty string
            // returned by a failed request falls into the else branch.
            if (result.contains("success")) {
                Toast.makeText(
                        getApplicationContext(),
                        "wifi 등록이 완료되었습니다.",
                        Toast.LENGTH_LONG
                ).show();

                // Stays true for the rest of this activity; a later failed attempt does not clear
                // it.
                registered = true;
                addButton.setImageResource(R.drawable.btn_wifi_register02);


            } else {
                Toast.makeText(
                        getApplicationContext(),
                        "wifi 등록을 실패하였습니다.",
                        Toast.LENGTH_LONG
                ).show();

                addButton.setImageResource(R.drawable.btn_wifi_register01);
            }
        }


        /**
         * 서버 등록후 결과값을 받아오는 부분
         *
         * @param urlString 요청할 URL
         * @return 서버로부터 받은 결과 문자열
         */
        protected String fetchUrl(String... urlString) {
            // Stays empty unless the response code is 200, so connection errors and non-200
            // replies all return "".
            StringBuilder stringBuilder = new StringBuilder();
            try {
                // 정해진 서버로 등록요청을 요청/응답
                URL url = new URL(urlString[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                if (urlConnection != null) {
                    // 3000 ms bounds only the connect step; reading uses the connection's default
                    // read timeout.
                    urlConnection.setConnectTimeout(3000);
                    urlConnection.setUseCaches(false);
                    // getResponseCode connects and sends the GET itself, so no explicit connect
                    // call is needed.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                        while (true) {
                            String line = bufferedReader.readLine();
                            if (line == null) {
                                break;
                            }
                            // Lines are joined without separators, so a multi-line body comes back
                            // as one line; the success check does not depend on line breaks.
                            stringBuilder.append(line);
                        }
                        bufferedReader.close();
                    }
                    urlConnection.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return stringBuilder.toString();
        }
    }
}

/*
 * Shows the settings menu: the stored account id, plus entries for editing the profile, logging
 * out, withdrawing and going back. Editing the profile first fetches the user's info with
 * OptionsRequestTask, using the "esntlId" preference. The raw response body is then handed to
 * ActivityMyinfo_v2 as the "totalData" extra, and an empty body or one containing "fail" shows a
 * toast instead. Logging out sets the "state" and "restUpDialog" preferences to "false" and
 * restarts at the login screen in a fresh task.
 */
package com.norvofen.arpayoerjp.option;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.ActivityLogin;
import com.norvofen.arpayoerjp.R;
import com.norvofen.arpayoerjp.v2.option.ActivityMyinfo_v2;
import com.norvofen.util.Logger;
import com.norvofen.util.PrefStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActivityOptions extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tag passed to Logger by every log call here.
     */
    final String tag = "ActivityOptions";

    // 상단 바
    ImageButton backButton;

    // 유저 정보
    TextView accountText;

    // 각종 버튼
    LinearLayout editMyInfoLayout;
    LinearLayout logoutLayout;
    LinearLayout withdrawLayout;

    /**
     * Replaced by a new instance on each profile tap, because an AsyncTask can be executed only
     * once.
     */
    OptionsRequestTask requestTask;
    /**
     * Built at field initialisation with this activity, before onCreate runs.
     */
    PrefStore preferences = new PrefStore(this);

    //================================================================================
    // bindViews
    //================================================================================
    public void bindViews(){

        // Left unset here; onResume fills it each time the screen comes back.
        accountText = (TextView) findViewById(R.id.tv_option_account);

        // 아이디
        editMyInfoLayout = (LinearLayout) findViewById(R.id.ll_edit_myInfo);
        logoutLayout = (LinearLayout) findViewById(R.id.ll_logout);
        withdrawLayout = (LinearLayout) findViewById(R.id.ll_go_withdraw);

        // 기타부분
        backButton = (ImageButton) findViewById(R.id.ib_option_back);
    }

    //================================================================================
    // setListener
    //================================================================================
    public void setListeners(){

        // 아이디
        editMyInfoLayout.setOnClickListener(this);
        // Needs bindViews to have run first, or these layouts are still null.
        logoutLayout.setOnClickListener(this);
        withdrawLayout.setOnClickListener(this);

        // 기타부분
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            // 아이디
            case R.id.ll_edit_myInfo:
                Logger.log(tag, "내 정보 수정");

                // Each tap starts its own request; the next screen opens only after the reply
                // arrives.
                requestTask = new OptionsRequestTask();
                // esntlId is taken from preferences and appended without encoding.
                String url = "https://api-server.example/m/er/myInfo/m.getMyInfo.do?esntlId="+preferences.getString("esntlId","");
                Logger.log(tag, "##ib_find_id## : " + url);
                requestTask.execute(new String[]{url});
                break;

            case R.id.ll_logout:
                Logger.log(tag, "로그아웃");
                // Both flags are written as the string "false", not as booleans.
                preferences.putString("state","false");
                preferences.putString("restUpDialog","false");
                Intent intent = new Intent(this, ActivityLogin.class);
                // Clears the current task, so back from the login screen does not return to this
                // menu.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;

            case R.id.ll_go_withdraw:
                Logger.log(tag, "탈퇴");
                // Launched without flags, so this menu stays underneath the withdrawal screen.
                Intent withdrawIntent = new Intent(this, ActivityWithdrawal.class);
                startActivity(withdrawIntent);
                break;

            // 기타
            case R.id.ib_option_back:
                Logger.log(tag, "뒤로가기");
                finish();
                break;

        }
    }

    //================================================================================
    // AsyncTask <Params, Progress, Result>
    // execute(Params...) → onPreExecute()
    //                     → doInBackground(Params...) → onProgressUpdate(Progress...)
    //                     → onPostExecute(Result)
    //================================================================================

    private class OptionsRequestTask extends AsyncTask {

        //---------------------------------------------------------------------------------------
        // 1) fetch : 백그라운드에서 실행될 동작
        //---------------------------------------------------------------------------------------
        protected String fetch(String... urls) {
            StringBuilder results = new StringBuilder();
            try {
                // Only the first URL is used.
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(urls[0]).openConnection();
                if (urlConnection != null) {
                    urlConnection.setConnectTimeout(10*1000); // 10 sec
                    urlConnection.setUseCaches(false);
                    // A status other than 200 skips reading and leaves the result empty.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                        while (true) {
                            String line = br.readLine();
                            if (line == null) break;
                            results.append(line).append('\n');
                        }
                        br.close();
                    }
                    urlConnection.disconnect();
                }
            }   // end of try
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // Returns "" on any exception or non-200 status, which handleResponse treats as
            // failure.
            return results.toString();
        }   // end of fetch()

        //---------------------------------------------------------------------------------------
        // 2) handleResponse
        //---------------------------------------------------------------------------------------
        protected void handleResponse(String responseString) {
            super.onPostExecute(responseString);

            try{
                // 서버 반응 오류
                if(responseString.contains("fail") || responseString.isEmpty()){
                    Logger.log(tag, "onPostExecute : fail");
                    Toast.makeText(getApplicationContext(), "登録情報の取得に失敗しました", Toast.LENGTH_SHORT).show();
                }else{
                    // 총 데이터는 다음 엑티비티에서 사용된다.
                    Bundle bundle = new Bundle();
                    // The whole body, trailing newline included, is passed on unparsed; the next
                    // screen does the JSON parsing.
                    bundle.putString("totalData", responseString);
                    // Started without flags, so back from the profile screen returns here.
                    Intent intent = new Intent(ActivityOptions.this, ActivityMyinfo_v2.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }   // end of handleResponse()

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute is given a String[] with one URL.
            return fetch((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, which lets handleResponse show a toast or start an
            // activity.
            handleResponse((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }   // end of OptionsRequestTask

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // STATUS BAR Color Change
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setStatusBarColor(Color.parseColor("#52bd1f"));
            }
            StrictMode.setThreadPolicy(policy);
        }

        // Start Activity
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature is requested before super.onCreate and setContentView, as Android
        // requires.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        Logger.log(tag, "onCreate");

        bindViews();
        setListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed on every resume rather than once in onCreate, so the shown id follows the
        // current "id" preference.
        accountText.setText(preferences.getString("id",""));

    }
}

/*
 * Lets the user type a coupon key and checks it against the server. Tapping the add button builds
 * a GET URL from the stored "esntlId" preference and the URL-encoded key, then runs it on a
 * CheckCouponTask. The task reads the reply body on a worker thread. Back on the UI thread it
 * checks the JSON fields freeCoupon, result and couponUse, in that order, to choose which toast to
 * show. Only a couponUse of "complete" ends this screen and restarts the app at ActivityLogin with
 * a fresh task.
 */
package com.norvofen.arpayoerjp.coupon;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.ActivityLogin;
import com.norvofen.arpayoerjp.R;
import com.norvofen.util.Logger;
import com.norvofen.util.PrefStore;
import com.norvofen.util.UrlEncoder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCoupon extends AppCompatActivity implements View.OnClickListener{

    final String TAG = "ActivityCoupon";

    ImageButton backButton;
    ImageButton addButton;
    TextView couponKeyInput;

    UrlEncoder keyEncoder;

    /**
     * Created while the activity is being built, before onCreate runs; it is read only in onClick,
     * where a missing "esntlId" gives an empty string.
     */
    PrefStore prefs = new PrefStore(this) ;

    /**
     * Holds only the latest check; each tap replaces it, and any earlier task still running keeps
     * going and will still show its own toast.
     */
    CheckCouponTask checkTask;

    public void openLogin() {
        Intent intent = new Intent(this, ActivityLogin.class) ;
        // NEW_TASK with CLEAR_TASK removes every activity in the current task, so the login screen
        // becomes the only one left.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent) ;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){

            case R.id.ib_back_store:
                Logger.log(TAG, "뒤로가기 : " + backButton);
                finish();
                break;

            case R.id.ib_coupon_add:
                // Only an exactly empty field is rejected; a key of spaces passes and is sent
                // encoded.
                if(couponKeyInput.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "쿠폰번호를 입력하세요.", Toast.LENGTH_LONG).show();
                }else{
                    // Only the coupon key goes through keyEncoder; the esntlId value is appended
                    // exactly as stored.
                    String urlStr = "https://app-server.example/m/er/coupon/m.checkCouponKey.do"
                            + "?esntlId=" + prefs.getString("esntlId", "")
                            + "&couponKey=" + keyEncoder.encode(couponKeyInput.getText().toString());

                    Logger.log(TAG, urlStr);

                    // A fresh task is made per tap because an AsyncTask instance can be executed
                    // only once.
                    checkTask = new CheckCouponTask();
                    checkTask.execute(urlStr);

                }
                break;

            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 메인 스레드에서의 네트워크 사용 허용
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) { StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            // setStatusBarColor exists only from Lollipop on, hence the nested version check; the
            // permitAll policy set next lifts StrictMode's block on network use on the main
            // thread.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow(); window.setStatusBarColor(Color.parseColor("#52bd1f"));}
            StrictMode.setThreadPolicy(policy);}
        //title bar 삭제
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must come before setContentView, or the platform throws when the
        // title feature is changed after content is added.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        // urlEncoding
        keyEncoder = new UrlEncoder();

        backButton = (ImageButton)findViewById(R.id.ib_back_store);
        backButton.setOnClickListener(this);

        addButton = (ImageButton)findViewById(R.id.ib_coupon_add);
        addButton.setOnClickListener(this);

        couponKeyInput = (EditText)findViewById(R.id.et_couponKey);
        // The input starts focused so the user can type the key at once.
        couponKeyInput.requestFocus();

    }

    /**
     * Fetches the reply in doInBackground, then parses it in onPostExecute on the UI thread, where
     * toasts and finish() can be called.
     */
    private class CheckCouponTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty on a non-200 status or any exception; the empty string then fails JSON
            // parsing and no toast appears.
            StringBuilder jsonHtml = new StringBuilder();

            try{
                // 연결 url 설정
                URL url = new URL(params[0]);

                // 커넥션 객체 생성
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();

                // 연결되었으면.
                if(conn != null){
                    // Sets only a 3-second connect timeout; no read timeout is set, so a slow body
                    // can keep the worker thread waiting.
                    conn.setConnectTimeout(3000);
                    conn.setUseCaches(false);

                    // 연결되었음 코드가 리턴되면.
                    if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

                        // Lines are joined without newline separators, which does not matter to
                        // JSON parsing.
                        for ( ; ; ) {
                            // 웹상에 보여지는 텍스트를 라인단위로 읽어 저장.
                            String line = br.readLine();
                            if (line == null)
                                break;

                            // 저장된 텍스트 라인을 jsonHtml에 붙여넣음
                            jsonHtml.append(line);
                        }

                        br.close();
                    }
                    conn.disconnect();
                }

            }catch(Exception e){
                e.printStackTrace();
            }

            return jsonHtml.toString();
        }


        @Override
        protected void onPostExecute(String s) {
            Logger.log(TAG, "onPostExecute : " + s);

            // 파싱하기
            try {
                JSONObject root = new JSONObject(s);
                String couponUseStatus = null;
                // A substring match rather than equality, so any freeCoupon value containing
                // "available" passes this gate.
                if(root.getString("freeCoupon").contains("available")){
                    Logger.log(TAG, "쿠폰 사용이 가능");
                    // 쿠폰 적용이 가능하면 쿠폰번호를 확인하고 적합하면 메시지 리턴 틀리면 메시지 리턴 끝
                    if(root.getString("result").contains("success")){
                        couponUseStatus = root.getString("couponUse");
                        // complete / already / deadline / 그 외(실패)
                        switch (couponUseStatus){
                            case "complete" :
                                Toast.makeText(getApplicationContext(), "쿠폰 등록이 완료되었습니다.", Toast.LENGTH_LONG).show();
                                // finish() comes before openLogin(); the CLEAR_TASK flag would
                                // remove this activity in any case.
                                finish();
                                openLogin();  // 쿠폰 등록 완료 후 로그인 화면으로 이동
                                break;

                            case "already" :
                                Toast.makeText(getApplicationContext(), "이미 사용된 쿠폰입니다.", Toast.LENGTH_LONG).show();
                                break;

                            case "deadline" :
                                Toast.makeText(getApplicationContext(), "만료된 쿠폰입니다.", Toast.LENGTH_LONG).show();
                                break;

                            default :
                                Toast.makeText(getApplicationContext(), "오류 발생하였습니다.", Toast.LENGTH_LONG).show();
                                break;
                        }
                    }else{
                        Logger.log(TAG, "쿠폰 번호를 확인하세요.");
                        Toast.makeText(getApplicationContext(), "쿠폰 번호를 확인하세요.", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Logger.log(TAG, "쿠폰 사용이 제한 되었습니다.");
                    Toast.makeText(getApplicationContext(), "쿠폰 사용이 제한 되었습니다.", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}

/*
 * Runs a staged account-withdrawal screen: an agreement tick gates a first server request, the
 * survey layout appears only when that reply reports zero, and a confirmation stage sends the
 * final drop-out request with the survey answers. Both requests go through WithdrawalTask, whose
 * fetchUrl runs off the UI thread and whose handleResponse tells the two replies apart by whether
 * the body contains "albaCnt". The answer flags, agreeChecked and memberCode are fields shared
 * between the click handler and the task callbacks. onResume must fill userId and memberCode
 * before any request URL is built.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.ActivityLogin;
import com.norvofen.arpayoerjp.R;
import com.norvofen.util.Logger;
import com.norvofen.util.PrefStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWithdrawal  extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tag passed to every Logger.log call in this activity.
     */
    final String TAG = "ActivityWithdrawal";

    ImageButton backButton, checkBoxButton, arpayoButton, yesButton, noButton, cancelButton, agreeButton;
    ImageButton questionButton1, questionButton2, questionButton3, questionButton4, questionButton5;
    RelativeLayout checkBoxLayout, agreeLayout, resultLayout;
    LinearLayout checkLayout1, checkLayout2, checkLayout3, checkLayout4, checkLayout5;
    TextView accountText, confirmIdText;

    /**
     * Reloaded from preferences in each onResume; memberCode is appended as esntlId to both
     * request URLs, and userId is shown on the account and confirmation stages.
     */
    String userId, memberCode;

    /**
     * Each flag is 0 or 1 and is sent as q01 to q05; no click case sets answer6, so it stays 0.
     */
    int answer1 = 0, answer2 = 0, answer3 = 0, answer4 = 0, answer5 = 0, answer6 = 0;
    /**
     * Holds i_useAlba from the first reply; any non-zero value keeps the survey hidden.
     */
    int albaCount = 0;
    boolean agreeChecked = false, anyAnswerChecked = false;

    /**
     * A fresh task is built for every request because an AsyncTask instance can be executed only
     * once.
     */
    WithdrawalTask withdrawTask;
    PrefStore preferences = new PrefStore(this);

    /**
     * ORs all six flags and caches the result, so only answer3 = 1 with the rest 0 still gives
     * true.
     */
    public boolean hasAnyAnswer() {
        anyAnswerChecked = answer1 != 0 || answer2 != 0 || answer3 != 0 || answer4 != 0 || answer5 != 0 || answer6 != 0;
        return anyAnswerChecked;
    }

    @Override
    public void onClick(View v) {
        String myUrl;

        // Dispatches on the clicked view's id; the cancel, no and back cases all just finish the
        // activity.
        switch (v.getId()) {
            case R.id.ib_cancel_withdraw:
                Logger.log(TAG, "탈퇴취소");
                finish();
                break;
            case R.id.ib_no_withdraw:
                Logger.log(TAG, "탈퇴취소");
                finish();
                break;
            case R.id.ib_withdrawal_back:
                Logger.log(TAG, "뒤로가기");
                finish();
                break;
            case R.id.ib_arpayo_withdraw:
                // Stage one: without the agreement tick, only a toast is shown and nothing is
                // sent.
                if (agreeChecked) {
                    withdrawTask = new WithdrawalTask();
                    myUrl = "https://server.example/m/er/compare/m.albaCnt.do?esntlId=" + memberCode;
                    Logger.log(TAG, "설문조사 : " + myUrl);
                    withdrawTask.execute(new String[]{myUrl});
                } else {
                    Toast.makeText(getApplicationContext(), "退会への同意にチェックしてください。", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ib_yes_withdraw:
                Logger.log(TAG, "탈퇴승인");
                // Moving to the confirmation stage needs at least one survey answer; it swaps the
                // survey layout for the agreement layout and echoes the user id.
                if (hasAnyAnswer()) {
                    checkBoxLayout.setVisibility(View.GONE);
                    agreeLayout.setVisibility(View.VISIBLE);
                    confirmIdText.setText(userId);
                } else {
                    Toast.makeText(getApplicationContext(), "1つ以上選択してください。", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ib_checkBox_withdraw:
                Logger.log(TAG, "동의하기");
                // Flips the flag and swaps the image so the drawable always matches agreeChecked.
                if (agreeChecked) {
                    agreeChecked = false;
                    checkBoxButton.setImageResource(R.drawable.withdrawal_uncheck);
                } else {
                    agreeChecked = true;
                    checkBoxButton.setImageResource(R.drawable.withdrawal_check);
                }
                break;
            case R.id.ll_withdrawal_check_1:
                Logger.log(TAG, "문항1");
                // Each survey row toggles its flag between 0 and 1 and mirrors it in the row's
                // image; cases 2 to 5 repeat this pattern for their own flag.
                if(answer1 == 0) {
                    answer1 = 1;
                    questionButton1.setImageResource(R.drawable.withdrawal_img_check);
                } else {
                    answer1 = 0;
                    questionButton1.setImageResource(R.drawable.withdrawal_img_uncheck);
                }
                break;
            case R.id.ll_withdrawal_check_2:
                Logger.log(TAG, "문항2");
                if(answer2 == 0) {
                    answer2 = 1;
                    questionButton2.setImageResource(R.drawable.withdrawal_img_check);
                } else {
                    answer2 = 0;
                    questionButton2.setImageResource(R.drawable.withdrawal_img_uncheck);
                }
                break;
            case R.id.ll_withdrawal_check_3:
                Logger.log(TAG, "문항3");
                if(answer3 == 0) {
                    answer3 = 1;
                    questionButton3.setImageResource(R.drawable.withdrawal_img_check);
                } else {
                    answer3 = 0;
                    questionButton3.setImageResource(R.drawable.withdrawal_img_uncheck);
                }
                break;
            case R.id.ll_withdrawal_check_4:
                Logger.log(TAG, "문항4");
                if(answer4 == 0) {
                    answer4 = 1;
                    questionButton4.setImageResource(R.drawable.withdrawal_img_check);
                } else {
                    answer4 = 0;
                    questionButton4.setImageResource(R.drawable.withdrawal_img_uncheck);
                }
                break;
            case R.id.ll_withdrawal_check_5:
                Logger.log(TAG, "문항5");
                if(answer5 == 0) {
                    answer5 = 1;
                    questionButton5.setImageResource(R.drawable.withdrawal_img_check);
                } else {
                    answer5 = 0;
                    questionButton5.setImageResource(R.drawable.withdrawal_img_uncheck);
                }
                break;

            case R.id.ib_agree_withdraw:
                withdrawTask = new WithdrawalTask();
                // With answers 1,0,1,0,0 this builds q01=1&q02=0&q03=1&q04=0&q05=0&q06=0 after the
                // member code.
                myUrl = "https://server.example/m/er/join/m.dropOut.do?esntlId=" + memberCode
                        + "&q01=" + answer1 + "&q02=" + answer2 + "&q03=" + answer3
                        + "&q04=" + answer4 + "&q05=" + answer5 + "&q06=0";
                Logger.log(TAG, "최종승인 : " + myUrl);
                withdrawTask.execute(new String[]{myUrl});
                break;
            case R.id.rl_withdraw_result:
                Logger.log(TAG, "탈퇴결과");
                // Stores "false" under "state" before returning to login.
                preferences.put("state", "false");
                Intent intent = new Intent(this, ActivityLogin.class);
                // NEW_TASK with CLEAR_TASK drops this activity and the rest of the back stack, so
                // Back cannot return to the withdrawn session.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }

    /**
     * HTTP 통신 수행
     */
    private class WithdrawalTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a background thread; the raw params array is cast to String[], and its first
            // element is used as the URL.
            return fetchUrl((String[]) params);
        }

        @Override
        protected void onPostExecute(Object strObj) {
            // Runs on the UI thread, so handleResponse may touch views and show toasts.
            handleResponse((String) strObj);
        }

        /**
         * Returns the body as text, with a newline after each line, or an empty string if the
         * status is not 200 or any exception is thrown.
         */
        protected String fetchUrl(String... urls) {

            HttpURLConnection conn = null;
            String myUrl = urls[0];
            StringBuilder sb = new StringBuilder();

            try {
                URL url = new URL(myUrl);    // URL 객체 생성
                conn = (HttpURLConnection) url.openConnection();    // Connection 객체 생성

                if (conn != null) {
                    // Only the connect timeout is set here; the read uses the connection's
                    // default.
                    conn.setConnectTimeout(10000);
                    conn.setUseCaches(false);
                    // getResponseCode performs the GET; a non-200 status skips reading and leaves
                    // sb empty.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(conn.getInputStream(), "UTF-8"));

                        for (; ; ) {
                            String line = br.readLine();
                            // readLine returns null at end of stream, which is the only exit from
                            // this loop.
                            if (line == null) break;

                            // 읽은 텍스트 라인을 sb에 붙여넣음
                            sb.append(line + "\n");
                        }
                        br.close();
                    }
                    conn.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return sb.toString();
        }

        protected void handleResponse(String jsonStr) {
            super.onPostExecute(jsonStr);

            // Checked before "success" so the first reply never reaches the drop-out branch; an
            // empty body from a failed fetch matches neither key and ends in the "could not
            // complete withdrawal" toast.
            if (jsonStr.contains("albaCnt")) {              // albaCnt 조사 응답
                if (jsonStr.contains("success")) {
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        // getInt throws JSONException if i_useAlba is missing or not numeric; that
                        // is only printed, so the screen stays on its current stage.
                        albaCount = json.getInt("i_useAlba");
                        if (albaCount != 0) {
                            Toast.makeText(getApplicationContext(), "アルバイトの退職処理を完了する必要があります。", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            checkBoxLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.log(TAG, "onPostExecute : fail");
                    Toast.makeText(getApplicationContext(), "アルバイトの人数を確認することができません。", Toast.LENGTH_SHORT).show();
                }
            }
            else if (jsonStr.contains("success")) {
                agreeLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
            } else {
                Logger.log(TAG, "onPostExecute : fail");
                Toast.makeText(getApplicationContext(), "退会を完了できませんでした。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds every view field; setClickListeners needs it to have run first, or the listener calls
     * hit null fields.
     */
    public void findViews() {

        accountText = (TextView) findViewById(R.id.tv_my_account);
        confirmIdText = (TextView) findViewById(R.id.et_confirm_id);

        backButton = (ImageButton) findViewById(R.id.ib_withdrawal_back);
        checkBoxButton = (ImageButton) findViewById(R.id.ib_checkBox_withdraw);
        arpayoButton = (ImageButton) findViewById(R.id.ib_arpayo_withdraw);
        noButton = (ImageButton) findViewById(R.id.ib_no_withdraw);
        yesButton = (ImageButton) findViewById(R.id.ib_yes_withdraw);
        cancelButton = (ImageButton) findViewById(R.id.ib_cancel_withdraw);
        agreeButton = (ImageButton) findViewById(R.id.ib_agree_withdraw);
        questionButton1 = (ImageButton) findViewById(R.id.ib_q1);
        questionButton2 = (ImageButton) findViewById(R.id.ib_q2);
        questionButton3 = (ImageButton) findViewById(R.id.ib_q3);
        questionButton4 = (ImageButton) findViewById(R.id.ib_q4);
        questionButton5 = (ImageButton) findViewById(R.id.ib_q5);

        checkBoxLayout = (RelativeLayout) findViewById(R.id.rl_withdraw_checkBox);
        agreeLayout = (RelativeLayout) findViewById(R.id.rl_withdraw_agree);
        resultLayout = (RelativeLayout) findViewById(R.id.rl_withdraw_result);

        checkLayout1 = (LinearLayout) findViewById(R.id.ll_withdrawal_check_1);
        checkLayout2 = (LinearLayout) findViewById(R.id.ll_withdrawal_check_2);
        checkLayout3 = (LinearLayout) findViewById(R.id.ll_withdrawal_check_3);
        checkLayout4 = (LinearLayout) findViewById(R.id.ll_withdrawal_check_4);
        checkLayout5 = (LinearLayout) findViewById(R.id.ll_withdrawal_check_5);
    }

    /**
     * Routes every clickable view to the single onClick above; confirmIdText and accountText are
     * display-only and get no listener.
     */
    public void setClickListeners() {
        backButton.setOnClickListener(this);
        checkBoxButton.setOnClickListener(this);
        arpayoButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        checkLayout1.setOnClickListener(this);
        checkLayout2.setOnClickListener(this);
        checkLayout3.setOnClickListener(this);
        checkLayout4.setOnClickListener(this);
        checkLayout5.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        resultLayout.setOnClickListener(this);
    }

    /*----------------------------------- 액티비티 ------------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The permit-all thread policy is applied to the UI thread, and the status-bar colour is
        // set only on Lollipop and later, where that call exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor("#52bd1f"));
            }
            StrictMode.setThreadPolicy(policy);
        }

        // Window features must be requested before setContentView, which is why these calls come
        // before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);

        findViews();
        setClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Empty-string defaults are used when the keys are absent; re-reading on every resume
        // keeps the displayed id and the request member code current.
        userId=preferences.get("id", "");
        memberCode=preferences.get("esntlId", "");
        accountText.setText(userId);
    }
}

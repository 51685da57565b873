/*
 * Lets the user edit their profile. It fills the form from the JSON in the "totalData" intent
 * extra, checks an edited mobile number for duplicates on the server, validates the form and sends
 * an update request. Both server calls run through MyinfoRequestTask, which fetches the URL in the
 * background and handles the reply by searching the body for the marker words phoneChk,
 * MatchPassword and infoUpdt. The mobileChecked flag starts true for the loaded number, any edit
 * to the mobile field clears it, only a duplicate check that passes sets it again, and submitting
 * is blocked while it is false. After an update that changed the password succeeds, the "state"
 * preference is set to "false" and the login screen is opened in a fresh task; in other cases the
 * screen just closes.
 */
package com.norvofen.arpayoerjp.v2.option;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norvofen.arpayoerjp.ActivityLogin;
import com.norvofen.arpayoerjp.R;
import com.norvofen.util.Logger;
import com.norvofen.util.MobileValidator;
import com.norvofen.util.PrefStore;
import com.norvofen.util.UrlEncoder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyinfo_v2 extends AppCompatActivity implements View.OnClickListener {
    final String tag = "ActivityMyinfo_v2";
    EditText idField;
    EditText currentPwField;
    EditText newPwField;
    EditText newPwConfField;
    EditText nameField;
    EditText mobileField;
    EditText recomCodeField;
    ImageButton backButton;
    ImageButton infoSetButton;
    String emplyrId;
    String mobileNoOld;
    String mobileNoCopy;
    String userName;
    String staffCode;
    MyinfoRequestTask requestTask;
    MobileValidator validator;
    UrlEncoder urlEncoder;
    String tempStaffCode;
    String totalData;
    String recomId;
    ImageButton duplicateCheckButton;
    /**
     * Starts true because the number loaded from the server needs no check; the mobile field
     * watcher clears it, and only a duplicate check reply without "fail" sets it again.
     */
    boolean mobileChecked = true;   // 휴대폰 중복체크 확인
    /**
     * Set only when a new password passes length and confirmation; after a successful update it
     * decides between sending the user to login and simply finishing.
     */
    boolean passwordChanged = false;
    String currentPassword, newPassword;

    PrefStore prefs = new PrefStore(this);

    /**
     * Strips every dash, so "12-34-56" becomes "123456"; both the duplicate check and the update
     * use this digits-only form.
     */
    public String removeDashes(String s) {
        return s.replace("-", "");
    }

    /**
     * Called from onResume, so each resume adds one more watcher; they all set the same state, so
     * the extra ones repeat the same work.
     */
    public void watchMobileField() {
        mobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                Logger.log("", "dfadfafadfascfeqvfvqcgrqecfascfdbvwcevcffsdcfafsfs");
                // Any edit sets the button back to the unchecked image and requires a new
                // duplicate check before submitting.
                duplicateCheckButton.setImageResource(R.drawable.join_btn_check03);
                mobileChecked = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void bindViews() {
        backButton = (ImageButton) findViewById(R.id.myinfo_back);
        duplicateCheckButton = (ImageButton) findViewById(R.id.ib_myInfoDobleCheck);
        infoSetButton = (ImageButton) findViewById(R.id.info_set);
        idField = (EditText) findViewById(R.id.et_myInfo_id);
        currentPwField = (EditText) findViewById(R.id.et_myInfo_pw);
        newPwField = (EditText) findViewById(R.id.et_myInfo_new_pw);
        newPwConfField = (EditText) findViewById(R.id.et_myInfo_new_pw_conf);
        nameField = (EditText) findViewById(R.id.et_myInfo_name);
        mobileField = (EditText) findViewById(R.id.et_myInfo_mobile);
        recomCodeField = (EditText) findViewById(R.id.et_myInfo_recom_code);
    }

    public void setClickListeners() {
        backButton.setOnClickListener(this);
        duplicateCheckButton.setOnClickListener(this);
        infoSetButton.setOnClickListener(this);
    }

    /**
     * Expects a "totalData" extra holding JSON whose "result" contains "success"; otherwise the
     * form stays empty, and a parse error is only printed.
     */
    public void loadUserInfo() {
        // 전달받은 기존 사용자 정보 표시
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        totalData = extras.getString("totalData");

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(totalData);
            if (jsonObject.getString("result").contains("success")) {
                emplyrId = jsonObject.getString("s_emplyrId");
                mobileNoOld = jsonObject.getString("s_mobileNo");
                mobileNoCopy = jsonObject.getString("s_mobileNo");
                userName = jsonObject.getString("s_userNm");
                // When the server sends the literal text "null" for s_recomId, recomId,
                // tempStaffCode and staffCode all stay null.
                if (!jsonObject.getString("s_recomId").equals("null")) {
                    recomId = jsonObject.getString("s_recomId");
                    // tempStaffCode keeps the staff code as loaded, while the edited code is read
                    // from recomCodeField at submit, so the update sends both the old and the new
                    // value.
                    tempStaffCode = jsonObject.getString("s_staffCode");
                    staffCode = jsonObject.getString("s_staffCode");
                }

                Logger.log(tag, "emplyrId : " + emplyrId);
                Logger.log(tag, "mobileNo : " + mobileNoOld);
                Logger.log(tag, "userNm : " + userName);
                Logger.log(tag, "staffCode : " + staffCode);
                Logger.log(tag, "recomId : " + recomId);

                // 기존 값 세팅
                nameField.setText(userName);
                mobileField.setText(mobileNoOld);
                idField.setText(emplyrId);
                recomCodeField.setText(staffCode);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        String mobileNo;

        switch (view.getId()) {

            case R.id.myinfo_back:
                Logger.log(tag, "뒤로가기");
                finish();

                break;

            case R.id.ib_myInfoDobleCheck:

                // The duplicate check sends the number with dashes removed; its reply is handled
                // in the phoneChk branch of handleResponse.
                mobileNo = removeDashes(mobileField.getText().toString());
                requestTask = new MyinfoRequestTask();
                String checkPhoneUrl = "https://app-server.example/m/er/join//m.ArpayoMobileNoDplctCnfirm.do?checkMobileNo=" + mobileNo;
                Logger.log("중복체크 : ", "##id_duplicate_phonenum## : " + checkPhoneUrl);
                requestTask.execute(new String[]{checkPhoneUrl});

                break;

            case R.id.info_set:
                Logger.log(tag, "확인");

                // Checks run in order: current password, new password rules, name, duplicate
                // check, then mobile pattern; each failure shows a toast and breaks out of the
                // switch, so no request is sent.
                currentPassword = currentPwField.getText().toString();
                if (currentPwField.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "現在のパスワードを入力してください。", Toast.LENGTH_LONG).show();
                    break;
                }

                // With no new password, the current password is sent as newPassword and
                // passwordChanged is left unchanged.
                if (newPwField.getText().toString().length() == 0) {
                    newPassword = currentPwField.getText().toString();
                }

                // Typing into either new-password field turns on both rules: the new password
                // needs at least 8 characters (length 7 or less is rejected) and must equal the
                // confirmation field.
                if (newPwField.getText().toString().length() >= 1 || newPwConfField.getText().toString().length() >= 1) {

                    if (newPwField.getText().toString().length() <= 7) {
                        Toast.makeText(getApplicationContext(), "パスワードは8文字以上である必要があります。", Toast.LENGTH_LONG).show();
                        break;
                    }
                    if (!newPwField.getText().toString().equals(newPwConfField.getText().toString())) {
                        Toast.makeText(getApplicationContext(), "変更するパスワードを確認してください。", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        newPassword = newPwField.getText().toString();
                        passwordChanged = true;
                    }


                }
                if (nameField.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "名前は必須項目です。", Toast.LENGTH_LONG).show();
                    break;
                }

                if (!mobileChecked) {
                    Toast.makeText(getApplicationContext(), "携帯電話の重複確認をしてください。", Toast.LENGTH_LONG).show();
                    break;
                }

                mobileNo = removeDashes(mobileField.getText().toString());
                // 패턴 확인
                if (!validator.isValidMobile(mobileNo)) {
                    Toast.makeText(getApplicationContext(), "携帯電話のフォームを確認してください。", Toast.LENGTH_LONG).show();
                    break;
                }
                requestTask = new MyinfoRequestTask();
                // The id, passwords, name and staff code are URL-encoded; the mobile number,
                // esntlId, recomId and tempStaffCode are joined as they are, and a null among them
                // becomes the text "null".
                String updateUrl = "https://app-server.example/m/er/myInfo/m.infoUpdt.do?emplyrId=" + urlEncoder.encode(idField.getText().toString()) + "&password=" + urlEncoder.encode(currentPassword)
                        + "&newPassword=" + urlEncoder.encode(newPassword) + "&userNm=" + urlEncoder.encode(nameField.getText().toString()) + "&mobileNo=" + mobileNo
                        + "&esntlId=" + prefs.getString("esntlId", "")
                        + "&recomId=" + recomId + "&staffCode=" + urlEncoder.encode(recomCodeField.getText().toString())
                        + "&tempStaffCode=" + tempStaffCode;

                // 비밀번호가 담긴 URL은 로그에 남기지 않음
                Logger.log("중복체크 : ", "##id_duplicate_phonenum## : " + idField.getText().toString());

                requestTask.execute(new String[]{updateUrl});

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Above Gingerbread the thread policy is set to permit everything; on Lollipop and later
        // the status bar color is also set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor("#52bd1f"));

            }

            StrictMode.setThreadPolicy(policy);
        }
        // Window features have to be requested before the content view is set, so this runs ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_myinfo);

        // 모듈화한 유틸리티 클래스 인스턴스 생성
        validator = new MobileValidator();      // 휴대폰번호 검증
        urlEncoder = new UrlEncoder();

        bindViews();
        setClickListeners();

        // 아이디는 수정 불가
        idField.setFocusable(false);
        idField.setClickable(false);

        // Runs after bindViews because it writes into the fields, and before onResume adds the
        // mobile watcher, so loading the saved number does not clear mobileChecked.
        loadUserInfo();
    }

    /**
     * Performs one GET per run and passes the body to handleResponse on the UI thread.
     */
    private class MyinfoRequestTask extends AsyncTask {
        protected String request(String... params) {
            // 서버요청구현
            StringBuilder builder = new StringBuilder();

            try {
                URL url = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                if (con != null) {
                    // Only the connect timeout is set; a non-200 status or any exception leaves
                    // the builder empty, and an empty body matches no marker, so handleResponse
                    // does nothing.
                    con.setConnectTimeout(10000);
                    con.setUseCaches(false);

                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                        while (true) {
                            String line = reader.readLine();
                            if (line == null) break;
                            // Lines are joined with "\n", so each marker search looks at the whole
                            // body.
                            builder.append(line).append("\n");
                        }
                        reader.close();
                    }
                    con.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return builder.toString();
        }

        // 서버 응답 결과를 화면에 보여주는 부분
        protected void handleResponse(String s) {
            super.onPostExecute(s);
            try {
                // The three marker checks are independent, and in each branch "fail" anywhere in
                // the body counts as failure.
                if (s.contains("phoneChk")) {
                    Logger.log(tag, "onPostExecute : phoneChk : " + s);
                    if (s.contains("fail")) {    // 이미 존재하는 번호
                        Toast.makeText(getApplicationContext(), "既に存在している携帯電話番号です。", Toast.LENGTH_LONG).show();
                        duplicateCheckButton.setImageResource(R.drawable.join_btn_check03);
                        mobileChecked = false;
                    } else {
                        duplicateCheckButton.setImageResource(R.drawable.join_btn_check04);
                        mobileChecked = true;
                    }
                }

                if (s.contains("MatchPassword")) {
                    Logger.log(tag, "onPostExecute : MatchPassword : " + s);
                    if (s.contains("fail")) {
                        Toast.makeText(getApplicationContext(), "現在のパスワードが一致しません。", Toast.LENGTH_LONG).show();
                    }
                }

                if (s.contains("infoUpdt")) {
                    Logger.log(tag, "onPostExecute : infoUpdt : " + s);
                    if (s.contains("fail")) {
                        Toast.makeText(getApplicationContext(), "情報の修正に失敗しました。", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "情報の修正に成功しました", Toast.LENGTH_LONG).show();
                        // A changed password sets "state" to "false" and opens the login screen
                        // with NEW_TASK and CLEAR_TASK, which removes the current task's
                        // activities so the user has to sign in again.
                        if (passwordChanged) {
                            Toast.makeText(getApplicationContext(), "再起動します。", Toast.LENGTH_LONG).show();
                            prefs.putString("state", "false");
                            Intent intent = new Intent(ActivityMyinfo_v2.this, ActivityLogin.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            finish();
                        }
                    }
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((String) o);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The watcher is attached here, after onCreate has filled the field, so only edits made by
        // the user reset the duplicate check.
        watchMobileField();
    }


}

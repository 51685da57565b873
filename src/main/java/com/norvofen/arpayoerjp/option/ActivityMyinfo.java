/*
 * Lets a signed-in user edit their name, mobile number and password, filling the form from a JSON
 * string that arrives in the launching Intent under "totalData". The save button checks the fields
 * in a fixed order and, if all checks pass, sends them as query parameters to an update endpoint
 * through MyinfoRequestTask. The check button sends the dash-stripped number to a duplicate-check
 * endpoint through the same task type. Both replies go through one handler, which tells them apart
 * only by substrings in the body such as "phoneChk", "MatchPassword" and "infoUpdt". The
 * phoneChecked flag is cleared by any edit to the mobile field and set again only by a passing
 * duplicate check, and saving is refused while it is false.
 */
package com.norvofen.arpayoerjp.option;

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

public class ActivityMyinfo extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tag passed to Logger by most log calls here.
     */
    final String tag = "ActivityMyinfo";

    // 상단 바
    ImageButton backButton;
    ImageButton settingsButton;

    EditText idEdit;        // 아이디
    EditText passwordEdit;  // 비밀번호
    EditText newPasswordEdit; // 새 비밀번호
    EditText newPasswordConfEdit; // 새 비밀번호 확인

    EditText nameEdit;      // 이름
    EditText mobileEdit;    // 전화번호
    ImageButton doubleCheckButton; // 중복체크 버튼


    // 회원 정보 관련
    String userName;
    String savedMobileNo;
    String emplyrId;
    String mobileNo;
    /**
     * Raw JSON from the Intent; loadUserInfo parses it, and it is kept as a field but read nowhere
     * else here.
     */
    String totalData;
    /**
     * Captured on each save attempt before any check runs, and sent as the password parameter.
     */
    String currentPassword;
    /**
     * Always holds a value once the save checks pass: either the typed new password or, when that
     * field is empty, a copy of the current one.
     */
    String newPassword;

    /**
     * Starts true so that an untouched, prefilled number passes the save-path check without a
     * duplicate query; the mobile TextWatcher sets it false and a duplicate-check reply without
     * "fail" sets it true.
     */
    boolean phoneChecked = true;
    /**
     * Set true only when a new password passes the length and match checks; on a successful update
     * it chooses between restarting at login and simply finishing.
     */
    boolean passwordChanged = false;

    /**
     * Replaced by a new instance for every request, because an AsyncTask can be executed only
     * once.
     */
    MyinfoRequestTask requestTask;
    MobileValidator phoneValidator;
    /**
     * Built at field initialisation with this activity, before onCreate runs.
     */
    PrefStore preferences = new PrefStore(this);

    UrlEncoder urlEncoder;

    /**
     * Strips only '-' characters, e.g. "090-1234-5678" becomes "09012345678"; spaces and other
     * separators stay.
     */
    public String removeDashes(String input){
        return input.replace("-","");
    }

    //================================================================================
    // 유저 정보의 휴대폰 번호를 변경할 시 '휴대폰 중복 확인'을 거치도록 한다.
    //================================================================================
    public void addMobileWatcher(){

        // 휴대폰 번호에 대한 중복체크를 한번 더 할 수 있도록, edittext에 변경이 있을 시 변경 체크를 다시 해야 한다.
        mobileEdit.addTextChangedListener(new TextWatcher() {
            // Fires on any edit, including retyping the same digits, so every change forces a
            // fresh duplicate check before saving.
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Logger.log("", "dfadfafadfascfeqvfvqcgrqecfascfdbvwcevcffsdcfafsfs");
                // The same image the handler shows when a duplicate check fails, so the button
                // reads as unchecked.
                doubleCheckButton.setImageResource(R.drawable.join_btn_check03);
                phoneChecked = false;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    //================================================================================
    // bindViews
    //================================================================================
    public void bindViews(){

        // 상단바
        backButton = (ImageButton) findViewById(R.id.myinfo_back);
        doubleCheckButton = (ImageButton) findViewById(R.id.ib_myInfoDobleCheck);
        settingsButton = (ImageButton) findViewById(R.id.info_set);

        // 회원정보표
        idEdit = (EditText) findViewById(R.id.et_myInfo_id);
        passwordEdit = (EditText) findViewById(R.id.et_myInfo_pw);
        newPasswordEdit = (EditText) findViewById(R.id.et_myInfo_new_pw);
        newPasswordConfEdit = (EditText) findViewById(R.id.et_myInfo_new_pw_conf);
        nameEdit = (EditText) findViewById(R.id.et_myInfo_name);
        mobileEdit = (EditText) findViewById(R.id.et_myInfo_mobile);
    }

    //================================================================================
    // setListener
    //================================================================================
    public void setListeners(){
        // Needs bindViews to have run first, or these fields are still null.
        backButton.setOnClickListener(this);
        doubleCheckButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
    }

    //================================================================================
    // 유저 정보 load
    //================================================================================
    public void loadUserInfo(){
        // Precondition: the launching Intent carries a "totalData" extra holding the JSON fetched
        // for this user.
        Bundle extras = getIntent().getExtras();
        totalData = extras.getString("totalData");
        try {
            JSONObject json = new JSONObject(totalData);
            // Substring match, so any result value containing "success" passes; otherwise, or when
            // parsing throws JSONException, the fields stay empty and only a stack trace is
            // printed.
            if (json.getString("result").contains("success") ) {

                // 회원정보 파싱
                emplyrId = json.getString("s_emplyrId");
                mobileNo = json.getString("s_mobileNo");
                // Keeps a second copy of the loaded number alongside mobileNo.
                savedMobileNo = json.getString("s_mobileNo");
                userName = json.getString("s_userNm");

                Logger.log(tag, "emplyrId : " + emplyrId);
                Logger.log(tag, "mobileNo : " + mobileNo);
                Logger.log(tag, "userNm : " + userName);

                //회원정보 set
                nameEdit.setText(userName);
                // These setText calls run in onCreate, before onResume attaches the TextWatcher,
                // so prefilling does not clear phoneChecked.
                mobileEdit.setText(mobileNo);
                idEdit.setText(emplyrId);

            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }




    @Override
    public void onClick(View view) {
        // Each case ends in break, and the save path uses break to stop at the first failed check
        // after showing its toast.
        switch (view.getId()){

            case R.id.myinfo_back:
                finish();
                break;

            case R.id.info_set:
                Logger.log(tag, "확인");

                // 현재 비밀번호
                currentPassword = passwordEdit.getText().toString();


                // 현재 비밀번호가 입력되지 않았을 경우
                if(passwordEdit.getText().toString().length() == 0){
                    Toast.makeText(getApplicationContext(), "現在のパスワードを入力してください。", Toast.LENGTH_LONG).show();
                    break;
                }
                // 새 비밀번호가 입력되지 않았을 경우 (변경 X) 현재 비밀번호를 그대로 보낸다
                else if(newPasswordEdit.getText().toString().length() == 0){
                    // With no new password, the current one is resent as newPassword, so the
                    // update request still carries a value and the password stays the same.
                    newPassword = passwordEdit.getText().toString();
                }

                // 새 비밀번호를 입력 했을 경우 (변경)
                if(newPasswordEdit.getText().toString().length() >= 1 || newPasswordConfEdit.getText().toString().length() >= 1){

                    // 새 비밀번호가 8자 이상이어야 한다.
                    if(newPasswordEdit.getText().toString().length() <= 7) {
                        // Also reached when only the confirmation field has text: the new field
                        // has length 0, which is at most 7, so this message shows. A 7-character
                        // entry is rejected here and an 8-character one passes.
                        Toast.makeText(getApplicationContext(), "パスワードは8文字以上である必要があります。", Toast.LENGTH_LONG).show();
                        break;
                    }

                    // 새 비밀번호가 서로 일치하지 않으면 break
                    if(!newPasswordEdit.getText().toString().equals(newPasswordConfEdit.getText().toString())){
                        // Exact, case-sensitive comparison of the two new-password fields.
                        Toast.makeText(getApplicationContext(), "変更するパスワードを確認してください。", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // 새 비밀번호 체크
                    newPassword = newPasswordEdit.getText().toString();
                    // Set before the name and phone checks, which can still stop this save
                    // attempt.
                    passwordChanged = true;
                }

                // 이름이 없다면 break
                if(nameEdit.getText().toString().length() == 0){
                    // Runs only after the password checks pass, so one tap reports at most one
                    // problem.
                    Toast.makeText(getApplicationContext(), "名前は必須項目です。", Toast.LENGTH_LONG).show();
                    break;
                }

                // 휴대폰 중복체크
                if(!phoneChecked){
                    // Checked before the format check, so an edited number must pass a duplicate
                    // check before its format is judged.
                    Toast.makeText(getApplicationContext(), "携帯電話の重複確認をしてください。", Toast.LENGTH_LONG).show();
                    break;
                }

                // 휴대폰 번호 체크
                String phoneNum = removeDashes(mobileEdit.getText().toString());
                // The validator sees the number with dashes removed, the same form that is then
                // sent.
                if(!phoneValidator.isValid(phoneNum)){
                    Toast.makeText(getApplicationContext(), "携帯電話のフォームを確認してください。", Toast.LENGTH_LONG).show();
                    break;
                }

                // 유저 정보 변경 Task
                requestTask = new MyinfoRequestTask();

                // The id, both passwords and the name go through urlEncoder. The mobile number is
                // appended as the dash-stripped string that just passed the validator, and esntlId
                // is read from preferences.
                String updateUrl =
                        "https://api-server.example/m/er/myInfo/m.infoUpdt.do?"
                                +"emplyrId="+urlEncoder.encode(idEdit.getText().toString())
                                +"&password="+urlEncoder.encode(currentPassword)
                                +"&newPassword="+urlEncoder.encode(newPassword)
                                +"&userNm="+urlEncoder.encode(nameEdit.getText().toString())
                                +"&mobileNo="+phoneNum
                                +"&esntlId="+preferences.getString("esntlId","");

                // fetch runs on a worker thread, and handleResponse later runs on the main thread
                // with the body.
                requestTask.execute(new String[]{updateUrl});
                break;
            case R.id.ib_myInfoDobleCheck:
                // Unlike saving, this sends the number without the validator check, and the reply
                // lands in the same handleResponse.
                String checkMobileNo = removeDashes(mobileEdit.getText().toString());

                //휴대폰번호 중복검사
                requestTask = new MyinfoRequestTask();
                // The number is appended without encoding; a reply containing "phoneChk" drives
                // the button image and phoneChecked.
                String checkPhoneUrl = "https://api-server.example/m/er/join//m.ArpayoMobileNoDplctCnfirm.do?checkMobileNo=" + checkMobileNo;
                Logger.log("중복체크 : ", "##id_duplicate_phonenum## : " + checkPhoneUrl);
                requestTask.execute(new String[]{checkPhoneUrl});
                break;
        }
    }

    //================================================================================
    // AsyncTask <Params, Progress, Result>
    // execute(Params...) → onPreExecute()
    //                     → doInBackground(Params...) → onProgressUpdate(Progress...)
    //                     → onPostExecute(Result)
    //================================================================================

    private class MyinfoRequestTask extends AsyncTask {

        //---------------------------------------------------------------------------------------
        // 1) fetch : 백그라운드에서 실행될 동작
        //---------------------------------------------------------------------------------------
        protected String fetch(String... urls) {
            // Collects the body line by line; it stays empty if the request fails.
            StringBuilder results = new StringBuilder();
            try {
                // Only the first URL is used; any others passed to execute are ignored.
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(urls[0]).openConnection();
                if (urlConnection != null) {
                    // Limits only the connect phase to 10 × 1000 ms = 10 s.
                    urlConnection.setConnectTimeout(10*1000); // 10 sec
                    urlConnection.setUseCaches(false);
                    // Any status other than 200 skips reading, so the method returns "".
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                        while (true) {
                            String line = br.readLine();
                            if (line == null) break;
                            // Each line gets a trailing '\n', so the returned body ends in a
                            // newline even if the server sent none.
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
            // On an exception or a non-200 status this is "", which matches none of
            // handleResponse's substrings, so the user sees no message.
            return results.toString();
        }   // end of fetch()

        //---------------------------------------------------------------------------------------
        // 2) handleResponse
        //---------------------------------------------------------------------------------------
        protected void handleResponse(String responseString) {
            super.onPostExecute(responseString);

            try{
                // 휴대폰 번호 체크
                if( responseString.contains("phoneChk") ){
                    if(responseString.contains("fail")){
                        Toast.makeText(getApplicationContext(), "既に存在している携帯電話番号です。", Toast.LENGTH_LONG).show();
                        doubleCheckButton.setImageResource(R.drawable.join_btn_check03);
                        phoneChecked = false;
                    }else{
                        // The image the TextWatcher does not use; it marks the number as checked.
                        doubleCheckButton.setImageResource(R.drawable.join_btn_check04);
                        phoneChecked = true;
                    }
                }

                // 현재 비밀번호가 일치하지 않을 경우
                if(responseString.contains("MatchPassword") && responseString.contains("fail")){
                    Toast.makeText(getApplicationContext(), "現在のパスワードが一致しません。", Toast.LENGTH_LONG).show();
                }

                // 서버 반응 체크
                if(responseString.contains("infoUpdt")){

                    // 서버 반응 오류
                    if(responseString.contains("fail")){
                        Toast.makeText(getApplicationContext(), "情報の修正に失敗しました。", Toast.LENGTH_LONG).show();
                    }

                    // 서버 반응 긍정
                    else{
                        Toast.makeText(getApplicationContext(), "情報の修正に成功しました", Toast.LENGTH_LONG).show();

                        // 비밀번호 변경 여부에 따른 동작
                        if(passwordChanged){
                            Toast.makeText(getApplicationContext(), "再起動します。", Toast.LENGTH_LONG).show();
                            // "state" is set to "false" before the login screen starts. The flags
                            // then clear the task so that this screen and the ones below it leave
                            // the back stack.
                            preferences.putString("state", "false");
                            Intent intent = new Intent(ActivityMyinfo.this, ActivityLogin.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }else{
                            // Without a password change, the screen closes and returns to
                            // whichever screen launched it.
                            finish();
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }   // end of handleResponse()

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because both execute calls pass a String[] with one URL.
            return fetch((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, which lets handleResponse show toasts and change views.
            handleResponse((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }   // end of MyinfoRequestTask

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
        // requestWindowFeature has to be called before setContentView, so it comes ahead of the
        // layout being set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        // Both objects are created before any click can reach the save path that uses them.
        phoneValidator = new MobileValidator();
        urlEncoder = new UrlEncoder();

        bindViews();
        setListeners();

        // The id is shown but cannot be focused or edited, and the save request reads it back from
        // this field.
        idEdit.setFocusable(false);
        idEdit.setClickable(false);

        // Must follow bindViews, because it writes into the EditTexts.
        loadUserInfo();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attached on resume, after onCreate's prefill, so only edits made by the user clear
        // phoneChecked.
        addMobileWatcher();
    }
}

/*
 * Collects an owner's sign-up fields and talks to the join server through one AsyncTask class used
 * for two requests. The duplicate-check button sends the dash-stripped mobile number, and its
 * answer sets mobileChecked and the button image. The sign-up button runs the local checks in a
 * fixed order and sends the encoded fields only when all pass. Both answers come back to the same
 * onPostExecute, which tells them apart by words in the body, and editing the mobile field clears
 * mobileChecked.
 */
package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norvofen.util.HttpHelper;
import com.norvofen.util.MobileValidator;
import com.norvofen.util.UrlEncoder;

/**
 * Owner sign-up: login id (e-mail), password, name and a mobile number that the duplicate check found unused,
 * sent to m.joinInst.do. On success SignupCompleteDialog is shown; closing it finishes this screen.
 */
public class ActivitySingup extends Activity implements View.OnClickListener {
    /**
     * Holds the most recently created instance; onCreate sets it and nothing here clears it.
     */
    public static Activity activeInstance;

    EditText idField, passwordField, nameField, mobileField;
    ImageButton duplicateCheckButton;
    /**
     * True only after the latest duplicate check for the current number reported no fail; sign-up
     * is refused while it is false.
     */
    boolean mobileChecked = false;
    UrlEncoder encoder = new UrlEncoder();
    MobileValidator validator = new MobileValidator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singup);
        activeInstance = this;

        idField = (EditText) findViewById(R.id.et_signup_id);
        passwordField = (EditText) findViewById(R.id.et_signup_pw);
        nameField = (EditText) findViewById(R.id.et_signup_name);
        mobileField = (EditText) findViewById(R.id.et_signup_mobile);
        duplicateCheckButton = (ImageButton) findViewById(R.id.ib_signupDobleCheck);
        duplicateCheckButton.setOnClickListener(this);
        findViewById(R.id.ib_signup).setOnClickListener(this);
        findViewById(R.id.signup_back).setOnClickListener(this);

        mobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit of the mobile field, so any change, even of one digit,
                // resets the check and its button image, and the number must be checked again.
                duplicateCheckButton.setImageResource(R.drawable.join_btn_check03);
                mobileChecked = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dashes are removed before both the duplicate check and the format check, e.g.
        // 090-1234-5678 becomes 09012345678, which MobileValidator accepts.
        String mobileNo = mobileField.getText().toString().replace("-", "");
        switch (v.getId()) {
            case R.id.signup_back:
                finish();
                break;
            case R.id.ib_signupDobleCheck:
                new SignupTask().execute("https://app-server.example/m/er/join//m.ArpayoMobileNoDplctCnfirm.do?checkMobileNo=" + mobileNo);
                break;
            case R.id.ib_signup:
                // The checks stop at the first failure, in this order: the id must contain @, the
                // password needs at least 8 characters (7 is refused), the name must not be empty,
                // the number must have passed the duplicate check and then the format check.
                if (!idField.getText().toString().contains("@")) {
                    toast("メールアドレスを入力してください。");
                } else if (passwordField.getText().length() <= 7) {
                    toast("パスワードは8文字以上である必要があります。");
                } else if (nameField.getText().length() == 0) {
                    toast("名前は必須項目です。");
                } else if (!mobileChecked) {
                    toast("携帯電話の重複確認をしてください。");
                } else if (!validator.isValidMobile(mobileNo)) {
                    toast("携帯電話のフォームを確認してください。");
                } else {
                    new SignupTask().execute("https://app-server.example/m/er/join/m.joinInst.do?emplyrId=" + encoder.encode(idField.getText().toString())
                            + "&password=" + encoder.encode(passwordField.getText().toString())
                            + "&userNm=" + encoder.encode(nameField.getText().toString()) + "&mobileNo=" + mobileNo);
                }
                break;
        }
    }

    private void toast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    private class SignupTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return HttpHelper.get(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Answers are told apart by substrings: a body naming phoneChk is read as the
            // duplicate check even if it also names joinInst; an empty body from a failed request
            // matches neither, so nothing is shown and mobileChecked keeps its value.
            if (result.contains("phoneChk")) {
                mobileChecked = !result.contains("fail");
                duplicateCheckButton.setImageResource(mobileChecked ? R.drawable.join_btn_check04 : R.drawable.join_btn_check03);
                if (!mobileChecked) toast("既に存在している携帯電話番号です。");
            } else if (result.contains("joinInst")) {
                if (result.contains("fail")) {
                    toast("既に登録されているIDです。");
                } else {
                    new SignupCompleteDialog(ActivitySingup.this).show();
                }
            }
        }
    }
}

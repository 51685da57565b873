package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.util.HttpHelper;
import com.norvofen.util.Logger;
import com.norvofen.util.MobileValidator;
import com.norvofen.util.UrlEncoder;

/**
 * Owner sign-up: e-mail (the login ID), password, name and mobile number, sent to
 * m.joinInst.do. On success SignupCompleteDialog is shown; closing it finishes this screen.
 */
public class ActivitySingup extends Activity implements View.OnClickListener {
    final String tag = "ActivitySingup";

    public static Activity activeInstance;

    EditText idField, passwordField, passwordConfirmField, nameField, mobileField;
    Button signupButton, backButton;
    UrlEncoder encoder = new UrlEncoder();
    MobileValidator validator = new MobileValidator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#52bd1f"));
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        activeInstance = this;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(40, 40, 40, 40);

        TextView title = new TextView(this);
        title.setText("会員登録");
        title.setTextSize(20);
        layout.addView(title);

        idField = addField(layout, "メールアドレス(ID)", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordField = addField(layout, "パスワード", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordConfirmField = addField(layout, "パスワード確認", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        nameField = addField(layout, "名前", InputType.TYPE_CLASS_TEXT);
        mobileField = addField(layout, "携帯電話番号", InputType.TYPE_CLASS_PHONE);

        signupButton = new Button(this);
        signupButton.setText("登録");
        signupButton.setOnClickListener(this);
        layout.addView(signupButton);

        backButton = new Button(this);
        backButton.setText("戻る");
        backButton.setOnClickListener(this);
        layout.addView(backButton);

        setContentView(layout);
        Logger.log(tag, "onCreate");
    }

    private EditText addField(LinearLayout layout, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        layout.addView(field);
        return field;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
            return;
        }

        String id = idField.getText().toString().trim();
        String password = passwordField.getText().toString();
        String name = nameField.getText().toString().trim();
        String mobile = mobileField.getText().toString().replace("-", "");

        if (!id.contains("@")) {
            Toast.makeText(getApplicationContext(), "メールアドレスを入力してください。", Toast.LENGTH_LONG).show();
            return;
        }
        if (password.length() == 0) {
            Toast.makeText(getApplicationContext(), "パスワードを入力してください。", Toast.LENGTH_LONG).show();
            return;
        }
        if (!password.equals(passwordConfirmField.getText().toString())) {
            Toast.makeText(getApplicationContext(), "パスワードが一致しません。", Toast.LENGTH_LONG).show();
            return;
        }
        if (name.length() == 0) {
            Toast.makeText(getApplicationContext(), "名前は必須項目です。", Toast.LENGTH_LONG).show();
            return;
        }
        if (!validator.isValidMobile(mobile)) {
            Toast.makeText(getApplicationContext(), "携帯電話のフォームを確認してください。", Toast.LENGTH_LONG).show();
            return;
        }

        String url = "http://app-server.example/m/er/join/m.joinInst.do?emplyrId=" + encoder.encode(id)
                + "&password=" + encoder.encode(password)
                + "&userNm=" + encoder.encode(name)
                + "&mobileNo=" + mobile;
        // The password is left out of the log
        Logger.log(tag, url.substring(0, url.indexOf("&password=")));
        new SignupTask().execute(url);
    }

    private class SignupTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return HttpHelper.get(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            Logger.log(tag, "onPostExecute : " + result);
            if (result.contains("joinInst") && result.contains("success")) {
                new SignupCompleteDialog(ActivitySingup.this).show();
            } else if (result.contains("joinInst")) {
                Toast.makeText(getApplicationContext(), "このIDは既に登録されています。", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "通信障害", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

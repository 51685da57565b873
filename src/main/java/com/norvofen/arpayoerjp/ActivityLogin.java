/*
 * Login screen that sends credentials to the login endpoint and, on success, saves them and opens
 * the main screen. onCreate binds the views, reads the app version and the device key saved by the
 * splash screen, and logs in at once when prefs "state" is "true", using the saved id and
 * password. Taps on four corner buttons are counted; one exact mix of counts reveals a master-id
 * field, after which the login button uses the master endpoint. Both paths run LoginTask: a reply
 * either stores the session and opens the main screen, asks for an update, or shows a failure
 * toast, and a network exception shows the maintenance dialog instead.
 */
package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.login.ActivityFindId;
import com.norvofen.arpayoerjp.login.ActivityFindPassword;
import com.norvofen.arpayoerjp.v2.main.ActivityMain_v2;
import com.norvofen.util.Helper;
import com.norvofen.util.Logger;
import com.norvofen.util.PrefStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ActivityLogin extends Activity implements View.OnClickListener {
    final String LOG_TAG = "ActivityLogin";
    EditText adminInput, masterInput;
    EditText idInput;
    EditText passwordInput;
    TextView findPasswordLink, loginTitle;
    TextView signUpLink;
    LinearLayout lineSetLayout, masterLayout;
    LoginTask loginTask;
    ImageButton loginButton;
    TextView findIdLink;
    Button topRightButton, topLeftButton, bottomRightButton, bottomLeftButton;

    /**
     * adminType is stored under "type" after a successful login; nothing in this class changes it.
     */
    String adminType = "main_admin", esntlId, deviceKey;
    PrefStore prefs = new PrefStore(this);
    Helper helper = new Helper();

    /**
     * Tap counters only grow. Once any one passes its target (top-left 1, top-right 2, bottom-left
     * 3, bottom-right 4), the master field cannot appear until the activity is created again. For
     * example, a second top-left tap rules it out.
     */
    int topLeftCount = 0, topRightCount = 0, bottomLeftCount = 0, bottomRightCount = 0; // 마스터 아이디
    /**
     * Once true, the login button calls masterLogin instead of login; it is never reset here.
     */
    boolean secretUnlocked = false;
    PackageInfo pInfo = null;

    public ActivityLogin() {
    }

    /**
     * Must run after setContentView, because findViewById looks in the current layout. This
     * activity is the click listener for the links, the login button and the four corner buttons.
     */
    public void bindViews() {
        masterLayout = (LinearLayout) findViewById(R.id.ll_view_master);
        idInput = (EditText) findViewById(R.id.input_bestAdmin);
        masterInput = (EditText) findViewById(R.id.input_masterAdmin);
        adminInput = (EditText) findViewById(R.id.input_admin);
        passwordInput = (EditText) findViewById(R.id.pwd);

        findPasswordLink = (TextView) findViewById(R.id.search_pw);
        findPasswordLink.setOnClickListener(this);
        loginTitle = (TextView) findViewById(R.id.loginTitle);
        signUpLink = (TextView) findViewById(R.id.sign_up);
        signUpLink.setOnClickListener(this);
        lineSetLayout = (LinearLayout) findViewById(R.id.line_set);

        loginButton = (ImageButton) findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);

        findIdLink = (TextView) findViewById(R.id.find_id);
        findIdLink.setOnClickListener(this);

        topRightButton = (Button) findViewById(R.id.btn_top_right);
        topRightButton.setOnClickListener(this);

        topLeftButton = (Button) findViewById(R.id.btn_top_left);
        topLeftButton.setOnClickListener(this);

        bottomRightButton = (Button) findViewById(R.id.btn_bottom_right);
        bottomRightButton.setOnClickListener(this);

        bottomLeftButton = (Button) findViewById(R.id.btn_bottom_left);
        bottomLeftButton.setOnClickListener(this);
    }

    /**
     * Same request form as the splash screen's auto-login, with values taken from the input
     * fields. Only id and password are encoded, and the log line stops before "&password=". A
     * fresh LoginTask is needed for each call, because an AsyncTask can be executed only once.
     */
    public void login() {
        loginTask = new LoginTask();
        String url = "https://api.example/m/er/login/m.loginPlus.do?"
                + "emplyrId=" + encodeParam(idInput.getText().toString())
                + "&password=" + encodeParam(passwordInput.getText().toString())
                + "&deviceKey=" + deviceKey
                + "&osType=A"
                + "&version=" + pInfo.versionName;
        // The password part of the request is left out of the log
        Logger.log("ActivityLogin", url.substring(0, url.indexOf("&password=")));
        loginTask.execute(new String[]{url});
    }

    /**
     * With an empty master id only a toast is shown, and the new task is never executed. Otherwise
     * the master endpoint receives masterId along with the normal credential parameters.
     */
    public void masterLogin() {
        loginTask = new LoginTask();
        if (masterInput.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "master account!!", Toast.LENGTH_LONG).show();
        } else {
            String url = "https://api.example/m/er/login/m.loginPlusForMaster.do?"
                    + "masterId=" + encodeParam(masterInput.getText().toString())
                    + "&emplyrId=" + encodeParam(idInput.getText().toString())
                    + "&password=" + encodeParam(passwordInput.getText().toString())
                    + "&deviceKey=" + deviceKey
                    + "&osType=A"
                    + "&version="
                    + pInfo.versionName;
            // The password part of the request is left out of the log
            Logger.log("ActivityLogin", url.substring(0, url.indexOf("&password=")));
            loginTask.execute(new String[]{url});
        }

    }

    // Encodes a user-supplied value for use as a URL query parameter.
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * "Yes" opens this package's store page and finishes. "No" only closes the dialog, so the user
     * stays on the login screen with the stored values unchanged.
     */
    public void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("新しいアップデートが発生");
        builder.setMessage("アップデート後に接続が可能です。");
        builder.setPositiveButton("例", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id="
                        + "com.norvofen.arpayoerjp"));
                startActivity(intent);
                finish();
            }

        });
        builder.setNegativeButton("いいえ",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Shown when the login request failed with an exception. "Yes" closes the screen, and "No"
     * closes only the dialog.
     */
    public void showServerCheckDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("サーバー点検");
        builder.setMessage("迅速に点検を終えるように致します。ありがとうございます。");
        builder.setPositiveButton("例", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }

        });
        builder.setNegativeButton("いいえ",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * After every corner tap the same unlock test is repeated, so the tap that completes the
     * counts reveals the field. The order does not matter: one top-left, two top-right, three
     * bottom-left and four bottom-right taps, in any order, unlock on the tenth tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_top_right:
                topRightCount++;
                Logger.log(LOG_TAG, "right_top_cnt : " + topRightCount);
                if (bottomLeftCount == 3 && topLeftCount == 1 && bottomRightCount == 4 && topRightCount == 2) {
                    masterLayout.setVisibility(View.VISIBLE);
                    secretUnlocked = true;
                }
                break;
            case R.id.btn_top_left:
                topLeftCount++;
                Logger.log(LOG_TAG, "left_top_cnt : " + topLeftCount);
                if (bottomLeftCount == 3 && topLeftCount == 1 && bottomRightCount == 4 && topRightCount == 2) {
                    masterLayout.setVisibility(View.VISIBLE);
                    secretUnlocked = true;
                }
                break;
            case R.id.btn_bottom_right:
                bottomRightCount++;
                Logger.log(LOG_TAG, "right_bottom_cnt : " + bottomRightCount);
                if (bottomLeftCount == 3 && topLeftCount == 1 && bottomRightCount == 4 && topRightCount == 2) {
                    masterLayout.setVisibility(View.VISIBLE);
                    secretUnlocked = true;
                }
                break;
            case R.id.btn_bottom_left:
                bottomLeftCount++;
                Logger.log(LOG_TAG, "left_bottom_cnt : " + bottomLeftCount);
                if (bottomLeftCount == 3 && topLeftCount == 1 && bottomRightCount == 4 && topRightCount == 2) {
                    masterLayout.setVisibility(View.VISIBLE);
                    secretUnlocked = true;
                }
                break;
            case R.id.find_id:
                Logger.log(LOG_TAG, "find_id");
                startActivity(new Intent(this, ActivityFindId.class));
                break;
            case R.id.search_pw:
                Logger.log(LOG_TAG, "find_password");
                startActivity(new Intent(this, ActivityFindPassword.class));
                break;
            case R.id.login_btn:
                // The id is checked before the password, and focus moves to the first empty one. A
                // field holding only spaces counts as filled.
                if (idInput.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "IDを入力してください。", Toast.LENGTH_LONG).show();
                    idInput.requestFocus();
                } else if (passwordInput.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "パスワードを入力してください。", Toast.LENGTH_LONG).show();
                    passwordInput.requestFocus();
                } else {
                    if (!secretUnlocked) {
                        login();
                    } else {
                        masterLogin();
                    }
                }
                break;
            case R.id.sign_up:
                startActivity(new Intent(this, ActivitySingup.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same permit-all thread policy as the splash screen; here the status bar is set to green.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            // Android 5.0 상단 상태바 색상 변경 API 21 = Android 5.0 Lollipop
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor("#52bd1f"));
            }
            StrictMode.setThreadPolicy(policy);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Logger.log(LOG_TAG, "activity_login");
        bindViews();

        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Saved by the splash screen; "" if no token was ever stored.
        deviceKey = prefs.getString("deviceKey", "");

        if (prefs != null) {
            // Auto-login path: the saved credentials are put into the fields first, because
            // login() and handleLoginResponse read them back from the fields.
            if (prefs.getString("state", "").equalsIgnoreCase("true")) {
                idInput.setText(prefs.getString("id", ""));
                passwordInput.setText(prefs.getString("pw", ""));
                login();
            }
        }
    }


    private class LoginTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchResponse((String[]) params);
        }

        /**
         * Runs on the UI thread instead of onPostExecute once cancel was called, so a network
         * exception leads to the maintenance dialog and the reply is not handled.
         */
        @Override
        protected void onCancelled() {
            showServerCheckDialog();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            handleLoginResponse((String) result);
        }

        /**
         * A non-200 status is not an exception: it returns "" and the task completes normally.
         * Only a thrown exception cancels the task.
         */
        protected String fetchResponse(String... url) {
            StringBuilder response = new StringBuilder();
            try {
                URL address = new URL(url[0]);
                HttpURLConnection conn = (HttpURLConnection) address.openConnection();
                if (conn != null) {
                    conn.setConnectTimeout(10000);
                    conn.setUseCaches(false);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        for (; ; ) {
                            String line = br.readLine();
                            if (line == null) break;
                            response.append(line).append('\n');
                        }
                        br.close();
                    }
                    conn.disconnect();
                }
            } catch (Exception e) {
                // Marks the task as cancelled, so onCancelled runs when it ends; the partial text
                // returned below is then ignored.
                cancel(true);
                e.printStackTrace();
            }
            return response.toString();
        }

        /**
         * Success stores the id and password from the fields and sets "state" to "true", which
         * turns on auto-login both here and on the splash screen. It also sets "auto", "edit" and
         * "editMain" to "false" and keeps adminType and the raw reply. A rejected login only shows
         * a toast and leaves the stored values as they were. An empty or malformed reply throws
         * and is only printed, so the user stays on this screen.
         */
        protected void handleLoginResponse(String response) {
            super.onPostExecute(response);
            try {
                JSONObject json = new JSONObject(response);
                if (json.getString("version").contains("success")) {
                    if (json.getString("result").contains("success")) {
                        prefs.putString("id", idInput.getText().toString());
                        prefs.putString("pw", passwordInput.getText().toString());
                        prefs.putString("state", "true");
                        prefs.putString("auto", "false");
                        prefs.putString("edit", "false");
                        prefs.putString("editMain", "false");
                        prefs.putString("type", adminType);
                        prefs.putString("totalData", response);

                        esntlId = json.getString("s_esntlId");
                        prefs.putString("esntlId", json.getString("s_esntlId"));
                        Bundle extras = new Bundle();
                        extras.putString("totalData", response);
                        Intent intent = new Intent(ActivityLogin.this, ActivityMain_v2.class);
                        intent.putExtras(extras);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "IDまたはパスワードが間違っています。", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showUpdateDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Splash screen that decides where the user goes next. onCreate saves any push value and the
 * current device token in PrefStore, shows the app version, then asks ServerCheckTask for a
 * notice. An enabled notice is shown in a dialog that closes the activity; otherwise a short timer
 * leads either to auto-login or to the login screen. Auto-login sends the stored id and password
 * through VersionCheckTask, whose JSON reply leads to the main screen, the login screen or an
 * update prompt. The prefs flag "state", which ActivityLogin sets to "true", chooses auto-login;
 * this activity only ever sets it to "false".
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
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.norvofen.arpayoerjp.dialog.EmergencyDialog;
import com.norvofen.arpayoerjp.model.BaseRecord;
import com.norvofen.arpayoerjp.model.StoreInfo;
import com.norvofen.arpayoerjp.net.RequestTask;
import com.norvofen.arpayoerjp.net.ServerCheckTask;
import com.norvofen.arpayoerjp.v2.main.ActivityMain_v2;
import com.norvofen.util.Logger;
import com.norvofen.util.PrefStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ActivityIntro extends Activity {
    final String LOG_TAG = "ActivityIntro";
    private Timer timer;
    private TimerTask secondTask;
    /**
     * Ticks left before the countdown acts. The timer fires at 0 ms and then every 1000 ms, so 2
     * becomes 1 on the first tick and 0 on the second, about one second after the countdown
     * starts.
     */
    int count = 2;
    VersionCheckTask loginTask;
    PrefStore prefs = new PrefStore(this);
    /**
     * After onCreate, deviceKey holds the stored push token, or "" if none was ever saved; esntlId
     * is filled from a successful auto-login reply.
     */
    String esntlId, deviceKey = "";
    PackageInfo pInfo = null;
    /**
     * Set from the launching intent; forwarded to the main screen only on the auto-login path.
     */
    private boolean mPushValueYn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installs a permit-all thread policy, so StrictMode reports no disk or network work on
        // the main thread from here on.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            // Android 5.0 상단 상태바 색상 변경 API 21 = Android 5.0 Lollipop
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor("#000000"));
            }
            StrictMode.setThreadPolicy(policy);
        }

        // Window features must be requested before any content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_intro);

        // A push value of 0 counts as absent and is not stored, so a value saved earlier stays in
        // prefs.
        mPushValueYn = getIntent().getBooleanExtra(getString(R.string.push_valueYn), false);
        if (mPushValueYn) {
            int mPushValue = getIntent().getIntExtra(getString(R.string.push_value), 0);
            if (mPushValue != 0)
                prefs.putInt(getString(R.string.push_value), mPushValue);
        }
        // getToken can return null before a token exists; the key is then not overwritten, and
        // reading it back gives the last saved token or "".
        deviceKey = FirebaseInstanceId.getInstance().getToken();
        if (deviceKey != null) {
            prefs.putString("deviceKey", deviceKey);
        }

        deviceKey = prefs.getString("deviceKey", "");

        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView tvAppVersion = (TextView) findViewById(R.id.tvAppVersion);
        tvAppVersion.setText("ver : " + pInfo.versionName);

        // The flow continues only through serverCheckListener; nothing else in onCreate moves the
        // user on.
        new ServerCheckTask().checkServer(serverCheckListener);
    }

    /**
     * A StoreInfo with isEnabled true shows the notice and ends there; a disabled one starts the
     * countdown. A null record does nothing, so the splash screen stays. A failed check goes
     * straight to the login screen and skips auto-login.
     */
    RequestTask.Listener serverCheckListener = new RequestTask.Listener() {
        @Override
        public void onSuccess(String result, String message, BaseRecord info) {
            if (info != null) {
                StoreInfo record = (StoreInfo) info;
                if (record.isEnabled()) {
                    showDialog(record.getTitle() + "\n" + record.getSubtitle());
                } else {
                    startCountdown();
                }
            }
        }

        @Override
        public void onFailure() {
            goToLogin();
        }
    };

    /**
     * Dismissing the notice finishes the activity, so no login step follows it.
     */
    private void showDialog(String msg) {
        EmergencyDialog dialog = new EmergencyDialog(this);
        dialog.setDate("알파 점주용");
        dialog.setMessage(msg);
        dialog.setMessage(msg);

        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                finish();
            }
        });
    }

    /**
     * The TimerTask runs on the Timer's own thread, not the UI thread, so autoLogin or goToLogin
     * is started from there. cancel stops that thread after the one navigation.
     */
    public void startCountdown() {
        secondTask = new TimerTask() {
            @Override
            public void run() {
                count--;
                if (count == 0) {

                    //종료 작업
                    if (prefs.getString("state", "").equalsIgnoreCase("true")) {
                        autoLogin();
                    } else {
                        goToLogin();
                    }
                    timer.cancel();
                }
            }
        };
        timer = new Timer();
        timer.schedule(secondTask, 0, 1000);
    }

    /**
     * Finishing here takes the splash screen off the back stack, so Back from the login screen
     * does not return to it.
     */
    public void goToLogin() {
        Logger.log("", "로그인");
        Bundle extras = new Bundle();
        extras.putString("deviceKey", deviceKey);

        Intent intent = new Intent(this, ActivityLogin.class);
        intent.putExtras(extras);
        startActivity(intent);
        finish();
    }

    /**
     * Builds a GET request from the saved credentials. Only id and password are URL-encoded: an id
     * of "a b" is sent as "a+b". deviceKey and the version name are appended as they are. Each
     * call creates a new task because an AsyncTask runs only once.
     */
    public void autoLogin() {
        Logger.log("", "자동로그인 - 인트로에서");
        loginTask = new VersionCheckTask();
        String url = "https://api.example/m/er/login/m.loginPlus.do?emplyrId="
                + encodeParam(prefs.getString("id", ""))
                + "&password="
                + encodeParam(prefs.getString("pw", ""))
                + "&deviceKey="
                + deviceKey
                + "&osType=A"
                + "&version="
                + pInfo.versionName;
        // The password part of the request is left out of the log
        Logger.log("ActivityIntro", url.substring(0, url.indexOf("&password=")));
        loginTask.execute(new String[]{url});
    }

    // Encodes a user-supplied value for use as a URL query parameter.
    private static String encodeParam(String value) {
        // A null value stays null, and string concatenation then puts the text "null" into the
        // URL.
        if (value == null) {
            return null;
        }
        // UTF-8 is a charset every Java platform must support, so the fallback to the raw value is
        // not expected to run.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a pending tick from navigating after the activity is gone.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * "Yes" opens this package's store page and closes the app screen. "No" sets "state" to
     * "false" so the next launch does not auto-login again. It then opens the login screen in a
     * cleared task, which also removes this activity.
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
                        prefs.putString("state", "false");
                        Intent intent = new Intent(ActivityIntro.this, ActivityLogin.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        dialog.cancel();
                    }
                });
        builder.show();
    }


    /**
     * doInBackground runs on a worker thread; onPostExecute then hands the text to
     * handleVersionResponse on the UI thread.
     */
    private class VersionCheckTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchResponse((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleVersionResponse((String) result);
        }

        /**
         * Reads the body line by line and ends each line with '\n'. A non-200 status gives "", and
         * an exception gives whatever was read before it. Only the connect timeout is set, at 10
         * s.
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
                e.printStackTrace();
            }
            return response.toString();
        }

        /**
         * "version" and "result" are checked with contains, so any value with "success" in it
         * passes. An empty or non-JSON reply, or a missing key, throws and falls back to the login
         * screen. On success the main screen receives the whole raw reply as "totalData", plus the
         * push flag.
         */
        protected void handleVersionResponse(String response) {
            super.onPostExecute(response);
            try {
                JSONObject json = new JSONObject(response);
                if (json.getString("version").contains("success")) {
                    Logger.log(LOG_TAG, "버전이 일치");
                    if (json.getString("result").contains("success")) {
                        esntlId = json.getString("s_esntlId");
                        prefs.putString("esntlId", json.getString("s_esntlId"));
                        Bundle extras = new Bundle();
                        extras.putString("totalData", response);

                        Intent intent = new Intent(ActivityIntro.this, ActivityMain_v2.class);
                        intent.putExtra(getString(R.string.push_valueYn), mPushValueYn);
                        intent.putExtras(extras);
                        startActivity(intent);
                        finish();
                    } else {
                        Logger.log(LOG_TAG, "로그인 정보 미일치");
                        Logger.log(LOG_TAG, "onPostExecute : fail");
                        Toast.makeText(getApplicationContext(), "IDまたはパスワードが間違っています。", Toast.LENGTH_SHORT).show();

                        // Clears auto-login so the rejected credentials are not sent again on the
                        // next launch. CLEAR_TASK also removes this activity, since it is not
                        // finished here.
                        prefs.putString("state", "false");
                        Intent intent = new Intent(ActivityIntro.this, ActivityLogin.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } else {
                    Logger.log(LOG_TAG, "버전이 미일치");
                    showUpdateDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
                goToLogin();
            }
        }
    }
}

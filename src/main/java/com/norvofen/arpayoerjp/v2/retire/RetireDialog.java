/*
 * Runs a dialog that collects an evaluation for one worker and then asks the server to retire that
 * worker. Taps on the bubble and sub-choice buttons set the shared evaluation code, and the fire
 * button starts a RetireTask that fetches the worker's commute status. If the reply reports status
 * 0 and an evaluation was picked, confirmRetire asks for agreement, and a second RetireTask sends
 * the retire request. A reply holding "retire" and "success" stores "retire" as the result, calls
 * the listener given to setOnDismissListener, and dismisses the dialog. The caller should
 * therefore read getResult from inside that listener.
 */
package com.norvofen.arpayoerjp.v2.retire;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.R;
import com.norvofen.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class RetireDialog extends Dialog implements View.OnClickListener {
    private final String tag = "RetireDialog_v2";
    ImageButton bubble1, bubble2, bubble3;
    ImageButton selectOther, selectMe;
    ImageButton fireButton, cancelButton, backButton;
    LinearLayout selectsLayout;
    /**
     * Holds the eight clickable buttons in one array so initViews can attach this dialog as their
     * shared click listener.
     */
    View[] buttons;
    TextView nameText;

    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Evaluation code sent with the retire request. -1 means nothing was chosen, 1 to 3 follow the
     * three bubbles, and 4 or 5 replace 3 when a sub-choice under the third bubble is tapped.
     */
    int evaluation = -1;
    /**
     * True once a sub-choice is picked. While it is set, taps on the third bubble are ignored so
     * the sub-choice code survives.
     */
    boolean selectionMade =false;
    private String result;
    String workerId, workerName, storeId;

    /**
     * A fresh task is created for each request because an AsyncTask instance can run execute only
     * once.
     */
    RetireTask task;

    /**
     * Uses a translucent, untitled theme so that only the layout's own images show over the screen
     * behind.
     */
    public RetireDialog(Context context, String storeId, String workerId, String workerName) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.storeId = storeId;
        this.workerId = workerId;
        this.workerName = workerName;
    }

    /**
     * Called from onCreate after setContentView. Before that call, findViewById finds no views and
     * the listener loop would throw NullPointerException.
     */
    public void initViews() {
        buttons = new View[8];
        bubble1 = (ImageButton) findViewById(R.id.v2_fire_bublle_1);
        buttons[0] = bubble1;
        bubble2 = (ImageButton) findViewById(R.id.v2_fire_bublle_2);
        buttons[1] = bubble2;
        bubble3 = (ImageButton) findViewById(R.id.v2_fire_bublle_3);
        buttons[2] = bubble3;
        selectOther = (ImageButton) findViewById(R.id.v2_fire_select_other);
        buttons[3] = selectOther;
        selectMe = (ImageButton) findViewById(R.id.v2_fire_select_me);
        buttons[4] = selectMe;
        fireButton = (ImageButton) findViewById(R.id.v2_fire_v2_fire);
        buttons[5] = fireButton;
        cancelButton = (ImageButton) findViewById(R.id.v2_fire_cancel);
        buttons[6] = cancelButton;
        backButton = (ImageButton) findViewById(R.id.v2_store_info_back);
        buttons[7] = backButton;
        nameText = (TextView) findViewById(R.id.tv_ee_name);
        selectsLayout = (LinearLayout) findViewById(R.id.v2_fire_selects);

        for (View button : buttons)
            button.setOnClickListener(this);

        nameText.setText(workerName);

    }

    public String getResult() {
        return result;
    }

    /**
     * Shown only from onPostExecute, after a commute status of 0 has arrived and an evaluation has
     * been chosen.
     */
    public void confirmRetire() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("\u9000\u8077\u51e6\u7406");
        builder.setMessage("\u9000\u8077\u51e6\u7406\u306b\u540c\u610f\u3057\u307e\u3059\u304b\uff1f");
        builder.setPositiveButton("\u540c\u610f", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The evaluation is read when the agree button is tapped, so the last code set by
                // onClick is the one sent to the server.
                String url = "https://server.example/m/er/worker/m.workerRetireUpdt2.do?workerId=" + workerId + "&storeId=" + storeId + "&eval=" + evaluation;
                task = new RetireTask();
                task.execute(url);
                Logger.log("url",url);
                Logger.log(tag, "동의");


            }
        });
        builder.setNegativeButton("\u30ad\u30e3\u30f3\u30bb\u30eb", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getContext(), "\u30ad\u30e3\u30f3\u30bb\u30eb\u3055\u308c\u307e\u3057\u305f\u3002", Toast.LENGTH_SHORT).show();
                dialog.cancel();

            }
        });
        builder.show();
    }

    public void dismissDialog() {
        this.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v2_fire_bublle_1:
                bubble1.setImageResource(R.drawable.v2_fire_bubble_click_1);
                bubble2.setImageResource(R.drawable.v2_fire_bubble_2);
                bubble3.setImageResource(R.drawable.v2_fire_bubble_3);

                selectsLayout.setVisibility(View.GONE);

                selectOther.setImageResource(R.drawable.v2_fire_select_other);
                selectMe.setImageResource(R.drawable.v2_fire_select_me);

                // Choosing the first or second bubble hides the sub-choices and clears them, so a
                // later tap on the third bubble starts fresh.
                selectionMade = false;


                evaluation = 1;
                break;
            case R.id.v2_fire_bublle_2:
                bubble1.setImageResource(R.drawable.v2_fire_bubble_1);
                bubble2.setImageResource(R.drawable.v2_fire_bubble_click_2);
                bubble3.setImageResource(R.drawable.v2_fire_bubble_3);

                selectsLayout.setVisibility(View.GONE);

                selectOther.setImageResource(R.drawable.v2_fire_select_other);
                selectMe.setImageResource(R.drawable.v2_fire_select_me);

                selectionMade = false;

                evaluation = 2;


                break;
            // Trace: a bubble 3 tap sets 3 and shows the sub-choices, select_me then sets 5, and a
            // second bubble 3 tap keeps 5. Only bubble 1 or 2 clears selectionMade.
            case R.id.v2_fire_bublle_3:
                // Once a sub-choice is made, the third bubble no longer resets it
                if(!selectionMade){
                    bubble1.setImageResource(R.drawable.v2_fire_bubble_1);
                    bubble2.setImageResource(R.drawable.v2_fire_bubble_2);
                    bubble3.setImageResource(R.drawable.v2_fire_bubble_click_3);

                    selectsLayout.setVisibility(View.VISIBLE);
                    evaluation = 3;
                }

                break;
            case R.id.v2_fire_select_other:

                selectOther.setImageResource(R.drawable.v2_fire_select_click_other);
                selectMe.setImageResource(R.drawable.v2_fire_select_me);
                selectionMade = true;


                evaluation = 4;
                break;
            case R.id.v2_fire_select_me:

                selectOther.setImageResource(R.drawable.v2_fire_select_other);
                selectMe.setImageResource(R.drawable.v2_fire_select_click_me);

                selectionMade = true;

                evaluation = 5;
                break;
            case R.id.v2_fire_v2_fire:
                // Check the worker's commute status before asking for confirmation
                String url = "https://server.example/m/ee/commmute/m.CommuteSttus.do?&storeId="+storeId+"&workerId="+workerId;
                Logger.log(tag, url);
                // The commute-status reply is handled in onPostExecute, which decides whether to
                // show confirmRetire.
                task = new RetireTask();
                task.execute(url);
                break;
            case R.id.v2_fire_cancel:
            // Both cancel and back close the dialog without calling the stored listener, so
            // getResult stays null.
            case R.id.v2_store_info_back:
                dismiss();
                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new LayoutParams replaces the window's attributes, keeping only a light dim of 0.1
        // over the activity behind.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.1f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.v2_activity_retire_dialog);
        initViews();
    }

    /**
     * Stores the listener instead of passing it to Dialog, so it runs only after a successful
     * retire reply and not on every dismissal.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    private class RetireTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Reads the body only on HTTP 200, joining its lines with no separators, and applies a
         * connect timeout of 3000 ms. Any exception is printed, and whatever was read so far is
         * returned, often an empty string.
         */
        protected String download(String... urls) {
            StringBuilder sb = new StringBuilder();

            try {
                URL url = new URL(urls[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                if (conn != null) {
                    conn.setConnectTimeout(3000);
                    conn.setUseCaches(false);

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        for (; ; ) {
                            String line = reader.readLine();
                            if (line == null) {
                                break;
                            }
                            sb.append(line);
                        }
                        reader.close();
                    }

                    conn.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return sb.toString();
        }

        /**
         * Runs on a worker thread. onPostExecute receives the returned string on the main thread,
         * where the Toasts and AlertDialog can be shown.
         */
        @Override
        protected String doInBackground(String... urls) {
            return download(urls);
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty or unexpected reply matches neither branch and is ignored without any
            // message.
            Logger.log(tag, "onPostExecute : " + result);
            // The reply content tells which request it answers
            if (result.contains("retire")) {
                if (result.contains("success")) {
                    RetireDialog.this.result = "retire";
                    dismissListener.onDismiss(RetireDialog.this);
                    dismissDialog();
                }
            } else if (result.contains("CommuteSttus")) {
                if (result.contains("success")) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // getInt throws JSONException when the key is missing or not a number. The
                        // exception is caught below, so no message is shown.
                        int commuteSttus = json.getInt("commuteSttus");

                        // Only status 0 lets the flow continue; any other value shows a Toast
                        // instead of the confirmation.
                        if(commuteSttus == 0) {

                            if(evaluation != -1) {
                                confirmRetire();
                            }  else  {
                                Toast.makeText(getContext(), "従業員の評価をしてください", Toast.LENGTH_SHORT).show();
                            }

                        }else {
                            Toast.makeText(getContext(), "アルバイトの退勤処理をしてください。", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException je) {


                        je.printStackTrace();
                    }
                }
            }

        }
    }

}

/*
 * Shows seven purchase packages, each pairing a store count with an alba count, plus the user's
 * current point balance. A first tap on a package writes its two counts into the inputs and shows
 * its "select" image. A second tap on the same package, tracked by selectedOption, shows its
 * "select_buy" image instead. Confirm reads both inputs, gives each count its own tier from 1 to
 * 7, and highlights the package for the larger tier. onResume taps package 4 in code, then fetches
 * the point balance from the server on the main thread. That network call relies on the permissive
 * StrictMode policy set in onCreate.
 */
package com.norvofen.arpayoerjp.item;

import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.R;
import com.norvofen.util.Logger;
import com.norvofen.util.PrefStore;
import com.norvofen.util.StreamReader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBuyItem extends AppCompatActivity implements View.OnClickListener {

    private EditText storeNoInput;
    private EditText albaNoInput;

    TextView pointText;

    ImageButton confirmButton;
    ImageButton backButton;

    /**
     * 0 means no package chosen yet; 1 to 7 match the showSelected types. It changes only through
     * package taps, never through confirm.
     */
    int selectedOption = 0;

    int point;

    String userId;
    String memberId;
    String response;

    StreamReader streamReader = new StreamReader();

    PrefStore prefs;

    /**
     * Numbers are written as text, so confirm later parses them back with Integer.parseInt.
     */
    public void setAmounts(int store, int alba) {
        storeNoInput.setText(String.valueOf(store));
        albaNoInput.setText(String.valueOf(alba));
    }

    /**
     * The two ladders differ: store 1→1, 2→2, 3→3, 4→4, 5→5, 6 and up→7, and store never yields 6.
     * Alba tiers change at 3, 6, 11, 21, 36 and 51. For example, store=3 and alba=12 give
     * storeTier 3 and albaTier 4 (12<21), so tier 4 is shown. Zero or negative counts fall into
     * tier 1 on both ladders.
     */
    public void selectTier(int store, int alba) {
        //기본
        int storeTier = 2;
        int albaTier = 1;
        int tier = 2;
        if (store < 2) {
            storeTier = 1;
        } else if (store < 3) {
            storeTier = 2;
        } else if (store < 4) {
            storeTier = 3;
        } else if (store < 5) {
            storeTier = 4;
        } else if (store < 6) {
            storeTier = 5;
        } else if (store >= 6) {
            storeTier = 7;
        }

        if (alba < 3) {
            albaTier = 1;
        } else if (alba < 6) {
            albaTier = 2;
        } else if (alba < 11) {
            albaTier = 3;
        } else if (alba < 21) {
            albaTier = 4;
        } else if (alba < 36) {
            albaTier = 5;
        } else if (alba < 51) {
            albaTier = 6;
        } else if (alba >= 51) {
            albaTier = 7;
        }
        // 1 ~ 7 범위 내에서
        // 큰 값을
        if (storeTier < albaTier) {
            tier = albaTier;
        } else {
            tier = storeTier;
        }
        // 선택 표시한다.
        showSelected(tier);
    }

    /**
     * resetImages runs first, so at most one package is highlighted; a type outside 1..7 leaves
     * all seven unselected.
     */
    public void showSelected(int type) {
        resetImages();

        switch (type) {
            case 1:
                buy1_2Image.setImageResource(R.drawable.pay_img_01_select);
                break;

            case 2:
                buy2_5Image.setImageResource(R.drawable.pay_img_02_select);
                break;

            case 3:
                buy3_10Image.setImageResource(R.drawable.pay_img_03_select);
                break;

            case 4:
                buy4_20Image.setImageResource(R.drawable.pay_img_04_select);
                break;

            // From tier 5 on, drawable numbers differ from tier numbers: 5 uses 07, 6 uses 05 and
            // 7 uses 06. The same pairing is used in showSelectedBuy and resetImages.
            case 5:
                buy5_35Image.setImageResource(R.drawable.pay_img_07_select);
                break;

            case 6:
                buy5_50Image.setImageResource(R.drawable.pay_img_05_select);
                break;

            case 7:
                buy10_100Image.setImageResource(R.drawable.pay_img_06_select);
                break;

        }
    }

    public void showSelectedBuy(int type) {
        resetImages();

        switch (type) {
            case 1:
                buy1_2Image.setImageResource(R.drawable.pay_img_01_select_buy);
                break;

            case 2:
                buy2_5Image.setImageResource(R.drawable.pay_img_02_select_buy);
                break;

            case 3:
                buy3_10Image.setImageResource(R.drawable.pay_img_03_select_buy);
                break;

            case 4:
                buy4_20Image.setImageResource(R.drawable.pay_img_04_select_buy);
                break;

            case 5:
                buy5_35Image.setImageResource(R.drawable.pay_img_07_select_buy);
                break;

            case 6:
                buy5_50Image.setImageResource(R.drawable.pay_img_05_select_buy);
                break;

            case 7:
                buy10_100Image.setImageResource(R.drawable.pay_img_06_select_buy);
                break;
        }
    }

    /**
     * Must run after setContentView and before setListeners or any image update; until then every
     * view field is null.
     */
    public void bindViews() {
        storeNoInput = (EditText) findViewById(R.id.et_store_no);
        albaNoInput = (EditText) findViewById(R.id.et_alba_no);
        pointText = (TextView) findViewById(R.id.tv_pa_point);
        confirmButton = (ImageButton) findViewById(R.id.bt_confirm);
        buy1_2Image = (ImageView) findViewById(R.id.bt_buy_1_2);
        buy2_5Image = (ImageView) findViewById(R.id.bt_buy_2_5);
        buy3_10Image = (ImageView) findViewById(R.id.bt_buy_3_10);
        buy4_20Image = (ImageView) findViewById(R.id.bt_buy_4_20);
        buy5_35Image = (ImageView) findViewById(R.id.bt_buy_5_35);
        buy5_50Image = (ImageView) findViewById(R.id.bt_buy_5_50);
        buy10_100Image = (ImageView) findViewById(R.id.bt_buy_10_100);
        backButton = (ImageButton) findViewById(R.id.inapp_back);
    }

    public void setListeners() {
        buy1_2Image.setOnClickListener(this);
        buy2_5Image.setOnClickListener(this);
        buy3_10Image.setOnClickListener(this);
        buy4_20Image.setOnClickListener(this);
        buy5_35Image.setOnClickListener(this);
        buy5_50Image.setOnClickListener(this);
        buy10_100Image.setOnClickListener(this);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void resetImages() {
        buy1_2Image.setImageResource(R.drawable.pay_img_01_unselect);
        buy2_5Image.setImageResource(R.drawable.pay_img_02_unselect);
        buy3_10Image.setImageResource(R.drawable.pay_img_03_unselect);
        buy4_20Image.setImageResource(R.drawable.pay_img_04_unselect);
        buy5_35Image.setImageResource(R.drawable.pay_img_07_unselect);
        buy5_50Image.setImageResource(R.drawable.pay_img_05_unselect);
        buy10_100Image.setImageResource(R.drawable.pay_img_06_unselect);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.bt_buy_1_2:
                // A repeat tap moves the package from "select" to "select_buy" without touching
                // the inputs. A highlight set by confirm does not count here because
                // selectedOption is not updated there.
                if (selectedOption == 1) {
                    // 이미 선택된 값 이라면
                    showSelectedBuy(1);
                } else {
                    // 새로 선택 하는 값 이라면
                    selectedOption = 1;
                    setAmounts(1, 2);
                    showSelected(1);
                }
                break;

            case R.id.bt_buy_2_5:
                if (selectedOption == 2) {
                    showSelectedBuy(2);
                } else {
                    selectedOption = 2;
                    setAmounts(2, 5);
                    showSelected(2);
                }
                break;

            case R.id.bt_buy_3_10:
                if (selectedOption == 3) {
                    showSelectedBuy(3);
                } else {
                    selectedOption = 3;
                    setAmounts(3, 10);
                    showSelected(3);
                }
                break;

            case R.id.bt_buy_4_20:
                if (selectedOption == 4) {
                    showSelectedBuy(4);
                } else {
                    selectedOption = 4;
                    setAmounts(4, 20);
                    showSelected(4);
                }
                break;

            case R.id.bt_buy_5_35:
                if (selectedOption == 5) {
                    showSelectedBuy(5);
                } else {
                    selectedOption = 5;
                    setAmounts(5, 35);
                    showSelected(5);
                }
                break;

            case R.id.bt_buy_5_50:
                if (selectedOption == 6) {
                    showSelectedBuy(6);
                } else {
                    selectedOption = 6;
                    setAmounts(5, 50);
                    showSelected(6);
                }
                break;

            case R.id.bt_buy_10_100:
                if (selectedOption == 7) {
                    showSelectedBuy(7);
                } else {
                    selectedOption = 7;
                    setAmounts(10, 100);
                    showSelected(7);
                }
                break;
            case R.id.bt_confirm:
                Logger.log("ActivityBuyItem", "confirmClick");
                // An empty field counts as 0. Other text that is not an int, such as a value past
                // Integer.MAX_VALUE, makes parseInt throw NumberFormatException.
                int store_no = storeNoInput.getText().toString().equals("") ? 0 : Integer.parseInt(storeNoInput.getText().toString());
                int alba_no = albaNoInput.getText().toString().equals("") ? 0 : Integer.parseInt(albaNoInput.getText().toString());
                // Highlights a tier only; selectedOption keeps the last tapped package. For
                // example, after confirm shows tier 4 while selectedOption is 2, tapping package 4
                // still sets the amounts to 4 and 20.
                selectTier(store_no, alba_no);

                break;
            // The last case in the switch, so it needs no break.
            case R.id.inapp_back:
                finish();
        }
    }

    private ImageView buy1_2Image;
    private ImageView buy2_5Image;
    private ImageView buy3_10Image;
    private ImageView buy4_20Image;
    private ImageView buy5_35Image;
    private ImageView buy5_50Image;
    private ImageView buy10_100Image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 메인 스레드에서의 네트워크 사용 허용
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setStatusBarColor(Color.parseColor("#52bd1f"));
            }
            StrictMode.setThreadPolicy(policy);
        }
        //title bar 삭제
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Created before super.onCreate; it is read once below, so the userId used by every
        // onResume is fixed for this activity instance.
        prefs = new PrefStore(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_item);
        bindViews();
        setListeners();
        userId = prefs.getString("esntlId", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // performClick runs onClick at once. On the first resume selectedOption is 0, so the
        // inputs become 4 and 20 and selectedOption becomes 4. Later resumes find 4 already set
        // and show the "select_buy" image instead.
        buy4_20Image.performClick();
        try {
            URL respUrl = new URL("https://app-server.example/m/er/point/get/m.paPointSel.do" + "?esntlId=" + userId);
            Logger.log("ActivityBuyItem", respUrl.toString());
            HttpURLConnection urlConnection = (HttpURLConnection) respUrl.openConnection();
            // Runs on the main thread; the permitAll policy from onCreate keeps StrictMode from
            // throwing here.
            urlConnection.connect();
            // getInputStream throws an IOException for an error HTTP status, which leads to the
            // failure toast and an early return before any parsing.
            InputStream respInputStream = urlConnection.getInputStream();
            this.response = streamReader.readAll(respInputStream) ;
        } catch (Exception e) {
            Logger.log("ActivityBuyItem", e.getMessage());
            Toast.makeText(getApplicationContext(), "파 수집 실패하였습니다.", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            JSONObject respJson = new JSONObject(this.response);
            String result = respJson.getString("result");
            // Compared case-insensitively, so "SUCCESS" is also accepted.
            if (result.equalsIgnoreCase("success")) {
                this.memberId = respJson.getString("s_esntlUd");
                // getInt also accepts a number sent as a numeric string; any other value throws
                // JSONException, leaving the previous point and label in place.
                this.point = respJson.getInt("i_paPoint");
                pointText.setText(String.valueOf(point));
            } else {
                Toast.makeText(getApplicationContext(), "파 수집 실패하였습니다.", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
        }
    }
}

/*
 * Lets the user pick between two rest types, "normal" and "contract", shown as two tabs, and
 * returns the choice to the activity that started it. onCreate binds views, reads the incoming
 * restType extra, colors parts of the tab texts orange and then shows the tab matching restType;
 * tab clicks overwrite restType after that. The screen can be left three ways: a back press or the
 * confirm dialog's cancel button returns RESULT_CANCELED, and the guide dialog's confirm button
 * returns result code 200. All three put the current restType in the "restType" extra, and a back
 * press first closes kakaoWebView if it is showing.
 */
package com.norvofen.arpayoerjp.v2.rest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvofen.arpayoerjp.R;
import com.norvofen.util.Logger;

public class RestTypeActivity_v2 extends AppCompatActivity implements View.OnClickListener{

    ImageButton normalTabButton;
    ImageButton contractTabButton;
    TextView normalTv_1;
    TextView normalTv_2;
    TextView normalTv_3;

    LinearLayout normalTypeView;
    LinearLayout contractTypeView;

    ImageButton backBtn;
    ImageButton saveBtn;

    TextView contractTv_1;
    TextView contractTv_2;
    TextView contractTv_3;
    TextView contractTv_4;

    TextView guiderTv;

    ImageButton phoneBtn;
    ImageButton kakaoBtn;

    /**
     * Holds "normal" or "contract" once restoreTabState has run, and is the value sent back in
     * every result intent.
     */
    String restType;

    String normalTxt_1;
    String normalTxt_2;
    String normalTxt_3;

    String contractTxt_1;
    String contractTxt_2;
    String contractTxt_3;
    String contractTxt_4;

    String guiderTxt;

    /**
     * One span object used for every colored range in both tabs; it is created in readRestType, so
     * that method must run before the span methods.
     */
    ForegroundColorSpan orange;

    WebView kakaoWebView;

    @Override
    public void onBackPressed() {
        // While kakaoWebView is visible, back only hides it and stays on this screen; a second
        // back press then leaves.
        if(kakaoWebView.getVisibility() == View.VISIBLE) {
            kakaoWebView.setVisibility(View.INVISIBLE);
        } else {
            // Back still reports the current restType, but with RESULT_CANCELED, so the caller can
            // tell it apart from a confirmed save.
            Intent intent = new Intent();
            intent.putExtra("restType", restType);
            setResult(RESULT_CANCELED, intent);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.v2_rest_type_ib_tab_1:   // 일반형 선택시
                // The normal tab uses the on/off icon pair and the contract tab uses the on2/off2
                // pair; restoreTabState sets the same pairs, so change both places together.
                normalTabButton.setImageResource(R.drawable.v2_weeklysetup_icon_on);
                contractTabButton.setImageResource(R.drawable.v2_weeklysetup_icon_off);
                normalTypeView.setVisibility(View.VISIBLE);
                contractTypeView.setVisibility(View.GONE);
                restType = "normal";
                Logger.i("################일반형 : ", "클릭 : " + restType);
                break;
            case R.id.v2_rest_type_ib_tab_2:   // 계약서형 선택시
                normalTabButton.setImageResource(R.drawable.v2_weeklysetup_icon_off2);
                contractTabButton.setImageResource(R.drawable.v2_weeklysetup_icon_on2);
                normalTypeView.setVisibility(View.GONE);
                contractTypeView.setVisibility(View.VISIBLE);
                restType = "contract";
                Logger.i("################계약서형 : ", "클릭 : " + restType);
                break;
            case R.id.v2_rest_type_back_btn:
                // The on-screen back button does not leave directly; it first asks whether to
                // save.
                showSaveConfirmDialog();
                break;
            case R.id.v2_rest_type_save_btn:
                showGuideDialog();
                break;
            case R.id.ib_call_phone_01:
                onCallPhoneClicked();
                break;
            case R.id.ib_yellow_kakao_btn:
                // JavaScript is enabled just before loading, and the page is shown inside
                // kakaoWebView on this screen instead of starting another activity.
                kakaoWebView.getSettings().setJavaScriptEnabled(true);
                kakaoWebView.loadUrl("https://plus.kakao.com/home/@examplechannel");
                kakaoWebView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Permit all operations on the main thread and tint the status bar
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setStatusBarColor exists only from API 21, hence the nested version check.
                getWindow().setStatusBarColor(Color.parseColor("#52bd1f"));
            }
            StrictMode.setThreadPolicy(policy);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_activity_rest_type);
        // Views must be bound before the span and tab methods below touch them.
        bindViews();

        // Runs before the span methods because it also creates the orange span they apply.
        readRestType();

        applyNormalSpans();
        applyContractSpans();

        setClickListeners();
        // Runs last and picks the visible tab and the icon pair from the restType read above.
        restoreTabState();
    }

    public void bindViews() {
        normalTv_1 = (TextView)findViewById(R.id.v2_rest_type_normal_tv_1);
        normalTv_2 = (TextView)findViewById(R.id.v2_rest_type_normal_tv_2);
        normalTv_3 = (TextView)findViewById(R.id.v2_rest_type_normal_tv_3);

        contractTv_1 = (TextView)findViewById(R.id.v2_rest_type_contract_tv_1);
        contractTv_2 = (TextView)findViewById(R.id.v2_rest_type_contract_tv_2);
        contractTv_3 = (TextView)findViewById(R.id.v2_rest_type_contract_tv_3);
        contractTv_4 = (TextView)findViewById(R.id.v2_rest_type_contract_tv_4);

        guiderTv = (TextView)findViewById(R.id.v2_rest_type_guide);

        normalTypeView = (LinearLayout)findViewById(R.id.v2_rest_type_ll_tab_1);
        contractTypeView = (LinearLayout)findViewById(R.id.v2_rest_type_ll_tab_2);
        normalTabButton = (ImageButton)findViewById(R.id.v2_rest_type_ib_tab_1);
        contractTabButton = (ImageButton)findViewById(R.id.v2_rest_type_ib_tab_2);

        backBtn = (ImageButton)findViewById(R.id.v2_rest_type_back_btn);
        saveBtn = (ImageButton)findViewById(R.id.v2_rest_type_save_btn);
        phoneBtn = (ImageButton)findViewById(R.id.ib_call_phone_01);
        kakaoBtn = (ImageButton)findViewById(R.id.ib_yellow_kakao_btn);
        kakaoWebView = (WebView)findViewById(R.id.v2_kakao_yellow_wv);
    }

    /**
     * The launching intent must carry a "restType" extra, because restoreTabState calls equals on
     * this value.
     */
    public void readRestType() {
        Intent intent = getIntent();
        restType = intent.getStringExtra("restType");
        Logger.i("restType :: :: ::", restType);

        orange = new ForegroundColorSpan(Color.parseColor("#eb6032"));
    }

    /**
     * Takes the texts the layout put in the three normal-tab views and recolors fixed ranges: from
     * index 9 to the end, the first 14 characters, and from index 28 to the end. Each text must be
     * at least as long as its bound (14 for the second, 28 for the third), or setSpan throws. For
     * example, a 20-character first text gets characters 9 through 19 colored.
     */
    public void applyNormalSpans() {
        normalTxt_1 = normalTv_1.getText().toString();
        normalTxt_2 = normalTv_2.getText().toString();
        normalTxt_3 = normalTv_3.getText().toString();
        guiderTxt = guiderTv.getText().toString();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(normalTxt_1);
        SpannableStringBuilder spannableStringBuilder_2 = new SpannableStringBuilder(normalTxt_2);
        SpannableStringBuilder spannableStringBuilder_3 = new SpannableStringBuilder(normalTxt_3);
        spannableStringBuilder.setSpan(orange, 9, normalTxt_1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder_2.setSpan(orange, 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder_3.setSpan(orange, 28, normalTxt_3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        normalTv_1.setText(spannableStringBuilder);
        normalTv_2.setText(spannableStringBuilder_2);
        normalTv_3.setText(spannableStringBuilder_3);
    }

    /**
     * Unlike the normal tab, these texts come from the string resources rest_4, rest_5, rest_7 and
     * rest_9 and replace whatever the layout held. Coloring starts at offsets 8, 9, 19 and 28 and
     * runs to each string's end, so a resource shorter than its offset makes setSpan throw.
     */
    public void applyContractSpans() {
        contractTxt_1 = getString(R.string.rest_4);
        contractTxt_2 = getString(R.string.rest_5);
        contractTxt_3 = getString(R.string.rest_7);
        contractTxt_4 = getString(R.string.rest_9);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(contractTxt_1);
        SpannableStringBuilder spannableStringBuilder_2 = new SpannableStringBuilder(contractTxt_2);
        SpannableStringBuilder spannableStringBuilder_3 = new SpannableStringBuilder(contractTxt_3);
        SpannableStringBuilder spannableStringBuilder_4 = new SpannableStringBuilder(contractTxt_4);
        spannableStringBuilder.setSpan(orange, 8, contractTxt_1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder_2.setSpan(orange, 9, contractTxt_2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder_3.setSpan(orange, 19, contractTxt_3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder_4.setSpan(orange, 28, contractTxt_4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contractTv_1.setText(spannableStringBuilder);
        contractTv_2.setText(spannableStringBuilder_2);
        contractTv_3.setText(spannableStringBuilder_3);
        contractTv_4.setText(spannableStringBuilder_4);
    }

    /**
     * Any value other than "contract", such as "normal" or an unknown word, selects the normal tab
     * and rewrites restType to "normal", so results carry only one of the two values.
     */
    public void restoreTabState() {
        if (restType.equals("contract")) {
            normalTabButton.setImageResource(R.drawable.v2_weeklysetup_icon_off2);
            contractTabButton.setImageResource(R.drawable.v2_weeklysetup_icon_on2);
            normalTypeView.setVisibility(View.GONE);
            contractTypeView.setVisibility(View.VISIBLE);
        } else {
            normalTabButton.setImageResource(R.drawable.v2_weeklysetup_icon_on);
            contractTabButton.setImageResource(R.drawable.v2_weeklysetup_icon_off);
            normalTypeView.setVisibility(View.VISIBLE);
            contractTypeView.setVisibility(View.GONE);
            restType = "normal";
        }
    }

    /**
     * Every button goes to the single onClick switch, which tells them apart by view id.
     */
    public void setClickListeners() {
        normalTabButton.setOnClickListener(this);
        contractTabButton.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        phoneBtn.setOnClickListener(this);
        kakaoBtn.setOnClickListener(this);
    }

    /**
     * Opened from the on-screen back button. The positive button moves on to the guide dialog
     * rather than finishing, and the negative button ends the screen with RESULT_CANCELED, like a
     * hardware back press.
     */
    public void showSaveConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("저장이 되어있지 않습니다.");
        builder.setMessage("해당 설정을 저장하시겠습니까?");
        builder.setPositiveButton("저장하기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showGuideDialog();
            }
        });
        builder.setNegativeButton("취소가기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent();
                intent.putExtra("restType", restType);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        builder.show();
    }

    /**
     * Full-screen translucent dialog built from v2_custom_dialog_guide; only its confirm button
     * finishes the activity.
     */
    public void showGuideDialog() {
        final Dialog dialog = new Dialog(RestTypeActivity_v2.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.v2_custom_dialog_guide);
        // Declared final so the confirm listener can use it, and filled only on confirm, so it
        // carries restType as it is at that moment.
        final Intent intent = new Intent();

        ImageButton confirmBtn = (ImageButton)dialog.findViewById(R.id.ib_confirm);
        ImageButton closeBtn = (ImageButton)dialog.findViewById(R.id.ib_close);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                intent.putExtra("restType", restType);
                // 200 is a custom code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so a
                // caller checking only for RESULT_OK would not treat this as a save.
                setResult(200, intent);
                finish();

            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close only dismisses the dialog, leaving the user on this screen with the
                // current selection.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void onCallPhoneClicked() {

    }
}

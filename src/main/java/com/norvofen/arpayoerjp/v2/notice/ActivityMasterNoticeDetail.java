/*
 * Shows one master notice, chosen by the "masterNoticeId" extra, in a WebView with JavaScript
 * enabled, and at the same time reports the notice as read through NoticeSubscribeTask. The
 * activity result starts as 404 and becomes 200 only when the subscribe listener receives
 * "success", which also lowers the main screen's badge. ActivityMasterNotice relies on that 200 to
 * mark its row read.
 */
package com.norvofen.arpayoerjp.v2.notice;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvofen.arpayoerjp.R;
import com.norvofen.arpayoerjp.model.BaseRecord;
import com.norvofen.arpayoerjp.net.NoticeSubscribeTask;
import com.norvofen.arpayoerjp.net.RequestTask;
import com.norvofen.arpayoerjp.v2.main.ActivityMain_v2;
import com.norvofen.util.PrefStore;

public class ActivityMasterNoticeDetail extends AppCompatActivity {

    PrefStore prefs = new PrefStore(this);
    private String userId;

    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new
                    StrictMode.ThreadPolicy.Builder().permitAll().build();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { // 상태바 색상변경
                Window window = getWindow();
                window.setStatusBarColor(Color.parseColor("#52bd1f"));
            }


            StrictMode.setThreadPolicy(policy);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE); //액션바 숨김
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_notice_detail);

        Bundle extras = getIntent().getExtras();
        // getInt yields 0 when the key is absent; getExtras must be non-null here.
        Integer noticeId = extras.getInt("masterNoticeId");
        // Default result, so leaving before a successful subscribe reports the notice as not read.
        setResult(404);

        userId = prefs.getString("esntlId", "");

        NoticeSubscribeTask task = new NoticeSubscribeTask();
        task.subscribe(userId, noticeId, listener);

        WebView webView = (WebView)findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.loadUrl("https://cms.example/cp/arpayo/master/notice/mobileNoticeViewDetailJP.do?masterNoticeId="+noticeId);

        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    /**
     * onFailure does nothing, so on failure the result stays 404 and the badge is unchanged.
     */
    RequestTask.Listener listener = new RequestTask.Listener() {
        @Override
        public void onFailure() {

        }

        @Override
        public void onSuccess(String result, String message, BaseRecord record) {
            // The server's result word is compared ignoring case, so "SUCCESS" counts as well.
            if(result.equalsIgnoreCase("success")) {
                ActivityMain_v2.decrementBadge();
                setResult(200);
            }
        }
    };

}

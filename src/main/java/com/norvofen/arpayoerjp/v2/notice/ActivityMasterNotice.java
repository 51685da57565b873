/*
 * Shows the logged-in user's master notices in a list that is fetched once in onCreate by
 * MasterNoticeTask, which downloads JSON off the main thread and builds the adapter back on the
 * main thread. Tapping a real notice stores the row in selectedNotice and opens
 * ActivityMasterNoticeDetail with request code 200. When that screen returns result 200,
 * onActivityResult marks the stored row read and redraws the list. The user id comes from the
 * "esntlId" preference and is appended to the query unencoded.
 */
package com.norvofen.arpayoerjp.v2.notice;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.norvofen.arpayoerjp.R;
import com.norvofen.util.HttpHelper;
import com.norvofen.util.Logger;
import com.norvofen.util.PrefStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMasterNotice extends AppCompatActivity {

    PrefStore prefs = new PrefStore(this);
    ListView noticeListView;
    NoticeArrayAdapter adapter;
    List<MasterNotice> notices;
    private String userId;
    ImageButton backButton;
    /**
     * Row whose detail screen is open; it is set on tap and cleared after every activity result,
     * so a later result cannot mark an old row read.
     */
    private MasterNotice selectedNotice = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 200: the request code matches startActivityForResult below, and the
        // detail screen replaces its default 404 result with 200 only after its subscribe call
        // succeeds.
        if(requestCode==200 && resultCode==200 && selectedNotice!=null){
            selectedNotice.setReadStatus(1);
            adapter.notifyDataSetChanged();
        }
        selectedNotice = null;
    }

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
        // requestWindowFeature has to run before setContentView, because the window features are
        // fixed once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //액션바 숨김
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_notice);

        noticeListView = (ListView)
                findViewById(R.id.list_notice);

        backButton= (ImageButton)findViewById(R.id.ib_back);
        userId = prefs.getString("esntlId", "");

        new MasterNoticeTask().execute(new String[]{"https://cms.example/cp/arpayo/master/notice/findNoticeDataJP.do?esntlId="+userId});

        noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // notices is the same list the adapter was built from, so position indexes the
                // tapped row directly.
                selectedNotice = notices.get(position);
                int noticeId = selectedNotice.getNoticeId();
                // Id 0 marks the placeholder row that is built when the server reports no notices,
                // so tapping it opens nothing.
                if(noticeId!=0) {
                    Intent intent = new Intent(ActivityMasterNotice.this, ActivityMasterNoticeDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("masterNoticeId", noticeId);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 200);
                }

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Raw AsyncTask: the URL array arrives as Object[] and is cast back, and the response string
     * travels to onPostExecute as Object.
     */
    class MasterNoticeTask extends AsyncTask {
        final String logTag = "NoticeAsync";

        protected String fetchNotices(String... url) {
            return HttpHelper.get(url[0]);
        }
        protected void showNotices(String response) {
            Logger.log(logTag, "onPostExecute : " + response);
            try {
                // The list is rebuilt for every response, and a new adapter is created around it
                // below.
                notices = new ArrayList<>();
                // The substring "full" anywhere in the body means notices exist; otherwise the
                // list holds one placeholder row with the no-notice message, id 0 and read status
                // 1, so it is drawn as read.
                if (response.contains("full")) {
                    JSONObject result = null;

                    Logger.log(logTag, "Async Strart ");
                    result = new JSONObject(response);
                    String noticeString = result.getString("noticeList");

                    JSONArray noticeArray = new JSONArray(noticeString);

                    // Each element needs all four keys; a missing key throws JSONException, which
                    // skips the adapter creation below for that response.
                    for (int i = 0; i < noticeArray.length(); i++) {
                        String regDate = noticeArray.getJSONObject(i).getString("s_regDe");
                        String title = noticeArray.getJSONObject(i).getString("s_masterNoticeTitle");
                        Integer noticeId = noticeArray.getJSONObject(i).getInt("i_masterNoticeId");
                        Integer readStatus = noticeArray.getJSONObject(i).getInt("i_noticeReadSttus");
                        notices.add(new MasterNotice(title, "", regDate, noticeId, readStatus));
                    }
                }else{
                    notices.add(new MasterNotice("お知らせがありません。", "", "", 0, 1));
                }

                adapter = new NoticeArrayAdapter(ActivityMasterNotice.this,R.layout.v2_master_notice_list, notices);
                noticeListView.deferNotifyDataSetChanged();
                noticeListView.setAdapter(adapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchNotices((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showNotices((String) result);
        }
    }


}

/*
 * Lists the notices of one store, whose id arrives in the "storeId" extra and is also saved to the
 * "noticeStoreId" preference. Every onResume starts NoticeListTask, which fetches JSON off the
 * main thread and then, on the main thread, sets a new layout manager and a new NoticeListAdapter.
 * Because of this, the list reloads each time the screen returns to the foreground. Views are
 * reached through data binding, and the progressWrap overlay consumes all touches on it.
 */
package com.norvofen.arpayoerjp.v2.notice;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.norvofen.arpayoerjp.R;
import com.norvofen.arpayoerjp.databinding.ActivityNoticeListBinding;
import com.norvofen.util.HttpHelper;
import com.norvofen.util.PrefStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityNoticeList extends AppCompatActivity {

    public ActivityNoticeListBinding binding;

    private LinearLayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    private ArrayList<NoticeItem> notices;
    String storeId;

    PrefStore prefs = new PrefStore(this);


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        StrictMode.ThreadPolicy policy = new
                StrictMode.ThreadPolicy.Builder().permitAll().build();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { // 상태바 색상변경
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor("#52bd1f"));
        }
        StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_notice_list);

        // The extras must be present; getExtras() returning null would throw here.
        storeId = getIntent().getExtras().getString("storeId");
        prefs.putString("noticeStoreId", storeId);
        // Returning true consumes every touch on the progress overlay, so views beneath it do not
        // react while it is shown.
        binding.progressWrap.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // storeId is appended to the query unencoded.
        new NoticeListTask().execute(new String[]{"https://api.example/m/er/notice/m.getNoticeList.do?storeId=" + storeId});

        // onSingleTapUp returns true, so onTouchEvent on this detector reports true only for a
        // completed single tap.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        binding.noticeList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                // This check holds only for a single tap that lands over a list child.
                if (child != null && gestureDetector.onTouchEvent(e)) {
                    recyclerView.getChildAdapterPosition(child);
                }

                // Returning false never intercepts, so the RecyclerView and its children still
                // receive the event.
                return false;
            }


            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {

            }

        });
    }

    /**
     * These fields keep the values of the last parsed row; the storeId field here shadows the
     * activity's storeId, so parsing rows does not change the id used by the next reload.
     */
    private class NoticeListTask extends AsyncTask {

        int noticeId;
        String noticeComment;
        String noticeStatus;
        String storeId;
        String regDate;

        protected String fetchNotices(String... url) {
            return HttpHelper.get(url[0]);

        }

        protected void showNotices(String response) {
            super.onPostExecute(response);
            // The substring "success" in the body decides between parsing and a short
            // communication-failure toast.
            if (response.contains("success")) {
                try {
                    JSONObject obj = new JSONObject(response);

                    // The layout manager is set before the adapter on every successful response.
                    layoutManager = new LinearLayoutManager(ActivityNoticeList.this);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    binding.noticeList.setLayoutManager(layoutManager);

                    // "full" signals that rows exist; otherwise notices is not reassigned, and the
                    // adapter below receives whatever list it already held.
                    if (obj.toString().contains("full")) {
                        notices = new ArrayList<>();

                        JSONArray rslt = obj.getJSONArray("noticeList");

                        // Each row needs all five keys; e.g. i_noticeId 7 becomes a NoticeItem
                        // with id 7.
                        for(int i = 0; i < rslt.length(); i++){

                            JSONObject jsonRslt = rslt.getJSONObject(i);
                            noticeId = jsonRslt.getInt("i_noticeId");
                            noticeComment = jsonRslt.getString("s_noticeComment");
                            noticeStatus = jsonRslt.getString("s_noticeSttus");
                            storeId = jsonRslt.getString("s_storeId");
                            regDate = jsonRslt.getString("s_regDe");

                            notices.add(new NoticeItem(noticeId, storeId, noticeComment, noticeStatus, regDate));
                        }
                    }

                    adapter = new NoticeListAdapter(notices, ActivityNoticeList.this);
                    binding.noticeList.setAdapter(adapter);

                }catch (Exception e){

                }
            }else{
                Toast.makeText(ActivityNoticeList.this, "通信障害", Toast.LENGTH_SHORT).show();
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

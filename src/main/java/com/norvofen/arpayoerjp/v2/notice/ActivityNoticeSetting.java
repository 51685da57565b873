/*
 * Edits a store's notice comment and its status, "P" or "S", and saves them to the server.
 * onCreate binds the views, reads the extras, and then either uses existing data from the extras
 * (when "where" is "list") or, when no "where" extra is given, loads the current notice with
 * findNotice. NoticeSettingTask fetches any URL off the main thread and routes the response by the
 * shared requestType field, which is read when the response arrives. ON_CREATE fills the form,
 * SAVE reports the outcome and closes on success, and hasData chooses between the renewal and add
 * endpoints.
 */
package com.norvofen.arpayoerjp.v2.notice;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.R;
import com.norvofen.util.HttpHelper;
import com.norvofen.util.Logger;
import com.norvofen.util.PrefStore;
import com.norvofen.util.UrlEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNoticeSetting extends AppCompatActivity implements View.OnClickListener {

    final String tag = "ActivityNoticeSetting";
    EditText commentInput;
    ImageButton backButton;
    ImageView statusToggle, saveButton;
    TextView byteCount;
    /**
     * Holds the state that the next toggleStatus call will display, not the state on screen; each
     * call flips it afterward.
     */
    boolean statusOn = false;
    /**
     * noticeStatus is the value sent on save: "P" when the toggle shows on, "S" otherwise.
     */
    String noticeStatus = "S", storeId, where;
    int noticeId;
    UrlEncoder textEncoder = new UrlEncoder();
    RequestType requestType;
    final String logTag = "ActivityNoticeSetting";
    NoticeSettingTask task;
    PrefStore prefs = new PrefStore(this);
    /**
     * True once an existing notice is known, from the extras or from the server; it selects the
     * renewal endpoint over the add endpoint.
     */
    boolean hasData;


    public void requestServer(String url){
        task = new NoticeSettingTask();
        Logger.log(logTag, url);
        task.execute(new String[]{url});
    }

    public void showNoticeData(String responseData){
        JSONObject json = null;
        try {
            json = new JSONObject(responseData);

            String data = json.getString("data");
            // "full" means the store already has a notice; its comment and status are read from
            // top-level keys of the same object.
            if(data.equals("full")){
                hasData = true;
                commentInput.setText(json.getString("s_noticeComment"));
                noticeStatus = json.getString("s_noticeSttus");
                // This is set before toggleStatus, so the toggle displays the loaded state.
                statusOn = noticeStatus.equals("P");

            }else{
                hasData = false;
                statusOn = false;
            }
            // Called in both branches, so the image, the comment field's enabled state and
            // noticeStatus all follow statusOn.
            toggleStatus();
            Logger.log(logTag, "isData : " + hasData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onSaved(String responseData){
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            String result= jsonObject.getString("result");
            // On "success" the activity finishes; any other result word only shows the failure
            // toast.
            if(result.equals("success")){
                Toast.makeText(ActivityNoticeSetting.this, "登録されました。", Toast.LENGTH_SHORT).show();

                finish();
            }else{

                Toast.makeText(ActivityNoticeSetting.this, "登録に失敗しました。 \n しばらくしてからご利用ください。", Toast.LENGTH_SHORT).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void readIntentExtras(){
        Bundle extras = getIntent().getExtras();
        where = extras.getString("where");
        // Only "list" carries existing data; the "noticeSttus" extra must then be present, or
        // equals() throws.
        if("list".equals(where)){
            hasData = true;
            noticeId = extras.getInt("noticeId");
            commentInput.setText(extras.getString("noticeComment"));
            statusOn = extras.getString("noticeSttus").equals("P");
        }
        // Any non-null where renders the toggle now; for a value other than "list", statusOn is
        // false, so it shows off with status "S". With no where, the toggle waits for the server
        // response.
        if(where != null) toggleStatus();
    }

    public void addTextWatcher(){
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.log("" , "텍스트가 써지는중 : "+commentInput.getText());
                // length() counts characters, not encoded bytes; e.g. "あい" shows 2.
                int byteCnt = commentInput.getText().toString().length();
                byteCount.setText(String.valueOf(byteCnt));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void bindViews(){
        commentInput = (EditText) findViewById(R.id.ev_notice_comment);
        backButton = (ImageButton) findViewById(R.id.ib_pastPayBack);
        statusToggle = (ImageView) findViewById(R.id.iv_notice_sttus);
        saveButton = (ImageView) findViewById(R.id.iv_notice_save);
        byteCount = (TextView) findViewById(R.id.tv_notice_byte);
        statusToggle.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    public void toggleStatus(){
        // Worked example: with statusOn true, the toggle shows on, the comment is locked, the
        // status becomes "P" and statusOn becomes false, so the next tap shows off, unlocks the
        // comment and sets "S".
        if (statusOn == true) {
            statusToggle.setImageResource(R.drawable.toggle_on);
            commentInput.setEnabled(false);
            noticeStatus = "P";

        } else {
            statusToggle.setImageResource(R.drawable.toggle_off);
            commentInput.setEnabled(true);
            noticeStatus = "S";
        }
        statusOn = !statusOn;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_notice_sttus : // toggle 버튼 클릭
                Logger.log(logTag, "togle Click!!");
                toggleStatus();
                break;
            case R.id.iv_notice_save : // 저장하기 버튼 클릭
                Logger.log(logTag, "save Click!!");
                // requestType is set before the request, because the task reads it only when the
                // response arrives.
                requestType = RequestType.SAVE;
                // Only the comment goes through UrlEncoder; storeId and the status are appended as
                // they are.
                String encodedComment = textEncoder.encode(commentInput.getText().toString());
                String parameters = "?storeId=" + storeId + "&noticeComment=" + encodedComment + "&noticeSttus=" + noticeStatus;
                if(hasData){
                    // noticeId is known only from the list extras; a notice loaded through
                    // findNotice keeps 0, so the parameter is left out. For example, noticeId 12
                    // adds "&noticeId=12".
                    requestServer("https://api.example/m/er/notice/m.renewalNotice.do" + parameters + (noticeId != 0 ? "&noticeId=" + noticeId : ""));
                }else{
                    requestServer("https://api.example/m/er/notice/m.addNotice.do" + parameters);
                }
                // The button stays disabled to block repeated saves; handleResult re-enables it
                // when the response lacks "success".
                saveButton.setEnabled(false);
                break;
            case R.id.ib_pastPayBack :
                Logger.log(logTag, "togle ib_pastPayBack!!");
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StrictMode.ThreadPolicy policy = new
                StrictMode.ThreadPolicy.Builder().permitAll().build();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { // 상태바 색상변경
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor("#52bd1f"));
        }
        StrictMode.setThreadPolicy(policy);

        requestWindowFeature(Window.FEATURE_NO_TITLE); //액션바 숨김
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_setting);

        bindViews();
        addTextWatcher();
        // Must follow bindViews, since it writes to commentInput and statusToggle.
        readIntentExtras();
        requestType = RequestType.ON_CREATE;
        // String.valueOf turns a missing "storeId" extra into the text "null" instead of throwing.
        storeId = String.valueOf(getIntent().getExtras().get("storeId"));
        // The server lookup runs only when no "where" extra was given; otherwise the form keeps
        // the extras data or its defaults.
        if(where == null) requestServer("https://api.example/m/er/notice/m.findNotice.do" + "?storeId=" + storeId);
        Logger.log(logTag, storeId);
    }

    enum RequestType{
        ON_CREATE,
        SAVE
    }

    class NoticeSettingTask extends AsyncTask {

        protected String fetchResult(String... url) {
            return HttpHelper.get(url[0]);

        }

        protected void handleResult(String response) {
            Logger.log(logTag, response);
            // The substring "success" anywhere in the body counts as success; otherwise the toast
            // shows the raw response and the save button is re-enabled.
            if(response.contains("success")){
                switch (requestType){
                    case ON_CREATE :
                        Logger.log(logTag, "ON_CREATE");
                        showNoticeData(response);
                        break;
                    case SAVE :
                        Logger.log(logTag, "SAVE");
                        onSaved(response);
                        break;
                }
            }else{
                Toast.makeText(getApplicationContext(), "要請に失敗しました\nしばらくしてからもう一度お試しください" + response, Toast.LENGTH_SHORT).show();
                saveButton.setEnabled(true);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchResult((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }
    }
}

/*
 * Builds the rows of a store's employee list, choosing the layout from each item's listType:
 * pending join requests (type 0) get agree and reject buttons, and registered members (type 1)
 * show a position name, wage, worked time and pay. getView copies the bound item's fields into
 * adapter fields. The click listener and the ServerRequestTask read those same fields later, so
 * they see whichever item was bound last. getView also stores slash-separated tags on buttons and
 * layouts, and the click handlers split those tags to open other screens or start a
 * ServerRequestTask. The task fetches a JSON reply off the main thread. Its onPostExecute branches
 * on the reply's "title", either confirming a refusal or checking the registration quota before a
 * pending worker is approved.
 */
package com.norvofen.arpayoerjp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.inappbilling.InAppBillingActivity_v2;
import com.norvofen.util.ActivityEmpty;
import com.norvofen.util.DateFormatter;
import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;
import com.norvofen.util.PrefStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailEmployeeAdapter extends ArrayAdapter {
    final String logTag = "CAAdapter_Detail2";  // 태그 //
    /**
     * Replaced with a new holder on every getView call, so it always refers to the row built most
     * recently.
     */
    private EmployeeViewHolder holder = null;
    private LayoutInflater inflater = null;
    Context context;

    /**
     * A fresh task is created for every request because an AsyncTask instance can be executed only
     * once.
     */
    ServerRequestTask requestTask;
    /**
     * These hold the values of the item most recently passed to getView, not those of the tapped
     * row. The reject URL and the approval screen both take storeId from here.
     */
    String storeId, workerId;
    String mberNm;
    /**
     * Assigned only inside getView, so getView must have run before a click or a task result reads
     * it.
     */
    PrefStore prefs;
    /**
     * The field named position holds the item's position (job title) code. It is distinct from
     * getView's parameter of the same name, which is the row index.
     */
    int hourlyWage,workMinutes, position, listType, listCount;
    String esntlId, workerStatus, mobileNo;
    /**
     * Each counter is incremented once per row of its type that getView inflates, and rebinding a
     * row on scroll counts it again. adminCount goes into each member row's tag and is reset to 0
     * before a detail or settings screen opens.
     */
    int newCount = 0;
    int adminCount = 0;
    /**
     * Set from the agree button's "workerId/memberName" tag and held until the quota reply
     * arrives, then passed on as "mberInfo".
     */
    String birthDate, pendingMberInfo;

    int workHours,salary;

    // 버튼 클릭시 이동
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case relies on the tag that getView placed on that view, so a tag's format and
            // the split indexes below must change together.
            switch(v.getId()){
                // 미등록 목록 - 승인
                case R.id.newList_ib_agree: {
                    // Saved before the request starts because the approval screen is only opened
                    // later, from onPostExecute.
                    pendingMberInfo = v.getTag().toString();
                    // Asks how many registrations are allowed and already used; the "albaCnt"
                    // reply is handled in onPostExecute.
                    String url = "https://server.example/m/er/compare/m.albaCnt.do?esntlId="
                            + prefs.getString("esntlId", "");

                    requestTask = new ServerRequestTask();
                    Logger.log(logTag, "newList_ib_reject : " + url);
                    requestTask.execute(url);
                }
                break;
                // 미등록 목록 - 거절
                case R.id.newList_ib_reject:{
                    // The reject button's tag is just the workerId; storeId comes from the shared
                    // field, not from the tag.
                    String url = "https://server.example/m/er/worker/m.workerRefuseUpdt.do?workerId="
                            + v.getTag().toString() + "&storeId=" + storeId;
                    showRefuseDialog(url);
                }
                break;
                // 알바생 설정에 들어갔다 가는 곳
                case R.id.detail_emp_list2_ib_edit: {
                    Logger.log(logTag, "detail_emp_list2_ib_edit : " + v.getTag().toString());
                    Bundle bundle = new Bundle();
                    // The edit tag is "workerId/memberName". A name containing "/" would split
                    // further, leaving only its first part at index 1.
                    bundle.putString("workerId", v.getTag().toString().split("/")[0]);
                    bundle.putString("mberNm", v.getTag().toString().split("/")[1]);
                    Intent workerSetting = new Intent(getContext(), ActivityEmpsetting.class);
                    workerSetting.putExtras(bundle);
                    // Resets the counter before leaving the list, so rows bound after returning
                    // count up again from zero.
                    adminCount = 0;
                    getContext().startActivity(workerSetting);
                }
                    break;
                // 등록된 멤버 등록된 멤버 상세페이지로 이동
                case R.id.detail_emp_list2_ll_mberInfo: {
                    Logger.log(logTag, "detail_emp_list2_ll_mberInfo : " + v.getTag().toString());

                    // The tag layout is
                    // "workerId/memberName/storeId/positionCode/adminCount/totalAlbaCount", as
                    // built in getView.
                    String workerId = v.getTag().toString().split("/")[0];
                    String mberNm = v.getTag().toString().split("/")[1];
                    String storeId = v.getTag().toString().split("/")[2];
                    int positionCode = Integer.parseInt(v.getTag().toString().split("/")[3]);//직책
                    // Opens the detail screen only if the row's adminCount is at most
                    // totalAlbaCount. For example, ".../3/5" opens the screen, while ".../6/5"
                    // shows the payment-needed toast. A non-numeric part throws
                    // NumberFormatException, which is not caught here.
                    if ((Integer.parseInt(v.getTag().toString().split("/")[4])
                            <= Integer.parseInt(v.getTag().toString().split("/")[5]))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("workerId", workerId);
                        bundle.putString("mberNm", mberNm);
                        bundle.putString("storeId", storeId);
                        bundle.putInt("pposition", positionCode);
                        Intent employeeDetail = new Intent(getContext(), ActivityDetailEmployee.class);
                        employeeDetail.putExtras(bundle);
                        adminCount = 0;
                        getContext().startActivity(employeeDetail);
                    } else {
                        Toast.makeText(getContext(), "追加支払いが必要です。", Toast.LENGTH_LONG).show();
                    }
                }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Drops the inflater and holder references; called from finalize.
     */
    private void releaseResources(){
        inflater = null;
        holder = null;
    }

    // 아이템 정보
    public ActivityDetailstore.EmployeeItem getItemAt(int position) {
        // The cast holds because the constructor accepts only a list of EmployeeItem.
        return (ActivityDetailstore.EmployeeItem) super.getItem(position);
    }


    public DetailEmployeeAdapter(Context context, int textViewResourceId, ArrayList<ActivityDetailstore.EmployeeItem> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void showRefuseDialog(final String url) {
        // Only the positive button sends the reject request, and it uses a new task each time;
        // cancelling just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("要求が拒否");
        builder.setMessage("アルバイトの要請拒絶のですか？");
        builder.setPositiveButton("동의", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestTask = new ServerRequestTask();
                Logger.log(logTag, "newList_ib_reject : " + url);
                requestTask.execute(url);
            }
        });
        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.show();
    }

    // 직책 코드에 따라 문자열로 리턴
    public String getPositionName(int position) {
        // getView compares the returned label with a fixed string to decide whether to hide the
        // edit button.
        return DateFormatter.toPositionName(position);
    }

    @Override
    protected void finalize() throws Throwable {
        releaseResources();
        super.finalize();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Routes through getItemAt so callers receive the typed EmployeeItem.
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    // 실제 View 출력
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new formatter and preference store are created on every call; the click listener and
        // task reuse prefs.
        moneyFormatter = new MoneyFormatter();
        prefs = new PrefStore(context);

        workerId = this.getItemAt(position).workerId;
        storeId = this.getItemAt(position).storeId;
        mberNm = this.getItemAt(position).memberName;
        hourlyWage = this.getItemAt(position).cost;
        workHours = this.getItemAt(position).hour;
        workMinutes = this.getItemAt(position).minute;
        // Takes the item's position code, which later picks the position name and whether member
        // text is filled.
        this.position = this.getItemAt(position).position;
        listType = this.getItemAt(position).listType;
        listCount = this.getItemAt(position).listCount;
        esntlId = this.getItemAt(position).esntlId;
        workerStatus = this.getItemAt(position).workerStatus;
        mobileNo = this.getItemAt(position).mobileNo;
        birthDate = this.getItemAt(position).birth;
        salary = this.getItemAt(position).advance;

        // listView를 구성하는 데 필요한 각 요소들을 정의
        try {
            // Both branches create a fresh holder and inflate a fresh layout, so a recycled
            // convertView is overwritten rather than reused.
            if (convertView == null) {
                holder = new EmployeeViewHolder();
                // Pending request row. The title view is inflated for every pending row but
                // attached only when the row index is 0.
                if (this.getItemAt(position).listType == 0) {
                    newCount++;
                    newTitleView = View.inflate(context, R.layout.detail_epm_newtitle, null);
                    holder.requestLabel = (TextView) newTitleView.findViewById(R.id.newTitle_tv_request);

                    convertView = inflater.inflate(R.layout.detail_emp_newlist, parent, false);
                    holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.newList_ll_header);
                    holder.infoText = (TextView) convertView.findViewById(R.id.newList_tv_info);
                    holder.birthText = (TextView) convertView.findViewById(R.id.newList_tv_birth);
                    holder.agreeButton = (ImageButton) convertView.findViewById(R.id.newList_ib_agree);
                    holder.rejectButton = (ImageButton) convertView.findViewById(R.id.newList_ib_reject);
                    holder.newListLayout = (LinearLayout) convertView.findViewById(R.id.newList_ll_LinearLayout);

                    // requestLabel sits in the separate title view and shows the item's listCount
                    // there.
                    holder.requestLabel.setText(String.valueOf(this.getItemAt(position).listCount));
                    holder.agreeButton.setOnClickListener(clickListener);
                    holder.rejectButton.setOnClickListener(clickListener);

                    convertView.setTag(holder);

                    // The reject tag carries only workerId; the agree tag carries
                    // "workerId/memberName", which becomes pendingMberInfo when tapped.
                    holder.rejectButton.setTag(String.valueOf(this.getItemAt(position).workerId));
                    holder.agreeButton.setTag(this.getItemAt(position).workerId + "/" + this.getItemAt(position).memberName);
                    holder.infoText.setText(mberNm + " / ");
                    holder.birthText.setText(birthDate);
                    // Only row index 0 receives the pending-list header, so the header appears
                    // once when pending items come first.
                    if (position == 0) {
                        holder.headerLayout.addView(newTitleView);
                    }
                    convertView.setTag(holder);
                }


                // Member row. Its texts and tags are filled in the second try block below, not
                // here.
                if (this.getItemAt(position).listType == 1) {
                    // Running count of member rows inflated so far. The click handler compares it
                    // with totalAlbaCount, so the third member row bound from zero carries 3.
                    adminCount++;
                    adminTitleView = View.inflate(context, R.layout.detail_epm_admintitle, null);
                    holder.adminRequestLabel = (TextView) adminTitleView.findViewById(R.id.adminTitle_tv_request);

                    convertView = inflater.inflate(R.layout.detail_emp_list2, parent, false);
                    holder.mberInfoLayout = (LinearLayout) convertView.findViewById(R.id.detail_emp_list2_ll_mberInfo);
                    holder.firstText = (TextView) convertView.findViewById(R.id.detail_emp_list2_tv_first);
                    holder.secondText = (TextView) convertView.findViewById(R.id.detail_emp_list2_tv_second);
                    holder.editButton = (ImageButton) convertView.findViewById(R.id.detail_emp_list2_ib_edit);
                    holder.workingTimeText = (TextView) convertView.findViewById(R.id.detail_emp_list2_tv_workingTime);
                    holder.advanceText = (TextView) convertView.findViewById(R.id.detail_emp_list2_tv_advance);
                    holder.empListHeader = (LinearLayout) convertView.findViewById(R.id.empList_ll_header);

                    // The count label lives in the admin title view, which is added to this row's
                    // header later only for the first member row.
                    holder.adminRequestLabel.setText(String.valueOf(this.getItemAt(position).listCount));
                    holder.mberInfoLayout.setOnClickListener(clickListener);
                    holder.editButton.setOnClickListener(clickListener);
                }
            } else {
                // Same steps as the branch above; a recycled view is replaced by a newly inflated
                // layout.
                holder = new EmployeeViewHolder();

                if (this.getItemAt(position).listType == 0) {
                    newCount++;
                    newTitleView = View.inflate(context, R.layout.detail_epm_newtitle, null);
                    holder.requestLabel = (TextView) newTitleView.findViewById(R.id.newTitle_tv_request);

                    convertView = inflater.inflate(R.layout.detail_emp_newlist, parent, false);
                    holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.newList_ll_header);
                    holder.infoText = (TextView) convertView.findViewById(R.id.newList_tv_info);
                    holder.birthText = (TextView) convertView.findViewById(R.id.newList_tv_birth);
                    holder.agreeButton = (ImageButton) convertView.findViewById(R.id.newList_ib_agree);
                    holder.rejectButton = (ImageButton) convertView.findViewById(R.id.newList_ib_reject);
                    holder.newListLayout = (LinearLayout) convertView.findViewById(R.id.newList_ll_LinearLayout);

                    holder.requestLabel.setText(String.valueOf(this.getItemAt(position).listCount));
                    holder.agreeButton.setOnClickListener(clickListener);
                    holder.rejectButton.setOnClickListener(clickListener);

                    convertView.setTag(holder);

                    holder.rejectButton.setTag(String.valueOf(this.getItemAt(position).workerId));
                    holder.agreeButton.setTag(this.getItemAt(position).workerId + "/" + this.getItemAt(position).memberName);
                    holder.infoText.setText(mberNm + " / ");
                    holder.birthText.setText(birthDate);
                    if (position == 0) {
                        holder.headerLayout.addView(newTitleView);
                    }
                    convertView.setTag(holder);
                }

                if (this.getItemAt(position).listType == 1) {
                    // Here the member layout is inflated before the title view. The order differs
                    // from the branch above but the result is the same.
                    convertView = inflater.inflate(R.layout.detail_emp_list2, parent, false);

                    adminCount++;
                    adminTitleView = View.inflate(context, R.layout.detail_epm_admintitle, null);
                    holder.adminRequestLabel = (TextView) adminTitleView.findViewById(R.id.adminTitle_tv_request);

                    holder.mberInfoLayout = (LinearLayout) convertView.findViewById(R.id.detail_emp_list2_ll_mberInfo);
                    holder.firstText = (TextView) convertView.findViewById(R.id.detail_emp_list2_tv_first);
                    holder.secondText = (TextView) convertView.findViewById(R.id.detail_emp_list2_tv_second);
                    holder.editButton = (ImageButton) convertView.findViewById(R.id.detail_emp_list2_ib_edit);
                    holder.workingTimeText = (TextView) convertView.findViewById(R.id.detail_emp_list2_tv_workingTime);
                    holder.advanceText = (TextView) convertView.findViewById(R.id.detail_emp_list2_tv_advance);
                    holder.empListHeader = (LinearLayout) convertView.findViewById(R.id.empList_ll_header);

                    holder.adminRequestLabel.setText(String.valueOf(this.getItemAt(position).listCount));
                    holder.mberInfoLayout.setOnClickListener(clickListener);
                    holder.editButton.setOnClickListener(clickListener);

                    convertView.setTag(holder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returns whatever convertView holds at the failure point, which may be the recycled
            // view or a partly built one.
            return convertView;
        }
        try {
            // 직책 마다 혹은 알바생 마다 레이아웃을 다르게 보여줌
            System.err.println("pposition : " + this.position);
            // Uses the item's position code field, not the row index parameter.
            String pName = getPositionName(this.position);
            // For a pending row editButton is null, so a match here throws and the catch below
            // skips the remaining text setup.
            if(pName.equals("退職者")){
                holder.editButton.setVisibility(View.GONE);
            }
            System.err.println("멤버이름 : " + this.mberNm);
            // Member texts and tags are filled only when the item's position code is non-zero.
            if(this.position !=0) {
                // Adds the member title header to the first member row. For example, with items
                // [pending, pending, member], row 2 gets it because item 1 has listType 0; row 0
                // gets it if the list starts with members.
                if(position == 0 || getItemAt(position - 1).listType == 0) {
                    holder.empListHeader.addView(adminTitleView);
                    holder.firstText.setText(pName + " " + this.mberNm);
                    // The int wage is turned into a string and passed through MoneyFormatter
                    // before "/" is appended.
                    holder.secondText.setText("賃金 : " + moneyFormatter.format(String.valueOf(this.hourlyWage)) + " / ");
                    // For example, hour 7 and minute 30 show as "勤務 : 7h 30m".
                    holder.workingTimeText.setText("勤務 : " + workHours + "h " + workMinutes + "m");
                    holder.advanceText.setText("給料 : " + moneyFormatter.format(String.valueOf(salary)));
                    // The six-part tag is read back by the detail-row case of the click listener;
                    // adminCount is the counter's value at bind time.
                    holder.mberInfoLayout.setTag(this.getItemAt(position).workerId + "/" + this.getItemAt(position).memberName
                            + "/" + this.getItemAt(position).storeId + "/" + String.valueOf(this.getItemAt(position).position)
                            + "/" + adminCount + "/" + String.valueOf(this.getItemAt(position).totalAlbaCount));
                    holder.editButton.setTag(this.getItemAt(position).workerId + "/" + this.getItemAt(position).memberName);
                } else {
                    holder.firstText.setText(pName + " " + this.mberNm);
                    holder.secondText.setText("賃金 : " + moneyFormatter.format(String.valueOf(this.hourlyWage)) + " / ");
                    holder.workingTimeText.setText("勤務 : " + workHours + "h " + workMinutes + "m");
                    holder.advanceText.setText("給料 : " + moneyFormatter.format(String.valueOf(salary)));
                    holder.mberInfoLayout.setTag(this.getItemAt(position).workerId + "/" + this.getItemAt(position).memberName
                            + "/" + this.getItemAt(position).storeId + "/" + String.valueOf(this.getItemAt(position).position)
                            + "/" + adminCount + "/" + String.valueOf(this.getItemAt(position).totalAlbaCount));
                    holder.editButton.setTag(this.getItemAt(position).workerId + "/" + this.getItemAt(position).memberName);
                }
            }
            // Writes a debug line with the member name for items whose position code is 0.
            if(this.position == 0){
                System.err.println("\uc57c\uc774\uc57c\uc774\uc57c\uc774\uc57c\uc774\uc57c\uc57c\uc774\uc57c\uc774\uc57c\uc774\uc57c\uc774\uc57c\uc774\uc57c\uc774\uc57c\uc57c\uc774\uc57c\uc774\uc57c\uc774\uc57c\uc774\uc57c\uc774\uc57c\uc774\uc57c\uc57c\uc774\uc57c\uc774\uc57c\uc774\uc57c\uc774\uc57c\uc774\uc57c\uc774\uc57c\uc57c\uc774\uc57c\uc774 : " + this.mberNm);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Title views from the latest getView call. adminTitleView is inflated in the first try block
     * and attached in the second.
     */
    View newTitleView, adminTitleView;
    MoneyFormatter moneyFormatter;

    // 처음공통뷰 저장해놓고 변수들 저장.
    class EmployeeViewHolder {
        /**
         * Views of a pending request row; requestLabel belongs to the pending title view instead.
         */
        public TextView requestLabel = null,
                infoText = null,
                birthText = null;
        public ImageButton agreeButton = null,
                rejectButton = null;
        public LinearLayout newListLayout = null;

        public LinearLayout headerLayout = null;

        /**
         * Views of a member row; a holder fills either this group or the group above, depending on
         * listType.
         */
        public TextView firstText = null,
                secondText = null,
                workingTimeText = null,
                advanceText = null;
        public ImageButton editButton = null;
        public LinearLayout mberInfoLayout = null;
        public LinearLayout empListHeader = null;

        /**
         * Belongs to the admin title view rather than the row layout.
         */
        public TextView adminRequestLabel = null;
    }

    // 미등록 승인/거절 요청 처리용
    private class ServerRequestTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            StringBuilder sbJsonString = new StringBuilder();

            try {
                URL url = new URL(strings[0]);
                URLConnection conn = null;
                conn = url.openConnection();
                // A non-HTTP URL would fail this cast with ClassCastException, which the catch
                // below handles.
                HttpURLConnection h = (HttpURLConnection) conn;

                if (h != null) {
                    // These settings must come before getResponseCode, because that call opens the
                    // connection.
                    conn.setConnectTimeout(3000);
                    conn.setUseCaches(false);

                    if (h.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = null;
                        br = new BufferedReader(new InputStreamReader(h.getInputStream(), "UTF-8"));
                        for (; ; ) {
                            String line = br.readLine();
                            if (line == null) break;
                            // A newline is re-added after each line because readLine strips it.
                            sbJsonString.append(line + "\n");
                        }
                        br.close();
                    }
                    h.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sbJsonString.toString();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Logger.log(logTag, "onPostExecute : " + result);

            try {
                // Runs on the main thread. An empty or non-JSON body throws JSONException, which
                // is caught, so nothing is shown.
                JSONObject jResult = new JSONObject(result);

                // A successful refusal records "editRefuse" = "true" in preferences and then opens
                // ActivityEmpty.
                if (jResult.getString("title").equalsIgnoreCase("refuse")) {
                    if (jResult.getString("result").equalsIgnoreCase("success")) {
                        Toast.makeText(getContext(), "要求が拒否されました。", Toast.LENGTH_SHORT).show();
                        prefs.putString("editRefuse", "true");

                        Intent handler = new Intent(getContext(), ActivityEmpty.class);
                        getContext().startActivity(handler);
                    }
                } else if (jResult.getString("title").equalsIgnoreCase("albaCnt")) {
                    if (jResult.getString("result").equalsIgnoreCase("success")) {
                        int totalAlbaCnt = jResult.getInt("i_totAlba");
                        int useAlbaCnt = jResult.getInt("i_useAlba");
                        // No registrations are left when used reaches total; for example, total 5
                        // and used 5. If the "item" preference is "true" a toast is shown,
                        // otherwise in-app billing opens.
                        if (useAlbaCnt >= totalAlbaCnt) {
                            Logger.log(logTag, "포인트 부족");
                            if (prefs.getString("item", "").equalsIgnoreCase("true")) {
                                Toast.makeText(getContext(), "登録可能数が0です。\n商品の変更 : 既存の決済キャンセル -> 必要商品の決済", Toast.LENGTH_LONG).show();
                            } else {
                                Intent inAppIntent = new Intent(getContext(), InAppBillingActivity_v2.class);
                                getContext().startActivity(inAppIntent);
                            }
                        } else {
                            // A registration is available, so the new-worker settings screen opens
                            // with the saved pendingMberInfo and the shared storeId.
                            Logger.log(logTag, "totAlba : " + totalAlbaCnt + ", useAlba : " + useAlbaCnt);
                            Bundle bundle = new Bundle();
                            bundle.putString("mberInfo", pendingMberInfo);
                            bundle.putString("storeId", storeId);
                            Intent albaRegister = new Intent(getContext(), ActivityEmpNewsetting.class);
                            albaRegister.putExtras(bundle);
                            getContext().startActivity(albaRegister);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}

/*
 * Shows a list of work records as rows, each with a date label, the worked hours and minutes, and
 * the clock-in to clock-out range, and opens the time-change screen when a row's edit button is
 * tapped. getView builds each row and tags its edit button with the row position.
 * editClickListener reads that tag, looks the record up in items and joins its fields into the
 * slash-separated timeSet string. startTimeChanger then sends that string to ActivityTimeChanger.
 * timeSet and selectedId are shared fields that each edit tap overwrites.
 */
package com.norvofen.arpayoerjp.v2.worker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvofen.arpayoerjp.ActivityTimeChanger;
import com.norvofen.arpayoerjp.R;
import com.norvofen.util.DataHelper;
import com.norvofen.util.PrefStore;

import java.util.ArrayList;

public class PayHistoryAdapter extends ArrayAdapter {

    final String logTag = "CAAdapter_PayHistory";

    /**
     * The same list is handed to the superclass; getCount and getView read it directly, while
     * getEntry reads it through the superclass.
     */
    private ArrayList<ActivityDetailEmployee_v2.WorkRecord> items;  // EmpDetail에 설정된 목록리스트...

    /**
     * Holds the holder of whichever row getView built last, since each call overwrites it.
     */
    private ItemViewHolder holder = null;
    private LayoutInflater inflater = null;

    private String timeSet = "";  // delegation 하기위해...시간정보 전달

    /**
     * Set from the tapped record's own position field, not from the list index carried in the
     * button tag.
     */
    private int selectedId = 0;  // 시간 수정한 아이템아이디 저장

    /**
     * Formats record.day when timeSet is built.
     */
    DataHelper formatter = new DataHelper();

    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * context passed in.
     */
    PrefStore prefs = new PrefStore(getContext());

    public PayHistoryAdapter(Context context, int textViewResourceId,  // constructor...
                             ArrayList<ActivityDetailEmployee_v2.WorkRecord> detailItems) {
        super(context, textViewResourceId, detailItems);
        this.inflater = LayoutInflater.from(context);

        this.items = detailItems;
    }// constructor


    /**
     * 수정버튼 클릭 시 선택된 항목의 시간정보를 모아 시간수정 화면으로 이동함.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag is the Integer position that getView sets; a button without a tag does
            // nothing.
            if (v.getTag() != null) {
                if (items != null && items.size() > 0) {
                    int index = (Integer) v.getTag();
                    ActivityDetailEmployee_v2.WorkRecord record = items.get(index);
                    // Six slashes separate seven parts, and monthLabel and the formatted day share
                    // one part joined by a dot, so a reader that splits on "/" gets seven fields.
                    timeSet = record.goDate + "/" +
                              record.goTime + "/" +
                              record.leaveDate + "/" +
                              record.leaveTime + "/" +
                              record.commuteId + "/" +
                              record.monthLabel + "." + formatter.format(record.day) + "/" + record.monthIndex
                    ;  // 출근일/출근시간/퇴근일/퇴근시간/전표id/조회월.선택날짜/월순번

                    selectedId = record.position;

                    // Must follow the timeSet assignment, because startTimeChanger reads the field
                    // rather than taking a parameter.
                    startTimeChanger();
                }
            }
        }// onClick
    };

    /**
     * 1. Activity 호출하기 위한 초기화처리
     * 2. 출퇴근시간 수정버튼 클릭일 경우 이동함...
     */
    private void startTimeChanger() {
        Bundle bundle = new Bundle();
        // The receiving screen reads the string under the key "timeSet".
        bundle.putString("timeSet", timeSet);
        Intent timeChange = new Intent(getContext(), ActivityTimeChanger.class);
        timeChange.putExtras(bundle);
        getContext().startActivity(timeChange);
    }


    /*
     * 1. Activity 종료로 인해 memory leak(생성된 view들은 화면에 안보일때도 계속메모리상주하는것)방지.
     * 2. 해제용 함수.
     */
    private void releaseViews() {
        // Called only from finalize, so the inflater and the last row's widgets are no longer
        // referenced from here.
        inflater = null;
        holder = null;
    }

    /**
     * <아이템정보입력용 객체> payhistory_custom_listview 입력용 Multi pack
     */
    class ItemViewHolder {
        public TextView titleView = null;
        public TextView timeView = null;
        public TextView rangeView = null;
        public ImageView editButton = null;
        public RelativeLayout packLayout = null;
    }//ItemViewHolder


    // position 위치의 근무기록 반환
    public ActivityDetailEmployee_v2.WorkRecord getEntry(int position) {
        // Casts the superclass's item, so position must be within 0 to getCount() - 1.
        return (ActivityDetailEmployee_v2.WorkRecord) super.getItem(position);
    }//getEntry


    @Override
    protected void finalize() throws Throwable {
        releaseViews();
        super.finalize();
    }


    @Override
    public int getCount() {
        // Counts items, which is the list also given to the superclass, so the count matches what
        // getEntry reads.
        return items.size();
    }//getCount


    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }//getItem


    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }//getItemId


    /**
     * 항목마다 새 행을 만들어 일자, 근무시간, 출퇴근시간을 보여줌.
     * 일요일은 빨간색, 토요일은 파란색으로 표시.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // With an empty list, convertView comes back unchanged, and it may be null.
        if (items.size() > 0) {
            final ActivityDetailEmployee_v2.WorkRecord entry = items.get(position);

            try {
                if (convertView == null) {
                    holder = new ItemViewHolder();

                    view = this.inflater.inflate(R.layout.payhistory_custom_listview, parent, false);
                    holder.titleView = (TextView) view.findViewById(R.id.text_one);
                    holder.timeView = (TextView) view.findViewById(R.id.text_two);
                    holder.rangeView = (TextView) view.findViewById(R.id.text_three);
                    holder.editButton = (ImageView) view.findViewById(R.id.listView_ib_edit);
                    holder.packLayout = (RelativeLayout) view.findViewById(R.id.payhistory_lv_pack);
                    holder.editButton.setOnClickListener(editClickListener);

                    // A goTime of "0" hides the edit button, so that row cannot be opened for
                    // editing.
                    if (getEntry(position).goTime.equalsIgnoreCase("0")) {
                        holder.editButton.setVisibility(View.GONE);
                    }

                    view.setTag(holder);
                } else {
                    // A recycled row's holder is reused, but a new row is still inflated and the
                    // holder is pointed at the new row's widgets. Every row therefore starts from
                    // the layout defaults, including a visible edit button and the default title
                    // color.
                    holder = (ItemViewHolder) convertView.getTag();

                    view = this.inflater.inflate(R.layout.payhistory_custom_listview, parent, false);
                    holder.titleView = (TextView) view.findViewById(R.id.text_one);
                    holder.timeView = (TextView) view.findViewById(R.id.text_two);
                    holder.rangeView = (TextView) view.findViewById(R.id.text_three);
                    holder.editButton = (ImageView) view.findViewById(R.id.listView_ib_edit);
                    holder.packLayout = (RelativeLayout) view.findViewById(R.id.payhistory_lv_pack);
                    holder.editButton.setOnClickListener(editClickListener);

                    if (getEntry(position).goTime.equalsIgnoreCase("0")) {
                        holder.editButton.setVisibility(View.GONE);
                    }

                    view.setTag(holder);
                }
                // Set on every call, so the button carries the position it shows now;
                // editClickListener reads it back.
                holder.editButton.setTag(position);

                holder.titleView.setText(entry.title);  // 일자 00일 00:00
                holder.timeView.setText(entry.hours + "h " + entry.minutes + "m"); // 00시간 00분
                String holderWorkTime = entry.goTime + " ~ " + entry.leaveTime;
                holder.rangeView.setText(holderWorkTime);  // 00:00 ~ 00:00


                // A title containing 日 turns red and one containing 土 turns blue. If both appear,
                // blue wins because it is set second, and other titles keep the layout color
                // because the row is freshly inflated.
                if (holder.titleView.getText().toString().contains("日")) {
                    holder.titleView.setTextColor(Color.rgb(220, 69, 67));
                }

                if (holder.titleView.getText().toString().contains("土")) {
                    holder.titleView.setTextColor(Color.rgb(24, 71, 148));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return view;
    }//getView
}

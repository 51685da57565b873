/*
 * Builds one row per PayRecord and hands the chosen record to the time changer through the edit
 * button's tag. getView inflates a row from payhistory_custom_listview for every position and
 * fills a PayHistoryHolder with that row's views. It stores on the edit button a slash-joined
 * string built from the record. One click listener, created in the constructor, reads that tag
 * back and passes it unchanged as the "timeSet" extra to ActivityTimeChanger. The tag format is
 * therefore the contract between this adapter and that activity.
 */
package com.norvofen.arpayoerjp;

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

import com.norvofen.util.DataHelper;

import java.util.ArrayList;

/**
 * Lists PayRecord rows: day label, worked duration, start-to-end time range, and an edit
 * button that opens ActivityTimeChanger for that row.
 */
public class PayHistoryAdapter extends ArrayAdapter {
    final String logTag = "CAAdapter_PayHistory";
    private LayoutInflater inflater = null;
    private View.OnClickListener editClickListener;
	DataHelper formatter;
    ArrayList<String> firstList;
    ArrayList<String> secondList;
    ArrayList<String> thirdList;

    public PayHistoryAdapter(Context context, int textViewResourceId, ArrayList<ActivityDetailEmployee.PayRecord> objects) {
        super(context, textViewResourceId, objects);
		formatter = new DataHelper();
        firstList = new ArrayList<String>();
        secondList = new ArrayList<String>();
        thirdList = new ArrayList<String>();

        // Shared by every row and blind to position, so each edit button must already carry its
        // own record in its tag when this listener is attached.
        editClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()) {
                    case R.id.listView_ib_edit:
                        Bundle evtData = new Bundle();
                        // The tag is passed on as a single unparsed string in the layout built in
                        // getView.
                        evtData.putString("timeSet", v.getTag().toString());

                        Intent contentIntent = new Intent(getContext(), ActivityTimeChanger.class);
                        contentIntent.putExtras(evtData);
                        getContext().startActivity(contentIntent);
					default:
						break;
                }
            }
        };
        inflater = LayoutInflater.from(context);
    }

    /**
     * Drops the inflater and the last-built holder; only finalize calls this.
     */
    private void releaseResources() {
        inflater = null;
        holder = null;
    }

    /**
     * Items supplied to the constructor are PayRecord, so this cast holds for every position.
     */
    public ActivityDetailEmployee.PayRecord getEntry(int position) {
        return (ActivityDetailEmployee.PayRecord)super.getItem(position);
    }

    @Override
    protected void finalize() throws Throwable {
        releaseResources();    //dereferencing 해 주는 부분
        super.finalize();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Routes the base lookup through the cast so callers receive the PayRecord itself.
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Overwritten on every getView call, so it only describes the row being built in that call.
     */
    private PayHistoryHolder holder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// Both branches inflate a new row; the else branch reads the recycled holder only to
			// overwrite its view fields with the new row's views.
			if (convertView == null)
			{
				holder = new PayHistoryHolder();
				
				convertView = inflater.inflate(R.layout.payhistory_custom_listview, parent, false);
				holder.dayLabel = (TextView)convertView.findViewById(R.id.text_one);
				holder.durationText = (TextView)convertView.findViewById(R.id.text_two);
				holder.timeText = (TextView)convertView.findViewById(R.id.text_three);
				holder.editButton = (ImageView)convertView.findViewById(R.id.listView_ib_edit);
				holder.packLayout = (RelativeLayout)convertView.findViewById(R.id.payhistory_lv_pack);
				
				// Tag layout is
				// goOfficeDate/goOfficeTime/leaveDate/leaveTime/commuteId/monthText.day/mode, with
				// the day run through DataHelper.formatDay and joined to the month by a dot, so
				// splitting on "/" yields seven fields.
				holder.editButton.setTag(getEntry(position).goOfficeDate + "/" + getEntry(position).goOfficeTime + "/" + getEntry(position).leaveDate + "/" + getEntry(position).leaveTime + "/"
										 + getEntry(position).commuteId + "/" + getEntry(position).monthText + "." + formatter.formatDay(getEntry(position).day) + "/" + getEntry(position).mode);
				holder.editButton.setOnClickListener(editClickListener);
				// A start time of exactly "0" hides the edit button, so such a row cannot open the
				// time changer.
				if (getEntry(position).goOfficeTime.equalsIgnoreCase("0")) {
					holder.editButton.setVisibility(View.GONE);
				}
				
				convertView.setTag(holder);
			}
			else {
				holder = (PayHistoryHolder) convertView.getTag();
				
				convertView = inflater.inflate(R.layout.payhistory_custom_listview, parent, false);
				holder.dayLabel = (TextView)convertView.findViewById(R.id.text_one);
				holder.durationText = (TextView)convertView.findViewById(R.id.text_two);
				holder.timeText = (TextView)convertView.findViewById(R.id.text_three);
                holder.editButton = (ImageView)convertView.findViewById(R.id.listView_ib_edit);
				holder.packLayout = (RelativeLayout)convertView.findViewById(R.id.payhistory_lv_pack);
				
				holder.editButton.setTag(getEntry(position).goOfficeDate + "/" + getEntry(position).goOfficeTime + "/" + getEntry(position).leaveDate + "/" + getEntry(position).leaveTime + "/"
						+ getEntry(position).commuteId + "/" + getEntry(position).monthText + "." + formatter.formatDay(getEntry(position).day) + "/" + getEntry(position).mode);
				holder.editButton.setOnClickListener(editClickListener);
				if (getEntry(position).goOfficeTime.equalsIgnoreCase("0")) {
					holder.editButton.setVisibility(View.GONE);
				}
				
				convertView.setTag(holder);
			}
			
			holder.dayLabel.setText(getEntry(position).dayLabel);
			// Hours 8 and minutes 30 render as "8h 30m"; values appear as stored, with no padding.
			holder.durationText.setText(getEntry(position).hours + "h " + getEntry(position).minutes + "m");
			holder.timeText.setText(getEntry(position).goOfficeTime + " ~ " + getEntry(position).leaveTime);
			
			// The label is read back from the view. One containing 일 turns red and one containing
			// 토 turns blue; the 토 check runs second, so it wins if both appear. Other labels keep
			// the layout's colour.
			final String sDayLabel = holder.dayLabel.getText().toString();
			if (sDayLabel.contains("일")) {
				holder.dayLabel.setTextColor(Color.rgb(220, 69, 67));
			}
			
			if (sDayLabel.contains("토")) {
				holder.dayLabel.setTextColor(Color.rgb(24, 71, 148));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        return convertView;
    }

    class PayHistoryHolder {
        public TextView dayLabel = null;
        public TextView durationText = null;
        public TextView timeText = null;
        public ImageView editButton = null;
		public RelativeLayout packLayout = null;
    }
}

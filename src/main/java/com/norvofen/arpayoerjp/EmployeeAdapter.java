/*
 * Shows a list of work records, one row of detail_emp_list per record: position name, member name,
 * state text, start and end time, formatted wage, and hours and minutes worked. getView inflates a
 * new row layout in both of its branches, points the shared holder at the new views, and copies
 * the record's values into adapter fields before writing the texts. The member-info layout and the
 * next button are tagged "workerId/memberName/storeId". The shared click listener splits that tag
 * on "/" and opens ActivityDetailEmployee with the three values as extras. The holder and
 * per-record fields are rewritten on every getView call, so they always hold the row drawn last.
 */
package com.norvofen.arpayoerjp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvofen.util.DateFormatter;
import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;

import java.util.ArrayList;

public class EmployeeAdapter extends ArrayAdapter {

	final String logTag = "CAAdapter_Detail";

	/**
	 * One holder per adapter, reassigned on each getView call; the holder for a given row lives on
	 * that row as its view tag.
	 */
	private EmployeeViewHolder holder = null;
	private LayoutInflater inflater = null;

	MoneyFormatter wageFormatter;

	/**
	 * Set from the record in every getView call, so between calls these hold the values of the
	 * most recently bound row, not of any particular position.
	 */
	String workerId;
	String storeId;
	String memberName;
	String startTime;
	String endTime;
	int stateCode;
	int positionCode;
	int wage;
	int advance;
	int workHours;
	int workMinutes;

	public EmployeeAdapter(Context context, int textViewResourceId, ArrayList<ActivityDetailstore.WorkRecord> items) {
		super(context, textViewResourceId, items);
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Drops the inflater and holder references; it is called only from finalize.
	 */
	private void release() {
		inflater = null;
		holder = null;
	}

	public ActivityDetailstore.WorkRecord getWorkRecord(int position) {
		return (ActivityDetailstore.WorkRecord) super.getItem(position);
	}

	/**
	 * Both cases expect a tag of the form "workerId/memberName/storeId" and read the parts by
	 * index, so none of the three values may contain "/". For example, "w01/name/s01" gives
	 * workerId "w01", mberNm "name" and storeId "s01".
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle b;
			Intent i;

			switch (v.getId()) {
			case R.id.detail_emp_list_ll_mberInfo:
				Logger.log(logTag, "detail_emp_list_ll_mberInfo");

				b = new Bundle();
				b.putString("workerId", v.getTag().toString().split("/")[0]);
				b.putString("mberNm", v.getTag().toString().split("/")[1]);
				b.putString("storeId", v.getTag().toString().split("/")[2]);

				i = new Intent(getContext(), ActivityDetailEmployee.class);
				i.putExtras(b);
				getContext().startActivity(i);

				break;
			// Builds the same extras and targets the same activity as the layout case, so tapping
			// the member info or the next button opens the same screen.
			case R.id.detail_emp_list_ib_next:
				Logger.log(logTag, "detail_emp_list_ib_next");

				b = new Bundle();
				b.putString("workerId", v.getTag().toString().split("/")[0]);
				b.putString("mberNm", v.getTag().toString().split("/")[1]);
				b.putString("storeId", v.getTag().toString().split("/")[2]);

				i = new Intent(getContext(), ActivityDetailEmployee.class);
				i.putExtras(b);
				getContext().startActivity(i);

				break;
			}
		}
	};

	/**
	 * Passes the numeric code to DateFormatter.format; the returned text is placed before the
	 * member name in the first text view.
	 */
	public String getPositionName(int positionCode) {
		return DateFormatter.format(positionCode);
	}

	/**
	 * Only a code of exactly 1 gives the first label. Every other value, including 0 and negative
	 * numbers, gives the second.
	 */
	public String getStateText(int commuteStatus) {
		String stateText;

		if (commuteStatus == 1) {
			stateText = "근무중";
		} else {
			stateText = "미출근";
		}

		return stateText;
	}

	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public Object getItem(int position) {
		return getWorkRecord(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new formatter is created on every call, and both branches below use it for the wage.
		wageFormatter = new MoneyFormatter();

		Logger.log(logTag, "position : " + position);
		if (convertView == null) {
			// The first time a row is drawn, the holder records each child view and is stored as
			// the row's tag, so a recycled row can return it later.
			holder = new EmployeeViewHolder();
			convertView = inflater.inflate(R.layout.detail_emp_list, parent, false);
			holder.memberInfoLayout = (LinearLayout) convertView.findViewById(R.id.detail_emp_list_ll_mberInfo);
			holder.textFirst = (TextView) convertView.findViewById(R.id.detail_emp_list_tv_first);
			holder.textSecond = (TextView) convertView.findViewById(R.id.detail_emp_list_tv_second);
			holder.textThird = (TextView) convertView.findViewById(R.id.detail_emp_list_tv_third);
			holder.buttonNext = (ImageButton) convertView.findViewById(R.id.detail_emp_list_ib_next);
			holder.textState = (TextView) convertView.findViewById(R.id.detail_emp_list_tv_state);
			holder.textWorkingTime = (TextView) convertView.findViewById(R.id.detail_emp_list_tv_workingTime);

			holder.memberInfoLayout.setOnClickListener(clickListener);
			holder.buttonNext.setOnClickListener(clickListener);

			convertView.setTag(holder);

			workerId = getWorkRecord(position).workerId;
			storeId = getWorkRecord(position).storeId;
			memberName = getWorkRecord(position).memberName;
			startTime = getWorkRecord(position).startTime;
			endTime = getWorkRecord(position).endTime;
			stateCode = getWorkRecord(position).stateCode;
			positionCode = getWorkRecord(position).positionCode;
			wage = getWorkRecord(position).wage;
			advance = getWorkRecord(position).advance;
			workHours = getWorkRecord(position).workHours;
			workMinutes = getWorkRecord(position).workMinutes;
			String positionName = getPositionName(positionCode);
			String state = getStateText(stateCode);
			// For example, a startTime of "09:00" and an endTime of "18:00" produce "09:00 ~
			// 18:00".
			String workingTime = startTime + " ~ " + endTime;

			holder.textFirst.setText(positionName + " " + memberName + "  |  ");
			holder.textState.setText(state);
			holder.textSecond.setText(workingTime);
			// The int wage goes to the formatter as a string. A wage of 12000 is passed as
			// "12000".
			holder.textThird.setText("賃金 : " + wageFormatter.format(String.valueOf(wage)) + " / ");
			// For example, workHours 7 and workMinutes 30 display as "勤務 : 7h 30m".
			holder.textWorkingTime.setText("勤務 : " + workHours + "h " + workMinutes + "m");

			// Both clickable views get the same tag, and the click listener splits it back into
			// its three parts.
			holder.memberInfoLayout
					.setTag(getWorkRecord(position).workerId + "/" + getWorkRecord(position).memberName + "/" + getWorkRecord(position).storeId);
			holder.buttonNext.setTag(getWorkRecord(position).workerId + "/" + getWorkRecord(position).memberName + "/" + getWorkRecord(position).storeId);

		} else {
			// The recycled view is used only to get the holder back. A new row is inflated right
			// after, the holder is pointed at the new row's views, and the new row is the one
			// returned.
			holder = (EmployeeViewHolder) convertView.getTag();
			convertView = inflater.inflate(R.layout.detail_emp_list, parent, false);
			holder.memberInfoLayout = (LinearLayout) convertView.findViewById(R.id.detail_emp_list_ll_mberInfo);
			holder.textFirst = (TextView) convertView.findViewById(R.id.detail_emp_list_tv_first);
			holder.textSecond = (TextView) convertView.findViewById(R.id.detail_emp_list_tv_second);
			holder.textThird = (TextView) convertView.findViewById(R.id.detail_emp_list_tv_third);
			holder.buttonNext = (ImageButton) convertView.findViewById(R.id.detail_emp_list_ib_next);
			holder.textState = (TextView) convertView.findViewById(R.id.detail_emp_list_tv_state);
			holder.textWorkingTime = (TextView) convertView.findViewById(R.id.detail_emp_list_tv_workingTime);

			holder.memberInfoLayout.setOnClickListener(clickListener);
			holder.buttonNext.setOnClickListener(clickListener);

			convertView.setTag(holder);

			workerId = getWorkRecord(position).workerId;
			storeId = getWorkRecord(position).storeId;
			memberName = getWorkRecord(position).memberName;
			startTime = getWorkRecord(position).startTime;
			endTime = getWorkRecord(position).endTime;
			stateCode = getWorkRecord(position).stateCode;
			positionCode = getWorkRecord(position).positionCode;
			wage = getWorkRecord(position).wage;
			advance = getWorkRecord(position).advance;
			workHours = getWorkRecord(position).workHours;
			workMinutes = getWorkRecord(position).workMinutes;
			String positionName = getPositionName(positionCode);
			String state = getStateText(stateCode);
			String workingTime = startTime + " ~ " + endTime;

			holder.textFirst.setText(positionName + " " + memberName + "  |  ");
			holder.textState.setText(state);
			holder.textSecond.setText(workingTime);
			holder.textThird.setText("賃金 : " + wageFormatter.format(String.valueOf(wage)) + " / ");
			holder.textWorkingTime.setText("勤務 : " + workHours + "h " + workMinutes + "m");

			holder.memberInfoLayout
					.setTag(getWorkRecord(position).workerId + "/" + getWorkRecord(position).memberName + "/" + getWorkRecord(position).storeId);
			holder.buttonNext.setTag(getWorkRecord(position).workerId + "/" + getWorkRecord(position).memberName + "/" + getWorkRecord(position).storeId);
		}

		return convertView;
	}

	/**
	 * Holds the row's child views so they can be set without further findViewById lookups.
	 */
	class EmployeeViewHolder {

		public TextView textFirst = null;
		public TextView textSecond = null;
		public TextView textThird = null;
		public TextView textState = null;
		public TextView textWorkingTime = null;

		public LinearLayout memberInfoLayout = null;
		public ImageButton buttonNext = null;

	}

}

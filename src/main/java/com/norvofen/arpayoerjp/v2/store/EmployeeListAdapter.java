/*
 * Binds a list of ActivityDetailstore_v2.CommuteEntry records to rows built from
 * v2_detail_emp_list, showing each worker's position name, start time followed by " ~ ", and name.
 * Each row's container gets a tag of worker id, name, store id, rest type, rest status and
 * position joined by "/". One shared click listener splits that tag back into a Bundle and starts
 * ActivityDetailEmployee_v2 with it. The per-row fields of the adapter are overwritten on every
 * getView call, so they hold only the most recently bound row's values.
 */
package com.norvofen.arpayoerjp.v2.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvofen.arpayoerjp.R;
import com.norvofen.arpayoerjp.v2.worker.ActivityDetailEmployee_v2;
import com.norvofen.util.DateFormatter;
import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;

import java.util.ArrayList;

/**
 * 하단 리스트뷰에 근무자 목록 보여주는 ArrayAdapter
 */
public class EmployeeListAdapter extends ArrayAdapter {
	final String logTag = "CAAdapter_Detail";
	// Layout Inflater
	private LayoutInflater inflater = null;

	/**
	 * Scratch copies of the current entry's fields, rewritten in getView for whichever index is
	 * being bound.
	 */
	String workerId;
	String storeId;
	String memberName;
	String goOfficeTime;
	
	int workStatus;
	int positionCode;
	
	int cost;
	
	int payAmount;
	MoneyFormatter formatter;
	/**
	 * viewholder 패턴을 위한 내부 클래스
	 */
	class EmployeeViewHolder {
		public TextView positionText = null;
		public TextView subtitleText = null;
		public TextView nameText = null;
		public LinearLayout container = null;
		public ImageView iconView = null;
	}

	/**
	 * One holder reference shared by all rows; getView reassigns it on every call before writing
	 * to its views.
	 */
	private EmployeeViewHolder viewHolder = null;

	/**
	 * 생성자
	 */
	public EmployeeListAdapter(Context context, int textViewResourceId, ArrayList<ActivityDetailstore_v2.CommuteEntry> objects) {
		super(context, textViewResourceId, objects);
		
		// getView builds every row with this inflater.
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 사용되는 모든 자원을 해제함
	 */
	private void releaseResources() {
		
		// Called only from finalize, dropping the inflater and holder references.
		inflater = null;
		viewHolder = null;
	}


	/**
	 * 주어진 index의 항목 데이터를 반환함.
	 * @param i 항목 index
	 */
	public ActivityDetailstore_v2.CommuteEntry getWorkerItem(int i) {
		// The cast relies on the constructor having been given a list of CommuteEntry.
		return (ActivityDetailstore_v2.CommuteEntry)super.getItem(i);
	}


	/**
	 * 주어진 값을 화면에 표시할 문자열로 변환
	 * @param positionCode
	 */
	public String getPositionName(int positionCode) {
		return DateFormatter.toPositionName(positionCode);
	}
	
	/**
	 * 주어진 근무상태에 대한 문자열 설명을 반환.
	 * 근무상태 1이면 근무중, 그 외는 미출근
	 * @param status
	 */
	public String getStatusText(int status) {
		String s_status = null;
		
		// Only status 1 maps to "근무중"; 2 and every other value, including 0 or negatives, give
		// "미출근".
		switch (status) {
			case 1:
				s_status = "근무중";
				break;
			
			case 2:
				s_status = "미출근";
				break;
				
			default:
				s_status = "미출근";
				break;
		}
		
		return s_status;
	}
	
	/************************************************************************************
	 * 부모로 부터 상속받는 메소드들을 재정의한다.
	 *************************************************************************************/

	
	/**
	 * GC 대상이 되면... 
	 */
	protected void finalize() throws Throwable {
		releaseResources();
		
		super.finalize();
	}
	
	/**
	 * 전체 항목의 개수 반환
	 */
	public int getCount() {
		return super.getCount();
	}


	/**
	 * Routes the untyped Adapter call through getWorkerItem so callers get the CommuteEntry at
	 * that index.
	 */
	public Object getItem(int index) {
		return getWorkerItem(index);
	}

	/**
	 * 주어진 항목의 id 반환
	 */
	public long getItemId(int index) {
		return super.getItemId(index);
	}


	/**
	 * 항목 하나의 뷰를 만들어서 반환. 커스텀 뷰를 만들기 위해서 원래 이 메소드를 오버라이드 해야 함
	 */
	public View getView(int index, View convertView, ViewGroup parent) {
		View viewToUse = null;
		formatter = new MoneyFormatter();
		Logger.log("CAAdapter_Detail","position : "+index);
		// Both branches inflate a fresh row and look up its views again, so the returned view is
		// always newly inflated; the else branch reads convertView's tag only to reassign
		// viewHolder before overwriting its fields.
		if(convertView==null){
			viewHolder = new EmployeeViewHolder();
			viewToUse = inflater.inflate(R.layout.v2_detail_emp_list, parent, false);
			   
			viewHolder.container = (LinearLayout)viewToUse.findViewById(R.id.detail_emp_list_ll_mberInfo);
			viewHolder.positionText = (TextView)viewToUse.findViewById(R.id.detail_emp_list_tv_first);
			viewHolder.subtitleText = (TextView)viewToUse.findViewById(R.id.detail_emp_list_tv_second);
			viewHolder.nameText = (TextView)viewToUse.findViewById(R.id.detail_emp_list_tv_name);
			   
			// All rows share one listener, which tells rows apart only by the tag set below.
			viewHolder.container.setOnClickListener(clickListener);
			   
			viewToUse.setTag(viewHolder);
			
			workerId = getWorkerItem(index).workerId;
			storeId = getWorkerItem(index).storeId;
			memberName = getWorkerItem(index).name;
			goOfficeTime = getWorkerItem(index).goOfficeTime;
			workStatus = getWorkerItem(index).commuteStatus;
			positionCode = getWorkerItem(index).position;
			cost = getWorkerItem(index).cost;
			payAmount = getWorkerItem(index).advance;
			
			String positionName = getPositionName(positionCode);
			String statusText = getStatusText(workStatus);
			// For a goOfficeTime of "09:00" the subtitle reads "09:00 ~ ".
			String timeText = goOfficeTime + " ~ ";
			
			viewHolder.positionText.setText(positionName);
			viewHolder.subtitleText.setText(timeText);
			viewHolder.nameText.setText(memberName);
			   
			// Field order here must match the indices 0 to 5 read in onClick, and none of the
			// fields may contain "/", since onClick splits on it.
			viewHolder.container.setTag(getWorkerItem(index).workerId+"/"+getWorkerItem(index).name+"/"+getWorkerItem(index).storeId+"/"+getWorkerItem(index).restType+"/"+getWorkerItem(index).restStatus+"/"+getWorkerItem(index).position);
		} else {
			viewHolder = (EmployeeViewHolder)convertView.getTag();
			viewToUse = inflater.inflate(R.layout.v2_detail_emp_list, parent, false);
			
			viewHolder.container = (LinearLayout)viewToUse.findViewById(R.id.detail_emp_list_ll_mberInfo);
			viewHolder.positionText = (TextView)viewToUse.findViewById(R.id.detail_emp_list_tv_first);
			viewHolder.subtitleText = (TextView)viewToUse.findViewById(R.id.detail_emp_list_tv_second);
			viewHolder.nameText = (TextView)viewToUse.findViewById(R.id.detail_emp_list_tv_name);
			
			viewHolder.container.setOnClickListener(clickListener);
			
			viewToUse.setTag(viewHolder);
			
			workerId = getWorkerItem(index).workerId;
			storeId = getWorkerItem(index).storeId;
			memberName = getWorkerItem(index).name;
			goOfficeTime = getWorkerItem(index).goOfficeTime;
			
			workStatus = getWorkerItem(index).commuteStatus;
			positionCode = getWorkerItem(index).position;
			cost = getWorkerItem(index).cost;
			payAmount = getWorkerItem(index).advance;
			
			String positionName = getPositionName(positionCode);
			String statusText = getStatusText(workStatus);
			String timeText = goOfficeTime + " ~ ";
			
			viewHolder.positionText.setText(positionName);
			viewHolder.subtitleText.setText(timeText);
			viewHolder.nameText.setText(memberName);
			
			viewHolder.container.setTag(getWorkerItem(index).workerId+"/"+getWorkerItem(index).name+"/"+getWorkerItem(index).storeId+"/"+getWorkerItem(index).restType+"/"+getWorkerItem(index).restStatus+"/"+getWorkerItem(index).position);
		}
		return viewToUse;
	}
	
	//근무자 목록 아이템 클릭시 해당 근무자의 개인근무기록으로 이동하기위한 리스너
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Only the row container id is handled; clicks on any other view fall through the
			// switch and do nothing.
			switch(v.getId()){
				case R.id.detail_emp_list_ll_mberInfo:
					Logger.log(logTag, "detail_emp_list_ll_mberInfo");
					Bundle data = new Bundle();
					data.putString("workerId", v.getTag().toString().split("/")[0]);
					data.putString("mberNm", v.getTag().toString().split("/")[1]);
					data.putString("storeId", v.getTag().toString().split("/")[2]);
					data.putString("restType", v.getTag().toString().split("/")[3]);
					data.putString("restSttus", v.getTag().toString().split("/")[4]);
					// Index 5 is the numeric position code, so it must parse as an int; for a tag
					// "w1/name/s9/A/0/3" the extra "pposition" is 3.
					data.putInt("pposition", Integer.parseInt(v.getTag().toString().split("/")[5]));
					
					// The activity is started from the context the adapter was built with.
					Intent intent = new Intent(getContext(), ActivityDetailEmployee_v2.class);
					intent.putExtras(data);
					getContext().startActivity(intent);
					break;
			}
		};
	};

}

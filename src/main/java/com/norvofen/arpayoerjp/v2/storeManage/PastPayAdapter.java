package com.norvofen.arpayoerjp.v2.storeManage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvofen.arpayoerjp.R;
import com.norvofen.util.DateFormatter;
import com.norvofen.util.MoneyFormatter;

import java.util.ArrayList;

/**
 * @FileInfo 특정 기간 동안의 직원별 급여 정보를 보여주는 ListView의 adapter 클래스
 */
public class PastPayAdapter extends ArrayAdapter {
	final String logTag = "CustomArrayAdapter_PastPayList";
	
	// Layout Inflater
	private LayoutInflater inflater = null;
	
	MoneyFormatter formatter = new MoneyFormatter();
	
	class PastPayViewHolder {
		public TextView nameText = null;
		public TextView costText = null;
		public TextView positionText = null;
		public TextView advanceText = null;
	}

	private PastPayViewHolder viewHolder = null;

	public PastPayAdapter(Context context, int textViewResourceId, ArrayList<ActivityPastPayList_v2.PayItem> objects) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
	}

	private void releaseResources() {
		inflater = null;
		viewHolder = null;
	}

	/**
	 * 주어진 index의 항목 데이터를 리턴
	 * @param index
	 */
	public ActivityPastPayList_v2.PayItem getPayItem(int index) {
		return (ActivityPastPayList_v2.PayItem)super.getItem(index);
	}


	/**
	 * 직위코드(int position)를 문자열로 변환 
	 * @param int position (직위코드)
	 */
	public String getPositionName(int position) {
		
		return DateFormatter.toPositionName(position);
	}
	
	/************************************************************************************
	 * 
	 * 부모로 부터 상속받는 메소드들을 재정의한다.
	 * 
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


	public Object getItem(int index) {
		return getPayItem(index);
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
		View viewToUse = convertView;
		try{
			if (convertView == null) {
				viewHolder = new PastPayViewHolder();
				viewToUse = inflater.inflate(R.layout.v2_custom_past_pay_list, parent, false);
			    
				
				viewHolder.nameText = (TextView)viewToUse.findViewById(R.id.tv_past_pay_name);
				viewHolder.costText = (TextView)viewToUse.findViewById(R.id.tv_past_pay_cost);
				viewHolder.positionText = (TextView)viewToUse.findViewById(R.id.tv_past_pay_position);
				viewHolder.advanceText = (TextView)viewToUse.findViewById(R.id.tv_past_pay_advance);
				
				viewToUse.setTag(viewHolder);
			} else {
				viewHolder = (PastPayViewHolder)convertView.getTag();
				viewToUse = convertView;
			}	
			
			viewHolder.nameText.setText(getPayItem(index).workerName);
			viewHolder.costText.setText(formatter.format((getPayItem(index).cost+getPayItem(index).plusCost+getPayItem(index).restAllowance)));	//기간내 총급여
			viewHolder.positionText.setText(getPositionName(getPayItem(index).position));
			viewHolder.advanceText.setText(formatter.format(getPayItem(index).advance));	//기간내 총 선수금

		}catch(Exception e){
			e.printStackTrace();
		}
		return viewToUse;
	}	
}

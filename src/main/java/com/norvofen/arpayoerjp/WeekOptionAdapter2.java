/*
 * Shows weekly options in custom_week_list rows with the days text, a formatted amount and an
 * option button. Each option button's tag is its row position. A tap parses that position and
 * shows a confirm dialog. Confirming removes the entry at that position from
 * WeekMoneyStore.weekOptions and starts ActivityEmptyWeek. Cancelling closes the dialog and
 * changes nothing. The removal acts on WeekMoneyStore.weekOptions and not through the adapter's
 * own methods, and this adapter makes no notifyDataSetChanged call.
 */
package com.norvofen.arpayoerjp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;
import com.norvofen.util.PrefStore;
import com.norvofen.util.WeekMoneyStore;
import com.norvofen.util.ActivityEmptyWeek;

import java.util.ArrayList;
import java.util.HashMap;

public class WeekOptionAdapter2 extends ArrayAdapter {

	final String logTag = "CAAdapter_AddWeekTimeE";
	Context context;
	/**
	 * Created again on every getView call.
	 */
	PrefStore helper;

	private WeekViewHolder holder = null;
	private LayoutInflater inflater = null;
	
	/**
	 * Created only when a new row is inflated. A recycled row depends on an earlier getView call
	 * having created it first.
	 */
	MoneyFormatter priceFormatter;
	HashMap<Integer, String> idToName = new HashMap<Integer, String>();
	ArrayList<String> items = new ArrayList<String>();
	final CharSequence[] weekdayNames = { "일", "월", "화", "수", "목", "금", "토" };
	HashMap<String, Integer> nameToIndex = new HashMap<String, Integer>();

	/**
	 * Set only when a new row is built, so they hold the values of the most recently inflated row.
	 */
	String weekTime;
	String pay;

	public WeekOptionAdapter2(Context context, int textViewResourceId, ArrayList<ActivityEmpsetting.WeekItem> items) {
		super(context, textViewResourceId, items);
		this.inflater = LayoutInflater.from(context);

		this.context = context;
		
	}
	
	/* 메모리 해제 */
	private void release() {
		inflater = null;
		holder = null;
	}

	public ActivityEmpsetting.WeekItem getWeekItem(int position) {
		return (ActivityEmpsetting.WeekItem) super.getItem(position);
	}
	
	/* 옵션 버튼 클릭 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.week_list_ib_option:

				Logger.log(logTag, "week_list_ib_option");

				// The tag is the Integer stored in getView, so its text, for example "3", parses
				// back to the row index 3.
				int optionIndex = Integer.parseInt(v.getTag().toString());

				Logger.log(logTag, "123123123132131 :" + optionIndex);

				showDeleteDialog(optionIndex);

				break;

			}
		}
	};

	/**
	 * The position is final so that the positive-button listener can use it when the user
	 * confirms.
	 */
	public void showDeleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("요일옵션삭제");
		builder.setMessage("요일옵션을 삭제할까요?");
		builder.setPositiveButton("동의", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Uses the same index as the adapter row, so it removes the matching option only
				// if weekOptions has the same order as the adapter's list.
				WeekMoneyStore.weekOptions.remove(position);

				Intent intent = new Intent(getContext(), ActivityEmptyWeek.class);
				getContext().startActivity(intent);
			}
		});
		builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Closes the dialog without changing any data.
				dialog.cancel();
			}
		});
		builder.show();
	}

	/* 소멸자 */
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

		return getWeekItem(position);
	}

	@Override
	public long getItemId(int position) {

		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		helper = new PrefStore(context);
		
		try {

			// A new row gets a new holder and formatter. A recycled row reuses the holder stored
			// in its tag.
			if (convertView == null) {
				priceFormatter = new MoneyFormatter();

				holder = new WeekViewHolder();
				convertView = inflater.inflate(R.layout.custom_week_list, parent, false);

				holder.textWeekTime = (TextView) convertView.findViewById(R.id.week_list_tv_weekTime); 
				holder.textPay = (TextView) convertView.findViewById(R.id.week_list_tv_pay); 
				holder.buttonOption = (ImageButton) convertView.findViewById(R.id.week_list_ib_option); 
				holder.layoutOption = (LinearLayout) convertView.findViewById(R.id.week_list_ll_option);
				
				holder.buttonOption.setOnClickListener(clickListener); 
				convertView.setTag(holder);

				/* 각각의 위젯에 값 부여 */
				holder.textWeekTime.setText(getWeekItem(position).days); 
				holder.textPay.setText(priceFormatter.format(getWeekItem(position).amount)); 
				// The row position is stored as the option button's tag. The click listener parses
				// it back with Integer.parseInt and passes it to showDeleteDialog as the index to
				// remove. A recycled row gets its text and tag again in the else branch.
				holder.buttonOption.setTag(position); 

				// Only this branch stores the amount and days in the adapter fields. The recycled
				// branch leaves them as they were.
				pay = getWeekItem(position).amount; 
				weekTime = getWeekItem(position).days; 

			} else { 
				// Sets the text and position tag again so that a recycled row shows, and on a tap
				// deletes, its new position rather than the old one.
				holder = (WeekViewHolder) convertView.getTag(); 
				holder.textWeekTime.setText(getWeekItem(position).days);
				holder.textPay.setText(priceFormatter.format(getWeekItem(position).amount));
				holder.buttonOption.setTag(position);
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds the row's child views. The option layout is looked up here, but no value or listener
	 * is set on it in this adapter.
	 */
	class WeekViewHolder {

		public TextView textWeekTime = null;
		public TextView textPay = null;

		public ImageButton buttonOption = null;

		public LinearLayout layoutOption = null;
	}
}

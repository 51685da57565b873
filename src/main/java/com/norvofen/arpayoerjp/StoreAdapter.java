/*
 * Shows a list of stores in custom_managementstore_list rows with the store name, phone number,
 * two labels and an edit button. getView creates or reuses a holder, fills the texts, and then
 * bindTagInfo sets the edit button's tag to a ":"-joined string of 28 values: the store fields,
 * with the row position as the second value. Tapping edit splits that tag on ":" and opens
 * ActivityStoreinfosetting_v2 with the raw string, the split array and a "where" value of
 * "add-store-item".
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
import android.widget.TextView;

import com.norvofen.arpayoerjp.v2.store.ActivityStoreinfosetting_v2;
import com.norvofen.util.Logger;

import java.util.ArrayList;

// 매장목록
public class StoreAdapter extends ArrayAdapter {

	final String logTag = "CAAdapter_AddStore";

	/**
	 * One holder per adapter, reassigned on every getView call; bindTagInfo uses it after the try
	 * block.
	 */
	private StoreViewHolder holder = null;
	private LayoutInflater inflater = null;

	public StoreAdapter(Context context, int textViewResourceId, ArrayList<ActivityAddstore.StoreItem> items) {
		super(context, textViewResourceId, items);
		this.inflater = LayoutInflater.from(context);
	}

	private void release() {
		inflater = null;
		holder = null;
	}

	/* 편집 버튼에 매장 정보를 ':'로 이어 붙인 태그로 설정 */
	private void bindTagInfo(View buttonEdit, int position) {

		// The order is storeId, position, storeName, telNo, businessRegNo, address, unit, then the
		// status, break-time and weekday values, so the receiver reads each part by its index. A
		// value containing ":" adds extra parts and shifts every later index. A null field is
		// joined as the text "null".
		buttonEdit.setTag(getStoreItem(position).storeId + ":" + String.valueOf(position) + ":"
				+ getStoreItem(position).storeName + ":" + getStoreItem(position).telNo + ":"
				+ getStoreItem(position).businessRegNo + ":" + getStoreItem(position).address + ":"
				+ String.valueOf(getStoreItem(position).unit) + ":" + getStoreItem(position).restType + ":"
				+ getStoreItem(position).restStatus + ":" + getStoreItem(position).overStatus + ":"
				+ getStoreItem(position).breakTimeStatus + ":" + getStoreItem(position).excessStatus + ":"
				+ getStoreItem(position).showSalaryStatus + ":" + getStoreItem(position).showWorkRecordStatus + ":"
				+ getStoreItem(position).reTimeStatus + ":" + getStoreItem(position).breakTime1Status + ":"
				+ getStoreItem(position).breakTime2Status + ":" + getStoreItem(position).breakTime1Start + ":"
				+ getStoreItem(position).breakTime1End + ":" + getStoreItem(position).breakTime2Start + ":"
				+ getStoreItem(position).breakTime2End + ":" + getStoreItem(position).breakMon + ":"
				+ getStoreItem(position).breakTue + ":" + getStoreItem(position).breakWed + ":"
				+ getStoreItem(position).breakThu + ":" + getStoreItem(position).breakFri + ":"
				+ getStoreItem(position).breakSat + ":" + getStoreItem(position).breakSun);

	}

	/**
	 * The store item at this adapter position.
	 */
	public ActivityAddstore.StoreItem getStoreItem(int position) {
		// Casts the element at the given index to the store item type; getItem and getView read
		// rows through this method.
		return (ActivityAddstore.StoreItem) super.getItem(position);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_edit:

				Logger.log(logTag, "btn_edit");

				Logger.log(logTag, "btn_edit!!!!!!!!!! : " + v.getTag().toString());

				String str = v.getTag().toString();
				// String.split drops trailing empty strings, so if the last weekday values are
				// empty the array has fewer than 28 elements.
				String[] result = str.split(":");

				Bundle b = new Bundle();

				// The receiver gets the unsplit string and the split array.
				b.putString("list", v.getTag().toString());
				b.putString("where", "add-store-item");
				b.putStringArray("tags", result);

				Intent i = new Intent(getContext(), ActivityStoreinfosetting_v2.class);
				i.putExtras(b);
				getContext().startActivity(i);

				break;
			}
		}
	};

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
		return getStoreItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An exception raised while inflating or filling the row is printed and then skipped, and
		// the method goes on to set the tag and return the view.
		try {
			if (convertView == null) {
				holder = new StoreViewHolder();
				convertView = inflater.inflate(R.layout.custom_managementstore_list, parent, false);
				holder.textStoreName = (TextView) convertView.findViewById(R.id.mg_list_store_name);
				holder.textPhoneNum = (TextView) convertView.findViewById(R.id.mg_list_phonenum);
				holder.textAdminInfo1 = (TextView) convertView.findViewById(R.id.mg_list_adminInfo1);
				holder.textAdminInfo2 = (TextView) convertView.findViewById(R.id.mg_list_adminInfo2);
				holder.buttonEdit = (ImageButton) convertView.findViewById(R.id.btn_edit);
				holder.buttonEdit.setOnClickListener(clickListener);
				convertView.setTag(holder);
			} else {
				// A recycled row keeps its child views and listener, and only its texts and tag
				// are set again below.
				holder = (StoreViewHolder) convertView.getTag();

			}

			holder.textStoreName.setText(getStoreItem(position).storeName);
			holder.textPhoneNum.setText(getStoreItem(position).storeTelephone);
			holder.textAdminInfo1.setText(getStoreItem(position).storeLabel);
			holder.textAdminInfo2.setText(getStoreItem(position).addressLabel);
			holder.buttonEdit.setTag(getStoreItem(position).storeInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs for every row, new or recycled, after the try block. The edit button's tag
		// therefore always ends up as the joined string, replacing storeInfo. The text views are set
		// for every row too, new or recycled.
		bindTagInfo(holder.buttonEdit, position);

		return convertView;
	}

	/**
	 * Holds the row's child views so that a recycled row skips the findViewById lookups.
	 */
	class StoreViewHolder {

		public TextView textStoreName = null;
		public TextView textPhoneNum = null;
		public TextView textAdminInfo1 = null;
		public TextView textAdminInfo2 = null;
		public ImageButton buttonEdit = null;
	}
}

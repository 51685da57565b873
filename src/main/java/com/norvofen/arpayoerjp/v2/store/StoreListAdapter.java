/*
 * Binds a list of ActivityAddstore_v2.StoreItem rows to the v2_custom_managementstore_list layout
 * and opens the store settings screen from each row's edit button. getView inflates or recycles a
 * row, caches its views in a ViewHolder kept in the row's tag, and stores the item's info text as
 * the edit button's tag. The shared click listener reads that tag back, parses it as JSON, and
 * copies the values named in TAG_KEYS into a string array for ActivityStoreinfosetting_v2.
 */
package com.norvofen.arpayoerjp.v2.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvofen.arpayoerjp.R;
import com.norvofen.util.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreListAdapter extends ArrayAdapter
{

	final String logTag = "CAAdapter_AddStore";
	/**
	 * Key order here fixes the index order of the "tags" array sent to the settings screen; a key
	 * missing from the JSON yields "0" at that index.
	 */
	static final String[] TAG_KEYS = {"s_storeId", "", "s_storeNm", "s_telNo", "s_crn", "s_adres", "i_unit", "s_restType",
			"s_restSttus", "s_overSttus", "s_breakTimeSttus", "s_excessSttus", "s_showSalarySttus", "s_showWorkRecordSttus",
			"s_reTimeSttus", "s_breakTime1Sttus", "s_breakTime2Sttus", "s_breakTime1Start", "s_breakTime1End",
			"s_breakTime2Start", "s_breakTime2End", "s_breakMon", "s_breakTue", "s_breakWed", "s_breakThu", "s_breakFri",
			"s_breakSat", "s_breakSun"};
	/**
	 * Reassigned on every getView call, so it only refers to the most recently bound row's holder.
	 */
	private ViewHolder holder = null;
	private LayoutInflater inflater = null;

	public StoreListAdapter(Context context, int textViewResourceId, ArrayList<ActivityAddstore_v2.StoreItem> items){
		super(context, textViewResourceId, items);
		inflater = LayoutInflater.from(context);
	}

	private void releaseReferences(){
		inflater = null;
		holder = null;
	}

	/**
	 * Casts ArrayAdapter's untyped item to StoreItem; getItem and getView both go through here.
	 */
	public ActivityAddstore_v2.StoreItem getStoreItem(int position){
		return (ActivityAddstore_v2.StoreItem)super.getItem(position);
	}
	
	/**
	 * Clears the inflater and holder before the superclass finalizer runs.
	 */
	@Override
	protected void finalize() throws Throwable {
		releaseReferences();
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		try
		{
			// A null convertView means no recycled row is available, so a new one is inflated and
			// its views are looked up once.
			if(convertView == null)
			{
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.v2_custom_managementstore_list, parent, false);

				holder.nameView = (TextView) convertView.findViewById(R.id.mg_list_store_name);
				holder.phoneView = (TextView) convertView.findViewById(R.id.mg_list_phonenum);
				holder.adminInfo1View = (TextView) convertView.findViewById(R.id.mg_list_adminInfo1);
				holder.adminInfo2View = (TextView) convertView.findViewById(R.id.mg_list_adminInfo2);
				holder.editButton =  (ImageButton)convertView.findViewById(R.id.btn_edit);
				// One listener instance serves every row; it tells rows apart only by the tag set
				// below.
				holder.editButton.setOnClickListener(editClickListener);

				convertView.setTag(holder);

			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			holder.nameView.setText(getStoreItem(position).name);
			holder.phoneView.setText(getStoreItem(position).telNo);
			holder.adminInfo1View.setText(getStoreItem(position).labelA);
			holder.adminInfo2View.setText(getStoreItem(position).labelB);
			// The button's tag is the data the click listener parses, so it is set on every bind,
			// including recycled rows.
			holder.editButton.setTag(getStoreItem(position).info);
		}
		catch (Exception e)
		{
			// Any failure while binding is only printed; the convertView is still returned as it
			// stands.
			e.printStackTrace();
		}

		return convertView;
	}
	class ViewHolder{
		public TextView nameView = null;
		public TextView phoneView = null;
		public TextView adminInfo1View = null;
		public TextView adminInfo2View = null;
		public ImageButton editButton = null;
	}

	private OnClickListener editClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
			case R.id.btn_edit:
				Logger.log(logTag, "btn_edit!!!!!!!!!! : "+v.getTag().toString());
				Bundle edit = new Bundle();
				// The tag's text is passed to ActivityStoreinfosetting_v2 under the key "list", and its values as the
				// "add-store-item" tags that the screen reads (the row position is not known here).
				edit.putString("list", v.getTag().toString());
				edit.putString("where", "add-store-item");
				// If the tag text is not valid JSON, the catch below leaves every slot null, and
				// the array is still sent.
				String[] tags = new String[TAG_KEYS.length];
				try {
					JSONObject store = new JSONObject(v.getTag().toString());
					for (int i = 0; i < tags.length; i++) tags[i] = store.optString(TAG_KEYS[i], "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				edit.putStringArray("tags", tags);

				// Launched from the adapter's own context, the one given to the constructor.
				Intent editIntent = new Intent(getContext(), ActivityStoreinfosetting_v2.class);
				editIntent.putExtras(edit);
				getContext().startActivity(editIntent);
				break;

			default:
				break;
			}
		}
	};
}

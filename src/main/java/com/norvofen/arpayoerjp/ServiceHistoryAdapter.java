/*
 * Shows a fixed three-row list of custom_service_history_list views, whatever items the base
 * adapter holds. Row 0 is inflated fresh on every call and keeps its expiry button, which opens
 * ActivityServiceend. Every other row shows the money icon with the expiry and arrow buttons
 * hidden, and is reused through the holder kept in the view's tag.
 */
package com.norvofen.arpayoerjp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

public class ServiceHistoryAdapter extends ArrayAdapter {
	private LayoutInflater inflater = null;
	
	public ServiceHistoryAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		
		inflater = LayoutInflater.from(context);
	}
	
	private void releaseResources() {
		inflater = null;
		holder = null;
	}
	
	public String getLabel(int position) {
		return (String)super.getItem(position);
	}
	
	@Override
	protected void finalize() throws Throwable {
		releaseResources();    //dereferencing 해 주는 부분
		super.finalize();
	}
	
	@Override
	public int getCount() {
		// Always three rows, independent of the items given to the base adapter.
		return 3;
	}
	
	@Override
	public Object getItem(int position) {
		return getLabel(position);
	}
	
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	
	class ServiceHistoryHolder {
		ImageView stateIcon = null;
		ImageButton expiryButton = null;
		ImageButton arrowButton = null;
	}
	
	private ServiceHistoryHolder holder = null;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Position 0 ignores convertView and inflates a new row each time; this view is never
		// tagged with a holder, and its icon and arrow keep the layout defaults.
		if (position == 0) {
			holder = new ServiceHistoryHolder();
			
			convertView = inflater.inflate(R.layout.custom_service_history_list, null);
			holder.stateIcon = (ImageView)convertView.findViewById(R.id.pay_state);
			
			holder.expiryButton = (ImageButton)convertView.findViewById(R.id.expiry_btn);
			
			holder.expiryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent serviceEndIntent = new Intent(v.getContext(), ActivityServiceend.class);
					v.getContext().startActivity(serviceEndIntent);
				}
			});
		} else if (convertView == null) {
			holder = new ServiceHistoryHolder();
			
			convertView = inflater.inflate(R.layout.custom_service_history_list, null);
			holder.stateIcon = (ImageView)convertView.findViewById(R.id.pay_state);
			holder.stateIcon.setImageResource(R.drawable.icon_money);
			
			holder.expiryButton = (ImageButton)convertView.findViewById(R.id.expiry_btn);
			holder.expiryButton.setVisibility(View.GONE);
			
			holder.arrowButton = (ImageButton)convertView.findViewById(R.id.history_arrow);
			holder.arrowButton.setVisibility(View.GONE);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ServiceHistoryHolder) convertView.getTag();
		}
		
		return convertView;
	}
}

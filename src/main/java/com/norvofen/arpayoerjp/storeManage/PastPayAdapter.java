/*
 * Renders ActivityPastPayList.Worker rows into the custom_past_pay_list layout, showing the name,
 * the position text, and the formatted cost and advance. getView inflates a row only when no
 * recycled view is offered and caches its four TextViews in a ViewHolder stored as the view's tag.
 */
package com.norvofen.arpayoerjp.storeManage;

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

public class PastPayAdapter extends ArrayAdapter{
    final String tag = "CustomArrayAdapter_PastPayList";
    /**
     * One holder field shared across calls, reassigned in every getView call to the current row's
     * cached views.
     */
    private ViewHolder holder = null;
    private LayoutInflater inflater = null;
    MoneyFormatter formatter = new MoneyFormatter();

    public PastPayAdapter(Context context, int resource, ArrayList<ActivityPastPayList.Worker> arrayList) {
        super(context, resource, arrayList);
        this.inflater = LayoutInflater.from(context);
    }

    private void releaseResources() {
        inflater = null;
        holder = null;
    }

    /**
     * Typed access to the backing list; getItem goes through it.
     */
    public ActivityPastPayList.Worker getWorker(int position){
        return (ActivityPastPayList.Worker)super.getItem(position);
    }

    /**
     * Turns the worker's integer position into display text by passing it to DateFormatter.format.
     */
    public String getPositionText(int position){
        return DateFormatter.format(position);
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
        return getWorker(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView nameView = null;
        public TextView costView = null;
        public TextView positionView = null;
        public TextView advanceView = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A null convertView means no recycled row is available, so a new one is inflated and
            // its holder attached as the tag; otherwise the holder is read back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.custom_past_pay_list, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_past_pay_name);
                holder.costView = (TextView) convertView.findViewById(R.id.tv_past_pay_cost);
                holder.positionView = (TextView) convertView.findViewById(R.id.tv_past_pay_position);
                holder.advanceView = (TextView) convertView.findViewById(R.id.tv_past_pay_advance);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(getWorker(position).name);
            holder.costView.setText(formatter.format(getWorker(position).cost));
            holder.positionView.setText(getPositionText(getWorker(position).position));
            holder.advanceView.setText(formatter.format(getWorker(position).advance));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}

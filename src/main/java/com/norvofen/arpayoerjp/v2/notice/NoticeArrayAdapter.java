/*
 * Shows each notice in the backing list as a row built from the notice list layout, with its
 * title, its registration date and a marker image that is visible only while the notice's read
 * status is 0. Rows are recycled: a newly inflated row caches its three child views in a
 * NoticeRowHolder stored as the view's tag, and a reused row gets that holder back from the tag,
 * so findViewById runs only once per row view.
 */
package com.norvofen.arpayoerjp.v2.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvofen.arpayoerjp.R;
import com.norvofen.util.Logger;

import java.util.List;

public class NoticeArrayAdapter extends ArrayAdapter<MasterNotice> {

    String titleText;
    String dateText;
    LayoutInflater inflater = null;
    /**
     * Holds the holder for the row being bound at the moment; getView reassigns it on every call,
     * so its value only means something inside one call.
     */
    NoticeRowHolder holder;
    Context context;

    public NoticeArrayAdapter(Context context, int textViewResourceId, List<MasterNotice> objects) {
        super(context, textViewResourceId, objects);
        Logger.log("CustomArrayAdapter", "v2_CustomArrayAdapter_Notice Create");
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.log("CustomArrayAdapter", "v2_CustomArrayAdapter_Notice getView");

        // A null convertView means the list has no row to recycle, so a new row is inflated and
        // its holder is built; otherwise the cached holder is read back from the tag.
        if (convertView == null) {

            holder = new NoticeRowHolder();
            convertView = inflater.inflate(R.layout.v2_master_notice_list, parent, false); // inflate layout

            holder.titleView = (TextView)convertView.findViewById(R.id.tv_notice_list);
            holder.dateView = (TextView)convertView.findViewById(R.id.tv_notice_date);
            holder.batView = (ImageView)convertView.findViewById(R.id.tv_notice_item_bat);


            convertView.setTag(holder);
        } else {
            holder = (NoticeRowHolder)convertView.getTag();
        }


        titleText = getItem(position).getTitle();
        dateText = getItem(position).getRegDate();
        holder.titleView.setText(titleText);
        holder.dateView.setText(dateText);
        // Read status 0 shows the marker, and any other value hides it with GONE so it takes no
        // space; the else branch is needed because a recycled row may still show the marker of the
        // notice it held before.
        if ( getItem(position).getReadStatus() == 0 ) {
            holder.batView.setVisibility(View.VISIBLE);

        } else {
            holder.batView.setVisibility(View.GONE);
        }

        return convertView;


    }

    /**
     * Caches one row's child views so that reusing the row skips the view lookups.
     */
    class NoticeRowHolder {
        public TextView titleView = null;
        public TextView dateView = null;
        public ImageView batView = null;
    }


}

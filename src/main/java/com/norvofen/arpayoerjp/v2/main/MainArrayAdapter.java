/*
 * Backs the main store list with StoreItem rows. getView inflates or reuses a row and caches its
 * child views in a StoreInfoHolder. It fills in the name, counts and amounts, picks icons from the
 * status flags, and writes colon-separated store data into the tags of the row's child views. A
 * click on the detail area opens the store detail screen, and a touch release on the option, rest,
 * over or setting controls opens the settings screen with the split tag. Both paths navigate only
 * when the row position is below totalStore and otherwise show a toast.
 */
package com.norvofen.arpayoerjp.v2.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.R;
import com.norvofen.arpayoerjp.v2.store.ActivityDetailstore_v2;
import com.norvofen.arpayoerjp.v2.store.ActivityStoreinfosetting_v2;
import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;

import java.util.ArrayList;
import java.util.List;

public class MainArrayAdapter extends ArrayAdapter {
    /**
     * Tag passed to Logger for this adapter's debug output.
     */
    final String logTag = "CustomArrayAdapter_Main";
    /**
     * One field reused by every getView call: it points at the holder of the row being bound and
     * has no meaning between calls.
     */
    private StoreInfoHolder holder = null;
    private LayoutInflater inflater = null;
    MoneyFormatter formatter;
    List<ImageView> imageViews = new ArrayList<ImageView>();
    /**
     * Set from the detail tag on each detail click, just before the detail screen is opened.
     */
    String selectedStoreId;

    /**
     * textViewResourceId goes only to the superclass; getView inflates v2_store_info itself.
     */
    public MainArrayAdapter(Context context, int textViewResourceId, ArrayList<ActivityMain_v2.StoreItem> storeItems) {
        super(context, textViewResourceId, storeItems);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Called from finalize to drop the references to the inflater and the holder.
     */
    private void releaseResources() {
        inflater = null;
        holder = null;
    }

    // Colon-separated store fields, read back by the settings screen
    private void setItemTag(View convertView, int position) {
        convertView.setTag(
                getStoreInfo(position).storeId
                        + ":" + String.valueOf(position)
                        + ":" + String.valueOf(getStoreInfo(position).totalStore)
                        + ":" + getStoreInfo(position).storeName
                        + ":" + getStoreInfo(position).telNo
                        + ":" + getStoreInfo(position).crn
                        + ":" + getStoreInfo(position).address
                        + ":" + String.valueOf(getStoreInfo(position).unit)
                        + ":" + getStoreInfo(position).restType
                        + ":" + getStoreInfo(position).restStatus
                        + ":" + getStoreInfo(position).overStatus
                        + ":" + getStoreInfo(position).breakTimeStatus
                        + ":" + getStoreInfo(position).excessStatus
                        + ":" + getStoreInfo(position).showSalaryStatus
                        + ":" + getStoreInfo(position).showWorkRecordStatus
                        + ":" + getStoreInfo(position).reTimeStatus

                        + ":" + getStoreInfo(position).breakTime1Status
                        + ":" + getStoreInfo(position).breakTime2Status

                        + ":" + getStoreInfo(position).breakTime1Start
                        + ":" + getStoreInfo(position).breakTime1End

                        + ":" + getStoreInfo(position).breakTime2Start
                        + ":" + getStoreInfo(position).breakTime2End

                        + ":" + getStoreInfo(position).breakMon
                        + ":" + getStoreInfo(position).breakTue
                        + ":" + getStoreInfo(position).breakWed
                        + ":" + getStoreInfo(position).breakThu
                        + ":" + getStoreInfo(position).breakFri
                        + ":" + getStoreInfo(position).breakSat
                        + ":" + getStoreInfo(position).breakSun
        );
    }

    /**
     * Typed access to a row; getItem goes through here, so both return the same StoreItem.
     */
    public ActivityMain_v2.StoreItem getStoreInfo(int position) {
        return (ActivityMain_v2.StoreItem)super.getItem(position);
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
        return getStoreInfo(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is a recycled row from the list, or null when a new row has to be built.
        View view = convertView;
        try {
            if (view == null) {
                // A new formatter is created whenever a fresh row is inflated, and every row bound
                // afterwards uses that one shared instance.
                formatter = new MoneyFormatter();
                holder = new StoreInfoHolder();
                view = inflater.inflate(R.layout.v2_store_info, parent, false);

                holder.detailLayout = (LinearLayout) view.findViewById(R.id.store_detail);
                holder.storeNameText = (TextView) view.findViewById(R.id.store_info_tv_storeName);
                holder.storeNameText.setSelected(true);
                holder.costText = (TextView) view.findViewById(R.id.main_store_cost);
                holder.advanceText = (TextView) view.findViewById(R.id.main_store_advance);
                holder.albaText = (TextView) view.findViewById(R.id.main_store_alba);
                holder.loadingImage = (ImageView) view.findViewById(R.id.store_info_loading);

                holder.optionLayout = (LinearLayout) view.findViewById(R.id.v2_store_info_ib_option);
                holder.restButton = (ImageButton) view.findViewById(R.id.v2_store_info_ib_rest);
                holder.overButton = (ImageButton) view.findViewById(R.id.v2_store_info_ib_over);
                holder.settingButton = (ImageButton) view.findViewById(R.id.v2_store_info_ib_setting);

                // The detail area gets both a click and a touch listener. The touch listener
                // returns false for it, so its click listener still fires.
                holder.optionLayout.setOnTouchListener(itemTouchListener);
                holder.restButton.setOnTouchListener(itemTouchListener);
                holder.overButton.setOnTouchListener(itemTouchListener);
                holder.settingButton.setOnTouchListener(itemTouchListener);

                holder.detailLayout.setOnClickListener(itemClickListener);
                holder.detailLayout.setOnTouchListener(itemTouchListener);

                // The holder goes in the row's own tag, while setItemTag below writes only to
                // child views, so the holder can be found again when the row is reused.
                view.setTag(holder);
            } else {
                holder = (StoreInfoHolder) view.getTag();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // If building the row fails, the view is returned unbound, and it may still be null.
            return view;
        }

        try {
            Logger.log(logTag, "getView" + view);

            // A status of "S" shows the off icon, and any other value shows the on icon.
            if (getStoreInfo(position).overStatus.equals("S"))
                holder.overButton.setImageResource(R.drawable.v2_main_over_off);
            else
                holder.overButton.setImageResource(R.drawable.v2_main_over_on);

            if (getStoreInfo(position).restStatus.equals("S"))
                holder.restButton.setImageResource(R.drawable.v2_main_rest_off);
            else
                holder.restButton.setImageResource(R.drawable.v2_main_rest_on);

            // The setting button shows its "new" icon only when both the over and the rest status
            // are "S".
            if (getStoreInfo(position).overStatus.equals("S") && getStoreInfo(position).restStatus.equals("S"))
                holder.settingButton.setImageResource(R.drawable.v2_main_option_new);
            else
                holder.settingButton.setImageResource(R.drawable.v2_main_option_default);

            holder.storeNameText.setText(getStoreInfo(position).storeName);
            holder.advanceText.setText(formatter.format(String.valueOf(getStoreInfo(position).advance)));
            holder.albaText.setText(String.valueOf(getStoreInfo(position).albaCount));
            holder.costText.setText(formatter.format(String.valueOf(getStoreInfo(position).cost + getStoreInfo(position).plusCost + getStoreInfo(position).restAllowance)));

            // Tags are rewritten on every bind because rows are recycled; without this, a reused
            // row's buttons would carry another store's data.
            setItemTag(holder.restButton, position);
            setItemTag(holder.overButton, position);
            setItemTag(holder.settingButton, position);
            setItemTag(holder.optionLayout, position);

            // The detail tag is shorter: storeId, position, totalStore and albaCount, and
            // itemClickListener reads these by index.
            holder.detailLayout.setTag(
                    getStoreInfo(position).storeId
                            + ":" + String.valueOf(position)
                            + ":" + String.valueOf(getStoreInfo(position).totalStore)
                            + ":" + getStoreInfo(position).albaCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.store_detail:
                    selectedStoreId = view.getTag().toString().split(":")[0];
                    // Field 1 is the row position and field 2 is totalStore. With totalStore 2,
                    // rows 0 and 1 open the detail screen and row 2 shows the toast.
                    if (Integer.parseInt(view.getTag().toString().split(":")[1]) < Integer.parseInt(view.getTag().toString().split(":")[2]) ) {
                        Logger.log(logTag, "##########" + selectedStoreId);
                        Bundle arguments = new Bundle();
                        arguments.putString("storeId", selectedStoreId);
                        // The fourth tag field, albaCount, goes to the detail screen as an int
                        // under "cnt".
                        arguments.putInt("cnt", Integer.parseInt(view.getTag().toString().split(":")[3]));
                        Intent intent = new Intent(getContext(), ActivityDetailstore_v2.class);
                        intent.putExtras(arguments);
                        getContext().startActivity(intent);
                    } else {
                        Toast.makeText(getContext(), "追加支払いが必要です。", Toast.LENGTH_LONG).show();
                    }

                    break;
            }
        }
    };

    private View.OnTouchListener itemTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The return value decides whether the touch is consumed. True for the buttons stops
            // further handling, and false for the detail area lets its click listener run.
            boolean isOK = true;

            switch (view.getId()) {
                case R.id.store_detail:
                    isOK = false;
                    break;
            }

            // Only the release of a touch navigates; the down and move events are consumed without
            // doing anything.
            if (isOK && MotionEvent.ACTION_UP == event.getAction()) {
                String[] ary = view.getTag().toString().split(":");

                if (Integer.parseInt(ary[1]) < Integer.parseInt(ary[2]) ) {
                    Intent intent;
                    Bundle bundle = new Bundle();

                    // The whole split tag is passed as "tags", so the settings screen reads the
                    // store fields by the index order setItemTag wrote them in. "where" marks the
                    // main list as the origin.
                    bundle.putStringArray("tags", ary);
                    bundle.putString("where", "main-item");

                    for (int i = 0; i < ary.length; i++ )
                        Logger.log(logTag, "##########" + bundle.getStringArray("tags")[i]);

                    intent = new Intent(getContext(), ActivityStoreinfosetting_v2.class);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "追加支払いが必要です。", Toast.LENGTH_LONG).show();
                }
            }

            return isOK;
        }
    };

    /**
     * Caches the row's child views so a reused row skips the findViewById lookups.
     */
    class StoreInfoHolder {
        public TextView advanceText = null;
        public TextView costText = null;
        public TextView albaText = null;
        public TextView storeNameText = null;
        public LinearLayout detailLayout = null;
        public ImageView loadingImage = null;

        public LinearLayout optionLayout = null;
        public ImageButton extraButton = null;
        public ImageButton restButton = null;
        public ImageButton overButton = null;
        public ImageButton settingButton = null;
    }
}

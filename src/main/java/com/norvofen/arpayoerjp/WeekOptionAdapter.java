/*
 * Lists ActivityEmpNewsetting.WeekEntry rows, each showing its dayLabel and formatted payValue
 * with an option button. getView tags the button with the row position. The shared
 * optionClickListener reads the position back, and confirmDelete asks for agreement in a dialog.
 * On agreement the entry at that position is removed from WeekMoneyStore.weekEntries and
 * ActivityEmptyWeek is started. Adapter positions must therefore match that list's indices.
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

import com.norvofen.util.ActivityEmptyWeek;
import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;
import com.norvofen.util.PrefStore;
import com.norvofen.util.WeekMoneyStore;

import java.util.ArrayList;
import java.util.HashMap;

public class WeekOptionAdapter extends ArrayAdapter {
    final String logTag = "CAAdapter_AddWeekTime";
    MoneyFormatter priceFormatter;
    PrefStore helper;
    Context context;
    private LayoutInflater inflater;
    /**
     * A single holder field shared by all rows; it is meaningful only during one getView call.
     */
    private WeekViewHolder holder;


    class WeekViewHolder {
        public TextView weekTimeView;
        public TextView payView;
        public ImageButton optionButton;
        public LinearLayout optionLayout;

        public WeekViewHolder() {
            weekTimeView = null;
            payView = null;
            optionButton = null;
            optionLayout = null;
        }
    }

    HashMap<Integer, String> optionMap = new HashMap<Integer, String>();
    ArrayList<String> weekList = new ArrayList<String>();
    /**
     * These two fields are filled from the most recently inflated row only; binding a recycled row
     * does not update them.
     */
    String selectedPay;
    String selectedWeekTime;
    final CharSequence[] dayNames = { "일", "월", "화", "수", "목", "금", "토" };
    HashMap<String, Integer> indexMap = new HashMap<String, Integer>();

    public WeekOptionAdapter(Context context, int textViewResourceId,
                             ArrayList<ActivityEmpNewsetting.WeekEntry> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    private void releaseResources() {
        inflater = null;
        holder = null;
    }

    public ActivityEmpNewsetting.WeekEntry getWeek(int index) {
        // Unchecked cast: the list given to the constructor must hold only WeekEntry objects.
        return (ActivityEmpNewsetting.WeekEntry) super.getItem(index);
    }

    /**
     * 요일옵션 삭제를 확인하는 팝업을 띄운다.
     */
    public void confirmDelete(final int optionIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("요일옵션삭제");
        builder.setMessage("요일옵션을 삭제할까요?");
        builder.setPositiveButton("동의", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The entry is removed by optionIndex, the row position. This relies on that
                // position equalling the entry's index in WeekMoneyStore.weekEntries.
                WeekMoneyStore.weekEntries.remove(optionIndex);


                // 요일삭제후 ActivityEmptyWeek를 실행
                Intent intent = new Intent(getContext(), ActivityEmptyWeek.class);
                // This adapter's own list is not touched here. What shows next depends on
                // ActivityEmptyWeek.
                getContext().startActivity(intent);


            }
        });
        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the dialog and leaves the stored entries unchanged.
                dialog.cancel();
            }
        });

        builder.show();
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
        return getWeek(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        helper = new PrefStore(context);
        try {
            if (null == convertView) {
                // Made only when a row is inflated. The recycle branch reuses it, which works
                // because any recycled view was inflated by an earlier call.
                priceFormatter = new MoneyFormatter();
                holder = new WeekViewHolder();
                convertView = inflater.inflate(R.layout.custom_week_list, parent, false);

                holder.weekTimeView = (TextView) convertView.findViewById(R.id.week_list_tv_weekTime);
                holder.payView = (TextView) convertView.findViewById(R.id.week_list_tv_pay);
                holder.optionButton = (ImageButton) convertView.findViewById(R.id.week_list_ib_option);
                holder.optionLayout = (LinearLayout) convertView.findViewById(R.id.week_list_ll_option);

                holder.optionButton.setOnClickListener(optionClickListener);

                convertView.setTag(holder);
                holder.weekTimeView.setText(getWeek(position).dayLabel);
                holder.payView.setText(priceFormatter.format(getWeek(position).payValue));
                // The position becomes the tag, and the listener parses it back. For example, the
                // third row gets tag 2, which leads to confirmDelete(2).
                holder.optionButton.setTag(position);

                selectedPay = getWeek(position).payValue;
                selectedWeekTime = getWeek(position).dayLabel;

            } else {
                // A recycled row rebinds its text and re-tags its button, so the button acts on
                // the row now shown and not the row it was first built for.
                holder = (WeekViewHolder) convertView.getTag();
                holder.weekTimeView.setText(getWeek(position).dayLabel);
                holder.payView.setText(priceFormatter.format(getWeek(position).payValue));
                holder.optionButton.setTag(position);
            }

        } catch (Exception e) {
            // Failures while binding are only printed.
            e.printStackTrace();
        }
        return convertView;
    }

    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View clickedView) {

            switch (clickedView.getId()) {
                case R.id.week_list_ib_option:
                    Logger.log(logTag, "week_list_ib_option");

                    // 버튼 TAG에 저장된 리스트 위치값
                    final int optionIndex = Integer.parseInt(clickedView.getTag().toString());
                    Logger.log(logTag, "123123123132131 :" + optionIndex);
                    confirmDelete(optionIndex);
                    break;
                default:
                    break;
            }
        }
    };
}

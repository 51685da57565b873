/*
 * Renders WeekEntry rows, each a day label with its formatted amount, for the week list on the
 * worker settings screen. It caches row widgets in a holder stored as the recycled view's tag.
 * Each row's option button carries its position as a tag, and tapping it opens a confirmation
 * dialog. Confirming removes that index from the static WeekMoneyStore.items list and starts
 * ActivityEmptyWeek, so the removal relies on row positions matching indexes in that list.
 */
package com.norvofen.arpayoerjp.v2.worker;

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

import com.norvofen.arpayoerjp.R;
import com.norvofen.arpayoerjp.v2.worker.ActivityEmpNewsetting_v2.WeekEntry;
import com.norvofen.util.ActivityEmptyWeek;
import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;
import com.norvofen.util.PrefStore;
import com.norvofen.util.WeekMoneyStore;

import java.util.ArrayList;
import java.util.HashMap;

public class WeekTimeAdapter extends ArrayAdapter {
	Context context;
	final String logTag = "CAAdapter_AddWeekTime";
	private LayoutInflater inflater = null;
	private WeekRowHolder holder = null;
	HashMap<Integer, String> positionLabels = new HashMap<Integer, String>();
	ArrayList<String> labels = new ArrayList<String>();

	final CharSequence[] dayLabels = { "일", "월", "화", "수", "목", "금",
			"토" };

	String selectedAmount, selectedLabel;
	MoneyFormatter formatter;
	HashMap<String, Integer> amountIndex = new HashMap<String, Integer>();
	PrefStore prefs;

	public WeekTimeAdapter(Context context, int textViewResourceId,
			ArrayList<WeekEntry> items) {
		super(context, textViewResourceId, items);
		inflater = LayoutInflater.from(context);

		this.context = context;
	}

	private void releaseViews() {
		inflater = null;
		holder = null;
	}

	public WeekEntry getWeekItem(int position) {
		return (WeekEntry) super.getItem(position);
	}

	/**
	 * Removes by position, not by value, from the shared static list. An index at or past its size
	 * throws IndexOutOfBoundsException when the user confirms.
	 */
	public void showDeleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		builder.setTitle("요일옵션삭제");
		builder.setMessage("요일옵션을 삭제할까요?");
		builder.setPositiveButton("동의",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						WeekMoneyStore.items.remove(position);
						Intent i = new Intent(getContext(),
								ActivityEmptyWeek.class);

						getContext().startActivity(i);
					}
				});
		builder.setNegativeButton("취소",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	private View.OnClickListener optionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.week_list_ib_option:
				Logger.log(logTag, "week_list_ib_option");
				// The tag is the Integer set in getView, read back through its text form to
				// recover the row position.
				int positionNum = Integer.parseInt(v.getTag()
						.toString());
				Logger.log(logTag, "123123123132131 :" + positionNum);
				showDeleteDialog(positionNum);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void finalize() throws Throwable {
		releaseViews();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Creates a new PrefStore on every bind. The formatter is created only when a fresh row is
		// inflated, so recycled rows use the one made earlier.
		prefs = new PrefStore(context);
		try {
			if (convertView == null) {
				formatter = new MoneyFormatter();

				holder = new WeekRowHolder();

				// Always inflates custom_week_list, whatever layout id was passed to the
				// constructor.
				convertView = inflater.inflate(R.layout.custom_week_list,
						parent, false);

				holder.weekTimeText = (TextView) convertView
						.findViewById(R.id.week_list_tv_weekTime);
				holder.payText = (TextView) convertView
						.findViewById(R.id.week_list_tv_pay);
				holder.optionButton = (ImageButton) convertView
						.findViewById(R.id.week_list_ib_option);
				holder.optionLayout = (LinearLayout) convertView
						.findViewById(R.id.week_list_ll_option);
				holder.optionButton.setOnClickListener(optionListener);

				convertView.setTag(holder);
			} else {
				holder = (WeekRowHolder) convertView.getTag();
			}

			holder.weekTimeText.setText(getWeekItem(position).label);
			holder.payText.setText(formatter.format(getWeekItem(position).amount));
			// Updated on each bind, so a recycled button always reports the position it currently
			// shows.
			holder.optionButton.setTag(Integer.valueOf(position)); // 포지션 값 저장

			// These fields end up holding whichever row was bound last.
			selectedAmount = getWeekItem(position).amount;
			selectedLabel = getWeekItem(position).label;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds the row's widgets so that recycled rows skip findViewById.
	 */
	class WeekRowHolder {
		public TextView weekTimeText = null;
		public TextView payText = null;
		public ImageButton optionButton = null;
		public LinearLayout optionLayout = null;
	}
}

/*
 * Binds a store's employee list, where each entry is either a pending applicant row or a staff
 * row, and turns taps on those rows into screen launches or server calls. getView copies the
 * entry's fields into shared adapter fields, then inflates a fresh layout based on isRequest and
 * writes slash-joined tags onto the buttons. The click and touch listeners split those tags back
 * apart to fill the Bundles for the worker screens. Approving or refusing an applicant runs
 * ServerRequestTask, and the JSON "title" in the reply decides which follow-up screen or message
 * appears.
 */
package com.norvofen.arpayoerjp.v2.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.norvofen.arpayoerjp.v2.worker.ActivityDetailEmployee_v2;
import com.norvofen.arpayoerjp.v2.worker.ActivityEmpNewsetting_v2;
import com.norvofen.arpayoerjp.v2.worker.ActivityEmpsetting_v2;
import com.norvofen.inappbilling.InAppBillingActivity_v2;
import com.norvofen.util.ActivityEmpty;
import com.norvofen.util.DateFormatter;
import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;
import com.norvofen.util.PrefStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailEmployeeAdapter extends ArrayAdapter {
	final String logTag = "CAAdapter_Detail2";
	Context context;
	/**
	 * Shared by every row: getView replaces it on each call, so it only holds the holder of the
	 * row bound most recently.
	 */
	private ViewHolder holder = null;
	PrefStore prefs;
	private LayoutInflater inflater = null;
	/**
	 * Overwritten from the entry on every getView call, so listeners that read these fields
	 * (storeId, restType) get the last bound row's values, not the tapped row's.
	 */
	String workerId, storeId, workerInfo, workerStatus, mobileNo, pendingWorkerId, birthDate, esntlId;
	/**
	 * Press state shared by the worker-info and edit buttons. Each ACTION_DOWN resets it, and the
	 * 200-pixel drift rule in touchListener clears it.
	 */
	boolean pressed;
	double touchDownX, touchDownY;
	/**
	 * newHeaderCount only ever grows, so the applicant header is attached through the
	 * null-convertView path at most once per adapter. adminRowCount is reset to 0 before each
	 * worker screen is launched.
	 */
	int holidayPay, cost, restAllowance, extraPay, jobCode, rowType, requestCount, newHeaderCount = 0, adminRowCount = 0;
	int advance, plusCost;
	/**
	 * Static, so it is shared by every instance. The constructor resets it to 0, and each
	 * applicant row sets it to that entry's count, so a staff row whose position equals it
	 * receives the admin header.
	 */
	static int headerPosition;
	String restType;
	MoneyFormatter formatter;
	/**
	 * Holds the request most recently started. Both the approve call and the reject call go
	 * through it.
	 */
	ServerRequestTask refuseTask;
	View adminHeaderView, headerView;

	/**
	 * Caches the views of one row. Applicant rows fill newTitleText through newListLayout, staff
	 * rows fill adminTitleText, firstText, nameText, secondText, editButton, workerInfoButton,
	 * memberInfoLayout, listHeaderLayout and managerialIcon, and the other set stays null.
	 */
	class ViewHolder {
		public TextView newTitleText = null; 		//전달받은 신청자 수
		public TextView nameText = null;          	// 알바생 이름
		public TextView infoText = null;          	// 알바생 정보
		public TextView birthText = null;          	// 생년월일
		public ImageButton agreeButton = null;
		public ImageButton rejectButton = null;
		public LinearLayout newListLayout = null;
		public LinearLayout headerLayout = null;
		public TextView firstText = null;			//알바생 직위
		public TextView secondText = null;			//알바생 총 시급
		public ImageButton editButton = null;      	// 알바생 수정 버튼
		public LinearLayout memberInfoLayout = null;
		public ImageButton workerInfoButton = null;
		public TextView adminTitleText = null;
		public LinearLayout listHeaderLayout = null;
		public ImageView managerialIcon = null;
	}

	public DetailEmployeeAdapter(Context context, int textViewResourceId, ArrayList<ActivityDetailstore_v2.EmployeeEntry> items) {
		super(context, textViewResourceId, items);
		inflater = LayoutInflater.from(context);
		this.context = context;
		headerPosition = 0;
	}

	private void releaseResources() {
		inflater = null;
		holder = null;
	}

	// ArrayList에 들어있는 객체를 한개씩 반환함.
	public ActivityDetailstore_v2.EmployeeEntry getEntry(int position) {
		return ((ActivityDetailstore_v2.EmployeeEntry) super.getItem(position));
	}

	// 상태에 따라 이미지를 변경하는 메소드
	public void setStatusIcon(ImageView imageView, int status) {
		// Only a status of exactly 1 shows the "on" icon; any other value, including 0 or
		// negative, shows "off".
		if (status == 1)
			imageView.setImageResource(R.drawable.v2_managerial_staff_icon_on);
		else
			imageView.setImageResource(R.drawable.v2_managerial_staff_icon_off);
	}

	/**
	 * Asks for confirmation before refusing an applicant. The positive button starts a new
	 * ServerRequestTask on the given URL, and handleResult processes the "refuse" reply.
	 */
	public void showRefuseDialog(final String url) {
		AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
		ab.setTitle("要求が拒否");
		ab.setMessage("アルバイトの要請拒絶のですか？");
		ab.setPositiveButton("同意", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				refuseTask = new ServerRequestTask();
				Logger.log(logTag, "newList_ib_reject : " + url);
				refuseTask.execute(new String[]{url});
			}
		});
		ab.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		ab.show();
	}

	// 직급에 따른 직위 표시
	public String getJobName(int position) {
		// Delegates to DateFormatter.getPositionName. getView compares the result with the retiree
		// label to decide whether to hide the worker-info button.
		return DateFormatter.getPositionName(position);
	}

	// 종료자
	@Override
	protected void finalize() throws Throwable {
		// Drops the inflater and holder references before the superclass finalizer runs.
		releaseResources();
		super.finalize();
	}

	// 현재 Adapter에 연결된 아이템들의 개수 반환
	public int getCount() {
		return super.getCount();
	}

	// 해당 위치의 아이템을 반환
	public Object getItem(int position) {
		// Routes through getEntry, so callers receive an EmployeeEntry typed as Object.
		return getEntry(position);
	}

	// 해당 위치의 아이템 id를 반환
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	public View getView(int position, View convertView, ViewGroup view) {
		// A new formatter and PrefStore are created on every call. clickListener and handleResult
		// read prefs later, so a row must have been bound before a button press uses it.
		formatter = new MoneyFormatter();
		prefs = new PrefStore(context);
		workerId = getEntry(position).workerId;
		storeId = getEntry(position).storeId;
		workerInfo = getEntry(position).name;
		cost = getEntry(position).cost;
		extraPay = getEntry(position).extraPay;
		holidayPay = getEntry(position).holidayPay;
		jobCode = getEntry(position).position;
		rowType = getEntry(position).isRequest;								//ViewType 표시
		requestCount = getEntry(position).count;							//신청자 수
		esntlId = getEntry(position).esntlId;
		workerStatus = getEntry(position).workerStatus;
		mobileNo = getEntry(position).mobileNo;
		birthDate = getEntry(position).birthDate;
		advance = getEntry(position).advance;
		plusCost = getEntry(position).plusCost;
		restAllowance = getEntry(position).restAllowance;
		restType = getEntry(position).restType;

		try {
			// Both branches inflate a fresh layout by row type rather than reusing convertView.
			// They differ mainly in when the applicant header is attached: here on the first
			// applicant row ever built, in the recycled branch at position 0.
			if (convertView == null) {
				holder = new ViewHolder();
				// isRequest 0 marks an applicant awaiting approval. Its header view is inflated
				// separately and added into newList_ll_header only under the condition below.
				if(getEntry(position).isRequest == 0) {
					newHeaderCount += 1;
					//newList header
					headerView = View.inflate(context, R.layout.detail_epm_newtitle, null);
					holder.newTitleText = (TextView) headerView.findViewById(R.id.newTitle_tv_request);

					convertView = inflater.inflate(R.layout.detail_emp_newlist, view, false);

					holder.headerLayout = (LinearLayout)convertView.findViewById(R.id.newList_ll_header);
					holder.infoText = (TextView) convertView.findViewById(R.id.newList_tv_info);
					holder.birthText = (TextView) convertView.findViewById(R.id.newList_tv_birth);
					holder.agreeButton = (ImageButton) convertView.findViewById(R.id.newList_ib_agree);
					holder.rejectButton = (ImageButton) convertView.findViewById(R.id.newList_ib_reject);
					holder.newListLayout = (LinearLayout) convertView.findViewById(R.id.newList_ll_LinearLayout);
					holder.newTitleText.setText(String.valueOf(getEntry(position).count));
					holder.agreeButton.setOnClickListener(clickListener);
					holder.rejectButton.setOnClickListener(clickListener);
					convertView.setTag(holder);
					// The reject tag holds only the worker id. clickListener adds the adapter's
					// storeId field to build the refuse URL.
					holder.rejectButton.setTag(String.valueOf(getEntry(position).workerId));

					// Agree tag format is workerId/name/restFlag. It is stored whole in
					// pendingWorkerId and later passed as "mberInfo" to the new-setting screen.
					holder.agreeButton.setTag(getEntry(position).workerId + "/" +
							getEntry(position).name + "/" +
							String.valueOf(getEntry(position).restFlag));
					holder.infoText.setText(workerInfo + " / ");
					holder.birthText.setText(birthDate);

					if (newHeaderCount == 1)
						holder.headerLayout.addView(headerView);

					// Records the applicant count from the entry. For example, if the applicant
					// rows carry count 3, the staff row at position 3 is the one that gets the
					// admin title header in the second block.
					headerPosition = getEntry(position).count;
					convertView.setTag(holder);
				}

				// isRequest 1 marks a current staff member. The admin title view is inflated here
				// but only attached in the binding block below, when headerPosition matches.
				if(getEntry(position).isRequest == 1) {
					adminRowCount += 1;
					//admin listLayout
					adminHeaderView = View.inflate(context, R.layout.detail_epm_admintitle, null);
					holder.adminTitleText = (TextView) adminHeaderView.findViewById(R.id.adminTitle_tv_request);

					convertView = inflater.inflate(R.layout.v2_detail_emp_list2, view, false);
					holder.memberInfoLayout = (LinearLayout) convertView.findViewById(R.id.detail_emp_list2_ll_mberInfo);
					holder.firstText = (TextView) convertView.findViewById(R.id.detail_emp_list2_tv_first);
					holder.nameText = (TextView) convertView.findViewById(R.id.detail_emp_list_tv_name);
					holder.secondText = (TextView) convertView.findViewById(R.id.detail_emp_list2_tv_second);
					holder.editButton = (ImageButton) convertView.findViewById(R.id.v2_detail_emp_list2_ib_edit);
					holder.workerInfoButton = (ImageButton) convertView.findViewById(R.id.v2_workerInfo_ib);
					holder.listHeaderLayout = (LinearLayout)convertView.findViewById(R.id.empList_ll_header);
					holder.managerialIcon = (ImageView) convertView.findViewById(R.id.v2_managerial_btn);
					holder.adminTitleText.setText(String.valueOf(getEntry(position).count));
					holder.memberInfoLayout.setOnClickListener(clickListener);
				}
			} else {
				// A recycled convertView is not reused for binding; a fresh holder and layout are
				// built exactly as in the null case.
				holder = null;
				holder = new ViewHolder();

				if(getEntry(position).isRequest == 0) {
					newHeaderCount += 1;
					//newList header
					headerView = View.inflate(context, R.layout.detail_epm_newtitle, null);
					holder.newTitleText = (TextView) headerView.findViewById(R.id.newTitle_tv_request);

					convertView = inflater.inflate(R.layout.detail_emp_newlist, view, false);

					holder.headerLayout = (LinearLayout)convertView.findViewById(R.id.newList_ll_header);
					holder.infoText = (TextView) convertView.findViewById(R.id.newList_tv_info);
					holder.birthText = (TextView) convertView.findViewById(R.id.newList_tv_birth);
					holder.agreeButton = (ImageButton) convertView.findViewById(R.id.newList_ib_agree);
					holder.rejectButton = (ImageButton) convertView.findViewById(R.id.newList_ib_reject);
					holder.newListLayout = (LinearLayout) convertView.findViewById(R.id.newList_ll_LinearLayout);
					holder.newTitleText.setText(String.valueOf(getEntry(position).count));
					holder.agreeButton.setOnClickListener(clickListener);
					holder.rejectButton.setOnClickListener(clickListener);
					convertView.setTag(holder);
					holder.rejectButton.setTag(String.valueOf(getEntry(position).workerId));

					holder.agreeButton.setTag(getEntry(position).workerId + "/" +
							getEntry(position).name + "/" +
							String.valueOf(getEntry(position).restFlag));
					holder.infoText.setText(workerInfo + " / ");
					holder.birthText.setText(birthDate);

					// Unlike the first branch, this path attaches the applicant header whenever
					// the row is at position 0, not by counter.
					if (position == 0)
						holder.headerLayout.addView(headerView);

					headerPosition = getEntry(position).count;
					convertView.setTag(holder);
				}

				if(getEntry(position).isRequest == 1) {
					adminRowCount += 1;
					convertView = inflater.inflate(R.layout.v2_detail_emp_list2, view, false);
					adminHeaderView = View.inflate(context, R.layout.detail_epm_admintitle, null);
					holder.adminTitleText = (TextView) adminHeaderView.findViewById(R.id.adminTitle_tv_request);
					holder.memberInfoLayout = (LinearLayout) convertView.findViewById(R.id.detail_emp_list2_ll_mberInfo);
					holder.firstText = (TextView) convertView.findViewById(R.id.detail_emp_list2_tv_first);
					holder.nameText = (TextView) convertView.findViewById(R.id.detail_emp_list_tv_name);
					holder.secondText = (TextView) convertView.findViewById(R.id.detail_emp_list2_tv_second);
					holder.editButton = (ImageButton) convertView.findViewById(R.id.v2_detail_emp_list2_ib_edit);
					holder.workerInfoButton = (ImageButton) convertView.findViewById(R.id.v2_workerInfo_ib);
					holder.listHeaderLayout = (LinearLayout)convertView.findViewById(R.id.empList_ll_header);
					holder.managerialIcon = (ImageView) convertView.findViewById(R.id.v2_managerial_btn);
					holder.adminTitleText.setText(String.valueOf(getEntry(position).count));
					holder.memberInfoLayout.setOnClickListener(clickListener);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If setup fails, the exception is printed and whatever view exists so far is
			// returned, skipping all data binding.
			return convertView;
		}

		try {
			// When the position name equals the retiree label, the worker-info button is hidden
			// for that row.
			String strJobName = getJobName(jobCode);
			if (strJobName.equals("退職者"))
				holder.workerInfoButton.setVisibility(View.INVISIBLE);

			System.err.println("====================================");
			// Staff details are bound only for a non-zero job code. Any exception in this block is
			// printed and the row is still returned.
			if (jobCode != 0) {
					if (headerPosition == position)
						holder.listHeaderLayout.addView(adminHeaderView);

					holder.firstText.setText(strJobName);
					holder.nameText.setText(workerInfo);													//근로자 이름
					// Displays the combined wage. For example, cost 9000, plusCost 500 and
					// restAllowance 1000 give "10500", which is then passed through MoneyFormatter
					// with mode 1.
					holder.secondText.setText(formatter.format(String.valueOf(cost + plusCost + restAllowance), 1));
					// Tag format is
					// workerId/name/storeId/position/rowNumber/totalAlbaCount/restType/restStatus,
					// where rowNumber is position + 1. touchListener reads index 4 against index 5
					// as the registration limit check.
					holder.workerInfoButton.setTag(getEntry(position).workerId + "/" +
							getEntry(position).name + "/" +
							getEntry(position).storeId + "/" +
							String.valueOf(getEntry(position).position) + "/" +
							String.valueOf(position + 1) + "/" +
							String.valueOf(getEntry(position).totalAlbaCount) + "/" +
							getEntry(position).restType + "/" + getEntry(position).restStatus);
					// Tag format is workerId/name/storeId/restType/restStatus/position. The edit
					// handler parses index 5 as the job code, so the field order must stay aligned
					// with it.
					holder.editButton.setTag(getEntry(position).workerId + "/" +
							getEntry(position).name + "/" +
							getEntry(position).storeId + "/" +
							getEntry(position).restType + "/" +
							getEntry(position).restStatus + "/" +
							getEntry(position).position);
					holder.memberInfoLayout.setTag(getEntry(position).workerId + "/" +
							getEntry(position).name + "/" +
							getEntry(position).storeId + "/" +
							getEntry(position).restType + "/" +
							getEntry(position).restStatus + "/" +
							getEntry(position).position);
				}

			// Applicant rows have no worker-info button, hence the null check. The edit button has
			// no such check, and an exception from it is caught below.
			if (holder.workerInfoButton != null)
				holder.workerInfoButton.setOnTouchListener(touchListener);

			holder.editButton.setOnTouchListener(touchListener);

			// The manager icon reflects the entry's restFlag only while the store-wide
			// sharedRestStatus is "P".
			if (ActivityDetailstore_v2.sharedRestStatus.equals("P"))
				setStatusIcon(holder.managerialIcon, getEntry(position).restFlag);	// 매니저 체크 표시

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	// 이벤트 처리
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Bundle employee;
			Intent intent;
			switch (v.getId()) {
				// Opens the employee detail screen. Tag indices 0–3 and 5 are used; index 4
				// (restStatus) is replaced by the store-wide sharedRestStatus. Fields are
				// positional, so a name containing "/" would shift every later index.
				case R.id.detail_emp_list2_ll_mberInfo:
					Logger.log(logTag, "detail_emp_list2_ll_mberInfo : " + v.getTag().toString());
					employee = new Bundle();
					employee.putString("workerId", v.getTag().toString().split("/")[0]);
					employee.putString("mberNm", v.getTag().toString().split("/")[1]);
					employee.putString("storeId", v.getTag().toString().split("/")[2]);
					employee.putString("restType", v.getTag().toString().split("/")[3]);
					employee.putInt("pposition", Integer.parseInt(v.getTag().toString().split("/")[5]));
					employee.putString("restSttus", ActivityDetailstore_v2.sharedRestStatus);
					intent = new Intent(getContext(), ActivityDetailEmployee_v2.class);
					intent.putExtras(employee);
					adminRowCount = 0;
					getContext().startActivity(intent);
					break;

				case R.id.newList_ib_agree:
					// Approving first asks the server for the registration counts. The applicant's
					// tag is stashed here because handleResult needs it once the "albaCnt" reply
					// arrives.
					pendingWorkerId = v.getTag().toString();
					String albaCnt = "https://server.example/m/er/compare/m.albaCnt.do?esntlId="
							+ prefs.getString("esntlId", "");

					refuseTask = new ServerRequestTask();
					Logger.log(logTag, "newList_ib_reject : " + albaCnt);
					refuseTask.execute(new String[]{albaCnt});
					break;

				case R.id.newList_ib_reject:
					// Uses the adapter's storeId field, which holds the store of the row bound
					// most recently, not a value from the tapped row's tag.
					String refuseUrl = "https://server.example/m/er/worker/m.workerRefuseUpdt.do?workerId="
							+ v.getTag().toString() + "&storeId=" + storeId;
					showRefuseDialog(refuseUrl);
					break;
			}
		}
	};

	/**
	 * 터치 이벤트 처리
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		// Always returns true, so these buttons consume every touch event and the action is driven
		// only by the UP handling below.
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
				case R.id.v2_workerInfo_ib:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						touchDownX = event.getX();
						touchDownY = event.getY();
						pressed = true;
						((ImageButton) v).setImageResource(R.drawable.v2_managerial_staff_icon_on_yellow1);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (pressed) {
							Logger.log(logTag, "detail_emp_list2_ll_mberInfo : " + v.getTag().toString());
							pressed = false;

							String workerId = v.getTag().toString().split("/")[0];

							String workerName = v.getTag().toString().split("/")[1];
							String storeId = v.getTag().toString().split("/")[2];

							// Index 3 is the job code, index 4 the 1-based row number and index 5
							// totalAlbaCount, in the order written by getView.
							int jobCode = Integer.parseInt(v.getTag().toString().split("/")[3]);

							int baseCnt = Integer.parseInt(v.getTag().toString().split("/")[4]);
							int totCnt = Integer.parseInt(v.getTag().toString().split("/")[5]);			//총 가능수

								// Row numbers up to the total are allowed. For example, with
								// totalAlbaCount 2 the rows numbered 1 and 2 open settings, and
								// row 3 (3 > 2) shows the additional-payment toast.
								if (baseCnt <= totCnt) {
										Bundle bundle = new Bundle();
										bundle.putString("workerId", workerId);
										bundle.putString("mberNm", workerName);
										bundle.putString("storeId", storeId);
										bundle.putInt("pposition", jobCode);
										bundle.putString("restType", v.getTag().toString().split("/")[6]);
										bundle.putString("restSttus", ActivityDetailstore_v2.sharedRestStatus);

										Intent intent = new Intent(getContext(), ActivityEmpsetting_v2.class);
										intent.putExtras(bundle);
										adminRowCount = 0;
										getContext().startActivity(intent);

									} else
										Toast.makeText(getContext(), "追加支払いが必要です。", Toast.LENGTH_LONG).show();


							((ImageButton) v).setImageResource(R.drawable.v2_managerial_staff_icon_off_white1);
						} else {
							((ImageButton) v).setImageResource(R.drawable.v2_managerial_staff_icon_off_white1);
						}
					} else {
						// A move of 200 pixels or more from the down point along either axis
						// cancels the press, so the following ACTION_UP only resets the icon.
						if (((touchDownX + 200) <= event.getX()) || (((touchDownX - 200) >= event.getX()))
								|| ((touchDownY + 200) <= event.getY()) || ((touchDownY - 200) >= event.getY())) {
							pressed = false;
							((ImageButton) v).setImageResource(R.drawable.v2_managerial_staff_icon_off_white1);
						}
					}
					break;

				case R.id.v2_detail_emp_list2_ib_edit:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						touchDownX = event.getX();
						touchDownY = event.getY();
						pressed = true;
						((ImageButton) v).setImageResource(R.drawable.v2_managerial_staff_icon_on_yellow2);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (pressed) {
							pressed = false;
							Logger.log(logTag, "v2_detail_emp_list2_ib_edit : " + v.getTag().toString());
							// Edit tag index 5 is the job code; Integer.parseInt throws if that
							// slot is not numeric.
							int jobCode = Integer.parseInt(v.getTag().toString().split("/")[5]);

							Bundle bundle = new Bundle();
							bundle.putString("workerId", v.getTag().toString().split("/")[0]);
							bundle.putString("mberNm", v.getTag().toString().split("/")[1]);
							bundle.putString("storeId", v.getTag().toString().split("/")[2]);
							bundle.putString("restType", v.getTag().toString().split("/")[3]);
							bundle.putInt("pposition", jobCode);
							bundle.putString("restSttus", ActivityDetailstore_v2.sharedRestStatus);
							Intent intent = new Intent(getContext(), ActivityDetailEmployee_v2.class);
							intent.putExtras(bundle);
							adminRowCount = 0;
							getContext().startActivity(intent);
						} else {
							((ImageButton) v).setImageResource(R.drawable.v2_managerial_staff_icon_off_white1);
						}
					} else {
						// Same 200-pixel cancel rule as the worker-info button, but it restores
						// the second icon variant.
						if (((touchDownX + 200) <= event.getX()) || (((touchDownX - 200) >= event.getX()))
								|| ((touchDownY + 200) <= event.getY()) || ((touchDownY - 200) >= event.getY())) {
							pressed = false;
							((ImageButton) v).setImageResource(R.drawable.v2_managerial_staff_icon_off_white2);
						}
					}
					break;
			}
			return true;
		}
	};

	/**
	 * Runs one GET off the main thread and hands the body text to handleResult on the main thread.
	 * The raw AsyncTask type means the String[] cast in doInBackground relies on callers passing a
	 * String array.
	 */
	private class ServerRequestTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchResponse((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		/**
		 * Reads only the first URL. The connect timeout is 3000 ms and caching is off. The body is
		 * collected line by line only on HTTP 200, so a non-200 status or any exception yields an
		 * empty (or partial) string.
		 */
		protected String fetchResponse(String... urls) {
			HttpURLConnection urlConnection = null;
			StringBuilder sb = new StringBuilder();

			try {
				URL url = new URL(urls[0]);
				urlConnection = (HttpURLConnection) url.openConnection();
				if (urlConnection != null) {
					urlConnection.setConnectTimeout(3000);
					urlConnection.setUseCaches(false);

					if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),
								"UTF-8")); // 데이터를 문자로 바꿔주는거 유니코드로
						while (true) {
							String line = br.readLine(); // 한라인씩 읽어서 저장된 데이터 라인을 읽어서 line으로 write.
							if (line == null)
								break;
							sb.append(line).append("\n");
						}
						br.close();
					}
					urlConnection.disconnect();
				}// if
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return sb.toString();
		}

		/**
		 * An empty or non-JSON body throws JSONException, which is printed, and nothing else
		 * happens. A reply whose result is not "success" is ignored silently.
		 */
		protected void handleResult(String str) {
			super.onPostExecute(str);
			Logger.log(logTag, "onPostExecute : " + str);
			try {
				JSONObject json = new JSONObject(str);

				// The "refuse" reply sets the editRefuse preference to "true" before launching
				// ActivityEmpty.
				if (json.getString("title").equalsIgnoreCase("refuse")) {
					if (json.getString("result").equalsIgnoreCase("success")) {
						Toast.makeText(getContext(), "要求が拒否されました。", Toast.LENGTH_SHORT).show();
						prefs.putString("editRefuse", "true");
						Intent intent = new Intent(getContext(), ActivityEmpty.class);
						getContext().startActivity(intent);
					}
				} else if (json.getString("title").equalsIgnoreCase("albaCnt")) {
					if (json.getString("result").equalsIgnoreCase("success")) {
						int totAlba = json.getInt("i_totAlba");
						int useAlba = json.getInt("i_useAlba");

						// The limit is reached when used slots equal or exceed the total. For
						// example, totAlba 5 and useAlba 5 blocks registration, while useAlba 3
						// opens the new-setting screen.
						if (useAlba >= totAlba) {
							// An "item" preference of "true" shows a change-plan message instead
							// of opening the billing screen.
							if (prefs.getString("item", "").equalsIgnoreCase("true")) {
								Toast.makeText(getContext(), "登録可能数が0です。\n商品の変更 : 既存の決済キャンセル -> 必要商品の決済", Toast.LENGTH_LONG).show();
							} else {
								// 결제창으로 이동
								Intent intent = new Intent(getContext(), InAppBillingActivity_v2.class);
								getContext().startActivity(intent);
							}
						} else {
							Logger.log(logTag, "totAlba : " + totAlba + ", useAlba : " + useAlba);
							Bundle bundle = new Bundle();
							// pendingWorkerId is the agree tag saved in clickListener. storeId and
							// restType come from the adapter fields set by the last getView call.
							bundle.putString("mberInfo", pendingWorkerId);
							bundle.putString("storeId", storeId);
							bundle.putString("restType", restType);
							bundle.putString("restSttus", ActivityDetailstore_v2.sharedRestStatus);
							Intent intent = new Intent(getContext(), ActivityEmpNewsetting_v2.class);
							intent.putExtras(bundle);
							getContext().startActivity(intent);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
